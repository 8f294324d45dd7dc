/*
 * Turns request bodies of type application/x-yaml into OzoneStructureLayout objects for a JAX-RS
 * runtime, which finds this reader through @Provider. The runtime first calls isReadable to pick a
 * reader, then calls readFrom with the entity stream. Parsing is left to YamlUtils.read, and any
 * IOException from it becomes a 400 Bad Request with a plain-text message.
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

@Provider
@Consumes( { "application/x-yaml" })
public class OzoneStructureLayoutMessageBodyReader implements MessageBodyReader<OzoneStructureLayout> {

    @Override
    public boolean isReadable(final Class<?> type, final Type genericType,
        final Annotation[] annotations, final MediaType mediaType) {
        // Compares the class by identity, so subclasses of OzoneStructureLayout and every other
        // type are left to other readers; the media type is not checked here and is limited only
        // by @Consumes.
        return type == OzoneStructureLayout.class;
    }

    @Override
    public OzoneStructureLayout readFrom(final Class<OzoneStructureLayout> type, final Type genericType,
        final Annotation[] annotations, final MediaType mediaType, final MultivaluedMap<String, String> httpHeaders,
        final InputStream entityStream) throws IOException, WebApplicationException {
        try {
            return YamlUtils.read(entityStream, OzoneStructureLayout.class);
        } catch (IOException e) {
            // A parse or stream failure is reported as a client error instead of an IOException
            // escaping readFrom, which the throws clause would otherwise allow.
            throw new WebApplicationException(
                Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("Invalid YAML content: " + e.getMessage())
                    .type(MediaType.TEXT_PLAIN)
                    .build());
        }
    }
}
