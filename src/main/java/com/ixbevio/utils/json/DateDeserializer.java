/*
 * Parses the string with DateUtils' default parse first. When that returns null, it retries with a
 * pattern that has milliseconds and a literal Z. JSON null, or a string that neither accepts,
 * yields null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.utils.DateUtils;

import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		String dateString = json.getAsString();
		Date date = DateUtils.parse(dateString);
		if(date == null)date = DateUtils.parse(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		return date;
	}

}
