/*
 * Base for analytics events. Subclasses supply the category, action and label strings, and
 * buildParams puts them into the parameter map of a Google Analytics event hit.
 */
package com.renlario.juicebox.analytics;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public abstract class AnalyticsEvent
{
    public Map<String, String> buildParams()
    {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(getCategory())
                .setAction(getAction())
                .setLabel(getLabel());

        // customize runs after the three standard fields are set, so a subclass can add extra
        // fields, such as custom dimensions, before build.
        customize(builder);

        return builder.build();
    }

    protected void customize(HitBuilders.EventBuilder builder)
    {

    }

    protected abstract String getAction();

    protected abstract String getCategory();

    protected abstract String getLabel();
}
