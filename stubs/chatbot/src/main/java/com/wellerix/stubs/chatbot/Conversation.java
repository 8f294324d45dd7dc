// Part of the chatbot service stand-in (stubs/chatbot): the conversation it keeps (every question
// with its answer), loaded from and written back to the optional state JSON file.
package com.wellerix.stubs.chatbot;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Conversation {

    private List<Exchange> exchanges = new ArrayList<>();

    /**
     * One question and its answer; a conversion also lists the rules that changed the script.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Exchange {
        private long id;
        private String time;
        private boolean conversion;
        private String question;
        private String answer;
        private List<String> rules = new ArrayList<>();
    }
}
