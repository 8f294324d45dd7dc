/*
 * Sends free-text questions to a remote chatbot over HTTP and returns its reply. askQuestion and
 * convertHiveCode both go through sendQuestionToAI; askQuestion then stores the question and
 * answer through ConversationService, while convertHiveCode returns the reply without storing it.
 * Each request opens its own client against the configured base URL.
 */
package com.wellerix.migration.cma.master.core.chatbot;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.RestClient;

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
     * convertHiveCode appends this instruction after the script, so the script comes first in the
     * text the chatbot receives.
     */
    public static final String QUESTION_CONVERT_SCRIPT_FROM_HIVE2_TO_HIVE3 = "Please convert this hive2 query to work with hive3 and do not include any explanation in your response.";

    private final String baseUrl;
    private final ConversationService conversationService;

    /**
     * Its getter exposes the single field that is serialized as the JSON request body.
     */
    public static class Question {

        @Getter
        private final String question;

        Question(String question) {
            this.question = question;
        }

    }

    @Data
    static class Answer {

        private String answer;

    }

    public ChatbotServiceImpl(ConversationService conversationService,
                              @Value("${cma.chatbot.url:http://chatbot.example}") String baseUrl) {
        this.conversationService = conversationService;
        this.baseUrl = baseUrl;
    }

    @Override
    public ChatbotStatus getStatus() {
        return ChatbotStatus.builder().enabled(true).build();
    }

    @Override
    public Conversation askQuestion(String question) {
        String answer = sendQuestionToAI(question);
        // The conversation is saved only after the remote call returns; if the call fails, the
        // exception propagates and nothing is stored.
        return conversationService.saveConversation(question, answer);
    }

    /**
     * Posts the text wrapped in Question as JSON to cma.chatbot.url/query. The raw response body is
     * returned as a String. Any failure is rethrown as an unchecked RuntimeException.
     */
    private String sendQuestionToAI(String question) {
        try {
            RestClient restClient = new RestClient();
            // The try-with-resources block closes the client after each request, so no connection
            // state is carried between calls.
            try (Client client = restClient.getClient(BasicAuthRestServerFactory.create(baseUrl, null, null, 0))) {
                return client.target(baseUrl)
                        .path("query")
                        .request(MediaType.APPLICATION_JSON)
                        .post(Entity.entity(new Question(question), MediaType.APPLICATION_JSON), String.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String convertHiveCode(String hiveScript) {
        // The pattern joins the two values with one space, for example "SELECT 1" followed by a
        // space and the conversion instruction.
        String question = MessageFormat.format("{0} {1}", hiveScript, QUESTION_CONVERT_SCRIPT_FROM_HIVE2_TO_HIVE3);
        return sendQuestionToAI(question);
    }
}
