package com.wellerix.migration.cma.master.commons.db;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.h2.tools.RunScript;

/**
 * A Database Script Executor that allows to run a script from a Reader stream.
 * This implementation is for H2 database.
 */
public class DbScriptExecutorH2 extends DbScriptExecutorJdbc {

    public DbScriptExecutorH2(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void runScript(Connection connection,
                          Reader reader) throws SQLException {
        // H2 parses and runs the script straight from the reader, skipping the parent's temp-file
        // route. The connection stays with the caller.
        RunScript.execute(connection, reader);
    }

}
