/*
 * Single-field key class. @Data equality compares only the principal name.
 */
package com.wellerix.migration.cma.master.commons.domain.sources;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Id of ClusterKerberosPrincipal: the principal name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceKerberosPrincipalPK implements Serializable {
    private String principal;
}
