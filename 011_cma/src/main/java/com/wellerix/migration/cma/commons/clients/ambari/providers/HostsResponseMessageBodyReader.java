/*
 * Reads a HostsResponse from a JSON response body for a JAX-RS runtime, which consults isReadable
 * before calling readFrom, with the parsing done by an ObjectMapper owned by this reader.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.hosts.HostsResponse;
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
 * Implementing MessageBodyReader for one concrete type lets the runtime route only HostsResponse
 * targets here.
 */
public class HostsResponseMessageBodyReader
    implements MessageBodyReader<HostsResponse>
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
        // Exact-type identity test; the content type is ignored.
        return type == HostsResponse.class;
    }

    @Override
    public HostsResponse readFrom(
        Class<HostsResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // The class literal fixes the result type, so a parse yields a HostsResponse or throws,
        // while a body holding only JSON null gives null.
        return objectMapper.readValue( inputStream, HostsResponse.class );
    }
}
