/*
 * Turns a JSON response body into a ClusterStackVersionsResponse for the JAX-RS client. The
 * framework calls isReadable first and calls readFrom only when that returns true. readFrom then
 * reuses the single Jackson mapper held by the reader.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.ClusterStackVersionsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ClusterStackVersionsResponseMessageBodyReader implements
		MessageBodyReader<ClusterStackVersionsResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// Compares the generic type by identity only, so the media type and annotations are
		// ignored and a subclass will not match.
		return type == ClusterStackVersionsResponse.class;
	}

	@Override
	public ClusterStackVersionsResponse readFrom(
			Class<ClusterStackVersionsResponse> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// Malformed JSON fails with a Jackson exception, which is an IOException.
		return objectMapper.readValue(inputStream,
				ClusterStackVersionsResponse.class);
	}

}
