package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.label.Label;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Assigns a label version to a Ozone location. The key is label, label version and location, so a
 * location holds at most one row per label version.
 */
@Entity
@IdClass(OzoneLocationLabelsPK.class)
@Table(name = "ozone_location_labels")
@Builder
@NoArgsConstructor
@Getter
@Setter
@AllArgsConstructor
public class OzoneLocationLabels {
    @Id
    private Long labelId;
    @Id
    private Integer labelVersionNo;
    @Id
    private Long ozoneLocationId;

    /**
     * Read-only, lazily loaded view of labelId. Set labelId to change the label.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private Label label;
}
