/*
 * JAX-RS provider that turns request bodies declared as application/x-yaml into
 * OzoneStructureLayout objects by handing the stream to YamlUtils, and turns read failures into a
 * 400 response.
 */
package com.wellerix.migration.cma.master.core.loader.ozone.service;

import com.wellerix.migration.cma.master.commons.utils.YamlUtils;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneStructureLayout;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * JAX-RS reader that handles {@code application/x-yaml} payloads and delegates deserialization to {@link YamlUtils}.
 */
@Provider
@Consumes("application/x-yaml")
public class OzoneStructureLayoutMessageBodyReader implements MessageBodyReader<OzoneStructureLayout> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Requires an exact class match, so subclasses of OzoneStructureLayout are not accepted by
        // this reader.
        return type == OzoneStructureLayout.class;
    }

    @Override
    public OzoneStructureLayout readFrom(Class<OzoneStructureLayout> type, Type genericType, Annotation[] annotations,
                                         MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
                                         InputStream entityStream) throws IOException, WebApplicationException {
        try {
            return YamlUtils.read(entityStream, OzoneStructureLayout.class);
        } catch (IOException e) {
            // An IOException becomes a plain-text 400 response carrying the exception message; any
            // other exception thrown by the read is not caught here.
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("Invalid YAML content: " + e.getMessage())
                    .type("text/plain")
                    .build());
        }
    }
}
