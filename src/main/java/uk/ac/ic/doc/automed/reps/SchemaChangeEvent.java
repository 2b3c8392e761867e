package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.editor.Positionable;

/** Describes how a Schema has changed. The type of change determines the class of the delta,
 * e.g. for a SCHEMA_CHANGED event the delta is a Schema. */
public class SchemaChangeEvent {
	
	// schema object event types
	public static final int OBJECT_ADDED = 1;
	public static final int OBJECT_REMOVED = 2;
	// transformation event types
	public static final int TRANSFORMATION_ADDED = 3;
	public static final int TRANSFORMATION_REMOVED = 4;
	// schema event types
	public static final int SCHEMA_ADDED = 5;
	public static final int SCHEMA_REMOVED = 6;
	public static final int OBJECT_CHANGED = 7;
	public static final int SCHEMA_CHANGED = 8;
	  
	private int type;
	private Positionable delta;

	public SchemaChangeEvent(int type, Positionable delta) throws InconsistentException {
	// consistency checks
	switch(type){
	// delta must be a schema object
	case OBJECT_ADDED:
	case OBJECT_REMOVED:
	case OBJECT_CHANGED:
	    // A null delta fails this test, and the message's delta.getClass() call then throws
	    // NullPointerException instead of InconsistentException.
	    if (delta instanceof SchemaObject == false)
	    	throw new InconsistentException("Type of SchemaChangeEvent is add/remove SchemaObject but delta " +
	    	  "given in constructor is of class " +  delta.getClass().getName());
	   break;
	 // delta must be a schema
	case TRANSFORMATION_ADDED:
	case TRANSFORMATION_REMOVED:
	    // Transformation events carry the Schema the transformation belongs to, not a
	    // transformation object.
	    if (delta instanceof Schema == false)
    	throw new InconsistentException("Type of SchemaChangeEvent is add/remove Transformation but delta " +
    	  "given in constructor is of class " +  delta.getClass().getName() + ".  Should be Schema.");
	   break;
	case SCHEMA_ADDED:
	case SCHEMA_REMOVED:
	    if (delta instanceof Schema == false)
    	throw new InconsistentException("Type of SchemaChangeEvent is add/remove Schema but delta " +
    	  "given in constructor is of class " +  delta.getClass().getName());
	   break;
	case SCHEMA_CHANGED:
	    if (delta instanceof Schema == false)
    	throw new InconsistentException("Type of SchemaChangeEvent is schema chaged but delta " +
    	  "given in constructor is of class " +  delta.getClass().getName() + ".  Should be Schema.");
	   break;
	default:
		// Only the values 1 to 8 are accepted; any other int is rejected here.
		throw new InconsistentException("Unrecognized SchemaChangeEvent type " + type);
	}     
	// Fields are set only after the checks pass, so every event's delta matches its type.
	this.type=type;
	this.delta=delta;
	}
	
	/** The event type, one of the event type constants of this class */
	public int getType() {
	  return type;	
	}
	
	/**
	 * Callers cast by type: SchemaObject for object events, Schema for all others.
	 */
	public Object getDelta() {
	    return delta;
	}
	
}
