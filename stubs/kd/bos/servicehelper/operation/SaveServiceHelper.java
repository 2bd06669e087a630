/* Stand-in for the platform's save service, on the stand-in H2 database: inserts new rows, updates loaded rows by id. */
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;

public class SaveServiceHelper {

    /**
     * Inserts each row and writes its generated id back.
     */
    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns(row, columns, values);
            String sql = "insert into " + row.getEntityName() + " (" + String.join(",", columns) + ") values ("
                    + String.join(",", columns.stream().map(c -> "?").toArray(String[]::new)) + ")";
            TX.execute(connection -> {
                try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                    TX.bind(statement, values);
                    statement.executeUpdate();
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        keys.next();
                        row.set("id", keys.getLong(1));
                    }
                }
                return null;
            });
        }
        return rows;
    }

    /**
     * Updates each row by its id.
     */
    public static DynamicObject[] update(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns(row, columns, values);
            values.add(row.get("id"));
            String sql = "update " + row.getEntityName() + " set " + String.join("=?,", columns) + "=? where id=?";
            TX.execute(connection -> {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    TX.bind(statement, values);
                    return statement.executeUpdate();
                }
            });
        }
        return rows;
    }

    private static void columns(DynamicObject row, List<String> columns, List<Object> values) {
        for (Map.Entry<String, Object> entry : row.getValues().entrySet()) {
            if (!"id".equals(entry.getKey())) {
                columns.add(entry.getKey());
                values.add(entry.getValue());
            }
        }
    }
}
