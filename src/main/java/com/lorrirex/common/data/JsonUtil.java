package com.lorrirex.common.data;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the single Jackson ObjectMapper that HttpClient uses to write requests and read replies.
 */
public class JsonUtil {
	private static final ObjectMapper sObjectMapper = new ObjectMapper();

	/**
	 * One mapper for the whole library; an ObjectMapper is thread-safe once configured.
	 */
	public static ObjectMapper getJsonObjectMapper() {
		return sObjectMapper;
	}
}
