/*
 * JPA entity holding one generated config summary record for a transition, with the CDP and HDP
 * summaries and their diff kept as JSON text columns.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain;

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
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class TransitionConfig {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long transitionId;

    /**
     * Lob plus Hibernate TextType map these JSON strings to a text column, so summaries of any
     * length fit.
     */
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
     * Hibernate sets this on insert, and updatable false keeps the creation time fixed afterwards.
     */
    @Column(nullable = false, updatable = false)
    @CreationTimestamp
    private LocalDateTime timestamp;

}
