/*
 * Spring application event that carries a TargetTypeId; its type matches the
 * TargetContextManager.updateTargetContext overload that takes this event.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetTargetTypeIdContextEvent extends ApplicationEvent {

    private final TargetTypeId targetTypeId;

    @Builder
    public SetTargetTypeIdContextEvent(Object source, TargetTypeId targetTypeId) {
        // EventObject rejects a null source with IllegalArgumentException, so the builder must set
        // it.
        super(source);
        this.targetTypeId = targetTypeId;
    }
}
