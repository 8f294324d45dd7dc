/*
 * Keeps the parent's connection handling but runs each script through H2's RunScript tool on the
 * given connection instead of Spring's ScriptUtils.
 */
package com.wellerix.migration.cma.commons.db;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.h2.tools.RunScript;

public class DbScriptExecutorH2 extends DbScriptExecutorJdbc {

    public DbScriptExecutorH2(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void runScript(Connection h2Conn, Reader reader) throws SQLException {
        RunScript.execute(h2Conn, reader);
    }
}
