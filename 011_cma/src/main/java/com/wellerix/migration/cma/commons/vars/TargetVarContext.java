/*
 * Builds the map of values that expressions read under the name getVarName returns: file and
 * directory paths from a TargetAnsiblePathProvider plus the target's SSH user and key.
 * KeyValueVarContext serves the reads, evaluating any Supplier value each time.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.targets.Target;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Working paths and SSH settings of the target cluster, published as "targetVars".
 */
public class TargetVarContext extends KeyValueVarContext {
    public static final String TARGET_INVENTORY_FILE = "target.inventory.file";
    public static final String TARGET_EXTRA_VARS_FILE = "target.extra-vars.file";
    public static final String TARGET_DATA_DIR = "target.data.dir";
    public static final String TARGET_LOG_DIR = "target.log.dir";
    public static final String TARGET_SSH_KEY_FILE = "target.ssh.key";
    public static final String SSH_USER = "sshUser";
    public static final String SSH_KEY_FILE = "sshKeyFile";
    /**
     * No constructor here fills WORKLOAD_USER or WORKLOAD_PASSWORD from a Target; they reach the
     * context only through the map constructor.
     */
    public static final String WORKLOAD_USER = "workloadUser";
    public static final String WORKLOAD_PASSWORD = "workloadPassword";

    /**
     * Copies the given map as it is, so unlike the Target constructor it keeps null values and any
     * keys.
     */
    public TargetVarContext(Map<String, ?> m) {
        super(m);
    }

    /**
     * Each path getter's result is dereferenced, so the provider must give non-null paths.
     * Example: a target with sshUser set and no sshKey gives six entries, with sshKeyFile absent.
     */
    public TargetVarContext(
        Target target,
        TargetAnsiblePathProvider targetAnsiblePathProvider
    ) {
        // The five path entries are always present. sshUser and sshKeyFile are absent when the
        // target has none, because nulls are filtered out before toMap, which rejects them.
        super(
            Stream.of(
                Pair.of(TARGET_DATA_DIR, targetAnsiblePathProvider.getDataDirPath().toString()),
                Pair.of(TARGET_EXTRA_VARS_FILE, targetAnsiblePathProvider.getExtraVarsFilePath().toString()),
                Pair.of(TARGET_INVENTORY_FILE, targetAnsiblePathProvider.getInventoryFilePath().toString()),
                Pair.of(TARGET_LOG_DIR, targetAnsiblePathProvider.getLogDirPath().toString()),
                Pair.of(TARGET_SSH_KEY_FILE, targetAnsiblePathProvider.getSshKeyFilePath().toString()),
                Pair.of(SSH_USER, target.getSshUser()),
                Pair.of(SSH_KEY_FILE, target.getSshKey())
            ).filter(kv -> Objects.nonNull(kv.getValue()))
            .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_VARS;
    }
}
