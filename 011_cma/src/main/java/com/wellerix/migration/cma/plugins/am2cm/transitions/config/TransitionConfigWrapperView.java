/*
 * Bundles TransitionConfigView entries with a generation-in-progress flag and an error text, so
 * one response reports both status and results.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionConfigWrapperView {
  private boolean generationInProgress;

  private String error;

  private List<TransitionConfigView> transitionConfigViews;
}
