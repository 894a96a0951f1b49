// Stand-in for Google Analytics v4 com.google.android.gms.analytics.HitBuilders (play-services-analytics-impl,
// not served): builders of the hit parameter maps, keyed by Measurement Protocol names
// (&t hit type, &ec/&ea/&el/&ev event category/action/label/value, &cd<n> custom dimension n).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        /** A null value leaves the parameter out. */
        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            if (value != null) {
                params.put(name, value);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
