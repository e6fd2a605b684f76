/*
 * Keeps named string values in an Attribute array and offers typed getters and setters over it.
 * Each typed getter reads the raw string through getAttribute and converts it, giving null when
 * the name is absent, and also when a Long or Double value fails to parse. Each typed setter turns
 * its value into a string and goes through setAttribute, where a null value deletes the entry.
 * Adding or removing an entry reassigns the attributes field to the array the helper returns, so
 * callers should re-read getAttributes after a change.
 */
package com.ixbevio.models.parents;

import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Field;
import com.ixbevio.utils.AttributeUtils;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.DateUtils;

import java.util.Date;

@SuppressWarnings("unused")
public abstract class BaseAttributableModel extends BaseModel {
    /**
     * Stays null until something is set; the lookup helpers receive it as it stands.
     */
    protected Attribute[] attributes;

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    /**
     * A missing attribute and an attribute whose stored value is null both come back as null, so
     * callers cannot tell them apart.
     */
    protected String getAttribute(String name) {

        final Attribute attribute = AttributeUtils.get(attributes, name);

        if (attribute == null) {
            return null;
        }
        return attribute.getValue();
    }

    /**
     * Values keep the order AttributeUtils.getArray returns them in; when the helper returns null
     * the result is null, not an empty array.
     */
    protected String[] getAttributeArray(String name) {
        final Attribute[] fieldAttributes = AttributeUtils.getArray(attributes, name);

        if (fieldAttributes == null) {
            return null;
        }

        final String[] values = new String[fieldAttributes.length];

        int i = 0;
        for (Attribute item : fieldAttributes) {
            values[i++] = item.getValue();
        }
        return values;
    }

    /**
     * Any parse failure is treated like absence: "12.5" or "abc" make Long.valueOf throw, so the
     * result is null.
     */
    protected Long getAttributeLong(String name) {
        final String attributeValue = getAttribute(name);
        if (attributeValue == null) {
            return null;
        }
        try {
            return Long.valueOf(attributeValue);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Double.valueOf also accepts forms such as "1e3" and "NaN", so those parse to numbers here.
     */
    protected Double getAttributeDouble(String name) {
        final String attributeValue = getAttribute(name);
        if (attributeValue == null) {
            return null;
        }
        try {
            return Double.valueOf(attributeValue);
        } catch (Exception ex) {
            return null;
        }
    }

    protected Boolean getAttributeBoolean(String name) {
        final String attributeValue = getAttribute(name);

        if (attributeValue == null) {
            return null;
        }

        // Only "1" or "true", in any letter case, count as true; "yes", "0" or "" all give false,
        // while an absent attribute gives null.
        return "1".equalsIgnoreCase(attributeValue) ||
                "true".equalsIgnoreCase(attributeValue);
    }

    protected Date getAttributeDate(String name) {
        final String attributeValue = getAttribute(name);

        if (attributeValue == null) {
            return null;
        }

        // The stored text must be in the form DateUtils.format writes in setAttributeDate, so the
        // two stay paired.
        return DateUtils.parse(attributeValue);
    }

    protected <T> T getAttributeModel(String name, Class<T> type) {
        final String attributeValue = getAttribute(name);
        if (attributeValue == null) {
            return null;
        }
        // Expects the JSON text that setAttributeModel stores.
        return BaseModel.fromJson(attributeValue, type);
    }

    protected void setAttribute(String name, String value) {
        Attribute attribute = AttributeUtils.get(attributes, name);

        // A null value means delete; if no entry exists there is nothing to remove.
        if (value == null) {
            if (attribute == null) {
                return;
            }

            this.attributes = AttributeUtils.remove(attributes, name);
            return;
        }

        // A new entry needs a Field carrying the name, because lookups go through the attribute's
        // field.
        if (attribute == null) {

            Field field = new Field();
            attribute = new Attribute();

            field.setName(name);
            attribute.setField(field);

            // Gives appendTo a non-null array to extend on the first insert.
            if (this.attributes == null) {
                this.attributes = new Attribute[0];
            }

            this.attributes = CollectionUtils.appendTo(this.attributes, attribute);
        }

        // For an existing entry this changes the object already held in the array, so the array
        // itself is not reassigned.
        attribute.setValue(value);
    }

    protected void setAttributeArray(String name, String[] values) {
        Attribute[] fieldAttributes = AttributeUtils.getArray(attributes, name);

        if (values == null) {

            if (fieldAttributes == null) {
                return;
            }

            attributes = AttributeUtils.removeArray(attributes, name);
            return;
        }

        // With no existing entries, one attribute per value is appended, in the order of values.
        if (fieldAttributes == null) {

            for (String value : values) {

                Attribute attribute;
                Field field = new Field();

                attribute = new Attribute();

                field.setName(name);
                attribute.setField(field);
                attribute.setValue(value);

                if (attributes == null) {
                    attributes = new Attribute[0];
                }

                attributes = CollectionUtils.appendTo(attributes, attribute);
            }

        } else {
            //Update values, we need validate array to not throw exception
            int i = 0;
            // Existing entries are overwritten by position, up to the shorter length: 3 entries
            // and 5 values update all 3 and drop the last 2 values; 3 entries and 1 value change
            // only the first entry.
            for (String value : values) {
                if (i >= fieldAttributes.length) {
                    break;
                }
                fieldAttributes[i++].setValue(value);
            }
        }
    }

    protected void setAttributeLong(String name, Long value) {
        // For example, 42L is stored as "42", which getAttributeLong parses back.
        setAttribute(name, value != null ? String.valueOf(value) : null);
    }

    protected void setAttributeDouble(String name, Double value) {
        setAttribute(name, value != null ? String.valueOf(value) : null);
    }

    protected void setAttributeBoolean(String name, Boolean value) {
        // String.valueOf gives "true" or "false", and getAttributeBoolean reads "true" back as
        // true.
        setAttribute(name, value != null ? String.valueOf(value) : null);
    }

    protected void setAttributeDate(String name, Date value) {
        setAttribute(name, value != null ? DateUtils.format(value) : null);
    }

    protected <T> void setAttributeModel(String name, T model) {
        // BaseModel.toJson returns null for a null model, so passing null removes the attribute.
        setAttribute(name, BaseModel.toJson(model));
    }
}
