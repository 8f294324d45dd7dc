/*
 * Parses a JSON body into a HostsResponse when the JAX-RS client asks for that type. isReadable
 * gates the match and readFrom does the Jackson parse, using a mapper created once when the reader
 * is built.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.hosts.HostsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class HostsResponseMessageBodyReader implements
		MessageBodyReader<HostsResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// Reference equality works because a loaded class has one Class object, but a
		// parameterized or subclass type fails the test.
		return type == HostsResponse.class;
	}

	@Override
	public HostsResponse readFrom(Class<HostsResponse> responseClass,
			Type type, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		return objectMapper.readValue(inputStream, HostsResponse.class);
	}

}
