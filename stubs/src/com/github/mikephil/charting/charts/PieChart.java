// Small working replacement for MPAndroidChart (not served by any registry here), written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Slices in the data set's colours, each with its value (as a share when asked) and its label. */
public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private boolean usePercentValues = false;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * This is ignored, so no translucent ring is drawn around the hole, unlike MPAndroidChart.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            float sweep = total > 0 ? value / total * 360f : 0;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(mid) * radius * 0.6f;
            float ty = cy + (float) Math.sin(mid) * radius * 0.6f;
            paint.setColor(Color.WHITE);
            if (data.isDrawValuesEnabled()) {
                // Values are drawn at half the value text size that was set, whereas
                // MPAndroidChart uses the size as given.
                paint.setTextSize(sp(data.getValueTextSize() / 2));
                float shown = usePercentValues && total > 0 ? value / total * 100f : value;
                canvas.drawText(data.getValueFormatter().getFormattedValue(shown), tx, ty, paint);
            }
            paint.setTextSize(sp(11));
            String[] lines = entries.get(i).getLabel().split("\n");
            for (int l = 0; l < lines.length; l++) {
                canvas.drawText(lines[l], tx, ty + sp(13) * (l + 1), paint);
            }
            angle += sweep;
        }
        if (holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
    }
}
