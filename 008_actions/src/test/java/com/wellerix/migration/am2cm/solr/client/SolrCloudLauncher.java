package com.wellerix.migration.am2cm.solr.client;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * Starts a two-node SolrCloud on this machine for a manual try of am2cm-solr-client: collection
 * "books" with the given number of documents (default 300) and an empty collection "books_copy".
 * Runs until stopped with Ctrl-C, which also removes its data folder.
 */
public final class SolrCloudLauncher {

    private SolrCloudLauncher() {
    }

    public static void main(String[] args) throws Exception {
        final int docs = args.length > 0 ? Integer.parseInt(args[0]) : 300;
        final Path baseDir = Files.createTempDirectory("am2cm-solr-cloud");
        final TestSolrCloud cloud = new TestSolrCloud(2, baseDir);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                cloud.close();
                FileUtils.deleteDirectory(baseDir.toFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        cloud.createCollection("books", 2);
        cloud.createCollection("books_copy", 2);
        cloud.addDocuments("books", docs);

        System.out.println("SolrCloud is up (data in " + baseDir + ")");
        System.out.println("  ZooKeeper: " + cloud.zkHost());
        System.out.println("  Solr node: " + cloud.nodeUrl());
        System.out.println("  collections: books (" + docs + " documents), books_copy (empty)");
        System.out.println("Stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
