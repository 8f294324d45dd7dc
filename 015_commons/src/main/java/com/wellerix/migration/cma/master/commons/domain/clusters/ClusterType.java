/*
 * JPA entity describing one kind of cluster, keyed by a ClusterTypeId stored by name. It holds
 * display text, SSH defaults, its class, the clusters of this kind and three lazily loaded
 * definition lists, each kept in its own table. The classId field is the writable copy of the join
 * column; typeClass reads the same column but never writes it, so changing the class means setting
 * classId. Equality follows the identifier while hashing follows only the class, so an instance
 * keeps its hash when its type is set later.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.domain.servers.ServerCreationDefinition;
import com.wellerix.migration.cma.master.commons.domain.servers.ServerInstanceDefinition;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetClusterHostsDefinition;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetServerDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.UniqueConstraint;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.hibernate.proxy.HibernateProxy;

@SuppressWarnings("PMD.ExcessiveImports")
@Entity
@Getter
@Setter
@ToString
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterType {

	/**
	 * Primary key stored as the enum constant's name, so renaming a constant breaks the match with
	 * existing rows.
	 */
	@Id
    @Enumerated(EnumType.STRING)
    protected ClusterTypeId type;

    /**
     * Holds the classId column value that typeClass joins on; this is the field that gets written,
     * since that relation is read-only.
     */
    @Enumerated(EnumType.STRING)
    private ClusterTypeClassId classId;

    private String name;
    
    private String shortName;

    private String svgIcon;

    private boolean configureSsh;

    private boolean autoConfigureSsh;

    private int defaultSshPort;

    private String defaultSshUser;

    /**
     * Read-only view of the class row sharing classId, left out of JSON output; setting it alone
     * changes nothing in the database.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "classId", referencedColumnName = "classId",
                insertable = false, updatable = false)
    private ClusterTypeClass typeClass;

    /**
     * Inverse side: ManagedCluster's clusterType field owns the foreign key, so adding to this
     * list without setting that field persists nothing. Excluded from toString so printing a type
     * doesn't load its clusters.
     */
    @JsonManagedReference
    @OneToMany(mappedBy = "clusterType")
    @ToString.Exclude
    private List<ManagedCluster> managedClusters;

    /**
     * Renames the embedded columns; without it the embedded name and svgIcon would map to the same
     * columns as this entity's own name and svgIcon.
     */
    @AttributeOverrides({
		    @AttributeOverride(name = "name", column = @Column(name = "server_name")),
		    @AttributeOverride(name = "svgIcon", column = @Column(name = "server_svg_icon")),
		    @AttributeOverride(name = "userFieldLabel", column = @Column(name = "server_user_field_label")),
		    @AttributeOverride(name = "passwordFieldLabel", column = @Column(name = "server_password_field_label")),
		    @AttributeOverride(name = "serverFieldLabel", column = @Column(name = "server_server_field_label")),
		    @AttributeOverride(name = "repoBaseUrl", column = @Column(name = "server_repo_base_url"))
	    }
    )
    @Embedded
    private TargetServerDefinition server;

    /**
     * Likewise moves the hosts definition's name off this entity's name column.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "name", column = @Column(name = "hosts_field_label")),
            @AttributeOverride(name = "description", column = @Column(name = "hosts_field_description"))
	    }
    )
    @Embedded
    private TargetClusterHostsDefinition hosts;

	/**
	 * Rows live in their own table keyed by this type's id; the unique constraint allows each
	 * type_option at most once per cluster type.
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "cluster_creation_definition",
					 joinColumns = @JoinColumn(name = "clusterTypeId", referencedColumnName = "type"),
					uniqueConstraints = @UniqueConstraint(columnNames = {"clusterTypeId", "type_option"})
	)
    private List<ClusterCreationDefinition> clusterCreationDefinitions;

	/**
	 * Same layout as the cluster definitions, with type_option again unique per cluster type.
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "server_creation_definition",
			joinColumns = @JoinColumn(name = "clusterTypeId", referencedColumnName = "type"),
			uniqueConstraints = @UniqueConstraint(columnNames = {"clusterTypeId", "type_option"})
	)
	private List<ServerCreationDefinition> serverCreationDefinitions;

	/**
	 * A Set, with apiUrl unique per cluster type, so at most one instance definition per API URL.
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "server_instance_definition",
			joinColumns = @JoinColumn(name = "clusterTypeId", referencedColumnName = "type"),
			uniqueConstraints = @UniqueConstraint(columnNames = {"clusterTypeId", "apiUrl"})
	)
	private Set<ServerInstanceDefinition> serverInstanceDefinitions;

    /**
     * Compares by identifier, resolving Hibernate proxies to their persistent class.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // A proxy's own class is a generated subclass, so the persistent class is compared
        // instead; otherwise a proxy and the loaded entity for the same row would never match.
        Class<?> oEffectiveClass = o instanceof HibernateProxy
                ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass()
                : o.getClass();
	    Class<?> thisEffectiveClass = this instanceof HibernateProxy
			    ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass()
			    : this.getClass();
	    if (thisEffectiveClass != oEffectiveClass) return false;
        ClusterType that = (ClusterType) o;
        // An entity with no type yet equals only itself: two new ClusterType objects with null
        // type are unequal even if every other field matches.
        return getType() != null &&
               Objects.equals(getType(), that.getType());
    }

    @Override
    public final int hashCode() {
		// Uses the class, not type, so the hash doesn't change when type is set after the object
		// is placed in a HashSet; all instances of the class share one hash.
		return this instanceof HibernateProxy
				? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass().hashCode()
				: this.getClass().hashCode();
    }

}
