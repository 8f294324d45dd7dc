/*
 * Maps a JSON response body onto a RepositoryVersionsResponse for the JAX-RS client: isReadable
 * claims exactly that type and readFrom parses the stream with a Jackson mapper created once per
 * reader.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.stacks.RepositoryVersionsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class RepositoryVersionsResponseMessageBodyReader implements
		MessageBodyReader<RepositoryVersionsResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// Nothing beyond this identity test is inspected, so the reader serves any content type
		// and ignores annotations.
		return type == RepositoryVersionsResponse.class;
	}

	@Override
	public RepositoryVersionsResponse readFrom(
			Class<RepositoryVersionsResponse> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		return objectMapper.readValue(inputStream,
				RepositoryVersionsResponse.class);
	}

}
