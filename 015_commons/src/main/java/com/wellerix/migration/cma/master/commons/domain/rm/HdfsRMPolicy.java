/*
 * Maps an HDFS replication policy as the "hdfs" subtype of RMPolicy. It holds a source path, a
 * root location reached through fsLocationId, a many-to-many set of covered locations, and two
 * snapshot links. Equality is identifier-based and proxy-aware, not Lombok-generated.
 */
package com.wellerix.migration.cma.master.commons.domain.rm;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;

import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@Entity
@DiscriminatorValue("hdfs")
public class HdfsRMPolicy extends RMPolicy {

    /**
     * Widened to 4096 characters so long HDFS paths fit in the column.
     */
    @Column(length = 4096)
    private String sourceHdfsPath;
    /**
     * This field is the only writable mapping of the fsLocationId column. To change rootLocation,
     * set this id.
     */
    private Long fsLocationId;
    private String mapreduceServiceName;

    /**
     * The mapping is read-only over fsLocationId and hidden from JSON output.
     */
    @JsonIgnore
    @OneToOne
    @JoinColumn(name = "fsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsLocation rootLocation;

    @JsonManagedReference
    @ManyToMany
    @JoinTable(name="HDFS_RM_POLICY_LOCATIONS",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "fs_location_id"))
    private Set<HdfsLocation> locations;

    /**
     * Read-only like rootLocation, because this entity never writes sourceBaseSnapshotId.
     */
    @ManyToOne
    @JsonIgnore
    @JoinColumn(name = "sourceBaseSnapshotId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsSnapshot sourceBaseSnapshot;

    @ManyToOne
    @JsonIgnore
    @JoinColumn(name = "sourceCurrentSnapshotId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsSnapshot sourceCurrentSnapshot;

    /**
     * A Hibernate proxy is compared by its persistent class rather than its proxy class. A lazily
     * loaded reference can then equal the loaded instance.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        final Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer()
                .getPersistentClass() : o.getClass();
        final Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer()
                .getPersistentClass() : this.getClass();
        if (thisEffectiveClass != oEffectiveClass) return false;
        HdfsRMPolicy that = (HdfsRMPolicy) o;
        // An unsaved policy with a null id equals only itself. Two new builders are unequal even
        // with identical fields.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    /**
     * The hash depends only on the class, so it stays the same when persisting assigns an id. All
     * HdfsRMPolicy instances share one bucket.
     */
    @Override
    public final int hashCode() {
        return this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer()
                .getPersistentClass().hashCode() : getClass().hashCode();
    }
}
