package com.ixbevio.models.children;

/**
 * A question and its answer, built from string resources. Never sent or parsed.
 */
public class FAQ {
    private CharSequence title;
    private CharSequence description;

    public FAQ(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }
}
