/*
 * Creates variable descriptors for one source type by forwarding each create call to a delegate
 * picked in the constructor: the CDH-specific factory for CDH5, CDH6 and CDP_PVC_BASE, or a
 * fallback lambda for the remaining types.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.sources.vars.CDHVarDescriptorFactory;

import java.util.Objects;
import java.util.Optional;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceVarDescriptorFactory implements VarDescriptorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceVarDescriptorFactory.class);

    @Getter
    private final SourceTypeId sourceTypeId;
    private final VarDescriptorFactory varDescriptorFactory;

    public SourceVarDescriptorFactory(ExpressionEvaluatorService expressionEvaluatorService, SourceTypeId sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
        // A null source type throws NullPointerException here, before any delegate is chosen.
        switch (Objects.requireNonNull(sourceTypeId)) {
            case CDH5, CDH6, CDP_PVC_BASE -> this.varDescriptorFactory = new CDHVarDescriptorFactory(expressionEvaluatorService);
            default -> {
                // HDP2, HDP3 and HDP7 land in this branch, and each instance built for them logs
                // this warning.
                LOGGER.warn("Using default VarDescriptorFactory implementation because sourceType {} is not yet supported", sourceTypeId);
                // The fallback ignores both clusters and transitionId and calls the inherited
                // three-argument create with a lazy supplier; for example, value null with
                // defaultValue 8080 yields 8080, while value 0 yields 0 because only null is
                // replaced.
                varDescriptorFactory = (serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId) ->
                        create(name, () -> Optional.ofNullable(value).orElse(defaultValue), serviceName);
            }
        }
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        return varDescriptorFactory.create(serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }

}
