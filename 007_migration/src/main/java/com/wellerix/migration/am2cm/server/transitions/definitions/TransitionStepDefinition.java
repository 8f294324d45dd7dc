package com.wellerix.migration.am2cm.server.transitions.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A step that can be executed on the transition
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionStepDefinition {

  /**
   * The name of this step
   */
  private String name;

  /**
   * The CDP service to which this step applies.
   */
  private String service;

  /**
   * The type of this step
   */
  private String type;

  /**
   * The execution setting of this step
   */
  private String execution;

  /**
   * A set of ansible tags associated to this transition step
   */
  private List<String> ansibleTags;

  /**
   * A set of commands associated to this transition step
   */
  private List<String> commands;

  /**
   * A set of server actions associated to this transition step
   */
  private List<String> serverActions;

  /**
   * The documentation of this transition step
   */
  private String doc;

  /**
   * A set of sub-steps
   */
  private List<TransitionStepDefinition> steps;

}
