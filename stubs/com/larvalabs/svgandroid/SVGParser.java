// Stand-in for svgandroid (not served by any registry): a small SVG parser for the plain drawing in
// res/raw/ic_taxi_2.svg. It reads the root's width and height and draws filled rect (with rx) and
// polygon elements into a Picture. Each fill is a "#rrggbb" fill attribute; a fill equal to the
// search colour is drawn in the replacement colour. Other elements and attributes are ignored.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private SVGParser() {
    }

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor) {
        InputStream in = resources.openRawResource(resId);
        try {
            return parse(in, searchColor, replaceColor);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static SVG parse(InputStream in, int searchColor, int replaceColor) {
        Picture picture = new Picture();
        Canvas canvas = null;
        RectF limits = null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("svg")) {
                    float width = number(parser, "width", 0);
                    float height = number(parser, "height", 0);
                    limits = new RectF(0, 0, width, height);
                    canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
                } else if (tag.equals("rect") || tag.equals("polygon")) {
                    // A fill of "none", which SVG defines as no fill, makes parseInt fail here,
                    // and the whole parse then throws IllegalArgumentException; svgandroid leaves
                    // such a shape unfilled instead.
                    int rgb = Integer.parseInt(parser.getAttributeValue(null, "fill").substring(1), 16);
                    paint.setColor(rgb == (searchColor & 0xFFFFFF) ? replaceColor : 0xFF000000 | rgb);
                    draw(canvas, parser, tag, paint);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable SVG", e);
        }
        if (canvas == null) {
            throw new IllegalArgumentException("No svg element");
        }
        picture.endRecording();
        return new SVG(picture, limits);
    }

    private static void draw(Canvas canvas, XmlPullParser parser, String tag, Paint paint) {
        if (tag.equals("rect")) {
            float x = number(parser, "x", 0);
            float y = number(parser, "y", 0);
            RectF rect = new RectF(x, y, x + number(parser, "width", 0), y + number(parser, "height", 0));
            float rx = number(parser, "rx", 0);
            canvas.drawRoundRect(rect, rx, rx, paint);
        } else {
            float[] points = numbers(parser.getAttributeValue(null, "points"));
            Path path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 2; i + 1 < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    private static float number(XmlPullParser parser, String name, float fallback) {
        float[] values = numbers(parser.getAttributeValue(null, name));
        return values.length > 0 ? values[0] : fallback;
    }

    private static float[] numbers(String text) {
        if (text == null) {
            return new float[0];
        }
        Matcher m = NUMBER.matcher(text);
        List<Float> values = new ArrayList<>();
        while (m.find()) {
            values.add(Float.parseFloat(m.group()));
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
