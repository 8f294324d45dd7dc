/*
 * Imports SRE report descriptions from markdown files into the database, one row per definition
 * for the given transition. For each HiveSreDef it reads reportDir/reportFileName.md as UTF-8 and
 * saves the whole text as a HiveSreDescription. HiveSreService later reads these rows back by
 * transition id and SRE code.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDef;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDescription;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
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
  public void importDescriptions(List<HiveSreDef> hiveSreDefs, String reportDir,
      Long transitionId) {
    for (HiveSreDef hiveSreDef : hiveSreDefs) {
      // Example: reportDir "/data/reports" and report file name "hive_sre_volume" resolve to
      // /data/reports/hive_sre_volume.md.
      File file = Paths.get(reportDir, hiveSreDef.getReportFileName() + ".md").toFile();
      // A missing report is logged and skipped, so one absent file does not stop the other
      // definitions from being imported.
      if (!file.exists()) {
        LOGGER.warn("Skip importing {} report!", file);
        continue;
      }

      try (BufferedReader bufferedReader =
          new BufferedReader(
              new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
        // The whole file becomes one string, and try-with-resources closes the reader.
        String description = IOUtils.toString(bufferedReader);
        // saveAndFlush writes each row at once. An IOException ends the loop with an unchecked
        // ApiException, so Spring's transaction rolls back the rows saved so far.
        hiveSreDescriptionRepository
            .saveAndFlush(
                HiveSreDescription.builder()
                    .sreCode(hiveSreDef.getSreCode())
                    .transitionId(transitionId)
                    .description(description)
                    .build()
            );
      } catch (IOException e) {
        throw new ApiException(
            "An error occurred while updating the hive tables with the sre codes!", e);
      }
    }
  }
}
