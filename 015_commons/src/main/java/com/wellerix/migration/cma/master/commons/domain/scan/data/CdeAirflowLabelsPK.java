/*
 * Composite key class for CdeAirflowLabels; its field names and types must match that entity's @Id
 * fields for JPA to map it.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of CdeAirflowLabels: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CdeAirflowLabelsPK implements Serializable {
    private Long labelId;
    private Integer labelVersionNo;
    private Long cdeAirflowId;
}
