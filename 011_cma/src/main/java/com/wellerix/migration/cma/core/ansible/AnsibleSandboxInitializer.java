/*
 * Holds one static map from GenerateType to sandbox service, shared by every implementation. Each
 * implementation registers itself into it, and a later registration for the same type replaces the
 * earlier one.
 */
package com.wellerix.migration.cma.core.ansible;

import java.util.HashMap;
import java.util.Map;

public interface AnsibleSandboxInitializer extends AnsibleSandboxService {
    Map<GenerateType, AnsibleSandboxInitializer> ansibleSandboxServiceMap = new HashMap<>();

    default void addAnsibleSandboxInitializer(GenerateType generateType, AnsibleSandboxInitializer ansibleSandboxInitializer) {
        ansibleSandboxServiceMap.put(generateType, ansibleSandboxInitializer);
    }
}
