/*
 * Builds an Ansible inventory file from a GeneratorData snapshot of source and target hosts. Both
 * public entry points route into generateInternal. It turns each side's SSH configuration into
 * inventory variable text, picks a version string to load an inventory definition, and merges
 * built-in host group descriptors with those parsed from the definition into host groups. The
 * groups are joined into one string and substituted into a template, read from the filesystem
 * under basePath or else from the classpath under classPath. The result overwrites the inventory
 * file, and the path fields are set through setters after construction, before any generate call.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.SshConfig;
import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroup;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupFactory;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.settings.SshSettingType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.ansible.inventories.definitions.InventoryDefinition;
import com.wellerix.migration.cma.master.core.ansible.inventories.definitions.InventoryDefinitionParseException;
import com.wellerix.migration.cma.master.core.ansible.inventories.definitions.InventoryDefinitionService;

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

@Setter
public class InventoryGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryGenerator.class);
    private final InventoryDefinitionService inventoryDefinitionService;
    private final InventoryService inventoryService;

    /**
     * Home directory handed to PathUtils' substitutor so that path variables in basePath or
     * classPath are resolved before a template is looked up.
     */
    private String cmaHomeDir;
    /**
     * Filesystem directory tried first for templates; classPath is the resource prefix used only
     * when the file is absent here.
     */
    private String basePath;
    private String classPath;
    /**
     * Directory joined in front of the template file name; with the empty default, Paths.get
     * yields just the template file name.
     */
    private String pluginConfDir = "";

    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;

    public InventoryGenerator(InventoryDefinitionService inventoryDefinitionService, InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory, InventoryService inventoryService) {
        this.inventoryDefinitionService = inventoryDefinitionService;
        this.inventoryService = inventoryService;
        this.inventoryHostGroupDescriptorFactory = inventoryHostGroupDescriptorFactory;
    }

    /**
     * Public entry point for a fresh inventory; clone reaches the same generateInternal path with
     * a different target file.
     */
    @Transactional
    public void generate(String inventoryFile, GeneratorData generatorData) {
        generateInternal(inventoryFile, generatorData);
    }

    /**
     * Throws ApiException when neither a source cluster nor a target is present, and
     * InventoryDefinitionParseException when a definition entry is malformed; a missing target
     * only leaves the target SSH text empty.
     */
    private void generateInternal(String inventoryFile, GeneratorData generatorData) {
        //determine the ssh settings for source
        String sourceSshSetting = getSshSettings(generatorData.getSource(), generatorData.getSourceSshKeyFile());
        //determine the ssh settings for target
        String targetSshSetting = "";
        if (generatorData.getTarget() != null) {
            targetSshSetting = getSshSettings(generatorData.getTarget(), generatorData.getTargetSshKeyFile());
        }
        //create all the inventory host groups that we need using inventory definitions
        InventoryHostGroupFactory inventoryHostGroupFactory = new InventoryHostGroupFactory(generatorData.getClusterServices(), sourceSshSetting, targetSshSetting);

        // if there is a source cluster we use the version from there otherwise we use the target one
        String currentVersion;
        // The version is chosen in this order: the source cluster's current version, then the
        // source cluster type name, then the target cluster type name. For example, a source
        // cluster with no current version uses the enum constant name from
        // getSource().getClusterTypeId().
        if (generatorData.getSourceCluster() != null) {
            currentVersion = generatorData.getSourceCluster().getCurrentVersion();
            if (currentVersion == null) {
                currentVersion = generatorData.getSource().getClusterTypeId().name();
            }
        }
        else if (generatorData.getTarget() != null) {
            currentVersion = generatorData.getTarget().getClusterTypeId().name();
        }
        else {
            throw new ApiException("Could not determine current version due to missing target and source cluster");
        }

        // The definition is looked up by the path carried in generatorData together with the
        // version string chosen above.
        InventoryDefinition inventoryDefinition = inventoryDefinitionService.getInventoryDefinition(generatorData.getInventoryDefinitionPath(), currentVersion);

        // Built-in descriptors come first in the stream, then those from the definition; a null
        // host group map in the definition counts as empty, leaving only the built-ins.
        List<InventoryHostGroup> hostGroups = Stream.concat(//1st: Get the built-in inventory host group descriptors
                inventoryService.getBuiltInHostGroupDescriptor(generatorData).stream(),
                //2nd: Parse the definition file entries and convert them into InventoryHostGroupDescriptor objects
                Optional.ofNullable(inventoryDefinition.getHostGroups()).orElse(Collections.emptyMap()).entrySet().stream().map(e -> {
                    // Each value must split into exactly three parts on "::": the host type name,
                    // the service and the component. String.split drops trailing empty parts, so
                    // "a::b::" yields two parts and is rejected just like "a::b".
                    String[] vals = e.getValue().split("::");
                    if (vals.length != 3) {
                        throw new InventoryDefinitionParseException(e.getKey(), e.getValue());
                    }
                    // An unknown host type name makes getHostType return null, which is reported
                    // with the entry key and raw value, the same as a wrong part count.
                    HostType hostType = HostType.getHostType(vals[0]);
                    if (hostType == null) {
                        throw new InventoryDefinitionParseException(e.getKey(), e.getValue());
                    }
                    return inventoryHostGroupDescriptorFactory.create(e.getKey(), hostType, vals[1], vals[2], generatorData.getSourceCluster(), generatorData.getTargetCluster());
                }))
                //3rd: Convert the InventoryHostGroupDescriptor objects to InventoryHostGroup objects which contains the actual entries for the inventory file
                .map(inventoryHostGroupFactory::create)
                .collect(Collectors.toList());
        // The caller's current host group, when given, is appended after every built-in and
        // definition group, so it comes last in the joined template text.
        if (generatorData.getCurrentHostGroup() != null) {
            hostGroups.add(generatorData.getCurrentHostGroup());
        }
        //generating the inventory file
        generate(InventoryGeneratorData.builder()
                .inventoryFile(inventoryFile)
                .hostGroups(hostGroups)
                .inventoryTemplate(inventoryDefinition.getInventoryTemplate())
                .pluginConfDir(pluginConfDir)
                .build());
    }



    /**
     * Returns the Ansible connection variables for one side, or an empty string when the config is
     * null or auto configuration is off. Password mode sends getSshKey as ansible_ssh_pass; any
     * other type uses the sshKeyFile argument as the private key path. Example: user deploy, port
     * 22 and key file /k/id give " ansible_ssh_private_key_file='/k/id' ansible_user='deploy'
     * ansible_port=22". " ansible_sudo_pass='...'" is appended only for a non-empty sudo password.
     */
    protected String getSshSettings(SshConfig sshConfig, String sshKeyFile) {
        if (sshConfig != null && sshConfig.isAutoConfigureSsh()) {
            String sudoPart = (sshConfig.getSudoPassword() != null && !sshConfig.getSudoPassword().isEmpty()) ?
                    " ansible_sudo_pass=%s".formatted(quoteInventoryValue(sshConfig.getSudoPassword())) : "";
            String inventoryLine;
            if (sshConfig.getSshSettingType() == SshSettingType.SSH_PASSWORD) {
                inventoryLine = " ansible_user=%s ansible_ssh_pass=%s ansible_port=%d".formatted(quoteInventoryValue(sshConfig.getSshUser()), quoteInventoryValue(sshConfig.getSshKey()), sshConfig.getSshPort());
            } else {
                inventoryLine = " ansible_ssh_private_key_file=%s ansible_user=%s ansible_port=%d".formatted(quoteInventoryValue(sshKeyFile), quoteInventoryValue(sshConfig.getSshUser()), sshConfig.getSshPort());
            }
            return inventoryLine + sudoPart;
        }
        return "";
    }

    /**
     * Wraps a value in single quotes and turns each inner quote into '"'"', which closes the
     * quoting, adds a double-quoted quote and reopens it; o'k becomes 'o'"'"'k'. Line breaks are
     * refused so a value cannot spill onto another inventory line. A null value is quoted as the
     * text null.
     */
    private static String quoteInventoryValue(String value) {
        String text = String.valueOf(value);
        if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new ApiException("SSH settings must not contain line breaks");
        }
        return "'" + text.replace("'", "'\"'\"'") + "'";
    }


    /**
     * Writes the inventory from prepared data; any IOException, including a template found in
     * neither location, is logged and rethrown as ApiException naming the file.
     */
    public void generate(InventoryGeneratorData inventoryGeneratorData) {

        try {
            // check whether the inventory file exists
            Path inventoryFilePath = Paths.get(inventoryGeneratorData.inventoryFile());
            // Parent directories are created first so the file can be created and opened; the
            // empty file made here is fully replaced by the FileWriter below.
            FileUtils.forceMkdir(inventoryFilePath.getParent().toFile());
            if (!Files.exists(inventoryFilePath)) {
                // create an empty inventory file
                Files.createFile(inventoryFilePath);
            }

            // Each group's toString output is joined with single spaces; an empty group list gives
            // an empty string.
            String predefinedHostGroups = inventoryGeneratorData.hostGroups().stream()
                    .map(InventoryHostGroup::toString)
                    .collect(Collectors.joining(" "));
            // Only the definition's template variable is replaced, using StringSubstitutor's
            // default ${name} syntax. With variable hosts, the text ${hosts} becomes the joined
            // groups, and any other ${...} placeholder stays as written.
            Map<String, String> templateMap = Collections.singletonMap(inventoryGeneratorData.inventoryTemplate().getTemplateVar(), predefinedHostGroups);
            StringSubstitutor stringSubstitutor = new StringSubstitutor(templateMap);

            // With an empty pluginConfDir this is just the template's file name, which is then
            // resolved against basePath or classPath.
            String inventoryTemplatePath = Paths.get(inventoryGeneratorData.pluginConfDir(), inventoryGeneratorData.inventoryTemplate().getFile()).toString();

            // The template is substituted while it streams and is copied in full into the
            // inventory file; the four resources close in reverse order even when copying fails.
            try (InputStream inputStream = getInventoryTemplateInputStream(inventoryTemplatePath);
                 StringSubstitutorReader reader =
                         new StringSubstitutorReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), stringSubstitutor);
                 BufferedReader br = new BufferedReader(reader);
                 FileWriter fw = new FileWriter(inventoryFilePath.toFile())) {
                IOUtils.copy(br, fw);
                LOGGER.debug("inventoryFilePath:{}", inventoryFilePath);
            }
        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the {} inventory file!", inventoryGeneratorData.inventoryFile(), e);
            throw new ApiException(String.format("An error occurred while generating the %s inventory file!", inventoryGeneratorData.inventoryFile()), e);
        }
    }

    /**
     * Prefers an existing file under basePath. Otherwise it loads the same relative path as a
     * class loader resource under classPath, and throws IOException if that is missing too.
     */
    protected InputStream getInventoryTemplateInputStream(final String inventoryTemplatePath) throws IOException {
        Path inventoryDefinitionFilePath = getInventoryTemplateFilePath(basePath, inventoryTemplatePath);
        if (inventoryDefinitionFilePath.toFile().exists()) {
            LOGGER.info("Loading the inventory template from the {} file", inventoryDefinitionFilePath);
            return Files.newInputStream(inventoryDefinitionFilePath);
        }
        LOGGER.warn("Failed to load the inventory template from the {} file because the file does not exist!", inventoryDefinitionFilePath);
        LOGGER.info("Loading the inventory template from the classpath");
        inventoryDefinitionFilePath = getInventoryTemplateFilePath(classPath, inventoryTemplatePath);
        InputStream templateStream = InventoryGenerator.class.getClassLoader().getResourceAsStream(inventoryDefinitionFilePath.toString());
        if (templateStream == null) {
            throw new IOException("Inventory template not found: " + inventoryDefinitionFilePath);
        }
        return templateStream;
    }

    /**
     * Joins directory and file name, then lets the substitutor built from cmaHomeDir replace
     * variables in the joined text before turning it back into a Path.
     */
    private Path getInventoryTemplateFilePath(String path, String fileName) {
        String inventoryDefinitionFilePath = Path.of(path, fileName).toString();
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir);
        return Path.of(pathVariableSubstitutor.replace(inventoryDefinitionFilePath));
    }

    /**
     * Runs as a transaction like generate and writes newInventoryFile through the same
     * generateInternal path.
     */
    @Transactional
    public void clone(String oldInventoryFile, String newInventoryFile, GeneratorData generatorData) throws IOException {
        // the cloned inventory is regenerated instead of being copied from the old inventory file
        generateInternal(newInventoryFile, generatorData);
    }

    /**
     * Bundles what the file-writing step needs; the Lombok builder lets generateInternal fill the
     * four fields by name.
     */
    @Builder
    record InventoryGeneratorData(String inventoryFile, List<InventoryHostGroup> hostGroups, InventoryDefinition.InventoryTemplateDefinition inventoryTemplate, String pluginConfDir) {
    }
}
