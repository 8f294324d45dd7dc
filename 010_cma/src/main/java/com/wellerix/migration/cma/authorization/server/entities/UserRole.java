/*
 * Child row naming one role by roleName, with no id; equality covers only that name, so duplicates
 * collapse in a set.
 */
package com.wellerix.migration.cma.authorization.server.entities;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.relational.core.mapping.Table;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table
public class UserRole {
    private String roleName;
}
