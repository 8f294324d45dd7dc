/*
 * Lets the JAX-RS client read a JSON body as a ClustersResponse: isReadable picks this reader by
 * type, then readFrom parses the stream with the reader's own Jackson mapper.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.clusters.ClustersResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ClustersResponseMessageBodyReader implements
		MessageBodyReader<ClustersResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// Only an exact match on the generic type counts, and the media type is never checked, so
		// any content type is handed to Jackson.
		return type == ClustersResponse.class;
	}

	@Override
	public ClustersResponse readFrom(Class<ClustersResponse> responseClass,
			Type type, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		return objectMapper.readValue(inputStream, ClustersResponse.class);
	}

}
