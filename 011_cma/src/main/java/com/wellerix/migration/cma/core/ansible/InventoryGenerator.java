/*
 * Builds an Ansible inventory file by filling a template with host group entries. The public
 * generate(String, GeneratorData) works out SSH connection settings, picks a version key, loads
 * the inventory definition for it, and merges built-in host group descriptors with those parsed
 * from the definition. Each descriptor becomes an InventoryHostGroup whose text is substituted
 * into the template. The overload taking InventoryGeneratorData reads the template, from the file
 * system under basePath or else from the classpath under classPath, and writes the result to the
 * target file. basePath, classPath and pluginConfDir must be set before generating;
 * InventoryGeneratorFactory does this.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.SshConfig;
import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroup;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.settings.SshSettingType;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.inventory.InventoryDefinition;
import com.wellerix.migration.cma.core.ansible.inventory.InventoryDefinitionParseException;
import com.wellerix.migration.cma.core.ansible.inventory.InventoryDefinitionService;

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
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.io.StringSubstitutorReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class InventoryGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryGenerator.class);
    private final InventoryDefinitionService inventoryDefinitionService;
    private final InventoryService inventoryService;
    /**
     * Only used to resolve path variables in template paths through PathUtils; while unset, that
     * substitutor is built from null.
     */
    private @Setter String am2cmRootDir;
    private @Setter String basePath;
    private @Setter String classPath;
    /**
     * Defaults to empty so that Paths.get(pluginConfDir, file) gives just the template file name
     * when no plugin directory is used.
     */
    private @Setter String pluginConfDir = "";
    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;

    public InventoryGenerator(InventoryDefinitionService inventoryDefinitionService,
                              InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory,
                              InventoryService inventoryService) {

        this.inventoryDefinitionService = inventoryDefinitionService;
        this.inventoryService = inventoryService;
        this.inventoryHostGroupDescriptorFactory = inventoryHostGroupDescriptorFactory;
    }

    /**
     * Entry point for callers holding GeneratorData: this method builds InventoryGeneratorData and
     * hands it to generate(InventoryGeneratorData), which does the file I/O.
     */
    @Transactional
    public void generate(String inventoryFile, GeneratorData generatorData) {
        // The source settings are always computed; getSshSettings returns an empty string when the
        // config is null or auto-configure is off.
        String sourceSshSetting = getSshSettings(generatorData.getSource(),
                generatorData.getSourceSshKeyFile());

        // Stays empty when there is no target, so target host groups get no SSH options appended.
        String targetSshSetting = "";
        if (generatorData.getTarget() != null) {
            targetSshSetting = getSshSettings(generatorData.getTarget(),
                    generatorData.getTargetSshKeyFile());
        }

        InventoryHostGroupFactory inventoryHostGroupFactory =
                new InventoryHostGroupFactory(
                        generatorData.getClusterServices(),
                        sourceSshSetting,
                        targetSshSetting);
        // A source cluster wins over a target: with both present, the source cluster's current
        // version is used; the target type id name is used only when no source cluster exists.
        String currentVersion;
        if (generatorData.getSourceCluster() != null) {
            currentVersion = generatorData.getSourceCluster().getCurrentVersion();
        } else if (generatorData.getTarget() != null) {
            currentVersion = generatorData.getTarget().getTargetTypeId().name();
        } else {
            throw new ApiException("Could not determine current version due to missing target and source cluster");
        }
        InventoryDefinition inventoryDefinition =
                inventoryDefinitionService.getInventoryDefinition(
                        generatorData.getInventoryDefinitionPath(), currentVersion);


        // Built-in descriptors come first and definition descriptors follow, so this is the order
        // of the groups in the generated inventory; a null host group map from the definition adds
        // nothing.
        List<InventoryHostGroup> hostGroups =
                Stream.concat(
                                inventoryService.getBuiltInHostGroupDescriptor(generatorData).stream(),
                                Optional.ofNullable(inventoryDefinition.getHostGroups()).
                                        orElse(Collections.emptyMap()).
                                        entrySet().stream().
                                        map(entry -> {
                                                    // Definition format: hostType::service::component
                                                    String[] vals = entry.getValue().split("::");
                                                    // String.split drops trailing empty strings, so
                                                    // "a::b::" gives two parts and is rejected just like
                                                    // "a::b"; "a::b::c" gives exactly three and passes.
                                                    if (vals.length != 3) {
                                                        throw new InventoryDefinitionParseException(entry.getKey(),
                                                                entry.getValue());
                                                    }
                                                    // An unknown host type name gives null here and is
                                                    // reported with the same parse exception as a
                                                    // malformed value, carrying the entry key and raw
                                                    // value.
                                                    HostType hostType = HostType.getHostType(vals[0]);
                                                    if (hostType == null) {
                                                        throw new InventoryDefinitionParseException(entry.getKey(),
                                                                entry.getValue());
                                                    }
                                                    // The entry key becomes the group key and the second
                                                    // and third parts the service and component; both
                                                    // clusters are passed, and either may be null.
                                                    return inventoryHostGroupDescriptorFactory
                                                            .create(entry.getKey(), hostType,
                                                                    vals[1], vals[2],
                                                                    generatorData.getSourceCluster(),
                                                                    generatorData.getTargetCluster());
                                                }
                                        )
                        )
                        .map(inventoryHostGroupFactory::create)
                        .collect(Collectors.toList());


        // The template comes from the same inventory definition that supplied the host groups, so
        // the two always match for this version key.
        generate(InventoryGeneratorData.builder()
                .inventoryFile(inventoryFile)
                .hostGroups(hostGroups)
                .inventoryTemplate(inventoryDefinition.getInventoryTemplate())
                .pluginConfDir(pluginConfDir)
                .build());
    }

    /**
     * Returns a string starting with a space so it can be appended directly to a host line. For
     * example, with key authentication, user admin, port 22 and key file /k, the result is "
     * ansible_ssh_private_key_file='/k' ansible_user='admin' ansible_port=22". Any setting type
     * other than SSH_PASSWORD takes the key-file branch.
     */
    protected String getSshSettings(SshConfig sshConfig, String sshKeyFile) {
        String settings;
        if ((sshConfig != null) && sshConfig.isAutoConfigureSsh()) {
            if (sshConfig.getSshSettingType() == SshSettingType.SSH_PASSWORD) {
                settings = " ansible_user=%s  ansible_ssh_pass=%s ansible_port=%d"
                        .formatted(quoteInventoryValue(sshConfig.getSshUser()),
                                quoteInventoryValue(sshConfig.getSshKey()), sshConfig.getSshPort());
            } else {
                settings = " ansible_ssh_private_key_file=%s ansible_user=%s ansible_port=%d"
                        .formatted(quoteInventoryValue(sshKeyFile),
                                quoteInventoryValue(sshConfig.getSshUser()), sshConfig.getSshPort());
            }
        } else {
            settings = "";
        }
        return settings;
    }

    /**
     * Wraps a value in single quotes so that spaces and shell-like characters survive as a single
     * inventory value.
     */
    private static String quoteInventoryValue(String value) {
        String text = String.valueOf(value);
        // A line break would split the host entry across inventory lines, so it is rejected before
        // quoting.
        if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new ApiException("SSH settings must not contain line breaks");
        }
        // Each embedded quote closes the quoted text, adds a double-quoted quote and reopens it:
        // it's becomes 'it'"'"'s'.
        return "'" + text.replace("'", "'\"'\"'") + "'";
    }

    /**
     * Any IOException from creating the file or copying the template is logged and rethrown as
     * ApiException naming the inventory file.
     */
    public void generate(InventoryGeneratorData inventoryGeneratorData) {
        try {
            Path inventoryFilePath = Paths.get(inventoryGeneratorData.inventoryFile());
            // Creates missing parent directories first so that createFile and FileWriter do not
            // fail on a fresh path.
            FileUtils.forceMkdir(inventoryFilePath.getParent().toFile());
            if (!Files.exists(inventoryFilePath)) {
                Files.createFile(inventoryFilePath);
            }

            // All host groups are joined with single spaces into one string; an empty list gives
            // an empty string.
            String predefinedHostGroups = inventoryGeneratorData.hostGroups()
                    .stream()
                    .map(InventoryHostGroup::toString)
                    .collect(Collectors.joining(" "));
            // The map holds only the template variable, so other ${...} placeholders in the
            // template are left as they are by StringSubstitutor.
            Map<String, String> templateMap = Collections.singletonMap(
                    inventoryGeneratorData.inventoryTemplate().getTemplateVar(),
                    predefinedHostGroups);
            StringSubstitutor stringSubstitutor = new StringSubstitutor(templateMap);
            // The template file is looked up relative to the plugin configuration directory;
            // getInventoryTemplateInputStream then prefixes it with basePath or classPath.
            String inventoryTemplatePath = Paths.get(
                            inventoryGeneratorData.pluginConfDir(), inventoryGeneratorData.inventoryTemplate().getFile())
                    .toString();
            // The template is substituted while it streams into the writer; FileWriter replaces
            // any earlier content of the file.
            try (InputStream inputStream = getInventoryTemplateInputStream(inventoryTemplatePath);
                 StringSubstitutorReader reader =
                         new StringSubstitutorReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8),
                                 stringSubstitutor);
                 BufferedReader br = new BufferedReader(reader);
                 FileWriter fw = new FileWriter(inventoryFilePath.toFile())) {
                IOUtils.copy(br, fw);
                LOGGER.debug("inventoryFilePath:{}", inventoryFilePath);
            }
        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the {} inventory file!",
                    inventoryGeneratorData.inventoryFile(), e);
            throw new ApiException(
                    String.format("An error occurred while generating the %s inventory file!",
                            inventoryGeneratorData.inventoryFile()),
                    e);
        }
    }

    /**
     * The file system copy under basePath takes priority, so a template placed there overrides the
     * classpath resource with the same relative path.
     */
    protected InputStream getInventoryTemplateInputStream(String inventoryTemplatePath) throws IOException {
        Path inventoryDefinitionFilePath = getInventoryTemplateFilePath(basePath, inventoryTemplatePath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory template from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        }

        LOGGER.warn("Failed to load the inventory template from the {} file because the file does not exist!",
                inventoryDefinitionFilePath);
        LOGGER.info("Loading the inventory template from the classpath");
        // The classpath lookup uses the string form of the resolved path as the resource name.
        inventoryDefinitionFilePath = getInventoryTemplateFilePath(classPath, inventoryTemplatePath);
        InputStream templateStream =
                InventoryGenerator.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
        // Turns a missing resource into an IOException, which the caller then wraps in
        // ApiException.
        if (templateStream == null) {
            throw new IOException("Inventory template not found: " + inventoryDefinitionFilePath);
        }
        return templateStream;
    }

    /**
     * Joins the base and the file name first and then replaces path variables in the whole string,
     * so variables may appear in either part.
     */
    private Path getInventoryTemplateFilePath(String path, String fileName) {
        String inventoryDefinitionFilePath = Path.of(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir);
        return Path.of(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }

    /**
     * Regenerates the new inventory from generatorData alone; the old file is not read, and the
     * new file is created or overwritten.
     */
    @Transactional
    public void clone(String oldInventoryFile, String newInventoryFile, GeneratorData generatorData)
            throws IOException {
        generate(newInventoryFile, generatorData);
    }

    /**
     * Carries everything the file-writing generate needs; the builder is used by the GeneratorData
     * overload.
     */
    @Builder
    record InventoryGeneratorData(String inventoryFile,
                                  List<InventoryHostGroup> hostGroups,
                                  InventoryDefinition.InventoryTemplateDefinition inventoryTemplate,
                                  String pluginConfDir) {
    }

}
