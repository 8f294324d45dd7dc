/*
 * Clears the shared ContextManager each time a JAX-RS response passes through, so context values
 * set while handling a request do not remain after it.
 */
package com.wellerix.migration.cma.master.server.rest;

import com.wellerix.migration.cma.master.commons.context.ContextManager;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Provider
@Priority(0)
public class ResponseFilter implements ContainerResponseFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseFilter.class);

    private final ContextManager contextManager;

    public ResponseFilter(ContextManager contextManager) {
        this.contextManager = contextManager;
    }

    @Override
    public void filter(ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) throws IOException {
        contextManager.clear();
    }
}
