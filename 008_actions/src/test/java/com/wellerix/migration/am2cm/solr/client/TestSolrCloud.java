/*
 * Wraps an embedded MiniSolrCloudCluster for the tests and the manual launcher. The constructor
 * starts the cluster with the config set uploaded; createCollection waits until every shard's
 * replica is active; addDocuments loads and commits generated documents; and documents reads them
 * back in a form that can be compared with equals. close shuts the cluster down, while the data
 * folder stays with the caller.
 */
package com.wellerix.migration.am2cm.solr.client;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

/**
 * A SolrCloud on this machine (embedded ZooKeeper and Jetty nodes on free ports) with the "minimal"
 * config set of src/test/resources/configsets.
 */
final class TestSolrCloud implements AutoCloseable {
    /**
     * Both the name under which the config set is uploaded, used by every collection, and the name
     * of its resource folder.
     */
    private static final String CONFIG = "minimal";

    private final MiniSolrCloudCluster cluster;

    TestSolrCloud(int nodes, Path baseDir) throws Exception {
        // build() starts the cluster; configDir has to resolve to a real folder on disk.
        cluster = new MiniSolrCloudCluster.Builder(nodes, baseDir).addConfig(CONFIG, configDir()).build();
    }

    /** ZooKeeper connection string with the cluster's chroot, as the tool takes it. */
    String zkHost() {
        return cluster.getZkServer().getZkAddress();
    }

    String nodeUrl() {
        return cluster.getJettySolrRunner(0).getBaseUrl().toString();
    }

    CloudSolrClient client() {
        return cluster.getSolrClient();
    }

    void createCollection(String collection, int shards) throws Exception {
        // One replica per shard, so waitForActiveCollection waits for shards slices and shards
        // replicas in total.
        CollectionAdminRequest.createCollection(collection, CONFIG, shards, 1).process(client());
        cluster.waitForActiveCollection(collection, shards, shards);
    }

    /** Adds documents doc-0000, doc-0001, ... with text, number, date and multi-valued fields. */
    void addDocuments(String collection, int count) throws Exception {
        final List<SolrInputDocument> docs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final SolrInputDocument doc = new SolrInputDocument();
            doc.addField("id", String.format("doc-%04d", i));
            doc.addField("title", "Book number " + i);
            doc.addField("count", i);
            // Timestamps one hour apart from a fixed instant, so document i gets the instant plus
            // i hours.
            doc.addField("created", Date.from(Instant.parse("2024-01-01T00:00:00Z").plusSeconds(3600L * i)));
            // Two values for the multi-valued field; they are the same whenever i is a multiple of
            // 77, as at i = 0, which gives tag0 twice.
            doc.addField("tags", "tag" + (i % 7));
            doc.addField("tags", "tag" + (i % 11));
            docs.add(doc);
        }
        // All documents are sent in one batch, then committed, so that queries see them at once.
        client().add(collection, docs);
        client().commit(collection);
    }

    /** All documents in id order as field maps, without _version_. */
    List<Map<String, Object>> documents(String collection) throws Exception {
        final SolrQuery query = new SolrQuery("*:*");
        query.setFields("id", "title", "count", "created", "tags");
        query.setSort(SolrQuery.SortClause.asc("id"));
        // At most 10,000 rows come back; a larger collection would be cut short.
        query.setRows(10_000);
        final SolrDocumentList docs = client().query(collection, query).getResults();
        // Copying each SolrDocument into a HashMap lets two results be compared by field values;
        // the cast to Map<String, Object> is unchecked.
        return docs.stream().map(doc -> (Map<String, Object>) new HashMap<>(doc)).collect(Collectors.toList());
    }

    @Override
    public void close() throws Exception {
        cluster.shutdown();
    }

    private static Path configDir() throws URISyntaxException {
        // Converting the resource URI to a Path works only when the test resources are plain
        // files, not packed in a jar.
        return Paths.get(TestSolrCloud.class.getResource("/configsets/" + CONFIG + "/conf").toURI());
    }
}
