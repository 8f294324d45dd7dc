/*
 * Composite key class for LabelVersion, whose field names and types mirror the entity's two @Id
 * fields.
 */
package com.wellerix.migration.cma.master.commons.domain.label;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LabelVersionPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
}
