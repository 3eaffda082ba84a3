/*
 * Turns a parsed Gson tree into nested plain Java values: deserialize passes the root to toMap,
 * which walks its entries and hands each value to toValue, and toValue recurses back into toMap
 * for objects and into itself for array elements.
 */
package com.cisco.smx.ui.eventing.filters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the event viewer filter JSON as plain collections: objects become LinkedHashMap, arrays
 * ArrayList, and every primitive a String (Gson's default would make numbers Double).
 */
public class EventViewerFilterDeserializer implements JsonDeserializer<Map<String, Object>> {

	@Override
	public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return toMap(json);
	}

	private Map<String, Object> toMap(JsonElement json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// getAsJsonObject throws IllegalStateException when the element is not an object, so the
		// root must be a JSON object.
		for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
			map.put(e.getKey(), toValue(e.getValue()));
		}
		return map;
	}

	private Object toValue(JsonElement json) {
		if (json.isJsonObject()) {
			return toMap(json);
		} else if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(toValue(element));
			}
			return list;
		} else if (json.isJsonNull()) {
			// A JSON null keeps its key, with a null value.
			return null;
		}
		return json.getAsString();
	}
}
