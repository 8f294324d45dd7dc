/*
 * Contract for the chatbot's status, for asking a question and for converting Hive scripts.
 */
package com.wellerix.migration.cma.core.chatbot;

public interface ChatbotService {

    ChatbotStatus getStatus();

    Conversation askQuestion(String question);

    String convertHiveCode(String hiveScript);
}
