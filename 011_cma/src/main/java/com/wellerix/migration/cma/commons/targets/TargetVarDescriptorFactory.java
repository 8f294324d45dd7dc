package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.ansible.DefaultVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.targets.vars.CDPVarDescriptorFactory;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one VarDescriptorFactory chosen by target type when constructed, and passes every create
 * call to it.
 */
public class TargetVarDescriptorFactory implements VarDescriptorFactory
{

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetVarDescriptorFactory.class);

    @Getter
    private final TargetTypeId targetTypeId;

    private final VarDescriptorFactory varDescriptorFactory;

    /**
     * Create Target Var Descriptor Factory for a given Target Type.
     * CDP PC, CDP PVC and CDP PVC BASE share the CDP implementation, other types fall back to the default one.
     * @param expressionEvaluatorService service used by the CDP factory to evaluate expressions
     * @param targetTypeId the target type
     */
    public TargetVarDescriptorFactory(final ExpressionEvaluatorService expressionEvaluatorService, final TargetTypeId targetTypeId)
    {

        this.targetTypeId = targetTypeId;

        // The field is set before the switch. A null targetTypeId makes this switch throw
        // NullPointerException.
        switch (targetTypeId)
        {
            case CDP_PC, CDP_PVC, CDP_PVC_BASE -> varDescriptorFactory = new CDPVarDescriptorFactory(
                expressionEvaluatorService);
            default -> {
                // Unsupported types still get a working factory. A warning is logged on each
                // construction.
                LOGGER.warn("Using default VarDescriptorFactory implementation because sourceType {} is not yet supported", targetTypeId);
                varDescriptorFactory = new DefaultVarDescriptorFactory();
            }
        }
    }

    @Override
    public VarDescriptor create(final String serviceName,
                                final String name,
                                final Object value,
                                final Object defaultValue, final SourceCluster sourceCluster,
                                final TargetCluster targetCluster,
                                final Long transitionId) 
    {
        // Pure delegation: every argument, including nulls, reaches the chosen factory unchanged.
        return varDescriptorFactory.create(serviceName, name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }



}
