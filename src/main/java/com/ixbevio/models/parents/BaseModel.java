/*
 * Base for serializable models identified by a Long id. Equality and hashing use only that id, so
 * any two BaseModel instances with the same id, even of different subclasses, are equal. JSON
 * conversion goes through the shared AppConstants.GSON instance, and toString returns JSON. The
 * map forms come from a round trip through a JSON string.
 */
package com.ixbevio.models.parents;

import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseModel implements Serializable {
    /**
     * Transient, so it is left out of Java serialization; it only tags log lines.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected final transient String TAG = this.getClass().getSimpleName();

    @Expose
    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A linear scan that returns the first item with a matching id, so with duplicate ids the
     * earliest one wins. An empty list, a null list or a null id gives null.
     */
    protected <T extends BaseModel> T get(final T[] list, final Long id) {
        if (list == null || list.length == 0) {
            return null;
        }

        if (id == null) {
            AppLog.d(TAG, "Invalid model id");
            return null;
        }

        for (T item : list) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BaseModel)) {
            return false;
        }

        BaseModel model = (BaseModel) o;

        // Two models that both lack an id count as equal.
        if (this.id == null) {
            return model.id == null;
        }

        return this.id.equals(model.id);
    }

    /**
     * By id, as equals: models without an id all hash alike.
     */
    @Override
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return this.toJson();
    }

    /**
     * Fills this model's fields from json: Gson is handed this instance instead of making a new one.
     */
    public void fromJson(final String json) {
        // newBuilder keeps the shared configuration and adds an instance creator only for this
        // call. Gson writes only the fields present in the JSON, so the others keep their current
        // values, and the returned object is this instance, which is why it is discarded.
        AppConstants.GSON.newBuilder().registerTypeAdapter(this.getClass(), new InstanceCreator<BaseModel>() {
            @Override
            public BaseModel createInstance(Type type) {
                return BaseModel.this;
            }
        }).create().fromJson(json, this.getClass());
    }

    public String toJson() {
        return toJson(this);
    }

    public Map<String, Object> toJsonTree() {
        return toJsonTree(this);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return AppConstants.GSON.fromJson(json, type);
    }


    public static <T> T fromJsonTree(Map jsonTree, Class<T> type) {
        // A TypeToken keeps the generic Map<String, Object> type at runtime for Gson.
        final Type mapType = new TypeToken<Map<String, Object>>() {
        }.getType();
        String json = AppConstants.GSON.toJson(jsonTree, mapType);
        return fromJson(json, type);
    }

    public static <T> String toJson(T model) {
        if (model == null) {
            return null;
        }

        return AppConstants.GSON.toJson(model);
    }

    /**
     * Under Gson's default number handling, numbers in the map come back as Double, so an id of 5
     * reads as 5.0.
     */
    public static <T> Map<String, Object> toJsonTree(T model) {
        if (model == null) {
            return null;
        }
        final String json = toJson(model);
        final Type mapType = new TypeToken<Map<String, Object>>() {
        }.getType();
        return AppConstants.GSON.fromJson(json, mapType);
    }
}
