/*
 * Maps one transition row to JPA. Scalar columns hold the plan, the source and target server and
 * cluster ids, a percent value and the inventory and extra-vars paths. Read-only associations
 * reuse those same columns to load the Plan, Servers, ManagedClusters and TransitionType. Child
 * collections are owned by the child side through its transition field and cascade every operation
 * from here. Identity follows the database id alone, with a hash fixed per class.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.converters.TransitionAdditionalParamConverter;
import com.wellerix.migration.cma.master.commons.domain.ClusterRoleType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.OrderBy;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * An execution of a migration plan version: moves the plan's selection from the source managed
 * cluster to the target one through steps, actions and vars. Only the plain id and version fields
 * are written; every association below is read-only and loaded from them, so change a link by
 * setting the field, not the object.
 */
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

    @Column(columnDefinition = "TEXT")
    private String description;

    /**
     * Stored as the enum name. The transitionType mapping reads this same column, so that name has
     * to equal a TransitionType id for the link to load.
     */
    @Enumerated(EnumType.STRING)
    private TransitionTypes type;

    /**
     * The plan is joined on planId alone, so planVersionNo plays no part in which Plan is loaded.
     */
    private Long planId;
    private Integer planVersionNo;

    /**
     * sourceServerId feeds both sourceServer and, together with sourceClusterId, source; the
     * target ids below play the same role for targetServer and target.
     */
    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;

    /**
     * The cluster type of the target when the transition was created.
     */
    private String targetTypeId;

    private String inventoryFilePath;
    private String extraVarsFilePath;

    /**
     * The builder leaves this at 0 unless it is set.
     */
    @Builder.Default
    private int percent = 0;

    /**
     * Set when the plan changed after the transition was generated, so its steps and vars must be
     * generated again.
     */
    private Boolean regenerationNeeded;

    /**
     * Which side's Replication Manager runs the transition's replication policies; decided on the
     * first use and kept.
     */
    @Enumerated(EnumType.STRING)
    private ClusterRoleType replicationmanagerOrigin;

    /**
     * Kept in one TEXT column: the converter turns the object into text on write and back on read.
     */
    @Convert(converter = TransitionAdditionalParamConverter.class)
    @Column(columnDefinition = "TEXT")
    private TransitionAdditionalParam additionalParam;

    //<editor-fold desc="Mappings">
    @ManyToOne
    @JoinColumn(name = "type", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionType transitionType;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "planId", referencedColumnName = "id", insertable = false, updatable = false)
    private Plan plan;

    /**
     * mappedBy leaves the foreign key to each child's transition field, so a child added here must
     * also point back to this transition. CascadeType.ALL persists and removes the children along
     * with it.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionSection> sections;

    /**
     * Loaded sorted by step id ascending. Unlike the collections below, the steps are not left out
     * of JSON.
     */
    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;

    @ManyToOne
    @JoinColumn(name = "sourceServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private Server sourceServer;

    @ManyToOne
    @JoinColumn(name = "targetServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private Server targetServer;

    /**
     * Excluded from both toString and JSON, so printing or serializing a transition does not walk
     * these children.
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
    private List<TransitionUserSetting> transitionUserSettings;

    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionUIFieldType> transitionUIFieldTypes;

    /**
     * Found by the label row whose transition_id equals this id; cascade still passes persist and
     * remove on to it.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "id", referencedColumnName = "transition_id", insertable = false, updatable = false)
    private TransitionLabelData transitionLabelData;

    //key: sourceServerId + sourceClusterId
    @ManyToOne
    @JoinColumns({
            // Both columns must match a ManagedCluster's serverId and clusterId; the target below
            // is matched the same way.
            @JoinColumn(name = "sourceServerId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "sourceClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
    })
    private ManagedCluster source;

    //key: targetServerId + targetClusterId
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "targetServerId", referencedColumnName = "serverId", insertable = false, updatable = false),
            @JoinColumn(name = "targetClusterId", referencedColumnName = "clusterId", insertable = false, updatable = false),
    })
    private ManagedCluster target;
    //</editor-fold>

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same
        // row compare by id.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        Transition that = (Transition) o;
        // An unsaved instance (null id) equals only itself.
        return id != null && Objects.equals(id, that.getId());
    }

    @Override
    public int hashCode() {
        // The hash depends only on the class, so it stays the same when persist assigns the id;
        // every transition lands in one hash bucket.
        return Hibernate.getClass(this).hashCode();
    }
}
