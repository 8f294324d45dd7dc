/*
 * Answers lookups of Oozie job definitions by delegating to the repository. The paged lookup
 * chooses one repository query: a transition-scoped native search, or one of three source-scoped
 * searches depending on whether a keyword and labels are given. Other methods fetch definitions by
 * exact paths, by working directory prefixes, or by a transition's labels.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieJobDefinitionService implements OozieJobDefinitionProvider {

  /**
   * Declared but not used by any method here.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(OozieJobDefinitionService.class);
  private final OozieJobDefinitionRepository oozieJobDefinitionRepository;

  public OozieJobDefinitionService(OozieJobDefinitionRepository oozieJobDefinitionRepository) {
    this.oozieJobDefinitionRepository = oozieJobDefinitionRepository;
  }

  /**
   * A whitespace-only keyword is turned into "" before routing. A null keyword stays null, since
   * isWhitespace(null) is false.
   */
  @Transactional
  public Page<OozieJobDefinition> getOozieJobDefinition(
      SourcePK sourceId,
      int requestedPage,
      int pageSize,
      String keyword,
      List<String> labels,
      Long transitionId,
      boolean onlyWithHiveSqlFiles) {
    // A keyword of only whitespace counts as no keyword.
    keyword = StringUtils.isWhitespace(keyword) ? StringUtils.EMPTY : keyword;
    // A transition id takes precedence: the source id and the Hive SQL flag are ignored on this
    // path.
    if (transitionId != null) {
      return oozieJobDefinitionRepository.search(
          transitionId,
          keyword,
          CollectionUtils.isNotEmpty(labels) ? labels : null,
          PageRequest.of(requestedPage, pageSize));
    }

    // Example: keyword "  " with labels [] becomes "", which is blank, so this unfiltered search
    // runs. PageRequest.of rejects a negative page or a size below one.
    if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
      return oozieJobDefinitionRepository.search(sourceId.getSourceServerId(),
              sourceId.getSourceClusterId(),
              onlyWithHiveSqlFiles, PageRequest.of(requestedPage, pageSize));
    } else if (CollectionUtils.isEmpty(labels)) {
      // Reached with a non-blank keyword and no labels.
      return oozieJobDefinitionRepository.searchOnlyKeyword(sourceId.getSourceServerId(),
              sourceId.getSourceClusterId(), keyword,
              onlyWithHiveSqlFiles, PageRequest.of(requestedPage, pageSize));
    }

    // Reached only with a non-empty label list.
    return oozieJobDefinitionRepository.search(
        sourceId.getSourceServerId(),
        sourceId.getSourceClusterId(),
        keyword,
        CollectionUtils.isEmpty(labels) ? null : labels,
        onlyWithHiveSqlFiles,
        PageRequest.of(requestedPage, pageSize));
  }

  @Transactional(readOnly = true)
  public List<OozieJobDefinition> getOozieJobDefinitions(
      Long sourceServerId, String sourceClusterId, List<String> paths) {
    // The paths must match exactly. Definitions under those paths are found only by
    // collectOozieJobDefinitionsByWorkingDir.
    return oozieJobDefinitionRepository
        .findAllBySourceServerIdAndSourceClusterIdAndPathIsIn(sourceServerId, sourceClusterId, paths);
  }

  @Transactional(readOnly = true)
  public List<OozieJobDefinition> collectOozieJobDefinitionsByWorkingDir(
      SourcePK sourceId, List<String> oozieWorkingDirs) {
    List<OozieJobDefinition> foundDefinitions = new ArrayList<>();
    for (String oozieWorkingDir : oozieWorkingDirs) {
      // Adding the slash makes the prefix stop at a directory boundary. For example, "/apps/etl"
      // becomes "/apps/etl/", so "/apps/etl2/wf.xml" is not matched.
      String locationWithTrailingSlash = oozieWorkingDir.endsWith("/")
          ? oozieWorkingDir : oozieWorkingDir + "/";
      // Results are concatenated per directory. Nested directories such as "/a" and "/a/b" both
      // return "/a/b/c", so it appears twice. An empty directory list yields an empty list.
      foundDefinitions.addAll(oozieJobDefinitionRepository.findAllBySourceServerIdAndSourceClusterIdAndPathStartingWith(
              sourceId.getSourceServerId(), sourceId.getSourceClusterId(), locationWithTrailingSlash));
    }
    return foundDefinitions;
  }

  @Override
  @Transactional
  public List<OozieJobDefinition> getAllByTransitionId(Long transitionId) {
    return oozieJobDefinitionRepository.findAllByTransitionId(transitionId);
  }

}
