package com.wellerix.migration.cma.master.commons.domain.label;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A label that can be attached to scanned data and workloads. Labels are versioned: the items a
 * label tags are kept per LabelVersion, and latestVersionNo names the current one. Plan labels and
 * cluster labels share the label table, told apart by LABEL_TYPE.
 */
@Entity
@Table(name = "label", indexes = @Index(columnList = "name"))
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "LABEL_TYPE", discriminatorType = DiscriminatorType.STRING)
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class Label {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Names may be up to 2048 characters; the table index serves lookups by name.
     */
    @Column(length = 2048)
    private String name;

    private String color;

    private Integer latestVersionNo;

    /**
     * Read-only view of the version named by id and latestVersionNo; set latestVersionNo to move
     * the label to another version.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "id", referencedColumnName = "labelId", insertable = false, updatable = false),
            @JoinColumn(name = "latestVersionNo", referencedColumnName = "labelVersionNo", insertable = false, updatable = false)
    })
    private LabelVersion latestVersion;
}
