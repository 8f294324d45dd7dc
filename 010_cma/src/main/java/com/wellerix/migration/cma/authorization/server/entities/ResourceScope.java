/*
 * Table-mapped holder of one scope name; without generated equals and hashCode, instances compare
 * by identity, so sets keep duplicate names.
 */
package com.wellerix.migration.cma.authorization.server.entities;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.relational.core.mapping.Table;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table
public class ResourceScope {
    private String scopeName;
}
