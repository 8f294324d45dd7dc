/*
 * Creates variable descriptors whose value falls back to a default when the given value is null.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.Optional;

public class DefaultVarDescriptorFactory implements VarDescriptorFactory {
    @Override
    public VarDescriptor create(String serviceName,
                                String name,
                                Object value,
                                Object defaultValue,
                                SourceCluster sourceCluster,
                                TargetCluster targetCluster,
                                Long transitionId) {
        // The supplier is evaluated lazily; for example, value null and default 5 gives 5, while
        // value 0 gives 0. The clusters and transitionId are not passed on.
        return create(name, () -> Optional.ofNullable(value).orElse(defaultValue), serviceName);
    }
}
