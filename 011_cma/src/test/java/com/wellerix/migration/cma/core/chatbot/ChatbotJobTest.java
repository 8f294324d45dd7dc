/*
 * Drives the chatbot and Hive-script endpoints over HTTP through the base class's send and call
 * helpers. It reads the status flag and asks two questions, which must then appear in the
 * conversation list. It stores one script row straight in the repository and has its engine
 * setting rewritten. Last, it sends a request whose field name the server does not accept.
 */
package com.wellerix.migration.cma.core.chatbot;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.wellerix.migration.cma.LegacyServerJobsTestBase;
import com.wellerix.migration.cma.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileRepository;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The chatbot against its stand-in: status, questions kept as conversations, a source's Hive 2
 * script converted for Hive 3, and a question sent under a wrong field name.
 */
class ChatbotJobTest extends LegacyServerJobsTestBase {

    @Autowired
    private HiveSQLFileRepository hiveSQLFileRepository;

    @Test
    void asksKeepsConversationsAndConvertsHiveScripts() throws Exception {
        assertThat(send("GET", "/chatbot/status", null).get("enabled").asBoolean()).isTrue();

        // The first answer must name the managed-to-external rule. The second question reuses the
        // same engine line that the stored script holds below.
        String answer = send("POST", "/chatbot/ask", "{\"question\":\"Which rules do you apply?\"}").get("answer").asText();
        assertThat(answer).contains("managed-to-external");
        send("POST", "/chatbot/ask", "{\"question\":\"SET hive.execution.engine=mr;\"}");
        assertThat(send("GET", "/chatbot/conversations", null)).extracting(c -> c.get("question").asText())
                .contains("Which rules do you apply?", "SET hive.execution.engine=mr;");

        String viewId = addSource(startClusterManager(model -> { }), "CDP_PVC_BASE", "Cluster 1");
        // A view id starts with the numeric server id and an underscore, so the text before the
        // first '_' is the server id; for example, "12_Cluster_1" gives 12.
        long serverId = Long.parseLong(viewId.substring(0, viewId.indexOf('_')));
        // The script is saved directly under the same server id and cluster, so the generate call
        // can find it by path without a cluster scan having run.
        hiveSQLFileRepository.saveAndFlush(HiveSQLFile.builder().sourceServerId(serverId).sourceClusterId("Cluster 1")
                .path("hdfs:///scripts/daily.hql").content("SET hive.execution.engine=mr;\nSELECT 1;").build());
        // The response holds the original code and the modified code. The test requires engine=mr
        // to be replaced by tez while the other statement is kept unchanged.
        JsonNode generated = send("POST", "/sources/" + viewId + "/hive-statements/generate", "{\"path\":\"hdfs:///scripts/daily.hql\"}");
        assertThat(generated.get("originalHiveSqlCode").asText()).contains("engine=mr");
        assertThat(generated.get("modifiedHiveSqlCode").asText())
                .contains("SET hive.execution.engine=tez;").contains("SELECT 1;").doesNotContain("engine=mr");

        // The body uses "query" instead of "question". The test pins the resulting status to 500,
        // not to a validation error.
        HttpResponse<String> noQuestion = call("POST", "/chatbot/ask", "{\"query\":\"hello\"}");
        assertThat(noQuestion.statusCode()).isEqualTo(500);
    }
}
