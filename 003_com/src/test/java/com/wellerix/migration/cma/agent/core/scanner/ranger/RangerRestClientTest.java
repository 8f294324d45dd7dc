/*
 * Tests the Ranger REST client against a small HTTP server that runs on the loopback address
 * during each test. start() opens a fresh server and client before each test, and stop() closes
 * the server afterwards. answer() records every request URI in requests and returns fixed JSON for
 * the service list and the cm_hdfs policy list. For the users path it returns pages of the 450
 * names, and for any other path it returns a 403. The first test checks services and policies, and
 * that all users arrive over exactly three user requests. The second test checks that a refused
 * call becomes a RangerClientException carrying the status and body.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ranger Admin's answers as its REST API gives them, served from a local HTTP server that keeps
 * 450 users (three pages of at most 200) and one service with its policies.
 */
class RangerRestClientTest {

    /**
     * The server slices this list by each request's startIndex and pageSize, so the number of user
     * requests depends on the client's page size. At 200 the pages are 0 to 200, 200 to 400 and
     * 400 to 450.
     */
    private final List<String> userNames = IntStream.rangeClosed(1, 450).mapToObj(i -> "user" + i).toList();
    /**
     * Holds every URI answered, in arrival order, so the first test can count the paging calls.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer ranger;
    private RangerRestClient client;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, so the URL below must read the real port back
        // after the server starts.
        ranger = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ranger.createContext("/", this::answer);
        ranger.start();
        client = new RangerRestClient("http://localhost:%d/".formatted(ranger.getAddress().getPort()),
                new ObjectMapper(), false, false, 5_000, 5_000);
    }

    @AfterEach
    void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        ranger.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        requests.add(uri);
        String body;
        int status = 200;
        // Matches the whole URI, query included, so these two paths answer only when called with
        // no query string.
        if (uri.equals("/service/public/v2/api/service")) {
            body = "[{\"id\":1,\"name\":\"cm_hdfs\",\"type\":\"hdfs\"}]";
        } else if (uri.equals("/service/public/v2/api/service/cm_hdfs/policy")) {
            body = "[{\"id\":7,\"name\":\"all - path\",\"service\":\"cm_hdfs\"}]";
        } else if (uri.startsWith("/service/xusers/users?")) {
            // Splits the query on "&" and "=" without URL decoding, and expects both startIndex
            // and pageSize to be present.
            Map<String, String> query = List.of(exchange.getRequestURI().getQuery().split("&")).stream()
                    .map(p -> p.split("=")).collect(Collectors.toMap(p -> p[0], p -> p[1]));
            int start = Integer.parseInt(query.get("startIndex"));
            // Clamps the end of the page to the list size. For example, startIndex 400 with
            // pageSize 200 gives min(450, 600) = 450, which returns 50 names.
            int end = Math.min(userNames.size(), start + Integer.parseInt(query.get("pageSize")));
            // totalCount is always 450 whatever page is asked for, which gives the client the
            // total it can page against.
            body = "{\"startIndex\":%d,\"totalCount\":%d,\"vXUsers\":[%s]}".formatted(start, userNames.size(),
                    userNames.subList(start, end).stream().map("{\"name\":\"%s\"}"::formatted)
                            .collect(Collectors.joining(",")));
        } else {
            // Every unserved path lands here, including the one getRoles calls in the second test.
            status = 403;
            body = "{\"msgDesc\":\"not allowed\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void readsServicesTheirPoliciesAndAllUsersPageByPage() {
        List<Map<String, Object>> services = client.getServices();
        assertThat(services).extracting(s -> s.get("name")).containsExactly("cm_hdfs");
        assertThat(client.getPoliciesByService("cm_hdfs")).extracting(p -> p.get("id")).containsExactly(7);

        assertThat(client.getUsers()).isEqualTo(userNames);
        // Three user requests are the 200, 200 and 50 name pages traced above.
        assertThat(requests).filteredOn(r -> r.startsWith("/service/xusers/users")).hasSize(3);
    }

    @Test
    void aRefusedRequestIsARangerClientExceptionWithTheStatusAndAnswer() {
        // getRoles asks for a path the server doesn't serve, so it gets the 403 answer with
        // msgDesc "not allowed".
        assertThatThrownBy(client::getRoles)
                .isInstanceOf(RangerClientException.class)
                .hasMessageContaining("HTTP 403")
                .hasMessageContaining("not allowed");
    }
}
