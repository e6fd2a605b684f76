/*
 * Reads a boolean that may come as a number or a literal. An integer counts as true only when it
 * equals 1; otherwise the boolean reading is tried, and input that throws both times is logged and
 * becomes null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.app.utils.AppLog;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}

		try{
			// Numeric strings count too, so "1" gives true and 0 or 2 give false.
			return json.getAsInt() == 1;
		}catch(Exception e){
			try{
				return json.getAsBoolean();
			}catch(Exception e2){
				AppLog.w("Cant parse json boolean value " + json);
				return null;
			}
		}
	}

}
