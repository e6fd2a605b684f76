/*
 * Writes a condition type as a JSON string of its toString, which the deserializer matches
 * exactly. A null value returns null without building an element.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.children.Achievement;

public class AchievementConditionTypeSerializer implements JsonSerializer<Achievement.Condition.Type> {

	@Override
	public JsonElement serialize(Achievement.Condition.Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}
		return new JsonPrimitive(src.toString());
	}

}
