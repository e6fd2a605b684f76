/*
 * Reads a JSON object and compares its id field as an int with each game type's getId using ==,
 * returning the first match. JSON null or an id with no match gives null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Game;

public class GameTypeDeserializer implements JsonDeserializer<Game.Type> {

	@Override
	public Game.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Game.Type type : Game.Type.values()) {
			if(type.getId() == json.getAsJsonObject().get("id").getAsInt()){
				return type;
			}
		}
		
		return null;
	}

}
