/*
 * One test drives a data-browser session on an H2 in-memory database saved as a connection. It
 * opens the session, runs a two-statement script, queries the rows, runs a failing query, saves
 * and reads back a script, then closes the session and shows it is gone.
 */
package com.wellerix.utils.hms.mirror.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.repository.ConnectionRepository;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * A session on a stored connection (H2 standing in for HiveServer2) runs a script and a query, and
 * saved scripts come back.
 */
class DataBrowserControllerTest extends WebProgramTestBase {

    @Autowired
    private ConnectionRepository connections;

    @Test
    @SuppressWarnings("unchecked")
    void queryInSessionReturnsRows() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM exits, so the table the
        // script creates outlives any single JDBC connection.
        connections.save(ConnectionDto.builder().key("h2-left").name("H2")
                .hs2Uri("jdbc:h2:mem:browser;DB_CLOSE_DELAY=-1").hs2Username("sa").hs2Password("").build());

        Map<String, Object> session = call(HttpMethod.POST, "/api/v1/data-browser/sessions",
                Map.of("connectionKey", "h2-left"), Map.class).getBody();
        assertThat(session).containsEntry("status", "SUCCESS");
        String id = (String) session.get("sessionId");

        // The quoted 'a;b' contains a semicolon, and statementCount 2 shows the script is split
        // only on semicolons outside string literals.
        Map<String, Object> script = call(HttpMethod.POST, "/api/v1/data-browser/sessions/" + id + "/execute-script",
                Map.of("script", "CREATE TABLE t (id INT, name VARCHAR(20)); INSERT INTO t VALUES (1, 'a;b'), (2, 'c');"),
                Map.class).getBody();
        assertThat(script).containsEntry("status", "SUCCESS").containsEntry("statementCount", 2);

        Map<String, Object> query = call(HttpMethod.POST, "/api/v1/data-browser/sessions/" + id + "/execute",
                Map.of("sql", "SELECT id, name FROM t ORDER BY id"), Map.class).getBody();
        // H2 folds unquoted identifiers to upper case, hence ID and NAME.
        assertThat((List<String>) query.get("columns")).containsExactly("ID", "NAME");
        // Rows come back as value lists in ORDER BY order, with the quoted semicolon kept inside
        // the value.
        assertThat((List<List<Object>>) query.get("rows")).containsExactly(List.of(1, "a;b"), List.of(2, "c"));

        Map<String, Object> failed = call(HttpMethod.POST, "/api/v1/data-browser/sessions/" + id + "/execute",
                Map.of("sql", "SELECT * FROM missing"), Map.class).getBody();
        // A query on a missing table is reported as ERROR in the response body.
        assertThat(failed).containsEntry("status", "ERROR");

        call(HttpMethod.POST, "/api/v1/data-browser/scripts", Map.of("name", "count", "content", "SELECT COUNT(*) FROM t"),
                Map.class);
        assertThat(call(HttpMethod.GET, "/api/v1/data-browser/scripts/count", null, Map.class).getBody())
                .containsEntry("content", "SELECT COUNT(*) FROM t");

        assertThat(call(HttpMethod.DELETE, "/api/v1/data-browser/sessions/" + id, null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // After the session is deleted its id is unknown, so executing in it gives 404.
        assertThat(call(HttpMethod.POST, "/api/v1/data-browser/sessions/" + id + "/execute",
                Map.of("sql", "SELECT 1"), Map.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }
}
