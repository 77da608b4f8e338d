// Small working replacement for MPAndroidChart (not served by any registry here), written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.ChartData;

/** A view that draws its data at once (animations end immediately) with the description below. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T data;
    /**
     * The description starts with empty text, unlike MPAndroidChart, where a new Description reads
     * "Description Label".
     */
    private Description description = new Description();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Both animateY overloads only redraw, showing the end state at once, while MPAndroidChart
     * animates the y values over the given time.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    protected float sp(float size) {
        return size * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(sp(12));
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(sp(12));
        paint.setTextAlign(Paint.Align.RIGHT);
        if (description.isEnabled()) {
            canvas.drawText(description.getText(), getWidth() - sp(4), getHeight() - sp(4), paint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
