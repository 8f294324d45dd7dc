package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieHiveSqlService {

    private final OozieHiveSqlRepository oozieHiveSqlRepository;

    public OozieHiveSqlService(OozieHiveSqlRepository oozieHiveSQLRepository) {
        this.oozieHiveSqlRepository = oozieHiveSQLRepository;
    }

    /**
     * Read-only transaction; this only queries. The key must be non-null, since both parts are
     * read from it. The result is entities, not views. A blank keyword or an empty label list
     * filters nothing.
     */
    @Transactional(readOnly = true)
    public List<OozieHiveSqlPath> getOozieHiveSqlPaths(ManagedClusterPK managedClusterId, String keyword, List<Integer> labels) {
        keyword = StringUtils.isBlank(keyword) ? null : keyword;
        if (CollectionUtils.isNotEmpty(labels)) {
            return oozieHiveSqlRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(), keyword, labels);
        }
        return oozieHiveSqlRepository.findAllByServerIdAndClusterId(managedClusterId.getServerId(), managedClusterId.getClusterId(), keyword);
    }

}
