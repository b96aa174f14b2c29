/*
 * Opens MainActivity from a Quick Settings tile tap, marked with a "from" extra of "tile", and
 * collapses the shade; any exception goes to the app log instead of crashing the tile service.
 */
package com.ixrivio.khbros.tornebex;

import app.storage.AppStorage;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

public final class QuickTile extends TileService {

    @Override
    public final void onClick() {
        super.onClick();
        try {
            Intent addFlags;
            Intent putExtra = new Intent(this, MainActivity.class).putExtra("from", "tile");
            // A service has no task of its own, so the activity must be launched into a new task.
            addFlags = putExtra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 34 the tile has to collapse through a PendingIntent.
            if (Build.VERSION.SDK_INT >= 34) {
                // Request code 41 with FLAG_UPDATE_CURRENT makes every tap refresh the same
                // PendingIntent instead of creating another.
                startActivityAndCollapse(PendingIntent.getActivity(this, 41, addFlags, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                startActivityAndCollapse(addFlags);
            }
        } catch (Exception e) {
            AppStorage.INSTANCE.appendLog(this, "tile: " + e);
        }
    }
}
