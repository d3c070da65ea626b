// Stand-in for the App Center Analytics SDK: nothing is sent; each event is written to the log.
package com.microsoft.appcenter.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value properties of one tracked event, kept in the order they were set.
 */
public class EventProperties {
    private final Map<String, String> mProperties = new LinkedHashMap<>();

    public EventProperties set(String key, String value) {
        mProperties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mProperties.toString();
    }
}
