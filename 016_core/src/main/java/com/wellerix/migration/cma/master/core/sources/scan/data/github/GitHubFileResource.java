/*
 * Exposes GET endpoints, limited to the migrator role, that page through scanned GitHub files for
 * the cluster held in managedClusterId. The base path lists or keyword-searches files, and
 * /children pages one parent's entries for tree navigation. Both endpoints turn missing query
 * parameters into defaults of page 0 and size 50, call GitHubFileService, and return the resulting
 * Page as a 200 body.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.github;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@Slf4j
public class GitHubFileResource {

  /**
   * Passed unchanged to the service as the scope of every query, so it must be set before a
   * request is handled.
   */
  @Setter private ManagedClusterPK managedClusterId;

  private final GitHubFileService gitHubFileService;

  public GitHubFileResource(GitHubFileService gitHubFileService) {
    this.gitHubFileService = gitHubFileService;
  }

  @Operation(
      summary = "Get GitHub files",
      description = "Get paginated list of GitHub files with optional search")
  @ApiResponses(
      value = {
        @ApiResponse(responseCode = "200", description = "Files retrieved successfully"),
        @ApiResponse(responseCode = "500", description = "Internal server error")
      })
  @GET
  @Transactional
  public Response getGitHubFiles(
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize,
      @QueryParam("keyword") Optional<String> keyword) {

    // An absent keyword becomes null rather than an empty string before it reaches the service.
    Page<GitHubFileView> files =
        gitHubFileService.getGitHubFiles(
            managedClusterId,
            pageNumber.orElse(0),
            pageSize.orElse(50),
            keyword.orElse(null));

    return Response.ok(files).build();
  }

  @Operation(
      summary = "Get children files",
      description = "Get children of a parent file for tree view navigation")
  @ApiResponses(
      value = {
        @ApiResponse(responseCode = "200", description = "Children retrieved successfully"),
        @ApiResponse(responseCode = "500", description = "Internal server error")
      })
  @GET
  @Path("/children")
  @Transactional
  public Response getChildren(
      @QueryParam("pageNumber") Optional<Integer> pageNumber,
      @QueryParam("pageSize") Optional<Integer> pageSize,
      @QueryParam("parentId") Optional<Long> parentId) {

    // A missing parentId is passed on as null, and the service decides what that selects.
    Page<GitHubFileView> files =
        gitHubFileService.getChildren(
            managedClusterId,
            parentId.orElse(null),
            pageNumber.orElse(0),
            pageSize.orElse(50));

    return Response.ok(files).build();
  }
}
