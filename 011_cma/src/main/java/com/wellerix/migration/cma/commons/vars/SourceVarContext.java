/*
 * Builds the "sourceVars" context from built-in var descriptors, the working paths given by
 * SourceAnsiblePathProvider, and the SSH user and key of the Source. Descriptor names and the two
 * SSH keys are stored lowercased and get() lowercases its key, so those names match in any case;
 * null values are dropped.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.Source;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import static org.apache.commons.lang3.tuple.Pair.of;

public class SourceVarContext extends KeyValueVarContext {

    public static final String CMA_ROOT_DIR = "cma.root.dir";
    public static final String SOURCE_DATA_DIR = "source.data.dir";
    public static final String SOURCE_LOG_DIR = "source.log.dir";
    public static final String SOURCE_SSH_KEY_FILE = "source.ssh.key";
    public static final String SOURCE_INVENTORY_FILE = "source.inventory.file";
    public static final String SOURCE_EXTRA_VARS_FILE = "source.extra-vars.file";
    public static final String SSH_USER = "sshUser";
    public static final String SSH_KEY_FILE = "sshKeyFile";

    public SourceVarContext(
            List<BuiltInVarDescriptor> sourceBuiltInVarDescriptors,
            SourceAnsiblePathProvider sourceAnsiblePathProvider,
            Source source
    ) {
        // Descriptors come first; a descriptor whose lowercased name equals another descriptor's
        // or a fixed key makes toMap throw IllegalStateException. The path getters must return
        // non-null, since toString() runs on them before the null filter. SSH_USER is "sshUser"
        // but the stored key is "sshuser", which get("sshUser") still finds.
        super(
                Stream.concat(
                    sourceBuiltInVarDescriptors
                            .stream()
                            .map(descriptor -> of(StringUtils.lowerCase(descriptor.getName()), descriptor.getValue())),
                    Stream.of(
                            of(CMA_ROOT_DIR, sourceAnsiblePathProvider.getCmaRootDir()),
                            of(SOURCE_DATA_DIR, sourceAnsiblePathProvider.getDataDirPath().toString()),
                            of(SOURCE_LOG_DIR, sourceAnsiblePathProvider.getLogDirPath().toString()),
                            of(SOURCE_SSH_KEY_FILE, sourceAnsiblePathProvider.getSshKeyFilePath().toString()),
                            of(SOURCE_INVENTORY_FILE, sourceAnsiblePathProvider.getInventoryFilePath().toString()),
                            of(SOURCE_EXTRA_VARS_FILE, sourceAnsiblePathProvider.getExtraVarsFilePath().toString()),
                            of(StringUtils.lowerCase(SSH_USER), source.getSshUser()),
                            of(StringUtils.lowerCase(SSH_KEY_FILE), source.getSshKey())
                    )
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_VARS;
    }

    @Override
    public Object get(Object key) {
        // E.g. get("CMA.ROOT.DIR") finds the "cma.root.dir" entry; a null key is passed on as
        // null.
        return super.get(key == null ? null : StringUtils.lowerCase(key.toString()));
    }
}
