/*
 * Key of an Ozone location's mapping in one plan version; its fields must match the @Id fields of
 * OzoneLocationMap by name and type.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OzoneLocationMap: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneLocationMapPK implements Serializable {
    private Long ozoneLocationId;
    private Long planId;
    private Integer planVersionNo;
}
