/*
 * Persists one file system change event, holding the action taken, when it completed and a
 * free-form text payload, with any subclass entity stored in the same table and told apart by
 * storageObjectType.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * The SINGLE_TABLE strategy keeps every subclass's fields in this one table, and the provider
 * writes the discriminator value itself, which is why the mapped field below is read-only.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "storageObjectType", discriminatorType = DiscriminatorType.STRING)
@SuperBuilder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FsChangeEvent {

    /**
     * The database identity column fills this on insert, so it stays null on an event that has
     * been built but not yet saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Enumerated(EnumType.STRING)
    private FSActionType actionType;

    private LocalDateTime completedAt;

    @Column(columnDefinition = "TEXT")
    private String payload;

    // Read-only view of the discriminator column
    @Column(insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private StorageObjectType storageObjectType;
}
