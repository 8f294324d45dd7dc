package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SourceRepository
        extends JpaRepository<Source, SourcePK>, ExtendedJpaRepository<Source> {

    /**
     * Finds and return an optional {@link Source} instance to the given id.
     *
     * @param sourceServerId the {@link Long} id of the {@link Source}
     * @return the matching {@link Source} or an empty {@link Optional} if none is found
     */
    Optional<Source> findFirstBySourceServerId(Long sourceServerId);

    /**
     * Finds and return the {@link List} of {@link Source}s to the given sourceTypeId.
     *
     * @param sourceTypeId the {@link SourceTypeId} of the {@link Source}s
     * @return the matching {@link List} of {@link Source}s
     */
    List<Source> findAllBySourceTypeId(SourceTypeId sourceTypeId);

    /**
     * Finds and return the {@link List} of {@link Source}s to the given sourceTypeClassId.
     *
     * @param sourceTypeClassId the {@link SourceTypeClassId} of the source type
     * @return the matching {@link List} of {@link Source}s
     */
    @Query("SELECT s FROM Source s WHERE s.sourceType.classId = :sourceTypeClassId ")
    List<Source> findAllBySourceTypeClassId(
            @Param("sourceTypeClassId") final SourceTypeClassId sourceTypeClassId);

    /**
     * Deletes the {@link Source} having the given {@code sourceServerId} and {@code sourceClusterId}
     * value.
     *
     * @param sourceServerId the unique id to be deleted
     * @param sourceClusterId the {@link String} sourceClusterId value to be deleted
     */
    @Modifying(clearAutomatically = true)
    void deleteBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);

    /**
     * Finds and return the {@link Source} by id.
     *
     * @param viewId the {@link String} value of the viewId of {@link Source}
     * @return the matching {@link Source}
     */
    Optional<Source> findByViewId(String viewId);

    /**
     * Finds the {@link List} of {@link Source}s whose name contains the given keyword, ignoring
     * case; all {@link Source}s if the keyword is {@literal null}.
     *
     * @param keyword keyword of the name field
     * @return {@link List} of {@link Source} instances
     */
    @Query(
            "SELECT s FROM Source s WHERE :keyword is null OR lower(s.name) like lower(concat('%', :keyword,'%')) ")
    List<Source> findByKeyword(@Param("keyword") String keyword);

    /**
     * Returns every Source with that server id, or an empty list if there are none.
     * findFirstBySourceServerId returns at most one.
     */
    List<Source> findAllBySourceServerId(Long serverId);
}
