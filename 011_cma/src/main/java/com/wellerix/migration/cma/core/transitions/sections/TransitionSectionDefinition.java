/*
 * Holds one section read from a YAML definition file: its name, type, source cluster type,
 * versions and ordered steps. sectionId is filled in after reading, from the key of the section
 * map.
 */
package com.wellerix.migration.cma.core.transitions.sections;

import com.wellerix.migration.cma.core.transitions.definitions.TransitionStepDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class TransitionSectionDefinition {

    private String sectionId;

    private String name;

    private String type;

    private String sourceClusterType;

    private String sourceVersion;

    private String version;

    private List<TransitionStepDefinition> steps;
}
