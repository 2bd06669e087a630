/* Stand-in for the platform's logger: hands on to SLF4J with "{}" placeholders. */
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(LoggerFactory.getLogger(type));
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    /**
     * Logs the first line of a step.
     */
    public void infoIndex(String message) {
        logger.info("==== " + message);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
