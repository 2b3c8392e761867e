/*
 * Static helpers over IQL abstract syntax graphs, where each Cell is a binary application node
 * with l() and r() or a leaf. They parse IQL text into an ASG and evaluate it with a fresh
 * StandardFunctionTable, classify queries, and walk qualifier chains of comprehensions, where
 * l().r() is the current qualifier and r() the rest. They also walk application spines of lists
 * and tuples, pair variables with values from tuples or constraints, and substitute them back into
 * cells. recoverTracingData builds filtering comprehensions from an IQL template, splices the
 * tracing data and lineage cells in with set_r, and evaluates the result. Several methods rewrite
 * the cells they are given in place.
 */
package uk.ac.evmerel.dcs.automed.dataWarehousing.util;

import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.Lineage;
import uk.ac.evmerel.dcs.automed.qproc.StandardFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

public class Tools4DW {

	public static ASG iqlEvaluate(String iql) throws Exception {
		Cell cell_iql = new ASG(iql).root();
		return iqlEvaluate(cell_iql);
	}

	/**
	 * The evaluator's return value is discarded and the returned ASG wraps the same cell passed
	 * in, so whatever the evaluator does to that cell is what callers receive.
	 */
	public static ASG iqlEvaluate(Cell cell_iql) throws Exception {
		StandardFunctionTable sft = new StandardFunctionTable();
		new Evaluator(sft).evaluate(cell_iql);
		return new ASG(cell_iql);
	}
	/**
	 * Leaf queries return their own text. Otherwise the loop follows l() to the head of the
	 * application and returns the head's text. For a "gc" head, the text of the outermost
	 * application's left part's argument is appended, so "gc a b" yields "gc a".
	 */
	public static String getQueryType(String query) throws Exception {
		String queryType = null;
		Cell q = new ASG(query).root();
		Cell q_org = q; // query origin
		
		if (q.isConstant() || q.isScheme() || q.isVariable() || q.isNumberType() || q.isSysVariable()) {
			return q.text();
		}

		while (q.isApply()) {
			q = q.l();
		}

		queryType = q.text();
		if (queryType.equals("gc"))
			queryType += " " + q_org.l().r().text().trim();

		return queryType;
	}

	/**
	 * Literal lists and tuples count as end cells along with leaves. representsTuple gives -1 for
	 * a non-tuple.
	 */
	public static boolean isAEndCell(Cell asg) {

		if (asg.isConstant() || asg.representsList() || (asg.representsTuple() != -1) || asg.isScheme()
				|| asg.isVariable() || asg.isNumberType() || asg.isSysVariable())
			return true;

		return false;
	}

	public static boolean isCompWithOnlyGen(String query) throws Exception {
		Cell comp = new ASG(query).root();
		return isCompWithOnlyGen(comp);
	}

	/**
	 * Returns false at the first qualifier that is not a generator. It returns true when every
	 * qualifier is a generator, and also when the input is not a comprehension at all.
	 */
	public static boolean isCompWithOnlyGen(Cell comp) throws Exception {
		Cell com = comp; // Origin comp
		while (comp.representsComprehension()) {
			if (!comp.l().r().representsGenerator())
				return false;
			comp = comp.r();
		}
		return true;
	}

	public static Cell getThe1stComp(String query) throws Exception {
		Cell comp = new ASG(query).root();
		return getThe1stComp(comp);
	}

	/**
	 * Returns null for a non-comprehension. Otherwise it returns the first cell down the r() chain
	 * that is no longer a comprehension.
	 */
	public static Cell getThe1stComp(Cell asg_comp_org) throws Exception {
		Cell comp = asg_comp_org; // Origin Cell

		if (!comp.representsComprehension()) {
			return null;
		}
		while (comp.representsComprehension())
			comp = comp.r();

		return comp;
	}

	/**
	 * Get the 1st items: tuple => its 1st element; list => the distinct 1st elements of its items; anything else => null
	 * 
	 * @param asg
	 * @return
	 * @throws Exception
	 */
	public static Cell get1stItems(ASG asg) throws Exception {
		// Tuples and lists are handled by generating IQL text and evaluating it. For example, the
		// list [{1,2},{1,3},{4,5}] becomes "distinct [first x|x<-[{1,2},{1,3},{4,5}]]", giving
		// [1,4].
		Cell asg_1stItem = null;
		ASG iqlASG_result = null;
		String queryString = null;

		if (asg.root().representsTuple() != -1) {
			queryString = "first " + ASG.fromASG(asg);

			iqlASG_result = Tools4DW.iqlEvaluate(queryString);
			asg_1stItem = iqlASG_result.root();
			return asg_1stItem;
		}

		if (asg.root().representsList()) {
			queryString = "distinct [first x|x<-" + ASG.fromASG(asg) + "]";

			iqlASG_result = Tools4DW.iqlEvaluate(queryString);
			asg_1stItem = iqlASG_result.root();
			return asg_1stItem;
		}
		return null;
	}

	/**
	 * Appends to left only those elements of right not already in left. For example, [1,2] and
	 * [2,3] give [1,2,3]. Duplicates already inside left are kept.
	 */
	public static ASG evaluateMaxUnion(ASG left, ASG right) throws Exception {
		String leftStr = ASG.fromASG(left);
		String rightStr = ASG.fromASG(right);
		String queryString = leftStr + "++ " + "[x|x<-" + rightStr + ";not (member " + leftStr + " x)]";
		ASG iqlASG_result = Tools4DW.iqlEvaluate(queryString);
		return iqlASG_result;
	}

	/**
	 * Replaces every non-overlapping occurrence from left to right by splicing around the first
	 * match and recursing on the remainder. For example, ("a.b.c", ".", "::") gives "a::b::c".
	 * Recursion depth grows with the number of matches.
	 */
	public static String replaceString(String fullStr, String oldStr, String newStr) {
		if (fullStr.equals(oldStr))
			return newStr;
		StringBuffer sb = new StringBuffer();
		int i = fullStr.indexOf(oldStr);

		if (i < 0) //If no change, return the fullStr
			return fullStr;

		int oldStrLen = oldStr.length();
		int newStrLen = newStr.length();
		int fullStrLen = fullStr.length();

		String preStr = fullStr.substring(0, i);
		String postStr = fullStr.substring(i + oldStrLen);

		sb.append(preStr);
		sb.append(newStr);
		sb.append(replaceString(postStr, oldStr, newStr));

		return sb.toString();
	}

	public static ArrayList getArray4List(String list) throws Exception {
		return Tools4DW.getArray4List(new ASG(list));
	}

	/**
	 * In a list, each application node holds one element in l().r() and the rest of the list in
	 * r(). The loop stops at the terminal non-application cell. A non-list is returned as a
	 * one-element array.
	 */
	public static ArrayList getArray4List(ASG list) throws Exception {
		Cell l = list.root();
		ArrayList<Cell> array = new ArrayList<Cell>();
		if (l.representsList()) {
			while (l.isApply()) { // escape the last constant "[]" of a list
				array.add(l.l().r());
				l = l.r();
			}
		} else {
			array.add(l); // Element of a list is a variable, constant, scheme or tuple
		}
		return array;
	}

	/**
	 * The result holds arg followed by each successive l(), so its last entry is the head. For "f
	 * a b" it is [f a b, f a, f]. Callers read arguments as get(i).r() for i < size-1, which
	 * yields them from last to first.
	 */
	public static ArrayList getArrayList(Cell arg) {
		ArrayList arrayList = new ArrayList();
		arrayList.add(arg);
		while (arg.tag() == 1) { // walk down the left spine of the application
			arg = arg.l();
			arrayList.add(arg);
		}
		return arrayList;
	}

	/**
	 * The head of the spine must be "not". Either the whole negated argument is a two-argument
	 * member application, or the argument cell itself reads "member". For "not (member L x)", the
	 * spine is [not (member L x), not], and the cell at size-2 is the whole expression.
	 */
	public static boolean isANotMemberASG(Cell asg) {
		ArrayList arrayList = getArrayList(asg);
		int size = arrayList.size();
		if (((Cell)arrayList.get(size-1)).text().equals("not")) {
			if (asg.r().representsFunction("member", 2) || ((Cell)arrayList.get(size-2)).r().text().equals("member")) //In case of "not" operation
				return true;
		}
		return false;
	}
	/**
	 * Recursion to find whether the input ASG contains a variable
	 * 
	 * @param sub
	 * @return
	 */
	public static boolean isContainVarable(Cell sub) {
		boolean isContainVar = false; // False MEANS no any var inside sub query.
		// Searches depth-first, right side before left, and returns at the first variable found.
		// Only isVariable leaves count, not system variables.
		if (sub.isApply()) {
			Cell sub_r = sub.r();
			isContainVar = Tools4DW.isContainVarable(sub_r);
			if (isContainVar)
				return isContainVar;
			Cell sub_l = sub.l();
			isContainVar = Tools4DW.isContainVarable(sub_l);
			if (isContainVar)
				return isContainVar;
		} else if (sub.isVariable()) {
			isContainVar = true;
		}
		return isContainVar;
	}
	/**
	 * Recursion to find whether the input ASG contains a constant
	 * 
	 * @param sub
	 * @return
	 */
	public static boolean isContainConstant(Cell sub) {
		boolean isContainConst = false;
		// Uses the same right-then-left depth-first search as isContainVarable, returning at the
		// first constant found.
		if (sub.isApply()) {
			Cell sub_r = sub.r();
			isContainConst = Tools4DW.isContainConstant(sub_r);
			if (isContainConst)
				return isContainConst;
			Cell sub_l = sub.l();
			isContainConst = Tools4DW.isContainConstant(sub_l);
			if (isContainConst)
				return isContainConst;
		} else if (sub.isConstant()) {
			isContainConst = true;
		}
		return isContainConst;
	}

	/**
	 * Walks both cells in parallel, right before left, assuming they have the same shape. A branch
	 * with no constant on either side yields false. A constant facing a non-constant counts as
	 * unequal. Constants are compared by trimmed text.
	 */
	public static boolean hasUnequalConstantsInTwoTupes(Cell a, Cell b) {
		boolean result = false;
		if (!Tools4DW.isContainConstant(a) || !Tools4DW.isContainConstant(b))
			return result;
		if (a.isConstant()) {
			if (b.isConstant()) {
				result = !a.text().trim().equals(b.text().trim());
			} else {
				result = true;
			}
			return result;
		} else if (a.isApply()) {
			result = Tools4DW.hasUnequalConstantsInTwoTupes(a.r(), b.r());
			if (result)
				return result;
			result = Tools4DW.hasUnequalConstantsInTwoTupes(a.l(), b.l());
		}
		return result;
	}

	/**
	 * Two cells are identical when their printed IQL text matches after trimming.
	 */
	public static boolean isIdentical(Cell a, Cell b) {
		ASG a_asg = new ASG(a);
		ASG b_asg = new ASG(b);
		return ASG.fromASG(a_asg).trim().equals(ASG.fromASG(b_asg).trim());
	}

	/**
	 * Looks at the last item first. If it is not an end cell, or is itself a complex tuple, the
	 * tuple is complex. It then recurses into l() to cover the earlier items, and returns false
	 * once only the head remains.
	 */
	public static boolean isComplexTuple(Cell tuple) {
		// A tuple is complex if any of its items is not an end cell or is itself a complex tuple
		boolean result = true;
		Cell subQuery_r = tuple.r();
		if(!isAEndCell(subQuery_r))
			return result;
		if(subQuery_r.representsTuple() != -1)
			if (isComplexTuple(subQuery_r))
				return result;
		Cell subQuery_l = tuple.l();
		if(subQuery_l.isApply())
			 if (isComplexTuple(subQuery_l))
				 return result;
		return false;
	}
	
	public static HashMap getHashMapFromAConstraint(Cell query) throws Exception {
		Cell constraint;
		if(!query.isApply())
			return null;
		HashMap<String, Cell> map = new HashMap<String, Cell>();
		// All splicing below rewrites this copy, so the caller's cell is untouched. Each recursive
		// call copies again, so stored values do not change as later pairs are spliced in.
		Cell queryCopy = query.copyOfGraph();
		Cell lhs, rhs;
		// Both branches leave the two operands in lhs.r() and rhs.r(). For "(=) a b", lhs is "(=)
		// a" and rhs is the whole query. When the head is a function such as "not", the operands
		// come from its argument.
		if(queryCopy.l().isFunction()) {
			constraint = queryCopy.r(); 
			lhs = constraint.l();
			rhs = queryCopy.r();
		} else {
			lhs = queryCopy.l();
			rhs = queryCopy;
		}
		// Member and not-member constraints are keyed by their last argument. For example, "member
		// L x" and "not (member L x)" both map "x" to the constraint.
		if(queryCopy.representsFunction("member", 2) || Tools4DW.isANotMemberASG(queryCopy)) {
			map.put(ASG.fromASG(rhs.r()).trim(), queryCopy);
			return map;
		} else if(lhs.r().isVariable()) {
			map.put(ASG.fromASG(lhs.r()).trim(), queryCopy);
			return map;
		} else if(rhs.r().isVariable()) {
			map.put(ASG.fromASG(rhs.r()).trim(), queryCopy);
			return map;
		}
		// Neither operand is a variable, so both are treated as tuples. Each component pair is
		// substituted into the copy, which is then recursed on, giving one entry per variable
		// component, for example x and y for "(=) {x,y} {1,2}".
		ArrayList<Cell> varTuple = getArrayList(lhs.r());
		ArrayList<Cell> conTuple = getArrayList(rhs.r());
		for(int i=0; i<varTuple.size()-1; i++) { //Constraint Tuple has "@@" Cell in last Cell
			lhs.set_r(varTuple.get(i).r());
			rhs.set_r(conTuple.get(i).r());
			map.putAll(Tools4DW.getHashMapFromAConstraint(queryCopy));
		}
		return map;
	}
	
	/**
	 * A non-variable is searched through every argument of its spine, excluding the head. A leaf
	 * that is not a variable yields an empty list.
	 */
	public static ArrayList getAllVarablesFromCell(Cell comp) {
		ArrayList list = new ArrayList();
		if (comp.isVariable())
			list.add(comp);
		else {
			ArrayList lst = getArrayList(comp);
			for (int i = 0; i < lst.size() - 1; i++)
				list.addAll(getAllVarablesFromCell(((Cell) lst.get(i)).r()));
		}
		return list;
	}
	
	/**
	 * A bare variable is keyed by its untrimmed text. Otherwise spines of unequal length are
	 * rejected with null. The loop runs from size-2 down to 0, which visits components from first
	 * to last. For example, {x,y} with {1,2} gives x→1 and y→2. At one level, the first binding of
	 * a repeated variable is kept.
	 */
	public static HashMap getHashMapFromTwoTuples(Cell varTuple, Cell conTuple) {		
		HashMap map = new HashMap();
		if(varTuple.isVariable()) {
			map.put(varTuple.text(), conTuple);
			return map;
		}
		ArrayList varList = getArrayList(varTuple);
		ArrayList conList = getArrayList(conTuple);
		int varListSize = varList.size();
		int conListSize = conList.size();
		if(varListSize != conListSize) {
			System.out.println("The Structures of the two Tuple are Not matched at Tools4DLT.getHashMapFromTwoTuples()");
			return null;
		}
		for(int i = varListSize - 2; i >= 0; i--) {
			Cell var = ((Cell)varList.get(i)).r();
			Cell con = ((Cell)conList.get(i)).r();
			if(var.isVariable()) {
				String varName = var.text().trim();
				if(!map.containsKey(varName))
					map.put(varName, con);
			} else if(!var.isConstant())
				map.putAll(Tools4DW.getHashMapFromTwoTuples(var, con));
		}
		return map;
	}
	
	public static Cell replaceVarWithHashMap(Cell asg, HashMap map) throws Exception {
		return replaceVarWithHashMap(asg, map, false);
	}
	
	/**
	 * Rewrites argument cells in place through set_r and returns the root. When asg itself is a
	 * variable, the replacement exists only in the return value. List literals are returned
	 * unchanged, including any variables inside them.
	 */
	public static Cell replaceVarWithHashMap(Cell asg, HashMap map, boolean isHashByASG) throws Exception {
		if(!asg.isVariable() && !asg.isSysVariable()) { // not a single variable: replace inside its arguments
			if(asg.representsList() || !asg.isApply())
				return asg;
			Cell temp = asg;
			while(temp.isApply()) {
				temp.set_r(Tools4DW.replaceVarWithHashMap(temp.r(), map, isHashByASG));
				temp = temp.l();
			}
			return asg;
		} else {
			String var = asg.text();
			if(map.containsKey(var)) {
				// Lookup uses the untrimmed variable text. With isHashByASG, map values are Cells
				// returned as the same object. Otherwise they are IQL strings parsed into new
				// cells.
				return isHashByASG ? (Cell)map.get(var) : new ASG((String)map.get(var)).root();
			} else
				return asg; // the variable is out of Hash
		}
	}
	
	/**
	 * To print out the content of an Arraylist
	 * @param list
	 */
	public static void printList(ArrayList list) {
		// Prints on one line with no trailing newline.
		if (list == null) {
			System.out.println("is null!");
			return;
		}
		System.out.print(" Size " + list.size() + ":");
		for (int i = 0; i < list.size(); i++)
			System.out.print(list.get(i) + ", ");
	}

	public static String getSourceType(String source, String code) throws Exception {
		// getSubQual is re-run for each test, so the source is parsed again every time. The
		// results are "gen", "member", "not member" or null.
		if (Tools4DW.getSubQual(source, code) == null)
			return null;
		if (Tools4DW.getSubQual(source, code).representsGenerator())
			return "gen";
		else if (Tools4DW.getSubQual(source, code).representsFunction("member", 2))
			return "member";
		else if (Tools4DW.isANotMemberASG(Tools4DW.getSubQual(source, code)))
			return "not member";
		else
			return null;
		}

	public static Cell getSubQual(String source, String subSource) throws Exception {
		Cell qual_i = new ASG(source).root();
		// Round-tripping subSource through ASG makes its text comparable with the printed
		// qualifiers.
		String subSourceString = ASG.fromASG(new ASG(subSource));
		while (qual_i.representsComprehension()) {
			// Compares subSource with the generator's source, which is the v in "x<-v"; with the
			// list argument of "member L x"; or with L inside "not (member L x)". It returns the
			// first matching qualifier.
			Cell sub = qual_i.l().r();
			if (sub.representsGenerator() && subSourceString.trim().equals(ASG.fromASG(sub.r()).trim()))
				return sub;
			if (sub.representsFunction("member", 2)
					&& subSourceString.trim().equals(ASG.fromASG(sub.l().r()).trim()))
				return sub;
			if (isANotMemberASG(sub)
					&& subSourceString.trim().equals(ASG.fromASG(sub.r().l().r()).trim()))
				return sub;
			qual_i = qual_i.r();
		}
		return null;
	}
	
	/**
	 * Filters the tracing data according to the kind of the given lineage and its lineage data.
	 * 
	 * @param lineage
	 * @param tracingDataASG
	 * @return
	 * @throws Exception
	 */
	public static ASG recoverTracingData(Lineage lineage, ASG tracingDataASG) throws Exception {
		String query;
		// Each template is parsed once with placeholder names, then the real cells are spliced in
		// with set_r so the data is never printed and reparsed. In the template, l().r() is the
		// generator "x<-v", and its r() replaces v with the tracing data.
		if (!lineage.isVirtualDate()) {
			Cell lineageData = lineage.getLinegeData().root();
			// List lineage data keeps the tracing items that are members of it. Any other lineage
			// data keeps the items equal to it, through the "(=)x t" qualifier whose t is
			// replaced.
			if (lineageData.representsList()) { // lineage.getLinegeData is a List
				Cell filter = new ASG("[x|x<-v;member T x]").root();
				filter.l().r().set_r(tracingDataASG.root());
				filter.r().l().r().l().set_r(lineageData);
				return iqlEvaluate(filter);
			} else {
				Cell filter = new ASG("[x|x<-v;(=)x t]").root();
				filter.l().r().set_r(tracingDataASG.root());
				filter.r().l().r().set_r(lineageData);
				return iqlEvaluate(filter);
			}
		} else {
			if(lineage.is$V())
				return tracingDataASG;
			if (lineage.is$Vc()) {
				String elemStruct = lineage.getEleStruct();
				// For example, the element structure "{x,y}" with constraint "(=) y 1" gives
				// "[{x,y}|{x,y}<-v;(=) y 1]".
				query = "[" + elemStruct + "|" + elemStruct + "<-v"; // select comprehension to recover $V data
				for(String constraint : lineage.getConstraint())
					query += ";" + constraint;
				query += "]";
				Cell selectComprehension = new ASG(query).root();
				selectComprehension.l().r().set_r(tracingDataASG.root());
				return iqlEvaluate(selectComprehension);
			}
			if (lineage.is$VTuple()) {
				// l().r() of the lineage data's root is the value that the first component of each
				// tracing item must equal.
				Cell filter = lineage.getLinegeData().root().l().r();
				query = "[x|x<-v" + ";" + "(=) (first x) " + ASG.fromASG(filter);
				query += "]";
				Cell selectFilterVtuple = new ASG(query).root();
				selectFilterVtuple.l().r().set_r(tracingDataASG.root());
				return iqlEvaluate(selectFilterVtuple);
			}
			if (lineage.is$VcTuple()) {
				String elemStruct = lineage.getEleStruct();
				query = "[" + elemStruct + "|" + elemStruct + "<-v";
				Cell filter = lineage.getLinegeData().root().l().r();
				query += ";" + "(=) (first " + elemStruct + ") " + ASG.fromASG(filter);
				String[] constrain = lineage.getConstraint();
				for(String i : constrain)
					query += ";" + i;
				query += "]";
				Cell filter2 = new ASG(query).root();
				filter2.l().r().set_r(tracingDataASG.root());
				return iqlEvaluate(filter2);
			}
		}
		// Reached only for virtual lineage that matches none of the four kinds.
		return null;
	}

	/**
	 * Get a Lineage for every variable and scheme inside the given Tuple, including nested tuples and lists.
	 * 
	 * @param tuple
	 * @return
	 */
	public static ArrayList getVarAndSchemaInsideTuple(Cell tuple) {
		// Recursing into l() before handling r() makes the Lineage entries come out in
		// left-to-right component order. Constants add nothing.
		ArrayList array = new ArrayList();
		Cell t = tuple;
		Cell term = t.r();
		// the components before the last one, left to right
		Cell attributes = t.l();
		if(attributes.isApply()) {
			array.addAll(Tools4DW.getVarAndSchemaInsideTuple(attributes));
		}
		if (term.isVariable() || term.isScheme()) {
			array.add(new Lineage(new ASG(term), term.text()));
		} else if (term.representsTuple() != -1)
			array.addAll(Tools4DW.getVarAndSchemaInsideTuple(term));
		else if (term.representsList()) {
			array.addAll(Tools4DW.getVarAndSchemaInsideList(term));
		}
		return array;
	}

	/**
	 * Get a Lineage for every variable and scheme inside the given List, which may contain more than one layer of
	 * lists.
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList getVarAndSchemaInsideList(Cell list) {
		ArrayList array = new ArrayList();
		// l().r() is the head element and r() the tail. Recursion on the tail stops at the
		// non-application terminal.
		Cell first = list.l().r();
		if (first.isVariable() || first.isScheme()) {
			array.add(new Lineage(new ASG(first), first.text()));
		} else if (first.representsTuple() != -1)
			array.addAll(Tools4DW.getVarAndSchemaInsideTuple(first));
		else if (first.representsList())
			array.addAll(Tools4DW.getVarAndSchemaInsideList(first));

		Cell t = list.r();
		if (t.isApply()) {
			array.addAll(Tools4DW.getVarAndSchemaInsideList(t));
		}
		return array;
	}
	
	/**
	 * Each assignment to test overwrites the previous one, so only the final query is evaluated
	 * and printed.
	 */
	public static void main(String[] args) throws Exception {

		String correct1 = "flatmap {x,y} x [{1,2},{3,4}]";
		String correct2 = "[1,2]++[]";
		String error1 = "[{1,2}]++[{x,y}|x<-[1,2,3];x<-[2,3,4];{x,y}<-[{3,4},{4,5}]]";
		
		String correct3 = "map lambda x ((+)x 1) [1,2,3]";
		
		String test;
		test = "[x|x<-[1];x<-[1]]";
		test = "lambda x [x |y <-[1.0 ]; ( (=) x y ) ] 1.0";
		test = "lambda x [x |x <-[1.0 ]] 1.0";
		test = "lambda y [1.0 |( (=) 1.0 y ) ] 1.0";
		test = "[1.0 |( (=) 1.0 1.0 ) ]";
		ASG result = Tools4DW.iqlEvaluate(test);
		System.out.println(result);

	}
}
