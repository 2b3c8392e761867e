/*
 * Rewrites trees of ++, --, union and intersect so that operands drawn from the same schema sit
 * next to each other, using commutativity and associativity rules. apply walks the tree bottom-up
 * and calls applyRules at each application node. applyRules matches the node's shape, stores
 * operand subtrees in the fields x, y, z, m, arg1 and arg2, and calls one applyPatt method, which
 * compares the schemas of those fields and applies one PatternRule. Several applyPatt methods
 * overwrite these fields and then hand off to another applyPatt method, so the fields must be
 * filled just before each call. optimise repeats whole passes until one changes nothing.
 */
package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import java.util.ArrayList;
import java.util.Objects;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.evmerel.dcs.automed.qproc.optimise.PatternRule;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/**
 * Reorganises a query by applying rules of commutativity and
 * associativity of operators (i.e., ++, --, union, intersection).
 */
public class CollectionOperatorReorganiser extends Optimiser {
	
	
	private PatternRule[] TwoPlusA = {new PatternRule("$x ++ ($y ++ $z)", "($x ++ $y) ++ $z"), 
									  new PatternRule("$x ++ ($y ++ $z)", "($x ++ $z) ++ $y") };
	private PatternRule[] TwoPlusB = {new PatternRule("($x ++ $y) ++ $z", "($x ++ $z) ++ $y"), 
			  						  new PatternRule("($x ++ $y) ++ $z", "$x ++ ($y ++ $z)") };
	private PatternRule[] ThreePlus = {new PatternRule("($x ++ $y) ++ ($z ++ $m)", "(($x ++ $z) ++ $y) ++ $m"),
									   new PatternRule("($x ++ $y) ++ ($z ++ $m)", "(($x ++ $m) ++ $y) ++ $z"),
									   new PatternRule("($x ++ $y) ++ ($z ++ $m)", "($x ++ ($y ++ $z)) ++ $m"),
									   new PatternRule("($x ++ $y) ++ ($z ++ $m)", "($x ++ ($y ++ $m)) ++ $z")};
	private PatternRule[] TwoMonus;
	private PatternRule[] OneMonusOnePlus = {new PatternRule("$x -- ($y ++ $z)", "($x -- $y) -- $z"),
			                                 						             new PatternRule("$x -- ($y ++ $z)", "($x -- $z) -- $y")};

	
	private PatternRule[] TwoUnionA;
	private PatternRule[] TwoUnionB;
	private PatternRule[] ThreeUnion;
	private PatternRule[] TwoIntersectA;
	private PatternRule[] TwoIntersectB;
	private PatternRule[] ThreeIntersect;
	
	/**
	 * applyRules fills these fields from the node being examined, and the applyPatt methods read
	 * them. Fields a path does not assign keep the values left from an earlier node.
	 */
	private Cell x, y, z, m; // schemes
	private Cell arg1, arg2; // arguments of a transformation function 
	
	/**
	 * Drops the references to the rule arrays and the matched subtrees.
	 */
	public void finalize()
	{
		TwoPlusA = null;
		TwoPlusB = null;
		ThreePlus = null;
		TwoMonus = null;
		OneMonusOnePlus = null;
		TwoUnionA = null;
		TwoUnionB = null;
		ThreeUnion = null;
		TwoIntersectA = null;
		TwoIntersectB = null;
		ThreeIntersect = null;
		
		x = null;
		y = null;
		z = null;
		m = null;
		arg1 = null;
		arg2 = null;
	}
		
	/**
	 * Each array lists alternative rewrites for one operator shape. The matching applyPatt method
	 * chooses the index according to which operands share a schema.
	 */
	public CollectionOperatorReorganiser()
	{
					      TwoMonus = new PatternRule[] {new PatternRule("($x -- $y) -- $z", "($x -- $z) -- $y"),
						                                                                     new PatternRule("($x -- $y) -- $z", "$x -- ($y ++ $z)")};
		
		
		  TwoUnionA = new PatternRule[]{new PatternRule("$x union ($y union $z)", "($x union $y) union $z"), 
		  						     new PatternRule("$x union ($y union $z)", "($x union $z) union $y") };
		TwoUnionB = new PatternRule[]{new PatternRule("($x union $y) union $z", "($x union $z) union $y"), 
		  				     		  new PatternRule("($x union $y) union $z", "$x union ($y union $z)") };
		ThreeUnion = new PatternRule[]{new PatternRule("($x union $y) union ($z union $m)", "(($x union $z) union $y) union $m"),
									 	new PatternRule("($x union $y) union ($z union $m)", "(($x union $m) union $y) union $z"),
									 	new PatternRule("($x union $y) union ($z union $m)", "($x union ($y union $z)) union $m"),
									 	new PatternRule("($x union $y) union ($z union $m)", "($x union ($y union $m)) union $z")};
		TwoIntersectA = new PatternRule[]{new PatternRule("$x intersect ($y intersect $z)", "($x intersect $y) intersect $z"), 
		  						   	   			 new PatternRule("$x intersect ($y intersect $z)", "($x intersect $z) intersect $y") };
		TwoIntersectB = new PatternRule[]{new PatternRule("($x intersect $y) intersect $z", "($x intersect $z) intersect $y"), 
		  						   	   			 new PatternRule("($x intersect $y) intersect $z", "$x intersect ($y intersect $z)") };
		 ThreeIntersect = new PatternRule[]{new PatternRule("($x intersect $y) intersect ($z intersect $m)", "(($x intersect $z) intersect $y) intersect $m"),
									    	   			new PatternRule("($x intersect $y) intersect ($z intersect $m)", "(($x intersect $m) intersect $y) intersect $z"),
									    	   			new PatternRule("($x intersect $y) intersect ($z intersect $m)", "($x intersect ($y intersect $z)) intersect $m"),
									    	   			new PatternRule("($x intersect $y) intersect ($z intersect $m)", "($x intersect ($y intersect $m)) intersect $z")};
	}

	
	
	/**
	 * Rewrite a query of the form {@code arg1 ++ (arg2 ++ arg3)}
	 * by replacing it with one of the two following forms
	 * <ul>
	 *   <li>{@code (arg1 ++ arg2) ++ arg3}</li>
	 *   <li>{@code (arg1 ++ arg3) ++ arg2}</li>
	 * </ul>
	 * if there is any transformation step to perform.
	 * The parameters {@code x}, {@code y} and {@code z}
	 * of the pattern rule above are member fields
	 * which are assigned the corresponding query trees.
	 * @param c the root node of a query tree
	 * @return {@code true} in the case of a transformation,
	 * {@code false} otherwise
	 * @throws Exception if any error occurs
	 */
	private boolean applyPattTwoPlusA(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2
		
		// Transformation must be performed according to the precedences of evaluation.
		// we prioritise the transformation using two rules, according to the number of
		// distinct schemes in the query
		
		if (!isInSameSchema(y,z)) { // both rules satisfied
			// Example: x and y from schema S1 and z from S2 gives (x ++ y) ++ z. If y and z both
			// come from S1, the outer test fails and nothing changes, because they are already
			// adjacent.
			if (isInSameSchema(x,y))
			{
				TwoPlusA[0].apply(c);
				return true;
				
			} else if (isInSameSchema(x,z)) {
				TwoPlusA[1].apply(c);
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Handles (x ++ y) ++ z. If x and y share a schema, nothing changes. Otherwise z moves next to
	 * whichever of x or y is in its schema, giving (x ++ z) ++ y or x ++ (y ++ z).
	 */
	private boolean applyPattPlusB(Cell c) throws Exception
	{
		if (!isInSameSchema(x,y)) { // both rules satisfied  
			if (isInSameSchema(x,z))
			{
				TwoPlusB[0].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				TwoPlusB[1].apply(c);
				return true;
			}
		}
		return false;
	}
	
	private boolean applyPattThreePlus(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2p1, m : arg2p2p2
		
		if (isInSameSchema(x,y))
		{
			// With x and y already grouped, the left pair becomes the single operand arg1. The
			// node is then treated as arg1 ++ (z ++ m), and applyPattTwoPlusA decides whether z or
			// m joins it. If z and m are grouped as well, false is returned.
			if (!isInSameSchema(z,m)) {
				x = arg1;
				y = z;
				z = m;
				return applyPattTwoPlusA(c);
			}
		} else if (isInSameSchema(z,m)) {
			// Only z and m share a schema, so arg2 becomes one operand and the node is treated as
			// (x ++ y) ++ arg2.
			z = arg2;
			return applyPattPlusB(c);
		} else {
			// Neither pair is grouped, so the first matching cross pair, checked in the order x–z,
			// x–m, y–z, y–m, picks the rule. For example, x and z from S1 gives ((x ++ z) ++ y) ++
			// m.
			if (isInSameSchema(x,z)) {
				ThreePlus[0].apply(c);
				return true;
			} else if (isInSameSchema(x,m)) {
				ThreePlus[1].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				ThreePlus[2].apply(c);
				return true;
			} else if (isInSameSchema(y,m)) {
				ThreePlus[3].apply(c);
				return true;	
			}
		}
		return false;
	}
	
	/**
	 * Handles (x ++ y) ++ (z -- m). Only when z and m share a schema is arg2 taken as one operand
	 * and the node treated as (x ++ y) ++ arg2.
	 */
	private boolean applyPattTwoPlusOneMonus(Cell c) throws Exception
	{
		if (isInSameSchema(z,m)) {
			z = arg2;
			return applyPattPlusB(c);
		}
		return false;
	}
	
	/**
	 * Handles (x -- y) ++ (z ++ m). When x and y share a schema, arg1 becomes one operand and
	 * applyPattTwoPlusA decides for arg1 ++ (z ++ m).
	 */
	private boolean applyPattOneMonusTwoPlus(Cell c) throws Exception
	{
		if (isInSameSchema(x,y))
		{
			x = arg1;
			y = z;
			z = m;
			return applyPattTwoPlusA(c);
		}
			
		return false;
	}
	
	/**
	 * Handles x -- (y ++ z). When y and z differ in schema, the rules split this into two
	 * successive subtractions, removing first the operand that shares x's schema. For example, x
	 * and y in S1 gives (x -- y) -- z.
	 */
	private boolean applyPattOneMonusOnePlus(Cell c) throws Exception
	{
		if (!isInSameSchema(y,z)) {
			if (isInSameSchema(x,y))
			{
				OneMonusOnePlus[0].apply(c);
				return true;
			} else if (isInSameSchema(x,z)) {
				OneMonusOnePlus[1].apply(c);
				return true;
			}	
		}	
		return false;
	}
	
	/**
	 * Handles (x ++ y) -- (z ++ m). When x and y share a schema, arg1 becomes one operand and
	 * applyPattOneMonusOnePlus decides for arg1 -- (z ++ m).
	 */
	private boolean applyPattOnePlusOneMonusOnePlus(Cell c) throws Exception {
		if (isInSameSchema(x,y))
		{
			x = arg1;
			y = z;
			z = m;
			return applyPattOneMonusOnePlus(c);
		}
			
		return false;
	}
	
	/**
	 * Handles (x -- y) -- z when x and y differ in schema. If z shares x's schema, z is subtracted
	 * first. If z shares y's schema, z is merged with y into x -- (y ++ z).
	 */
	private boolean applyPattTwoMonus(Cell c) throws Exception
	{
		if (!isInSameSchema(x,y)) {
			if (isInSameSchema(x,z))
			{
				TwoMonus[0].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				TwoMonus[1].apply(c);
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Handles (x -- y) -- (z ++ m). If only x and y are grouped, the node becomes arg1 -- (z ++
	 * m). If only z and m are grouped, it becomes (x -- y) -- arg2. If both or neither pair is
	 * grouped, nothing changes.
	 */
	private boolean applyPattTwoMonusOnePlus(Cell c) throws Exception
	{
		if (isInSameSchema(x,y)) {
			if (!isInSameSchema(z,m)) {
				x = arg1;
				y = z;
				z = m;
				return applyPattOneMonusOnePlus(c);
			}
			
		} else if (isInSameSchema(z,m)) {
			z = arg2;
			return applyPattTwoMonus(c);
		}
		return false;
	}

	/**
	 * Handles (x -- y) -- (z -- m), but only when z and m share a schema and x and y do not. The
	 * node is then treated as (x -- y) -- arg2.
	 */
	private boolean applyPattThreeMonus(Cell c) throws Exception 
	{
		if (isInSameSchema(z,m))
			if (!isInSameSchema(x,y)) {
				z = arg2;
				return applyPattTwoMonus(c);
			}
		return false;
	}

	
	/**
	 * Union counterpart of applyPattTwoPlusA, with the same schema tests and the same choice of
	 * rule.
	 */
	private boolean applyPattTwoUnionA(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2
		
		// Transformation must be performed according to the precedences of evaluation.
		// we prioritise the transformation using two rules, according to the number of
		// distinct schemes in the query
		
		if (!isInSameSchema(y,z)) { // both rules satisfied
			if (isInSameSchema(x,y))
			{
				TwoUnionA[0].apply(c);
				return true;
				
			} else if (isInSameSchema(x,z)) {
				TwoUnionA[1].apply(c);
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Union counterpart of applyPattPlusB.
	 */
	private boolean applyPattUnionB(Cell c) throws Exception
	{
		if (!isInSameSchema(x,y)) { // both rules satisfied  
			if (isInSameSchema(x,z))
			{
				TwoUnionB[0].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				TwoUnionB[1].apply(c);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Union counterpart of applyPattThreePlus, including the same hand-offs with arg1 and arg2.
	 */
	private boolean applyPattThreeUnion(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2p1, m : arg2p2p2
		
		if (isInSameSchema(x,y))
		{
			if (!isInSameSchema(z,m)) {
				x = arg1;
				y = z;
				z = m;
				return applyPattTwoUnionA(c);
			}
		} else if (isInSameSchema(z,m)) {
			z = arg2;
			return applyPattUnionB(c);
		} else {
			if (isInSameSchema(x,z)) {
				ThreeUnion[0].apply(c);
				return true;
			} else if (isInSameSchema(x,m)) {
				ThreeUnion[1].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				ThreeUnion[2].apply(c);
				return true;
			} else if (isInSameSchema(y,m)) {
				ThreeUnion[3].apply(c);
				return true;	
			}
		}
		return false;
	}

	
	/**
	 * Intersect counterpart of applyPattTwoPlusA.
	 */
	private boolean applyPattTwoIntersectA(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2
		
		// Transformation must be performed according to the precedences of evaluation.
		// we prioritise the transformation using two rules, according to the number of
		// distinct schemes in the query
		
		if (!isInSameSchema(y,z)) { // both rules satisfied
			if (isInSameSchema(x,y))
			{
				TwoIntersectA[0].apply(c);
				return true;
				
			} else if (isInSameSchema(x,z)) {
				TwoIntersectA[1].apply(c);
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Intersect counterpart of applyPattPlusB.
	 */
	private boolean applyPattIntersectB(Cell c) throws Exception
	{
		if (!isInSameSchema(x,y)) { // both rules satisfied  
			if (isInSameSchema(x,z))
			{
				TwoIntersectB[0].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				TwoIntersectB[1].apply(c);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Intersect counterpart of applyPattThreePlus, including the same hand-offs with arg1 and
	 * arg2.
	 */
	private boolean applyPattThreeIntersect(Cell c) throws Exception
	{
		// x : arg1, y : arg2p1, z : arg2p2p1, m : arg2p2p2
		
		if (isInSameSchema(x,y))
		{
			if (!isInSameSchema(z,m)) {
				x = arg1;
				y = z;
				z = m;
				return applyPattTwoIntersectA(c);
			}
		} else if (isInSameSchema(z,m)) {
			z = arg2;
			return applyPattIntersectB(c);
		} else {
			if (isInSameSchema(x,z)) {
				ThreeIntersect[0].apply(c);
				return true;
			} else if (isInSameSchema(x,m)) {
				ThreeIntersect[1].apply(c);
				return true;
			} else if (isInSameSchema(y,z)) {
				ThreeIntersect[2].apply(c);
				return true;
			} else if (isInSameSchema(y,m)) {
				ThreeIntersect[3].apply(c);
				return true;	
			}
		}
		return false;
	}

	
	/**
	 * Finds the single schema a subtree draws from. A scheme gives its own schema, and a simple
	 * comprehension gives the schema of its generator's scheme. An operator tree gives the schema
	 * shared by all its collected leaves. Mixed schemas, a tree with no collected leaves, or any
	 * other kind of node give null.
	 */
	private String getSchemNameOfQuery(Cell c)
	{
		if (c.isScheme())
			return getSName(c);
		else if (isSimpleSingleComp(c))
			return this.getSName(c.l().r().r());
		else if (c.representsFunction("(++)", 2) ||
				 c.representsFunction("(--)", 2) ||
				 c.representsFunction("union", 2) ||
				 c.representsFunction("intersect", 2))
		{
			ArrayList SchemeAndSimpleCompInQuery = this.getSchemeAndSimpleCompInQuery(c);
			if (SchemeAndSimpleCompInQuery.size() == 0)
				return null;
			else {
				String name = this.getSchemNameOfQuery((Cell)SchemeAndSimpleCompInQuery.get(0));	
				
				// Every later leaf is compared with the first leaf. Objects.equals also counts two
				// null names as equal.
				for (int i=1; i < SchemeAndSimpleCompInQuery.size(); i++)
					if (!Objects.equals(name, this.getSchemNameOfQuery((Cell)SchemeAndSimpleCompInQuery.get(i))))
						return null;
					
				// all parts of the query refer to the same schema
				return name;
			}
		}
		else
			return null;
	}
		
	private String getSName(Cell c)
	{
		if (c.isScheme())
		{
			SchemeInfo info = (SchemeInfo)c.data();
			return info.getSchemaName();
		}
		else
			return null;
	}
	
	/**
	 * Collects the scheme leaves and simple-comprehension leaves of a tree of ++, --, union and
	 * intersect, left operand first. Leaves of other kinds are not collected, so they do not
	 * affect the schema found for the tree.
	 */
	private ArrayList getSchemeAndSimpleCompInQuery(Cell c) {
		ArrayList al = new ArrayList();
		
		if (c.isScheme())
			al.add(c);
		else
		{
			if (isSimpleSingleComp(c))
				al.add(c);
			else {
				if (c.representsFunction("(++)", 2) ||
					c.representsFunction("(--)", 2) ||
					c.representsFunction("union", 2) ||
					c.representsFunction("intersect", 2))
				{
					al.addAll(getSchemeAndSimpleCompInQuery(c.l().r()));
					al.addAll(getSchemeAndSimpleCompInQuery(c.r()));
				}
			}
		}
			
		return al;
	}
	
	/**
	 * A null name, which comes from a mixed or unrecognised subtree, never counts as a match, so
	 * such operands are never grouped.
	 */
	private boolean isInSameSchema(Cell c1, Cell c2)
	{
		String name1 = this.getSchemNameOfQuery(c1);
		String name2 = this.getSchemNameOfQuery(c2);
		
		if (name1 == null || name2 == null)
			return false;
		
		return name1.equals(name2);
		
	}
	
	/**
	 * True for a comprehension whose body is not itself a comprehension and whose cell at
	 * c.l().r() is a generator whose source c.l().r().r() is a scheme.
	 */
	private boolean isSimpleSingleComp(Cell c) {
		if (c.representsComprehension() == true
				&& c.r().representsComprehension() == false
				&& c.l().r().representsGenerator() == true
				&& c.l().r().r().isScheme() == true)
			return true;
		else
			return false;
	}

	
	/**
	 * Matches the node's operator and the shapes of its two arguments, fills the operand fields in
	 * the layout the chosen pattern method expects, and delegates to it. Argument shapes not
	 * listed here leave the node unchanged and return false.
	 */
	private boolean applyRules(Cell c) throws Exception
	{
		/****
		 *  x : arg1
		 *  y : arg2p1
		 *  z : arg2p2p1
		 *  m : arg2p2p2 
		 */ 
		
				
		if (c.representsFunction("(++)", 2))
		{
			// A binary application keeps its first argument at c.l().r() and its second at c.r().
			arg1 = c.l().r();
			arg2 = c.r();
			
			if (isSimpleSingleComp(arg1))
			{
				if (arg2.representsFunction("(++)", 2))
				{
					x = arg1;
					y = arg2.l().r();
					z = arg2.r();
					return this.applyPattTwoPlusA(c);
				}
			} else if (arg1.representsFunction("(++)", 2))
			{
				x = arg1.l().r();
				y = arg1.r();
				
				if (isSimpleSingleComp(arg2)) {	
					z = arg2;
					return this.applyPattPlusB(c);
				} else if (arg2.representsFunction("(++)", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattThreePlus(c);
				} else if (arg2.representsFunction("(--)", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattTwoPlusOneMonus(c);
				}
			} else if (arg1.representsFunction("(--)", 2))
			{
				x = arg1.l().r();
				y = arg1.r();
				if (arg2.representsFunction("(++)", 2))
				{
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattOneMonusTwoPlus(c);
				}
			}
			
			
		} else if (c.representsFunction("(--)", 2))
		{
			arg1 = c.l().r();
			arg2 = c.r();
			if (isSimpleSingleComp(arg1))
			{
				if (arg2.representsFunction("(++)", 2))
				{
					x = arg1;
					y = arg2.l().r();
					z = arg2.r();
					return this.applyPattOneMonusOnePlus(c);
				}
			} else if (arg1.representsFunction("(++)", 2))
			{
				if (arg2.representsFunction("(++)", 2))
				{
					x = arg1.l().r();
					y = arg1.r();
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattOnePlusOneMonusOnePlus(c);
				}
			} else if (arg1.representsFunction("(--)", 2))
			{
				x = arg1.l().r();
				y = arg1.r();
				if (isSimpleSingleComp(arg2))	
				{
					z = arg2;
					return this.applyPattTwoMonus(c);
				} else if (arg2.representsFunction("(++)", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattTwoMonusOnePlus(c);
				} else if (arg2.representsFunction("(--)", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattThreeMonus(c);
				}
			}
		} else if (c.representsFunction("union", 2))
		{
			arg1 = c.l().r();
			arg2 = c.r();
			
			if (isSimpleSingleComp(arg1))
			{
				if (arg2.representsFunction("union", 2))
				{
					x = arg1;
					y = arg2.l().r();
					z = arg2.r();
					return this.applyPattTwoUnionA(c);
				}
			} else if (arg1.representsFunction("union", 2))
			{
				x = arg1.l().r();
				y = arg1.r();
				if (isSimpleSingleComp(arg2)) {	
					z = arg2;
					return this.applyPattUnionB(c);
				} else if (arg2.representsFunction("union", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattThreeUnion(c);
				} 
			}
			
		} else if (c.representsFunction("intersect", 2))
		{
			arg1 = c.l().r();
			arg2 = c.r();
			
			if (isSimpleSingleComp(arg1))
			{
				if (arg2.representsFunction("intersect", 2))
				{
					x = arg1;
					y = arg2.l().r();
					z = arg2.r();
					return this.applyPattTwoIntersectA(c);
				}
			} else if (arg1.representsFunction("intersect", 2))
			{
				x = arg1.l().r();
				y = arg1.r();
				if (isSimpleSingleComp(arg2)) {	
					z = arg2;
					return this.applyPattIntersectB(c);
				} else if (arg2.representsFunction("intersect", 2)) {
					z = arg2.l().r();
					m = arg2.r();
					return this.applyPattThreeIntersect(c);
				} 
			}
			
		}
		return false;	
	}
	
	/**
	 * Both children are rewritten before the node, so the rules at a node see operands that are
	 * already reorganised. All three calls run even when an earlier one made a change.
	 */
	@Override
	public boolean apply(Cell c) throws Exception {
		boolean changedThis = false;
		boolean changedLeft = false;
		boolean changedRight = false;
		
		if(c.isApply()) {
			changedThis = apply(c.l());
			changedLeft = apply(c.r());
			changedRight = this.applyRules(c);
		}
		
		return changedThis || changedLeft || changedRight;
	}

	/**
	 * Returns true if any pass changed q. Any failure is wrapped in QueryOptimisationException.
	 */
	@Override
	public boolean optimise(Cell q) throws QueryOptimisationException {
		try {
			boolean changedThis = false;
			int i = 0;
			while (this.apply(q))
				changedThis = true;
			return changedThis;
		} catch (Exception exc) {
			throw new QueryOptimisationException("Error during optimisation.", exc);	
		}
	}	
}
