/*
 * Embeddable pair of a variable's value and its type name, stored as columns in the table of the
 * entity that embeds it.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Embeddable
@Data
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionVarValue {
    /**
     * The TEXT column lets values grow past a default-length string column.
     */
    @Column(columnDefinition="TEXT")
    private String varValue;
    private String varType;
}
