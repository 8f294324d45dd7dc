/*
 * Chatbot contract: status check, question answering and Hive script conversion.
 */
package com.wellerix.migration.cma.master.core.chatbot;

public interface ChatbotService {

    ChatbotStatus getStatus();

    Conversation askQuestion(String question);

    String convertHiveCode(String hiveScript);
}
