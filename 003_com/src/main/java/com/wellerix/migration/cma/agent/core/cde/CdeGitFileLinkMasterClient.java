/*
 * Sends the DAG-to-git-path links produced by CdeGitFileLinkBuilder for one managed cluster to the
 * cma-master in a single blocking gRPC call. saveCdeGitFileLinks converts the cluster key into a
 * ManagedClusterId, turns each link and its resource links into protobuf messages in list order,
 * and sends them all in one SaveCdeGitFileLinksRequest.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master_agent.v1.AirflowGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeGitFileLinkServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.ResourceGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeGitFileLinksRequest;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CdeGitFileLinkMasterClient {

    /**
     * A gRPC blocking stub, so each call waits for the master's reply or throws a
     * StatusRuntimeException.
     */
    private final CdeGitFileLinkServiceGrpc.CdeGitFileLinkServiceBlockingStub stub;

    public CdeGitFileLinkMasterClient(
            @GrpcClient("cma-master") CdeGitFileLinkServiceGrpc.CdeGitFileLinkServiceBlockingStub stub) {
        this.stub = stub;
    }

    public void saveCdeGitFileLinks(ManagedClusterPK managedClusterPK,
                                    List<CdeGitFileLinkBuilder.AirflowGitFileLink> links) {
        log.info("Sending {} CDE git file links to master for cluster: {}", links.size(), managedClusterPK);

        ManagedClusterId clusterId = ManagedClusterId.newBuilder()
                .setClusterId(managedClusterPK.getClusterId())
                .setServerId(managedClusterPK.getServerId())
                .build();

        SaveCdeGitFileLinksRequest.Builder requestBuilder = SaveCdeGitFileLinksRequest.newBuilder()
                .setManagedClusterId(clusterId);

        // Each link becomes one message. An empty list still sends a request that carries only the
        // cluster id.
        for (CdeGitFileLinkBuilder.AirflowGitFileLink link : links) {
            // Generated protobuf setters throw on null. A null vcId, serviceId, pool name or resource
            // name is sent as "", but dagId, dagGitPath and the resource git path must be non-null.
            AirflowGitFileLinkMessage.Builder msgBuilder = AirflowGitFileLinkMessage.newBuilder()
                    .setDagId(link.dagId())
                    .setDagGitPath(link.dagGitPath())
                    .setVcId(link.vcId() != null ? link.vcId() : "")
                    .setServiceId(link.serviceId() != null ? link.serviceId() : "");

            // Resource links keep their order. Links from CdeGitFileLinkBuilder.build always have
            // a non-null git path, because that path is built by string concatenation.
            for (CdeGitFileLinkBuilder.AirflowGitFileLink.ResourceLink res : link.resourceLinks()) {
                msgBuilder.addResourceLinks(ResourceGitFileLinkMessage.newBuilder()
                        .setPoolName(res.poolName() != null ? res.poolName() : "")
                        .setResourceName(res.resourceName() != null ? res.resourceName() : "")
                        .setGitPath(res.gitPath())
                        .build());
            }

            requestBuilder.addAirflowLinks(msgBuilder.build());
        }

        // Because the stub blocks, an error from the master is thrown from this line, and the
        // success log below is reached only after the master has accepted the request.
        stub.saveCdeGitFileLinks(requestBuilder.build());
        log.info("Successfully sent CDE git file links for {} DAGs", links.size());
    }
}
