// Stand-in for the chatbot service (stubs/chatbot) that the earlier-generation server's (011) and
// the master's ChatbotServiceImpl call: POST <base url>/query with {"question": "..."} answers
// with the answer as text. Its answers come from Chatbot (Hive 2 to Hive 3 conversion rules and the
// conversation kept so far). Start:
//   java -jar stubs/chatbot/target/chatbot-standin-1.0.0-SNAPSHOT-all.jar --port 18090 --state-file chatbot-state.json
package com.wellerix.stubs.chatbot;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellerix.stubs.rest.RestStandIn;
import com.wellerix.stubs.rest.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public class ChatbotServer extends RestStandIn {

    private final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(SerializationFeature.INDENT_OUTPUT);
    private final Chatbot chatbot;

    public ChatbotServer(Conversation conversation, File stateFile) {
        this.chatbot = new Chatbot(conversation, stateFile, mapper);
    }

    /**
     * Reads the state file; a missing file gives an empty conversation that is written there.
     */
    public static Conversation loadState(File file) throws IOException {
        return file != null && file.isFile()
                ? new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(file, Conversation.class)
                : new Conversation();
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/", this::handle);
    }

    public Chatbot getChatbot() {
        return chatbot;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        if (!path.equals("/query")) {
            status = 404;
            answer = "No resource at " + path;
        } else if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "Only POST is served at /query";
        } else {
            try {
                JsonNode body = mapper.readTree(exchange.getRequestBody());
                answer = chatbot.ask(body == null ? null : body.path("question").asText(null));
                status = 200;
            } catch (IOException | IllegalArgumentException e) {
                status = 400;
                answer = "Send {\"question\": \"...\"}: " + e.getMessage();
            }
        }
        StandInServer.send(exchange, status, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Arguments: --port &lt;port&gt; and optionally --state-file &lt;file&gt; (the conversation, kept up to
     * date while the server runs) and --tls-keystore &lt;server.p12&gt; --tls-password &lt;password&gt;.
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        StandInServer.run(args, "chatbot (POST /query)", stateFile -> {
            File file = stateFile == null ? null : stateFile.toFile();
            return new ChatbotServer(loadState(file), file);
        });
    }
}
