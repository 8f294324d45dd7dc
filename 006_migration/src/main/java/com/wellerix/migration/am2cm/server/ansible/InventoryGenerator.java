package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ansible.inventory.InventoryDefinition;
import com.wellerix.migration.am2cm.server.ansible.inventory.InventoryDefinitionParseException;
import com.wellerix.migration.am2cm.server.ansible.inventory.InventoryDefinitionService;
import com.wellerix.migration.am2cm.server.plugins.TransitionPluginNotFoundException;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeNotFoundException;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroup;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.transitions.TransitionContextException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Data;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.io.StringSubstitutorReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inventory generator class. It creates an inventory file from one or more resources using string substitution.
 */
@Component
public class InventoryGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryGenerator.class);

    /* The transition properties. */
    private final ApplicationProperties.TransitionProperties transitionProperties;
    /* The source client service. */
    private final SourceClientService sourceClientService;
    /* The inventory definition service. to get the inventory definition*/
    private final InventoryDefinitionService inventoryDefinitionService;

    /* The inventory service. to get the built-in host group descriptors*/
    private final InventoryService inventoryService;
    // the context, needed to find the current transition plugin
    private final Context context;

    /**
     * Set by field injection after construction, so it is not available inside the constructor.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;

    /**
     * Instantiates a new Inventory generator.
     *
     * @param applicationProperties                 the application properties
     * @param sourceClientService                   the source client service
     * @param inventoryDefinitionService            the inventory definition service
     * @param inventoryService                      the inventory service
     * @param context                               used to get the configuration folder of the current transition plugin
     * @param inventoryHostGroupDescriptorFactory   the factory to create descriptor classes for each host group
     */
    public InventoryGenerator(ApplicationProperties applicationProperties,
                              SourceClientService sourceClientService,
                              InventoryDefinitionService inventoryDefinitionService,
                              InventoryService inventoryService,
                              Context context, InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory) {
        // The transition settings are read once here and reused for every template lookup.
        this.transitionProperties = applicationProperties.getTransition();
        this.sourceClientService = sourceClientService;
        this.inventoryDefinitionService = inventoryDefinitionService;
        this.inventoryService = inventoryService;
        this.context = context;
        this.inventoryHostGroupDescriptorFactory = inventoryHostGroupDescriptorFactory;
    }

    /**
     * Generates an inventory file from one or more source resources processing all properties.
     *
     * @param inventoryFile the target inventory file
     * @param generatorData the generator data
     */
    @Transactional
    public void generate(String inventoryFile, GeneratorData generatorData) {
        TargetCluster targetCluster = generatorData.getTargetCluster();
        String sshSettings = getSshSettings(generatorData.getSourceCluster().getSourceServer(),
                targetCluster.getTargetServer(),
                generatorData.getSshKeyFile()
        );

        SourceCluster sourceCluster = generatorData.getSourceCluster();
        // object to convert the data to a host group
        InventoryHostGroupFactory inventoryHostGroupFactory = new InventoryHostGroupFactory(generatorData.getClusterServices(), sshSettings);


        // The definition is picked by its path and the source cluster's current version.
        InventoryDefinition inventoryDefinition = inventoryDefinitionService.getInventoryDefinition(generatorData.getInventoryDefinitionPath(), sourceCluster.getCurrentVersion());

        // get all host groups from several sources:
        // -- built in from plugin
        // -- from inventory definition xml (concat the custom ones)
        List<InventoryHostGroup> hostGroups = Stream.concat(
                // get built in host groups from the current plugin
                inventoryService.getBuiltInHostGroupDescriptor(generatorData).stream(),
                // get descriptor host groups from the inventory definition
                inventoryDefinition.getHostGroups().entrySet().stream().map(entry -> {
                    // Each value must be "service::component", e.g. "HDFS::NAMENODE" gives
                    // ["HDFS", "NAMENODE"]. "HDFS::" splits to one part and "a::b::c" to three, so
                    // both throw and abort the whole generation.
                    String[] vals = entry.getValue().split("::");
                    if (vals.length != 2) {
                        throw new InventoryDefinitionParseException(entry.getKey(), entry.getValue());
                    }
                    return inventoryHostGroupDescriptorFactory.create(entry.getKey(), vals[0], vals[1], sourceCluster, targetCluster);
                })
            )
            // convert from descriptor host group to host group
            .map(inventoryHostGroupFactory::create)
            .collect(Collectors.toList());

        // This throws if the transition context lacks a transition, transition type or plugin,
        // before any file is touched.
        String pluginConfDir = getPluginConfDir();

        InventoryGeneratorData data = InventoryGeneratorData.builder()
                .inventoryFile(inventoryFile)
                .hostGroups(hostGroups)
                .inventoryTemplate(inventoryDefinition.getInventoryTemplate())
                .pluginConfDir(pluginConfDir)
                .build();

        // The file-writing overload creates or overwrites the inventory file.
        generate(data);
    }

    /**
     * Walks context transition to type to plugin. Each missing link raises its own exception
     * carrying the transition id.
     */
    private String getPluginConfDir() {
        Transition transition = context.getTransitionContext().getTransition();
        if (transition == null) {
            throw new TransitionContextException("The current Transition instance is NULL in the context!");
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
     * Returns "" when neither side auto-configures SSH. The source server wins only if it has both
     * configureSsh and autoConfigureSsh. The leading space lets the result be appended to a host
     * line.
     */
    private String getSshSettings(SourceServer sourceServer, TargetServer targetServer, String sshKeyFile) {
        String sshSettings = "";
        if (sourceServer.isConfigureSsh() && sourceServer.isAutoConfigureSsh()) {
            // %1s and %2s are minimum widths, not positions, so arguments bind in order. For
            // example, key "/k", user "root" and port 22 give " ansible_ssh_private_key_file=/k
            // ansible_user=root ansible_port=22".
            sshSettings = String.format(" ansible_ssh_private_key_file=%1s ansible_user=%2s ansible_port=%d",
                    sshKeyFile, sourceServer.getSshUser(), sourceServer.getSshPort()
            );
        } else if (targetServer.isAutoConfigureSsh()) {
            sshSettings = String.format(" ansible_ssh_private_key_file=%1s ansible_user=%2s ansible_port=%d",
                    sshKeyFile, targetServer.getSshUser(), targetServer.getSshPort()
            );
        }

        return sshSettings;
    }

    /**
     * Generates the inventory file.
     *
     * @param inventoryGeneratorData the data for inventory generation
     */
    public void generate(InventoryGeneratorData inventoryGeneratorData) {
        Path createdFilePath = null;
        try {
            // resolve the inventory file path
            Path inventoryFilePath = Paths.get(inventoryGeneratorData.getInventoryFile());
            // create the folder if it doesn't exist
            FileUtils.forceMkdir(inventoryFilePath.getParent().toFile());
            // create the file if it doesn't exist
            if (!Files.exists(inventoryFilePath)) {
                Files.createFile(inventoryFilePath);
                createdFilePath = inventoryFilePath;
            }

            // All host groups go into one space-separated string. An empty list substitutes "".
            String predefinedHostGroups = inventoryGeneratorData.getHostGroups().stream()
                    .map(InventoryHostGroup::toString)
                    .collect(Collectors.joining(" "));

            // the template var defined in the inventory definition is replaced by the predefined host groups
            Map<String, String> templateMap = Collections.singletonMap(
                    inventoryGeneratorData.getInventoryTemplate().getTemplateVar(),
                    predefinedHostGroups
            );
            StringSubstitutor stringSubstitutor = new StringSubstitutor(templateMap);

            // get the input stream for the template
            try (InputStream inputStream = getInventoryTemplateInputStream(
                        Paths.get(
                                inventoryGeneratorData.getPluginConfDir(),
                                inventoryGeneratorData.getInventoryTemplate().getFile()
                        ).toString()
                    );
                    StringSubstitutorReader reader = new StringSubstitutorReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), stringSubstitutor);
                    BufferedReader br = new BufferedReader(reader);
                    FileWriter fw = new FileWriter(inventoryFilePath.toFile())
            ) {
                IOUtils.copy(br, fw);
                LOGGER.debug("inventoryFilePath:{}", inventoryFilePath);
            }
        } catch (IOException e) {
            if (createdFilePath != null) {
                FileUtils.deleteQuietly(createdFilePath.toFile());
            }
            LOGGER.error("An error occurred while generating the {} inventory file!", inventoryGeneratorData.getInventoryFile(), e);
            throw new ApiException(String.format("An error occurred while generating the %s inventory file!", inventoryGeneratorData.getInventoryFile()), e);
        }
    }

    /**
     * A template under the configured transition path takes precedence. The classpath location is
     * tried only when that file is absent.
     */
    private InputStream getInventoryTemplateInputStream(String inventoryTemplatePath) throws IOException {
        // get the inventory definition file
        Path inventoryDefinitionFilePath = getInventoryTemplateFilePath(transitionProperties.getPath(), inventoryTemplatePath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory template from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        } else {
            LOGGER.warn("Failed to load the inventory template from the {} file because the file does not exist!", inventoryDefinitionFilePath);
            LOGGER.info("Loading the inventory template from the classpath");
            inventoryDefinitionFilePath = getInventoryTemplateFilePath(transitionProperties.getClasspath(), inventoryTemplatePath);
            InputStream inputStream = InventoryGenerator.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
            if (inputStream == null) {
                throw new IOException(String.format("The %s inventory template was not found on the classpath!", inventoryDefinitionFilePath));
            }
            return inputStream;
        }
    }

    /**
     * Path variables are substituted after joining, so they may appear in either the base path or
     * the file name.
     */
    private Path getInventoryTemplateFilePath(String path, String fileName) {
        String inventoryDefinitionFilePath = Paths.get(path, fileName).toString();

        /* Use the Path Variable Substitutor to replace the path variables, see {@link PathUtils}*/
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);

        return Paths.get(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }

    /**
     * Generates the newInventoryFile inventory file; the oldInventoryFile is not used.
     *
     * @param oldInventoryFile the source inventory file
     * @param newInventoryFile the cloned inventory file
     * @param generatorData the inventory information
     */
    @Transactional
    public void clone(String oldInventoryFile, String newInventoryFile, GeneratorData generatorData) throws IOException {
        // The new file is rebuilt from generatorData alone, so nothing from the old file carries
        // over.
        generate(newInventoryFile, generatorData);
    }


    /** static class for the inventory generation data */
    @Data
    @Builder
    static class InventoryGeneratorData {
        // the inventory file full path
        private final String inventoryFile;
        // the host groups
        private final List<InventoryHostGroup> hostGroups;
        // the inventory template with all the template settings
        private final InventoryDefinition.InventoryTemplateDefinition inventoryTemplate;
        // the plugin location which is used to get the template
        private final String pluginConfDir;
    }
}
