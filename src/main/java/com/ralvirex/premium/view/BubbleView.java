package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvirex.premium.R;

/**
 * The "pick me up" bubble above the centre pin: its children sit in a rounded box with a point at
 * the bottom centre that touches the pin.
 */
public class BubbleView extends LinearLayout {

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mShape = new Path();
    private final float mPointHeight;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // A light box with an outline in the app colour keeps the dark default text readable.
        mFill.setColor(ContextCompat.getColor(context, R.color.primary_foreground_colour));
        mOutline.setColor(ContextCompat.getColor(context, R.color.primary_background_colour));
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setStrokeWidth(2 * density);
        mPointHeight = 8 * density;
        // Room for the point below the children.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) mPointHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float boxHeight = getHeight() - mPointHeight;
        mShape.reset();
        mShape.addRoundRect(new RectF(0, 0, width, boxHeight), mPointHeight, mPointHeight, Path.Direction.CW);
        mShape.moveTo(width / 2 - mPointHeight, boxHeight);
        mShape.lineTo(width / 2 + mPointHeight, boxHeight);
        mShape.lineTo(width / 2, boxHeight + mPointHeight);
        mShape.close();
        canvas.drawPath(mShape, mFill);
        canvas.drawPath(mShape, mOutline);
        super.onDraw(canvas);
    }
}
