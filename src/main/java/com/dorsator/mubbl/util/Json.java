package com.dorsator.mubbl.util;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON text to objects and back (Jackson), as the REST calls do it.
 */
public class Json {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * @return the parsed object, or null when the text is not what was expected
	 */
	public static <T> T parse(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the object as JSON text, or null when it cannot be written
	 */
	public static String toString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			return null;
		}
	}
}
