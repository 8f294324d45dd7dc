/*
 * Spring Data JPA repository for links from a CDE Airflow DAG or a CDE resource to a GitHub file,
 * each tagged with a file type. Spring Data generates the derived finders and deletes from their
 * method names. The three @Query methods load links in batches by id collections and fetch-join
 * the related entities in the same query. Derived deletes need an active transaction, which the
 * calling service supplies.
 */
package com.wellerix.migration.cma.master.core.mapping.cdegithub;

import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CdeAirflowGitFileLinkRepository extends JpaRepository<CdeAirflowGitFileLink, Long> {

  /**
   * Returns a list rather than an Optional, so several DAG links for one airflow are allowed here;
   * the service keeps only the first.
   */
  List<CdeAirflowGitFileLink> findByCdeAirflowIdAndFileType(
      Long cdeAirflowId,
      CdeAirflowGitFileLink.FileType fileType);

  List<CdeAirflowGitFileLink> findByCdeResourceIdIn(List<Long> cdeResourceIds);

  /**
   * Returns an Optional, so Spring Data throws IncorrectResultSizeDataAccessException if more than
   * one link matches.
   */
  Optional<CdeAirflowGitFileLink> findByGitHubFileIdAndFileType(
      Long gitHubFileId,
      CdeAirflowGitFileLink.FileType fileType);

  List<CdeAirflowGitFileLink> findAllByGitHubFileIdAndFileType(
      Long gitHubFileId,
      CdeAirflowGitFileLink.FileType fileType);

  /**
   * JOIN FETCH loads the GitHub file and the airflow with each link, so callers can read both
   * without further lazy loads.
   */
  @Query("SELECT l FROM CdeAirflowGitFileLink l "
      + "JOIN FETCH l.gitHubFile "
      + "JOIN FETCH l.cdeAirflow "
      + "WHERE l.gitHubFile.id IN :fileIds AND l.fileType = 'DAG'")
  List<CdeAirflowGitFileLink> findDagLinksByGitHubFileIds(@Param("fileIds") Collection<Long> fileIds);

  @Query("SELECT l FROM CdeAirflowGitFileLink l "
      + "JOIN FETCH l.gitHubFile "
      + "JOIN FETCH l.cdeAirflow "
      + "WHERE l.cdeAirflow.id IN :airflowIds AND l.fileType = 'DAG'")
  List<CdeAirflowGitFileLink> findDagLinksByAirflowIds(@Param("airflowIds") Collection<Long> airflowIds);

  /**
   * Resource links point to a CDE resource instead of an airflow, so that association is the one
   * fetched here.
   */
  @Query("SELECT l FROM CdeAirflowGitFileLink l "
      + "JOIN FETCH l.gitHubFile "
      + "JOIN FETCH l.cdeResource "
      + "WHERE l.gitHubFile.id IN :fileIds AND l.fileType = 'RESOURCE'")
  List<CdeAirflowGitFileLink> findResourceLinksByGitHubFileIds(@Param("fileIds") Collection<Long> fileIds);

  /**
   * A derived delete first loads the matching entities and then removes them one by one.
   */
  void deleteByCdeAirflowId(Long cdeAirflowId);

  void deleteByCdeAirflowIdIn(Collection<Long> cdeAirflowIds);

  void deleteByCdeResourceIdIn(List<Long> cdeResourceIds);
}
