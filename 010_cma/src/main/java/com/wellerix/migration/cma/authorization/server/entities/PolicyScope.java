/*
 * Child row of a policy holding one scope name, with no id of its own; equality covers only
 * scopeName, so a scope set keeps each name once.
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
public class PolicyScope {
    private String scopeName;
}
