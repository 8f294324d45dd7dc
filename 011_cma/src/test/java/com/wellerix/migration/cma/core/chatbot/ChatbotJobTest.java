package com.wellerix.migration.cma.core.chatbot;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.LegacyServerJobsTestBase;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The chatbot against its stand-in: status, questions kept as conversations, a Hive 2 script
 * converted for Hive 3, and a question sent under a wrong field name.
 */
class ChatbotJobTest extends LegacyServerJobsTestBase {

    @Autowired
    private ChatbotService chatbotService;

    @Test
    void asksKeepsConversationsAndConvertsHiveScripts() throws Exception {
        assertThat(send("GET", "/chatbot/status", null).get("enabled").asBoolean()).isTrue();

        String answer = send("POST", "/chatbot/ask", "{\"question\":\"Which rules do you apply?\"}").get("answer").asText();
        assertThat(answer).contains("managed-to-external");
        send("POST", "/chatbot/ask", "{\"question\":\"SET hive.execution.engine=mr;\"}");
        assertThat(send("GET", "/chatbot/conversations", null)).extracting(c -> c.get("question").asText())
                .contains("Which rules do you apply?", "SET hive.execution.engine=mr;");

        String converted = chatbotService.convertHiveCode("SET hive.execution.engine=mr;\nSELECT 1;");
        assertThat(converted).contains("SET hive.execution.engine=tez;").contains("SELECT 1;").doesNotContain("engine=mr");

        HttpResponse<String> noQuestion = call("POST", "/chatbot/ask", "{\"query\":\"hello\"}");
        assertThat(noQuestion.statusCode()).isEqualTo(500);
    }
}
