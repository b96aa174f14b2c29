/*
 * Forwards touches on the floating button to BubbleService.handleTouch. An exception from it is
 * logged, and the touch is still reported as consumed.
 */
package app.tornebex.ui;

import app.storage.AppStorage;

import android.view.MotionEvent;
import android.view.View;

import com.ixrivio.khbros.tornebex.BubbleService;

public final class BubbleTouchListener implements View.OnTouchListener {
    public final BubbleService service;

    public BubbleTouchListener(BubbleService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BubbleService service = this.service;
        try {
            return service.handleTouch(event);
        } catch (Exception e) {
            AppStorage.INSTANCE.appendLog(service, "floating button touch: " + e);
            return true;
        }
    }
}
