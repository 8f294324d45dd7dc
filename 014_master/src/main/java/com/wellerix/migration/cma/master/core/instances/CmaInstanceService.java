/*
 * Looks up, creates and updates the stored records of CMA instances through a repository. Lookups
 * go by id, by type, by managed cluster or by the instance configured for this process, and each
 * throws CmaInstanceNotFoundException when nothing matches. createInitialInstance registers or
 * refreshes the record for the running process. When the configuration has no id, it generates one
 * and writes it back into the shared configuration object, so getCurrentCmaInstance and
 * setManagedServer later resolve the same record. Status updates change a loaded entity inside a
 * transaction and do not call save.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.common.utils.UrlUtils;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceNotFoundException;
import com.wellerix.migration.cma.master.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CmaInstanceService implements CmaInstanceProvider {

    private final CmaInstanceRepository cmaInstanceRepository;
    private final ApplicationProperties applicationProperties;
    private final ProfileManager profileManager;
    private final CredentialService credentialService;

    /**
     * HTTP port of this process, used both to generate a missing instance id and to build the
     * instance URL.
     */
    @Value("${server.port}")
    private int serverPort;

    /**
     * gRPC port, 8091 when the property is not set; only non-STANDALONE instances get a gRPC URL
     * built from it.
     */
    @Value("${grpc.server.port:8091}")
    private int grpcServerPort;

    public CmaInstanceService(CmaInstanceRepository cmaInstanceRepository,
            ApplicationProperties applicationProperties,
            ProfileManager profileManager,
            CredentialService credentialService) {
        this.cmaInstanceRepository = cmaInstanceRepository;
        this.applicationProperties = applicationProperties;
        this.profileManager = profileManager;
        this.credentialService = credentialService;
    }

    @Transactional(readOnly = true)
    public List<CmaAgentInstance> getCmaInstances() {
        return cmaInstanceRepository.findAll();
    }

    @Transactional(readOnly = true)
    @Override
    public CmaAgentInstance getCmaInstance(String id) {
        return getCmaInstanceInternal(id);
    }

    @Transactional(readOnly = true)
    @Override
    public CmaAgentInstance getCurrentCmaInstance() {
        // The id comes from configuration, which createInitialInstance fills in when it is blank,
        // so a blank id here fails before any repository query.
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        if (StringUtils.isBlank(instance.getId())) {
            throw new CmaInstanceNotFoundException("Missing instance id");
        }

        return getCmaInstanceInternal(instance.getId());
    }

    /**
     * Shared by the id lookups so each raises the same not-found exception carrying the requested
     * id.
     */
    private CmaAgentInstance getCmaInstanceInternal(String id) {
        return cmaInstanceRepository.findById(id)
                .orElseThrow(() -> new CmaInstanceNotFoundException(id));
    }

    @Transactional(readOnly = true)
    @Override
    public CmaAgentInstance getCmaInstance(CmaInstanceType cmaInstanceType) {
        return cmaInstanceRepository.findByInstanceType(cmaInstanceType)
                .orElseThrow(() -> new CmaInstanceNotFoundException(cmaInstanceType));
    }

    @Transactional(readOnly = true)
    @Override
    public CmaAgentInstance getCmaInstanceByManagedClusterId(ManagedClusterPK managedClusterId) {
        // The composite managed-cluster key is split into its server id and cluster id for the
        // repository query.
        return cmaInstanceRepository.findByManagedClusterId(managedClusterId.getServerId(),
                        managedClusterId.getClusterId())
                .orElseThrow(() -> new CmaInstanceNotFoundException(managedClusterId));
    }

    @Transactional
    @Override
    public void saveCmaInstances(CmaAgentInstance... cmaAgentInstances) {
        // The varargs array is wrapped as a list and saved in one call; calling with no arguments
        // passes an empty list.
        cmaInstanceRepository.saveAll(Arrays.asList(cmaAgentInstances));
    }

    @Transactional
    @Override
    public void createInitialInstance() {
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();

        // The generated id is stored back into the configuration object, not only used locally, so
        // later reads of the configured id see the same value.
        if (StringUtils.isBlank(instance.getId())) {
            String instanceId = CmaInstanceUtils.generateInstanceId(instance.getType(), serverPort);
            instance.setId(instanceId);
        }

        // An existing record is reused so fields not set below keep their stored values; otherwise
        // a new record is built with the id and configured type.
        CmaAgentInstance cmaAgentInstance = cmaInstanceRepository.findById(instance.getId())
                .orElseGet(() -> CmaAgentInstance.builder()
                        .id(instance.getId())
                        .instanceType(instance.getType())
                        .status(CmaInstanceStatus.ONLINE)
                        .build());

        // Set again because a reused record may carry a different stored status from an earlier
        // run.
        cmaAgentInstance.setStatus(CmaInstanceStatus.ONLINE);
        cmaAgentInstance.setInstanceUrl(
                CmaInstanceUtils.createInstanceUrl(profileManager.isActiveSSL(), serverPort));
        cmaAgentInstance.setHostname(HostUtils.getHostname());
        // For STANDALONE no gRPC URL is set, so a reused record keeps whatever gRPC URL it already
        // had.
        if (instance.getType() != CmaInstanceType.STANDALONE) {
            cmaAgentInstance.setInstanceGrpcUrl(
                    CmaInstanceUtils.createInstanceGrpcUrl(grpcServerPort));
        }
        // Flushing writes the row immediately, so database errors surface inside this call rather
        // than at commit.
        cmaInstanceRepository.saveAndFlush(cmaAgentInstance);
    }

    @Transactional
    @Deprecated(forRemoval = true)
    public CmaAgentInstance setManagedServer(ManagedServerView managedServerView) {
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();

        // A MASTER instance is rejected before any credential is stored.
        if (instance.getType() == CmaInstanceType.MASTER) {
            throw new ValidationException("The master instance does not manage any server!");
        } else {
            // Two credentials are stored: the server login keyed by the full server URL, and the
            // SSH user and key keyed by only the host part of that URL.
            credentialService.saveServerCredential(managedServerView.getServerUrl(),
                    managedServerView.getUsername(), managedServerView.getPassword());

            UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(managedServerView.getServerUrl());
            credentialService.saveCommonCredential(urlParts.getHost(),
                    managedServerView.getSshUser(), managedServerView.getSshKey());
        }

        // Returns the configured instance's record, which the credential saves above do not
        // modify; an id with no record throws not-found.
        return getCmaInstanceInternal(instance.getId());
    }

    @Transactional
    @Override
    public void updateCmaInstanceStatus(String clientId, CmaInstanceStatus cmaInstanceStatus) {
        // No save is called; the new status reaches the database only through the transaction
        // tracking the loaded entity. An unknown id throws not-found.
        getCmaInstanceInternal(clientId).setStatus(cmaInstanceStatus);
    }

    @Transactional(readOnly = true)
    @Override
    public List<CmaAgentInstance> getOnlineAgentInstances() {
        // Only instances that are both of type AGENT and currently ONLINE are returned.
        return cmaInstanceRepository.findAllByInstanceTypeAndStatus(CmaInstanceType.AGENT, CmaInstanceStatus.ONLINE);
    }
}
