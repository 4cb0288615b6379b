// Stand-in for svgandroid (not served by any registry): a parsed SVG drawing, recorded into a
// Picture, with its limits (the document's width and height).
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {

    private final Picture mPicture;
    private final RectF mLimits;

    SVG(Picture picture, RectF limits) {
        mPicture = picture;
        mLimits = limits;
    }

    public Picture getPicture() {
        return mPicture;
    }

    public RectF getLimits() {
        return mLimits;
    }
}
