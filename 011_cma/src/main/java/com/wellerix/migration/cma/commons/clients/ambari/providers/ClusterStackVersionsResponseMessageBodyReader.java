/*
 * Deserializes a JSON response body into ClusterStackVersionsResponse for a JAX-RS runtime, which
 * first asks isReadable whether this reader fits the wanted type and then calls readFrom to parse
 * the stream with this reader's own Jackson ObjectMapper.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.stacks.ClusterStackVersionsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ClusterStackVersionsResponseMessageBodyReader
    implements MessageBodyReader<ClusterStackVersionsResponse>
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
        // Identity check on the generic type, so only the exact class matches; a subclass or a
        // wrapper such as a List of it is refused, and the media type is not looked at.
        return t == ClusterStackVersionsResponse.class;
    }

    @Override
    public ClusterStackVersionsResponse readFrom(
        Class<ClusterStackVersionsResponse> aClass,
        Type t,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Headers and annotations go unused; malformed JSON surfaces as a Jackson exception, which
        // is an IOException.
        return objectMapper.readValue( inputStream, ClusterStackVersionsResponse.class );
    }
}
