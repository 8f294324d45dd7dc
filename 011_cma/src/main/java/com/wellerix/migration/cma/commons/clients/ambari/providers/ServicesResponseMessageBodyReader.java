/*
 * Supplies ServicesResponse objects to a JAX-RS runtime by parsing response bodies as JSON, with
 * isReadable accepting only that exact target type and readFrom delegating to a reader-owned
 * Jackson ObjectMapper.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.services.ServicesResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ServicesResponseMessageBodyReader
    implements MessageBodyReader<ServicesResponse>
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
        // Checks the generic Type by reference, so only a plain ServicesResponse target qualifies,
        // whatever the content type.
        return type == ServicesResponse.class;
    }

    /**
     * None of the media type, annotations or headers influence the parse.
     */
    @Override
    public ServicesResponse readFrom(
        Class<ServicesResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Reading through the class literal ties the result to ServicesResponse; a body holding
        // just JSON null yields null, and a parse failure throws.
        return objectMapper.readValue( inputStream, ServicesResponse.class );
    }
}
