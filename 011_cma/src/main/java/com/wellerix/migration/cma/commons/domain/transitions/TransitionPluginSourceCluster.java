/*
 * JPA entity for one source cluster a transition plugin supports, keyed by source type plus
 * runtime version through TransitionPluginSourceClusterPK. The type and transitionPluginId columns
 * are written only through the plain fields, while the sourceType and transitionPlugin links reuse
 * those columns read-only, so setting a link object alone does not change the stored row.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.sources.SourceType;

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

@Setter
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@IdClass(TransitionPluginSourceClusterPK.class)
public class TransitionPluginSourceCluster {
    @Id
    private String type;
    @Id
    private String runtimeVersion;
    private String runtimeName;
    private String transitionPluginId;
    private String serverVersion;
    private boolean isDefault;
    @ManyToOne
    @JoinColumn(name = "type", insertable = false, updatable = false)
    private SourceType sourceType;
    @ManyToOne
    @JoinColumn(name = "transitionPluginId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionPlugin transitionPlugin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionPluginSourceCluster that = (TransitionPluginSourceCluster) o;
        // Equal only when both key parts are non-null and match, so an instance missing either
        // part equals only itself.
        return type != null && Objects.equals(type, that.type) && runtimeVersion != null && Objects.equals(runtimeVersion, that.runtimeVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, runtimeVersion);
    }
}
