package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Map;

/**
 * The data source behind a schema, as peers describe it to each other: the schema's name, the
 * protocol by which it is reached and its capability (the wrapper factory's feature bits).
 */
public class DataSource implements PersistentObject {

    private final String name;

    private final String type;

    private final int capability;

    /**
     * @param type the protocol, e.g. jdbc
     * @param capability the feature bits of the wrapper factory
     */
    public DataSource(String name, String type, int capability) {
        this.name = name;
        this.type = type;
        this.capability = capability;
    }

    /**
     * @param attributes what {@link #getPersistentAttributes()} gives
     * @throws NumberFormatException if the capability is not a number
     */
    public static DataSource deserialise(Map attributes) {
        // Reads back the keys getPersistentAttributes writes, with the capability as a decimal
        // string such as "30".
        return new DataSource((String) attributes.get("data_source"), (String) attributes.get("type"),
                Integer.parseInt((String) attributes.get("capability")));
    }

    public String getName() {
        return name;
    }

    public PersistentKey getKey() {
        // The key is the name alone, so two sources with the same name share one key.
        return new PersistentKey(name, DataSource.class);
    }

    /** @return data_source (the name), type and capability, as Strings */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("data_source", name);
        attributes.put("type", type);
        // Written as a decimal string so that deserialise can parse it back with Integer.parseInt.
        attributes.put("capability", String.valueOf(capability));
        return attributes;
    }

    public String toString() {
        return name;
    }
}
