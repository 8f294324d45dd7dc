/*
 * Spring application event announcing a created Source. eventSource is the publisher handed to
 * ApplicationEvent, which is distinct from the domain Source carried here.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.Source;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SourceCreatedEvent extends ApplicationEvent {

    private final Source source;

    @Builder
    public SourceCreatedEvent(final Object eventSource, final Source source) {
        super(eventSource);
        this.source = source;
    }
}
