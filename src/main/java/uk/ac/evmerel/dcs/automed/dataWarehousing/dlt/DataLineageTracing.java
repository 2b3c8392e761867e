package uk.ac.evmerel.dcs.automed.dataWarehousing.dlt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.dataWarehousing.util.GetIQLSource;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.Tools4DW;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.annotate.StandardQueryAnnotationProvider;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.GAVQueryReformulationProvider;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Traces the lineage of data along the transformation pathway from a source schema to a target
 * schema: given some data of a target construct, it finds the data of the source constructs that
 * data was derived from.
 * 
 * The pathway is first split into simple steps (TransfStep.getSimpleTransfSteps), each computing
 * one construct, or one $Query intermediate, by a query of a simple form. Tracing walks the steps
 * backwards: a step that computes traced data hands it on to the sources of its query, by the rule
 * for the form of the query, e.g. for D1 ++ D2 the traced items found in each Di, for an
 * aggregation the whole collection, for a comprehension the items of each generator that give a
 * traced head. What reaches constructs that no step computes is the lineage.
 * 
 * A construct is materialised when its schema, the source or the target, has a data source schema
 * "&lt;name&gt;_src": its extent is read from that data source, through the pathway between them
 * and the data source's wrapper. The extent of a virtual construct is computed by the step that
 * defines it.
 */
public class DataLineageTracing {
	private Schema source;
	private Schema target;
	/**
	 * The simple steps in pathway order. They are built once in the constructor, and tracing walks
	 * them backwards.
	 */
	private ArrayList steps;
	/**
	 * The extents read or computed so far, by construct, e.g. "<<mac01,mark>>" or "$Query3_1".
	 */
	private HashMap extents = new HashMap();

	public DataLineageTracing(Schema source, Schema target) throws Exception {
		this.source = source;
		this.target = target;
		this.steps = new TransfStep().getSimpleTransfSteps(source, target);
	}

	/**
	 * @return the simple steps of the pathway, a list of TransfStep, in pathway order.
	 */
	public ArrayList getTransformationSteps() {
		return steps;
	}

	/**
	 * @param construct e.g. "<<gstab,themax>>", or a $Query intermediate of the steps.
	 * @return the extent of the construct.
	 */
	public ASG getExtentOf(String construct) throws Exception {
		// Returns a copy, since evaluation rewrites graphs in place and the cached extent must
		// stay intact.
		return new ASG(extent(construct.trim()).copyOfGraph());
	}

	/**
	 * @param tracingData the traced data and its construct: real data (one item or a list of
	 *            them), $V for the whole extent, or $Vc with constraints on it.
	 * @return the lineage, a list of Lineage, one for each construct no step computes that holds
	 *         some of it; an empty list if none does.
	 */
	public ArrayList getDataLineageOf(Lineage tracingData) throws Exception {
		String construct = tracingData.getConstruct().trim();
		// Entries keep the order in which constructs were first traced, and that is the order of
		// the returned lineage. put merges later data into an existing entry without moving it.
		Map tracing = new LinkedHashMap();
		// The extent is passed so that $V and $Vc can stand for items of it.
		tracing.put(construct, Tools4DW.recoverTracingData(tracingData, getExtentOf(construct)).root());

		// Walks backwards, so a result has gathered the traced data from every later step that
		// reads it before its own step hands it on.
		for (int i = steps.size() - 1; i >= 0; i--) {
			TransfStep step = (TransfStep) steps.get(i);
			if (!computes(step) || !tracing.containsKey(step.getResult().trim()))
				continue;
			// Removed, so data handed on to the sources is not also reported as lineage of this
			// intermediate result.
			Cell traced = (Cell) tracing.remove(step.getResult().trim());
			// An empty traced list hands nothing on to the sources.
			if (traced.isNilConstructor())
				continue;
			Map found = lineageInSources(step, traced);
			for (Iterator it = found.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				put(tracing, (String) e.getKey(), (Cell) e.getValue());
			}
		}

		ArrayList lineage = new ArrayList();
		for (Iterator it = tracing.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Constructs whose traced data ended empty are left out.
			if (!((Cell) e.getValue()).isNilConstructor())
				lineage.add(new Lineage(new ASG((Cell) e.getValue()), (String) e.getKey()));
		}
		return lineage;
	}

	/**
	 * Whether the step computes its result from its sources: add and extend steps. Delete and
	 * contract steps only tell how the removed construct could be recovered.
	 */
	private static boolean computes(TransfStep step) {
		return step.getAction().equals("add") || step.getAction().equals("ext");
	}

	/**
	 * @return the step that computes construct, the last one in pathway order, or null.
	 */
	private TransfStep definingStep(String construct) {
		// Walks backwards, so when several steps compute the same construct, the last one in
		// pathway order defines it.
		for (int i = steps.size() - 1; i >= 0; i--) {
			TransfStep step = (TransfStep) steps.get(i);
			if (computes(step) && construct.equals(step.getResult().trim()))
				return step;
		}
		return null;
	}

	/**
	 * The extent of a construct, kept once read or computed. Evaluation rewrites a graph in
	 * place, so callers use copies of it.
	 */
	private Cell extent(String construct) throws Exception {
		Cell e = (Cell) extents.get(construct);
		if (e != null)
			return e;
		// The source schema is checked first, so a construct materialised in both schemas is read
		// from the source.
		if (isMaterialised(source, construct))
			e = readExtent(source, construct);
		else if (isMaterialised(target, construct))
			e = readExtent(target, construct);
		else {
			TransfStep step = definingStep(construct);
			if (step == null)
				throw new Exception("There is no data for " + construct + ": it is neither materialised nor computed by a step from "
						+ source.getName() + " to " + target.getName());
			// No variables are bound when computing a plain extent.
			e = evaluate(step.getQuery(), step, new HashMap());
		}
		// Cached whether read or computed, so later lookups, including those made while binding
		// other steps' sources, reuse it.
		extents.put(construct, e);
		return e;
	}

	private static boolean isMaterialised(Schema s, String construct) {
		// Both must hold: the data source schema exists, and the construct belongs to s.
		return Schema.exists(s.getName() + "_src") && s.contains(construct);
	}

	/**
	 * Reads the extent of a construct of s from its data source schema s_src: the construct is
	 * reformulated along the pathway into a query on s_src, annotated with calls to that schema's
	 * wrapper for the parts it answers, and evaluated. The answer is printed and parsed again: a
	 * wrapper's values, such as the SQL wrapper's string cells holding an AutoMedType, become the
	 * IQL constants the evaluator compares.
	 */
	private static Cell readExtent(Schema s, String construct) throws Exception {
		Schema[] dataSource = { Schema.getSchema(s.getName() + "_src") };
		ASG query = new ASG(construct);
		new GAVQueryReformulationProvider(s, dataSource).reformulate(query, new QueryProcessorConfiguration());
		query.unify();
		IQLUtility.simplifyRange(query.root());
		new StandardQueryAnnotationProvider().process(query, dataSource);
		return new ASG(ASG.fromASG(Tools4DW.iqlEvaluate(query.root()))).root();
	}

	/**
	 * Evaluates query, in which each source of the step, a scheme or a $Query intermediate,
	 * stands for its extent, and each variable named in values for its value.
	 */
	private Cell evaluate(String query, TransfStep step, Map values) throws Exception {
		return Tools4DW.iqlEvaluate(bind(new ASG(query).root(), step, values)).root();
	}

	private Cell bind(Cell q, TransfStep step, Map values) throws Exception {
		if (q == null)
			return null;
		if (q.isVariable())
			return values.containsKey(q.text()) ? ((Cell) values.get(q.text())).copyOfGraph() : q;
		String name = sourceName(q, step);
		// A source of the step becomes a copy of its extent, and that extent is computed first if
		// needed.
		if (name != null)
			return extent(name).copyOfGraph();
		// Only applications and lambdas have children. Other cells are kept as they are.
		if (q.isApply() || q.isLambda()) {
			q.set_l(bind(q.l(), step, values));
			q.set_r(bind(q.r(), step, values));
		}
		return q;
	}

	/**
	 * @return the name of the step's source that c reads, "<<mac01,mark>>" or "$Query3_1"; null
	 *         if c is no such source.
	 */
	private static String sourceName(Cell c, TransfStep step) {
		String name = null;
		if (c.isScheme())
			name = ((SchemeInfo) c.data()).getScheme();
		else if (c.isSysVariable())
			name = c.text();
		// A scheme or $ variable that is not among the step's sources is not replaced.
		return name != null && step.getSources().contains(name) ? name : null;
	}

	/**
	 * Evaluates a lineage query over one source: dlt_s stands for its extent and dlt_t for the
	 * traced data.
	 */
	private Cell lineageIn(String query, String source, TransfStep step, Cell traced) throws Exception {
		Map values = new HashMap();
		values.put("dlt_s", extent(source));
		values.put("dlt_t", traced);
		return evaluate(query, step, values);
	}

	/**
	 * Hands the traced data of a step's result on to the sources of its query, by the form of the
	 * query. Constant lists and tuples among the sources are data, not traced.
	 * 
	 * @param traced a list of items of the result.
	 * @return the lineage of that data in each source, by source.
	 */
	private Map lineageInSources(TransfStep step, Cell traced) throws Exception {
		Map found = new LinkedHashMap();
		Cell q = new ASG(step.getQuery()).root();
		// Selects the source items that are members of the traced data.
		String members = "[x|x<-dlt_s;member dlt_t x]";
		String s;

		// The query is a bare source, so the traced items are that source's own items.
		if (sourceName(q, step) != null) {
			put(found, sourceName(q, step), lineageIn(members, sourceName(q, step), step, traced));
		}
		else if (q.representsFunction("(++)", 2)) {
			ArrayList operands = new ArrayList();
			// Flattens nested ++ on either side. For example, (a ++ b) ++ c gives the operands a,
			// b and c.
			appendOperands(q, operands);
			for (int i = 0; i < operands.size(); i++)
				if ((s = sourceName((Cell) operands.get(i), step)) != null)
					put(found, s, lineageIn(members, s, step, traced));
		}
		else if (q.representsFunction("(--)", 2)) {
			// only the items of the first collection give items of the difference
			if ((s = sourceName(q.l().r(), step)) != null)
				put(found, s, lineageIn(members, s, step, traced));
		}
		else if (q.representsFunction("distinct", 1) || q.representsFunction("sort", 1)) {
			// distinct and sort only drop duplicates or reorder items, so the traced items are
			// found directly in the source.
			if ((s = sourceName(q.r(), step)) != null)
				put(found, s, lineageIn(members, s, step, traced));
		}
		else if (q.representsFunction("group", 1) || q.representsFunction("gc", 2)) {
			// a group, or the aggregate of a group, comes from all the pairs with its key
			if ((s = sourceName(q.r(), step)) != null)
				put(found, s, lineageIn("[x|x<-dlt_s;member [first y|y<-dlt_t] (first x)]", s, step, traced));
		}
		else if (isAggregation(q)) {
			// an aggregate comes from the whole collection
			if ((s = sourceName(q.r(), step)) != null)
				put(found, s, extent(s).copyOfGraph());
		}
		else if (q.representsFunction("map", 2) && q.l().r().isLambda()) {
			// For map (\p -> e) D, the source items are the values of p whose e is traced. For
			// example, map (\x -> x+1) over [1,2], traced at [3], gives [2].
			String p = ASG.fromASG(q.l().r().l());
			String e = ASG.fromASG(q.l().r().r());
			if ((s = sourceName(q.r(), step)) != null)
				put(found, s, lineageIn("[" + p + "|" + p + "<-dlt_s;member dlt_t (" + e + ")]", s, step, traced));
		}
		else if (q.representsComprehension()) {
			lineageInComprehension(q, step, traced, found);
		}
		else if (q.representsList()) {
			// a list of items that read sources, as [{'math',$Query1_1}]: a source is part of
			// each traced item that reads it, and its lineage is its whole extent
			Map values = new HashMap();
			values.put("dlt_t", traced);
			// Walks the cons cells of the list down to its nil end. l.l().r() is the head item.
			for (Cell l = q; !l.isNilConstructor(); l = l.r()) {
				String item = ASG.fromASG(l.l().r());
				// Only items found in the traced data hand anything on.
				if (!evaluate("member dlt_t (" + item + ")", step, values).isConstructor("True"))
					continue;
				ArrayList inside = new GetIQLSource().getSourcesOfIQL(item);
				// Constant parts of an item are skipped. Each source the item reads goes in as a
				// one-item list of its value.
				for (int i = 0; i < inside.size(); i++)
					if (step.getSources().contains(s = (String) inside.get(i)) && isTraceable(s))
						put(found, s, evaluate("[" + s + "]", step, values));
			}
		}
		else {
			// any other form: each source is traced whole
			for (int i = 0; i < step.getSources().size(); i++)
				if (isTraceable(s = (String) step.getSources().get(i)))
					put(found, s, extent(s).copyOfGraph());
		}
		return found;
	}

	/**
	 * [h | q1; ...; qn]: the items of a generator's source, or of the collection a member test
	 * reads, are those its pattern takes when the qualifiers hold and give a traced head; the
	 * source of a not-member test is not in the lineage.
	 */
	private void lineageInComprehension(Cell q, TransfStep step, Cell traced, Map found) throws Exception {
		ArrayList qualifiers = new ArrayList();
		Cell c = q;
		// Collects the qualifiers in order. c ends on the head expression.
		for (; c.representsComprehension(); c = c.r())
			qualifiers.add(c.l().r());
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < qualifiers.size(); i++)
			body.append(ASG.fromASG((Cell) qualifiers.get(i))).append(";");
		// For [x | x <- D; x > 3] the body is "x<-D;x>3;member dlt_t (x)]". It keeps every
		// qualifier and asks for a traced head.
		body.append("member dlt_t (").append(ASG.fromASG(c)).append(")]");

		Map values = new HashMap();
		values.put("dlt_t", traced);
		for (int i = 0; i < qualifiers.size(); i++) {
			Cell qualifier = (Cell) qualifiers.get(i);
			String s = null;
			Cell pattern = null;
			if (qualifier.representsGenerator()) {
				s = sourceName(qualifier.r(), step);
				pattern = qualifier.l().r();
			}
			else if (qualifier.representsFunction("member", 2)) {
				s = sourceName(qualifier.l().r(), step);
				// For member coll p, the collection is the first operand and p is the item tested.
				pattern = qualifier.r();
			}
			// distinct, so an item behind several traced heads is listed once. A qualifier of
			// neither form adds nothing.
			if (s != null)
				put(found, s, evaluate("distinct [" + ASG.fromASG(pattern) + "|" + body, step, values));
		}
	}

	/**
	 * @return whether the text names a construct or intermediate, rather than giving data.
	 */
	private static boolean isTraceable(String source) {
		// For example, "<<mac01,mark>>" and "$Query3_1" are traceable, but a quoted constant is
		// not.
		return source.startsWith("<<") || source.startsWith("$");
	}

	/**
	 * Adds data to what a map holds for a construct, each item once.
	 */
	private static void put(Map lineage, String construct, Cell data) throws Exception {
		if (lineage.containsKey(construct))
			data = Tools4DW.evaluateMaxUnion(new ASG((Cell) lineage.get(construct)), new ASG(data)).root();
		lineage.put(construct, data);
	}

	private static void appendOperands(Cell q, ArrayList operands) {
		if (q.representsFunction("(++)", 2)) {
			// q is the curried application ((++) a) b, so q.l().r() is a and q.r() is b.
			appendOperands(q.l().r(), operands);
			appendOperands(q.r(), operands);
		}
		else
			operands.add(q);
	}

	private static boolean isAggregation(Cell q) {
		// Single-argument aggregations only: each one reads its whole collection.
		String[] aggregations = { "max", "min", "count", "sum", "avg" };
		for (int i = 0; i < aggregations.length; i++)
			if (q.representsFunction(aggregations[i], 1))
				return true;
		return false;
	}
}
