package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.ReportArtifact;
import com.wellerix.utils.hms.mirror.domain.support.ArtifactMetadata;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.domain.support.ReportSummary;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ConversionResultRepository;
import com.wellerix.utils.hms.mirror.repository.DBMirrorRepository;
import com.wellerix.utils.hms.mirror.repository.ReportArtifactRepository;
import com.wellerix.utils.hms.mirror.repository.TableMirrorRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The reports of conversion runs: a summary per run, the artifacts a run stored, a zip of them and
 * removal of a run with everything stored for it.
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
public class ReportGeneratorService {

    private final ConversionResultRepository conversionResultRepository;
    private final DBMirrorRepository dbMirrorRepository;
    private final TableMirrorRepository tableMirrorRepository;
    private final ReportArtifactRepository reportArtifactRepository;
    private final ObjectMapper objectMapper;

    public ReportGeneratorService(ConversionResultRepository conversionResultRepository,
                                  DBMirrorRepository dbMirrorRepository,
                                  TableMirrorRepository tableMirrorRepository,
                                  ReportArtifactRepository reportArtifactRepository,
                                  @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.conversionResultRepository = conversionResultRepository;
        this.dbMirrorRepository = dbMirrorRepository;
        this.tableMirrorRepository = tableMirrorRepository;
        this.reportArtifactRepository = reportArtifactRepository;
        this.objectMapper = objectMapper;
    }

    /**
     * One summary per stored run, newest first.
     */
    public List<ReportSummary> listReports() throws RepositoryException {
        List<ReportSummary> summaries = new ArrayList<>();
        for (String key : conversionResultRepository.findAllKeys()) {
            Optional<ConversionResult> result = conversionResultRepository.findByKey(key);
            if (result.isEmpty()) {
                continue;
            }
            ConversionResult conversion = result.get();
            List<String> databases = dbMirrorRepository.listNamesByKey(key);
            int tables = 0;
            for (String database : databases) {
                tables += tableMirrorRepository.listNamesByKey(key, database).size();
            }
            summaries.add(ReportSummary.builder()
                    .key(key)
                    .jobName(conversion.getJob() != null ? conversion.getJob().getName() : null)
                    .datasetName(conversion.getDataset() != null ? conversion.getDataset().getName() : null)
                    .strategy(conversion.getJob() != null && conversion.getJob().getStrategy() != null
                            ? conversion.getJob().getStrategy().name() : null)
                    .databaseCount(databases.size())
                    .tableCount(tables)
                    .artifactCount(reportArtifactRepository.listFilenamesByConversionKey(key).size())
                    .created(conversion.getCreated())
                    .build());
        }
        summaries.sort(Comparator.comparing(ReportSummary::getCreated, Comparator.nullsLast(Comparator.reverseOrder())));
        return summaries;
    }

    public List<ArtifactMetadata> listArtifacts(String key) throws RepositoryException {
        return reportArtifactRepository.findAllByConversionKey(key).stream()
                .map(artifact -> ArtifactMetadata.builder()
                        .filename(artifact.getFilename())
                        .contentType(artifact.getContentType())
                        .category(category(artifact.getFilename()))
                        .build())
                .toList();
    }

    /**
     * sql for SQL scripts, config for YAML/properties, log for logs, report otherwise.
     */
    static String category(String filename) {
        String name = filename.toLowerCase();
        if (name.endsWith(".sql")) {
            return "sql";
        }
        if (name.endsWith(".yaml") || name.endsWith(".yml") || name.endsWith(".properties")) {
            return "config";
        }
        if (name.endsWith(".log")) {
            return "log";
        }
        return "report";
    }

    public Optional<ReportArtifact> getArtifact(String key, String filename) throws RepositoryException {
        return reportArtifactRepository.findByConversionKeyAndFilename(key, filename);
    }

    /**
     * A zip of the run: its record as &lt;key&gt;.json and every stored artifact by file name.
     */
    public byte[] generateZip(String key) throws RepositoryException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Optional<ConversionResult> result = conversionResultRepository.findByKey(key);
            if (result.isPresent()) {
                zip.putNextEntry(new ZipEntry(key + ".json"));
                zip.write(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(result.get()));
                zip.closeEntry();
            }
            for (ReportArtifact artifact : reportArtifactRepository.findAllByConversionKey(key)) {
                zip.putNextEntry(new ZipEntry(artifact.getFilename()));
                if (artifact.getContent() != null) {
                    zip.write(artifact.getContent().getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public void deleteReport(String key) throws RepositoryException {
        reportArtifactRepository.deleteAllByConversionKey(key);
        tableMirrorRepository.deleteByConversionKey(key);
        dbMirrorRepository.deleteByConversionKey(key);
        conversionResultRepository.deleteById(key);
        log.info("Deleted report {}", key);
    }
}
