/*
 * Stores question-and-answer pairs as Conversation rows and lists them back through the
 * repository.
 */
package com.wellerix.migration.cma.master.core.chatbot;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConversationService {

    private final ConversationRepository conversationRepository;

    public ConversationService(ConversationRepository conversationRepository) {
        this.conversationRepository = conversationRepository;
    }

    /**
     * Runs in a transaction and stamps the row with LocalDateTime.now() in the server's default
     * zone, not UTC; it returns the entity the repository saved.
     */
    @Transactional
    public Conversation saveConversation(String question, String answer) {
        return conversationRepository.save(Conversation.builder()
                .question(question)
                .answer(answer)
                .localDateTime(LocalDateTime.now())
                .build());
    }

    /**
     * Returns every stored conversation, with no paging or sort order.
     */
    public List<Conversation> getConversations() {
        return conversationRepository.findAll();
    }
}
