/*
 * Calls the static methods of STR in a fixed order, grouped as schemas, schema objects, schemes,
 * transformations, access methods and protocols, and prints each returned value or array to
 * standard output. Each call sits in its own try block, so an exception prints its stack trace and
 * a separator, and the run moves on to the next call. Setters and removers print nothing when they
 * succeed. All ids are hard-coded, and the calls run in sequence, so a later call can see what an
 * earlier one changed in STR.
 */
package uk.ac.ic.doc.automed;

/**
 * Has no fields, and every local is declared inside its own try block, so nothing passes from one
 * step to the next except through STR.
 */
public class STRMethodTest {

		/**
		 * Ignores args; every input is a literal written into the calls below.
		 */
		public static void main(String[] args) {

	
			
			//schema
			try{
				// Creates a schema named "s3" and prints the returned id, and the next block looks
				// up the same name so the two printed numbers can be compared.
				int sid = STR.createSchema("s3", 2, -1);
				System.out.println("createSchema() returns " + sid);
			}catch(Exception e){
				// Writes the trace to System.out rather than System.err so that it stays in order
				// with the printed results in one stream. Only Exception is caught, so an Error
				// thrown by STR would end main here.
				e.printStackTrace(System.out);
				// The arrow line plus two blank lines marks where one failed call's output ends;
				// every catch below repeats this pattern.
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			
			try{
				int sid = STR.getSchemaByName("s3");
				System.out.println("getSchemaByName() returns " + sid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// "s7" is not created anywhere in this run, so this lookup tests a name that may
				// be absent; the result or its exception is printed.
				int sid = STR.getSchemaByName("s7");
				System.out.println("getSchemaByName(\"s7\") returns " + sid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Reads names for two ids, 4 and 12, neither taken from an earlier return value.
				String name = STR.getSchemaName(4);
				System.out.println("getSchemaName(4) returns " + name);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String name = STR.getSchemaName(12);
				System.out.println("getSchemaName(12) returns " + name);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				int type = STR.getSchemaType(1);
				System.out.println("getSchemaType(1) returns " + type);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Applies the same new name to ids 8 and 88 in separate blocks, so a failure on
				// one does not stop the other; success shows no output, and only a stack trace
				// reveals a failure.
				STR.setSchemaName(8, "hahaha");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setSchemaName(88, "hahaha");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Overwrites the type of schema 1, which the block above read; the change is not
				// read back.
				STR.setSchemaType(1, 1);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				String[] names = STR.getSchemaNames();
				// A null array and an empty array both print nothing, so the output cannot tell
				// them apart. For example, three names would print lines for names[0] to names[2].
				if(names != null){
					for(int i = 0; i < names.length; i++)
						System.out.println("names[" + i + "]: " +  names[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			
			try{
				int[] sids = STR.getSchemaSIDs();
				if(sids != null){
					for(int i = 0; i < sids.length; i++)
						System.out.println("sids[" + i + "]: " +  sids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Removes schemas 2 and 8; 8 is also the id renamed above, so the removal runs
				// after that rename.
				STR.removeSchema(2);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.removeSchema(8);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Runs after the attempt to remove schema 2, yet passes 2 as its first argument,
				// so its result depends on whether that removal took effect.
				STR.createSchemaObject(2, 1, "someEntity");
				System.out.println("createSchemaObject() succeeded");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}


			try{
				// Reads the SID of object 8 and the CID of object 9, two different ids, each
				// printed as returned.
				int sid = STR.getSchemaObjectSID(8);
				System.out.println("getSchemaObjectSID(8) returns " + sid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				int sid = STR.getSchemaObjectCID(9);
				System.out.println("getSchemaObjectCID(9) returns " + sid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String name = STR.getSchemaObjectValue(3);
				System.out.println("getSchemaObjectValue(3) returns " + name);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Lists object ids for 6 with the same null guard as the other array reads.
				int[] obids = STR.getSchemaObjects(6);
				if(obids != null){
					for(int i = 0; i < obids.length; i++)
						System.out.println("obids[" + i + "]: " +  obids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The three setters change objects 5, 3 and 2 without reading them back; a failure
				// shows only as a stack trace.
				STR.setSchemaObjectSID(5,5);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setSchemaObjectCID(3,98);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setSchemaObjectValue(2, "heyhey");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Removes object 16, an id not used by any earlier call in this section.
				STR.removeSchemaObject(16);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}


			try{
				// Passes 23 twice; the next block reads the position list for the same id 23.
				STR.createScheme(23, 1, 23);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				int[] pos = STR.getSchemePosList(23);
				if(pos!= null){
					for(int i = 0; i < pos.length; i++)
						System.out.println("obid:23 pos[" + i + "]: " +  pos[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Repeats the position-list read for 7, the id that the following SOBID read, the
				// setter and removeScheme also use.
				int[] pos = STR.getSchemePosList(7);
				if(pos!= null){
					for(int i = 0; i < pos.length; i++)
						System.out.println("obid:7 pos[" + i + "]: " +  pos[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				int[] sobids = STR.getSchemeSOBIDList(7);
				if(sobids!= null){
					for(int i = 0; i < sobids.length; i++)
						System.out.println("obid:7 pos[" + i + "]: " +  sobids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Reads the object-id list for 1 and prints it under the label shown.
				int[] obids = STR.getSchemeOBIDList(1);
				if(obids!= null){
					for(int i = 0; i < obids.length; i++)
						System.out.println("obid:1 pos[" + i + "]: " +  obids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Changes a SOBID for scheme 7 before removeScheme(7, 3) runs, so the removal sees
				// this change if it succeeded.
				STR.setSchemeSOBID(7, 5, 22);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.removeScheme(7, 3);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Both creations share one try block, so if the first throws, the second never
				// runs and only one trace is printed.
				STR.createTransformation("add", -1, 22, 1, 9, "function", "constraint");
				STR.createTransformation("add", -1, 3, 2, 9, "function", "constraint");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The 9 here matches the fifth argument of both createTransformation calls above.
				int[] sids = STR.getTranFromSchema(9);
				if(sids!= null){
					for(int i = 0; i < sids.length; i++)
						System.out.println("ts[" + i + "]: "+  sids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// The 1 here matches the fourth argument of the first createTransformation call.
				int[] sids = STR.getTranToSchema(1);
				if(sids != null){
					for(int i = 0; i < sids.length; i++)
						System.out.println("ts[" + i + "]: "+  sids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Each transformation getter takes a pair of ids; the pairs are literals, not
				// values returned by the creations.
				String action = STR.getTranAction(6, 7);
				System.out.println("getTranAction(6, 7) returns " + action);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String function = STR.getTranFunction(1, 5);
				System.out.println("getTranFunction(1, 5) returns " + function);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String function = STR.getTranFunction(1, 8);
				System.out.println("getTranFunction(1, 8) returns " + function);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String constraint = STR.getTranConstraint(7, 4);
				System.out.println("getTranConstraint(7, 4) returns " + constraint);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				int obid = STR.getTranFromObject(5, 6);
				// The test treats -1 as "no object": a return of -1 prints "getTranFromObject(5,
				// 6) returns null", while a return of 23 prints "returns 23".
				System.out.println("getTranFromObject(5, 6) returns " + (obid == -1 ? "null" : (obid+"")));
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				int obid = STR.getTranToObject(7, 4);
				System.out.println("getTranToObject(7, 4) returns " + (obid == -1 ? "null" : (obid+"")));
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Uses the same pair (5, 6) as the getTranFromObject call above, so one
				// transformation is read from both ends; the same -1 mapping applies.
				int obid = STR.getTranToObject(5, 6);
				System.out.println("getTranToObject(5, 6) returns " + (obid == -1 ? "null" : (obid+"")));
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The setters run after all the getters, so the values printed above are from
				// before these changes.
				STR.setTranAction(5,6, "con");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setTranFromObject(7, 4, 23);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setTranToObject(1, 5, 20);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.setTranFunction(1,5, "hahaha");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				STR.setTranConstraint(7, 4, "conHahaha");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The pair (2, 9) matches the fourth and fifth arguments of the second
				// createTransformation call; this removal runs last in the section.
				STR.removeTransformation(2, 9);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
	
			
			//access method
			try{
				// Passes eight arguments, including this class's fully qualified name as a string
				// and 3 as a protocol-id argument, and prints the returned id.
				int amid = STR.createAccessMethod(9, "http://9", 3, "db.driver", "userName", "secret", "uk.ac.ic.doc.automed.STRMethodTest", 1);
				System.out.println("createAccessMethod() returns " + amid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Lists the access-method ids for SID 1 before setAccessMethodSID(1, 9) and
				// removeAccessMethodBySID(1) act on that same number.
				int[] amids = STR.getAccessMethodBySID(1);
				if(amids != null){
					for(int i = 0; i < amids.length; i++)
						System.out.println("amids[" + i + "]: " +  amids[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The following getters each use a different id (3, 4, 2, 3, 1), none of them
				// taken from the id printed by createAccessMethod.
				int sid = STR.getAccessMethodSID(3);
				System.out.println("getAccessMehtodSID(3) returns " + sid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String url = STR.getAccessMethodURL(4);
				System.out.println("getAccessMehtodURL(4) returns " + url);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				int pid = STR.getAccessMethodPID(2);
				System.out.println("getAccessMehtodPID(2) returns " + pid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String driver = STR.getAccessMethodDBDriver(3);
				System.out.println("getAccessMehtodDBDriver(3) returns " + driver);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String username = STR.getAccessMethodUsername(1);
				System.out.println("getAccessMehtodUsername(1) returns " + username);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// The access-method setters write values that are never read back in this run.
				STR.setAccessMethodSID(1,9);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.setAccessMethodURL(2,"hahaURL");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.setAccessMethodPID(3,3);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.setAccessMethodDBDriver(3, "DDBBBBDriver");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.setAccessMethodUsername(3, "hohoho");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Removes access method 4, whose URL was read earlier, then removes by SID 1; the
				// second removal runs after the SID change above.
				STR.removeAccessMethod(4);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.removeAccessMethodBySID(1);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
	
			
			//protocol
			try{
				// Creates "HTML" but the next block looks up "XML", so that lookup does not depend
				// on this creation.
				int pid = STR.createProtocol("HTML");
				System.out.println("createProtocol() returns " + pid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				int pid = STR.getProtocolByName("XML");
				System.out.println("getProtocolByName() returns " + pid);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				String name = STR.getProtocolName(1);
				System.out.println("getProtocolName(1) returns " + name);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}
			try{
				// Prints every protocol name using the same null guard as the schema-name listing.
				String[] names = STR.getAllProtocols();
				if(names!= null){
					for(int i = 0; i < names.length; i++)
						System.out.println("names[" + i + "]: " +  names[i]);
				}
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				// Renames protocol 4, then removeProtocol(3) deletes a different id; any exception
				// in these last calls is still caught, so main returns normally.
				STR.setProtocolName(4,"Wahaha");
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}

			try{
				STR.removeProtocol(3);
			}catch(Exception e){
				e.printStackTrace(System.out);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
			}     

	}
}
