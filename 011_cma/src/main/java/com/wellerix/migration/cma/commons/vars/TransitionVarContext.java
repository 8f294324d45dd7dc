package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Provides variables specific to a transition such as the CMA root dir, transition id and the transition's directories and files
 */
public class TransitionVarContext extends KeyValueVarContext{

    public static final String CMA_ROOT_DIR = "cma.root.dir";
    public static final String TRANSITION_ID = "transition.id";
    public static final String TRANSITION_DATA_DIR = "transition.data.dir";
    public static final String TRANSITION_LOG_DIR = "transition.log.dir";
    public static final String TRANSITION_SSH_KEY_FILE = "transition.ssh.key";
    public static final String TRANSITION_INVENTORY_FILE = "transition.inventory.file";
    public static final String TRANSITION_EXTRA_VARS_FILE = "transition.extra-vars.file";
    public static final String TARGET_SSH_KEY_FILE = "target.ssh.key";

      /**
       * Only the root dir, the transition id and the SSH key entries can reach the filter as null;
       * nulls are dropped because Collectors.toMap throws on a null value. The SSH key entries are
       * set only when the source or target auto-configures SSH.
       */
      public TransitionVarContext(Transition transition, TransitionAnsiblePathProvider ansiblePathProvider) {
        super(Stream.of(
                Pair.of(CMA_ROOT_DIR, ansiblePathProvider.getCmaRootDir()),
                Pair.of(TRANSITION_ID, transition.getId()),
                Pair.of(TRANSITION_DATA_DIR, ansiblePathProvider.getDataDirPath().toString()),
        Pair.of(TRANSITION_LOG_DIR, ansiblePathProvider.getLogDirPath().toString()),
        Pair.of(TRANSITION_SSH_KEY_FILE, transition.getSource() != null && transition.getSource().isAutoConfigureSsh()
                ? ansiblePathProvider.getSourceSshKeyFilePath().toString() : null),
        Pair.of(TARGET_SSH_KEY_FILE, transition.getTarget() != null && transition.getTarget().isAutoConfigureSsh()
                ? ansiblePathProvider.getTargetSshKeyFilePath().toString() : null),
        Pair.of(TRANSITION_INVENTORY_FILE, ansiblePathProvider.getInventoryFilePath().toString()),
        Pair.of(TRANSITION_EXTRA_VARS_FILE, ansiblePathProvider.getExtraVarsFilePath().toString()))
                        .filter((pair) -> Objects.nonNull(pair.getValue()))
                        .collect(Collectors.toMap(Pair::getKey, pair -> (Object) pair.getValue()))
                        );
    }

    /**
     * Fixed name under which this group of transition variables is exposed.
     */
    @Override
    public String getVarName() {
            return ExpressionVar.TRANSITION_VARS;
    }

}
