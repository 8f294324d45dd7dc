// Part of the chatbot service stand-in (stubs/chatbot): how it answers a question. A Hive 2 script
// followed by the request to convert it for Hive 3 gets the converted script; other questions are
// answered from the conversion rules and from the conversation kept so far.
package com.wellerix.stubs.chatbot;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.stubs.chatbot.Conversation.Exchange;
import com.wellerix.stubs.chatbot.HiveConverter.Rule;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Chatbot {

    /**
     * The conversion request that follows the script, e.g. "Please convert this hive2 query to work
     * with hive3 and do not include any explanation in your response."
     */
    private static final Pattern CONVERT_REQUEST = Pattern.compile(
            "(please\\s+)?convert\\s+(this|the)\\s+hive\\s?2\\s+(query|script|code)\\s+to\\s+(work\\s+with\\s+)?hive\\s?3\\b(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NO_EXPLANATION = Pattern.compile("(not|no|without)\\s+(include\\s+)?(any\\s+)?explanation",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern HQL = Pattern.compile(
            "^\\s*(--[^\\n]*\\n\\s*)*(create|insert|select|alter|drop|set|with|load|use|msck)\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern HISTORY = Pattern.compile(
            "\\b(what|which)\\b.*\\b(i|we)\\b.*\\bask|\\b(previous|earlier|last|my)\\s+questions?\\b|\\bhistory\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern REPEAT = Pattern.compile("\\b(repeat|last answer|previous answer|say that again)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern COUNT = Pattern.compile("\\bhow many\\b.*\\bquestions?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHY = Pattern.compile("\\b(why|what changed|what did you change|explain)\\b", Pattern.CASE_INSENSITIVE);

    private final HiveConverter converter = new HiveConverter();
    private final Conversation conversation;
    private final File stateFile;
    private final ObjectMapper mapper;

    public Chatbot(Conversation conversation, File stateFile, ObjectMapper mapper) {
        this.conversation = conversation;
        this.stateFile = stateFile;
        this.mapper = mapper;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public synchronized String ask(String question) {
        if (question == null || question.isBlank()) {
            throw new IllegalArgumentException("The question is empty");
        }
        Exchange exchange = new Exchange();
        Matcher request = CONVERT_REQUEST.matcher(question);
        if (request.find()) {
            HiveConverter.Conversion conversion = converter.convert(question.substring(0, request.start()).stripTrailing());
            exchange.setConversion(true);
            exchange.setRules(conversion.appliedRules().stream().map(Rule::name).toList());
            exchange.setAnswer(NO_EXPLANATION.matcher(request.group(5)).find() ? conversion.script()
                    : conversion.script() + "\n\n" + describe("Changes made:", conversion.appliedRules()));
        } else {
            exchange.setAnswer(reply(question));
        }
        exchange.setId(conversation.getExchanges().stream().mapToLong(Exchange::getId).max().orElse(0) + 1);
        exchange.setTime(Instant.now().toString());
        exchange.setQuestion(question);
        conversation.getExchanges().add(exchange);
        save();
        return exchange.getAnswer();
    }

    private String reply(String question) {
        List<Exchange> earlier = conversation.getExchanges();
        if (HQL.matcher(question).lookingAt()) {
            HiveConverter.Conversion check = converter.convert(question);
            return check.appliedRules().isEmpty() ? "Nothing in this HQL needs a change for Hive 3 under my rules ("
                    + ruleNames(HiveConverter.RULES) + ")."
                    : describe("For Hive 3 this HQL needs:", check.appliedRules()) + "\n\nConverted:\n" + check.script();
        }
        if (COUNT.matcher(question).find()) {
            long conversions = earlier.stream().filter(Exchange::isConversion).count();
            return "You asked %d question(s) before this one, %d of them conversions.".formatted(earlier.size(), conversions);
        }
        if (HISTORY.matcher(question).find()) {
            if (earlier.isEmpty()) {
                return "This conversation has no earlier questions.";
            }
            return "Your earlier questions:\n" + earlier.stream().skip(Math.max(0, earlier.size() - 5))
                    .map(e -> "%d. %s".formatted(e.getId(), abbreviate(e.getQuestion())))
                    .collect(Collectors.joining("\n"));
        }
        if (REPEAT.matcher(question).find()) {
            return earlier.isEmpty() ? "I have not answered anything yet." : earlier.get(earlier.size() - 1).getAnswer();
        }
        List<Rule> asked = HiveConverter.RULES.stream()
                .filter(rule -> rule.keywords().stream().anyMatch(k -> question.toLowerCase(Locale.ROOT).contains(k)))
                .toList();
        Optional<Exchange> lastConversion = earlier.stream().filter(Exchange::isConversion).max(Comparator.comparingLong(Exchange::getId));
        if (WHY.matcher(question).find() && lastConversion.isPresent()) {
            List<Rule> applied = HiveConverter.RULES.stream()
                    .filter(rule -> lastConversion.get().getRules().contains(rule.name()))
                    .filter(rule -> asked.isEmpty() || asked.contains(rule))
                    .toList();
            return applied.isEmpty() ? "In conversion #%d none of %s changed the script."
                    .formatted(lastConversion.get().getId(), asked.isEmpty() ? "my rules" : ruleNames(asked))
                    : describe("In conversion #%d I applied:".formatted(lastConversion.get().getId()), applied);
        }
        if (!asked.isEmpty()) {
            return describe("About Hive 3:", asked);
        }
        return "I convert Hive 2 scripts for Hive 3 (send the script followed by \"Please convert this hive2 query to "
                + "work with hive3\"), check HQL you send me, explain my rules (%s) and recall this conversation (%d earlier question(s))."
                .formatted(ruleNames(HiveConverter.RULES), earlier.size());
    }

    private static String describe(String title, List<Rule> rules) {
        if (rules.isEmpty()) {
            return "-- No change was needed.";
        }
        List<String> lines = new ArrayList<>(List.of(title));
        rules.forEach(rule -> lines.add("- %s: %s".formatted(rule.name(), rule.description())));
        return String.join("\n", lines);
    }

    private static String ruleNames(List<Rule> rules) {
        return rules.stream().map(Rule::name).collect(Collectors.joining(", "));
    }

    private static String abbreviate(String text) {
        String line = text.strip().replaceAll("\\s+", " ");
        return line.length() <= 80 ? line : line.substring(0, 77) + "...";
    }

    private void save() {
        if (stateFile == null) {
            return;
        }
        try {
            mapper.writeValue(stateFile, conversation);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the state file " + stateFile + ": " + e.getMessage(), e);
        }
    }
}
