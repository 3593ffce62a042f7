/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * A pie (or ring, with a hole) of its data set's entries, each slice's angle proportional to its value.
 * Sizes are in dp, radii in percent of the pie's radius, angles in degrees clockwise from 3 o'clock.
 * It does not turn or highlight slices on touch; the app turns those off or shifts selections by 0.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private PieData data;
    private String noDataText = "No chart data available.";
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float rotationAngle = 270f;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private ValueAnimator animatorX;
    private ValueAnimator animatorY;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Draws each slice's share of the total (0-100) as its value instead of the entry's own value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** No effect here: the pie is not turned by touch. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** No effect here: the pie is not turned by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** No effect here: slices are not highlighted by touch. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Only redraws: no slice is drawn highlighted here. */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    /** Nothing is drawn for a description; the app passes null. */
    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /** Unrolls the pie around its centre over durationX ms and grows its radius over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        animatorX = animate(animatorX, true, durationX, new LinearInterpolator());
        animatorY = animate(animatorY, false, durationY, new LinearInterpolator());
    }

    public void animateY(int duration, Easing.EasingOption easing) {
        animatorY = animate(animatorY, false, duration, easing);
    }

    private ValueAnimator animate(ValueAnimator previous, final boolean x, int duration, TimeInterpolator easing) {
        if (previous != null) {
            previous.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            if (x) {
                phaseX = (float) a.getAnimatedValue();
            } else {
                phaseY = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        animator.start();
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        IPieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getEntries().isEmpty()) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(12f * density);
            textPaint.setColor(Color.GRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        float cy = (top + bottom) / 2f;
        right -= legend.draw(canvas, set, right, cy, density);
        float cx = (left + right) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f * phaseY;
        if (radius <= 0f) {
            return;
        }
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Negative values (e.g. more used than the total) get no slice.
        List<PieEntry> entries = set.getEntries();
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += Math.max(0f, e.getY());
        }
        float[] sweeps = new float[entries.size()];
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = sum > 0f ? Math.max(0f, entries.get(i).getY()) / sum * 360f * phaseX : 0f;
            if (sweeps[i] > gap) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(box, angle + gap / 2f, sweeps[i] - gap, true, paint);
            }
            angle += sweeps[i];
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        if (set.isDrawValuesEnabled()) {
            IValueFormatter formatter = set.getValueFormatter();
            textPaint.setTypeface(data.getValueTypeface());
            textPaint.setTextSize(data.getValueTextSize() * density);
            textPaint.setColor(data.getValueTextColor());
            float r = hole > 0f ? (radius + hole) / 2f : radius * 0.7f;
            angle = rotationAngle;
            for (int i = 0; i < sweeps.length; i++) {
                if (sweeps[i] > 0f) {
                    float value = entries.get(i).getY();
                    float shown = usePercentValues ? value / sum * 100f : value;
                    String text = formatter == null ? String.valueOf(shown) : formatter.getFormattedValue(shown);
                    double mid = Math.toRadians(angle + sweeps[i] / 2f);
                    canvas.drawText(text, cx + r * (float) Math.cos(mid),
                            cy + r * (float) Math.sin(mid) - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                }
                angle += sweeps[i];
            }
        }

        if (drawCenterText && centerText.length() > 0) {
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextSize(centerTextSize * density);
            textPaint.setColor(Color.BLACK);
            // Kept inside the hole (or the pie), where the library lays it out; shrunk here, not wrapped.
            float inner = 1.8f * (hole > 0f ? hole : radius), width = textPaint.measureText(centerText.toString());
            if (width > inner) {
                textPaint.setTextSize(textPaint.getTextSize() * inner / width);
            }
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
