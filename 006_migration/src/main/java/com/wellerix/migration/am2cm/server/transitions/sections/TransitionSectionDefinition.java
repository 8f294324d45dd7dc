/*
 * Lombok data holder for one section definition read from YAML, with a builder, setters and equals
 * over all fields.
 */
package com.wellerix.migration.am2cm.server.transitions.sections;

import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionStepDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This is a transition section definition loaded from the definition files.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionSectionDefinition {

  /**
   * The reader overwrites this with the key of the section path map.
   */
  private String sectionId;
  private String name;
  private String type;
  private String sourceClusterType;
  private String sourceVersion;
  private String version;
  private List<TransitionStepDefinition> steps;

}
