/*
 * Shows share targets, given as package names, as dialog rows with each installed app's label and
 * icon in black text on white. The base adapter inflates the row and binds the raw package name;
 * getView then overwrites that text using PackageManager.
 */
package com.veldatro.plugins.socialshare;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChooserArrayAdapter extends ArrayAdapter<String>  {
    PackageManager packageManager;
    List<String> bundleId;
    int textViewID;

    public ChooserArrayAdapter(Context context, int resource, int textViewResourceId, List<String> packages) {
        super(context, resource , textViewResourceId,  packages);
        packageManager = context.getPackageManager();
        textViewID=textViewResourceId;
        bundleId=packages;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        String sPkg = bundleId.get(position);

        View sView = super.getView(position, convertView, parent);

        try {

            ApplicationInfo appinfo = packageManager.getApplicationInfo(sPkg, 0);
            CharSequence appName = packageManager.getApplicationLabel(appinfo);
            Drawable appIcon = packageManager.getApplicationIcon(sPkg);

            TextView stextView = (TextView) sView.findViewById(textViewID);
            stextView.setText(appName);
            stextView.setTextColor(Color.BLACK);
            stextView.setBackgroundColor(Color.WHITE);
            stextView.setCompoundDrawablesWithIntrinsicBounds(appIcon, null, null, null);
            // Converts 12dp to pixels for the gap between icon and label: at density 2.0 that is
            // 24px, and the int cast truncates any fraction.
            stextView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,getContext().getResources().getDisplayMetrics()));

        }catch(PackageManager.NameNotFoundException e){
            // A package that is no longer installed keeps the row showing the raw package name the
            // base adapter bound.
            e.printStackTrace();
        }
        return sView;
    }
}
