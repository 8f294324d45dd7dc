/*
 * Exposes the chatbot under /chatbot. A status read and a question post both delegate to
 * ChatbotService, and the post returns the conversation that was stored for the question. Requests
 * under /chatbot/conversations are handed to a ConversationResource obtained from the injected
 * ResourceContext.
 */
package com.wellerix.migration.cma.core.chatbot;

import com.wellerix.migration.cma.commons.core.RestResource;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

@Tag(name = "Chatbot")
@Path("/chatbot")
@RestResource
public class ChatbotResource {

    @Context
    ResourceContext context;

    private final ChatbotService chatbotService;

    public ChatbotResource(ChatbotService chatbotService) {
        this.chatbotService = chatbotService;
    }

    @GET
    @Path("/status")
    @Hidden
    public ChatbotStatus getStatus() {
        return chatbotService.getStatus();
    }

    @POST
    @Path("/ask")
    @Hidden
    public Conversation askQuestion(AskRequest request) {
        return chatbotService.askQuestion(request.getQuestion());
    }

    @Path("/conversations")
    @Hidden
    public ConversationResource getConversationResource() {
        // The sub-resource comes from the container rather than being built with new, so its
        // ConversationService constructor argument is supplied by injection.
        return context.getResource(ConversationResource.class);
    }
}
