package com.ixrivio.khbros.tornebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import e1.c_2;

import app.clipboard.BubbleStarter;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean matches;
        if (!c_2.a(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            matches = c_2.a(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED");
        }
        else matches = true;
        if (matches) {
            BubbleStarter.start(context);
        }
    }
}
