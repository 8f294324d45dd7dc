/*
 * CM REST client for replication results and CM instance lists. Each call opens a JAX-RS client
 * for the server, builds the base URL from the CM address plus the API version fetched through
 * getApiVersion, registers a body reader for the expected response, and issues a JSON GET.
 * getReplicationStatus turns each replication's last history entry into a COMPLETED or FAILED
 * status and skips those still running; getCmInstances maps the raw instance items to CmInstance.
 * Any exception is logged and rethrown as ApiException.
 */
package com.wellerix.migration.cma.plugins.pc.clients.cm;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.clients.cm.model.ReplicationsResponse;
import com.wellerix.migration.cma.commons.clients.cm.providers.ReplicationsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstanceResponse;
import com.wellerix.migration.cma.plugins.pc.clients.cm.providers.CmInstanceResponseMessageBodyReader;
import com.wellerix.migration.cma.plugins.pc.rm.ReplicationStatus;

import jakarta.ws.rs.client.Client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PCCmClientImpl extends DefaultCmClient implements PCCmClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(PCCmClientImpl.class);

    private static final String REPLICATIONS = "replications";
    private static final String CM_INSTANCES = "cm/instances";

    @Override
    public String getCmApiUrl(RestServer restServer) {
        return restServer.getServerUrl();
    }


    @Override
    public List<ReplicationStatus> getReplicationStatus(RestServer restServer, String clusterId, String serviceName) {
        // The client is closed when the block exits, including when the request or mapping throws.
        try (Client client = this.getCmRestClient(restServer)) {
            // The source server holds the bare CM address: resolves to
            // "<serverUrl>/api/<apiVersion>/clusters/{clusterId}/services/{serviceName}/replications".
            final String baseApiUrl = super.getCmApiUrl(restServer);
            // The registered reader is what lets the JSON body be read into ReplicationsResponse.
            final ReplicationsResponse replicationsResponse = client
                    .target("%1$s/%2$s".formatted(baseApiUrl, this.getApiVersion(baseApiUrl, client)))
                    .register(ReplicationsResponseMessageBodyReader.class)
                    .path("clusters")
                    .path(clusterId)
                    .path("services")
                    .path(serviceName)
                    .path(REPLICATIONS)
                    .request("application/json")
                    .get(ReplicationsResponse.class);
            List<ReplicationStatus> result = new ArrayList<>();
            for(ReplicationsResponse.Replication replication : replicationsResponse.getReplication()) {
                // Replications with a null or empty history produce no status.
                if(!CollectionUtils.isEmpty(replication.getHistory())) {
                   // Only the last history entry decides the result; if it is still active the
                   // replication is left out, so a list of three replications with one running
                   // yields two statuses.
                   ReplicationsResponse.History lastHistory = replication.getHistory().get(replication.getHistory().size() - 1);
                   if(!lastHistory.isActive()) {
                       result.add(ReplicationStatus.builder()
                               .policyName(replication.getDisplayName())
                               .state(lastHistory.isSuccess() ? RMPolicyState.COMPLETED : RMPolicyState.FAILED)
                               .statusMessage(lastHistory.getResultMessage())
                               .build());
                   }
                }
            }
            return result;
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the cmApi version!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public List<CmInstance> getCmInstances(RestServer restServer) {
        // This client has the instance reader registered and is owned and closed here; the
        // overload below only uses it.
        try (Client client = this.getCmRestClient(restServer, CmInstanceResponseMessageBodyReader.class)) {
            return this.getCmInstances(this.getCmApiUrl(restServer), client);
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting CM instances!", e);
            throw new ApiException(e);
        }

    }

    /**
     * Does not close the given client; the caller must supply one with
     * CmInstanceResponseMessageBodyReader registered and close it afterwards.
     */
    protected List<CmInstance> getCmInstances(String baseApiUrl , Client client) {
        try {
            final CmInstanceResponse cmInstanceResponse = client
                    .target("%1$s/%2$s".formatted(baseApiUrl, this.getApiVersion(baseApiUrl, client) ))
                    .path(CM_INSTANCES)
                    .request("application/json")
                    .get(CmInstanceResponse.class);
            // A missing body or an empty or absent items list is treated as no instances, logged
            // as a warning and returned as an empty list rather than an error.
            if (cmInstanceResponse == null || cmInstanceResponse.getInstances() == null || cmInstanceResponse.getInstances().isEmpty()) {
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
                            .build()
                    ).collect(Collectors.toList());
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting CM instances!", e);
            throw new ApiException(e);
        }
    }
}
