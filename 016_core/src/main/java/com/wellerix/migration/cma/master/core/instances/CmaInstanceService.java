/*
 * Manages the persisted CMA instance records: lookups by id, type, managed cluster or status,
 * self-registration at startup, status updates and managed-server credentials. The running
 * process's identity comes from the shared ApplicationProperties instance settings. When no id is
 * configured, createInitialInstance generates one and writes it back there, so
 * getCurrentCmaInstance and setManagedServer rely on it having run first. Lookups that find
 * nothing throw CmaInstanceNotFoundException.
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
     * Has no default, so a missing server.port fails startup. It feeds both the generated instance
     * id and the published instance URL.
     */
    @Value("${server.port}")
    private int serverPort;

    /**
     * Port advertised in the gRPC URL of non-standalone instances; 8091 when the property is
     * unset.
     */
    @Value("${grpc.server.port:8091}")
    private int grpcServerPort;

    public CmaInstanceService(CmaInstanceRepository cmaInstanceRepository, ApplicationProperties applicationProperties,
            ProfileManager profileManager, CredentialService credentialService) {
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
    public CmaAgentInstance getCmaInstance(String id) {
        return getCmaInstanceInternal(id);
    }

    @Transactional(readOnly = true)
    public CmaAgentInstance getCurrentCmaInstance() {
        // A blank configured id is reported as CmaInstanceNotFoundException without querying the
        // repository.
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        if (StringUtils.isBlank(instance.getId())) {
            throw new CmaInstanceNotFoundException("Missing instance id");
        }
        return getCmaInstanceInternal(instance.getId());
    }

    /**
     * Shared primary-key lookup. An unknown id throws CmaInstanceNotFoundException carrying that
     * id.
     */
    private CmaAgentInstance getCmaInstanceInternal(String id) {
        return cmaInstanceRepository.findById(id)
                .orElseThrow(() -> new CmaInstanceNotFoundException(id));
    }

    @Override
    @Transactional(readOnly = true)
    public CmaAgentInstance getCmaInstance(CmaInstanceType cmaInstanceType) {
        return cmaInstanceRepository.findByInstanceType(cmaInstanceType)
                .orElseThrow(() -> new CmaInstanceNotFoundException(cmaInstanceType));
    }

    // a cluster without an agent is an answer the callers handle (they cancel the command), so it
    // must not roll back the caller's transaction
    @Transactional(readOnly = true, noRollbackFor = CmaInstanceNotFoundException.class)
    public CmaAgentInstance getCmaInstanceByManagedClusterId(ManagedClusterPK managedClusterId) {
        return cmaInstanceRepository.findByManagedClusterId(managedClusterId.getServerId(), managedClusterId.getClusterId())
                .orElseThrow(() -> new CmaInstanceNotFoundException(managedClusterId));
    }

    /**
     * Saves all given entities in one transaction. A call with no arguments saves nothing.
     */
    @Transactional
    public void saveCmaInstances(CmaAgentInstance... cmaAgentInstances) {
        cmaInstanceRepository.saveAll(Arrays.asList(cmaAgentInstances));
    }

    /**
     * Registers or refreshes this process's own record. Whether the row is new or already stored,
     * status is forced to ONLINE and URL and hostname are recomputed, so a restart on another host
     * or port overwrites them. saveAndFlush writes the row immediately rather than at commit.
     */
    @Transactional
    public void createInitialInstance() {
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        if (StringUtils.isBlank(instance.getId())) {
            // Example: type AGENT on port 8080 with hostname node1 gives agent-node1-8080. Writing
            // it back into the shared properties lets later getCurrentCmaInstance calls find this
            // row.
            String instanceId = CmaInstanceUtils.generateInstanceId(instance.getType(), serverPort);
            instance.setId(instanceId);
        }
        CmaAgentInstance cmaAgentInstance = cmaInstanceRepository.findById(instance.getId())
                .orElseGet(() -> CmaAgentInstance.builder()
                        .id(instance.getId())
                        .instanceType(instance.getType())
                        .status(CmaInstanceStatus.ONLINE)
                        .build());
        cmaAgentInstance.setStatus(CmaInstanceStatus.ONLINE);
        cmaAgentInstance.setInstanceUrl(CmaInstanceUtils.createInstanceUrl(profileManager.isActiveSSL(), serverPort));
        cmaAgentInstance.setHostname(HostUtils.getHostname());
        if (instance.getType() != CmaInstanceType.STANDALONE) {
            // Standalone instances do not publish a gRPC endpoint.
            cmaAgentInstance.setInstanceGrpcUrl(CmaInstanceUtils.createInstanceGrpcUrl(grpcServerPort));
        }
        cmaInstanceRepository.saveAndFlush(cmaAgentInstance);
    }

    /**
     * Only non-master instances accept this. The login is stored against the full server URL, and
     * the SSH user and key against just its host. The current instance, found by configured id, is
     * then returned unchanged.
     */
    @Deprecated(forRemoval = true)
    @Transactional
    public CmaAgentInstance setManagedServer(ManagedServerView managedServerView) {
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        if (instance.getType() == CmaInstanceType.MASTER) {
            throw new ValidationException("The master instance does not manage any server!");
        }
        credentialService.saveServerCredential(managedServerView.getServerUrl(), managedServerView.getUsername(), managedServerView.getPassword());
        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(managedServerView.getServerUrl());
        credentialService.saveCommonCredential(urlParts.getHost(), managedServerView.getSshUser(), managedServerView.getSshKey());
        return getCmaInstanceInternal(instance.getId());
    }

    /**
     * There is no explicit save: the entity loaded inside this transaction is managed, so the
     * status change is written at commit. An unknown clientId throws not-found.
     */
    @Transactional
    public void updateCmaInstanceStatus(String clientId, CmaInstanceStatus cmaInstanceStatus) {
        getCmaInstanceInternal(clientId).setStatus(cmaInstanceStatus);
    }

    /**
     * Returns only AGENT-type rows in ONLINE status; master and standalone rows are excluded.
     */
    @Transactional(readOnly = true)
    public List<CmaAgentInstance> getOnlineAgentInstances() {
        return cmaInstanceRepository.findAllByInstanceTypeAndStatus(CmaInstanceType.AGENT, CmaInstanceStatus.ONLINE);
    }
}
