// Stand-in for svgandroid (not served by any registry): a small SVG parser for plain drawings.
// It reads the root's width/height and viewBox and draws filled rect, circle, ellipse, polygon
// and path elements (path commands M, L, H, V and Z, absolute or relative) into a Picture. Fills
// are "#rrggbb" or "#rgb" colours (attribute or style), "none" or black by default; a fill equal to
// the search colour is drawn in the replacement colour. Other elements and attributes are ignored.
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

    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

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
                    float[] viewBox = numbers(parser.getAttributeValue(null, "viewBox"));
                    float width = number(parser, "width", viewBox.length == 4 ? viewBox[2] : 0);
                    float height = number(parser, "height", viewBox.length == 4 ? viewBox[3] : 0);
                    limits = new RectF(0, 0, width, height);
                    canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
                    if (viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0) {
                        canvas.scale(width / viewBox[2], height / viewBox[3]);
                        canvas.translate(-viewBox[0], -viewBox[1]);
                    }
                } else if (canvas != null && setFill(parser, paint, searchColor, replaceColor)) {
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
            float rx = number(parser, "rx", number(parser, "ry", 0));
            canvas.drawRoundRect(rect, rx, number(parser, "ry", rx), paint);
        } else if (tag.equals("circle")) {
            canvas.drawCircle(number(parser, "cx", 0), number(parser, "cy", 0), number(parser, "r", 0), paint);
        } else if (tag.equals("ellipse")) {
            float cx = number(parser, "cx", 0);
            float cy = number(parser, "cy", 0);
            float rx = number(parser, "rx", 0);
            float ry = number(parser, "ry", 0);
            canvas.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), paint);
        } else if (tag.equals("polygon")) {
            float[] points = numbers(parser.getAttributeValue(null, "points"));
            Path path = new Path();
            for (int i = 0; i + 1 < points.length; i += 2) {
                if (i == 0) {
                    path.moveTo(points[i], points[i + 1]);
                } else {
                    path.lineTo(points[i], points[i + 1]);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        } else if (tag.equals("path")) {
            canvas.drawPath(path(parser.getAttributeValue(null, "d")), paint);
        }
    }

    // Path data with M, L, H, V and Z; coordinates after M without a command are lines.
    private static Path path(String d) {
        Path path = new Path();
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(d == null ? "" : d);
        while (m.find()) {
            tokens.add(m.group());
        }
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            boolean relative = Character.isLowerCase(command);
            switch (Character.toUpperCase(command)) {
                case 'M':
                case 'L':
                    if (i + 1 >= tokens.size()) {
                        return path;
                    }
                    x = Float.parseFloat(tokens.get(i)) + (relative ? x : 0);
                    y = Float.parseFloat(tokens.get(i + 1)) + (relative ? y : 0);
                    i += 2;
                    if (Character.toUpperCase(command) == 'M') {
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        command = relative ? 'l' : 'L';
                    } else {
                        path.lineTo(x, y);
                    }
                    break;
                case 'H':
                    x = Float.parseFloat(tokens.get(i++)) + (relative ? x : 0);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = Float.parseFloat(tokens.get(i++)) + (relative ? y : 0);
                    path.lineTo(x, y);
                    break;
                default:
                    i++;
                    break;
            }
        }
        return path;
    }

    // Sets the paint's colour from the element's fill; false when the fill is "none".
    private static boolean setFill(XmlPullParser parser, Paint paint, int searchColor, int replaceColor) {
        String fill = parser.getAttributeValue(null, "fill");
        String style = parser.getAttributeValue(null, "style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                String[] pair = declaration.split(":", 2);
                if (pair.length == 2 && pair[0].trim().equals("fill")) {
                    fill = pair[1].trim();
                }
            }
        }
        if (fill == null) {
            fill = "#000000";
        }
        if (fill.equals("none")) {
            return false;
        }
        if (!fill.startsWith("#") || (fill.length() != 7 && fill.length() != 4)) {
            throw new IllegalArgumentException("Unsupported fill " + fill);
        }
        String hex = fill.substring(1);
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        int rgb = Integer.parseInt(hex, 16);
        paint.setColor(rgb == (searchColor & 0xFFFFFF) ? replaceColor : 0xFF000000 | rgb);
        return true;
    }

    private static float number(XmlPullParser parser, String name, float fallback) {
        float[] values = numbers(parser.getAttributeValue(null, name));
        return values.length > 0 ? values[0] : fallback;
    }

    private static float[] numbers(String text) {
        if (text == null) {
            return new float[0];
        }
        Matcher m = TOKEN.matcher(text);
        List<Float> values = new ArrayList<>();
        while (m.find()) {
            if (!Character.isLetter(m.group().charAt(0))) {
                values.add(Float.parseFloat(m.group()));
            }
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
