package uk.ac.ic.doc.automed.ssd;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * The format of a semi-structured data source behind a schema, as the STR holds it: for each
 * schema object, a pattern (by its spid) and a group number.
 */
public class SSDFormat {

    /**
     * Id of this format in the STR; every pattern and group held here was read for it.
     */
    private final int sfid;

    /**
     * Pattern id, from row column 0, to its SSDPattern.
     */
    private final Map patterns = new HashMap();

    /**
     * Schema object id, from row column 1, to its pattern id. get() looks keys up as Integer, so
     * lookups hit only if the rows hold Integer ids.
     */
    private final Map spids = new HashMap();

    /**
     * Schema object id to its group number, which getGroupNoByOBID casts to String.
     */
    private final Map groups = new HashMap();

    private SSDFormat(int sfid) throws NotFoundException {
        this.sfid = sfid;
        updateSSDPatterns();
    }

    /**
     * @return the format of the schema, stored first, with no patterns, if it has none
     * @throws InconsistentException if the STR cannot be read or written
     */
    public static SSDFormat getSSDFormatBySchema(Schema s) {
        try {
            int sfid = STR.getSSDFormatBySID(s.getSID());
            // -1 from the STR means the schema has no format yet, so one is created and its new id
            // is used.
            return new SSDFormat(sfid == -1 ? STR.createSSDFormat(s.getSID()) : sfid);
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot read the SSD format of schema " + s + ": " + e.getMessage(), e);
        }
    }

    public int getSFID() {
        return sfid;
    }

    /** Reads the format's patterns from the STR again. */
    public void updateSSDPatterns() throws NotFoundException {
        Object[][] rows = STR.getSSDPatterns(sfid);
        // Clearing first leaves only the current rows, so a pattern removed from the STR
        // disappears here too.
        patterns.clear();
        spids.clear();
        groups.clear();
        // If two rows share an object id, the later row's pattern id and group win.
        for (int i = 0; i < rows.length; i++) {
            patterns.put(rows[i][0], new SSDPattern((String) rows[i][3]));
            spids.put(rows[i][1], rows[i][0]);
            groups.put(rows[i][1], rows[i][2]);
        }
    }

    /**
     * @throws NotFoundException if the object has no pattern in this format
     */
    public int getSPIDByOBID(int obid) throws NotFoundException {
        return ((Integer) get(spids, obid, "schema object")).intValue();
    }

    /**
     * @throws NotFoundException if the object has no pattern in this format
     */
    public String getGroupNoByOBID(int obid) throws NotFoundException {
        return (String) get(groups, obid, "schema object");
    }

    /**
     * @throws NotFoundException if this format has no such pattern
     */
    public SSDPattern getSSDPatternBySPID(int spid) throws NotFoundException {
        return (SSDPattern) get(patterns, spid, "pattern");
    }

    private Object get(Map m, int id, String kind) throws NotFoundException {
        // containsKey, not a null result, decides absence, so a key mapped to null comes back as
        // null instead of throwing.
        if (!m.containsKey(new Integer(id))) {
            throw new NotFoundException("SSD format " + sfid + " has no " + kind + " " + id);
        }
        return m.get(new Integer(id));
    }
}
