/*
 * Draws a filled speech-bubble outline in a single color, sized to the drawable's bounds. Three
 * corners are rounded with a 30-pixel curve, while the top-right corner has a short diagonal cut
 * before its curve. The path is rebuilt on every draw.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChatSentBubbleDrawable extends Drawable {

    private final Paint paint;
    private final Path path;

    public ChatSentBubbleDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        // The path is reused between draws; reset clears the previous outline before the current
        // bounds are traced.
        path.reset();

        // Coordinates start at 0,0 and use fixed pixel sizes; for width 200 and height 100, the
        // straight right edge runs from y 30 to y 70.
        path.moveTo(30, 0);
        path.lineTo(width - 10, 0);
        path.lineTo(width, 10);
        path.quadTo(width, 0, width, 30);
        path.lineTo(width, height - 30);
        path.quadTo(width, height, width - 30, height);
        path.lineTo(30, height);
        path.quadTo(0, height, 0, height - 30);
        path.lineTo(0, 30);
        path.quadTo(0, 0, 30, 0);

        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int i) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return 0;
    }
}
