/*
 * Carries one step's state, the output and error file values and log contents joined across its
 * commands' last executions, and the parsed output items; Lombok supplies accessors, constructors
 * and a builder.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepOutputItemView;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionStepStateView {

	private Long transitionStepId;

	private Long transitionId;

	private TransitionStepState state;

	private String outputFile;

	private String outputLog;

	private String errorFile;

	private String errorLog;

	private List<TransitionStepOutputItemView> outputItems;

}
