/* Stand-in for the platform's request context: the tenant of the current thread. */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String tenantId;

    private RequestContext(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Sets the tenant of the current thread, as the platform does before it calls a job.
     */
    public static RequestContext create(String tenantId) {
        RequestContext context = new RequestContext(tenantId);
        CURRENT.set(context);
        return context;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getTenantId() {
        return tenantId;
    }
}
