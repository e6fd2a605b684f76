/*
 * Writes an Operator as a JSON string of its exact enum name; the deserializer also accepts other
 * casings, and null returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.enums.Operator;

public class DeviceOperatorSerializer implements JsonSerializer<Operator> {

    @Override
    public JsonElement serialize(Operator src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
        if(src == null){
            return null;
        }
        return new JsonPrimitive(src.name());
    }

}
