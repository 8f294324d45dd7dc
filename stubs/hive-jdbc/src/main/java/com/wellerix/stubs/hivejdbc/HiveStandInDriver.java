// Stand-in for the HiveServer2 JDBC driver (org.apache.hive.jdbc.HiveDriver): takes jdbc:hive2: URLs and hands out
// connections to the in-memory HiveModel of that host:port. Only the JDBC members the callers use are served; the
// rest throw SQLFeatureNotSupportedException.
package com.wellerix.stubs.hivejdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class HiveStandInDriver implements Driver {

    static final String PREFIX = "jdbc:hive2://";

    static {
        try {
            DriverManager.registerDriver(new HiveStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** host:port of a jdbc:hive2://host:port/db;params URL ("" for an embedded URL). */
    static String authority(String url) {
        String rest = url.substring(PREFIX.length());
        int end = rest.length();
        for (char c : new char[]{'/', ';', '?'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        return rest.substring(0, end);
    }

    @Override
    public Connection connect(String url, Properties info) {
        // The user and password in info are ignored, so any credentials connect, unlike the Hive
        // JDBC driver, which sends them to HiveServer2.
        if (!acceptsURL(url)) return null;
        HiveModel model = HiveModel.forServer(authority(url));
        HiveModel.Session session = new HiveModel.Session();
        boolean[] closed = {false};
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            // A closed connection still hands out statements here, while JDBC has the methods of a
            // closed connection throw an SQLException.
            case "createStatement" -> statement(model, session);
            case "close" -> {
                closed[0] = true;
                yield null;
            }
            case "isClosed" -> closed[0];
            case "isValid" -> !closed[0];
            case "getAutoCommit" -> true;
            case "setAutoCommit", "commit", "rollback", "clearWarnings" -> null;
            case "getWarnings" -> null;
            case "unwrap", "isWrapperFor" -> throw new SQLFeatureNotSupportedException(method.getName());
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "HiveStandInConnection[" + url + "]";
            default -> throw new SQLFeatureNotSupportedException("Connection." + method.getName());
        };
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, handler);
    }

    private static Statement statement(HiveModel model, HiveModel.Session session) {
        ResultSet[] current = {null};
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            case "executeQuery" -> current[0] = HiveQueries.answer(model, session, (String) args[0]);
            case "execute" -> {
                String sql = (String) args[0];
                if (HiveQueries.isQuery(sql)) {
                    current[0] = HiveQueries.answer(model, session, sql);
                    yield true;
                }
                model.execute(sql, session);
                current[0] = null;
                yield false;
            }
            case "executeUpdate" -> {
                model.execute((String) args[0], session);
                yield 0;
            }
            case "getResultSet" -> current[0];
            case "getUpdateCount" -> current[0] == null ? 0 : -1;
            // These are ignored: setMaxRows does not cap rows and close leaves the current result
            // set open, whereas JDBC does both.
            case "close", "setQueryTimeout", "setFetchSize", "setMaxRows", "clearWarnings" -> null;
            case "getWarnings" -> null;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "HiveStandInStatement";
            default -> throw new SQLFeatureNotSupportedException("Statement." + method.getName());
        };
        return (Statement) Proxy.newProxyInstance(HiveStandInDriver.class.getClassLoader(), new Class<?>[]{Statement.class}, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 4;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
