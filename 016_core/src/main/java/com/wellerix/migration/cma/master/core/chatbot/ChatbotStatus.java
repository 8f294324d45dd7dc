/*
 * Builder-made status value with a single flag telling whether the chatbot is enabled.
 */
package com.wellerix.migration.cma.master.core.chatbot;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ChatbotStatus {
    boolean enabled;
}
