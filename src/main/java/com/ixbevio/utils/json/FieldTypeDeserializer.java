/*
 * Finds the field type whose toString equals the JSON string exactly, case included, which is what
 * the serializer writes. JSON null and unmatched strings both yield null, not an exception.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Field;

public class FieldTypeDeserializer implements JsonDeserializer<Field.Type> {

	@Override
	public Field.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Field.Type type : Field.Type.values()) {
			if(type.toString().equals(json.getAsString())){
				return type;
			}
		}
		
		return null;
	}

}
