/*
 * Turns a JSON body into ClustersResponse: the JAX-RS runtime calls isReadable to pick a reader
 * for the target type, and readFrom then hands the whole stream to a per-instance Jackson
 * ObjectMapper left at default settings.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.clusters.ClustersResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ClustersResponseMessageBodyReader
    implements MessageBodyReader<ClustersResponse>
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
        // True only when the requested type is this very class; any media type is accepted, so the
        // body is treated as JSON whatever the header says.
        return type == ClustersResponse.class;
    }

    @Override
    public ClustersResponse readFrom(
        Class<ClustersResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String,String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Under the mapper's default settings, a JSON key with no matching property fails the read
        // unless the model ignores it.
        return objectMapper.readValue( inputStream, ClustersResponse.class );
    }
}
