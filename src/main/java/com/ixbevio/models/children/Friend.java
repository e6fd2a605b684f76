/*
 * Wraps the User behind a friend entry, read through getUser.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

public class Friend extends BaseModel {
    private User user;

    public User getUser() {
        return user;
    }
}
