/*
 * Records one scanned HBase table within a cluster, keyed by a generated id and linked to its
 * label versions and to the HBaseRMPolicy entities that list it. Equality follows the persistent
 * id so that Hibernate proxies and loaded instances compare alike.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.rm.HBaseRMPolicy;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Table(indexes = {
        @Index(columnList = "name, tableName")
})
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Setter
@Getter
public class HBaseTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The cluster key is embedded, so its fields become columns of this table rather than a join.
    @Embedded
    private ClusterPK clusterId;

    @Column
    private String name;

    @Column
    private String tableName;

    @Column(columnDefinition = "TEXT")
    private String description;

    private Long tableSize;

    private String tableType;

    // The join on hbaseTableId is read-only from this side, so the links are written through
    // HBaseTableLabels rows rather than through this set.
    @JsonIgnore
    @OneToMany
    @JoinColumn(name = "hbaseTableId", referencedColumnName = "id", insertable = false, updatable = false)
    Set<HBaseTableLabels> labelVersions;

    // The hBaseTables field on HBaseRMPolicy owns this many-to-many, so changes made only to this
    // list are not saved.
    @JsonIgnore
    @ManyToMany(mappedBy = "hBaseTables")
    private List<HBaseRMPolicy> rmPolicies;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and a loaded entity of the same
        // class can still be equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        HBaseTable that = (HBaseTable) o;
        // An unsaved instance with a null id equals only itself, through the identity check above.
        return id != null && Objects.equals(id, that.getId());
    }

    @Override
    public int hashCode() {
        // A constant hash per class stays the same when the id is assigned on persist, so an
        // entity added to a HashSet before saving can still be found.
        return Hibernate.getClass(this).hashCode();
    }
}
