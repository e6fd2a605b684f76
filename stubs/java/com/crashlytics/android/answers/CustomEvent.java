/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 * An event with a name and the app's own attributes.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return "CustomEvent " + name + getAttributes();
    }
}
