/*
 * Builds the transitionVars map for one transition. It holds the transition id, the Ansible root,
 * data, log, inventory and extra-vars paths from the path provider, SSH key paths for each side
 * that auto-configures SSH, and the HBase table names from the transition's label data. Null
 * values are filtered out before Collectors.toMap, so a side without auto-configured SSH has no
 * key entry at all. The map constructor passes a prepared map straight to the base class.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class TransitionVarContext extends KeyValueVarContext {
    public static final String CMA_ROOT_DIR = "cma.root.dir";
    public static final String TRANSITION_ID = "transition.id";
    public static final String TRANSITION_DATA_DIR = "transition.data.dir";
    public static final String TRANSITION_LOG_DIR = "transition.log.dir";
    public static final String TRANSITION_SSH_KEY_FILE = "transition.ssh.key";
    public static final String TRANSITION_INVENTORY_FILE = "transition.inventory.file";
    public static final String TRANSITION_EXTRA_VARS_FILE = "transition.extra-vars.file";
    public static final String TARGET_SSH_KEY_FILE = "target.ssh.key";
    public static final String SOURCE_SSH_KEY_FILE = "source.ssh.key";
    public static final String HBASE_TABLE_NAMES = "hbase.table.names";

    public TransitionVarContext(Map<String, ?> m) {
        super(m);
    }

    public TransitionVarContext(
        Transition transition,
        TransitionAnsiblePathProvider transitionAnsiblePathProvider
    ) {
        // transition.ssh.key and source.ssh.key both receive the source key path, and both appear
        // only when the source auto-configures SSH; target.ssh.key follows the target's flag. For
        // this reason getSource() and getTarget() must be non-null. When the label data or its
        // table list is null, hbase.table.names falls back to an empty list, so that key is always
        // present.
        super(
            Stream.of(
                Pair.of(CMA_ROOT_DIR, transitionAnsiblePathProvider.getCmaRootDir()),
                Pair.of(TRANSITION_ID, transition.getId()),
                Pair.of(TRANSITION_DATA_DIR, transitionAnsiblePathProvider.getDataDirPath().toString()),
                Pair.of(TRANSITION_LOG_DIR, transitionAnsiblePathProvider.getLogDirPath().toString()),
                Pair.of(TRANSITION_INVENTORY_FILE, transitionAnsiblePathProvider.getInventoryFilePath().toString()),
                Pair.of(TRANSITION_EXTRA_VARS_FILE, transitionAnsiblePathProvider.getExtraVarsFilePath().toString()),
                Pair.of(TRANSITION_SSH_KEY_FILE, transition.getSource().isAutoConfigureSsh() ? transitionAnsiblePathProvider.getSourceSshKeyFilePath().toString() : null),
                Pair.of(TARGET_SSH_KEY_FILE, transition.getTarget().isAutoConfigureSsh() ? transitionAnsiblePathProvider.getTargetSshKeyFilePath().toString() : null),
                Pair.of(SOURCE_SSH_KEY_FILE, transition.getSource().isAutoConfigureSsh() ? transitionAnsiblePathProvider.getSourceSshKeyFilePath().toString() : null),
                Pair.of(HBASE_TABLE_NAMES, Optional.ofNullable(transition.getTransitionLabelData() != null ? transition.getTransitionLabelData().getHBaseTables() : null)
                    .orElse(Collections.emptyList()).stream()
                    .map(HBaseTable::getTableName)
                    .collect(Collectors.toList()))
            ).filter(p -> Objects.nonNull(p.getValue()))
            .collect(Collectors.toMap(
                Pair::getKey,
                Pair::getValue
            )));
    }

    @Override
    public String getVarName() {
        return "transitionVars";
    }
}
