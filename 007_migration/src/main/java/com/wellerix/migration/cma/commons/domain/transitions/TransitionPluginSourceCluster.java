/*
 * Maps a plugin type and runtime version to the plugin that serves it, with display names, icons,
 * server details and a default flag. The pair of type and runtimeVersion forms the key, and the
 * plugin row is joined read-only through transitionPluginId.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.hibernate.Hibernate;

/**
 * Many to One mapping with Transition plugin . Type and Runtime version
 *
 * <p>
 *     This table join the source cluster with the list of possible transition plugins
 * </p>
 */
@NoArgsConstructor @AllArgsConstructor
@Entity
@IdClass(value = TransitionPluginSourceClusterPK.class)
@Builder
@ToString
@Data
public class TransitionPluginSourceCluster {

    @Id
    private String type;

    @Id
    private String runtimeVersion;

    private String runtimeName;
    private String name;

    private String svgIcon;

    /**
     * This is the only writable link to the plugin, because the association below reads this
     * column but never writes it.
     */
    private String transitionPluginId;


    private String serverName;
    private String serverSvgIcon;
    private String serverVersion;


    private boolean isDefault;



    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPluginSourceCluster that = (TransitionPluginSourceCluster) o;
        // Rows with either key part null never equal another instance, so unsaved rows stay
        // distinct.
        return type != null && Objects.equals(type, that.type)
                && runtimeVersion != null && Objects.equals(runtimeVersion, that.runtimeVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same two key fields that equals compares, so Lombok does not generate its own
        // version.
        return Objects.hash(type, runtimeVersion);
    }

}
