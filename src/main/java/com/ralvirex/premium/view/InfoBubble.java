package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws the map markers: a rounded bubble holding an icon glyph (a string resource) and an
 * optional label, with a point at the bottom centre where the marker touches the map.
 */
public class InfoBubble {

    /**
     * A bubble with the icon and the text, e.g. the "you" pin and the car with its ETA. The text
     * size is in sp, the padding in dp.
     */
    public static Bitmap getInfoBubble(Context context, int iconRes, String text, int textSize, int padding, int backgroundColour, int foregroundColour) {
        String label = context.getString(iconRes);
        if (text != null && !text.isEmpty()) {
            label = label + " " + text;
        }

        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(foregroundColour);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        float pad = padding * density;
        float bubbleWidth = textPaint.measureText(label) + pad * 2;
        float bubbleHeight = metrics.descent - metrics.ascent + pad * 2;
        float pointHeight = pad;

        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(bubbleWidth), (int) Math.ceil(bubbleHeight + pointHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(backgroundColour);
        canvas.drawRoundRect(new RectF(0, 0, bubbleWidth, bubbleHeight), pad, pad, background);
        Path point = new Path();
        point.moveTo(bubbleWidth / 2 - pointHeight, bubbleHeight);
        point.lineTo(bubbleWidth / 2 + pointHeight, bubbleHeight);
        point.lineTo(bubbleWidth / 2, bubbleHeight + pointHeight);
        point.close();
        canvas.drawPath(point, background);

        canvas.drawText(label, pad, pad - metrics.ascent, textPaint);
        return bitmap;
    }

    /**
     * A bubble with the icon only, e.g. a taxi near the pickup.
     */
    public static Bitmap getInfoBubble(Context context, int iconRes, int textSize, int backgroundColour, int foregroundColour) {
        return getInfoBubble(context, iconRes, null, textSize, textSize / 4, backgroundColour, foregroundColour);
    }
}
