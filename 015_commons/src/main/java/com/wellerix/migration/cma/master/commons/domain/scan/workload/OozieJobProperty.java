/*
 * Holds Oozie job properties as key/value rows in one table shared with its subclasses. The
 * propertyType column tells the subclasses apart, and rows of this class carry SCANNED.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * One key/value property of an Oozie job found on a source cluster. Rows with transitionId 0 are
 * the scanned values shared by all transitions; subclasses hold per-transition copies.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "propertyType", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("SCANNED")
@SuperBuilder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class OozieJobProperty {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long serverId;
    private String clusterId;

    @lombok.Builder.Default
    private Long transitionId = 0L;

    @Column(length = 4096)
    private String path;

    /**
     * Mapped to property_key instead of key, a reserved word in several SQL databases; the column
     * is capped at 250 characters.
     */
    @Column(name = "property_key", length = 250)
    private String key;

    /**
     * Likewise mapped to property_value, and stored as TEXT so long values fit.
     */
    @Column(columnDefinition = "TEXT", name = "property_value")
    private String value;
}
