/*
 * Defines an sre code's display name, report names and a labelled set of columns; HiveSreMapper
 * reduces it to a view of code and name.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;

import lombok.Data;

@Entity
@Data
public class HiveSreDef {
    @Id
    private Long sreCode;
    private String name;
    private String reportName;
    private String reportFileName;
    /**
     * Labels live in a separate table joined on sre_code, one row per entry keyed by FIELD_NAME; a
     * field name can hold only one label.
     */
    @ElementCollection
    @CollectionTable(name = "hive_sre_def_columns_with_label", joinColumns = @JoinColumn(name = "sre_code", referencedColumnName = "sreCode"))
    @MapKeyColumn(name = "FIELD_NAME")
    @Column(name = "label")
    private Map<String, String> columnsWithLabel;
}
