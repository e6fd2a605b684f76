package com.ixbevio.models.children;

/**
 * A wallet menu entry. The drawable id is both its icon and its kind. Never sent or parsed.
 */
public class Action {
    private int type;
    private String description;
    private boolean secondary;

    public Action(int type, String description) {
        this(type, description, false);
    }

    /**
     * The wallet menu passes true for every entry but its first. Nothing reads the flag yet.
     */
    public Action(int type, String description, boolean secondary) {
        this.type = type;
        this.description = description;
        this.secondary = secondary;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
