package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * Instances of this class represent an element of the directory service
 * entry, to do with accessibility of a local schema by a remote peer or
 * its clients.  The element is made up of 5 parts: <ul>
 * <li><b>schemaName</b>: the local name of the local schema known to the remote peer</li>
 * <li><b>description</b>: a free text description of the schema to the remote peer</li>
 * <li><b>models</b>: an array of models the indicated local schema uses</li>
 * <li><b>type</b>: an int indicating whether a schema is intra-schema or extra-schema,
 *     as indicated by {@link #TYPE_INTRA} or {@link #TYPE_EXTRA} respectively</li>
 * <li><b>operation</b>: list of bit-wise ORed flags indicating which schema operations 
 *  can be performed by the remote peer.  Valid flags are:
 *  <ul><li>{@link #OPT_READ}: remote peer can <b>read</b> the schema and its extent</li>
 *  <li>{@link #OPT_WRITE}: remote peer can insert data into local schema database</li>
 *  <li>{@link #OPT_DELETE}: remote peer can delete data from local schema database</li>
 *  </ul>
 * </li>
 * </ul>
 * 
 *
 */
public class SchemaAccessibility implements PersistentObject
{
    private String _name, _description;
    private String[] _models;
    /**
     * _operation is a bitwise OR of the OPT_ flags, e.g. OPT_READ | OPT_WRITE = 3 and all three =
     * 7.
     */
    private int _type, _operation;
    
    public static final int TYPE_INTRA = 1;
    public static final int TYPE_EXTRA = 2;
    
    /**
     * Each flag is a distinct power of two, so combined flags do not overlap.
     */
    public static final int OPT_READ = 1;
    public static final int OPT_WRITE = 2;
    public static final int OPT_DELETE = 4;
    
    public SchemaAccessibility(String schemaName, String description, String[] models,
            int schemaType, int schemaOperation)
    {
        _name = schemaName;
        _description = description;
        // Keeps the caller's array rather than a copy, so later changes to it show up in
        // getModelString.
        _models = models;
        _type = schemaType;
        _operation = schemaOperation;
    }
    
    /**
     * @see uk.ac.ic.doc.automed.reps.PersistentObject#getKey()
     */
    public PersistentKey getKey()
    {
        return new PersistentKey(PersistentKey.getRandomID(), this.getClass());
    }

    /**
     * @see uk.ac.ic.doc.automed.reps.PersistentObject#getPersistentAttributes()
     */
    public Map getPersistentAttributes()
    {
        // type and operation are sent as decimal strings, e.g. OPT_READ | OPT_DELETE goes out as
        // "5".
        Map map = new HashMap();
        map.put("schema_name", _name);
        map.put("description", _description);
        map.put("model_string", getModelString());
        map.put("type", _type + "");
        map.put("operation", _operation + "");
        
        return map;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public String getDescription()
    {
        return _description;
    }
    
    /**
     * Joins models with "~~~" and adds no trailing separator: {"a","b","c"} gives "a~~~b~~~c", a
     * single model gives just that model, and an empty array gives "". _models must not be null.
     */
    public String getModelString()
    {
        StringBuffer buff = new StringBuffer();
        
        for(int i = 0; i < _models.length; i++)
        {
            buff.append(_models[i]);
            if(i < _models.length - 1)
                buff.append("~~~");
        }
        
        return buff.toString();
    }
    
    public int getType()
    {
        return _type;
    }
    
    public int getOperation()
    {
        return _operation;
    }

}
