// Small working replacement for MPAndroidChart (not served by any registry here), written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** One row per entry: its x label from the x axis formatter, a bar as long as its value, the value. */
public class HorizontalBarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private boolean drawValueAboveBar = true;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * This setter and the next four are empty, so their flags are ignored; in MPAndroidChart they
     * switch dragging, scaling, double-tap zoom, pinch zoom and the grid background.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarEntry> entries = data.getDataSet().getEntries();
        float max = axisLeft.getAxisMinimum();
        float labelWidth = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getY());
            if (xAxis.isDrawLabelsEnabled()) {
                labelWidth = Math.max(labelWidth, paint.measureText(xAxis.getValueFormatter().getFormattedValue(entry.getX())));
            }
        }
        float valueWidth = paint.measureText(data.getValueFormatter().getFormattedValue(max)) + sp(8);
        float bottom = getHeight() - sp(36);
        float rowHeight = bottom / entries.size();
        float span = max - axisLeft.getAxisMinimum();
        // Rows go from the top down in list order, whereas MPAndroidChart places each bar by its x
        // value, with x 0 at the bottom.
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float top = i * rowHeight;
            float textY = top + rowHeight / 2 + sp(4);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            if (xAxis.isDrawLabelsEnabled()) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), 0, textY, paint);
            }
            float left = labelWidth + sp(4);
            float length = span > 0 ? (entry.getY() - axisLeft.getAxisMinimum()) / span * (getWidth() - left - valueWidth) : 0;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(left, top + rowHeight * 0.15f, left + length, top + rowHeight * 0.85f, paint);
            if (data.isDrawValuesEnabled()) {
                // When drawValueAboveBar is false, the value only turns white and is still drawn
                // past the bar's end, while MPAndroidChart draws it inside the bar.
                paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                canvas.drawText(data.getValueFormatter().getFormattedValue(entry.getY()), left + length + sp(4), textY, paint);
            }
        }
        if (legend.isEnabled()) {
            paint.setColor(data.getDataSet().getColor(0));
            canvas.drawRect(0, bottom + sp(6), sp(10), bottom + sp(16), paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(data.getDataSet().getLabel(), sp(14), bottom + sp(16), paint);
        }
    }
}
