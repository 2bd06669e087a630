/* Stand-in for the platform's query filter: a SQL condition with "?" parameters. */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.List;

public class QFilter {

    private final String condition;
    private final List<Object> parameters;

    private QFilter(String condition, Object[] parameters) {
        this.condition = condition;
        this.parameters = Arrays.asList(parameters);
    }

    public static QFilter of(String condition, Object... parameters) {
        return new QFilter(condition, parameters);
    }

    public String getCondition() {
        return condition;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }
}
