/*
 * Runs SQL scripts supplied as a String or Reader, either on a connection the implementation
 * obtains itself or on one the caller passes in.
 */
package com.wellerix.migration.cma.master.commons.db;

import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

public interface DbScriptExecutor {

    /**
     * Wraps the text in a StringReader and delegates; an IOException from closing it is rethrown
     * as SQLException.
     */
    default void runScript(@NotNull String sqlScript) throws SQLException{
        try (final Reader reader = new StringReader(sqlScript)) {
            runScript(reader);
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    void runScript(@NotNull Reader reader) throws SQLException;


    void runScript(@NotNull Connection connection,
                   @NotNull Reader reader) throws SQLException;
}
