package uk.ac.ic.doc.automed.p2p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.reps.DataSource;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * Represents one or more {@link Root}s of message trees received in
 * response to a request to communicate a pathway to a requesting peer, together
 * with the public schema and data source names. 
 * <p>
 * An instance of this class may be persistent in an AutoMed
 * repository, hence implements {@link PersistentObject}.
 * 
 * 
 * @see PersistentObject
 */
public class PathwayDescription implements PersistentObject{

    /**
     * Only the message constructor sets roots, modelTree and numPathwaySets. The other
     * constructors set ds and transformations instead.
     */
    private Root[] roots;
    private Root modelTree;
    private String fromSchema;
    private String toSchema;
    private String schema;
    private float quality;
    private int numPathwaySets;
    private DataSource ds;
    private String transformations;
    
    /**
     * @param message The message from which to extract the pathway information.
     */
    public PathwayDescription(AbstractMessage message) throws IllegalReplyException{
        // The reply carries either one tree under "automed_objects" or n trees under
        // "automed_objects1".."automed_objectsn", with the count n in "num_automed_trees".
        boolean invalidReply=false;
        
        try {
            //the content of the message is a map, as is each automed tree.
            Map message_content = message.getContent();
            
            //find out how many paths the message has
            //ASSUMPTION: the keys for the automed trees, if there are many, are numbered 1...n
            String num_trees_string = (String)message_content.get("num_automed_trees");
            
            //if only one tree, it is stored under a 'generic' key
            if(num_trees_string==null){
                numPathwaySets=1;
            }
            else{
                // The count arrives as a string. For example, "3" gives three roots, read from
                // automed_objects1, automed_objects2 and automed_objects3 into roots[0..2].
                numPathwaySets=new Integer(num_trees_string);
            }
            
            //one root per pathway set
            roots=new Root[numPathwaySets];
            
            
            
            if(num_trees_string==null){
                roots[0]=(Root)message_content.get("automed_objects");
                // Quality is read only in the single-tree form. It is -1 when absent, and stays 0
                // in the multi-tree form.
                String q = (String)message_content.get("quality");
                if(q!=null){
                    quality = (Float.parseFloat(q));
                }
                else{
                    quality = -1f;
                }
            }
            else{
                for(int i=0; i<numPathwaySets; i++){
                    roots[i]=(Root)message_content.get("automed_objects"+(i+1));
                    //if there is no tree associated with the key supposedly for a tree, then the reply is illegal
                    invalidReply=roots[i]==null;
                }
            }
            
            
            modelTree = (Root)message_content.get("model_objects");
            
            schema = (String)message_content.get("schema");
            fromSchema = (String)message_content.get("from_schema");
            toSchema = (String)message_content.get("to_schema");
        
        } catch (Exception e) {
           invalidReply=false;
        }
        
        if(invalidReply){
            throw new IllegalReplyException ("pathway", "Reply message for pathway request seems to be illegal");
        }
    }

    public PathwayDescription(String fromSchema2, String schemaName, String abstraction, float quality2,
                              String type, int dsk)
    {
        fromSchema = fromSchema2;
        toSchema = schemaName;
        transformations = abstraction;
        quality = quality2;
        ds = new DataSource(schemaName, type, dsk);
    }

    public PathwayDescription(String fromSchema2, String schemaName, String abstraction, float quality2,
                              DataSource ds)
    {
        fromSchema = fromSchema2;
        toSchema = schemaName;
        transformations = abstraction;
        quality = quality2;
        this.ds = ds;
    }

    public static List convertIntoObjects(List pathways)
    {
        List l = new ArrayList();
        
        for(Iterator i = pathways.iterator(); i.hasNext();)
        {
            Map m = (Map)i.next();
            // Each map uses the keys written by getPersistentAttributes. A missing "quality" makes
            // Float.parseFloat throw NullPointerException, and a missing "capability" makes
            // Integer.parseInt throw NumberFormatException.
            PathwayDescription pd = new PathwayDescription(
                toString(m.get("public_schema")),
                toString(m.get("data_source")),
                toString(m.get("abstraction")),
                (Float.parseFloat(toString((m.get("quality"))))),
                toString(m.get("type")),
                Integer.parseInt(toString(m.get("capability")))
             
            );
            l.add(pd);
        }
        
        return l;
    }
    
    public static String toString(Object o)
    {
        if(o == null) return null;
        return o.toString();
    }


//  -----------------------------------------------------------------
//  remote protocol methods
//  -----------------------------------------------------------------

    public String getTransformations()
    {
        return transformations;
    }
    
    //data source contains name and capability
    public DataSource getDataSource()
  {
      return ds;
  }
    
    
    public String getFromSchema() 
    {
        return fromSchema;
    }
    
    public float getQuality() {
        return quality;
    }
    
    public Root getRoot()
    {
        // Returns only the first tree. Use getRoots when the reply held several pathway sets.
        return roots[0];
    }
    
    public Root[] getRoots()
    {
        return roots;
    }
    
    //this is now the same as the datasource name
    public String getToSchema() {
        return toSchema;
    }
    
    public int getNumPathWays()
    {
        return numPathwaySets;
    }
    
    public Root getModelTree()
    {
        return modelTree;
    }


//-------------------------------------------------------------------------    
//  methods relating to persistence
//-------------------------------------------------------------------------    
 
  public PersistentKey getKey() 
  {
    String uniqueID = PersistentKey.getRandomID();
    return new PersistentKey (uniqueID,PathwayDescription.class);
  }
  
  public Map getPersistentAttributes() 
  {
    Map attributes = new HashMap();
    // The +"" turns a null field into the text "null". That value then passes the null check in
    // deserialise.
    attributes.put("public_schema",fromSchema+"");
    attributes.put("data_source",toSchema+"");
    attributes.put("abstraction",transformations+"");
    // The quality is stored as text, for example 0.75f becomes "0.75", and is parsed back by
    // deserialise.
    attributes.put("quality",quality+"");
    // ds is set only by the non-message constructors, so this needs one of them.
    attributes.putAll(ds.getPersistentAttributes()); //This adds the values for the data source as well
    return attributes;
  }  
  
  public static PathwayDescription deserialise(Map map) throws IllegalArgumentException 
  {
    String fromSchema2=null,schemaName=null,abstraction=null,qualityStr=null;
    fromSchema2=(String)map.get("public_schema");
    schemaName=(String)map.get("data_source");
    abstraction=(String)map.get("abstraction");
    qualityStr=(String)map.get("quality");
    
    float quality2=0;
    DataSource ds2=null;
    
    // All four text attributes are required. The data source attributes are read by
    // DataSource.deserialise.
    if(fromSchema2==null||schemaName==null||abstraction==null||qualityStr==null)
    {
      throw new IllegalArgumentException("Failed to deserialise PathwayDescription because some required content elements are NULL");
    }
    
    try
    {
      quality2 = Float.parseFloat(qualityStr);
      ds2 = DataSource.deserialise(map);
    }
    catch(NumberFormatException e)
    {
      throw new IllegalArgumentException("Failed to deserialise PathwayDescription due to "+e.getMessage());
    }
    
    return new PathwayDescription(fromSchema2, schemaName, abstraction, quality2, ds2);
  }
}
