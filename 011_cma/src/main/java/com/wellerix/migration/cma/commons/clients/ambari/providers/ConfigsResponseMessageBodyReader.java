/*
 * Supplies ConfigsResponse objects to a JAX-RS runtime by parsing response bodies as JSON:
 * isReadable gates on the target type and readFrom does the parse with an ObjectMapper created
 * along with the reader.
 */
package com.wellerix.migration.cma.commons.clients.ambari.providers;

import com.wellerix.migration.cma.commons.clients.ambari.model.configs.ConfigsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class ConfigsResponseMessageBodyReader
    implements MessageBodyReader<ConfigsResponse>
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
        // Compares the Type by reference against the class literal, so parameterized or subclass
        // targets fall through to other readers.
        return type == ConfigsResponse.class;
    }

    /**
     * The media type, annotations and header map satisfy the interface but play no part in the
     * result.
     */
    @Override
    public ConfigsResponse readFrom(
        Class<ConfigsResponse> aClass,
        Type type,
        Annotation[] annotations,
        MediaType mediaType,
        MultivaluedMap<String, String> stringStringMultivaluedMap,
        InputStream inputStream )
        throws
        IOException,
        WebApplicationException
    {
        // Syntax or mapping errors from Jackson propagate as IOException subtypes.
        return objectMapper.readValue( inputStream, ConfigsResponse.class );
    }
}
