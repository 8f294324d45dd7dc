package com.wellerix.migration.cma.commons.clients.cm.providers;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads a JSON body into one model class with Jackson, whatever the media type. Keys the model
 * does not know are skipped. A parse error or an empty body surfaces as an IOException.
 */
public abstract class JsonMessageBodyReader<T> implements MessageBodyReader<T> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<T> modelClass;

    protected JsonMessageBodyReader(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public boolean isReadable(Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
        // Exact type only, so neither subclasses nor parameterized types match.
        return type == modelClass;
    }

    @Override
    public T readFrom(Class<T> aClass, Type type, Annotation[] annotations, MediaType mediaType,
                      MultivaluedMap<String, String> httpHeaders, InputStream inputStream)
            throws IOException, WebApplicationException {
        return OBJECT_MAPPER.readValue(inputStream, modelClass);
    }
}
