/*
 * Mutable holder for the source type, source entity and command execution id, with a
 * Lombok-generated builder and constructors.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.Source;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceContext {
    private SourceTypeId sourceTypeId;
    private Source source;
    private Long sourceCommandExecutionId;
}
