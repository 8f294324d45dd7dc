/*
 * Jackson-backed JAX-RS body reader that turns a cluster services response body into
 * ServicesResponse. CmClient registers it on the client used by getClusterServices.
 */
package com.wellerix.migration.am2cm.server.cm.client.providers;

import com.wellerix.migration.am2cm.server.cm.client.model.ServicesResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class ServicesResponseMessageBodyReader implements MessageBodyReader<ServicesResponse> {
  ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Matches only when the requested type is exactly ServicesResponse; the media type is not
   * checked.
   */
  @Override
  public boolean isReadable(Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
    return type == ServicesResponse.class;
  }

  /**
   * Reads the whole stream with a default-configured mapper. A malformed body raises IOException,
   * which CmClient's catch block turns into ApiException.
   */
  @Override
  public ServicesResponse readFrom(Class<ServicesResponse> aClass, Type type, Annotation[] annotations,
                                   MediaType mediaType, MultivaluedMap<String, String> multivaluedMap,
                                   InputStream inputStream) throws IOException, WebApplicationException {
    return objectMapper.readValue(inputStream, ServicesResponse.class);
  }
}
