/*
 * Transactional read and create access to stored sources, each identified by a server id and
 * cluster id that together form the key.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceService {

    private final SourceRepository sourceRepository;

    public SourceService(SourceRepository sourceRepository) {
        this.sourceRepository = sourceRepository;
    }

    @Transactional(readOnly = true)
    public List<Source> getSources() {
        return sourceRepository.findAll();
    }

    /**
     * A composite key is built from both ids, and an absent row becomes a SourceNotFoundException
     * naming both ids instead of an empty result.
     */
    @Transactional(readOnly = true)
    public Source getSource(Long sourceServerId, String sourceClusterId) {
        return sourceRepository.findById(SourcePK.builder()
                        .sourceServerId(sourceServerId)
                        .sourceClusterId(sourceClusterId)
                        .build())
                .orElseThrow(() -> new SourceNotFoundException(sourceServerId, sourceClusterId));
    }

    /**
     * This is get-or-create: an existing source with the cluster's server id and cluster id is
     * returned as is, without renaming it. Otherwise a new one is saved with the name "serverUrl -
     * clusterId", for example "host1:8080 - c1". getSourceServer is only called in the create
     * branch, because orElseGet runs lazily. The lookup and the save share one transaction.
     */
    @Transactional
    public Source createSource(SourceCluster sourceCluster) {
        return sourceRepository.findById(SourcePK.builder()
                        .sourceServerId(sourceCluster.getSourceServerId())
                        .sourceClusterId(sourceCluster.getClusterId())
                        .build())
                .orElseGet(() -> sourceRepository.save(Source.builder()
                                .sourceServerId(sourceCluster.getSourceServerId())
                                .sourceClusterId(sourceCluster.getClusterId())
                                .name(String.format("%s - %s", sourceCluster.getSourceServer().getServerUrl(),
                                        sourceCluster.getClusterId()))
                                .build()
                        )
                );
    }

}
