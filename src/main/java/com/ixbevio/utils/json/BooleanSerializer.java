/*
 * Writes a Boolean as a JSON true or false literal, not the 1 form the deserializer also accepts;
 * null returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class BooleanSerializer implements JsonSerializer<Boolean> {

	@Override
	public JsonElement serialize(Boolean src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}
		return new JsonPrimitive(src);
	}

}
