/*
 * Sends text to an external chatbot HTTP endpoint and returns the raw reply. askQuestion posts the
 * question and then stores the question and answer through ConversationService. convertHiveCode
 * adds a fixed instruction to a Hive script and posts it without storing anything. Each call opens
 * its own client against the configured base URL.
 */
package com.wellerix.migration.cma.core.chatbot;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.RestClient;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;

import java.text.MessageFormat;

import lombok.Data;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChatbotServiceImpl implements ChatbotService {

    /**
     * convertHiveCode places this instruction after the script text in the question it sends.
     */
    public static final String QUESTION_CONVERT_SCRIPT_FROM_HIVE2_TO_HIVE3 = "Please convert this hive2 query to work with hive3 and do not include any explanation in your response.";

    private final String baseUrl;

    /**
     * Request body for the endpoint; the Lombok getter exposes the single question property.
     */
    @Getter
    public static class Question {
        private final String question;

        Question(String question) {
            this.question = question;
        }
    }
    @Data
    static class Answer {
        private String answer;
    }

    private final ConversationService conversationService;

    public ChatbotServiceImpl(ConversationService conversationService,
                              @Value("${am2cm.chatbot.url:http://chatbot.example}") String baseUrl) {
        this.conversationService = conversationService;
        this.baseUrl = baseUrl;
    }

    @Override
    public ChatbotStatus getStatus() {
        // The status is always enabled; the endpoint is not contacted.
        return ChatbotStatus.builder().enabled(true).build();
    }

    @Override
    public Conversation askQuestion(String question) {
        // The answer is fetched before saving, so a failed call stores nothing.
        String answer = sendQuestionToAI(question);
        return conversationService.saveConversation(question, answer);
    }

    private String sendQuestionToAI(String question) {
        try {
            RestClient restClient = new RestClient();
            // try-with-resources closes the client after every single request.
            try (Client client = restClient.getClient(BasicAuthRestServerFactory.create(baseUrl, null,  null, 0))) {
                // The call posts to the base URL plus "query" and returns the reply as a plain
                // string without parsing it.
                return client.target(baseUrl).path("query").request(MediaType.APPLICATION_JSON)
                        .post(Entity.entity(new Question(question), MediaType.APPLICATION_JSON), String.class);
            }

        } catch (Exception e) {
            // Every failure, checked or not, reaches callers as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String convertHiveCode(String hiveScript) {
        // For example, the script "SELECT 1" becomes "SELECT 1 Please convert this hive2 query..."
        // with one space between the two parts.
        String question = MessageFormat.format("{0} {1}", hiveScript, QUESTION_CONVERT_SCRIPT_FROM_HIVE2_TO_HIVE3);
        return sendQuestionToAI(question);
    }

}
