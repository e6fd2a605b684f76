/*
 * Maps a JSON string to an Operator by constant name ignoring case, so lower and mixed case find
 * the same constant the serializer writes. JSON null or an unknown name yields null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.enums.Operator;

public class DeviceOperatorDeserializer implements JsonDeserializer<Operator> {

	@Override
	public Operator deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Operator operator : Operator.values()) {
			if(operator.name().equalsIgnoreCase(json.getAsString())){
				return operator;
			}
		}
		
		return null;
	}

}
