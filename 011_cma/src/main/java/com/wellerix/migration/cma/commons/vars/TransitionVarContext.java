package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;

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

      /**
       * Only the root dir and transition id can reach the filter as null, since every path is
       * converted with toString() first. Nulls are dropped because Collectors.toMap throws on a
       * null value. The keys are distinct constants, so the duplicate-key failure of toMap cannot
       * occur.
       */
      public TransitionVarContext(AnsiblePathProvider ansiblePathProvider) {
        super(Stream.of(
                Pair.of(CMA_ROOT_DIR, ansiblePathProvider.getCmaRootDir()),
                Pair.of(TRANSITION_ID, ansiblePathProvider.getTransition().getId()) ,
                Pair.of(TRANSITION_DATA_DIR, ansiblePathProvider.getTransitionDataDirPath().toString()),
        Pair.of(TRANSITION_LOG_DIR, ansiblePathProvider.getTransitionLogDirPath().toString()),
        Pair.of(TRANSITION_SSH_KEY_FILE, ansiblePathProvider.getSshKeyFilePath().toString()),
        Pair.of(TRANSITION_INVENTORY_FILE, ansiblePathProvider.getInventoryFilePath().toString()),
        Pair.of(TRANSITION_EXTRA_VARS_FILE, ansiblePathProvider.getExtraVarsFilePath().toString()))
                        .filter((pair) -> Objects.nonNull(pair.getValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
                        );
    }

    /**
     * Fixed name under which this group of transition variables is exposed.
     */
    @Override
    public String getVarName() {
            return "transitionVars";
    }

}
