/*
 * Builds the per-run Ansible sandbox in a fixed order and rebuilds parts of it after a
 * configuration change. generateAnsibleData first resolves the Ansible type and path provider,
 * then has the structure initializer create the directories. Only after that does it write SSH key
 * files, gather cluster and key data into GeneratorData, and write the inventory and then the
 * extra-vars file, publishing an event after each. createInventoryFile and createExtraVarsFile are
 * protected so a subclass can swap how the files are produced while keeping this sequence.
 * updateAnsibleDataAfterConfigChange skips the directory step and rewrites only what the change
 * requires.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.ConnectionType;
import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroup;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;
import com.wellerix.migration.cma.master.core.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeNotFoundException;

import jakarta.annotation.PostConstruct;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AnsibleSandboxCreator implements AnsibleSandboxInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleSandboxCreator.class);

    /**
     * Inventory group key that createGeneratorData uses for the local machine when the connection
     * type is LOCAL.
     */
    public static final String CURRENT_HOST = "current_host";
    private final AnsiblePathProviderFactory ansiblePathProviderFactory;
    private final AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer;
    private final AnsibleSshKeyManager ansibleSshKeyManager;
    /**
     * Protected so subclasses can build their own generators in the overridden file-creation
     * steps.
     */
    protected final InventoryGeneratorFactory inventoryGeneratorFactory;
    protected final ExtraVarsGeneratorFactory extraVarsGeneratorFactory;
    private final ClusterProvider clusterProvider;
    private final AnsibleEnvProperties ansibleEnvProperties;
    private final AnsibleCreationEventPublisher ansibleCreationEventPublisher;

    public AnsibleSandboxCreator(ApplicationProperties applicationProperties,
                                 AnsiblePathProviderFactory ansiblePathProviderFactory,
                                 AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer,
                                 AnsibleSshKeyManager ansibleSshKeyManager,
                                 InventoryGeneratorFactory inventoryGeneratorFactory,
                                 ExtraVarsGeneratorFactory extraVarsGeneratorFactory,
                                 ClusterProvider clusterProvider,
                                 AnsibleCreationEventPublisher ansibleCreationEventPublisher) {
        this.ansibleEnvProperties = applicationProperties.getAnsible();
        this.ansiblePathProviderFactory = ansiblePathProviderFactory;
        this.ansibleSandboxStructureInitializer = ansibleSandboxStructureInitializer;
        this.ansibleSshKeyManager = ansibleSshKeyManager;
        this.inventoryGeneratorFactory = inventoryGeneratorFactory;
        this.extraVarsGeneratorFactory = extraVarsGeneratorFactory;
        this.clusterProvider = clusterProvider;
        this.ansibleCreationEventPublisher = ansibleCreationEventPublisher;
    }

    /**
     * Registers this bean as the GENERATE handler in the map shared through
     * AnsibleSandboxInitializer, which the proxy looks up per request.
     */
    @PostConstruct
    void init() {
        addAnsibleSandboxInitializer(GenerateType.GENERATE, this);
    }

    @Override
    public GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query) {

        AnsibleType ansibleType= AnsibleType.getAnsibleType(query);
        AnsiblePathProvider ansiblePathProvider = ansiblePathProviderFactory.create(ansibleType, query.getPathVariableSubstitutor());
        // Runs before any file is written, because it creates the parent directories of the
        // inventory and extra-vars files; reordering would leave the generators without a target
        // folder.
        ansibleSandboxStructureInitializer.initialize(query, ansiblePathProvider);

        List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles = ansibleSshKeyManager.createSshKeyFile(query, ansiblePathProvider, ansibleType);
        // Key files must exist first, because their paths are copied into the generator data used
        // by both file steps.
        GeneratorData generatorData = createGeneratorData(query, sshKeyFiles);

        String inventoryFile = createInventoryFile(ansibleType, ansiblePathProvider, generatorData, query);
        ansibleCreationEventPublisher.publishCreationEvent(query, "Inventory file: <i><b>%s</b></i>".formatted(inventoryFile), State.INFO);

        // Runs after the inventory so both files share the same GeneratorData; failures here occur
        // after the inventory file and its event already exist.
        ExtraVarsGeneratorResult extraVarsGeneratorResult = createExtraVarsFile(ansibleType, ansiblePathProvider, generatorData, query);
        ansibleCreationEventPublisher.publishCreationEvent(query, "Extra-vars file: <i><b>%s</b></i>".formatted(extraVarsGeneratorResult.getExtraVarsFile()), State.INFO);

        // The Ansible base path from configuration has its path variables substituted per query
        // before being returned.
        return GenerateAnsibleDataResult.builder().inventoryFile(inventoryFile)
                .extraVarsGeneratorResult(extraVarsGeneratorResult)
                .am2cmAnsiblePath(query.getPathVariableSubstitutor().replace(ansibleEnvProperties.getPath()))
                .build();
    }

    /**
     * Gathers everything the generators need into one GeneratorData. Clusters are looked up only
     * when both the server and the cluster id are present; otherwise they stay null and the
     * service set stays empty.
     */
    private GeneratorData createGeneratorData(GenerateAnsibleDataQuery query, List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles) {
        Cluster targetCluster = null;
        if (query.getTargetServer() != null && query.getTargetClusterId() != null) {
            targetCluster = clusterProvider.getCluster(query.getTargetServer().getId(), query.getTargetClusterId());
        }

        Cluster sourceCluster = null;
        Set<String> clusterServices = Collections.emptySet();
        if (query.getSourceServer() != null && query.getClusterId() != null) {
            sourceCluster = clusterProvider.getCluster(query.getSourceServer().getId(), query.getClusterId());
            // get the service types of the source cluster
            clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);
        }

        // If two key files share a type, the merge function keeps the first one. A type with no
        // file later maps to an empty string through getOrDefault, never to null.
        Map<AnsibleSshKeyGenerator.SshKeyType, String> sshKeyFileMap = sshKeyFiles.stream().collect(Collectors.toMap(AnsibleSshKeyGenerator.SshKeyFile::getType,
                AnsibleSshKeyGenerator.SshKeyFile::getKeyFile,
                (s1, s2) -> s1));

        InventoryHostGroup currentHostGroup = null;
        // Only a LOCAL connection gets a current_host group carrying this machine's hostname; for
        // other connection types the group is null.
        if (query.getConnectionType() == ConnectionType.LOCAL) {
            currentHostGroup = InventoryHostGroup.builder().key(CURRENT_HOST).value(HostUtils.getHostname()).build();
        }


        return GeneratorData.builder()
                .sourceCluster(sourceCluster)
                .source(query.getSource())
                .targetCluster(targetCluster)
                .target(query.getTarget())
                .transition(query.getTransition())
                .sourceSshKeyFile(sshKeyFileMap.getOrDefault(AnsibleSshKeyGenerator.SshKeyType.SOURCE, ""))
                .targetSshKeyFile(sshKeyFileMap.getOrDefault(AnsibleSshKeyGenerator.SshKeyType.TARGET, ""))
                .pathVariableSubstitutor(query.getPathVariableSubstitutor())
                .clusterServices(clusterServices)
                .varsDefinitionPath(query.getVarsDefinitionPath())
                .inventoryDefinitionPath(query.getInventoryDefinitionPath())
                .commandExecutionId(query.getCommandExecutionId())
                .connectionType(query.getConnectionType())
                .currentHostGroup(currentHostGroup)
                .build();
    }

    /**
     * Default step that writes a fresh inventory at the provider's path and returns that path as a
     * string. The cloner overrides this method to copy an existing file instead.
     */
    protected String createInventoryFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData, GenerateAnsibleDataQuery query) {
        LOGGER.debug("generate inventory file..");
        Path inventoryFilePath = ansiblePathProvider.getInventoryFilePath();
        String inventoryFile = inventoryFilePath.toString();
        // The plugin conf dir is resolved from the transition, and may be empty or throw; see
        // getPluginConfDir.
        InventoryGenerator inventoryGenerator = inventoryGeneratorFactory.create(ansibleType, getPluginConfDir(generatorData.getTransition()));
        inventoryGenerator.generate(inventoryFile, generatorData);
        LOGGER.info("the generated inventory file {} ", inventoryFile);
        return inventoryFile;
    }

    /**
     * A null transition yields an empty string. A transition with no type throws
     * TransitionTypeNotFoundException, and one whose type has no plugin throws
     * TransitionPluginNotFoundException, both carrying the transition id.
     */
    protected String getPluginConfDir(Transition transition) {
        if (transition == null) {
            return "";
        } else {
            TransitionType transitionType = transition.getTransitionType();
            if (transitionType == null) {
                throw new TransitionTypeNotFoundException(transition.getId());
            } else {
                TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();
                if (transitionPlugin == null) {
                    throw new TransitionPluginNotFoundException(transition.getId());
                } else {
                    return transitionPlugin.getConfDir();
                }
            }
        }
    }

    /**
     * Default step that generates the extra-vars file at the provider's path. Unlike the inventory
     * step it returns the generator's full result, whose file path the caller reports.
     */
    protected ExtraVarsGeneratorResult createExtraVarsFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData, GenerateAnsibleDataQuery query) {
        LOGGER.debug("generate extra-vars file..");
        ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
        ExtraVarsGeneratorResult extraVarsGeneratorResult = extraVarsGenerator.generate(ExtraVarsGeneratorQuery.builder()
                .extraVarsFile(ansiblePathProvider.getExtraVarsFilePath().toString())
                .generatorData(generatorData)
                .build());
        LOGGER.info("the generated extra-vars file {} ", extraVarsGeneratorResult.getExtraVarsFile());
        return extraVarsGeneratorResult;

    }

    /**
     * Rewrites sandbox files after a config change without recreating directories, so the sandbox
     * must already exist. UpdateAnsibleDataQuery is passed where GenerateAnsibleDataQuery is
     * expected, so it is a subtype of it.
     */
    @Override
    @Transactional
    public UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query) {
        ExtraVarsGeneratorResult generatorResult = null;
        AnsibleType ansibleType = AnsibleType.getAnsibleType(query);
        AnsiblePathProvider ansiblePathProvider = ansiblePathProviderFactory.create(ansibleType, query.getPathVariableSubstitutor());
        List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles;
        // New key files are written only when SSH settings changed; otherwise the existing key
        // files are reused for the generator data.
        if (query.isSshChanged()) {
            sshKeyFiles = ansibleSshKeyManager.createSshKeyFile(query, ansiblePathProvider, ansibleType);
        } else {
            sshKeyFiles = ansibleSshKeyManager.getSshKeyFiles(query, ansiblePathProvider, ansibleType);
        }

        GeneratorData generatorData = createGeneratorData(query, sshKeyFiles);
        String inventoryFile = null;
        // The inventory is rebuilt when SSH changed or when no built-in vars changed. Example:
        // sshChanged false with changed vars [a] skips it, leaving inventoryFile null in the
        // result.
        if (query.isSshChanged() || CollectionUtils.isEmpty(query.getChangedBuiltInVars())) {
            inventoryFile = createInventoryFile(ansibleType, ansiblePathProvider, generatorData, query);
        }
        // With changed built-in vars, the existing extra-vars file is updated in place and
        // generatorResult stays null. Without them the file is regenerated fully, so a change with
        // only SSH edits regenerates both files.
        if (CollectionUtils.isNotEmpty(query.getChangedBuiltInVars())) {
            ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
            extraVarsGenerator.update(ansiblePathProvider.getExtraVarsFilePath().toString(), generatorData, query.getChangedBuiltInVars());
        } else {
            ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
            generatorResult = extraVarsGenerator.generate(ExtraVarsGeneratorQuery.builder()
                    .extraVarsFile(ansiblePathProvider.getExtraVarsFilePath().toString())
                    .generatorData(generatorData)
                    .build());
        }

        // The inventoryFile and extraVarsGeneratorResult fields may be null, depending on which
        // branches ran above.
        return UpdateAnsibleDataResult.builder()
                .extraVarsGeneratorResult(generatorResult)
                .am2cmAnsiblePath(query.getPathVariableSubstitutor().replace(ansibleEnvProperties.getPath()))
                .inventoryFile(inventoryFile)
                .build();
    }



}
