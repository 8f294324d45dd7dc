/*
 * Stores a free-text description with a generated id, a managed cluster key stored inline, and a
 * sreCode number.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Getter
@Setter
public class HiveSreDescription {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Stored as a TEXT column, so descriptions have no varchar length cap.
     */
    @Column(columnDefinition = "TEXT")
    private String description;
    /**
     * Has no attribute overrides, so the columns take the embedded key's own field names.
     */
    @Embedded
    private ManagedClusterPK managedClusterId;
    /**
     * Plain column with no mapped relation to HiveSreDef.
     */
    private Long sreCode;
}
