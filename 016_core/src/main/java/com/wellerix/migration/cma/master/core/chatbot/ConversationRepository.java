/*
 * Spring Data JPA repository for Conversation entities keyed by Long ids.
 */
package com.wellerix.migration.cma.master.core.chatbot;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversationRepository extends JpaRepository<Conversation, Long> {

}
