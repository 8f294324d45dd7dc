package com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieHiveSqlService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieHiveSqlService.class);

    private final OozieHiveSqlRepository oozieHiveSqlRepository;

    public OozieHiveSqlService(OozieHiveSqlRepository oozieHiveSQLRepository) {
        this.oozieHiveSqlRepository = oozieHiveSQLRepository;
    }

    /**
     * Read-only lookup of all Oozie Hive SQL paths for one source, each flagged as analyzed or
     * not. sourceId must not be null. A blank keyword or an empty label list filters nothing.
     */
    @Transactional(readOnly = true)
    public List<OozieHiveSqlPath> getOozieHiveSqlPaths(SourcePK sourceId, String keyword, List<String> labels) {
        keyword = StringUtils.isBlank(keyword) ? null : keyword;
        if (CollectionUtils.isNotEmpty(labels)) {
            return oozieHiveSqlRepository.search(sourceId.getSourceServerId(), sourceId.getSourceClusterId(), keyword, labels);
        }
        return oozieHiveSqlRepository
                .findAllBySourceServerIdAndSourceClusterId(sourceId.getSourceServerId(),
                        sourceId.getSourceClusterId(), keyword);
    }

}
