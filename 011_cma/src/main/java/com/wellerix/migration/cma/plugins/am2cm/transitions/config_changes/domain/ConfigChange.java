/*
 * JPA entity for one configuration difference within a service, component and config type, pairing
 * an hdp7 key and value with a cm key and value. Its foreign key to the owning
 * TransitionConfigChange is declared on that parent, not as a field here.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain;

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

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class ConfigChange {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored by constant name, so renaming a ConfigChangeType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private ConfigChangeType overrideType;

    private String service;

    private String component;

    private String configType;

    private String hdp7Key;

    private String hdp7Value;

    private String cmKey;

    private String cmValue;

    private String hostNames;
}
