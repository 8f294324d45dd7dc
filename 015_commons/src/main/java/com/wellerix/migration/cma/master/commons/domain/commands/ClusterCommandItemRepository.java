/*
 * Spring Data repository for ClusterCommandItem, keyed by its four-part ClusterCommandItemPK; it
 * adds nothing to the inherited JpaRepository methods.
 */
package com.wellerix.migration.cma.master.commons.domain.commands;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClusterCommandItemRepository extends JpaRepository<ClusterCommandItem, ClusterCommandItemPK> {
}
