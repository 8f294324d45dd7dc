/*
 * Loads documents into a Solr collection from JSON-lines files, taking either one file or every
 * regular file at the top level of a directory. execute keeps only names ending in .json or
 * .tar.gz and extracts each archive next to itself through decompress. Each JSON file then goes
 * through uploadDocuments, which turns lines into documents with toSolrInputDocument and adds and
 * commits them in groups. Each uploaded JSON file is deleted afterwards and its absolute path is
 * recorded in processedFiles, which a later execute on the same instance subtracts from its input.
 * Errors inside the stream are rethrown unchecked, stop the remaining files and end up wrapped in
 * Am2CmSolrClientException.
 */
package com.wellerix.migration.am2cm.solr.client.actions;

import com.wellerix.migration.am2cm.solr.client.Am2CmSolrClientException;
import com.wellerix.migration.am2cm.solr.client.StreamUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadDocumentsAction implements SolrAction<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UploadDocumentsAction.class);

    private final CloudSolrClient solrCloudClient;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final String collection;
    private final String input;
    private final int maxReadBlockSize;
    /**
     * Absolute paths of JSON files already uploaded by this instance; the set is kept across
     * execute calls.
     */
    private final Set<String> processedFiles = new HashSet<>();
    /**
     * Count of uploaded documents over all files, increased only after a group is committed.
     */
    private AtomicLong docNum = new AtomicLong();

    public UploadDocumentsAction(CloudSolrClient solrCloudClient, String collection, int maxReadBlockSize, String input) {
        this.solrCloudClient = solrCloudClient;
        this.collection = collection;
        this.input = input;
        this.maxReadBlockSize = maxReadBlockSize;
    }

    @Override
    public Boolean execute() throws Am2CmSolrClientException {
        try {
            final Path inputPath = Paths.get(input);
            Set<String> inputFiles;
            // A path that is not a directory is taken as a single file exactly as given, even if
            // it does not exist; the extension filter below then decides whether it is used.
            if (Files.isDirectory(inputPath)) {
                inputFiles = getInputFiles();
            } else {
                inputFiles = new HashSet<>();
                inputFiles.add(input);
            }

            // Removal compares path strings exactly, so a file is skipped only when its input path
            // string equals the absolute path recorded after its upload.
            if (!processedFiles.isEmpty()) {
                inputFiles.removeAll(processedFiles);
            }

            solrCloudClient.setDefaultCollection(collection);

            final Instant start = Instant.now();
            // The input set is a HashSet, so files are handled in no particular order rather than
            // by their numeric suffix.
            inputFiles.stream()
                .filter(inputFile -> inputFile.endsWith(".tar.gz") || inputFile.endsWith(".json"))
                .map(inputFile -> {
                    // A .json file is uploaded in place, while an archive is replaced by the list
                    // of files it extracts.
                    if (!inputFile.endsWith(".tar.gz")) {
                        return Collections.singletonList(new File(inputFile));
                    } else {
                        try {
                            return decompress(inputFile);
                        } catch (Exception e) {
                            // Lambdas cannot throw checked exceptions, so failures are wrapped
                            // unchecked and caught by the outer handler, which ends processing of
                            // all remaining files.
                            throw new RuntimeException("An error occurred while decompressing the " + inputFile + " file", e);
                        }
                    }
                })
                .flatMap(Collection::stream).forEach(inputFile -> {
                try {
                    uploadDocuments(solrCloudClient, inputFile);

                    // Recording and deleting happen only after a successful upload; this also
                    // deletes a .json file given directly as input, while .tar.gz archives are
                    // kept.
                    processedFiles.add(inputFile.getAbsolutePath());
                    FileUtils.deleteQuietly(inputFile);
                } catch (Exception e) {
                    throw new RuntimeException("An error occurred while uploading the " + inputFile.getName() + " file", e);
                }
            });

            final Instant end = Instant.now();
            final Duration duration = Duration.between(start, end);
            LOGGER.info("A total of " + docNum + " documents were uploaded in " + DurationFormatUtils.formatDuration(duration.toMillis(), "H:mm:ss", true));
        } catch (Exception e) {
            LOGGER.error(String.format("An error occurred while uploading the document to the %s collection", collection));
            throw new Am2CmSolrClientException(e);
        }

        return true;
    }

    /**
     * Lines are grouped by StreamUtils.chunked with maxReadBlockSize, and each group is converted
     * into documents and sent as one add followed by one commit, so a failure leaves earlier
     * groups already committed.
     */
    private void uploadDocuments(CloudSolrClient solrCloudClient, File inputFile) throws IOException {
        // The file is read as UTF-8, the same encoding the dump writes.
        try (final BufferedReader br = new BufferedReader(new FileReader(inputFile, StandardCharsets.UTF_8))) {
            StreamUtils
                .chunked(br.lines(), maxReadBlockSize)
                .map(lines -> lines.stream().map(this::toSolrInputDocument).collect(Collectors.toList()))
                .forEach(docs -> {
                    try {
                        solrCloudClient.add(docs);
                        solrCloudClient.commit();
                        docNum.addAndGet(docs.size());
                        LOGGER.info("uploaded " + docs.size() + " documents (total " + docNum + ")");
                    } catch (IOException | SolrServerException e) {
                        LOGGER.error("An error occurred while uploading the solr documents !", e);
                        // Rethrown unchecked so that the forEach stops at the first failed group.
                        throw new RuntimeException(e);
                    }
                });
        }
    }

    /**
     * Lists regular files directly inside the input directory without descending into
     * subdirectories; paths keep the form Paths.get(input) gives, which is relative if input is
     * relative.
     */
    protected Set<String> getInputFiles() throws IOException {
        final Set<String> fileList = new HashSet<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(input))) {
            for (Path path : stream) {
                if (!Files.isDirectory(path)) {
                    fileList.add(path.toString());
                }
            }
        }

        return fileList;
    }

    /**
     * Extracts every file entry of a gzip tar archive into the archive's own directory and returns
     * the extracted files, overwriting any file with the same name; for example,
     * /data/backup_c_1.tar.gz with entry ./backup_c_1.json yields /data/backup_c_1.json.
     */
    private List<File> decompress(String in) throws IOException {
        final List<File> files = new ArrayList<>();
        final File compressedFile = new File(in);
        final File dir = compressedFile.getParentFile();
        // When the path has no parent, the current directory is the base; the canonical form
        // resolves ".." and links, so the check below compares real locations.
        final Path baseDir = (dir == null ? new File("") : dir).getCanonicalFile().toPath();

        try (TarArchiveInputStream fin = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(compressedFile)))) {
            TarArchiveEntry entry;
            while ((entry = fin.getNextTarEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                final File file = new File(dir, entry.getName());
                // entries must not escape the archive's directory
                if (!file.getCanonicalFile().toPath().startsWith(baseDir)) {
                    LOGGER.warn("Skipping archive entry outside the target directory: " + entry.getName());
                    continue;
                }
                // Creates the directories needed for nested entry names such as sub/x.json.
                if (file.getParentFile() != null) {
                    Files.createDirectories(file.getParentFile().toPath());
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Copies only the current entry, because the tar stream ends each read at that
                    // entry's end.
                    IOUtils.copy(fin, out);
                }

                files.add(file);
            }
        }

        return files;
    }

    /**
     * Parses one line as a JSON object and copies each top-level key into a field, leaving out
     * _version_, which Solr would otherwise treat as an optimistic-concurrency check against
     * documents in the target collection; a line that is not valid JSON becomes an unchecked
     * exception.
     */
    protected SolrInputDocument toSolrInputDocument(final String json) {
        final SolrInputDocument doc = new SolrInputDocument();

        try {
            objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {
            }).entrySet().stream()
                .filter(entry -> !"_version_".equals(entry.getKey()))
                .forEach(entry -> doc.addField(entry.getKey(), entry.getValue()));

            return doc;
        } catch (IOException e) {
            LOGGER.error("An error occurred while converting json to solr document!", e);
            throw new RuntimeException(e);
        }
    }
}
