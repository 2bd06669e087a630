/* Stand-in for the platform's resource manager: there are no translations here, the given text is the text. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... params) {
        return text;
    }
}
