/*
 * Unlike the object-based id readers, this one expects a bare JSON value and returns the
 * transaction type whose getId equals its int. That is the form the serializer writes, and JSON
 * null or an unknown number yields null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixbevio.models.children.Transaction;

public class TransactionTypeDeserializer implements JsonDeserializer<Transaction.Type> {

	@Override
	public Transaction.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if(json.isJsonNull()){
			return null;
		}
		
		for (Transaction.Type type : Transaction.Type.values()) {
			if(type.getId().equals(json.getAsInt())){
				return type;
			}
		}
		
		return null;
	}

}
