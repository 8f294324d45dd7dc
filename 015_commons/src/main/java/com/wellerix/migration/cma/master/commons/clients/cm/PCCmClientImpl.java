/*
 * Lists the CM server instances behind a RestServer, as a Spring component built on
 * DefaultCmClient. The public getCmInstances opens a client with the instance-response reader
 * registered and closes it after the call. It delegates to the protected overload, which GETs
 * {base}/{version}/cm/instances. That overload then converts each raw instance into a CmInstance.
 */
package com.wellerix.migration.cma.master.commons.clients.cm;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstanceResponse;
import com.wellerix.migration.cma.master.commons.clients.cm.providers.CmInstanceResponseMessageBodyReader;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PCCmClientImpl extends DefaultCmClient implements PCCmClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(PCCmClientImpl.class);

    /**
     * A single path() call with this value adds the two segments cm and instances after the
     * version segment.
     */
    private static final String CM_INSTANCES = "cm/instances";

    /**
     * Returns the same value as the interface default, so the server URL is used unchanged as the
     * base.
     */
    @Override
    public String getCmApiUrl(RestServer restServer) {
        return restServer.getServerUrl();
    }

    @Override
    public List<CmInstance> getCmInstances(RestServer restServer) {
        // An ApiException thrown by the overload is caught here and arrives wrapped in a second
        // ApiException.
        try (Client client = getCmRestClient(
                restServer,
                CmInstanceResponseMessageBodyReader.class
            )) {
            return getCmInstances(getCmApiUrl(restServer), client);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    protected List<CmInstance> getCmInstances(String baseApiUrl, Client client) {
        try {
            CmInstanceResponse cmInstanceResponse = client
                .target("%1$s/%2$s".formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                .path(CM_INSTANCES)
                .request(MediaType.APPLICATION_JSON)
                .get(CmInstanceResponse.class);
            // A null body or a missing or empty instance list is logged and yields an empty list,
            // not an exception.
            if (
                cmInstanceResponse == null
                || cmInstanceResponse.getInstances() == null
                || cmInstanceResponse.getInstances().isEmpty()
            ) {
                LOGGER.warn("Invalid CM instances response!! resp={}", cmInstanceResponse);
                return Collections.emptyList();
            }
            return cmInstanceResponse.getInstances().stream()
                .map(cmInstance -> CmInstance.builder()
                    .id(cmInstance.getCmServerId())
                    .hostname(cmInstance.getName())
                    .ipAddress(cmInstance.getIpAddress())
                    .haPriority(cmInstance.getHaPriority())
                    .isAlive(Objects.equals("true", cmInstance.getIsAlive()))
                    .build())
                .collect(Collectors.toList());
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

}
