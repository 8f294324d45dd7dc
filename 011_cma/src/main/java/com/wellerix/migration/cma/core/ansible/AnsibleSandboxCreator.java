/*
 * Builds and refreshes the per-run Ansible sandbox: directories, SSH key files, an inventory file
 * and an extra-vars file, all placed by an AnsiblePathProvider chosen from the query's
 * AnsibleType. generateAnsibleData runs a fixed sequence of directory setup, key creation,
 * GeneratorData assembly, inventory and then extra-vars, and publishes an event after each file.
 * updateAnsibleDataAfterConfigChange skips directory setup and regenerates or patches only what
 * the change requires. createInventoryFile and createExtraVarsFile are protected hooks that
 * subclasses replace, while the rest of the flow stays shared. Each instance registers itself in
 * the static map of AnsibleSandboxInitializer, which is how the proxy finds it.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.core.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;
import com.wellerix.migration.cma.core.transitions.type.TransitionTypeNotFoundException;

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

/**
 * Generates and modifies the ansible related files for the specified transition
 */
@Service
public class AnsibleSandboxCreator implements AnsibleSandboxInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleSandboxCreator.class);

    private final AnsiblePathProviderFactory ansiblePathProviderFactory;
    private final AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer;
    private final AnsibleSshKeyManager ansibleSshKeyManager;

    /**
     * Protected so that subclasses overriding the file hooks can build their own generators.
     */
    protected final InventoryGeneratorFactory inventoryGeneratorFactory;
    protected final ExtraVarsGeneratorFactory extraVarsGeneratorFactory;

    private final TargetClusterService targetClusterService;
    private final SourceClusterService sourceClusterService;
    private final AnsibleEnvProperties ansibleEnvProperties;
    private final AnsibleCreationEventPublisher ansibleCreationEventPublisher;

    public AnsibleSandboxCreator(ApplicationProperties applicationProperties, AnsiblePathProviderFactory ansiblePathProviderFactory,
                                 AnsibleSandboxStructureInitializer ansibleSandboxStructureInitializer, AnsibleSshKeyManager ansibleSshKeyManager,
                                 InventoryGeneratorFactory inventoryGeneratorFactory, ExtraVarsGeneratorFactory extraVarsGeneratorFactory,
                                 TargetClusterService targetClusterService, SourceClusterService sourceClusterService, AnsibleCreationEventPublisher ansibleCreationEventPublisher) {

        // Only the ansible section of the application properties is kept. It supplies the base
        // path that is substituted into each result.
        this.ansibleEnvProperties = applicationProperties.getAnsible();

        this.ansiblePathProviderFactory = ansiblePathProviderFactory;
        this.ansibleSandboxStructureInitializer = ansibleSandboxStructureInitializer;
        this.ansibleSshKeyManager = ansibleSshKeyManager;
        this.inventoryGeneratorFactory = inventoryGeneratorFactory;
        this.extraVarsGeneratorFactory = extraVarsGeneratorFactory;
        this.targetClusterService = targetClusterService;
        this.sourceClusterService = sourceClusterService;
        this.ansibleCreationEventPublisher = ansibleCreationEventPublisher;
    }

    /**
     * Runs once after construction and registers this bean under GENERATE. Subclasses override it
     * to register under another key.
     */
    @PostConstruct
    void init() {
        addAnsibleSandboxInitializer(GenerateType.GENERATE, this);
    }

    /**
     * Generates the ansible related files (inventory,extra-vars and etc) for the specified source, target and transition
     *
     * @param query the container object for the required parameters of the method
     * @return the result containing the generated properties/paths
     */
    @Override
    public GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query) {
        AnsibleType ansibleType = AnsibleType.getAnsibleType(query);
        // The path provider depends on both the Ansible type and the query's variable substitutor,
        // so every file path below is specific to this query.
        AnsiblePathProvider ansiblePathProvider = ansiblePathProviderFactory.create(ansibleType, query.getPathVariableSubstitutor());

        // Directory setup must come first. The inventory and extra-vars parent directories, the
        // data directory and the group_vars copy are created here, and the writes below expect
        // them to exist.
        ansibleSandboxStructureInitializer.initialize(query, ansiblePathProvider);

        // Key files are written before GeneratorData is built because their paths are carried into
        // it for the inventory and extra-vars generators.
        List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles = ansibleSshKeyManager.createSshKeyFile(query, ansiblePathProvider, ansibleType);

        GeneratorData generatorData = createGeneratorData(query, sshKeyFiles);

        // The inventory is written before the extra-vars file. Each call is a hook, so a subclass
        // may copy an existing file instead of generating one.
        String inventoryFile = createInventoryFile(ansibleType, ansiblePathProvider, generatorData, query);
        ansibleCreationEventPublisher.publishCreationEvent(query, "Inventory file: <i><b>%s</b></i>".formatted(inventoryFile), State.INFO);

        ExtraVarsGeneratorResult extraVarsGeneratorResult = createExtraVarsFile(ansibleType, ansiblePathProvider, generatorData, query);
        ansibleCreationEventPublisher.publishCreationEvent(query, "Extra-vars file: <i><b>%s</b></i>".formatted(extraVarsGeneratorResult.getExtraVarsFile()), State.INFO);

        // am2cmAnsiblePath is the configured Ansible path with the query's path variables
        // substituted.
        return GenerateAnsibleDataResult.builder()
                .inventoryFile(inventoryFile)
                .extraVarsGeneratorResult(extraVarsGeneratorResult)
                .am2cmAnsiblePath(query.getPathVariableSubstitutor().replace(ansibleEnvProperties.getPath()))
                .build();
    }

    private GeneratorData createGeneratorData(GenerateAnsibleDataQuery query, List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles) {
        // The target cluster stays null unless both the target server and the target cluster id
        // are set. A missing value is not treated as an error.
        TargetCluster targetCluster = null;
        if (query.getTargetServer() != null && query.getTargetClusterId() != null) {
            targetCluster = targetClusterService.getTargetCluster(query.getTargetServer().getId(), query.getTargetClusterId());
        }


        SourceCluster sourceCluster = null;
        // Cluster service types default to an empty set and are read only when a source cluster
        // was fetched.
        Set<String> clusterServices = Collections.emptySet();
        if (query.getSourceServer() != null && query.getSourceClusterId() != null) {
            sourceCluster = sourceClusterService.getSourceCluster(query.getSourceServer().getId(), query.getSourceClusterId());
            clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);
        }

        // Key files are indexed by type. When two files share a type, the merge function keeps the
        // first, so a list with SOURCE twice uses the earlier path.
        Map<AnsibleSshKeyGenerator.SshKeyType, String> sshKeyFileMap = sshKeyFiles.stream().collect(Collectors.toMap(AnsibleSshKeyGenerator.SshKeyFile::getType, AnsibleSshKeyGenerator.SshKeyFile::getKeyFile, (s1, s2) -> s1));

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
                .build();
    }

    /**
     * Generates the ansible inventory file
     */
    protected String createInventoryFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider, GeneratorData generatorData,
                                         GenerateAnsibleDataQuery query) {

        // Writes a freshly generated inventory at the provider's path, using the plugin
        // configuration directory of the query's transition, and returns that path as a string.
        LOGGER.debug("generate inventory file..");
        Path inventoryFilePath = ansiblePathProvider.getInventoryFilePath();
        String inventoryFile = inventoryFilePath.toString();
        InventoryGenerator inventoryGenerator = inventoryGeneratorFactory.create(ansibleType, getPluginConfDir(generatorData.getTransition()));
        inventoryGenerator.generate(inventoryFile,generatorData);

        LOGGER.info("the generated inventory file {} ", inventoryFile);
        return inventoryFile;
    }

    /**
     * Walks from the transition to its transition type and then to its plugin. No transition
     * yields an empty string, while a transition whose type or plugin is missing throws an
     * exception carrying the transition id.
     */
    protected String getPluginConfDir(Transition transition) {
        if (transition == null) {
            return "";
        }

        TransitionType transitionType = transition.getTransitionType();
        if (transitionType == null) {
            throw new TransitionTypeNotFoundException(transition.getId());
        }

        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();
        if (transitionPlugin == null) {
            throw new TransitionPluginNotFoundException(transition.getId());
        }

        return transitionPlugin.getConfDir();
    }


    /**
     * Generates the ansible extra-vars file
     */
    protected ExtraVarsGeneratorResult createExtraVarsFile(AnsibleType ansibleType, AnsiblePathProvider ansiblePathProvider,
                                                           GeneratorData generatorData, GenerateAnsibleDataQuery query) {

        LOGGER.debug("generate extra-vars file..");
        // The whole result object is returned, not just a path, so callers get everything the
        // generator reports along with the file location.
        ExtraVarsGenerator extraVarsGenerator = extraVarsGeneratorFactory.create(ansibleType);
        ExtraVarsGeneratorResult extraVarsGeneratorResult = extraVarsGenerator.generate(ExtraVarsGeneratorQuery.builder()
                .extraVarsFile(ansiblePathProvider.getExtraVarsFilePath().toString())
                .generatorData(generatorData)
                .build());

        LOGGER.info("the generated extra-vars file {} ", extraVarsGeneratorResult.getExtraVarsFile());
        return extraVarsGeneratorResult;
    }

    /**
     * Updates the ansible inventory and extra-vars files after a configuration change
     *
     * @param query the container object for the required parameters of the method
     * @return the result containing the extra-vars properties/paths
     */
    @Transactional
    @Override
    public UpdateAnsibleDataResult updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery query) {
        // Stays null unless the extra-vars file is fully regenerated below.
        ExtraVarsGeneratorResult generatorResult = null;
        // No directory setup runs on this path; only the keys and the two files are touched.
        AnsibleType ansibleType = AnsibleType.getAnsibleType(query);
        AnsiblePathProvider ansiblePathProvider = ansiblePathProviderFactory.create(ansibleType, query.getPathVariableSubstitutor());

        List<AnsibleSshKeyGenerator.SshKeyFile> sshKeyFiles;
        // Key files are rewritten only when SSH settings changed. Otherwise the existing key files
        // are located and reused.
        if (query.isSshChanged()) {
            sshKeyFiles = ansibleSshKeyManager.createSshKeyFile(query, ansiblePathProvider, ansibleType);
        } else {
            sshKeyFiles = ansibleSshKeyManager.getSshKeyFiles(query, ansiblePathProvider, ansibleType);
        }

        GeneratorData generatorData = createGeneratorData(query, sshKeyFiles);
        String inventoryFile = null;
        // The inventory is rebuilt when SSH changed or when no built-in vars changed. For example,
        // sshChanged false with one changed built-in var leaves the inventory untouched and
        // inventoryFile null in the result.
        if (query.isSshChanged() || CollectionUtils.isEmpty(query.getChangedBuiltInVars())) {
            inventoryFile = createInventoryFile(ansibleType, ansiblePathProvider, generatorData, query);
        }

        // A non-empty set of changed built-in vars patches the existing extra-vars file in place
        // and yields no generator result. An empty or null set regenerates the whole file.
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

        // inventoryFile and extraVarsGeneratorResult may each be null, depending on the branches
        // above.
        return UpdateAnsibleDataResult.builder()
                .extraVarsGeneratorResult(generatorResult)
                .am2cmAnsiblePath(query.getPathVariableSubstitutor().replace(ansibleEnvProperties.getPath()))
                .inventoryFile(inventoryFile)
                .build();
    }

}
