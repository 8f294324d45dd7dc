/*
 * Supplies a VarService that contributes no built-in variables and rejects the deprecated
 * per-descriptor enablement check.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public class DefaultVarService implements VarService {

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
            SourceCluster sourceCluster,
            TargetCluster targetCluster,
            StringSubstitutor substitutor,
            Set<String> clusterServices
    ) {
        // The same empty immutable list is returned whatever the inputs, so callers iterate over
        // nothing, and adding to it throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // Every call fails at runtime, so code that still uses this deprecated check cannot be
        // given this service.
        throw new UnsupportedOperationException();
    }

}
