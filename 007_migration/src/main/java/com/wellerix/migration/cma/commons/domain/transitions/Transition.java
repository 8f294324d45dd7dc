/*
 * Maps a migration transition to a table: plain scalar columns hold the server ids, versions and
 * type code. Read-only associations are joined over those same columns, so a link is changed by
 * setting the scalar field, not the associated object. Sections, steps, actions, variables and UI
 * field types each point back through their own transition field, and all entity operations
 * cascade to them. Equality follows the generated id and treats Hibernate proxies and loaded
 * instances as the same class.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class Transition {

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted, and
     * equals depends on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String version;

    /**
     * The enum name is written to the type column, and transitionType reads that same column as
     * the key of a TransitionType row.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes type;

    private String sourceVersion;
    private String targetVersion;

    /**
     * These id fields are the writable join columns; sourceServer and targetServer only read them.
     */
    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;
    private String targetTypeId;

    private String sourceRuntimeVersion;

    /**
     * Starts at 0 whether the object comes from the builder or from the no-argument constructor.
     */
    @Builder.Default
    private int percent = 0;

    /**
     * Read-only: assigning a TransitionType here is not stored; set type instead.
     */
    @ManyToOne
    @JoinColumn(name = "type", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @ToString.Exclude
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionSection> sections;

    /**
     * Loaded in ascending step id order.
     */
    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;

    @OneToOne
    @JoinColumn(name = "sourceServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private SourceServer sourceServer;

    /**
     * Persist, merge and remove cascade to the target server, but the link itself is written only
     * through targetServerId.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "targetServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private TargetServer targetServer;

    /**
     * Kept out of JSON output and toString, so neither walks these child collections.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionAction> transitionAction;

    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionVar> transitionVars;

    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionUIFieldType> transitionUIFieldTypes;

    // Joined on the composite key (type, runtimeVersion)
    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            // sourceVersion is matched against the plugin's type column and sourceRuntimeVersion
            // against its runtimeVersion.
            @JoinColumn(name = "sourceVersion", referencedColumnName = "type", insertable = false, updatable = false),
            @JoinColumn(name = "sourceRuntimeVersion", referencedColumnName = "runtimeVersion", insertable = false, updatable = false)
    })
    private TransitionPluginSourceCluster transitionPluginSourceClusterDef;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            // targetTypeId supplies the plugin type and targetVersion its runtime version.
            @JoinColumn(name = "targetTypeId", referencedColumnName = "type", insertable = false, updatable = false),
            @JoinColumn(name = "targetVersion", referencedColumnName = "runtimeVersion", insertable = false, updatable = false)
    })
    private TransitionPluginTargetCluster transitionPluginTargetClusterDef;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and the loaded entity of the same
        // row compare by id.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        Transition that = (Transition) o;
        // A transition with a null id is equal only to itself.
        return id != null && Objects.equals(id, that.id);
    }


    // Constant per class so the hash stays stable before and after the id is generated.
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }


}
