package aries.json;

import java.util.Properties;

/**
 * Reads JSON text: an object becomes Properties (its nested objects JSONObject, arrays JSONArray, null
 * JSONObject.NULL), an array a JSONArray, anything else its value.
 */
public class JSONUtil {
	private JSONUtil() {
	}

	public static Object deserialize(String json) {
		Object value = new JSONTokener(json).nextValue();
		if (!(value instanceof JSONObject)) {
			return value;
		}
		JSONObject object = (JSONObject) value;
		Properties properties = new Properties();
		for (String key : object.keySet()) {
			properties.put(key, object.get(key));
		}
		return properties;
	}
}
