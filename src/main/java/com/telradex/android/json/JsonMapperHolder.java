/*
 * Shares one static Jackson ObjectMapper that leaves null properties out when serializing.
 * getMapper rebuilds it with the same setting if the field is null.
 */
package com.telradex.android.json;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapperHolder {

	static ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.setSerializationInclusion(Include.NON_NULL);
	}

	public ObjectMapper getMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.setSerializationInclusion(Include.NON_NULL);

		}
		return mapper;
	}

}
