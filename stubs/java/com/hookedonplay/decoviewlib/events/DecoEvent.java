// Stand-in for the DecoView library's DecoEvent (not the real one): an event for a DecoView,
// either moving a series to a value or showing series, after a delay and over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    private final EventType eventType;
    private final boolean visible;
    private final float endValue;
    private final int index;
    private final long delay;
    private final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        visible = builder.visible;
        endValue = builder.endValue;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
    }

    public EventType getEventType() {
        return eventType;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getEndValue() {
        return endValue;
    }

    /** Index of the series the event acts on, or -1 for every series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public enum EventType {
        EVENT_MOVE,
        EVENT_SHOW
    }

    public static class Builder {
        private final EventType eventType;
        private final boolean visible;
        private final float endValue;
        private int index = -1;
        private long delay = 0;
        private long duration = 1000;

        /** A visibility event: the series become visible when visible is true, hidden if not. */
        public Builder(EventType eventType, boolean visible) {
            this.eventType = eventType;
            this.visible = visible;
            this.endValue = 0f;
        }

        /** A move event: the series goes to endValue. */
        public Builder(float endValue) {
            this.eventType = EventType.EVENT_MOVE;
            this.visible = true;
            this.endValue = endValue;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
