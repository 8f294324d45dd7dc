/*
 * JPA entity for table hive_sql_file_labels, where each row links a label at a given version
 * number to a Hive SQL file keyed by server, cluster and hashed path. Its five @Id fields form a
 * composite key, and @IdClass requires HiveSQLFileLabelsPK to have fields with the same names and
 * types.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.domain.label.Label;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@IdClass(HiveSQLFileLabelsPK.class)
@Table(name="hive_sql_file_labels")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class HiveSQLFileLabels {

    /**
     * labelId is also the join column for label, and that link cannot insert or update it, so a
     * row's label is set through this field.
     */
    @Id
    private Long                        labelId;
    @Id
    private Integer                     labelVersionNo;
    @Id
    private Long                        hiveSqlFileServerId;
    @Id
    private String                      hiveSqlFileClusterId;
    @Id
    private String                      hiveSqlFileHashedPath;

    // Link to label
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private Label label;

}
