/*
 * Spring Data JPA repository for RangerPolicyItem rows, with a derived query that lists the items
 * of one policy id.
 */
package com.wellerix.migration.cma.master.core.ranger;

import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RangerPolicyItemRepository
        extends JpaRepository<RangerPolicyItem, Long> {

    List<RangerPolicyItem> findAllByPolicyId(Long policyId);
}
