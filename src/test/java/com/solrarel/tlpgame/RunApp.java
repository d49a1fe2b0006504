package com.solrarel.tlpgame;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would: the manifest's application, then its launcher
 * activity taken to resumed. Not part of the test suite: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started application " + app.getClass().getName() + " of " + app.getPackageName());
        System.out.println("Started activity " + activity.getClass().getName() + ", resumed, showing "
                + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
        System.out.println("Unity received " + UnityPlayer.messages.size() + " message(s)");
        for (String[] message : UnityPlayer.messages) {
            System.out.println("  " + message[0] + "." + message[1] + ": " + message[2]);
        }
    }
}
