/*
 * Gives the floating button an outline. While expanded, it is an oval inset 8dp from every edge,
 * the same margin BubbleView draws its icon with. While collapsed, it is an empty outline, so the
 * thin edge tab casts no outline shadow.
 */
package app.tornebex.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.ixrivio.khbros.tornebex.BubbleService;

public final class BubbleOutlineProvider extends ViewOutlineProvider {
    public final BubbleView bubble;
    public final BubbleService service;

    public BubbleOutlineProvider(BubbleView bubble, BubbleService service) {
        this.bubble = bubble;
        this.service = service;
    }

    @Override
    public final void getOutline(View v, Outline o) {
        if (this.bubble.expanded) {
            BubbleService service = this.service;
            o.setOval(
                    service.dpToPx(8.0f),
                    service.dpToPx(8.0f),
                    v.getWidth() - service.dpToPx(8.0f),
                    v.getHeight() - service.dpToPx(8.0f));
        } else {
            o.setEmpty();
        }
    }
}
