/*
 * Writes a field type as the JSON string of its toString, which the deserializer compares
 * case-sensitively; null returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.children.Field;

public class FieldTypeSerializer implements JsonSerializer<Field.Type> {

	@Override
	public JsonElement serialize(Field.Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}	
		return new JsonPrimitive(src.toString());
	}

}
