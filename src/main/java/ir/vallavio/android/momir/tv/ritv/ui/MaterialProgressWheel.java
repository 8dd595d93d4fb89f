/*
 * Draws an indeterminate spinner by hand: a 270-degree arc in the accent colour whose start angle
 * moves 8 degrees each frame. Each onDraw draws the arc, advances the angle and asks for the next
 * animation frame, so the view keeps animating for as long as it is drawn.
 */
package ir.vallavio.android.momir.tv.ritv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import ir.vallavio.android.momir.tv.ritv.R;

public class MaterialProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public MaterialProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels; for example, a density of 2.0 gives an 8 px stroke.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc's box by the stroke width so the thick stroke is not clipped at the
        // view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        // The modulo keeps the angle at one of 0, 8, …, 352; after 352 comes 360 % 360, which is
        // 0.
        startAngle = (startAngle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
