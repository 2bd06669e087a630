/*
 * Stand-in for the platform's transactions, on an in-memory H2 database that loads the schema
 * file aqap_oversea.sql. A transaction gives its thread one connection until it is closed; work
 * outside one runs on a connection of its own that commits at once.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class TX {

    private static final String URL = "jdbc:h2:mem:aqap;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:/aqap_oversea.sql'";

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(open(), CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle) {
        CURRENT.set(handle.getOuter());
    }

    /**
     * Runs the work on the thread's transaction, or on a connection of its own.
     */
    public static <T> T execute(SqlWork<T> work) {
        try {
            TXHandle handle = CURRENT.get();
            if (handle != null) {
                return work.run(handle.getConnection());
            }
            try (Connection connection = open()) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Binds the values in order; a java.util.Date is bound as a timestamp.
     */
    public static void bind(PreparedStatement statement, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
        }
    }

    private static Connection open() {
        try {
            return DriverManager.getConnection(URL, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
