/*
 * Mutable data holder for one transition step; Lombok generates getters, setters, equals,
 * hashCode, toString and a builder, so instances can be made by builder or by no-arg constructor
 * and setters.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import java.util.List;

@lombok.Builder
@lombok.Data
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
public class TransitionStepView {
    /**
     * Boxed Long fields stay null until set.
     */
    private Long id;
    private Long transitionId;
    private String name;
    private String type;
    private String execution;
    private String defaultAnsibleTags;
    private String additionalAnsibleTags;
    private List<String> commands;
    private String doc;
    private String state;
    private Long parentStepId;
    private String outputFile;
    private String outputLog;
    private String errorFile;
    private String errorLog;
}
