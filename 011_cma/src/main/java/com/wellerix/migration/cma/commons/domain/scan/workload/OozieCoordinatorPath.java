/*
 * A JPA entity that links a bundle path to one of its coordinator paths within a source server and
 * cluster. Its four @Id fields make up the composite key, which OozieCoordinatorPathPK mirrors.
 * The same columns also feed a read-only many-to-one link to the OozieJobDefinition whose path
 * equals bundlePath.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@IdClass(OozieCoordinatorPathPK.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieCoordinatorPath {

    @Id
    private Long sourceServerId;
    @Id
    private String sourceClusterId;
    /**
     * TEXT lets long paths be stored without a length limit, and the value is part of the key.
     */
    @Id
    @Column(columnDefinition = "TEXT")
    private String bundlePath;
    @Id
    @Column(columnDefinition = "TEXT")
    private String coordinatorPath;

    /**
     * The join columns can't be inserted or updated, so the link is set by filling in the key
     * fields, not by assigning this reference. bundlePath is matched to the definition's path
     * column.
     */
    @ManyToOne
    @JoinColumns(
            value = {
                    @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
                    @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
                    @JoinColumn(name = "bundlePath", referencedColumnName = "path", insertable = false, updatable = false)
            })
    @ToString.Exclude
    private OozieJobDefinition oozieJobDefinition;

}
