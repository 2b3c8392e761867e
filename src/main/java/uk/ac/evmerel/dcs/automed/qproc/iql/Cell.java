package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * A node of an IQL abstract syntax graph. An application node (tag 1) holds the function part in
 * l() and the argument in r(), so <code>f a b</code> is <code>((f a) b)</code>; a lambda (tag 2)
 * holds its pattern in l() and its body in r(). Every other node is a leaf whose tag tells what
 * its text or data is:
 * <ul>
 * <li>3 special: LComp, SComp, BComp, Gen, Let, -&gt;</li>
 * <li>5 scheme: data() is a SchemeInfo</li>
 * <li>6 constructor: Nil, Cons, SNil, SCons, BNil, BCons, TupleN, True, False, Void, Any,
 * Null, Range...</li>
 * <li>7 variable, 8 function name, 10 system variable ($...)</li>
 * <li>9 date-time, 11 integer, 12 float, 13 string constant (text with its quotes)</li>
 * </ul>
 * The shapes built from these: a comprehension <code>[h | q1; q2]</code> is
 * <code>((LComp q1) ((LComp q2) h))</code> (SComp, BComp for sets and bags), a generator
 * <code>p &lt;- e</code> is <code>((Gen p) e)</code>, <code>let x = e1 in e2</code> is
 * <code>(((Let x) e1) e2)</code>, the list <code>[a,b]</code> is
 * <code>((Cons a) ((Cons b) Nil))</code> and the tuple <code>{a,b}</code> is
 * <code>((Tuple2 a) b)</code>.
 * <p>
 * Queries are rewritten and evaluated in place: mimicThisCell overwrites a node with the
 * content of another, so every reference to the node sees the result.
 */
public class Cell implements PersistentObject, Serializable
{
	public static final int APPLY = 1;
	public static final int LAMBDA = 2;
	public static final int SPECIAL = 3;
	public static final int SCHEME = 5;
	public static final int CONSTRUCTOR = 6;
	public static final int VARIABLE = 7;
	public static final int FUNCTION = 8;
	public static final int DATETIME = 9;
	public static final int SYSVARIABLE = 10;
	public static final int INTEGER = 11;
	public static final int FLOAT = 12;
	public static final int STRING = 13;
	/** A schema-qualified scheme <code>name:&lt;&lt;...&gt;&gt;</code>; made a SCHEME on creation. */
	public static final int SCHEMA_SCHEME = 14;

	/** Annotations set by annotate(): the top of a comprehension and the rest of a comprehension. */
	public static final int COMP_ROOT = 1;
	public static final int COMP_ARG = 2;

	/** Evaluation states. */
	public static final int NOT_EVALUATED = 0;
	public static final int WHNF = 1;
	public static final int EVALUATED = 2;

	private static final Set SPECIALS = new HashSet(Arrays.asList(
			new String[] {"LComp", "SComp", "BComp", "Gen", "Let", "->"}));

	/** The names of the standard function table that are plain identifiers. */
	private static final Set FUNCTIONS = new HashSet(Arrays.asList(new String[] {
			"sort", "distinct", "group", "gc", "union", "sub", "intersect", "difference",
			"max", "min", "count", "sum", "avg", "if", "not", "member", "single", "singleBag",
			"singleSet", "map", "flatmap", "first", "second", "load", "choose", "fold", "foldl",
			"foldr", "ident"}));

	private static final Set NILS = new HashSet(Arrays.asList(new String[] {"Nil", "SNil", "BNil"}));

	/**
	 * One counter shared by every cell, so each cell gets a distinct id; getKey builds the
	 * persistent key from it.
	 */
	private static final AtomicLong ids = new AtomicLong();

	private final long id = ids.incrementAndGet();
	private int tag;
	private Cell left;
	private Cell right;
	private Object data;
	private int annotation;
	/** Set by the parser on a comprehension that is the head of another, not a further qualifier. */
	private boolean compHead;
	private int optimisationAnnotation;
	private int evaluationState;

	/**
	 * A leaf for a name or literal; its kind follows from the text: "(op)" is a function, LComp,
	 * SComp, BComp, Gen, Let and -&gt; are special, a leading $ makes a system variable, an
	 * upper-case initial a constructor, a quote or digit a string constant, a name of the standard
	 * function table a function and any other name a variable.
	 */
	public Cell(String text)
	{
		this(classify(text), text);
	}

	public Cell(int tag, String text)
	{
		setLeaf(tag, text);
	}

	public Cell(int tag, int value)
	{
		this.tag = tag;
		this.data = Integer.valueOf(value);
	}

	public Cell(int tag, double value)
	{
		this.tag = tag;
		this.data = Double.valueOf(value);
	}

	/**
	 * A leaf holding any object, e.g. a SchemeInfo (tag 5) or the wrapper of a
	 * <code>$wrapper</code> call.
	 */
	public Cell(int tag, Object data)
	{
		// Text goes through setLeaf, so a scheme's text is parsed into a SchemeInfo; any other
		// object, including null, is stored as given.
		if(data instanceof String)
			setLeaf(tag, (String) data);
		else
		{
			this.tag = tag;
			this.data = data;
		}
	}

	/**
	 * An application of l to r.
	 */
	public Cell(Object l, Object r)
	{
		this(APPLY, l, r);
	}

	/**
	 * An application (tag 1) or a lambda (tag 2) from its two parts.
	 */
	public Cell(int tag, Object l, Object r)
	{
		this.tag = tag;
		// Both parts are cast, so anything but a Cell or null throws ClassCastException here.
		this.left = (Cell) l;
		this.right = (Cell) r;
	}

	/**
	 * Rebuilds a cell from its persistent attributes: the text is read back according to the tag.
	 */
	public Cell(int tag, Cell l, Cell r, String text)
	{
		this.left = l;
		this.right = r;
		// An application or lambda keeps only its tag and children, and the "" written as its data
		// is ignored. A malformed number text throws NumberFormatException.
		if(tag == APPLY || tag == LAMBDA)
			this.tag = tag;
		else if(tag == INTEGER)
			setNumber(tag, Integer.valueOf(text));
		else if(tag == FLOAT)
			setNumber(tag, Double.valueOf(text));
		else
			setLeaf(tag, text);
	}

	private void setNumber(int tag, Number n)
	{
		this.tag = tag;
		this.data = n;
	}

	private void setLeaf(int tag, String text)
	{
		// A schema-qualified scheme is stored as SCHEME, so tag 14 never outlives construction and
		// isScheme covers both kinds.
		if(tag == SCHEME || tag == SCHEMA_SCHEME)
		{
			this.tag = SCHEME;
			this.data = new SchemeInfo(text);
		}
		else
		{
			this.tag = tag;
			this.data = text;
		}
	}

	private static int classify(String text)
	{
		// Empty text gets a blank initial instead of failing in charAt; it then matches no rule
		// and becomes a variable.
		char c = text.length() == 0 ? ' ' : text.charAt(0);
		// Order matters: "(op)" wins first, and a digit-initial text is classed as a string
		// constant, not an integer.
		if(c == '(')
			return FUNCTION;
		// These heads are tested before the upper-case rule, since all but -> start with a capital
		// and would otherwise be classed as constructors.
		if(SPECIALS.contains(text))
			return SPECIAL;
		if(c == '$')
			return SYSVARIABLE;
		if(Character.isUpperCase(c))
			return CONSTRUCTOR;
		if(c == '\'' || c == '"' || Character.isDigit(c))
			return STRING;
		if(FUNCTIONS.contains(text))
			return FUNCTION;
		return VARIABLE;
	}

	// ------------------------ node content -----------------------------------

	public int tag()
	{
		return tag;
	}

	public Cell l()
	{
		return left;
	}

	public Cell r()
	{
		return right;
	}

	public void set_l(Cell c)
	{
		left = c;
	}

	public void set_r(Cell c)
	{
		right = c;
	}

	/**
	 * @return the name or literal text of a leaf (a scheme's <code>&lt;&lt;...&gt;&gt;</code>),
	 *         null for an application or lambda.
	 */
	public String text()
	{
		return data == null ? null : data.toString();
	}

	public Object data()
	{
		return data;
	}

	/**
	 * Replaces the content of a leaf, e.g. the name of a variable or the SchemeInfo of a scheme.
	 */
	public void setData(Object o)
	{
		data = o;
	}

	public int getInt()
	{
		// Throws ClassCastException unless data is a Number; a FLOAT's double is truncated, e.g.
		// 2.9 gives 2.
		return ((Number) data).intValue();
	}

	public float getFloat()
	{
		// The stored double is narrowed to float, so precision beyond float is lost.
		return ((Number) data).floatValue();
	}

	/**
	 * @return the number of this cell, unique among the cells of this run.
	 */
	public String getID()
	{
		return Long.toString(id);
	}

	public PersistentKey getKey()
	{
		return new PersistentKey(getID(), Cell.class);
	}

	/**
	 * @return tag (Integer), data (the text that Cell(int, Cell, Cell, String) reads back, "" for
	 *         an application or lambda), left and right (a list of none or one Cell).
	 */
	public Map getPersistentAttributes()
	{
		Map m = new HashMap();
		m.put("tag", Integer.valueOf(tag));
		// A scheme is written via toIQL so that the rebuilding constructor can parse it back into
		// a SchemeInfo. Numbers are written with toString, which Integer.valueOf and
		// Double.valueOf read back.
		m.put("data", tag == SCHEME ? ((SchemeInfo) data).toIQL() : data == null ? "" : data.toString());
		m.put("left", child(left));
		m.put("right", child(right));
		return m;
	}

	/**
	 * An absent child becomes an empty list, not null.
	 */
	private static List child(Cell c)
	{
		List l = new ArrayList();
		if(c != null)
			l.add(c);
		return l;
	}

	public int getAnnotation()
	{
		return annotation;
	}

	/**
	 * Marks the comprehensions of this graph: the top cell of each comprehension gets
	 * COMP_ROOT, the cells of its rest that continue the comprehension get COMP_ARG, all other
	 * cells 0.
	 *
	 * @param root the root of the whole graph, named in errors.
	 * @param compArg whether this cell continues an enclosing comprehension.
	 * @throws QProcException if a generator stands outside the qualifiers of a comprehension.
	 */
	public void annotate(Cell root, boolean compArg) throws QProcException
	{
		if(representsComprehension())
		{
			annotation = compArg ? COMP_ARG : COMP_ROOT;
			// The qualifier q of ((LComp q) rest).
			Cell qual = left.right;
			// A generator is annotated part by part, with its pattern and source as fresh roots.
			// Passing it whole to annotate would throw, and the generator cell itself gets 0.
			if(qual.representsGenerator())
			{
				qual.annotation = 0;
				qual.left.annotate(root, false);
				qual.right.annotate(root, false);
			}
			else
				qual.annotate(root, false);
			// The rest continues the chain unless it is a comprehension marked as the head. In [[y
			// | y <- e] | x <- f] the inner one gets COMP_ROOT, not COMP_ARG.
			right.annotate(root, right.representsComprehension() && !right.compHead);
			return;
		}
		// Reached only when a generator is not the qualifier of a comprehension cell.
		if(representsGenerator())
			throw new QProcException("Generator outside a comprehension in " + new ASG(root));
		annotation = 0;
		if(left != null)
			left.annotate(root, false);
		if(right != null)
			right.annotate(root, false);
	}

	/**
	 * @return whether this comprehension is the head of another: <code>[[y | y &lt;- e] | x &lt;- f]</code>
	 *         has the same shape as <code>[y | x &lt;- f; y &lt;- e]</code> but for this mark.
	 */
	public boolean isCompHead()
	{
		return compHead;
	}

	public void setCompHead(boolean b)
	{
		compHead = b;
	}

	/**
	 * @return whether this cell, reached from top through the rests, is a comprehension cell of
	 *         top's qualifier chain: top itself, or one not standing as the head.
	 */
	public boolean continuesChainOf(Cell top)
	{
		// Top counts even when it is itself a head, since the chain starts there.
		return representsComprehension() && (this == top || !compHead);
	}

	public void setOptimisationAnnotation(int a)
	{
		optimisationAnnotation = a;
	}

	public int getEvaluationState()
	{
		return evaluationState;
	}

	public void setEvaluationState(int s)
	{
		evaluationState = s;
	}

	/**
	 * @return a deep copy of the graph below this cell; cells shared in the graph stay shared in
	 *         the copy. Scheme data is copied too, the data of other leaves is shared.
	 */
	public Cell copyOfGraph()
	{
		// Identity map: equals compares only tag and data, so a content-keyed map would merge
		// distinct equal leaves and break sharing.
		return copy(new IdentityHashMap());
	}

	private Cell copy(Map done)
	{
		Cell c = (Cell) done.get(this);
		if(c == null)
		{
			// The data's static type is Object, so this calls Cell(int, Object); string data is
			// reclassified by setLeaf under the same tag.
			c = new Cell(tag, data instanceof SchemeInfo ? ((SchemeInfo) data).copy() : data);
			// Recorded before the children are copied, so a cell reached twice maps to one copy
			// and a cycle ends here.
			done.put(this, c);
			c.annotation = annotation;
			c.compHead = compHead;
			c.optimisationAnnotation = optimisationAnnotation;
			c.evaluationState = evaluationState;
			c.left = left == null ? null : left.copy(done);
			c.right = right == null ? null : right.copy(done);
		}
		return c;
	}

	/**
	 * Makes this cell a copy of the content of another: tag, data, children (shared, not copied)
	 * and annotations; it stays marked as a comprehension head if it was one.
	 */
	public void mimicThisCell(Cell other)
	{
		tag = other.tag;
		data = other.data;
		// Children are shared with other, so a later in-place change below either cell shows in
		// both.
		left = other.left;
		right = other.right;
		annotation = other.annotation;
		compHead |= other.compHead; // a head rewritten in place stays a head
		optimisationAnnotation = other.optimisationAnnotation;
		evaluationState = other.evaluationState;
	}

	/**
	 * @return the one-element list holding this cell.
	 */
	public Cell singleton()
	{
		return one("Cons", "Nil");
	}

	/**
	 * @return the one-element bag holding this cell.
	 */
	public Cell bsingleton()
	{
		return one("BCons", "BNil");
	}

	/**
	 * @return the one-element set holding this cell.
	 */
	public Cell ssingleton()
	{
		return one("SCons", "SNil");
	}

	private Cell one(String cons, String nil)
	{
		// Builds ((cons this) nil), e.g. ((Cons x) Nil) for [x].
		return new Cell(new Cell(new Cell(CONSTRUCTOR, cons), this), new Cell(CONSTRUCTOR, nil));
	}

	/**
	 * Two cells are equal when their own content (tag and data) is; their children are not
	 * compared (ASG.equals walks the graphs). hashCode stays Object's, since ASG.equals keys a
	 * map by the cells of one graph.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof Cell))
			return false;
		Cell c = (Cell) o;
		return tag == c.tag && (data == null ? c.data == null : data.equals(c.data));
	}

	public String toString()
	{
		return new ASG(this).toString();
	}

	// ------------------------ kinds of leaf -----------------------------------

	public boolean isApply()
	{
		return tag == APPLY;
	}

	public boolean isLambda()
	{
		return tag == LAMBDA;
	}

	public boolean isScheme()
	{
		return tag == SCHEME;
	}

	public boolean isFunction()
	{
		return tag == FUNCTION;
	}

	public boolean isVariable()
	{
		return tag == VARIABLE;
	}

	public boolean isSysVariable()
	{
		return tag == SYSVARIABLE;
	}

	public boolean isVarOrSysVar()
	{
		return tag == VARIABLE || tag == SYSVARIABLE;
	}

	public boolean isConstructor()
	{
		return tag == CONSTRUCTOR;
	}

	public boolean isConstructor(String name)
	{
		// False for a scheme leaf, whose data is a SchemeInfo, not a String.
		return tag == CONSTRUCTOR && name.equals(data);
	}

	/**
	 * @return whether this is a constructor; the system ones (Void, Any, Null, Range, True...)
	 *         are constructors too.
	 */
	public boolean isConstructorOrSysConstructor()
	{
		return tag == CONSTRUCTOR;
	}

	/**
	 * @return whether this is Nil, SNil or BNil.
	 */
	public boolean isNilConstructor()
	{
		return tag == CONSTRUCTOR && NILS.contains(data);
	}

	public boolean isCollectionNilConstructor()
	{
		return isNilConstructor();
	}

	/**
	 * @return whether this is a literal: a number, string or date-time.
	 */
	public boolean isConstant()
	{
		return tag == INTEGER || tag == FLOAT || tag == STRING || tag == DATETIME;
	}

	public boolean isNumberType()
	{
		return tag == INTEGER || tag == FLOAT;
	}

	public boolean isInteger()
	{
		return tag == INTEGER;
	}

	public boolean isFloat()
	{
		return tag == FLOAT;
	}

	public boolean isString()
	{
		return tag == STRING;
	}

	public boolean isDateTime()
	{
		return tag == DATETIME;
	}

	public boolean isSpecial()
	{
		return tag == SPECIAL;
	}

	// ------------------------ shapes -----------------------------------

	/**
	 * @return the head of the application spine: f for <code>f a1 ... an</code>, this cell if it
	 *         is no application.
	 */
	private Cell head()
	{
		Cell c = this;
		while(c.tag == APPLY)
			c = c.left;
		return c;
	}

	/**
	 * @return n for <code>f a1 ... an</code>, 0 if this cell is no application.
	 */
	private int arity()
	{
		int n = 0;
		// Counts the APPLY cells down the left spine: ((f a) b) gives 2.
		for(Cell c = this; c.tag == APPLY; c = c.left)
			n++;
		return n;
	}

	/**
	 * @return whether this is <code>((cons x) rest)</code> or the nil.
	 */
	private boolean represents(String cons, String nil)
	{
		// A bare constructor counts only if it is the nil; an unapplied Cons is not a collection.
		if(tag == CONSTRUCTOR)
			return nil.equals(data);
		// Exactly two arguments: ((Cons x) rest) applied to a further argument is not a
		// collection.
		return tag == APPLY && arity() == 2 && head().isConstructor(cons);
	}

	public boolean representsCollection()
	{
		return representsList() || representsBag() || representsSet();
	}

	public boolean representsList()
	{
		return represents("Cons", "Nil");
	}

	public boolean representsBag()
	{
		return represents("BCons", "BNil");
	}

	public boolean representsSet()
	{
		return represents("SCons", "SNil");
	}

	/**
	 * @return n for the tuple <code>{a1,...,an}</code>, -1 if this is no tuple.
	 */
	public int representsTuple()
	{
		Cell h = head();
		// The tag is checked first, because a bare Tuple2 leaf is its own head but is not a tuple.
		if(tag != APPLY || h.tag != CONSTRUCTOR || !h.text().startsWith("Tuple"))
			return -1;
		int n = arity();
		// The arity must match the name: ((Tuple2 a) b) gives 2, ((Tuple3 a) b) gives -1.
		return h.text().equals("Tuple" + n) ? n : -1;
	}

	public boolean representsPair()
	{
		return representsTuple() == 2;
	}

	/**
	 * @return whether this is <code>((LComp q) rest)</code>, or the same with SComp or BComp.
	 */
	public boolean representsComprehension()
	{
		return representsListComprehension() || representsBagComprehension()
				|| representsSetComprehension();
	}

	public boolean representsListComprehension()
	{
		return representsSpecial("LComp", 2);
	}

	public boolean representsBagComprehension()
	{
		return representsSpecial("BComp", 2);
	}

	public boolean representsSetComprehension()
	{
		return representsSpecial("SComp", 2);
	}

	/**
	 * @return whether this is <code>((Gen pattern) source)</code>.
	 */
	public boolean representsGenerator()
	{
		return representsSpecial("Gen", 2);
	}

	/**
	 * @return whether this is <code>(((Let x) e1) e2)</code>.
	 */
	public boolean representsLet()
	{
		return representsSpecial("Let", 3);
	}

	private boolean representsSpecial(String name, int n)
	{
		Cell h = head();
		// The arity must be exact, so ((LComp q) rest) applied to a further argument is not a
		// comprehension.
		return tag == APPLY && h.tag == SPECIAL && name.equals(h.data) && arity() == n;
	}

	/**
	 * @return whether this applies a function, or a name bound to one, to arguments.
	 */
	public boolean representsFunction()
	{
		Cell h = head();
		// Any application headed by a variable or system variable counts, whatever that name is
		// bound to.
		return tag == APPLY && (h.isFunction() || h.isVarOrSysVar());
	}

	/**
	 * @return whether this applies the function called name to exactly n arguments.
	 */
	public boolean representsFunction(String name, int n)
	{
		// Matches the head's text whatever its tag, e.g. "(=)" on a function leaf; a variable with
		// that name matches too.
		return tag == APPLY && arity() == n && name.equals(head().text());
	}

	/**
	 * @return whether this applies the constructor called name, as in <code>Range lo hi</code>.
	 */
	public boolean representsConstructor(String name)
	{
		return tag == APPLY && head().isConstructor(name);
	}
}
