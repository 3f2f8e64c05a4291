package com.syritec.common.json;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonMapper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Throws on malformed JSON or a mismatched type.
	 */
	public static <T> T json2pojo(String json, Class<T> clz) throws Exception {
		return MAPPER.readValue(json, clz);
	}
}
