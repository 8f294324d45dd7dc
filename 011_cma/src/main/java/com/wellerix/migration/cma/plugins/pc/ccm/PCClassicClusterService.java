/*
 * Returns the stored classic cluster for a source server and cluster id, creating and saving it on
 * first request. Creation resolves the source host to an IP address, reads the
 * "classic.cluster.datacenter" setting for the transition, asks the target server's CP API for the
 * classic cluster matching that IP and datacenter, and stores its CRN with a datacenter-prefixed
 * name. The not-found exception from getClassicCluster is the signal that switches the public
 * method from lookup to creation.
 */
package com.wellerix.migration.cma.plugins.pc.ccm;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.domain.ccm.PCClassicCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;
import com.wellerix.migration.cma.plugins.pc.clients.cp.model.CpClassicCluster;

import java.net.UnknownHostException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PCClassicClusterService {

    private final PCClassicClusterRepository pcClassicClusterRepository;
    private final PCCpClient pcCpClient;
    private final TransitionUserSettingProvider transitionUserSettingProvider;

    public PCClassicClusterService(PCClassicClusterRepository pcClassicClusterRepository,
                                   PCCpClient pcCpClient,
                                   TransitionUserSettingProvider transitionUserSettingProvider) {
        this.pcClassicClusterRepository = pcClassicClusterRepository;
        this.pcCpClient = pcCpClient;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

    /**
     * The lookup and any save run in this one transaction; the private overload is called directly
     * on this object and so runs inside it.
     */
    @Transactional
    public PCClassicCluster createClassicCluster(SourceServer sourceServer,
                                    String sourceClusterId,
                                    TargetServer targetServer,
                                    String targetClusterId,
                                    Long transitionId) {

        // The same key is used for the lookup and for the entity saved below, so a later call
        // finds the created row.
        final SourceClusterPK sourceClusterPK = new SourceClusterPK(sourceServer.getId(), sourceClusterId);

        try {
            return this.getClassicCluster(sourceClusterPK);
        } catch (PCClassicClasterNotFoundException e) {
            return this.createClassicCluster(sourceClusterPK, sourceServer.getHost(), targetServer, targetClusterId, transitionId);
        }

    }

    private PCClassicCluster createClassicCluster(SourceClusterPK sourceClusterPK,
                                                  String sourceServerHost,
                                                  TargetServer targetServer,
                                                  String targetClusterId,
                                                  Long transitionId) {
        try {
            // Throws UnknownHostException if the host cannot be resolved, which is wrapped into an
            // ApiException at the end of this method.
            final var ip = HostUtils.getIpAddress(sourceServerHost);

            // The setting is read per transition; without it no CP lookup is attempted.
            Object datacenter = transitionUserSettingProvider.getTransitionUserSettingValue(transitionId,
                    "classic.cluster.datacenter");
            if (datacenter == null) {
                throw new ApiException("Datacenter is null for id %s".formatted(targetClusterId));
            }

            final CpClassicCluster cpClassicCluster = this.pcCpClient.getCPClassicCluster(
                    BasicAuthRestServerFactory.create(targetServer),
                    ip,
                    datacenter.toString()
            );
            // The stored name is the datacenter and the CP cluster name joined by "$", for example
            // datacenter "dc1" and name "cl" give "dc1$cl".
            return this.pcClassicClusterRepository.save(PCClassicCluster.builder()
                    .sourceClusterId(sourceClusterPK)
                    .crn(cpClassicCluster.getCrn())
                    .name("%s$%s".formatted(datacenter, cpClassicCluster.getName()))
                    .build()
            );
        } catch (UnknownHostException e) {
            throw  new ApiException("Failed to initialize Classic Cluster!", e);
        }
    }

    /**
     * Throws instead of returning empty, so callers get a not-found error they can catch.
     */
    public PCClassicCluster getClassicCluster(SourceClusterPK sourceClusterId) {
        return this.pcClassicClusterRepository.findById(sourceClusterId)
                .orElseThrow(() -> new PCClassicClasterNotFoundException(sourceClusterId));
    }
}
