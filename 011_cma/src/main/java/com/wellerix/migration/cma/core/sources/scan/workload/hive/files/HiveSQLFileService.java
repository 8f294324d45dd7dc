/*
 * Reads, pages and updates stored Hive SQL file records for one source server and cluster through
 * a repository. Single-file lookups turn a missing record into an ApiException. Content updates
 * keep an initial checksum, taken once from the working file on disk, and flag a file as changed
 * whenever the new content's checksum differs from it. Batch methods fill in missing initial
 * checksums and stamp a transition id on files ready for transition, while the paged query picks a
 * repository search by which filters are given.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.commons.utils.FileUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSQLFileService implements HiveSQLFileProvider {

  private final HiveSQLFileRepository hiveSQLFileRepository;
  private final Context context;

  public HiveSQLFileService(HiveSQLFileRepository hiveSQLFileRepository, Context context) {
    this.hiveSQLFileRepository = hiveSQLFileRepository;
    this.context = context;
  }

  @Transactional
  public List<HiveSQLFile> getHiveSQLFiles(Long sourceServerId, String sourceClusterId) {
    return hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterId(sourceServerId, sourceClusterId);
  }

  @Transactional
  public List<HiveSQLFile> getHiveSQLFiles(Long sourceServerId, String sourceClusterId, List<String> paths) {
    return hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(sourceServerId, sourceClusterId, paths);
  }

  public HiveSQLFile getHiveSQLFile(SourcePK sourceId, String path) {
    // The repository returns null rather than an Optional when no record matches server, cluster
    // and path, so callers of this method never receive null.
    return Optional.ofNullable(hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterIdAndPathIs(sourceId.getSourceServerId(), sourceId.getSourceClusterId(), path))
        .orElseThrow(() -> new ApiException("Could not find file: %s".formatted(path)));
  }

  @Transactional
  public String getHiveSQLFileContent(SourcePK sourceId, String path) {
    final HiveSQLFile file = getHiveSQLFile(sourceId, path);
    return file.getContent();
  }

  @Transactional
  public HiveSQLFile updateHiveSQLFileContent(SourcePK sourceId, String path, String content) {
    final HiveSQLFile file = getHiveSQLFile(sourceId, path);
    file.setContent(content);

    // Compute the initial checksum from the working file if it is still missing
    if (file.getInitialChecksum() == null) {
      // Taking the baseline before the comparison matters: a null initial checksum never equals
      // the new one, so without it every first edit would be flagged as changed.
      setInitialChecksum(file);
    }

    try {
      final long checksum = FileUtils.checksum(content);
      // Comparing against the stored baseline rather than the previous content means that
      // restoring the original text sets changed back to false.
      file.setChanged(!Objects.equals(file.getInitialChecksum(), checksum));
    } catch (IOException e) {
      throw new ApiException("An error occurred while calculating the checksum for the new content of the file %s".formatted(file.getWorkingFilePath()), e);
    }

    // Flushing writes the entity immediately, so checksum failures surface above, before any
    // write.
    return hiveSQLFileRepository.saveAndFlush(file);
  }

  private static void setInitialChecksum(HiveSQLFile file) {
    try {
      file.setInitialChecksum(FileUtils.checksum(Path.of(file.getWorkingFilePath()).toFile()));
    } catch (IOException e) {
      throw new ApiException("An error occurred while calculating the initial checksum for file %s".formatted(file.getWorkingFilePath()), e);
    }
  }

  @Transactional
  public void setInitialChecksum(Long sourceServerId, String sourceClusterId) {
    // The peek computes the checksum during collection, so an IOException on any file throws
    // before saveAllAndFlush runs and none of the batch is saved.
    hiveSQLFileRepository.saveAllAndFlush(
        getHiveSQLFiles(sourceServerId, sourceClusterId).stream()
            .filter(hiveSQLFile -> hiveSQLFile.getInitialChecksum() == null)
            .peek(HiveSQLFileService::setInitialChecksum)
            .collect(Collectors.toList())
    );
  }

  /**
   * Filtering:
   * - with a transition id: search within the transition by keyword and labels
   * - blank keyword and no labels: all files of the source
   * - no labels: search by keyword only
   * - otherwise: search by keyword and labels
   */
  @Transactional
  public Page<HiveSQLFile> getHiveSQLFileViews(SourcePK sourceId, Long transitionId, int requestedPage, int pageSize, String keyword,
      List<String> labels) {

    // A transition id overrides the source id, which this branch ignores; empty labels are passed
    // as null.
    if (transitionId != null) {
      return this.hiveSQLFileRepository.search(
          transitionId,
          keyword,
          CollectionUtils.isNotEmpty(labels) ? labels : null,
          PageRequest.of(requestedPage, pageSize)
      );
    } else {
      if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
        // Blank keyword means null, empty or whitespace-only, so such a keyword without labels
        // lists every file of the source.
        return hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterId(
            sourceId.getSourceServerId(), sourceId.getSourceClusterId(), PageRequest.of(requestedPage, pageSize));
      } else if (CollectionUtils.isEmpty(labels)) {
        return hiveSQLFileRepository.searchOnlyKeyword(
            sourceId.getSourceServerId(),
            sourceId.getSourceClusterId(),
            keyword,
            PageRequest.of(requestedPage, pageSize)
        );
      } else {
        // Labels are always non-empty here, while the keyword may still be blank.
        return this.hiveSQLFileRepository.search(
            sourceId.getSourceServerId(),
            sourceId.getSourceClusterId(),
            keyword,
            CollectionUtils.isEmpty(labels) ? null : labels,
            PageRequest.of(requestedPage, pageSize)
        );
      }
    }
  }

  @Override
  @Transactional
  public void updateLastTransitionId(List<HiveSQLFile> hiveSQLFiles, Long transitionId) {
    // Files not ready for transition keep their previous transition id and are not saved; saveAll
    // does not flush, so writes happen when the transaction commits.
    hiveSQLFileRepository.saveAll(
        hiveSQLFiles.stream()
            .filter(HiveSQLFile::isReadyForTransition)
            .peek(hiveSQLFile -> {
              hiveSQLFile.setLastTransitionId(transitionId);
            })
            .collect(Collectors.toList())
    );
  }

  @Override
  @Transactional
  public List<HiveSQLFile> getAllByTransitionId(Long transitionId) {
    return hiveSQLFileRepository.findAllByTransitionId(transitionId);
  }

}
