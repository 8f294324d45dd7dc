/*
 * Maps a target cluster row keyed by the pair type plus runtimeVersion, along with its plugin and
 * the source runtime versions that can move onto it. The key pair is declared here and mirrored by
 * TransitionPluginTargetClusterPK through @IdClass, so both classes must keep the same field names
 * and types. The plugin link reuses the transitionPluginId column read-only, and the source
 * runtime list is owned by the child rows.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.Hibernate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Data
@NoArgsConstructor
@IdClass(TransitionPluginTargetClusterPK.class)
@AllArgsConstructor
@Builder
@ToString
public class TransitionPluginTargetCluster {

    @Id
    private String type;
    @Id
    private String runtimeVersion;
    private String runtimeName;
    private String repoUrl;
    private String name;
    private String svgIcon;
    private String fullVersion;
    private String gplVersion;
    /**
     * Holds the plugin foreign key itself; writes to this column only go through this field,
     * because the transitionPlugin association below is not insertable or updatable.
     */
    private String transitionPluginId;
    private String serverName;
    private String serverSvgIcon;
    private String serverVersion;
    private String clusterManagerRepoBaseUrl;
    private String hostsName;
    private String hostsDescription;
    private boolean isDefault;
    private String userFieldLabel;
    private String passwordFieldLabel;

    /**
     * Left out of toString so that printing neither loads the collection nor recurses through each
     * child's own cluster reference; persist, merge and detach cascade to the children but remove
     * does not.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transitionPluginTargetCluster",
            cascade = {CascadeType.PERSIST, CascadeType.MERGE,
                    CascadeType.DETACH})
    private List<TransitionPluginTargetClusterSourceRuntime> minSourceRuntimeVersions;

    /**
     * Read-only view of the plugin; assigning it alone leaves transitionPluginId unchanged, so the
     * two must be kept in step.
     */
    @ManyToOne
    @JoinColumn(name = "transitionPluginId",
            referencedColumnName = "id",
            insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    // Identity is the composite key only; unset keys never compare equal
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazily loaded proxy and a loaded instance of
        // the same row are compared on their keys instead of failing a plain getClass check.
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            TransitionPluginTargetCluster that = (TransitionPluginTargetCluster) o;
            return type != null && Objects.equals(type, that.type) && runtimeVersion != null
                    && Objects.equals(runtimeVersion, that.runtimeVersion);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the key pair, matching equals, so the hash stays stable while other columns
        // change.
        return Objects.hash(type, runtimeVersion);
    }

}
