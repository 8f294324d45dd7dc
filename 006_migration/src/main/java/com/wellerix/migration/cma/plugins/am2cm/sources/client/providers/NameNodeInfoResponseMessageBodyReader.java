/*
 * Reads a JSON body into a NameNodeInfoResponse for the JAX-RS client. isReadable accepts only
 * that exact type, and readFrom parses the stream with the reader's Jackson mapper.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.NameNodeInfoResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class NameNodeInfoResponseMessageBodyReader implements
		MessageBodyReader<NameNodeInfoResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		return type == NameNodeInfoResponse.class;
	}

	@Override
	public NameNodeInfoResponse readFrom(
			Class<NameNodeInfoResponse> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// Uses the responseClass argument as the target, and since isReadable accepted only
		// NameNodeInfoResponse itself, the framework passes that same class here.
		return objectMapper.readValue(inputStream, responseClass);
	}

}
