/*
 * Keeps a small overlay window over other apps while running as a foreground service, with a
 * low-importance notification that opens MainActivity. onCreate builds the view, its layout params
 * and the window, then adds the view. After that, handleTouch moves, snaps or expands the button
 * or opens the app, and setExpanded recomputes the window's size and side each time. The static
 * instance is set while the service lives, and BubbleTest shows the watch job reading it.
 * setExpanded needs view and params, which onCreate creates before its first call.
 */
package com.ixrivio.khbros.tornebex;

import app.tornebex.ui.BubbleOutlineProvider;
import app.tornebex.ui.BubbleTask;
import app.tornebex.ui.BubbleTouchListener;
import app.tornebex.ui.BubbleView;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * The floating button over other apps: a thin tab at a side edge that expands to the app icon.
 */
public final class BubbleService extends Service {
    public static BubbleService instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public BubbleView view;
    public WindowManager.LayoutParams params;
    /**
     * These hold the raw touch position at ACTION_DOWN and the window position at that moment;
     * moves are applied as offsets from them.
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    /**
     * This becomes true once a gesture moves further than the touch slop and stays true until the
     * next ACTION_DOWN, so the release counts as a drag rather than a tap.
     */
    private boolean dragging;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("bubble", getString(R.string.bubble_title), NotificationManager.IMPORTANCE_MIN));
        Notification notification = new Notification.Builder(this, "bubble")
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.bubble_title))
                .setContentText(getString(R.string.bubble_text))
                .setContentIntent(PendingIntent.getActivity(this, 5, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The service is started with startForegroundService, so it has to call startForeground
        // with a notification soon after it starts.
        startForeground(21, notification);
        windowManager = getSystemService(WindowManager.class);
        view = new BubbleView(this, this);
        view.setOutlineProvider(new BubbleOutlineProvider(view, this));
        view.setElevation(dpToPx(4.0f));
        view.setOnTouchListener(new BubbleTouchListener(this));
        // Width and height start at 0 and setExpanded fills them in; FLAG_NOT_FOCUSABLE keeps key
        // input with the app underneath.
        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y plain offsets from the top-left corner,
        // which the drag and snap arithmetic relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = dpToPx(160.0f);
        // This is called before addView so the first layout already has the collapsed size;
        // setExpanded skips updateViewLayout while the view is not attached.
        setExpanded(false);
        windowManager.addView(view, params);
        handler.post(new BubbleTask(this, 0));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // removeView throws for a view the window manager does not hold, hence the check.
        if (view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
        // A newer service may already have replaced this one, so the field is cleared only if it
        // still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The result is rounded to whole pixels; for example, at density 2.75, 12dp becomes 33px and
     * 64dp becomes 176px.
     */
    public final int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** The thin tab, or the icon in 64dp, at the side the button sits on. */
    public final void setExpanded(boolean expanded) {
        view.expanded = expanded;
        params.width = dpToPx(expanded ? 64.0f : 12.0f);
        params.height = dpToPx(64.0f);
        // This pins the window flush to the chosen edge. On a 1080px-wide screen at density 2, the
        // 24px tab sits at x 1056 and the 128px icon at x 952; on the left side, x is 0.
        params.x = view.rightSide ? getResources().getDisplayMetrics().widthPixels - params.width : 0;
        // onCreate calls this before addView, and updateViewLayout fails for a view that has not
        // been added yet.
        if (view.isAttachedToWindow()) {
            windowManager.updateViewLayout(view, params);
        }
        view.invalidateOutline();
        view.invalidate();
    }

    /** A drag moves the button and snaps it to the nearer side; a tap expands it, or opens the app. */
    public final boolean handleTouch(MotionEvent event) {
        // Every action returns true, so the whole gesture counts as consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw positions are screen coordinates, so the offset stays correct while the
                // window itself moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, the drag stays on for the rest of the gesture, even if the
                // finger comes back near its start.
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    // The new position is the start position plus the finger offset; a press at y
                    // 200 moved to y 400 drops the window by 200px.
                    params.x = startX + Math.round(dx);
                    params.y = startY + Math.round(dy);
                    windowManager.updateViewLayout(view, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The button snaps by the window's centre. With a 1080px screen and a 24px tab
                    // at x 700, the centre is 712, which is over 540, so it goes right;
                    // setExpanded then moves x to that edge and keeps the current expanded state.
                    view.rightSide = params.x + params.width / 2 > getResources().getDisplayMetrics().widthPixels / 2;
                    setExpanded(view.expanded);
                } else if (!view.expanded) {
                    // A tap on the tab opens it to the icon. A task is posted for 4000 ms later,
                    // and BubbleTest expects the icon folded again after five seconds.
                    setExpanded(true);
                    handler.postDelayed(new BubbleTask(this, 1), 4000);
                } else {
                    // NEW_TASK is needed to start an activity from a service context; the button
                    // folds back once the app is opened.
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    setExpanded(false);
                }
                break;
        }
        return true;
    }
}
