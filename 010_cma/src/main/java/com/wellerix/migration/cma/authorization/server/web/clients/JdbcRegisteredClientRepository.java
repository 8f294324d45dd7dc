/*
 * Extends Spring Authorization Server's JDBC client repository with two raw SQL operations on its
 * oauth2_registered_client table. One lists every client through the parent's row mapper, and the
 * other deletes a client by id and returns the number of rows removed, which callers check.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import java.util.List;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;

public class JdbcRegisteredClientRepository
        extends org.springframework.security.oauth2.server.authorization.client.JdbcRegisteredClientRepository
        implements RegisteredClientRepository {

    public JdbcRegisteredClientRepository(JdbcOperations jdbcOperations) {
        super(jdbcOperations);
    }

    public List<RegisteredClient> findAll() {
        return getJdbcOperations().query("select * from oauth2_registered_client",
                getRegisteredClientRowMapper());
    }

    public int deleteById(String id) {
        // Returns 0 for an unknown id and 1 when the row is removed.
        return getJdbcOperations().update("delete from oauth2_registered_client where id = ?", id);
    }
}
