package com.ixrivio.khbros.tornebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric the way the system does: the manifest's launcher activity is
 * created and resumed, the page says ready, and what the app loaded and sent is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        Page page = Page.attach(activity);
        page.post("{\"type\":\"ready\"}");
        for (Object event : page.events) {
            System.out.println("sent to page: " + event);
        }
    }
}
