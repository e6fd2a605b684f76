/*
 * Writes a date as a JSON string made by DateUtils.format; the deserializer tries DateUtils.parse
 * on that text first. A null date returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.utils.DateUtils;

import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}
		return new JsonPrimitive(DateUtils.format(src));
	}

}
