/*
 * Reads and creates Target records through TargetRepository, with each lookup keyed by a TargetPK
 * built from the server id and the cluster id.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TargetService {
    private final TargetRepository targetRepository;

    public TargetService(TargetRepository targetRepository) {
        this.targetRepository = targetRepository;
    }

    @Transactional(readOnly = true)
    public List<Target> getTargets() {
        return targetRepository.findAll();
    }

    @Transactional(readOnly = true)
    public Target getTarget(Long targetServerId, String targetClusterId) {
        return targetRepository.findById(TargetPK.builder()
                        .targetServerId(targetServerId)
                        .targetClusterId(targetClusterId)
                        .build())
                .orElseThrow(() -> new TargetNotFoundException(targetServerId, targetClusterId));
    }

    /**
     * Finds or creates a target inside one transaction. An existing target is returned unchanged,
     * name included. Otherwise a new one is saved with the name "<serverUrl> - <clusterId>"; for
     * example, URL U and cluster c1 give "U - c1". getTargetServer() is only dereferenced on the
     * create path.
     */
    @Transactional
    public Target createTarget(TargetCluster targetCluster) {
        Long targetServerId = targetCluster.getTargetServerId();
        String targetClusterId = targetCluster.getClusterId();
        return targetRepository.findById(TargetPK.builder()
                        .targetServerId(targetServerId)
                        .targetClusterId(targetClusterId)
                        .build())
                .orElseGet(() -> targetRepository.save(
                        Target.builder()
                                .targetServerId(targetServerId)
                                .targetClusterId(targetClusterId)
                                .name(String.format("%s - %s", targetCluster.getTargetServer().getServerUrl(), targetClusterId))
                                .build()
                ));
    }
}
