package com.wellerix.migration.cma.server.rest;

import com.wellerix.migration.cma.commons.context.ContextManager;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

import org.springframework.stereotype.Component;

@Component
@Provider
@Priority(0)
/**
 * ResponseFilter will be called for every HTTP request for all API ends.
 * It clears the request context after the end-resource method is invoked
 */
public class ResponseFilter implements ContainerResponseFilter {

  private final ContextManager contextManager;

  public ResponseFilter(ContextManager contextManager) {
    this.contextManager = contextManager;
  }

  /**
   * Runs after every resource method. It clears the context so state RequestFilter set for one
   * request is not seen by a later one.
   */
  @Override
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {

    contextManager.clear();
  }
}
