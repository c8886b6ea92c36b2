/*
 * Draws outlined text by running the normal text drawing twice in onDraw: first filled in the
 * view's own color, then as a stroke whose color is black or white, picked from the relative
 * luminance of that color. The stroke width is fixed when the view is built. TEMP_ARRAY is a
 * per-thread scratch buffer for the color conversion, reused across draws.
 */
package com.dravevex.sticky.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class StrokeTextView extends AppCompatTextView {

    /**
     * Outline width in pixels, one thirtieth of the text size truncated. For example, 60px text
     * gives 2; any size under 30px gives 0.
     */
    public final int stroke;

    /**
     * Each thread gets its own three-slot buffer, created on first use, so drawing does not
     * allocate a new array every frame.
     */
    private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

    public StrokeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float textSize = this.getTextSize();
        this.stroke = (int) (textSize / 30);
    }

    // Draws the text filled, then draws a contrasting outline (black on light text, white on dark text).
    @Override
    public void onDraw(Canvas canvas){
        int textColor = this.getCurrentTextColor();
        double[] outXyz = TEMP_ARRAY.get();
        if (outXyz == null) {
            outXyz = new double[3];
            TEMP_ARRAY.set(outXyz);
        }

        int red = Color.red(textColor);
        int green = Color.green(textColor);
        int blue = Color.blue(textColor);
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        } else {
            // Standard sRGB linearization of each channel before the matrix step. Values under
            // 0.04045 use the linear segment.
            double r = red / 255.0;
            if (r < 0.04045) {
                r /= 12.92;
            } else {
                r = Math.pow((r + 0.055) / 1.055, 2.4);
            }

            double g = green / 255.0;
            if (g < 0.04045) {
                g /= 12.92;
            } else {
                g = Math.pow((g + 0.055) / 1.055, 2.4);
            }

            double b = blue / 255.0;
            if (b < 0.04045) {
                b /= 12.92;
            } else {
                b = Math.pow((b + 0.055) / 1.055, 2.4);
            }

            // sRGB-to-XYZ conversion scaled to 0..100; only Y (the second row) is used afterwards.
            outXyz[0] = (0.4124 * r + 0.3576 * g + 0.1805 * b) * 100.0;
            outXyz[1] = (0.2126 * r + 0.7152 * g + 0.0722 * b) * 100.0;
            outXyz[2] = (0.0193 * r + 0.1192 * g + 0.9505 * b) * 100.0;
            double luminance = outXyz[1] / 100.0;
            this.setTextColor(textColor);
            TextPaint paint = this.getPaint();
            // The paint may still be in stroke mode from the previous draw, so the filled pass
            // resets it first.
            paint.setStrokeWidth(0.0F);
            paint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);
            // Example: grey 128 linearizes to about 0.216, which is above 0.1, so it gets a black
            // outline. Pure blue gives 0.0722, so it gets a white outline.
            this.setTextColor(luminance > 0.1 ? Color.BLACK : Color.WHITE);
            paint.setStrokeWidth((float)this.stroke);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            super.onDraw(canvas);
            // Restoring the color means the next getCurrentTextColor reads the real text color
            // rather than the outline color.
            this.setTextColor(textColor);
        }
    }
}
