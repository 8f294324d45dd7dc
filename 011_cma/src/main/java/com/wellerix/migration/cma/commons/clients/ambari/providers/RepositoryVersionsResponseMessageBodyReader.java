/*
 * Builds a RepositoryVersionsResponse from a JSON response body: the JAX-RS runtime asks
 * isReadable whether the target type is exactly that class and then calls readFrom, which parses
 * with a reader-owned ObjectMapper.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.RepositoryVersionsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class RepositoryVersionsResponseMessageBodyReader
    implements MessageBodyReader<RepositoryVersionsResponse>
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
        Type t,
        Annotation[] annotations,
        MediaType mediaType )
    {
        // The generic type, not aClass, is tested, and by identity, so only a plain
        // RepositoryVersionsResponse target matches.
        return t == RepositoryVersionsResponse.class;
    }

    @Override
    public RepositoryVersionsResponse readFrom(
        Class<RepositoryVersionsResponse> aClass,
        Type t,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // The model's annotations decide what survives the parse: the top-level
        // "operating_systems" key is skipped and the nested RepositoryVersion keeps only its six
        // listed keys, so extra keys there do not fail the read.
        return objectMapper.readValue( inputStream, RepositoryVersionsResponse.class );
    }
}
