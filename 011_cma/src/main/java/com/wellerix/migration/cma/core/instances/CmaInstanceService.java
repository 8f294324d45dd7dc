/*
 * Reads and writes CmaInstance rows through the repository and registers the running process as an
 * instance. createInitialInstance fills a blank configured id and writes it back into the shared
 * ApplicationProperties. setManagedServer later looks the row up by that same id, so it finds the
 * row only after it has been stored. setManagedServer also saves the server and SSH credentials
 * through CredentialService before it updates the row. Lookups throw CmaInstanceNotFoundException
 * instead of returning empty.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstance;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.instances.CmaInstanceNotFoundException;
import com.wellerix.migration.cma.commons.instances.CmaInstanceProvider;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.utils.CmaInstanceUtils;
import com.wellerix.migration.common.utils.UrlUtils;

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
     * The HTTP port is used both to generate a missing instance id and to build the instance url.
     */
    @Value("${server.port}")
    private int serverPort;

    /**
     * The gRPC port is 8091 unless configured, and it is recorded only for instances that are not
     * STANDALONE.
     */
    @Value("${grpc.server.port:8091}")
    private int grpcServerPort;

    public CmaInstanceService(CmaInstanceRepository cmaInstanceRepository,
                              ApplicationProperties applicationProperties,
                              ProfileManager profileManager, CredentialService credentialService) {
        this.cmaInstanceRepository = cmaInstanceRepository;
        this.applicationProperties = applicationProperties;
        this.profileManager = profileManager;
        this.credentialService = credentialService;
    }

    @Transactional(readOnly = true)
    public List<CmaInstance> getCmaInstances() {
        return cmaInstanceRepository.findAll();
    }

    @Override
    @Transactional(readOnly = true)
    public CmaInstance getCmaInstance(String id) {
        return cmaInstanceRepository.findById(id).orElseThrow(() -> new CmaInstanceNotFoundException(id));
    }

    @Override
    @Transactional(readOnly = true)
    public CmaInstance getCmaInstance(CmaInstanceType cmaInstanceType) {
        return cmaInstanceRepository.findByInstanceType(cmaInstanceType)
                .orElseThrow(() -> new CmaInstanceNotFoundException(cmaInstanceType));
    }

    @Override
    @Transactional(readOnly = true)
    public CmaInstance getCmaInstanceByManagedServerUrl(String managedServerUrl) {
        // Matches the stored url exactly, and the thrown exception carries no id or type.
        return cmaInstanceRepository.findByManagedServerUrl(managedServerUrl)
                .orElseThrow(CmaInstanceNotFoundException::new);
    }

    @Override
    @Transactional
    public void saveCmaInstances(CmaInstance... cmaInstances) {
        // Saves all rows in one transaction; with no arguments, an empty list is saved.
        cmaInstanceRepository.saveAll(Arrays.asList(cmaInstances));
    }

    /**
     * Creates the CMA instance of the type coming from the application configuration if it doesn't exist,
     * then marks it online and refreshes its url and hostname.
     * It also sets an instance id to instance properties in the application configuration
     * when none is configured.
     */
    @Transactional
    public void createInitialInstance() {
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();

        // A blank id is generated from the type and port and written back into the shared
        // properties, so every later reader of instance.getId() in this process sees the same id.
        if (StringUtils.isBlank(instance.getId())) {
            String instanceId = CmaInstanceUtils.generateInstanceId(instance.getType(), serverPort);
            instance.setId(instanceId);
        }

        // A new row is built only when none exists for the id; an existing row keeps its other
        // columns, such as the managed server url.
        CmaInstance cmaInstance = cmaInstanceRepository.findById(instance.getId())
                .orElseGet(() -> CmaInstance.builder()
                        .id(instance.getId())
                        .instanceType(instance.getType())
                        .status(CmaInstanceStatus.ONLINE)
                        .build());

        // Needed when the row was found, because a stored row may carry an earlier status; the
        // builder already sets ONLINE for a new row.
        cmaInstance.setStatus(CmaInstanceStatus.ONLINE);
        cmaInstance.setInstanceUrl(CmaInstanceUtils.createInstanceUrl(profileManager.isActiveSSL(), serverPort));
        cmaInstance.setHostname(CmaInstanceUtils.getHostname());

        // STANDALONE instances get no gRPC port or url; every other type records both.
        if (instance.getType() != CmaInstanceType.STANDALONE) {
            cmaInstance.setGrpcPort(grpcServerPort);
            cmaInstance.setInstanceGrpcUrl(CmaInstanceUtils.createInstanceGrpcUrl(grpcServerPort));
        }
        // Flushing writes the row now, so database errors surface inside this call.
        cmaInstanceRepository.saveAndFlush(cmaInstance);
    }

    @Transactional
    public CmaInstance setManagedServer(ManagedServerView managedServerView){
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();

        // The type is checked before any credential is saved, so a MASTER request stores nothing.
        if (instance.getType() == CmaInstanceType.MASTER) {
            throw new ValidationException("The master instance does not manage any server!");
        }

        // The HTTP login is stored against the full server url.
        credentialService.saveServerCredential(
                managedServerView.getServerUrl(),
                managedServerView.getUsername(),
                managedServerView.getPassword()
        );

        // The SSH user and key are stored against only the host part of the same url.
        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(managedServerView.getServerUrl());
        credentialService.saveCommonCredential(
                urlParts.getHost(),
                managedServerView.getSshUser(),
                managedServerView.getSshKey()
        );

        // Loads this process's own row by the configured id and throws
        // CmaInstanceNotFoundException if the row was never created.
        CmaInstance cmaInstance = getCmaInstance(instance.getId());
        cmaInstance.setManagedServerUrl(managedServerView.getServerUrl());
        cmaInstance.setSshPort(managedServerView.getSshPort());
        cmaInstance.setAutoConfigureSsh(managedServerView.isAutoConfigureSsh());

        return cmaInstanceRepository.saveAndFlush(cmaInstance);
    }
}
