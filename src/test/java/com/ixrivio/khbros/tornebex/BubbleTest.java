/*
 * Robolectric tests for the floating button, covering the page switch, BubbleStarter's conditions,
 * the service's window and touch handling, and restarts from BootReceiver and the Watch job.
 * Services are built with Robolectric.buildService, so touches go straight to the view, and
 * started services are read back one at a time from the application shadow.
 */
package com.ixrivio.khbros.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import app.clipboard.BubbleStarter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noService() {
        BubbleService.instance = null;
    }

    private Intent started() {
        // Returns and removes the next recorded service start, or null if there is none.
        return shadowOf(app).getNextStartedService();
    }

    private static void touch(BubbleService service, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The drag assertions rely on x and y serving as the raw position that handleTouch reads.
        service.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A press and release at one point with no move in between, which handleTouch treats as a tap.
     */
    private static void tap(BubbleService service) {
        touch(service, MotionEvent.ACTION_DOWN, 5, 200);
        touch(service, MotionEvent.ACTION_UP, 5, 200);
    }

    @Test
    public void theSwitchRunsTheFloatingButton() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Page page = Page.open();
        page.post("{\"type\":\"bubble\",\"on\":true}");
        assertTrue(app.getSharedPreferences("cg", 0).getBoolean("bubble", false));
        assertTrue(page.last("bubble").getBoolean("on"));
        assertEquals(BubbleService.class.getName(), started().getComponent().getClassName());
        // This checks that the start also left a pending job.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(31));

        // A separate service is created here, since a recorded service start is not run.
        ServiceController<BubbleService> controller = Robolectric.buildService(BubbleService.class).create();
        BubbleService service = controller.get();
        assertTrue(service.view.isAttachedToWindow());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The first tap on the collapsed tab opens it to 64dp.
        tap(service);
        assertTrue(service.view.expanded);
        assertEquals(service.dpToPx(64), service.params.width);
        // Idling five seconds runs the task posted for 4000 ms, and the button folds back to the
        // 12dp tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(service.view.expanded);
        assertEquals(service.dpToPx(12), service.params.width);

        // The first tap expands the button, and the second opens the app and folds it.
        tap(service);
        tap(service);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(service.view.expanded);

        page.post("{\"type\":\"bubble\",\"on\":false}");
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroy removes the view and clears the static instance.
        controller.destroy();
        assertFalse(service.view.isAttachedToWindow());
        assertNull(BubbleService.instance);
    }

    @Test
    public void itStartsOnlyWhenSwitchedOnAndAllowed() throws Exception {
        // With the switch still off, nothing starts.
        BubbleStarter.start(app);
        ShadowSettings.setCanDrawOverlays(false);
        app.getSharedPreferences("cg", 0).edit().putBoolean("bubble", true).apply();
        // With the switch on but overlays denied, nothing starts either.
        BubbleStarter.start(app);
        assertNull(started());

        Page page = Page.open();
        page.post("{\"type\":\"bubble\",\"on\":true}");
        assertNull(started());
        // The page switch instead opens the overlay settings, and the page is told the button is
        // off.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(page.last("bubble").getBoolean("on"));
    }

    @Test
    public void bootAndTheWatchJobBringItBackOnlyWhenItShouldRun() {
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("cg", 0).edit().putBoolean("bubble", true).apply();
        // A locale change does not start the service, while boot completed and package replaced
        // both do.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNull(started());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(started());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(started());

        Watch watch = Robolectric.buildService(Watch.class).create().get();
        // This service is built but not created, only so that instance is set, and the job then
        // starts nothing.
        BubbleService.instance = Robolectric.buildService(BubbleService.class).get();
        watch.onStartJob(null);
        assertNull(started());
        // With no instance and the switch on, the job starts the service; with the switch off, it
        // does not.
        BubbleService.instance = null;
        watch.onStartJob(null);
        assertNotNull(started());
        app.getSharedPreferences("cg", 0).edit().putBoolean("bubble", false).apply();
        watch.onStartJob(null);
        assertNull(started());
    }

    @Test
    public void aDragSnapsToTheNearerEdge() {
        BubbleService service = Robolectric.buildService(BubbleService.class).create().get();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Worked drag: dy is 400 minus 200, so y ends at its 160dp start plus 200. x passes the
        // screen middle, so the tab snaps to the right edge, at the width minus its own width, and
        // stays collapsed.
        touch(service, MotionEvent.ACTION_DOWN, 5, 200);
        touch(service, MotionEvent.ACTION_MOVE, width * 0.7f, 400);
        touch(service, MotionEvent.ACTION_UP, width * 0.7f, 400);
        assertTrue(service.view.rightSide);
        assertEquals(width - service.params.width, service.params.x);
        assertEquals(service.dpToPx(160) + 200, service.params.y);
        assertFalse(service.view.expanded);

        // Dragging left to 40 percent of the width snaps the button back to x 0.
        touch(service, MotionEvent.ACTION_DOWN, width - 5, 400);
        touch(service, MotionEvent.ACTION_MOVE, width * 0.4f, 400);
        touch(service, MotionEvent.ACTION_UP, width * 0.4f, 400);
        assertFalse(service.view.rightSide);
        assertEquals(0, service.params.x);
    }
}
