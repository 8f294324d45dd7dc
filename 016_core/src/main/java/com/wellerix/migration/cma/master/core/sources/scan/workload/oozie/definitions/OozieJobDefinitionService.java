/*
 * Service that picks the repository query for an Oozie job definition search, and offers lookups
 * by path, by working directory and by transition. getOozieJobDefinition normalises the keyword,
 * and then either searches by transition or chooses one of three cluster-scoped searches depending
 * on whether a keyword and labels were given. The other methods pass straight to repository
 * queries, except the working-directory lookup, which runs one prefix query per directory and
 * joins the results.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.definitions.OozieJobDefinitionProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieJobDefinitionService implements OozieJobDefinitionProvider {

    private final OozieJobDefinitionRepository oozieJobDefinitionRepository;

    public OozieJobDefinitionService(OozieJobDefinitionRepository oozieJobDefinitionRepository) {
        this.oozieJobDefinitionRepository = oozieJobDefinitionRepository;
    }

    /**
     * Order of checks matters: transitionId wins over every other filter, then empty keyword with
     * no labels, then keyword with no labels, and only then the label search.
     */
    @Transactional
    public Page<OozieJobDefinition> getOozieJobDefinition(ManagedClusterPK managedClusterId,
                                                   int requestedPage,
                                                   int pageSize,
                                                   String keyword,
                                                   List<Integer> labels,
                                                   Long transitionId,
                                                   boolean onlyWithHiveSqlFiles) {
        // isWhitespace is true for empty or all-whitespace text and false for null, so a blank
        // keyword becomes an empty string and null stays null. In the native transition query an
        // empty keyword is not null, so it becomes like '%%' and matches any non-null path, type
        // or name.
        keyword = StringUtils.isWhitespace(keyword) ? StringUtils.EMPTY : keyword;
        if (transitionId != null) {
            // An empty label list is sent as null so that the native COALESCE check turns the
            // label filter off.
            return oozieJobDefinitionRepository.search(transitionId, keyword, CollectionUtils.isNotEmpty(labels) ? labels : null, PageRequest.of(requestedPage, pageSize));
        }
        // isBlank is true for both null and empty, so either form of missing keyword with no
        // labels leads to the unfiltered search.
        if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return oozieJobDefinitionRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(),
                    onlyWithHiveSqlFiles, PageRequest.of(requestedPage, pageSize));
        } else if(CollectionUtils.isEmpty(labels)) {
            // Reached only when the keyword is not blank and the label list is null or empty.
            return oozieJobDefinitionRepository.searchOnlyKeyword(managedClusterId.getServerId(), managedClusterId.getClusterId(),
                    keyword, onlyWithHiveSqlFiles, PageRequest.of(requestedPage, pageSize));
        }
        // Reached only when labels is not empty. Definitions with no label are then excluded by
        // the query's inner joins, while the keyword may still be null or empty.
        return oozieJobDefinitionRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(),
                keyword, CollectionUtils.isEmpty(labels) ? null : labels, onlyWithHiveSqlFiles, PageRequest.of(requestedPage, pageSize));
    }

    @Transactional(readOnly = true)
    public List<OozieJobDefinition> getOozieJobDefinitions(Long serverId,
                                                           String clusterId,
                                                           List<String> paths) {
        return oozieJobDefinitionRepository.findAllByServerIdAndClusterIdAndPathIsIn(serverId, clusterId, paths);
    }

    /**
     * Runs one prefix query per directory and joins the results in input order. A definition under
     * two of the given directories, for example /a/ and /a/b/, appears twice in the list, and an
     * empty input list gives an empty result.
     */
    @Transactional(readOnly = true)
    public List<OozieJobDefinition> collectOozieJobDefinitionsByWorkingDir(ManagedClusterPK managedClusterId, List<String> oozieWorkingDirs) {
        List<OozieJobDefinition> foundDefinitions = new ArrayList<>();
        for (String oozieWorkingDir : oozieWorkingDirs) {
            // to achieve the correct result we add a trailing slash to oozieWorkingDir if it doesn't have one
            // if there is no trailing slash we will get the definitions that share the same prefix
            // (e.g. /wd/app will find definitions within /wd/app/process also /wd/apple)

            String locationWithTrailingSlash = oozieWorkingDir.endsWith("/") ? oozieWorkingDir : oozieWorkingDir + "/";

            // With the slash added, /wd/app becomes /wd/app/, so /wd/app/process/x matches while
            // /wd/apple/x does not.
            foundDefinitions.addAll(oozieJobDefinitionRepository.findAllByServerIdAndClusterIdAndPathStartingWith(
                    managedClusterId.getServerId(),
                    managedClusterId.getClusterId(),
                    locationWithTrailingSlash)
            );
        }
        return foundDefinitions;
    }

    @Override
    @Transactional
    public List<OozieJobDefinition> getAllByTransitionId(Long transitionId) {
        return oozieJobDefinitionRepository.findAllByTransitionId(transitionId);
    }
}
