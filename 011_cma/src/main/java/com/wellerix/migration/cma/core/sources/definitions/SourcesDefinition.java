package com.wellerix.migration.cma.core.sources.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The sources definition file: the source type classes, the source types and, per type, where
 * its Ansible, vars and settings definitions are.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SourcesDefinition {
    private List<SourceTypeClassDefinition> sourceTypeClasses;
    private List<SourceTypeDefinition> sourceTypes;
    private List<SourceDefinition> sourceDefinitions;
}
