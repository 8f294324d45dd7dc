/*
 * Persists one Ranger policy of a source cluster together with its grant items and resources, and
 * derives two views of those resources. Items and resources are child entities that own the link
 * through their policy field. They are saved and deleted with the policy, and a child dropped from
 * its set is deleted as an orphan. buildResourcesMap regroups resources by type in iteration
 * order. computeResourceSignature builds a sorted string that ignores insertion order and
 * duplicates, so two policies with the same type and value pairs get the same signature.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// =============================================================================
// RangerPolicy — a Ranger policy of a source cluster
//
// =============================================================================
@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Table
public class RangerPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    /**
     * Uses the same column names as the cluster key of RangerIdentity, so both tables are keyed by
     * cluster in the same way.
     */
    @Embedded
	@AttributeOverrides({ @AttributeOverride(name = "serverId", column = @Column(name = "source_server_id", nullable = false)),
			@AttributeOverride(name = "clusterId", column = @Column(name = "source_cluster_id", nullable = false)) })
	private ClusterPK sourceClusterId;
    
    // ── source identity ────────────────────────────────────────────

    @Column(nullable = false, length = 255)
    private String serviceName;

    /**
     * Stored by constant name; 64 characters bounds the longest name the column accepts.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 64)
    private RangerServiceType serviceType;

    // ── policy metadata ────────────────────────────────────────────

    @Column(nullable = false, length = 512)
    private String policyName;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 32)
    private RangerPolicyType policyType;

    /**
     * The wrapper type lets Java hold null, but the column is non-null, so this must be set before
     * the entity is saved.
     */
    @Column(nullable = false)
    private Boolean isEnabled;

    @Column(length = 1024)
    private String description;

    @Column(length = 1024)
    private String labels;

    /** Policy id (may be null) */
    private Long policyId;

    private LocalDateTime createdAt;

    // ── relationships ──────────────────────────────────────────────

    @OneToMany(mappedBy = "policy", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @Builder.Default
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<RangerPolicyItem> policyItems = new LinkedHashSet<>();

    /**
     * Builder.Default keeps builder-made policies starting with an empty set instead of null.
     * Excluding the set from equals, hashCode and toString keeps those methods from touching the
     * lazy collection.
     */
    @OneToMany(mappedBy = "policy", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @Builder.Default
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<RangerPolicyResource> resources = new LinkedHashSet<>();

    /**
     * A read-only link: rangerPolicyId sits on the labels table and is never written from here,
     * and JSON output skips it. It has no default, so a built instance holds null.
     */
    @JsonIgnore
    @OneToMany
    @JoinColumn(name = "rangerPolicyId", referencedColumnName = "id", insertable = false, updatable = false)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    Set<RangerPolicyLabels> labelVersions;

    // ── helpers ────────────────────────────────────────────────────

    /**
     * Returns the resources grouped by resource type, each with its values and
     * its exclude/recursive flags.
     */
    public Map<String, Map<String, Object>> buildResourcesMap() {
        // LinkedHashMap keeps resource types in the order they are first seen.
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (resources == null) return result;
        for (RangerPolicyResource r : resources) {
            // Flags come from the first resource of each type; later ones only add their value.
            // For example, (path,/a,false,true) then (path,/b,true,true) gives path with values
            // [/a, /b], isExcludes false and isRecursive true.
            result.computeIfAbsent(r.getResourceType(), k -> {
                Map<String, Object> def = new LinkedHashMap<>();
                def.put("values", new ArrayList<>());
                def.put("isExcludes", r.getIsExcludes());
                def.put("isRecursive", r.getIsRecursive());
                return def;
            });
            @SuppressWarnings("unchecked")
            List<String> vals = (List<String>) result.get(r.getResourceType()).get("values");
            vals.add(r.getResourceValue());
        }
        return result;
    }

    /**
     * Signature of the resources, with types and values in sorted order.
     */
    public String computeResourceSignature() {
        // Null and empty resources both give the empty string.
        if (resources == null || resources.isEmpty()) return "";
        // TreeMap and TreeSet sort both types and values and drop repeated values. For example,
        // db=b, table=t, db=a, db=b yields "db=[a, b];table=[t]", where each value set prints in
        // its toString form.
        Map<String, TreeSet<String>> grouped = new TreeMap<>();
        for (RangerPolicyResource r : resources) {
            grouped.computeIfAbsent(r.getResourceType(), k -> new TreeSet<>())
                   .add(r.getResourceValue());
        }
        return grouped.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(";"));
    }
    
}
