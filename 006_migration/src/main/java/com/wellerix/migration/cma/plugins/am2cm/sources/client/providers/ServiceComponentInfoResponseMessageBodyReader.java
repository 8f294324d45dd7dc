/*
 * Builds a ServiceComponentInfoResponse from a JSON response body for the JAX-RS client, chosen
 * through isReadable and filled by readFrom via the reader's single Jackson mapper.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.components.ServiceComponentInfoResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ServiceComponentInfoResponseMessageBodyReader implements
		MessageBodyReader<ServiceComponentInfoResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// Exact identity on the generic type, so a parameterized or subclass type is not accepted.
		return type == ServiceComponentInfoResponse.class;
	}

	@Override
	public ServiceComponentInfoResponse readFrom(
			Class<ServiceComponentInfoResponse> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// The target class comes from the framework's responseClass argument, which matches the
		// type accepted in isReadable.
		return objectMapper.readValue(inputStream,
				responseClass);
	}

}
