/*
 * Redraws the whole view through a circular clip path that is rebuilt from the current size on
 * every draw.
 */
package com.dravevex.sticky.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView clipped to the circle inscribed in its bounds (profile pictures),
 * background included.
 */
public class CircularImageView extends AppCompatImageView {

    private final Path clip = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        clip.reset();
        // The centre sits at half the width and height, and the radius is half the shorter side: a
        // 100 by 60 view gets centre (50, 30) and radius 30, so the circle touches the top and
        // bottom edges.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
