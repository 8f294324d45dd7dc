/*
 * Service layer over the HDFS location repository for listing, searching and walking the stored
 * path hierarchy of one source cluster. Each method rebuilds the repository's composite cluster
 * key from a source key. Listing chooses one of four repository queries depending on which filters
 * are present. The other methods load locations by id or exact path, collect everything below
 * given folders by path prefix, or walk up a path's parents one exact-path lookup at a time.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HdfsLocationService {
    private final HdfsLocationRepository hdfsLocationRepository;

    public HdfsLocationService(HdfsLocationRepository hdfsLocationRepository) {
        this.hdfsLocationRepository = hdfsLocationRepository;
    }

    @Transactional
    public Page<HdfsLocation> getHdfsLocations(SourcePK sourceId, int requestedPage, int pageSize, String keyword,
                                               List<String> labels, Long transitionId) {
        // A transition id takes priority over the cluster and ignores sourceId; an empty label
        // list becomes null so the native query skips the label filter.
        if (transitionId != null) {
            return hdfsLocationRepository.search(transitionId, keyword,
                    CollectionUtils.isNotEmpty(labels) ? labels : null, PageRequest.of(requestedPage, pageSize));
        }
        // Without keyword or labels, the cluster's locations are paged with no filtering.
        if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return hdfsLocationRepository.findAllBySourceClusterId(SourceClusterPK.builder()
                    .clusterId(sourceId.getSourceClusterId())
                    .sourceServerId(sourceId.getSourceServerId()).build(), PageRequest.of(requestedPage, pageSize));
        }
        // Keyword only, e.g. "tmp" with no labels, uses the search without the label join, so
        // unlabeled locations remain in the results.
        if (CollectionUtils.isEmpty(labels)) {
            return hdfsLocationRepository.searchOnlyKeyword(SourceClusterPK.builder()
                    .clusterId(sourceId.getSourceClusterId())
                    .sourceServerId(sourceId.getSourceServerId()).build(),
                    keyword, PageRequest.of(requestedPage, pageSize));
        }
        // Here labels is non-empty, so the label search applies; a blank keyword is passed as is
        // and not as null.
        return hdfsLocationRepository.search(SourceClusterPK.builder()
                        .clusterId(sourceId.getSourceClusterId())
                        .sourceServerId(sourceId.getSourceServerId()).build(),
                keyword, CollectionUtils.isEmpty(labels) ? null : labels,
                PageRequest.of(requestedPage, pageSize));
    }

    @Transactional(readOnly = true)
    public List<HdfsLocation> getHdfsLocationsByIdList(List<Long> hdfsLocationIds) {
        return hdfsLocationRepository.findAllByIdIsIn(hdfsLocationIds);
    }

    @Transactional(readOnly = true)
    public List<HdfsLocation> collectHdfsLocationsByPaths(SourcePK sourceId, List<String> paths) {
        SourceClusterPK sourceClusterPK = SourceClusterPK.builder()
                .clusterId(sourceId.getSourceClusterId())
                .sourceServerId(sourceId.getSourceServerId()).build();

        // Runs one exact-path query per entry, keeping input order; paths with no match are
        // dropped, and duplicate paths give duplicate results.
        return paths.stream()
                .map(p -> hdfsLocationRepository.findBySourceClusterIdAndPath(sourceClusterPK, p))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<HdfsLocation> collectHdfsSubLocations(SourcePK sourceId, List<HdfsLocation> hdfsLocations) {
        List<HdfsLocation> subLocations = new ArrayList<>();

        // Only entries whose permission string starts with "d", i.e. directories, can have
        // sub-locations; files are skipped.
        List<HdfsLocation> hdfsFolderLocations = hdfsLocations
                .stream()
                .filter(loc -> loc.getPermission().startsWith("d"))
                .toList();

        for (HdfsLocation location: hdfsFolderLocations) {
            // Appending "/" keeps the prefix match inside the folder: "/data/" matches "/data/x"
            // but not "/data2".
            String locationWithTrailingSlash = location.getPath().endsWith("/")
                    ? location.getPath()
                    : location.getPath() + "/";
            // Results from each folder are appended with no merging, so passing both a folder and
            // one of its sub-folders returns the nested entries twice.
            subLocations.addAll(hdfsLocationRepository.findAllSubBySourceClusterIdAndPathStartingWith(
                    SourceClusterPK.builder()
                            .clusterId(sourceId.getSourceClusterId())
                            .sourceServerId(sourceId.getSourceServerId())
                            .build(),
                    locationWithTrailingSlash));
        }

        return subLocations;
    }

    @Transactional(readOnly = true)
    public List<HdfsLocation> collectHdfsRootLocations(SourcePK sourceId, HdfsLocation hdfsLocation) {
        List<HdfsLocation> rootLocations = new ArrayList<>();

        // Removes one trailing slash so the given path counts as the location itself and not as
        // its folder.
        String hdfsLocationPath = hdfsLocation.getPath().endsWith("/")
                ? StringUtils.chop(hdfsLocation.getPath())
                : hdfsLocation.getPath();
        // The root path "/" and single-segment relative paths have no parent, so the loop is
        // skipped and the list stays empty.
        Path rootFolder = Path.of(hdfsLocationPath).getParent();
        boolean hasRootLocation = rootFolder != null;

        while (hasRootLocation) {
            // Each ancestor is looked up by exact path; an ancestor with no stored row adds null
            // to the list.
            HdfsLocation root = hdfsLocationRepository.findBySourceClusterIdAndPath(
                    SourceClusterPK.builder()
                            .clusterId(sourceId.getSourceClusterId())
                            .sourceServerId(sourceId.getSourceServerId())
                            .build(),
                    rootFolder.toString());

            rootLocations.add(root);
            // Walks upward until getParent returns null, e.g. "/a/b/c/" yields lookups for "/a/b",
            // "/a" and "/" in that order.
            rootFolder = rootFolder.getParent();
            hasRootLocation = rootFolder != null;
        }

        return rootLocations;
    }
}
