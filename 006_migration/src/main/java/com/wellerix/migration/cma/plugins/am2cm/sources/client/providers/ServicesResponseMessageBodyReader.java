/*
 * Turns a JSON body into a ServicesResponse for the JAX-RS client, with isReadable matching the
 * target type and readFrom running the Jackson parse.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client.providers;

import com.wellerix.migration.cma.plugins.am2cm.sources.client.model.services.ServicesResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ServicesResponseMessageBodyReader implements
		MessageBodyReader<ServicesResponse> {
	// Json reader
	ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public boolean isReadable(Class<?> responseClass, Type type,
			Annotation[] annotations, MediaType mediaType) {
		// The raw class, annotations and media type play no part, and only this identity
		// comparison on the generic type decides.
		return type == ServicesResponse.class;
	}

	@Override
	public ServicesResponse readFrom(Class<ServicesResponse> responseClass,
			Type type, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> multivaluedMap,
			InputStream inputStream) throws IOException, WebApplicationException {

		// Parsing uses the mapper's default configuration, since nothing here changes it.
		return objectMapper.readValue(inputStream, ServicesResponse.class);
	}

}
