/* Stand-in for the platform's scheduled task, which its scheduler calls with the tenant and the task parameters. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> parameter) throws KDException;
}
