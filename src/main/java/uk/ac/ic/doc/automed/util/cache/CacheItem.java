package uk.ac.ic.doc.automed.util.cache;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cached entry: an id, the time it was made, and named content items (query, result,
 * metadata...). Each item also gets an automatic id, unique within the running program, and can
 * remember its position in the list that holds it.
 */
public class CacheItem implements Serializable {

    /**
     * Static, so it is not serialised: it restarts at 0 each run, while deserialised items keep
     * the autoID they were saved with.
     */
    private static long nextAutoID = 0;

    private final String id;
    private final String timeStamp;
    private final long autoID;
    /**
     * Insertion order is kept, so toString lists items in the order they were first added;
     * replacing an item keeps its place.
     */
    private final Map content = new LinkedHashMap();
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    /**
     * @param timeStamp when the item was made; it has no id until one is given
     */
    public CacheItem(String timeStamp) {
        // The id is null.
        this(null, timeStamp);
    }

    public CacheItem(String id, String timeStamp) {
        this.id = id;
        this.timeStamp = timeStamp;
        synchronized (CacheItem.class) {
            // Read and increment happen under the class lock, so items made on several threads
            // never share an autoID.
            this.autoID = nextAutoID++;
        }
    }

    public String getId() {
        return id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public long getAutoID() {
        return autoID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Adds the named content item, replacing any item of that name. */
    public void addContentItem(String name, Object value) {
        content.put(name, value);
    }

    /** @return the named content item, or null if there is none */
    public Object getContentItem(String name) {
        return content.get(name);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("CacheItem id=" + id + " time=" + timeStamp);
        for (Iterator i = content.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append("\n  ").append(e.getKey()).append(": ").append(e.getValue());
        }
        return sb.toString();
    }
}
