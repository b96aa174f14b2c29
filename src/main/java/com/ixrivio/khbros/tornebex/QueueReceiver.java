/*
 * Receives the copy-list notification's button broadcasts: the next action copies the following
 * entry through ClipQueue, the stop action clears the list, and any other action is ignored.
 */
package com.ixrivio.khbros.tornebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.clipboard.ClipQueue;

/**
 * The Next and Stop buttons of the copy-list notification.
 */
public final class QueueReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("next".equals(intent.getAction())) {
            ClipQueue.INSTANCE.copyNext(context);
        } else if ("stop".equals(intent.getAction())) {
            ClipQueue.INSTANCE.clearQueue(context);
        }
    }
}
