package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Writes one request model (or a subclass of it) as a JSON body with Jackson. Null fields are
 * left out, so the server applies its own defaults for them.
 */
public abstract class JsonMessageBodyWriter<T> implements MessageBodyWriter<T> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final Class<T> modelClass;

    protected JsonMessageBodyWriter(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public boolean isWriteable(Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
        return modelClass.isAssignableFrom(aClass);
    }

    @Override
    public void writeTo(T t, Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream outputStream)
            throws IOException, WebApplicationException {
        // The runtime class is written, so the fields of a subclass request go out too.
        OBJECT_MAPPER.writeValue(outputStream, t);
    }
}
