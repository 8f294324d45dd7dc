/*
 * JPA entity holding one chatbot question, its answer and the time it was saved;
 * ConversationService builds it with the builder and the repository stores it.
 */
package com.wellerix.migration.cma.master.core.chatbot;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One question asked to the chatbot and its answer.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Conversation {
    /**
     * Left null when built; the database assigns it on insert through an identity column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * TEXT column, so long questions are not held to a short default column length.
     */
    @Column(columnDefinition = "TEXT")
    private String question;

    @Column(columnDefinition = "TEXT")
    private String answer;

    /**
     * Set to server local time at save and carries no time zone.
     */
    private LocalDateTime localDateTime;
}
