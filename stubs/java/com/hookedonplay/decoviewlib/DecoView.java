// Stand-in for the DecoView library's DecoView (not the real one): a View that draws each series
// as an arc over the configured angles and runs the added events (move a series to a value with
// a ValueAnimator, or show series) after their delays.
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Map<SeriesItem, ValueAnimator> animators = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series and returns its index for events. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Arcs span totalAngle degrees, starting rotateAngle degrees from the top. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void addEvent(final DecoEvent event) {
        postDelayed(() -> runEvent(event), event.getDelay());
    }

    private void runEvent(DecoEvent event) {
        int index = event.getIndex();
        if (event.getEventType() == DecoEvent.EventType.EVENT_MOVE) {
            if (index >= 0 && index < series.size()) {
                move(series.get(index), event.getEndValue(), event.getDuration());
            }
            return;
        }
        // Any event other than a move just sets visibility at once and ignores its duration,
        // whereas the real DecoView animates show and hide effects over time.
        for (int i = 0; i < series.size(); i++) {
            if (index < 0 || index == i) {
                series.get(i).setVisible(event.isVisible());
            }
        }
        invalidate();
    }

    private void move(final SeriesItem item, float endValue, long duration) {
        ValueAnimator previous = animators.remove(item);
        if (previous != null) {
            previous.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(item.getCurrentValue(), endValue);
        animator.setDuration(Math.max(duration, 0));
        animator.addUpdateListener(animation -> {
            item.setCurrentValue(animation.getAnimatedFraction(), (Float) animation.getAnimatedValue());
            invalidate();
        });
        animators.put(item, animator);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ValueAnimator animator : animators.values()) {
            animator.cancel();
        }
        animators.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0f;
        for (SeriesItem item : series) {
            inset = Math.max(inset, item.getLineWidth() / 2f);
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - inset;
        if (radius <= 0f) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        for (SeriesItem item : series) {
            float range = item.getMaxValue() - item.getMinValue();
            if (!item.isVisible() || range == 0f) {
                continue;
            }
            float fraction = (item.getCurrentValue() - item.getMinValue()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction));
            if (fraction == 0f) {
                continue;
            }
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(oval, -90f + rotateAngle, totalAngle * fraction, false, paint);
        }
    }
}
