/*
 * Sub-resource with no path of its own, reached through the chatbot locator at
 * /chatbot/conversations. Its GET returns every stored conversation.
 */
package com.wellerix.migration.cma.core.chatbot;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.ws.rs.GET;

import java.util.List;

@RestResource
public class ConversationResource {

    private final ConversationService conversationService;

    public ConversationResource(ConversationService conversationService) {
        this.conversationService = conversationService;
    }

    @GET
    public List<Conversation> getConversations() {
        return conversationService.getConversations();
    }
}
