/*
 * Variable descriptor factory that picks its delegate once from the cluster type and forwards
 * every create call to it. The CDH family and CDP_PC share the CDH implementation, which is built
 * with the expression evaluator. Any other type logs a warning and uses a fallback lambda that
 * ignores both clusters and the transition id.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.sources.vars.CDHVarDescriptorFactory;

import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SourceVarDescriptorFactory implements VarDescriptorFactory {

    @Getter
    private final ClusterTypeId clusterTypeId;

    private final VarDescriptorFactory varDescriptorFactory;


    public SourceVarDescriptorFactory(ExpressionEvaluatorService expressionEvaluatorService, ClusterTypeId clusterTypeId) {
        this.clusterTypeId = clusterTypeId;
        // A null clusterTypeId throws NullPointerException here, before the delegate is set.
        switch (clusterTypeId) {
            case CDH5, CDH6, CDP_PVC_BASE, CDP_PC -> varDescriptorFactory = new CDHVarDescriptorFactory(expressionEvaluatorService);
            default -> {
                log.warn("Using default VarDescriptorFactory implementation because sourceType {} is not yet supported", clusterTypeId);
                // The fallback builds the descriptor through the three-argument create. Its
                // supplier yields value, or defaultValue when value is null; for example, value
                // null and defaultValue 8080 gives 8080. The value is resolved only when the
                // supplier is called.
                varDescriptorFactory = (serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId) ->
                        create(name, () -> Optional.ofNullable(value).orElse(defaultValue), serviceName);
            }
        }
    }


    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        // Arguments pass through unchanged to whichever delegate the constructor chose.
        return varDescriptorFactory.create(serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }
}
