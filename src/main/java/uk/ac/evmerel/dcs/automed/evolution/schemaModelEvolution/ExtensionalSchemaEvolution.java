package uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ac.evmerel.dcs.automed.evolution.EvolutionUtility;
import uk.ac.evmerel.dcs.automed.qproc.GQP;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;

/**
 * Reacts to a change in one extensional schema. extensionalSchemas and unionSchemas are parallel
 * arrays: unionSchemas[i] belongs to extensionalSchemas[i].
 */
public class ExtensionalSchemaEvolution extends SMEvolution 
{
  private Schema virtualSchema;
  private Schema[] extensionalSchemas;
  private Schema[] unionSchemas;

  private Schema extSchema;
  private Schema evolvedExtSchema;
  private String nameOfNewSchema;

  private Object domainKnowledge;
  private int indexOfEvolvedSchema = -1;

  public static final String RANGE_VOID_ANY = "Void";


  public ExtensionalSchemaEvolution(
                                     boolean evolve,
                                     Schema virtualSchema,
                                     Schema[] extensionalSchemas,
                                     Schema[] unionSchemas,
                                     Schema extSchema, Schema evolvedExtSchema,
                                     String nameOfNewSchema,
                                     Object domainKnowledge
                                   ) throws SMEvolutionException
  {
   
    super( 1, evolve, extSchema, evolvedExtSchema);

    this.virtualSchema = virtualSchema;
    this.extensionalSchemas = extensionalSchemas;
    this.unionSchemas = unionSchemas;
    this.extSchema = extSchema;
    this.evolvedExtSchema = evolvedExtSchema;
    this.nameOfNewSchema = nameOfNewSchema;
    this.domainKnowledge = domainKnowledge;
        
    // Both arrays are indexed together below, so their lengths must match.
    if (extensionalSchemas.length != unionSchemas.length)
      throw new SMEvolutionException("The number of extensional schemas are not equal to union schemas.");

    // The evolved schema is located by SID and the first match wins. If there is no match,
    // construction fails.
    for (int i = 0; i < extensionalSchemas.length; i++) 
    {
      if(extSchema.getSID() == extensionalSchemas[i].getSID())
      {
    	indexOfEvolvedSchema = i;
    	break;
      }
    }
    
    if(indexOfEvolvedSchema == -1)
    	throw new SMEvolutionException("The schema which has evolved is not in the extensional schemas list.");
  }

  
  public void processRenameTransformation(Transformation t)
  {
    //No modification required, as no change to the schema model of source
    System.out.println("Rename Transformation: No Modification To The Integration Network " +
                "Is Done As The Paper Does Not Ask For Any Changes In This Case: " + t.toString());
  }

  /**
   * Exceptions are printed and swallowed, so a failure here never reaches the caller.
   */
  public void processContractTransformation(Transformation t)
  {
    //todo, this is the case when information is removed from the source
    System.out.println("Contract Transformation;");
    try
    {
      final String constructAsString = getConstructAsString(t);
      System.out.println("The main construct is " + constructAsString);

      String IQL = "";
      
      Set descendants = searchDescendants(

      constructAsString,
      extensionalSchemas[indexOfEvolvedSchema], 
      unionSchemas[indexOfEvolvedSchema]

      );
      // The set always contains the contracted construct itself, hence the minus one.
      System.out.println("The number of descendants (direct +indirect) = " + (descendants.size()-1));

      Set unionSchemasConstructsTobeContracted = checkUnionConstructs(descendants);
      System.out.println(
    		        "The number of RangeVoidAny constructs found in All Union Schemas = " +
      unionSchemasConstructsTobeContracted.size()
      );
      EvolutionUtility.displaySet(unionSchemasConstructsTobeContracted);
      System.out.println("The Last Step Of This Algorithm Is Not Implemented, Please Find Reason In The Thesis");
    }
    catch(Exception e){ System.out.println( " Exception :"+ e);}

  }

  public void processExtendTransformation(Transformation t)
  {
    //todo
	  System.out.println("Due to time constraint, this case in not implemented."+ t.toString());
  }

  public void processDeleteTransformation(Transformation t)
  {
    //todo, this is the case when information is removed from the source
    //No modification to be done.
	  System.out.println("Delete Transformation: No Modification To The Integration Network " +
               "Is Done As The Paper Does Not Ask For Any Changes In This Case: " + t.toString());
  }

  public void processAddTransformation(Transformation t)
  {
    //No modification required, as no change to the schema model of source
	  System.out.println("Add Transformation: No Modification To The Integration Network " +
              "Is Done As The Paper Does Not Ask For Any Changes In This Case: " + t.toString());
  }

  /**Method is to check whether the union schema construct passed has
   * range RANGE_VOID_ANY or not.
   * @param c the construct.
   * @param s1 evolved union schema.
   * @param s2 and evolved schema.
   * @return true if construct has range RANGE_VOID_ANY, false otherwise.
   */
  public static boolean isRangeVoidAny(String c, Schema s1, Schema s2) 
  throws Exception
  {

    Schema[] multiple = new Schema[1];
    multiple[0] = s2;
    GQP p = new GQP(s1, multiple);

    ASG a = new ASG(c);
    p.process(a);
    if (a.toString().indexOf(RANGE_VOID_ANY) >= 0)
      return true;
    else
      return false;
  }

  public static Schema manageIntegrityConstraints(Schema s, String c)
  {
    Schema s1 = s;
    // Dependents are contracted one by one, each result feeding the next, before the caller
    // contracts c itself.
    SchemaObject[] dependents = checkDepenednts(s1, c);
    for(int i = 0; i < dependents.length; i++)
    {
      System.out.println("" + dependents[i].getSchemeNamesString());
      s1 = applyContractTransformation(s1,dependents[i].getSchemeNamesString());
    }
    return s1;
  }

  /**
   * Returns null if the lookup throws; the exception is only printed.
   */
  public static SchemaObject[]  checkDepenednts(Schema s1, String c)
  {
	System.out.println("checkDepenednts()");
    SchemaObject[] dependents = null;
    try 
    {
      dependents = s1.getDependentSchemaObjects(s1.getSchemaObject(c));
    } 
    catch (NotFoundException e) 
    {
      e.printStackTrace();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return dependents;

  }

  public static Schema applyContractTransformation(Schema s, String c)
  {
	  System.out.println("applyContractTransformation()");
    Schema s1 =s;
    try 
    {

      // If the contraction throws NotFoundException or TypeMismatchException, the input schema is
      // returned unchanged.
      s1 = s1.applyContractTransformation(s1.getSchemaObject(c), "Range Void Any", null);
    }
    catch (NotFoundException e) 
    {
      e.printStackTrace();
    }
    catch (TypeMismatchException e)
    {
      e.printStackTrace();
    }
    catch (IntegrityException e)
    { 
    	// contract the dependent constructs first
    	SchemaObject[] dependents = checkDepenednts(s, c);
        for(int i = 0; i<dependents.length;i++)
        {
          s = applyContractTransformation(s,dependents[i].getSchemeNamesString());
        }
        try
        {
          s1 = s.applyContractTransformation(s.getSchemaObject(c), "Range Void Any", null);
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
          s1 = s;
        }
      }

    return s1;
  }

  /**This method is to replace all persistent predecessors of all Ext, Union schemas & evolved Extensional Schemas with the new schema
   * @param constructsToBeContractedInUnionSchema
   */
  public void makeNewPathway(Set constructsToBeContractedInUnionSchema,Schema sourceSche, Schema unionSche)
  {
	  // The steps run in order: replay the pathway onto a copy, contract the constructs, rename,
	  // link the copy to the union schema, then delete the old pathway. The old pathway is read by
	  // the first step, so it must be deleted last.
	  System.out.println("makeNewPathway()");
    try 
    {
      Schema s =  applyConstraintTransformation(duplicatePathway(sourceSche, unionSche),
                                          constructsToBeContractedInUnionSchema);

      s.setName(nameOfNewSchema);
      createIdentTransformation(unionSche,s);
      deleteOldPathway(sourceSche, unionSche);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void deleteOldPathway(Schema sourceSche, Schema unionSche)
  {
         //Remove Old Pathway

        //todo
  }

  public void createIdentTransformation(Schema u, Schema s)
          throws Exception

  {
  }

  public Schema duplicatePathway(Schema s, Schema u) throws Exception
  {
	  
    // Replays the shortest pathway from s to u starting at s. This throws if the pathway contains
    // an ident transformation.
    Transformation[] tr = EvolutionUtility.getTransformations(s,u);
    return EvolutionUtility.applyPathway(tr,s)  ;

  }

  /**
   * Method to contract each construct of the given set in the schema.
   *
   */
  public static Schema applyConstraintTransformation(Schema s, Set sets) throws Exception
  {
    System.out.println("applyConstraintTransformation(Set)");
    Schema s1 = s;
    for (Iterator iterator = sets.iterator(); iterator.hasNext();)
    {
      String c = (String) iterator.next();
      s1 = applyConstraintTransformation(s1, c);

    }
    return s1;
  }

  /**
   * @param s = intemediate schema
   * @param c = construct
   * */
  public static Schema applyConstraintTransformation(Schema s, String c) throws Exception
  {
	  System.out.println("applyConstraintTransformation(construct)");
    Schema s1 = s;
    // Dependents are contracted first so that c has none left when it is contracted.
    s1 = manageIntegrityConstraints(s1, c);
    s1 = s1.applyContractTransformation(s1.getSchemaObject(c), "Range Void Any", null);
    return s1;
  }

  public Set checkUnionConstructs(Set setOfDescendents)
  throws Exception
  {
    Set set = new HashSet();
    for(Iterator iterator = setOfDescendents.iterator(); iterator.hasNext();)
    {
      // The source schema of each union schema is found by its label plus "_src". A construct is
      // kept when the evolved union schema and at least one other union schema both give
      // Void; the set removes repeats.
      String c = (String)iterator.next();
      //Check if this construct has range void any in evolved Union Schemas.
      if(isRangeVoidAny(c, unionSchemas[indexOfEvolvedSchema],
              Schema.getSchema(evolvedExtSchema.getLabel()+"_src")))
      {
        //check if construct has range void any in any other Union schemas also.
        for(int j = 0; j < extensionalSchemas.length; j++)
        {
          if(j != indexOfEvolvedSchema &&
             isRangeVoidAny(c, unionSchemas[j], Schema.getSchema(extensionalSchemas[j].getLabel()+"_src")))
          {
            set.add(c);
          }
        }

      }
    }
    return set;
  }

  public static String getConstructAsString(Transformation t)
  {
    String temp;
    SchemaObject so = null;
    try
    {
      // For an add or an extend, the construct lives only at the target end; for every other action
      // it is at the source end. Returns null on NotFoundException.
      if("add".equals(t.getActionName()) || "extend".equals(t.getActionName()))
        so = t.getSchemaObject(t.getSchemas()[1]);
      else
        so = t.getSchemaObject(t.getSchemas()[0]);

      temp = so.getSchemeNamesString(true);
    }
    catch(NotFoundException e)
    {
      e.printStackTrace();
      temp = null;
    }
    return temp;
  }

   public static SchemaObject getConstructAsSchemaObject(Transformation t)
   {
     SchemaObject so = null;
     try
     {
         // Always reads the source end; returns null on NotFoundException.
         so = t.getSchemaObject(t.getSchemas()[0]);
       
     }
     catch(NotFoundException e)
     {
    	 e.printStackTrace();
    	 so = null;
     }
     return so;
   }


  /**
   * Return a set of direct and indirect descendents of the construct passed.
   * @param constructName The name of the construct to be searched.
   * @param s_src the schema the search starts from.
   * @param s_global the schema the search ends at.
   * */
  public static Set searchDescendants(String constructName, Schema s_src, Schema s_global)
  throws IntegrityException, NotFoundException
  {
    // This makes a single forward pass in pathway order. A transformation counts when its query
    // mentions any name already in the set. For example, with {A}, a query over A adds B, and a
    // later query over B adds C, giving {A, B, C}. A descendant that appears earlier in the
    // pathway than its ancestor is missed. Any other exception is printed, and the set built so
    // far is returned.
    Transformation t[] = EvolutionUtility.getTransformations(s_src, s_global);
    Set set = new HashSet();

    String IQL = "";
    set.add(constructName);//Add the main construct

    String previousLevelDescendantConstruct = constructName;
    try
    {

      for(int i= 0; i < t.length; i++)
      {
        // skip rename (3) and ident (6) transformations
        if(3 == t[i].getActionFrom(t[i].getSchemas()[0]) ||
           6 == t[i].getActionFrom(t[i].getSchemas()[0]))
                  continue;

          IQL = t[i].getFunction();

          //form an ASG tree from IQL and traverse
          try{
            ASG asg = new ASG(IQL);
            Cell asgRootCell = asg.root();
            if(compare(set, asgRootCell))
            {
              //add its descendant construct name, to next level of
              //descendents
              set.add(getConstructAsString(t[i]));
            }
          }
          catch(ParseException e){//functions that do not parse into an ASG are skipped
          };

       }//end of for
    }//end of try
    catch(Exception e){e.printStackTrace();}
    return set;
  }

   /**
    * Returns true as soon as any name matches.
    */
   public static boolean compare(Set set, Cell c)
   {
     boolean match = false;
     Iterator i = set.iterator();
     while(i.hasNext())
     {
       String name = (String) i.next();
       if(compare(name, c)) return true;
     }
     return match;
   }

   /**
    * Walks the left and right children recursively. Only scheme cells are compared, by exact text;
    * a null cell never matches.
    */
   public static boolean compare(String constructName, Cell c)
   {
     if(c == null) return false;

     if(c.isScheme())
     {
       if(constructName.equals(c.text()))
         return true;
       else
         return false;
     }
     if(!compare(constructName, c.l()) && ! compare(constructName, c.r()))
       return false;

     return true;
   }

 }
