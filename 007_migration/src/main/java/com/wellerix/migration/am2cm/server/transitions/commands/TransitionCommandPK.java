/*
 * Composite key pairing a transition step id with a command id, used by the repository to look up
 * transition commands.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionCommandPK implements Serializable {

  private Long transitionStepId;

  private Long commandId;

}
