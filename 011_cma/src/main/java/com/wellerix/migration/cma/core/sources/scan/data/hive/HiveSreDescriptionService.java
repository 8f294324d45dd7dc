/*
 * Reads the Markdown text of each SRE report from a directory on disk and stores it as a
 * HiveSreDescription tied to one source. Each definition is handled on its own. A missing file is
 * logged and skipped, while a read failure aborts the whole import.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;
import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDescription;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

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

    public HiveSreDescriptionService(HiveSreDescriptionRepository hiveSreDescriptionRepository) {
        this.hiveSreDescriptionRepository = hiveSreDescriptionRepository;
    }

    @Transactional
    public void importDescriptions(List<HiveSreDef> hiveSreDefs, String reportDir, SourcePK sourceId) {
        for (HiveSreDef hiveSreDef : hiveSreDefs) {
            // The file name is the definition's report file name plus .md, resolved under
            // reportDir; for example, reportDir d and name abc give d/abc.md.
            final File mdFile = Path.of(reportDir, hiveSreDef.getReportFileName() + ".md").toFile();
            if (!mdFile.exists()) {
                LOGGER.warn("Skip importing {} report!", mdFile);
                continue;
            }

            // try-with-resources closes the stream even when reading or saving fails, and the
            // whole file is read as UTF-8 into one string.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mdFile), StandardCharsets.UTF_8))) {
                String description = IOUtils.toString(reader);
                // saveAndFlush sends each insert to the database right away, not at commit.
                hiveSreDescriptionRepository.saveAndFlush(HiveSreDescription.builder()
                        .sreCode(hiveSreDef.getSreCode())
                        .sourceId(sourceId)
                        .description(description)
                        .build());
            } catch (IOException e) {
                // ApiException is unchecked here, so under @Transactional it rolls back the
                // transaction, including descriptions saved by earlier iterations.
                throw new ApiException("An error occurred while updating the hive tables with the sre codes!", e);
            }
        }
    }
}
