/*
 * Reads a JSON response body as a ServiceComponentsResponse for the JAX-RS client. isReadable
 * claims only that type, and readFrom parses with a Jackson mapper kept on the reader.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.ServiceComponentsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ServiceComponentsResponseMessageBodyReader implements
		MessageBodyReader<ServiceComponentsResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		return type == ServiceComponentsResponse.class;
	}

	@Override
	public ServiceComponentsResponse readFrom(
			Class<ServiceComponentsResponse> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// Targets responseClass rather than a literal class, which after the check in isReadable
		// is ServiceComponentsResponse. Parse errors surface as IOExceptions from Jackson.
		return objectMapper.readValue(inputStream,
				responseClass);
	}
}
