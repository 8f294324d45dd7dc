/*
 * Lets each sandbox service register itself under a GenerateType in one map shared by all
 * implementers.
 */
package com.wellerix.migration.cma.master.core.ansible;

import java.util.HashMap;
import java.util.Map;

public interface AnsibleSandboxInitializer extends AnsibleSandboxService  {

    public static Map<GenerateType, AnsibleSandboxInitializer> ansibleSandboxServiceMap = new HashMap<>();

    default void addAnsibleSandboxInitializer(GenerateType generateType, AnsibleSandboxInitializer ansibleSandboxInitializer) {
        // A second registration for the same type replaces the first.
        ansibleSandboxServiceMap.put(generateType, ansibleSandboxInitializer);
    }

}
