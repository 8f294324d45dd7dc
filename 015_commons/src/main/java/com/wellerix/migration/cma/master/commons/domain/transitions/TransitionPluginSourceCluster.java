/*
 * Records one source cluster kind a transition plugin can read from, with a runtime name, a server
 * version and a default flag. It is keyed by cluster type, runtime version and the owning plugin
 * id. The plain type and transitionPluginId fields write those columns, while the clusterType and
 * transitionPlugin links only read them.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@ToString(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TransitionPluginSourceClusterPK.class)
public class TransitionPluginSourceCluster {

    /**
     * This field writes the same column that the clusterType link below reads.
     */
    @Id
    @Getter
    @Setter
    @ToString.Include
    private String type;

    @Id
    @Getter
    @Setter
    @ToString.Include
    private String runtimeVersion;

    @Id
    @Getter
    @Setter
    @ToString.Include
    private String transitionPluginId;

    @Getter
    @Setter
    @ToString.Include
    private String runtimeName;

    @Getter
    @Setter
    @ToString.Include
    private String serverVersion;

    @Getter
    @Setter
    @ToString.Include
    private boolean isDefault;

    /**
     * The link is neither insertable nor updatable because the type key field already writes this
     * column, so setting clusterType alone does not change the stored type.
     */
    @Getter
    @Setter
    @ToString.Include
    @ManyToOne
    @JoinColumn(name = "type", insertable = false, updatable = false)
    private ClusterType clusterType;

    @Getter
    @Setter
    @ToString.Include
    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;


    /**
     * Compares only type and runtimeVersion and leaves transitionPluginId out. Both must be
     * non-null, so an entry lacking either equals only itself. For example, type "x" with
     * runtimeVersion "1.0" under two different plugins compare equal.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPluginSourceCluster that = (TransitionPluginSourceCluster) o;
        return type != null && Objects.equals(type, that.type) && runtimeVersion != null
            && Objects.equals(runtimeVersion, that.runtimeVersion);
    }

    /**
     * Hashes the same two fields that equals compares, so entries that compare equal get the same
     * hash.
     */
    public int hashCode() {
        return Objects.hash(type, runtimeVersion);
    }
}
