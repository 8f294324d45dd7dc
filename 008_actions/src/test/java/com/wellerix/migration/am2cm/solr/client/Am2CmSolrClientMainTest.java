/*
 * Runs the dump and upload actions of the Solr client's command-line entry point end to end
 * against an embedded SolrCloud that is started once for the whole class. The static cloud, with
 * "books" holding 250 documents over two shards, is shared by every test, so each test creates its
 * own target collection under a distinct name, while the work folder is fresh for each test. The
 * tests check the names and sizes of dump archives, that a dump uploaded into another collection
 * reproduces it, that upload finds documents in a nested archive entry, and the exit code, error
 * text and leftover files when the collection is unknown.
 */
package com.wellerix.migration.am2cm.solr.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

class Am2CmSolrClientMainTest {
    /**
     * Number of documents loaded into "books"; the expected block sizes follow from it, as 250
     * documents in blocks of 100 give 100, 100 and 50.
     */
    private static final int DOCS = 250;

    /**
     * A static TempDir is made once for the class, so the cluster's data outlives each test's own
     * work folder.
     */
    @TempDir
    static Path solrDir;

    private static TestSolrCloud cloud;

    @TempDir
    Path work;

    @BeforeAll
    static void startSolrCloud() throws Exception {
        // One Solr node; "books" is spread over two shards and then filled with doc-0000 to
        // doc-0249.
        cloud = new TestSolrCloud(1, solrDir);
        cloud.createCollection("books", 2);
        cloud.addDocuments("books", DOCS);
    }

    @AfterAll
    static void stopSolrCloud() throws Exception {
        cloud.close();
    }

    /**
     * Options: -r is the page size and -w the number of documents per written block. With 250
     * documents and blocks of 100 the dump must produce three numbered archives.
     */
    @Test
    void dumpWritesEveryDocumentOnceIntoTarGzBlocksOfAtMostTheWriteBlockSize() throws Exception {
        // pages of 40 do not divide blocks of 100: the last page of each block must shrink
        assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "dump", "-z", cloud.zkHost(), "-c", "books",
            "-r", "40", "-w", "100", "-o", work.toString()})).isZero();

        // Files.list keeps the folder open until the stream is closed, hence the try block; the
        // exact match also shows that nothing but the three archives is left in the folder.
        try (Stream<Path> files = Files.list(work)) {
            assertThat(files.map(file -> file.getFileName().toString()))
                .containsExactlyInAnyOrder("backup_books_1.tar.gz", "backup_books_2.tar.gz", "backup_books_3.tar.gz");
        }
        final ObjectMapper mapper = new ObjectMapper();
        final List<String> ids = new ArrayList<>();
        final List<Integer> blockSizes = new ArrayList<>();
        for (int block = 1; block <= 3; block++) {
            // Each archive must hold exactly one entry, named with a leading "./", with one JSON
            // document per line.
            final List<String> lines = readSingleEntry(work.resolve("backup_books_" + block + ".tar.gz"),
                "./backup_books_" + block + ".json");
            blockSizes.add(lines.size());
            for (String line : lines) {
                // The id of every dumped line is collected across all blocks, so that lost or
                // doubled documents show up in the check below.
                ids.add(mapper.readTree(line).get("id").asText());
            }
        }
        // containsExactly also checks order, so the short block of 50 must be the third file.
        assertThat(blockSizes).containsExactly(100, 100, 50);
        // doc-0000 and doc-0249 are the first and last ids that TestSolrCloud.addDocuments
        // generates for 250 documents.
        assertThat(ids).hasSize(DOCS).doesNotHaveDuplicates().contains("doc-0000", "doc-0249");
    }

    @Test
    void uploadOfADumpFillsAnotherCollectionWithTheSameDocuments() throws Exception {
        // Created inside the test because the cloud is shared by all tests and each collection
        // name may be created only once.
        cloud.createCollection("books_copy", 2);
        // No -r here, so the dump uses its default page size; blocks of 120 split 250 documents
        // into 120, 120 and 10.
        assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "dump", "-z", cloud.zkHost(), "-c", "books",
            "-w", "120", "-o", work.toString()})).isZero();

        // chunks of 70 do not divide the blocks: the last chunk of each file is short
        assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "upload", "-z", cloud.zkHost(), "-c", "books_copy",
            "-r", "70", "-i", work.toString()})).isZero();

        // documents returns both collections in id order and without _version_, so equality
        // compares every field, including the multi-valued tags and the dates.
        final List<Map<String, Object>> copied = cloud.documents("books_copy");
        assertThat(copied).hasSize(DOCS).isEqualTo(cloud.documents("books"));
    }

    @Test
    void uploadOfAnArchiveWhoseDocumentsSitInAFolder() throws Exception {
        // One shard is enough for the single document.
        cloud.createCollection("books_nested", 1);
        final Path archive = work.resolve("nested.tar.gz");
        // A single JSON line ending in a newline, like the lines of a dump.
        final byte[] json = "{\"id\":\"n-1\",\"title\":\"nested\"}\n".getBytes(StandardCharsets.UTF_8);
        // The archive is written by hand so its only entry sits in a "dump/" folder rather than at
        // the top level used by dump; closing the tar stream also finishes the gzip stream.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(Files.newOutputStream(archive)))) {
            final TarArchiveEntry entry = new TarArchiveEntry("dump/docs.json");
            // The entry size must be set before writing, because TarArchiveOutputStream refuses to
            // write more bytes than the header announces.
            entry.setSize(json.length);
            tar.putArchiveEntry(entry);
            tar.write(json);
            tar.closeArchiveEntry();
        }
        assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "upload", "-z", cloud.zkHost(), "-c", "books_nested",
            "-i", archive.toString()})).isZero();
        // One document shows that upload found and read the entry inside the folder.
        assertThat(cloud.documents("books_nested")).hasSize(1);
    }

    @Test
    void anUnknownCollectionFailsWithTheToolsOwnError() throws Exception {
        // A real input file, so that the upload can fail only because the collection does not
        // exist.
        final Path input = Files.writeString(work.resolve("docs.json"), "{\"id\":\"x-1\",\"title\":\"lost\"}\n");
        // The original stderr is kept and restored in the finally block, so later tests in the
        // same JVM do not write into this buffer.
        final PrintStream stderr = System.err;
        final ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Auto-flush is on, so every message is in the buffer by the time it is read.
        System.setErr(new PrintStream(errors, true, StandardCharsets.UTF_8));
        try {
            // Both actions must report a failure as exit code 1, not by throwing.
            assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "dump", "-z", cloud.zkHost(), "-c", "no_such_books",
                "-o", work.resolve("dump").toString()})).isEqualTo(1);
            assertThat(Am2CmSolrClientMain.run(new String[]{"-a", "upload", "-z", cloud.zkHost(), "-c", "no_such_books",
                "-i", input.toString()})).isEqualTo(1);
        } finally {
            System.setErr(stderr);
        }
        // Each message starts with the tool name, followed by the action and the collection.
        assertThat(errors.toString(StandardCharsets.UTF_8))
            .contains("am2cm-solr-client: dump of collection no_such_books failed:")
            .contains("am2cm-solr-client: upload of collection no_such_books failed:");
        // a failed dump leaves no plain JSON file behind; the input of a failed upload is kept
        assertThat(work.resolve("dump")).isEmptyDirectory();
        // The upload input file is expected to still exist after the failure.
        assertThat(input).exists();
    }

    /**
     * Opens a gzip tar file, asserts that it holds exactly one entry with the given name, and
     * returns that entry's UTF-8 text split into lines; lines() drops the line ends, so a final
     * newline adds no empty line.
     */
    private static List<String> readSingleEntry(Path tarGz, String entryName) throws IOException {
        try (InputStream in = Files.newInputStream(tarGz);
             TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
            final TarArchiveEntry entry = tar.getNextEntry();
            assertThat(entry.getName()).isEqualTo(entryName);
            final List<String> lines = new String(tar.readAllBytes(), StandardCharsets.UTF_8).lines()
                .collect(Collectors.toList());
            // A second getNextEntry returning null proves there was only the one entry.
            assertThat(tar.getNextEntry()).isNull();
            return lines;
        }
    }
}
