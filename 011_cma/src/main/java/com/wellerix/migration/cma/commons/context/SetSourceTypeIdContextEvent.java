/*
 * Spring application event that carries a SourceTypeId; its type matches the
 * SourceContextManager.updateSourceContext overload that takes this event.
 */
package com.wellerix.migration.cma.commons.context;

import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SetSourceTypeIdContextEvent extends ApplicationEvent {

    private final SourceTypeId sourceTypeId;

    @Builder
    public SetSourceTypeIdContextEvent(Object source, SourceTypeId sourceTypeId) {
        // EventObject throws IllegalArgumentException on a null source, so the builder must set
        // source.
        super(source);
        this.sourceTypeId = sourceTypeId;
    }
}
