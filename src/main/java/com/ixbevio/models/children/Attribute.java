package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;

/**
 * A named value: the field gives the name and type, the value is always text.
 */
public class Attribute extends BaseModel {
    private Field field;
    private String value;

    public Attribute() {
    }

    public Attribute(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
