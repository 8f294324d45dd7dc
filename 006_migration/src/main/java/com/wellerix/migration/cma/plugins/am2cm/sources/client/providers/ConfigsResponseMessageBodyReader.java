/*
 * Deserializes a JSON response body into a ConfigsResponse for the JAX-RS client, with isReadable
 * selecting the reader by target type and readFrom parsing through one reused Jackson mapper.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.configs.ConfigsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ConfigsResponseMessageBodyReader implements
		MessageBodyReader<ConfigsResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		return type == ConfigsResponse.class;
	}

	@Override
	public ConfigsResponse readFrom(Class<ConfigsResponse> responseClass,
			Type type, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// Malformed JSON or a mismatch with the model raises a Jackson exception, which is an
		// IOException and so passes through this method's throws clause.
		return objectMapper.readValue(inputStream, ConfigsResponse.class);
	}

}
