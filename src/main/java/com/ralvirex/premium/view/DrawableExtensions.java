package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Drawables made in code.
 */
public class DrawableExtensions {

    /**
     * One frame of a "connecting" progress ring: a ring of the given radius and stroke width in
     * dp, centred in a width x height dp box, of which step quarters (1 to 4) are drawn in the
     * colour resource. The bounds are set, so the drawable can go straight into
     * setCompoundDrawables.
     */
    public static Drawable getProgress(Context context, int width, int height, int radius, int strokeWidth, int colourRes, final int step) {
        final float density = context.getResources().getDisplayMetrics().density;
        final float radiusPx = radius * density;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * density);
        paint.setColor(ContextCompat.getColor(context, colourRes));

        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                float cx = getBounds().exactCenterX();
                float cy = getBounds().exactCenterY();
                RectF ring = new RectF(cx - radiusPx, cy - radiusPx, cx + radiusPx, cy + radiusPx);
                canvas.drawArc(ring, -90f, 90f * step, false, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        drawable.setBounds(0, 0, Math.round(width * density), Math.round(height * density));
        return drawable;
    }
}
