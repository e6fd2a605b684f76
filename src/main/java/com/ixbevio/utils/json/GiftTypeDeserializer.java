/*
 * Reads the id field of a JSON object and returns the first gift type whose getId equals it, which
 * is the object form the serializer writes. JSON null, or an id no type has, gives null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Gift;

public class GiftTypeDeserializer implements JsonDeserializer<Gift.Type> {

	@Override
	public Gift.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Gift.Type type : Gift.Type.values()) {
			if(type.getId().equals(json.getAsJsonObject().get("id").getAsInt())){
				return type;
			}
		}
		
		return null;
	}

}
