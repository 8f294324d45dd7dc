package com.wellerix.migration.cma.core.targets.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The targets definition file: the target types and, per type, where its Ansible, vars and
 * settings definitions are.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TargetsDefinition {
    private List<TargetTypeDefinition> targetTypes;
    private List<TargetDefinition> targetDefinitions;
}
