/*
 * Looks up, filters, removes and tags Attribute entries by the name of their Field. Lookups match
 * names exactly and skip attributes whose field is null. Removals build new arrays through
 * CollectionUtils.asList, which yields a mutable list, and leave the input array untouched.
 * getFormAttributes picks out names beginning with form.field and sorts them, while
 * normalizeUserAttributes edits attributes in place by assigning fixed ids from AppConstants.
 */
package com.ixbevio.utils;

import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"NullableProblems", "UnusedDeclaration"})
public abstract class AttributeUtils {

    //region - Fields

    private static final String TAG = AttributeUtils.class.getSimpleName();

    //endregion

    //region - Methods

    public static Attribute get(Attribute[] attributes, String fieldName) {
        // Returns only the first match; null or empty input yields null, as does a null name
        // below.
        if (attributes == null || attributes.length == 0) {
            return null;
        }
        if (fieldName == null) {
            AppLog.d(TAG, "Invalid attribute field name: " + fieldName);
            return null;
        }
        for (Attribute attribute : attributes) {
            if (attribute.getField() != null && fieldName.equals(attribute.getField().getName())) {
                return attribute;
            }
        }
        return null;
    }


    // Unlike get, collects every match in array order. It returns an empty array, not null, when
    // nothing matches, but null for null or empty input or a null name.
    public static Attribute[] getArray(Attribute[] attributes, String fieldName) {
        List<Attribute> attributeList = new ArrayList<>();
        if (attributes == null || attributes.length == 0) {
            return null;
        }
        if (fieldName == null) {
            AppLog.d(TAG, "Invalid attribute field name: " + fieldName);
            return null;
        }
        for (Attribute attribute : attributes) {
            if (attribute.getField() != null && fieldName.equals(attribute.getField().getName())) {
                attributeList.add(attribute);
            }
        }
        return attributeList.toArray(new Attribute[attributeList.size()]);
    }


    // Removes only the first attribute whose field name matches, since List.remove drops the first
    // element equal to it. With no match the same array instance comes back; otherwise a new array
    // one shorter is returned.
    public static Attribute[] remove(Attribute[] attributes, String fieldName) {
        Attribute removeAttribute = get(attributes, fieldName);
        if (removeAttribute == null) {
            return attributes;
        }
        List<Attribute> attributesList = CollectionUtils.asList(attributes);
        attributesList.remove(removeAttribute);
        return attributesList.toArray(new Attribute[attributesList.size()]);
    }

    // With no match, getArray returns an empty array rather than null, so this path still builds a
    // copy. removeAll drops every element equal to any match, e.g. three "phone" entries out of
    // five leave two.
    public static Attribute[] removeArray(Attribute[] attributes, String fieldName) {
        Attribute[] removeAttributes = getArray(attributes, fieldName);
        if (removeAttributes == null) {
            return attributes;
        }
        List<Attribute> attributesList = CollectionUtils.asList(attributes);
        attributesList.removeAll(CollectionUtils.asList(removeAttributes));
        return attributesList.toArray(new Attribute[attributesList.size()]);
    }

    public static Attribute[] getFormAttributes(Attribute[] attributes) {
        if (attributes == null || attributes.length == 0) {
            return new Attribute[0];
        }
        List<Attribute> formAttributeList = new ArrayList<>();
        for (Attribute attribute : attributes) {
            Field field = attribute.getField();
            if (field != null && field.getName() != null && field.getName().startsWith("form.field")) {
                formAttributeList.add(attribute);
            }
        }
        Attribute[] formAttributes = formAttributeList.toArray(new Attribute[formAttributeList.size()]);
        Arrays.sort(formAttributes, new Comparator<Attribute>() {
            @Override
            public int compare(Attribute lhs, Attribute rhs) {
                // getField() and getName() cannot be null here because the loop above admitted
                // only attributes with both set. Order is plain String comparison, so form.field.a
                // precedes form.field.b.
                return lhs.getField().getName().compareTo(rhs.getField().getName());
            }
        });
        return formAttributes;
    }

    // Mutates the given attributes instead of returning copies. Fields named name, email, phone,
    // gender, birthday or avatar get their matching user attribute id, and any other name keeps
    // its current id; matching is case-sensitive, so "Email" is left unchanged.
    public static void normalizeUserAttributes(Attribute[] attributes) {
        if (attributes == null || attributes.length == 0) {
            return;
        }
        for (Attribute attribute : attributes) {
            Field field = attribute.getField();
            if (field != null && field.getName() != null) {
                switch (field.getName()) {
                    case "name":
                        attribute.setId(AppConstants.User.Attribute.ID_NAME);
                        break;
                    case "email":
                        attribute.setId(AppConstants.User.Attribute.ID_EMAIL);
                        break;
                    case "phone":
                        attribute.setId(AppConstants.User.Attribute.ID_PHONE);
                        break;
                    case "gender":
                        attribute.setId(AppConstants.User.Attribute.ID_GENDER);
                        break;
                    case "birthday":
                        attribute.setId(AppConstants.User.Attribute.ID_BIRTHDAY);
                        break;
                    case "avatar":
                        attribute.setId(AppConstants.User.Attribute.ID_AVATAR);
                        break;
                }
            }
        }
    }

    //endregion

}
