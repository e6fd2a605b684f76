/*
 * Wraps a campaign type as an object holding only its id; for example, a type whose getId is 3
 * becomes {"id": 3}. The deserializer reads this back, and null returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.children.Campaign;

public class CampaignTypeSerializer implements JsonSerializer<Campaign.Type> {

	@Override
	public JsonElement serialize(Campaign.Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}
		JsonObject object = new JsonObject();
		object.addProperty("id", src.getId());
		return object;
	}

}
