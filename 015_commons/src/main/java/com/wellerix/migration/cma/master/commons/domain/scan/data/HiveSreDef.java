/*
 * Stores a definition keyed by a caller-assigned sreCode, with a name, report names, and a map
 * from field names to labels.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKeyColumn;

import java.util.Map;

import lombok.Data;

@Entity
@Data
public class HiveSreDef {
    /**
     * Not generated, so callers must set it before persisting.
     */
    @Id
    private Long sreCode;
    private String name;
    private String reportName;
    private String reportFileName;

    /**
     * Stored in hive_sre_def_columns_with_label with one row per entry: FIELD_NAME holds the key,
     * label holds the value, and sre_code points to the owner.
     */
    @ElementCollection
    @CollectionTable(name="hive_sre_def_columns_with_label", joinColumns=@JoinColumn(name="sre_code", referencedColumnName="sreCode"))
    @MapKeyColumn(name="FIELD_NAME")
    @Column(name="label")
    private Map<String, String> columnsWithLabel;

    public HiveSreDef() {
    }
}
