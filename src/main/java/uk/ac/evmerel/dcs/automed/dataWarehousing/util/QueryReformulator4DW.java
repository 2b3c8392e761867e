package uk.ac.evmerel.dcs.automed.dataWarehousing.util;

import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.qproc.reformulate.GAVQueryReformulationProvider;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Exposes the inherited view map so this package can read and extend it.
 */
class QueryReformulator4DW extends GAVQueryReformulationProvider {
    
    QueryReformulator4DW(){
        // Starts with an empty view map.
        this.viewmap=new HashMap();
    }

  /**
   * Constructs the provider from the source schema and the target schema.
   * 
   * @param src The query reformulation source
   * @param tgt The query reformulation target
   * @throws Exception on failure
   */
    public QueryReformulator4DW(Schema src,Schema tgt)throws Exception{
        // The parent takes the target first, then the sources.
        super(tgt, new Schema[] {src});
    }
    
    public QueryReformulator4DW(Schema[] srcArray,Schema tgt)throws Exception {
        super(tgt,srcArray);
    }  

    protected HashMap getViewMap() {
        // Returns the live map, not a copy.
        return viewmap;
    }
    
    protected void addAViewMap(HashMap hashMap) {
        // Entries for keys already present are overwritten.
        viewmap.putAll(hashMap);
    }

    protected boolean isMapedObject(String schemeObject) {
        return viewmap.containsKey(schemeObject);
    }
}
