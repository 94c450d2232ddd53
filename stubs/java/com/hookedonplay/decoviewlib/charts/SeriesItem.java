// Stand-in for the DecoView library's SeriesItem (not the real one): one arc series with a
// colour, line width, value range, current value, visibility and progress listeners.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {
    private final int color;
    private final float lineWidth;
    private final float minValue;
    private final float maxValue;
    private float currentValue;
    private boolean visible;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        lineWidth = builder.lineWidth;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        currentValue = builder.initialValue;
        visible = builder.visible;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the series and tells the listeners the display progress (1 or 0). */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Display progress jumps straight to 1 or 0 here; in the real library it climbs through
        // values as the show or hide animation runs.
        for (SeriesItemListener listener : new ArrayList<>(listeners)) {
            listener.onSeriesItemDisplayProgress(visible ? 1f : 0f);
        }
    }

    /** Sets the current value and tells the listeners how far the move has got. */
    public void setCurrentValue(float progress, float value) {
        currentValue = value;
        for (SeriesItemListener listener : new ArrayList<>(listeners)) {
            listener.onSeriesItemAnimationProgress(progress, value);
        }
    }

    public interface SeriesItemListener {
        void onSeriesItemDisplayProgress(float progress);

        void onSeriesItemAnimationProgress(float progress, float currentValue);
    }

    public static class Builder {
        private final int color;
        private float lineWidth = 10f;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean visible = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
