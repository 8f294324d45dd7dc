/*
 * Stores the Markdown report each SRE definition produced as a description row tied to its SRE
 * code and managed cluster. For each definition it looks for one file in the report directory,
 * reads all of it and saves it at once. Definitions whose file is absent are logged and skipped,
 * so a partial report folder still imports what exists.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDescription;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HiveSreDescriptionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveSreDescriptionService.class);

    private final HiveSreDescriptionRepository hiveSreDescriptionRepository;

    public HiveSreDescriptionService(final HiveSreDescriptionRepository hiveSreDescriptionRepository) {
        this.hiveSreDescriptionRepository = hiveSreDescriptionRepository;
    }

    /**
     * The whole loop shares one transaction, and ApiException is unchecked, so a read failure on
     * any file rolls back descriptions already flushed for earlier definitions.
     */
    @Transactional
    public void importDescriptions(List<HiveSreDef> hiveSreDefs, String reportDir, ManagedClusterPK managedClusterId) {
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            // The file is the report file name plus .md under reportDir; for example reportDir
            // /data/r and name foo give /data/r/foo.md.
            File mdFile = Path.of(reportDir, hiveSreDef.getReportFileName() + ".md").toFile();
            if (!mdFile.exists()) {
                LOGGER.warn("Skip importing {} report!", mdFile);
                continue;
            }
            // Decodes as UTF-8 rather than the platform default, and try-with-resources closes the
            // stream even when saving fails.
            try (var reader = new BufferedReader(new InputStreamReader(new FileInputStream(mdFile), StandardCharsets.UTF_8))) {
                String description = IOUtils.toString(reader);
                // Builds a new entity per file and flushes at once, so database errors surface at
                // this file rather than at commit.
                hiveSreDescriptionRepository.saveAndFlush(
                        HiveSreDescription.builder()
                                .sreCode(hiveSreDef.getSreCode())
                                .managedClusterId(managedClusterId)
                                .description(description)
                                .build()
                );
            } catch (IOException e) {
                throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
            }
        }
    }
}
