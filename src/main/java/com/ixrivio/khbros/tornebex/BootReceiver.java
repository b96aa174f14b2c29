/*
 * Starts the bubble through BubbleStarter.start after the device finishes booting or after this
 * app's package is replaced, and ignores every other broadcast.
 */
package com.ixrivio.khbros.tornebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.clipboard.BubbleStarter;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean matches;
        // A null action fails both equals checks, so nothing starts.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            matches = Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction());
        }
        else matches = true;
        if (matches) {
            BubbleStarter.start(context);
        }
    }
}
