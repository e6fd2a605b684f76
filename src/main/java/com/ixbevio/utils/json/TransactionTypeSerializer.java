/*
 * Writes a transaction type as a bare JSON value from getId rather than an id object, which the
 * deserializer reads with getAsInt; null returns null.
 */
package com.ixbevio.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixbevio.models.children.Transaction;

public class TransactionTypeSerializer implements JsonSerializer<Transaction.Type> {

	@Override
	public JsonElement serialize(Transaction.Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
		if(src == null){
			return null;
		}	
		return new JsonPrimitive(src.getId());
	}

}
