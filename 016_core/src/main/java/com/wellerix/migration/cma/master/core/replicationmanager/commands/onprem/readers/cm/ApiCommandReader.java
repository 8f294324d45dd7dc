/*
 * Lets a JAX-RS runtime turn a message body into an ApiCommand by handing the raw stream to
 * Jackson's ObjectMapper. The runtime asks isReadable first and calls readFrom only when it
 * answers true.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.readers.cm;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCommand;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ApiCommandReader implements MessageBodyReader<ApiCommand> {
    /**
     * One mapper instance is reused for every body this reader parses.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public boolean isReadable(final Class<?> aClass, final Type type,  final Annotation[] annotations,  final MediaType mediaType) {
        // Compares the generic Type rather than aClass, so only targets declared exactly as
        // ApiCommand are claimed; the media type and annotations are ignored.
        return type == ApiCommand.class;
    }

    @Override
    public ApiCommand readFrom(final Class<ApiCommand> aClass, final Type type, final Annotation[] annotations,  final MediaType mediaType, final MultivaluedMap<String, String> multivaluedMap, final InputStream inputStream) throws IOException, WebApplicationException {
        return objectMapper.readValue(inputStream, ApiCommand.class);
    }


}
