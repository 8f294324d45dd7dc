/*
 * Spring Data JPA queries for labels, mostly scoped to a source key; the two native queries scope
 * by transition instead, through the TRANSITION_LABEL join table. Page-returning methods take a
 * Pageable for page number and size.
 */
package com.wellerix.migration.cma.core.sources.label;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Repository for managing the persistence of Labels.
 */
public interface LabelRepository extends JpaRepository<Label, Long> {

    /**
     * Paged listing used by LabelService when neither a transition nor a non-blank keyword is
     * given.
     */
    Page<Label> findAllBySourceId(SourcePK sourceId, Pageable pageable);

    /**
     * LabelService checks whether this list is empty to decide whether to create the default
     * label.
     */
    List<Label> findAllBySourceId(SourcePK sourceId);

    /**
     * Returns only labels that both have an id in the list and belong to the source, so ids from
     * other sources drop out.
     */
    List<Label> findAllBySourceIdAndIdIsIn(SourcePK sourceId, List<Long> ids);

    Optional<Label> findBySourceIdAndId(SourcePK sourceId, Long id);

    /**
     * Used for name-uniqueness checks within a source.
     */
    Optional<Label> findBySourceIdAndName(SourcePK sourceId, String name);

    List<Label> findAllBySourceIdAndNameIsIn(SourcePK sourceId, List<String> labelNames);

    /**
     * Case-insensitive substring match on the name, used for non-blank keywords.
     */
    Page<Label> findAllBySourceIdAndNameContainingIgnoreCase(SourcePK sourceId, String keyword, Pageable pageable);

    /**
     * Joins labels to the TRANSITION_LABEL rows of one transition; the count query repeats the
     * same join so page totals agree with page content.
     */
    @Query(value = "SELECT DISTINCT * "
            + "FROM LABEL AS MTL INNER JOIN "
            + "(SELECT * "
            + "FROM TRANSITION_LABEL WHERE TRANSITION_ID = "
            + ":transitionId) AS L ON L.LABEL_ID = MTL.ID",
            countQuery = "SELECT COUNT(MTL.ID) "
            + "FROM LABEL AS MTL INNER JOIN "
            + "(SELECT * "
            + "FROM TRANSITION_LABEL WHERE TRANSITION_ID = "
            + ":transitionId) AS L ON L.LABEL_ID = MTL.ID", nativeQuery = true)
    Page<Label> findAllByTransitionId(@Param("transitionId") Long transitionId, Pageable pageable);

    /**
     * Same join as findAllByTransitionId plus an optional filter: a null keyword matches every
     * row, otherwise a case-insensitive substring match applies, e.g. 'pr' matches 'Prod'.
     */
    @Query(value = "SELECT DISTINCT * "
            + "FROM LABEL AS MTL INNER JOIN "
            + "(SELECT * "
            + "FROM TRANSITION_LABEL WHERE TRANSITION_ID = "
            + ":transitionId) AS L ON L.LABEL_ID = MTL.ID "
            + "WHERE (:keyword is null OR lower(MTL.NAME) like lower(concat('%', :keyword,'%')))",
            countQuery = "SELECT COUNT(MTL.ID) "
            + "FROM LABEL AS MTL INNER JOIN "
            + "(SELECT * "
            + "FROM TRANSITION_LABEL WHERE TRANSITION_ID = "
            + ":transitionId) AS L ON L.LABEL_ID = MTL.ID "
            + "WHERE (:keyword is null OR lower(MTL.NAME) like lower(concat('%', :keyword,'%')))",
            nativeQuery = true)
    Page<Label> search(@Param("transitionId") Long transitionId, @Param("keyword") String keyword, Pageable pageable);

}
