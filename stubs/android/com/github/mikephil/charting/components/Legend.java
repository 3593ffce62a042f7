/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * The key beside a pie: a column with one square per slice in the slice's colour, and the data set's
 * label under it (the app's slices carry no labels of their own).
 */
public class Legend {

    /** Where the legend goes; right of the chart is the only place the app puts it. */
    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enabled = true;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset;

    /** The legend is always drawn right of the chart, the only position there is. */
    public void setPosition(LegendPosition position) {
    }

    /** Space between the legend and the pie, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Space between the rows, in dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /** Downward shift of the legend from the vertical centre, in dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Draws the legend against the right edge and returns the width it took, which the pie leaves free;
     * 0 when the legend is disabled.
     */
    public float draw(Canvas canvas, IPieDataSet set, float right, float centerY, float density) {
        if (!enabled) {
            return 0f;
        }
        paint.setTextSize(10f * density);
        String label = set.getLabel() == null ? "" : set.getLabel();
        float form = 8f * density;
        float row = paint.getFontSpacing();
        int n = set.getEntries().size();
        float width = Math.max(form, paint.measureText(label));
        float left = right - width;
        float top = centerY - ((n + 1) * row + n * yEntrySpace * density) / 2f + yOffset * density;
        for (int i = 0; i < n; i++) {
            float y = top + i * (row + yEntrySpace * density) + (row - form) / 2f;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, y, left + form, y + form, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText(label, left, top + n * (row + yEntrySpace * density) - paint.ascent(), paint);
        return width + xEntrySpace * density;
    }
}
