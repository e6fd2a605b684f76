/*
 * Describes a named, typed field: a name plus one of eight Type values. The JSON form of a Type is
 * the lowercase constant name that its toString returns.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

public class Field extends BaseModel {
    private String name;
    private Type type;

    public Field() {
    }

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        TEXT,
        TEXT_LARGE,
        INTEGER,
        DECIMAL,
        DATE,
        URL,
        JSON,
        EMAIL;

        /**
         * The JSON form: the lowercase constant name, so TEXT_LARGE gives "text_large".
         */
        @Override
        public String toString() {
            // Uses name() rather than toString(), since toString is overridden and would call
            // itself. For example, EMAIL gives "email".
            return super.name().toLowerCase();
        }
    }
}
