/* Stand-in for the platform's delete service, on the stand-in H2 database. */
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {

    /**
     * Deletes the matching rows and returns how many there were.
     */
    public static int delete(String entityName, QFilter[] filters) {
        List<Object> parameters = new ArrayList<>();
        String sql = "delete from " + entityName + QueryServiceHelper.where(filters, parameters);
        return TX.execute(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                TX.bind(statement, parameters);
                return statement.executeUpdate();
            }
        });
    }
}
