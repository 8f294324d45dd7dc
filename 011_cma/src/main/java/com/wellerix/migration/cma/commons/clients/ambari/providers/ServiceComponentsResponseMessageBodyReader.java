/*
 * Deserializes a JSON response body into ServiceComponentsResponse: a JAX-RS runtime first checks
 * isReadable against the target type, then calls readFrom to hand the stream to this reader's
 * ObjectMapper.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.components.ServiceComponentsResponse;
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
 * Bound to one concrete type through the generic parameter, so readFrom's return type and aClass
 * are fixed to ServiceComponentsResponse.
 */
public class ServiceComponentsResponseMessageBodyReader
    implements MessageBodyReader<ServiceComponentsResponse>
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
        // Identity comparison; subclass or parameterized targets are refused and any media type
        // passes.
        return type == ServiceComponentsResponse.class;
    }

    @Override
    public ServiceComponentsResponse readFrom(
        Class<ServiceComponentsResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Jackson reads with its default settings, so malformed JSON, or unknown keys the model
        // does not ignore, raise an IOException subtype.
        return objectMapper.readValue( inputStream, aClass );
    }
}
