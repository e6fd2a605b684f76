/*
 * Turns a JSON string back into a condition type by matching it exactly against each constant's
 * toString, which is the text the serializer writes. JSON null and unmatched strings both give
 * null instead of an error.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Achievement;

public class AchievementConditionTypeDeserializer implements JsonDeserializer<Achievement.Condition.Type> {

	@Override
	public Achievement.Condition.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Achievement.Condition.Type type : Achievement.Condition.Type.values()) {
			if(type.toString().equals(json.getAsString())){
				return type;
			}
		}
		
		return null;
	}

}
