/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 * The base of the events: it keeps the attributes put into the event, in order.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
