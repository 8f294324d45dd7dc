package com.wellerix.migration.cma.master.commons.domain.storage;

import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A named storage layout (the folders to create) for one storage protocol. Templates loaded at
 * start-up are created by "SYSTEM"; users add their own.
 */
@Entity
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StorageLayoutTemplate {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(unique = true)
    private String name;

    @Enumerated(EnumType.STRING)
    private StorageProtocolType storageProtocolType;

    @Column(columnDefinition = "TEXT")
    private String template;

    private String createdBy;
}
