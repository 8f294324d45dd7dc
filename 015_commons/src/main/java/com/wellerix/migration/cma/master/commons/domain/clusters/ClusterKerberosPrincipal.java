package com.wellerix.migration.cma.master.commons.domain.clusters;

import com.wellerix.migration.cma.master.commons.domain.sources.SourceKerberosPrincipalPK;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A Kerberos principal known on a cluster. Clusters and scanned locations link to it through
 * their join tables by the principal name.
 */
@Entity
@IdClass(SourceKerberosPrincipalPK.class)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class ClusterKerberosPrincipal {

    @Id
    private String principal;
}
