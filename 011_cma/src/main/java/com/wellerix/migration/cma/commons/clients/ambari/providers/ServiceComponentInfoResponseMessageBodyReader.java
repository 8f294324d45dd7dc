/*
 * Turns a JSON body into a ServiceComponentInfoResponse for a JAX-RS runtime, which calls
 * isReadable to select this reader and then readFrom, backed by a Jackson ObjectMapper held per
 * reader instance.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentInfoResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ServiceComponentInfoResponseMessageBodyReader
    implements MessageBodyReader<ServiceComponentInfoResponse>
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
        // Matches only when the requested Type is this exact class object; the media type plays no
        // part.
        return type == ServiceComponentInfoResponse.class;
    }

    /**
     * Headers, annotations and media type are unused; the result depends only on the stream and
     * aClass.
     */
    @Override
    public ServiceComponentInfoResponse readFrom(
        Class<ServiceComponentInfoResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // aClass is the type isReadable just accepted, so Jackson builds a
        // ServiceComponentInfoResponse; JSON errors propagate as IOException.
        return objectMapper.readValue( inputStream, aClass );
    }
}
