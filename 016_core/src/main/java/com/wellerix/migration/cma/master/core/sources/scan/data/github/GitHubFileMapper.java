/*
 * Converts GitHubFile entities, one at a time or a page at a time, into GitHubFileView objects.
 * Fields are copied one to one, and a hasChildren flag is derived through a lookup the caller
 * supplies.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.github;

import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;

import java.util.function.Function;

import org.springframework.data.domain.Page;

public final class GitHubFileMapper {

  private GitHubFileMapper() {}

  /**
   * hasChildren is true only for directories that the resolver reports as having children. The &&
   * short-circuits, so the resolver is never called when isDirectory is false or null.
   */
  public static GitHubFileView toView(
      GitHubFile file, Function<Long, Boolean> hasChildrenResolver) {
    return GitHubFileView.builder()
        .id(file.getId())
        .clusterId(file.getClusterId())
        .serverId(file.getServerId())
        .path(file.getPath())
        .fileName(file.getFileName())
        .isDirectory(file.getIsDirectory())
        .fileSize(file.getFileSize())
        .sha(file.getSha())
        .repoUrl(file.getRepoUrl())
        .branch(file.getBranch())
        .parentId(file.getParentId())
        .hasChildren(
            Boolean.TRUE.equals(file.getIsDirectory())
                && hasChildrenResolver.apply(file.getId()))
        .mappingStatus(file.getMappingStatus())
        .build();
  }

  public static Page<GitHubFileView> toViews(
      Page<GitHubFile> page, Function<Long, Boolean> hasChildrenResolver) {
    // Page.map keeps the paging metadata and applies toView to each row of the page.
    return page.map(file -> toView(file, hasChildrenResolver));
  }
}
