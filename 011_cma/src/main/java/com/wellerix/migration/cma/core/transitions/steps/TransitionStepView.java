/*
 * Holds one transition step's data as a mutable bean. Lombok generates the builder, both
 * constructors, accessors, equals, hashCode and toString, so each field below becomes a property.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class TransitionStepView {
    /**
     * Boxed numeric types let ids, the parent link and the fork count stay null when unset.
     */
    private Long id;
    private Long transitionId;
    private String name;
    private String serviceName;
    private String type;
    private String execution;
    private String defaultAnsibleTags;
    private String additionalAnsibleTags;
    private Integer ansibleForkNum;
    private List<String> commands;
    private String doc;
    private String state;
    private Long parentStepId;
    private String outputFile;
    private String outputLog;
    private List<TransitionStepOutputItemView> outputItems;
    private String errorFile;
    private String errorLog;
    private String manualDescription;
}
