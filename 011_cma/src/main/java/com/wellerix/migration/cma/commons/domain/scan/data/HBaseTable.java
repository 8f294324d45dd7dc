/*
 * JPA entity for one HBase table recorded for a source cluster, identified by a database-generated
 * id. The cluster key is embedded, so its columns sit in this table's own row. Labels and
 * HBaseRMPolicy links are owned by those entities through mappedBy, so a link is saved only when
 * it is changed on their side. Both link collections are kept out of JSON, and equality follows
 * the id.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HBaseRMPolicy;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.ManyToMany;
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

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity
@ToString
@Table(
        indexes = {
            @Index(columnList = "name, tableName"),
        })
public class HBaseTable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded private SourceClusterPK sourceClusterId;

    @Column(columnDefinition = "TEXT")
    private String name;

    @Column(columnDefinition = "TEXT")
    private String tableName;

    @Column(columnDefinition = "TEXT")
    private String description;

    // Eager fetch loads the labels together with every table row, so callers can read them after
    // the session closes.
    @JsonIgnore
    @ManyToMany(mappedBy = "hBaseTables", fetch = FetchType.EAGER)
    Set<Label> labels;

    // No fetch type is set, so these policies load lazily under the JPA default for many-to-many
    // links.
    @JsonIgnore
    @ManyToMany(mappedBy = "hBaseTables")
    private List<HBaseRMPolicy> rmPolicies;

    // --------------- For JPA --------------
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and its loaded entity count as the
        // same class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        HBaseTable that = (HBaseTable) o;
        // A row not yet saved has a null id and so equals only itself, even if another new row has
        // the same name.
        return id != null && Objects.equals(id, that.getId());
    }

    @Override
    public int hashCode() {
        // The hash comes from the class alone, so it stays the same when persist assigns the id
        // and the entity stays findable in hash sets.
        return Hibernate.getClass(this).hashCode();
    }
    // ---------------------------------------
}
