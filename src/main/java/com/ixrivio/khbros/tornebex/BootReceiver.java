package com.ixrivio.khbros.tornebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import app.clipboard.BubbleStarter;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean matches;
        if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            matches = Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED");
        }
        else matches = true;
        if (matches) {
            BubbleStarter.start(context);
        }
    }
}
