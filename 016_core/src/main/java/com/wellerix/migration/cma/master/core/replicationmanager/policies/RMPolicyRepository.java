/*
 * Spring Data repository shared by the RMPolicy subtypes. Its derived queries select one
 * transition's policies, either all of them, one page of them or only those in a set of states,
 * and it adds one bulk delete by transition.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.policies;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface RMPolicyRepository<T extends RMPolicy>
    extends
      JpaRepository<T, Long>,
      ExtendedJpaRepository<T> {

  Page<T> findAllByTransitionId(Long transitionId, Pageable pageable);

  List<T> findAllByTransitionIdAndRmPolicyStateIn(Long transitionId, List<RMPolicyState> rmPolicyStates);

  List<T> findAllByTransitionId(Long transitionId);

  /**
   * Following Spring Data's single-result rules, returns null when no policy in the transition has
   * that name and fails when more than one does.
   */
  T findByTransitionIdAndName(Long transitionId, String name);

  /**
   * The JPQL names RMPolicy rather than T, so the delete is not narrowed to T. Clearing the
   * persistence context afterwards keeps entities that were already loaded from outliving the bulk
   * delete.
   */
  @Modifying(clearAutomatically = true)
  @Query("delete from RMPolicy p where p.transitionId = ?1")
  void deleteByTransitionId(Long transitionId);
}
