/*
 * Serializable composite key of a transition id and a section; its field names match the columns
 * that TransitionStep joins its section on.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionSectionPK implements Serializable {

    private Long transitionId;
    private TransitionSections sectionId;

}
