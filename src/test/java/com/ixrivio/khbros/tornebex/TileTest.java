/*
 * Tests the quick settings tile and the add-tile request. Dynamic proxies are put into the private
 * mService fields of TileService and StatusBarManager, so the binder calls those classes make
 * reach test code instead. A tile click must start MainActivity with from set to tile. A tile
 * message from the page must ask the status bar to add QuickTile, and the answer must reach the
 * page as a tile event with ok. Answers are also fed straight to TileResultConsumer to pin down
 * which count as ok.
 */
package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.TileService;

import app.tornebex.ui.TileResultConsumer;

import com.android.internal.statusbar.IAddTileResultCallback;
import com.android.internal.statusbar.IStatusBarService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System UI is not here: each test hands the framework a stand-in for its side of the binder. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {

    /**
     * Sets a private field declared on type itself, since getDeclaredField does not search
     * superclasses, so callers name the class that declares mService.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void tappingTheTileOpensTheApp() throws Exception {
        QuickTile tile = Robolectric.buildService(QuickTile.class).create().get();
        // Only startActivity does anything: it sends the PendingIntent in args[1], which records
        // the started activity on the shadow application, and every other call returns null.
        setField(TileService.class, tile, "mService", Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[]{IQSService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) {
                        ((PendingIntent) args[1]).send();
                    }
                    return null;
                }));
        tile.onClick();
        // The intent the click led to must name MainActivity and carry from=tile.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tile", opened.getStringExtra("from"));
    }

    @Test
    public void theAnswerToAddingTheTileReachesThePage() throws Exception {
        Page page = Page.open();
        List<ComponentName> asked = new ArrayList<>();
        StatusBarManager statusBar = page.activity.getSystemService(StatusBarManager.class);
        // On requestAddTile the proxy records the component asked for in args[0] and answers at
        // once through the callback in args[4] with TILE_ADDED, so the answer arrives while the
        // tile message is still being handled.
        setField(StatusBarManager.class, statusBar, "mService", Proxy.newProxyInstance(IStatusBarService.class.getClassLoader(),
                new Class<?>[]{IStatusBarService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestAddTile")) {
                        asked.add((ComponentName) args[0]);
                        ((IAddTileResultCallback) args[4]).onTileRequest(StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED);
                    }
                    return null;
                }));
        // Posting settles the looper, so the tile event is already recorded when it is checked.
        page.post("{\"type\":\"tile\"}");
        assertEquals(QuickTile.class.getName(), asked.get(0).getClassName());
        assertTrue(page.last("tile").getBoolean("ok"));
    }

    @Test
    public void onlyAnswersOneAndTwoAreOk() throws Exception {
        Page page = Page.open();
        // Each answer goes to a fresh consumer and the latest tile event is checked. Only 1 and 2
        // give ok true, while 0, 3, 1000 and null give false.
        Object[] answers = {0, 1, 2, 3, 1000, null};
        boolean[] ok = {false, true, true, false, false, false};
        for (int i = 0; i < answers.length; i++) {
            new TileResultConsumer(page.activity).accept(answers[i]);
            assertEquals(String.valueOf(answers[i]), ok[i], page.last("tile").getBoolean("ok"));
        }
    }
}
