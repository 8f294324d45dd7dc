/*
 * Declares the cluster-related beans by constructing them directly: default CmClient and CpClient
 * implementations, the PVC cluster client and endpoint services built on the CmClient, and a
 * replication manager register that publishes through Spring's event publisher.
 */
package com.wellerix.migration.cma.agent.server.config;

import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.master.commons.clusters.clients.PvcClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.ClusterEndpointRepository;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PvcClusterEndpointService;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationManagerAppClusterRegister;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class ServerConfig {

    @Bean
    CmClient cmClient() {
        return new DefaultCmClient();
    }

    @Bean
    CpClient cpClient() {
        return new DefaultCpClient();
    }

    @Bean
    PvcClusterEndpointService pvcClusterEndpointService(CmClient pvcCmClient,
                                                        ClusterEndpointRepository clusterEndpointRepository,
                                                        PvcClusterClientService pvcClusterClientService) {
        // The endpoint service takes the PVC client service bean as a parameter, so Spring builds
        // that bean first. Both PVC services receive null as their first constructor argument and
        // share one CmClient resolved by type.
        return new PvcClusterEndpointService(null, pvcCmClient, clusterEndpointRepository, pvcClusterClientService);
    }

    @Bean
    PvcClusterClientService pvcClusterClientService(CmClient pvcCmClient) {
        return new PvcClusterClientService(null, pvcCmClient);
    }

    @Bean
    ReplicationManagerAppClusterRegister replicationManagerClusterRegister(ApplicationEventPublisher applicationEventPublisher) {
        // The register gets the application's event publisher, so its events go to Spring
        // listeners, including any @Async ones.
        return new ReplicationManagerAppClusterRegister(applicationEventPublisher);
    }
}
