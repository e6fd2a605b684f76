/*
 * Writes a gift status as a one-property object, e.g. {"id": 2} when getId is 2, the form the
 * deserializer expects; null returns null before any object is built.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.children.Gift;

public class GiftStatusSerializer implements JsonSerializer<Gift.Status> {

    @Override
    public JsonElement serialize(Gift.Status src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
        if(src == null){
            return null;
        }
        JsonObject object = new JsonObject();
        object.addProperty("id", src.getId());
        return object;
    }

}
