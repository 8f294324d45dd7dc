/*
 * Reads and edits stored Hive SQL files for the current transition: each method first takes the
 * transition from the shared Context, then scopes its repository query to that transition's source
 * server and cluster ids. Callers pass only paths, so a file under another server or cluster is
 * never reached. Every method is transactional.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSQLFileService {
  private final HiveSQLFileRepository hiveSQLFileRepository;
  private final Context context;

  public HiveSQLFileService(HiveSQLFileRepository hiveSQLFileRepository, Context context) {
    this.hiveSQLFileRepository = hiveSQLFileRepository;
    this.context = context;
  }

  @Transactional
  public List<HiveSQLFile> getHiveSQLFiles(List<String> paths) {
    Transition transition = this.context.getTransitionContext().getTransition();

    return hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(transition.getSourceServerId(), transition.getSourceClusterId(), paths);
  }

  @Transactional
  public String getHiveSQLFileContent(String path) {
    Transition transition = this.context.getTransitionContext().getTransition();
    // The repository yields null for a missing file, which is turned here into an ApiException
    // naming the path.
    HiveSQLFile file = hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterIdAndPathIs(transition.getSourceServerId(), transition.getSourceClusterId(), path);
    if(file==null){
      throw new ApiException(String.format("Could not find file: %s", path));
    }

    return file.getContent();
  }

  @Transactional
  public HiveSQLFile updateHiveSQLFileContent(String path, String content) {
    Transition transition = this.context.getTransitionContext().getTransition();
    HiveSQLFile file = hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterIdAndPathIs(transition.getSourceServerId(), transition.getSourceClusterId(), path);
    if(file==null){
      throw new ApiException(String.format("Could not find file: %s", path));
    }
    // saveAndFlush writes the changed content to the database at once, so write errors surface
    // inside this call.
    file.setContent(content);

    return hiveSQLFileRepository.saveAndFlush(file);
  }

  @Transactional
  public Page<HiveSQLFile> getHiveSQLFileViews(Long transitionId, int requestedPage, int pageSize) {
    Transition transition = this.context.getTransitionContext().getTransition();

    // Page numbers are zero-based as in PageRequest.of, so requestedPage 0 with pageSize 20
    // returns the first 20 files of the current transition's cluster.
    return hiveSQLFileRepository.findAllBySourceServerIdAndSourceClusterId(transition.getSourceServerId(), transition.getSourceClusterId(), PageRequest.of(requestedPage, pageSize));
  }
}
