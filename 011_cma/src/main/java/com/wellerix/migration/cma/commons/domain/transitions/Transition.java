/*
 * Persists a migration transition: its name, type and versions, the source and target server and
 * cluster it moves between, its progress percent and whether its Ansible data must be regenerated.
 * The plain id and key columns are the writable fields. The many-to-one mappings over those same
 * columns are read-only views resolved from them. Each one-to-many collection is mapped by the
 * child's transition field and cascades every operation from here, so saving or deleting a
 * transition saves or deletes its settings, sections, steps, actions, vars and UI field types.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.OrderBy;
import jakarta.persistence.PrimaryKeyJoinColumn;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Getter
@Builder
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class Transition {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String version;

    /**
     * Stored by constant name. The transitionType mapping joins this same column against
     * TransitionType's id, so those ids must equal the stored names.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes type;

    /**
     * Paired with sourceRuntimeVersion, this selects the TransitionPluginSourceCluster row whose
     * type and runtimeVersion match.
     */
    private String sourceVersion;
    private String targetVersion;

    /**
     * One column drives both the sourceServer and source mappings, and both are read-only, so the
     * source is changed by setting these ids.
     */
    private Long sourceServerId;
    private String sourceClusterId;

    /**
     * Together with targetClusterId, this keys the Target mapping. targetTypeId with targetVersion
     * keys the target plugin cluster definition.
     */
    private Long targetServerId;
    private String targetClusterId;
    private String targetTypeId;

    private String sourceRuntimeVersion;
    private String inventoryFilePath;
    private String extraVarsFilePath;

    @Builder.Default
    private int percent = 0;

    /**
     * Plugin-specific choices made when the transition was created; stored as JSON text.
     */
    @Column(columnDefinition = "TEXT")
    private TransitionAdditionalParam additionalParam;

    /**
     * Set when inputs changed after the Ansible data was generated, so it must be generated again.
     */
    @Builder.Default
    private Boolean regenerationNeeded = false;

    @ToString.Exclude
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionUserSetting> transitionUserSettings;

    /**
     * The labels and datasets picked for the transition; shares the transition's id.
     */
    @JsonIgnore
    @ToString.Exclude
    @OneToOne(cascade = CascadeType.ALL)
    @PrimaryKeyJoinColumn
    private TransitionLabelData transitionLabelData;

    //<editor-fold desc="Mappings">
    @ManyToOne
    @JoinColumn(name = "type", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @ToString.Exclude
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionSection> sections;

    /**
     * Steps load in ascending generated id.
     */
    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;

    /**
     * There is no cascade here, unlike targetServer, so the source server row must already exist.
     */
    @ManyToOne
    @JoinColumn(name = "sourceServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private SourceServer sourceServer;

    //For target server, need cascade to persisit target server. Not removal: the server and its
    //clusters stay when a transition is deleted.
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "targetServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private TargetServer targetServer;

    /**
     * The child's own transition mapping is read-only, so a cascaded action is linked by its
     * transitionId, not by being added to this list.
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

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            // The pairing differs from the target definition. Here the version column matches
            // type, while below the type id matches type and the version matches runtimeVersion.
            @JoinColumn(name = "sourceVersion", referencedColumnName = "type", insertable = false, updatable = false),
            @JoinColumn(name = "sourceRuntimeVersion", referencedColumnName = "runtimeVersion", insertable = false, updatable = false)
    })
    private TransitionPluginSourceCluster transitionPluginSourceClusterDef;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetTypeId", referencedColumnName = "type", insertable = false, updatable = false),
            @JoinColumn(name = "targetVersion", referencedColumnName = "runtimeVersion", insertable = false, updatable = false)
    })
    private TransitionPluginTargetCluster transitionPluginTargetClusterDef;


    //</editor-fold>

    //key: sourceServerId + sourceClusterId
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "sourceServerId", referencedColumnName = "sourceServerId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "sourceClusterId", insertable = false, updatable = false),
    })
    private Source source;

    //key: targetServerId + targetClusterId
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "targetServerId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId", referencedColumnName = "targetClusterId", insertable = false, updatable = false),
    })
    private Target target;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        Transition that = (Transition) o;
        return id != null && Objects.equals(id, that.getId());
    }

    @Override
    public int hashCode() {
        // This uses the same proxy-resolved class as equals, so a proxy and a loaded instance hash
        // alike.
        return Hibernate.getClass(this).hashCode();
    }
}
