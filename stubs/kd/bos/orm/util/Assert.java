/* Stand-in for the platform's ORM assertions. */
package kd.bos.orm.util;

public class Assert {

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
