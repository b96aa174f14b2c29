/*
 * Draws the floating button in two states. Collapsed, it paints a thin vertical gradient tab
 * against the left or right edge, with a dark ring and a light rim. Expanded, it clips the app
 * icon to a centered circle. BubbleService supplies the dp-to-pixel conversion and sets expanded
 * and rightSide, which onDraw reads on each draw.
 */
package app.tornebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import com.ixrivio.khbros.tornebex.BubbleService;
import com.ixrivio.khbros.tornebex.R;

import kotlin.collections.CollectionsKt;

public final class BubbleView extends View {
    public final BubbleService service;
    public boolean expanded;
    public boolean rightSide;
    /**
     * decodeResource returns null if the resource cannot be decoded, so onDraw checks before
     * drawing.
     */
    public final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
    /**
     * Flag 1 is ANTI_ALIAS_FLAG; bitmapPaint's 3 adds FILTER_BITMAP_FLAG for smoother icon
     * scaling.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint highlightPaint;
    public final Paint shadowPaint;
    public final Paint bitmapPaint;
    public final Path clipPath;

    public BubbleView(BubbleService service, Context context) {
        super(context);
        this.service = service;
        Paint highlightPaint = new Paint(1);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(service.dpToPx(1.0f));
        this.highlightPaint = highlightPaint;
        Paint shadowPaint = new Paint(1);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(service.dpToPx(1.5f));
        this.shadowPaint = shadowPaint;
        this.bitmapPaint = new Paint(3);
        this.clipPath = new Path();
    }

    @Override
    public final void onDraw(Canvas cv) {
        float w = (float) getWidth();
        float h = (float) getHeight();
        if (!this.expanded) {
            // collapsed: a thin gradient tab at the screen edge
            BubbleService service = this.service;
            float tw = service.dpToPx(5.0f);
            float th = service.dpToPx(40.0f);
            float inset = service.dpToPx(3.0f);
            // Example at one pixel per dp with a 60 by 100 view: the tab is 5 by 40, so on the
            // right side tx is 60 - 3 - 5 = 52 and ty is (100 - 40) / 2 = 30, giving the rectangle
            // 52..57 by 30..70.
            float tx = this.rightSide ? ((w - inset) - tw) : inset;
            float ty = (h - th) / 2.0f;
            RectF tab = new RectF(tx, ty, tx + tw, (h + th) / 2.0f);
            Paint fill = this.fillPaint;
            fill.setShader(new LinearGradient(0.0f, tab.top, 0.0f, tab.bottom, Color.argb(225, 106, 76, 255), Color.argb(225, 11, 143, 179), Shader.TileMode.CLAMP));
            float border = service.dpToPx(1.0f);
            Paint shadow = this.shadowPaint;
            shadow.setColor(Color.argb(70, 0, 0, 0));
            // The shadow ring is 1dp larger on each side and drawn first, so the fill covers its
            // inner part and only a thin dark edge shows.
            cv.drawRoundRect(new RectF(tab.left - border, tab.top - border, tab.right + border, tab.bottom + border), (tw / 2.0f) + border, (tw / 2.0f) + border, shadow);
            cv.drawRoundRect(tab, tw / 2.0f, tw / 2.0f, fill);
            Paint highlight = this.highlightPaint;
            highlight.setColor(Color.argb(150, 255, 255, 255));
            // The highlight is stroked over the fill with the same corner radius, and a radius of
            // half the tab width makes both ends fully round.
            cv.drawRoundRect(tab, tw / 2.0f, tw / 2.0f, highlight);
            return;
        }
        // The circle keeps an 8dp margin on every side, the same inset BubbleOutlineProvider gives
        // the oval outline.
        float sz = Math.min(w, h) - (this.service.dpToPx(8.0f) * 2.0f);
        float l = (w - sz) / 2.0f;
        float t = (h - sz) / 2.0f;
        this.clipPath.reset();
        this.clipPath.addOval(new RectF(l, t, l + sz, t + sz), Path.Direction.CW);
        // save and restore keep the oval clip from affecting later drawing on this canvas.
        cv.save();
        cv.clipPath(this.clipPath);
        Bitmap bitmap = this.icon;
        if (bitmap != null) {
            cv.drawBitmap(bitmap, (Rect) null, new RectF(l, t, l + sz, t + sz), this.bitmapPaint);
        }
        cv.restore();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= 29) {
            // The rectangle is in the view's own coordinates, so it covers the whole view and
            // stops system edge gestures from taking touches on it.
            setSystemGestureExclusionRects(CollectionsKt.listOf(new Rect(0, 0, right - left, bottom - top)));
        }
    }
}
