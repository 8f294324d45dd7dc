/*
 * Child row naming one policy for a role; equality uses only policyName, so a role's set lists
 * each policy once.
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
public class RolePolicy {
    private String policyName;
}
