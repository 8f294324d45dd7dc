/*
 * Copies every document of a Solr collection into numbered gzip tar archives in an output
 * directory, paging with a Solr cursor so reads stay consistent across the whole collection.
 * execute keeps opening a new JSON file and fills it through dumpDocuments with up to
 * maxWriteBlockSize documents, one JSON object per line. It then packs the file with compress and
 * deletes the JSON. The cursor mark and the running document count are fields, so each file's
 * reads resume where the previous file stopped, and the final log covers all files. This state is
 * never reset between calls.
 */
package com.wellerix.migration.am2cm.solr.client.actions;

import com.wellerix.migration.am2cm.solr.client.Am2CmSolrClientException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.CursorMarkParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DumpDocumentsAction implements SolrAction<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DumpDocumentsAction.class);

    private final CloudSolrClient solrCloudClient;
    private final ObjectMapper objectMapper;
    private final String collection;
    private final String uniqueField;
    private final int maxReadBlockSize;
    private final int maxWriteBlockSize;
    private final String outputDir;

    /**
     * Solr cursor position, starting at CURSOR_MARK_START; it is advanced after each page and
     * shared by all output files.
     */
    private String cursorMark;
    /**
     * Documents written so far over all files, used for the progress logs and the final total.
     */
    private long docNum = 0;
    /**
     * Numeric suffix of the next backup file, starting at 1 and increased after each file, giving
     * backup_<collection>_1, backup_<collection>_2 and so on.
     */
    private int fileCounter = 1;

    public DumpDocumentsAction(CloudSolrClient solrCloudClient, String collection, String uniqueField, int maxReadBlockSize, int maxWriteBlockSize, String outputDir) {
        this.solrCloudClient = solrCloudClient;
        this.collection = collection;
        this.uniqueField = uniqueField;
        this.maxReadBlockSize = maxReadBlockSize;
        this.maxWriteBlockSize = maxWriteBlockSize;
        this.outputDir = outputDir;
        this.cursorMark = CursorMarkParams.CURSOR_MARK_START;
        this.objectMapper = new ObjectMapper();
        // Dates are written as ISO text instead of epoch numbers, as UTC instants ending in "Z":
        // the only date form Solr takes back on upload.
        this.objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        final SimpleDateFormat isoInstant = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        isoInstant.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.objectMapper.setDateFormat(isoInstant);
    }

    @Override
    public Boolean execute() throws Am2CmSolrClientException {
        try {
            // Cursor paging requires a sort that includes the unique key, hence the ascending sort
            // on uniqueField; all fields are requested so that documents can be uploaded back
            // whole.
            final SolrQuery solrQuery = new SolrQuery("*:*");
            solrQuery.setTimeAllowed(-1);
            solrQuery.setFields("*");
            solrQuery.setRows(maxReadBlockSize);
            solrQuery.setSort(SolrQuery.SortClause.asc(uniqueField));

            // The queries below name no collection, so they go to this default collection.
            solrCloudClient.setDefaultCollection(collection);
            final Instant start = Instant.now();
            boolean done = false;

            // Each pass writes one file, and the loop stops once dumpDocuments reports that the
            // cursor did not move; a collection with zero documents still yields one archive
            // holding an empty JSON file.
            while (!done) {
                final File outputFile = new File(outputDir, String.format("backup_%s_%d.json", collection, fileCounter));
                try {
                    done = dumpDocuments(solrQuery, outputFile);

                    compress(new File(outputDir, String.format("backup_%s_%d.tar.gz"
                        , collection, fileCounter)), outputFile);
                } finally {
                    // Only the .tar.gz is left behind, never the plain JSON file, even when a read fails.
                    FileUtils.deleteQuietly(outputFile);
                }
                fileCounter++;
            }

            final Instant end = Instant.now();
            final Duration duration = Duration.between(start, end);
            LOGGER.info("A total of " + docNum + " documents were dumped in " + DurationFormatUtils.formatDuration(duration.toMillis(), "H:mm:ss", true));
        } catch (Exception e) {
            LOGGER.error(String.format("An error occurred while dumping the collection %s ", collection), e);
            throw new Am2CmSolrClientException(e);
        }
        return true;
    }

    /**
     * Fills one file and returns true only when the cursor has reached the end of the collection;
     * false means the file reached maxWriteBlockSize and more documents may follow.
     */
    private boolean dumpDocuments(SolrQuery solrQuery, File outputFile) throws SolrServerException, IOException {
        int records = 0;

        try (final PrintWriter pw = new PrintWriter(outputFile, "UTF-8")) {
            boolean done = false;

            // Rows may have been lowered while filling the previous file, so they are reset before
            // the first read.
            solrQuery.setRows(maxReadBlockSize);
            while (!done && records < maxWriteBlockSize) {
                solrQuery.set(CursorMarkParams.CURSOR_MARK_PARAM, cursorMark);

                // Keeps a file at no more than maxWriteBlockSize documents: with reads of 300 and
                // a limit of 1000, three reads give 900, then rows becomes 100 and the loop ends
                // at 1000.
                if (records + maxReadBlockSize > maxWriteBlockSize) {
                    solrQuery.setRows(maxWriteBlockSize - records);
                }

                final QueryResponse response = solrCloudClient.query(solrQuery);

                final SolrDocumentList docs = response.getResults();
                for (SolrDocument doc : docs) {
                    pw.write(objectMapper.writeValueAsString(doc));
                    pw.write("\n");
                }
                records += docs.size();
                docNum += docs.size();

                String nextCursorMark = response.getNextCursorMark();
                // Solr returns the same cursor mark once no more documents follow; this is the
                // only way done becomes true.
                if (cursorMark.equals(nextCursorMark)) {
                    done = true;
                } else {
                    LOGGER.info("dumped " + docs.size() + " documents (total " + docNum + ")");
                    cursorMark = nextCursorMark;
                }
            }
            // PrintWriter swallows write errors, so checkError is the only sign that the file is
            // incomplete.
            if (pw.checkError()) {
                throw new IOException("Error while writing " + outputFile);
            }
            return done;
        }
    }

    /**
     * Writes each given regular file into a new gzip tar archive under the entry name "." plus
     * separator plus file name; anything that is not a regular file is reported on standard output
     * and left out.
     */
    private void compress(final File name, final File... files) throws IOException {
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(Files.newOutputStream(name.toPath())))) {
            for (final File file : files) {
                final String entry = "." + File.separator + file.getName();
                if (file.isFile()) {
                    out.putArchiveEntry(new TarArchiveEntry(file, entry));
                    try (final FileInputStream in = new FileInputStream(file)) {
                        IOUtils.copy(in, out);
                    }
                    out.closeArchiveEntry();
                } else {
                    System.out.println(file.getName() + " is not supported");
                }
            }
        }
    }
}
