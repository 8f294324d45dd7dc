/*
 * JPA entity that stores, for one transition id, three large text columns holding JSON strings: a
 * CDP config summary, an HDP config summary and the diff between them. Each row also gets a
 * creation time. Lombok generates the accessors, the builder and both constructors.
 */
package com.wellerix.migration.am2cm.server.transitions.config.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.Type;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class TransitionConfig {
    /**
     * The database assigns the id on insert through an identity column, so a row built without an
     * id gets one only after it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long transitionId;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String cdpConfigSummaryJSON;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String hdpConfigSummaryJSON;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String configSummariesDiffJSON;

    /**
     * Hibernate fills this on insert, and the column can never be null or updated afterwards.
     */
    @Column(nullable = false, updatable = false)
    @CreationTimestamp
    private LocalDateTime timestamp;
}
