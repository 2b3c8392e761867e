package uk.ac.ic.doc.automed.util.queue;

/**
 * A unit of queued work: a profile (such as the packet it came in), its details, and the type of
 * handler it is for.
 */
public class Job {

    private final Object profile;
    private final Object details;
    private final Object handlerType;

    /**
     * The fields are final, but the objects they refer to are held as given, not copied.
     */
    public Job(Object profile, Object details, Object handlerType) {
        this.profile = profile;
        this.details = details;
        this.handlerType = handlerType;
    }

    public Object getProfile() {
        return profile;
    }

    public Object getDetails() {
        return details;
    }

    /**
     * QueueWorker.getHandlerType gives the tag meant for this field: the handler's class name.
     */
    public Object getHandlerType() {
        return handlerType;
    }
}
