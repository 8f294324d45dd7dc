package com.wellerix.migration.cma.core.chatbot;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of a question to the chatbot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AskRequest {
    private String question;
}
