/*
 * Parses a JSON body into NameNodeInfoResponse for a JAX-RS runtime: isReadable accepts just that
 * target type, and readFrom passes the stream to this reader's own ObjectMapper.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.components.NameNodeInfoResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class NameNodeInfoResponseMessageBodyReader
    implements MessageBodyReader<NameNodeInfoResponse>
{
    // =================================================================================================
    // DATA MEMBERS
    // =================================================================================================

    ObjectMapper objectMapper = new ObjectMapper();

    // =================================================================================================
    // MessageBodyReader
    // =================================================================================================

    @Override
    public boolean isReadable(
        Class<?> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType )
    {
        // Reference equality with the class literal, so subclasses and generic wrappers of the
        // type are turned away.
        return type == NameNodeInfoResponse.class;
    }

    @Override
    public NameNodeInfoResponse readFrom(
        Class<NameNodeInfoResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Parses into aClass rather than a class literal; because isReadable admitted only
        // NameNodeInfoResponse, this is that class, so loosening that check would change which
        // type gets built here.
        return objectMapper.readValue( inputStream, aClass );
    }
}
