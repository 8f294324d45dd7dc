/*
 * Persists a source cluster offered by a transition plugin, keyed jointly by type and runtime
 * version through the companion key class. The plugin link is read through transitionPluginId,
 * while the many-to-one join maps that same column read-only.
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

@Entity
@IdClass(TransitionPluginSourceClusterPK.class)
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
public class TransitionPluginSourceCluster {

    @Id
    private String type;

    @Id
    private String runtimeVersion;

    private String runtimeName;
    private String name;
    private String svgIcon;

    /**
     * Setting this id is what writes the plugin link, since the join below never inserts or
     * updates the column.
     */
    private String transitionPluginId;
    private String serverName;
    private String serverSvgIcon;
    private String serverVersion;

    private boolean isDefault;
    private boolean configureSsh;


    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        TransitionPluginSourceCluster that = (TransitionPluginSourceCluster) o;
        // Both key parts must be non-null, so two unsaved rows missing either part are unequal
        // unless they are the same instance.
        return type != null && Objects.equals(type, that.type)
                && runtimeVersion != null && Objects.equals(runtimeVersion, that.runtimeVersion);
    }

    @Override
    public int hashCode() {
        // Hashes on the key fields, so changing type or runtimeVersion after adding the row to a
        // hash set loses the entry.
        return Objects.hash(type, runtimeVersion);
    }
}
