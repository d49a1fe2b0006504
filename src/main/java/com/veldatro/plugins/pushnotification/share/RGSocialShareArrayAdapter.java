package com.veldatro.plugins.pushnotification.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter that shows each resolved share target as a row with its activity label and icon, built
 * on the stock select_dialog_item layout.
 */
public class RGSocialShareArrayAdapter extends ArrayAdapter<ResolveInfo> {

    private List<ResolveInfo> bundleIdList;

    public RGSocialShareArrayAdapter(Context context, List<ResolveInfo> packages) {
        super(context, android.R.layout.select_dialog_item , packages);
        bundleIdList = packages;
    }

    /**
     * Relies on the row view being a TextView itself, as select_dialog_item provides. Any failure
     * while loading the label or icon is only logged, and the default row is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        //gets the resolve info of the application from the array
        ResolveInfo resInfo = bundleIdList.get(position);

        //Gets the specific view item from standard android layout
        View sView = super.getView(position, convertView, parent);

        try {
            //starts the processes of adding the required textview and icons to view for display

            //Gets the android textview
            TextView textView = (TextView) sView;

            //gets the application label name from android package manager
            textView.setText(resInfo.loadLabel(getContext().getPackageManager()));

            //Gets the icon from android package manager
            ComponentName compName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            // Uses the activity's own icon rather than the application icon, so a package with
            // several share activities shows each one's icon.
            Drawable activityIcon = getContext().getPackageManager().getActivityIcon(compName);

            //adds the icon near the textview
            textView.setCompoundDrawablesWithIntrinsicBounds( activityIcon, null, null, null);

            //adds padding to separate the icon and textview
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));

        }catch(Exception e){
            e.printStackTrace();
        }

        return sView;
    }
}
