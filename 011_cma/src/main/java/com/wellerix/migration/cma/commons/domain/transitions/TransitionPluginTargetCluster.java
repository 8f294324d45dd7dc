/*
 * Maps a JPA entity keyed by a target type and runtime version, holding the version, repository
 * and plugin details for that pair. Its target type and transition plugin are loaded through
 * read-only joins on the same columns as the scalar type and transitionPluginId fields, so those
 * scalar fields decide what gets stored. Source runtime rows point back to it and are persisted,
 * merged and detached along with it.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.targets.TargetType;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@IdClass(TransitionPluginTargetClusterPK.class)
public class TransitionPluginTargetCluster {

    /**
     * Part of the composite key with runtimeVersion; it is stored as the enum constant's name, so
     * renaming a constant no longer matches existing rows.
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TargetTypeId type;

    @Id
    private String runtimeVersion;
    private String runtimeName;
    private String repoUrl;
    private String fullVersion;
    private String gplVersion;
    private String transitionPluginId;



    private String serverVersion;
    private boolean isDefault;

    /**
     * Shares the type column with the key field and is read-only, so setting only this association
     * stores nothing; the type field must be set.
     */
    @ManyToOne
    @JoinColumn(name = "type", referencedColumnName = "type", insertable = false, updatable = false)
    private TargetType targetType;


    /**
     * Owned by the source runtime side. Excluding it keeps toString from loading the collection.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPluginTargetCluster", cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.DETACH})
    private List<TransitionPluginTargetClusterSourceRuntime> minSourceRuntimeVersions;

    /**
     * Read-only. To change the stored plugin, change transitionPluginId.
     */
    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;


    /**
     * An instance with a null key part equals only itself. Hibernate.getClass lets a proxy match
     * its loaded entity.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPluginTargetCluster that = (TransitionPluginTargetCluster) o;
        return type != null && Objects.equals(type, that.type) && runtimeVersion != null && Objects.equals(runtimeVersion, that.runtimeVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, runtimeVersion);
    }

    /**
     * @return The repository base URL of the target type's cluster manager server.
     */
    @Transient
    public String getClusterManagerRepoBaseUrl() {
        return targetType.getServer().getRepoBaseUrl();
    }

}
