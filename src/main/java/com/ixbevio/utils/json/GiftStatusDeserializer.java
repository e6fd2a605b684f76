/*
 * Matches the integer id inside a JSON object against each gift status's getId with == and returns
 * the first match. JSON null or an unmatched id gives null, while a bare number or string is not
 * an object, so getAsJsonObject throws.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Gift;

public class GiftStatusDeserializer implements JsonDeserializer<Gift.Status> {

    @Override
    public Gift.Status deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json.isJsonNull()){
            return null;
        }

        for (Gift.Status type : Gift.Status.values()) {
            if(type.getId() == json.getAsJsonObject().get("id").getAsInt()){
                return type;
            }
        }

        return null;
    }

}
