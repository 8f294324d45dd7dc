/*
 * Collects the variables that describe a source cluster into one key-value map named sourceVars.
 * The map holds built-in descriptor values, the Ansible file and directory paths from the path
 * provider, the cluster's SSH user and key, and the CMA keytab path when that file exists on disk.
 * All keys are stored in lower case, and get lower-cases the requested key, so callers may use any
 * casing. Entries whose value is null are dropped before the map is built, so a missing value
 * shows up as an absent key rather than a null entry.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceVarContext extends KeyValueVarContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceVarContext.class);
    public static final String CMA_ROOT_DIR = "cma.root.dir";
    public static final String SOURCE_DATA_DIR = "source.data.dir";
    public static final String SOURCE_LOG_DIR = "source.log.dir";
    public static final String SOURCE_SSH_KEY_FILE = "source.ssh.key";
    public static final String SOURCE_INVENTORY_FILE = "source.inventory.file";
    public static final String SOURCE_EXTRA_VARS_FILE = "source.extra-vars.file";
    public static final String CMA_KEY_TAB = "cma.keytab";
    public static final String SSH_USER = "sshUser";
    public static final String SSH_KEY_FILE = "sshKeyFile";

    public SourceVarContext(
        List<BuiltInVarDescriptor> sourceBuiltInVarDescriptors,
        SourceAnsiblePathProvider sourceAnsiblePathProvider,
        ManagedCluster source,
        ApplicationProperties applicationProperties
    ) {
        // Descriptor names are lower-cased to match the lookup rule in get. The fixed keys are
        // already lower case except SSH_USER and SSH_KEY_FILE, which are lowered here, so
        // "sshUser" is stored as "sshuser". The null filter is required because Collectors.toMap
        // throws a NullPointerException on a null value. toMap also throws IllegalStateException
        // if a descriptor name lowers to the same key as another descriptor or a fixed key.
        super(
            Stream.concat(
                sourceBuiltInVarDescriptors.stream()
                    .map(d -> Pair.of(StringUtils.lowerCase(d.getName()), d.getValue())),

                Stream.of(
                    Pair.of(CMA_ROOT_DIR, sourceAnsiblePathProvider.getCmaRootDir()),
                    Pair.of(SOURCE_DATA_DIR, sourceAnsiblePathProvider.getDataDirPath().toString()),
                    Pair.of(SOURCE_LOG_DIR, sourceAnsiblePathProvider.getLogDirPath().toString()),
                    Pair.of(SOURCE_SSH_KEY_FILE, sourceAnsiblePathProvider.getSshKeyFilePath().toString()),
                    Pair.of(SOURCE_INVENTORY_FILE, sourceAnsiblePathProvider.getInventoryFilePath().toString()),
                    Pair.of(SOURCE_EXTRA_VARS_FILE, sourceAnsiblePathProvider.getExtraVarsFilePath().toString()),
                    Pair.of(StringUtils.lowerCase(SSH_USER), source.getSshUser()),
                    Pair.of(StringUtils.lowerCase(SSH_KEY_FILE), source.getSshKey()),
                    Pair.of(CMA_KEY_TAB, getCmaKeyTab(source, applicationProperties))
                )).filter(p -> Objects.nonNull(p.getValue()))
                .collect(Collectors.toMap(
                    Pair::getKey,
                    Pair::getValue)));
    }

    /**
     * Substitutes the home directory and this cluster's id into the configured cluster data path,
     * then appends the configured keytab file name. Returns the path string only if the file
     * exists when the context is built; otherwise it returns null, which the constructor's filter
     * turns into an absent cma.keytab key.
     */
    private static Object getCmaKeyTab(ManagedCluster source, ApplicationProperties applicationProperties) {
        Map<String, String> additionalVariables = Map.of(PathUtils.PathVariables.SOURCE_ID.value, source.getManagedClusterId().toString());
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(), additionalVariables);
        ApplicationProperties.DataSourceProperties clusterDataProperties = applicationProperties.getCluster().getData();
        Path path = Path.of(
            pathVariableSubstitutor.replace(clusterDataProperties.getPath()),
            clusterDataProperties.getKeytabFileName()
        );
        if (!Files.exists(path)) {
            LOGGER.trace("CMA keytab file does not exist at path: {}", path);
            return null;
        } else {
            return path.toString();
        }
    }

    @Override
    public String getVarName() {
        return "sourceVars";
    }

    // Lookups are case-insensitive for keys stored in lower case
    @Override
    public Object get(Object key) {
        // A null key is passed on as null without calling toString. Any other key is converted
        // with toString and lower-cased, so get("SSHUser") and get(SSH_USER) both find the entry
        // stored as "sshuser".
        return super.get(Objects.isNull(key) ? null : StringUtils.lowerCase(key.toString()));
    }
}
