/*
 * A TextView that can load a font file from the assets fonts folder and draw itself rotated, both
 * set from the CustomFont styleable attributes. The attribute-reading constructors call
 * handleAttributes, which applies the font and stores the rotation angle. draw then rotates the
 * canvas about the view's centre before the normal drawing. Font loading errors are swallowed, so
 * the view keeps its default typeface.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralvirex.premium.R;

/**
 * Custom font support in TextView. Specify name of the custom font like below in any TextView (where FONTNAME is a file of 'assets/fonts' directory).
 * <com.ralvirex.premium.view.CustomFontTextView
 * android:layout_width="fill_parent"
 * android:layout_height="wrap_content"
 * android:text="Custom Font"
 * tgn:customFont="FONTNAME" />
 */

public class CustomFontTextView extends AppCompatTextView {

    private String customFont;
    private float rotation;

    /**
     * Construction from code reads no attributes, so rotation stays 0 and no custom font is
     * applied until setCustomFont is called.
     */
    public CustomFontTextView(final Context context) {
        super(context);

    }

    public CustomFontTextView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
        handleAttributes(context, attrs);
    }

    public CustomFontTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        handleAttributes(context, attrs);
    }

    private void handleAttributes(Context c, AttributeSet a) {

        // Load attributes
        final TypedArray attributes = c.getTheme().obtainStyledAttributes(a,
                R.styleable.CustomFont, 0, 0);

        // If reading throws, customFont is cleared and rotation keeps its prior value, 0 for a new
        // view; the array is recycled in finally either way.
        try {
            setCustomFont(attributes.getString(R.styleable.CustomFont_customFont));
            rotation = attributes.getFloat(R.styleable.CustomFont_rotation, 0.0f);
        } catch (Exception e) {
            customFont = null;
        } finally {
            attributes.recycle();
        }
    }

    public String getCustomFont() {
        return customFont;
    }

    /**
     * Setting a name reloads the typeface at once; a null or empty name leaves the current
     * typeface in place.
     */
    public void setCustomFont(final String customFont) {
        this.customFont = customFont;
        setCustomTypeFace();
    }

    /**
     * Load font from assets.
     */
    private void setCustomTypeFace() {
        try {
            if (customFont == null || customFont.equals("")) {
                return;
            }
            // The name is resolved under fonts/ in the assets, e.g. "Foo.ttf" loads
            // "fonts/Foo.ttf"; a missing file throws, and the exception is ignored.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", customFont));
            setTypeface(tf);
        } catch (Exception e) {
            // ignore any errors
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero angle skips the canvas transform entirely.
        if (rotation == 0f) {
            super.draw(canvas);
            return;
        } else {
            // Canvas.rotate takes degrees; the pivot is the view's centre, computed with integer
            // division.
            canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);
            super.draw(canvas);
        }
    }
}
