package com.wellerix.migration.cma.authorization.server.federation.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A policy inside a role authority: the scopes (HTTP verbs) it allows on one resource. Serialized
 * inside CmaRole's authority JSON and the token claim, so field changes alter both.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CmaPolicy implements Serializable {

    private String name;

    private String resource;

    private List<String> scopes;
}
