/* Stand-in for the platform's query service, on the stand-in H2 database. */
package kd.bos.servicehelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        return query(entityName, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBy) {
        List<Object> parameters = new ArrayList<>();
        String sql = "select " + fields + " from " + entityName + where(filters, parameters)
                + (orderBy == null ? "" : " order by " + orderBy);
        return TX.execute(connection -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                TX.bind(statement, parameters);
                try (ResultSet resultSet = statement.executeQuery()) {
                    ResultSetMetaData meta = resultSet.getMetaData();
                    while (resultSet.next()) {
                        DynamicObject row = new DynamicObject(entityName);
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.set(meta.getColumnLabel(i), resultSet.getObject(i));
                        }
                        rows.add(row);
                    }
                }
            }
            return rows;
        });
    }

    /**
     * The where clause of the filters, their parameters added in order.
     */
    public static String where(QFilter[] filters, List<Object> parameters) {
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters) {
            conditions.add("(" + filter.getCondition() + ")");
            parameters.addAll(filter.getParameters());
        }
        return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
    }
}
