/*
 * Build environments with their API base URLs, where dev and tes share the testing host; pro is
 * the only constant that is not debug and the only one that is trackable.
 */
package com.ixbevio.models.enums;

public enum Environment {

    dev, tes, pro;

    public String getAPIBaseURL() {
        switch (this) {
            case dev:
                return "http://api-testing.app.example";
            case pro:
                return "https://api.app.example";
            case tes:
            default:
                return "http://api-testing.app.example";
        }
    }

    public boolean isDebug() {
        return !Environment.pro.equals(this);
    }

    public boolean isTrackeable() {
        return Environment.pro.equals(this) && !isDebug();
    }
}
