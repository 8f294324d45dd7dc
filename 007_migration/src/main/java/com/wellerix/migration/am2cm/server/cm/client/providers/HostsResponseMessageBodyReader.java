/*
 * Jackson-backed JAX-RS body reader that turns a cluster hosts response body into HostsResponse.
 * CmClient registers it on the client used by getHostNames.
 */
package com.wellerix.migration.am2cm.server.cm.client.providers;

import com.wellerix.migration.am2cm.server.cm.client.model.HostsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

public class HostsResponseMessageBodyReader implements MessageBodyReader<HostsResponse> {
  /**
   * A default-configured mapper rejects unknown JSON fields unless the model's own annotations
   * allow them.
   */
  ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Accepts only the exact HostsResponse type, whatever the media type.
   */
  @Override
  public boolean isReadable(Class<?> aClass, Type type, Annotation[] annotations, MediaType mediaType) {
    return type == HostsResponse.class;
  }

  /**
   * A parse error surfaces as IOException and becomes ApiException in CmClient.
   */
  @Override
  public HostsResponse readFrom(Class<HostsResponse> aClass, Type type, Annotation[] annotations,
                                MediaType mediaType, MultivaluedMap<String, String> multivaluedMap,
                                InputStream inputStream) throws IOException, WebApplicationException {
    return objectMapper.readValue(inputStream, HostsResponse.class);
  }
}
