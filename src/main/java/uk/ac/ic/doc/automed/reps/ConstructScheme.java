package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;

/**
 * One scheme slot of a {@link Construct}, at a position of its scheme: what kind of value it
 * takes (type 2 refers to an object of another construct), whether it is part of the key, and
 * how many values it takes (an upper bound below the lower one means no limit).
 */
public class ConstructScheme implements PersistentObject {

    private final int cid;

    private final int pos;

    private final int type;

    private int argCid;

    private final boolean isKey;

    private final int hdmType;

    private final int lower;

    private final int upper;

    ConstructScheme(int cid, int pos, int type, int argCid, boolean isKey, int hdmType, int lower, int upper) {
        this.cid = cid;
        this.pos = pos;
        this.type = type;
        this.argCid = argCid;
        this.isKey = isKey;
        this.hdmType = hdmType;
        this.lower = lower;
        this.upper = upper;
    }

    /** @return the cid of the construct this scheme belongs to */
    public int getCID() {
        return cid;
    }

    public int getSchemeType() {
        return type;
    }

    /** @return whether the scheme is part of what identifies an object */
    boolean isKey() {
        return isKey;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    /** Makes this scheme refer to construct <code>c</code>. */
    public void setArgConstruct(Construct c) throws NotFoundException, IntegrityException {
        // The repository is updated before the field, so if setConstructSchemeArg throws, argCid
        // keeps its old value and the two stay in step.
        MDR.setConstructSchemeArg(cid, pos, c.getCID());
        argCid = c.getCID();
    }

    public PersistentKey getKey() {
        // The key joins cid and position with a dot, e.g. cid 12 at position 3 gives "12.3", so
        // each (cid, pos) pair has its own key.
        return new PersistentKey(cid + "." + pos, ConstructScheme.class);
    }

    /** @return scheme_pos, type, hdm_type, is_key, lower_bound, upper_bound and, if it refers to a construct, arg_ref_id (its cid) */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        // An argCid of 0 means the scheme refers to no construct, and arg_ref_id is then left out
        // rather than stored as "0".
        if (argCid != 0) {
            attributes.put("arg_ref_id", String.valueOf(argCid));
        }
        attributes.put("scheme_pos", String.valueOf(pos));
        attributes.put("type", String.valueOf(type));
        attributes.put("hdm_type", String.valueOf(hdmType));
        // Stored as "true" or "false".
        attributes.put("is_key", String.valueOf(isKey));
        attributes.put("lower_bound", String.valueOf(lower));
        attributes.put("upper_bound", String.valueOf(upper));
        return attributes;
    }
}
