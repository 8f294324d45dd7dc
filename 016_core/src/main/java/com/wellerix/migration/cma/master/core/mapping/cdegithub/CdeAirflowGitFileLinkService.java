/*
 * Manages the links between CDE Airflow DAGs or CDE resources and GitHub files on top of
 * CdeAirflowGitFileLinkRepository. The upsert methods and replaceLinks delete existing links first
 * and then save new ones, all in one transaction, so a failed save also rolls back the delete. The
 * batch lookups return maps keyed by GitHub file id or airflow id, skip the query when they get
 * empty input, and keep the first link when two share a key.
 */
package com.wellerix.migration.cma.master.core.mapping.cdegithub;

import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CdeAirflowGitFileLinkService {

  private final CdeAirflowGitFileLinkRepository repository;

  @Transactional
  public void upsertDagLink(CdeAirflow airflow, GitHubFile file) {
    // Removes every link of this airflow, whatever its file type, before the new DAG link is
    // saved, so calling again replaces the link instead of adding another.
    repository.deleteByCdeAirflowId(airflow.getId());
    CdeAirflowGitFileLink link = CdeAirflowGitFileLink.builder()
        .cdeAirflow(airflow)
        .gitHubFile(file)
        .fileType(CdeAirflowGitFileLink.FileType.DAG)
        .build();
    repository.save(link);
  }

  @Transactional
  public void upsertResourceLink(CdeResource resource, GitHubFile file) {
    // The single id is wrapped in a list so the batch delete can be reused.
    repository.deleteByCdeResourceIdIn(List.of(resource.getId()));
    CdeAirflowGitFileLink link = CdeAirflowGitFileLink.builder()
        .cdeResource(resource)
        .gitHubFile(file)
        .fileType(CdeAirflowGitFileLink.FileType.RESOURCE)
        .build();
    repository.save(link);
  }

  public Optional<CdeAirflowGitFileLink> findDagLinkByAirflow(Long cdeAirflowId) {
    // findFirst picks one of possibly several DAG links, in whatever order the query returns them.
    return repository.findByCdeAirflowIdAndFileType(cdeAirflowId, CdeAirflowGitFileLink.FileType.DAG)
        .stream().findFirst();
  }

  public List<CdeAirflowGitFileLink> findResourceLinks(List<Long> resourceIds) {
    return repository.findByCdeResourceIdIn(resourceIds);
  }

  public Optional<CdeAirflowGitFileLink> findByGitHubFile(Long gitHubFileId, CdeAirflowGitFileLink.FileType fileType) {
    return repository.findByGitHubFileIdAndFileType(gitHubFileId, fileType);
  }

  public List<CdeAirflowGitFileLink> findDagLinksByFileId(Long gitHubFileId) {
    return repository.findAllByGitHubFileIdAndFileType(gitHubFileId, CdeAirflowGitFileLink.FileType.DAG);
  }

  public Map<Long, CdeAirflowGitFileLink> findDagLinksByGitHubFileIds(Collection<Long> gitHubFileIds) {
    // An empty input returns an immutable empty map without running a query.
    if (gitHubFileIds.isEmpty()) {
      return Map.of();
    }
    return repository.findDagLinksByGitHubFileIds(gitHubFileIds).stream()
        .collect(Collectors.toMap(l -> l.getGitHubFile().getId(), l -> l, (a, b) -> a));
  }

  public Map<Long, CdeAirflowGitFileLink> findDagLinksByAirflowIds(Collection<Long> cdeAirflowIds) {
    if (cdeAirflowIds.isEmpty()) {
      return Map.of();
    }
    return repository.findDagLinksByAirflowIds(cdeAirflowIds).stream()
        .collect(Collectors.toMap(l -> l.getCdeAirflow().getId(), l -> l, (a, b) -> a));
  }

  public Map<Long, CdeAirflowGitFileLink> findResourceLinksByGitHubFileIds(Collection<Long> gitHubFileIds) {
    if (gitHubFileIds.isEmpty()) {
      return Map.of();
    }
    return repository.findResourceLinksByGitHubFileIds(gitHubFileIds).stream()
        .collect(Collectors.toMap(l -> l.getGitHubFile().getId(), l -> l, (a, b) -> a));
  }

  @Transactional
  public void replaceLinks(Set<Long> deleteAirflowIds, Set<Long> deleteResourceIds,
                            List<CdeAirflowGitFileLink> linksToSave) {
    // The deletes run before saveAll so they cannot remove links that were just saved for the same
    // airflow or resource; an empty set skips its delete.
    if (!deleteAirflowIds.isEmpty()) {
      repository.deleteByCdeAirflowIdIn(deleteAirflowIds);
    }
    if (!deleteResourceIds.isEmpty()) {
      // The set is copied into a list to match the repository's parameter type, and List.copyOf
      // throws NullPointerException if the set holds a null id.
      repository.deleteByCdeResourceIdIn(List.copyOf(deleteResourceIds));
    }
    repository.saveAll(linksToSave);
  }

  @Transactional
  public void deleteLinksByAirflow(Long cdeAirflowId) {
    // Deletes the airflow's links of any file type, not only DAG links.
    repository.deleteByCdeAirflowId(cdeAirflowId);
  }

  @Transactional
  public void deleteLinksByResources(List<Long> resourceIds) {
    if (!resourceIds.isEmpty()) {
      repository.deleteByCdeResourceIdIn(resourceIds);
    }
  }
}
