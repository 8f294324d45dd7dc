/*
 * Carries one execution step out to clients as a mutable object. Lombok generates accessors,
 * equality, a builder, and both the no-argument and all-arguments constructors.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionStepView {

    private Long id;

    private Long executionId;

    private String name;

    private String serviceName;

    private String type;

    private String execution;

    private String defaultAnsibleTags;

    private String additionalAnsibleTags;

    private Integer ansibleForkNum;

    private List<String> commands;

    private String doc;

    /**
     * The state is a plain string here, not an enum.
     */
    private String state;

    private Long parentStepId;

    private String outputFile;

    private String outputLog;

    /**
     * Structured output entries kept next to the raw output file and log text.
     */
    private List<ExecutionStepOutputItemView> outputItems;

    private String errorFile;

    private String errorLog;

    private String lane;

    private String manualDescription;

}
