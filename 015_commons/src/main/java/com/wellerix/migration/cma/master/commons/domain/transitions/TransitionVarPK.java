/*
 * Serializable key type pairing a transition id with a variable name, with value-based equals and
 * hashCode generated by @Data.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class TransitionVarPK implements Serializable {
    private Long transitionId;
    private String name;
}
