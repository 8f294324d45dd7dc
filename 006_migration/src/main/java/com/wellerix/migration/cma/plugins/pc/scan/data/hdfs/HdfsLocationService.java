/*
 * Loads HDFS locations of the current transition's source cluster. Each method that takes a
 * transition id first checks that id against the transition held in the request Context. It then
 * builds a SourceClusterPK from the transition's cluster and server ids for the repository. The
 * paged lookup picks one of three queries by whether a keyword and labels are present. The other
 * methods fetch all locations, fetch by id list, or collect sub-locations by path prefix.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HdfsLocationService extends BasePluginService implements PluginService {

    private final static Logger LOGGER = LoggerFactory.getLogger(HdfsLocationService.class);

    private final HdfsLocationRepository hdfsLocationRepository;
    private final ApplicationProperties.AnsibleProperties ansibleProperties;
    private final Context context;

    public HdfsLocationService(PluginDetailsProvider pluginDetailsProvider,
                               HdfsLocationRepository hdfsLocationRepository,
                               ApplicationProperties applicationProperties,
                               Context context) {
        super(pluginDetailsProvider);
        this.hdfsLocationRepository = hdfsLocationRepository;
        this.ansibleProperties = applicationProperties.getAnsible();
        this.context = context;
    }

    /**
     * Branch choice, for example: no keyword and no labels gives a plain page; keyword tmp with no
     * labels uses searchOnlyKeyword; any labels use search. An empty keyword reaching search makes
     * LIKE '%%', which matches every path. PageRequest.of rejects a negative page or a size below
     * 1 with IllegalArgumentException.
     */
    @Transactional
    public Page<HdfsLocation> getHdfsLocations(Long transitionId,
                                               int requestedPage, int pageSize,
                                               String keyword,
                                               List<String> labels) {
        Transition transition = getTransitionFromContext(transitionId);
        // isBlank counts null, empty and whitespace-only keywords as absent.
        if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return hdfsLocationRepository.findAllBySourceClusterId(SourceClusterPK.builder()
                            .clusterId(transition.getSourceClusterId())
                            .sourceServerId(transition.getSourceServerId())
                            .build(),
                    PageRequest.of(requestedPage, pageSize));
        } else if (CollectionUtils.isEmpty(labels)){
            return hdfsLocationRepository.searchOnlyKeyword(SourceClusterPK.builder()
                            .clusterId(transition.getSourceClusterId())
                            .sourceServerId(transition.getSourceServerId())
                            .build(),
                    keyword, PageRequest.of(requestedPage, pageSize));
        } else {
            return hdfsLocationRepository.search(SourceClusterPK.builder()
                            .clusterId(transition.getSourceClusterId())
                            .sourceServerId(transition.getSourceServerId())
                            .build(),
                    keyword,
                    CollectionUtils.isEmpty(labels)? null : labels,
                    PageRequest.of(requestedPage, pageSize));
        }
    }

    /**
     * Unpaged variant returning every location of the transition's source cluster.
     */
    @Transactional
    public List<HdfsLocation> getHdfsLocations(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        return hdfsLocationRepository.findAllBySourceClusterId(SourceClusterPK.builder()
                .clusterId(transition.getSourceClusterId())
                .sourceServerId(transition.getSourceServerId())
                .build());
    }

    /**
     * Ids not found are simply missing from the result.
     */
    @Transactional(readOnly = true)
    public List<HdfsLocation> getHdfsLocationsByIdList(List<Long> hdfsLocationIds) {
        return hdfsLocationRepository.findAllByIdIsIn(hdfsLocationIds);
    }

    /**
     * Runs one prefix query per input location and concatenates the results. Each input location
     * comes back itself, and overlapping inputs repeat entries: /a and /a/b both return /a/b.
     */
    @Transactional(readOnly = true)
    public List<HdfsLocation> collectHdfsSubLocations(Long transitionId, List<HdfsLocation> hdfsLocations) {
        Transition transition = getTransitionFromContext(transitionId);
        List<HdfsLocation> subLocations = new ArrayList<>();
        for (HdfsLocation location : hdfsLocations) {
            subLocations.addAll(hdfsLocationRepository.findAllSubBySourceClusterIdAndPathStartingWith(SourceClusterPK.builder()
                    .clusterId(transition.getSourceClusterId())
                    .sourceServerId(transition.getSourceServerId())
                    .build(),
                    location.getPath()));
        }
        return subLocations;
    }

    /**
     * Returns only the locations among the given ids that have no RM policy.
     */
    @Transactional(readOnly = true)
    public List<HdfsLocation> getHdfsLocationsByIdListWithoutRMPolicy(List<Long> hiveTableIds) {
        return hdfsLocationRepository.findAllByRmPolicyIdIsNullAndIdIsIn(hiveTableIds);
    }

    /**
     * Fails with a logged ApiException when the context holds no transition or holds one with
     * another id. A null transitionId also fails, since equals(null) is false.
     */
    private Transition getTransitionFromContext(Long transitionId) {
        Transition transition = context.getTransitionContext().getTransition();
        if (transition == null || !transition.getId().equals(transitionId)) {
            String errorMessage = "Error during the Hdfs locations loading: could not find the transition";
            LOGGER.error(errorMessage);
            throw new ApiException(errorMessage);
        }

        return transition;
    }
}
