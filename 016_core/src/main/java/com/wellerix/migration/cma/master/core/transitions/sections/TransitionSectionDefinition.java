/*
 * Data holder for one transition section read from YAML, with its steps. Lombok generates
 * accessors, a builder and both constructors. The reader overwrites sectionId with the section map
 * key.
 */
package com.wellerix.migration.cma.master.core.transitions.sections;

import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionStepDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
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
