/*
 * Contract for filling the target part of the context from a type id, a primary key, a whole
 * Target entity or a SetTargetTypeIdContextEvent. It also records a command execution id.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

public interface TargetContextManager extends ContextManager {
    void updateTargetContext(TargetTypeId targetTypeId);
    void updateTargetContext(TargetPK targetPK);
    void updateTargetContext(Target target);
    void updateTargetContext(SetTargetTypeIdContextEvent event);
    void updateTargetCommandExecutionId(Long sourceCommandExecutionId);
}
