package uk.ac.ic.doc.belvirix.qproc;

import java.util.Iterator;
import java.util.List;

import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.AutoMedQueryToken;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;

/**
 * Representation of a query function extracted during
 * query processing.
 * <p>
 * When a function is created it is added to the 
 * <code>QueryVariable</code> object which it refers to.
 * The function either restricts or filters the variable.
 *
 */
public class QueryFunction {
	private AutoMedQueryToken _operator;
	private QueryVariable _var;
	private AutoMedType _expression;

	/**
	 * Constructor for the function representation.
	 * @param operator the operator of the function
	 * @param var the query variable being restricted
	 * @param expression the expression the variable is compared to
	 */
	public QueryFunction(
		AutoMedQueryToken operator,
		QueryVariable	  var,
		AutoMedType expression) {
		
		_operator 	 = operator;
		_var 		 = var;
		_expression  = expression;
		// Registers this function with its variable during construction, so var must not be null.
		// Each new function adds another binding.
		_var.addBoundFunction(this);
	}
	
	/**
	 * Returns the operator.
	 * @return the operator.
	 */
	public AutoMedQueryToken getOperator() {
		return _operator;
	}

	/**
	 * Returns the query variable being restricted.
	 * @return the query variable being restricted.
	 */
	public QueryVariable getVariable() {
		return _var;
	}

	/**
	 * Returns the expression of the function.
	 * @return the expression of the function.
	 */
	public AutoMedType getExpression() {
		return _expression;
	}
	
	/**
	 * Returns <code>true</code> if the function expression
	 * is of a numeric type.
	 * 
	 * @return <code>true</code> if the expression is numeric.
	 */
	public boolean isNumeric() {
		// Types 3 and 1 are the numeric types.
		return ((_expression.getType() == 3)  ||
				(_expression.getType() == 1));
	}
	
	/**
	 * Returns <code>true</code> if the function expression
	 * is of a literal type.
	 * 
	 * @return <code>true</code> if the expression is a literal.
	 */
	public boolean isLiteral() {
		// Type 7 is the literal type.
		return (_expression.getType() == 7);
	}

	/**
	 * Returns a string representation of this function.
	 * <p>
	 * The format of the function is "f: " followed by
	 * &lt;query variable&gt; &lt;operator&gt; &lt;expression&gt;
	 * separated by spaces.
	 * @return the string representation of this function. 
	 */
	public String toString() {
		StringBuffer fStr = new StringBuffer();
		
		fStr.append("f: ")
			.append(_var)
			.append(" ")
			.append(_operator.toString())
			.append(" ")
			.append(_expression.toString());
			
		return fStr.toString();
	}
	
	/**
	 * Returns a string representation of this function 
	 * that is parsable by the IQL parser.
	 * <p>
	 * The <code>toString</code> method generates an ouput that
	 * is easily identifiable by the user but it is not parsable.
	 * This method also generates a string representation of the
	 * function but parsable.
	 * @return a string representation of this function 
	 * that is parsable by the IQL parser.
	 */
	public String toIQLString() {
		StringBuffer fStr = new StringBuffer();
		
		fStr.append(_var)
			.append(" ")
			.append(_operator.toString())
			.append(" ")
			.append(_expression.toString());
			
		return fStr.toString();		
	}

	/**
	 * Returns <code>true</code> if this query function 
	 * is linked to a query variable that is mappable 
	 * to the query variable of another function.
	 * 
	 * @param otherFunction the function to compare to
	 * @return <code>true</code> if the query variables from both
	 * functions are mappable.
	 */
	public boolean isComparableTo(QueryFunction otherFunction) {
		// Checks one direction only, whether this variable maps to the other; the reverse is not
		// tested.
		boolean isComparable = true;
		QueryVariable otherVariable = otherFunction.getVariable();
		
		if(!_var.isMappableTo(otherVariable)) {
			isComparable = false;
		}
		return isComparable;
	}

	/**
	 * This method checks to see whether this function and
	 * the one being passed are not contradictory to each other.
	 * <p>
	 * The consistency is checked in both directions, each
	 * function against the other.
	 * <p>
	 * The functions must share the same expression type to be
	 * considered mutually consistent.
	 * 
	 * @param otherFunction the function to check against
	 * @return <code>true</code> if both functions are consistent
	 * with each other.
	 */
	public boolean isMutuallyConsistentWith(QueryFunction otherFunction) {
		// The reverse check is skipped once the first check fails.
		boolean isMappable = this.isConsistentWith(otherFunction);
		if (isMappable) isMappable = otherFunction.isConsistentWith(this);
		
		return isMappable;
	}
	
	/**
	 * Returns <code>true</code> if this function and the one specified
	 * are consistent on its own.
	 * <p>
	 * Returns <code>false</code> if the functions have different expression
	 * types, or if their operators and expressions restrict
	 * a QueryVariable to an impossible range of values.
	 * <p>
	 * This method is conservative and returns <code>true</code> for any
	 * combination of operators it does not check.
	 * 
	 * @param functionB the <code>QueryFunction</code> object to test
	 * @return <code>true</code> if the specified function is not
	 * inconsistent on its own with this function.
	 */
	public boolean isConsistentWith(QueryFunction functionB) {
		// Functions with different expression types are inconsistent, whatever their operators.
		if(_expression.getType() != functionB.getExpression().getType())
			return false;

		boolean isConsistent      = true;
		// Remains 0 for types that are neither numeric nor literal, so the operator checks treat
		// both values as equal.
		int 	expressionsOrdinal= 0;
		
		if((_expression.getType() == 3)  ||
			(_expression.getType() == 1)) {
			// Perform comparison of two different numeric expressions 
			// for one variable to test for intersection of value ranges.
			expressionsOrdinal =
				compareNumericExpressions(
					_expression.doubleValue(),
					functionB.getExpression().doubleValue());
		} else if(_expression.getType() == 7) {
			// Perform comparison of two different string expressions 
			// for one variable.
			expressionsOrdinal =
				compareStringExpressions(
					_expression.toString(),
					functionB.getExpression().toString());
		}
		
		// Operators are compared by their text.
		String operatorA = _operator.toString();
		String operatorB = functionB.getOperator().toString();
		
		if(operatorA.equals(SQLQuery.GREATERTHAN.toString())) {
			if(operatorB.equals(SQLQuery.LESSTHAN.toString()) ||
			   operatorB.equals(SQLQuery.LESSTHANEQUAL.toString())) {
				// x > 5 with x < 3 compares 5 to 3, giving 1, so it is inconsistent. x > 5 with x
				// <= 5 gives 0 and is also inconsistent.
				isConsistent =  expressionsOrdinal < 0;
			}
		} else if(operatorA.equals(SQLQuery.GREATERTHANEQUAL.toString())) {
			if(operatorB.equals(SQLQuery.LESSTHAN.toString())) {
				isConsistent =  expressionsOrdinal < 0 ;
			} else if(operatorB.equals(SQLQuery.LESSTHANEQUAL.toString())) {
				// x >= 5 with x <= 5 gives 0, which leaves the single value 5, so it is
				// consistent.
				isConsistent =  expressionsOrdinal <= 0;				
			}
		} else if(operatorA.equals(SQLQuery.LESSTHAN.toString())) {
			if(operatorB.equals(SQLQuery.GREATERTHAN.toString()) ||
			   operatorB.equals(SQLQuery.GREATERTHANEQUAL.toString())) {
				isConsistent =  expressionsOrdinal > 0;
			}
		} else if(operatorA.equals(SQLQuery.LESSTHANEQUAL.toString())) { 
			if(operatorB.equals(SQLQuery.GREATERTHAN.toString())) {
				isConsistent =  expressionsOrdinal > 0 ;
			} else if(operatorB.equals(SQLQuery.GREATERTHANEQUAL.toString())) {
				isConsistent =  expressionsOrdinal >= 0;			
			}
		} else if(operatorA.equals(SQLQuery.EQUAL.toString())) {
			// if operatorB is "=", then the values must be the same 
			// or otherwise they are inconsistent.
			if(operatorB.equals(SQLQuery.EQUAL.toString())) {
				// x = 5 with x > 3 gives 1, so it is consistent. Any operator pair not listed here
				// stays consistent.
				isConsistent = expressionsOrdinal == 0;
			} else if(operatorB.equals(SQLQuery.GREATERTHANEQUAL.toString())) {
				isConsistent = expressionsOrdinal >= 0;
			} else if(operatorB.equals(SQLQuery.LESSTHANEQUAL.toString())) {
				isConsistent = expressionsOrdinal <= 0;
			} else if(operatorB.equals(SQLQuery.GREATERTHAN.toString())) {
				isConsistent = expressionsOrdinal > 0;
			} else if(operatorB.equals(SQLQuery.LESSTHAN.toString())) {
				isConsistent = expressionsOrdinal < 0;
			}
		}
		
		Logger.debug("QueryVariable", "isMappableTo()",
			"function[" + this.toString() + 
			"] is " +
			(isConsistent ? "consistent" : "not consistent") +
			" with function[" + functionB.toString() + "]",
			21,
			8);	
		
		return isConsistent;
	}

	/**
	 * Returns the ordinality of the comparison of expressions
	 * <code>one</code> and <code>other.</code>
	 * <p>
	 * Numeric expressions are compared numerically, literal
	 * expressions as strings; for any other type <code>-1</code>
	 * is returned.
	 * @param one
	 * @param other
	 * @return the ordinality of the comparison of expressions.
	 */
	public static int compareExpressions(
		AutoMedType one, 
		AutoMedType other) {
		// Only the first argument's type is checked. other is read as a double or a string to
		// match it. Any other type gives -1.
		int expressionsOrdinal = -1;
		if((one.getType() == 3) ||
		   (one.getType() == 1)) {
			expressionsOrdinal = 
			QueryFunction.compareNumericExpressions(
				one.doubleValue(),
				other.doubleValue());

		} else if(one.getType() == 7) {
			expressionsOrdinal = 
			QueryFunction.compareStringExpressions(
				one.toString(),
				other.toString());
		}
		
		return expressionsOrdinal;
	}
	
	/**
	 * Returns the ordinality of the comparison of numbers
	 * <code>expA</code> and <code>expB.</code>
	 * <p>
	 * The comparison can be ordinal either:
	 * <ul>
	 *   <li>-1 - the first argument is smaller than the second</li>
	 *   <li> 0 - the first argument and second are equal</li>
	 *   <li> 1 - the first argument is greater than the second</li>
	 * </ul>
	 * @param expA
	 * @param expB
	 * @return the ordinality of the comparison of numbers.
	 */
	public static int compareNumericExpressions(
		double expA, 
		double expB) {
		// If either value is NaN, every test fails and the result is 0.
		if(expA < expB)
			return -1;
		else if(expA == expB)
			return 0;
		else if(expA > expB)
			return 1;
		else 
			return 0; // Ignore all other errors.
	}
	
	/**
	 * Returns the ordinality of the comparison of string literal
	 * <code>expA</code> and <code>expB.</code>
	 * @param expA
	 * @param expB
	 * @return the ordinality of the comparison of string literals.
	 */
	public static int compareStringExpressions(
		String expA, 
		String expB) {
		// The comparison is lexicographic, so "10" sorts before "9".
		return expA.compareTo(expB);
	}
	
	/**
	 * Extracts the lower and upper range of values from the
	 * given functions.
	 * <p>
	 * This method returns an array with two values representing the 
	 * lower and upper bound values.
	 * 
	 * @param functions the list of QueryFunction objects to check
	 * 
	 * @return an array with the lower value in position 0, and the 
	 * 	upper value on position 1. If any value is not set a null is returned
	 * in the corresponding position.
	 */
	public static AutoMedType[] getValueRange(List functions) {
		// Takes the smallest lower bound and the largest upper bound, which is the widest span,
		// not the intersection. For example, x > 2 and x > 5 give a lower bound of 2. Other
		// operators are ignored, and an unset bound is null.
		AutoMedType[] valueRange  = new AutoMedType[2];
		
		boolean lowerBoundSet = false; //expected to be true on already set lower bound
		boolean upperBoundSet = false; //expected to be true on already set upper bound
		
		AutoMedType largestValue = null;
		AutoMedType smallestValue = null;
		
		for (Iterator sgfIterator = functions.iterator();
			sgfIterator.hasNext();) {
			QueryFunction function = (QueryFunction) sgfIterator.next();
			
			AutoMedQueryToken operator   = function.getOperator();
			AutoMedType expression = function.getExpression();

			// Operators are compared as token objects with equals, not by their text.
			if(operator.equals(SQLQuery.GREATERTHAN) ||
			   operator.equals(SQLQuery.GREATERTHANEQUAL)) {
				// If there are more than one lower range expressions
				// then the smallest one is chosen for the lower range.
				if(!lowerBoundSet) {
					lowerBoundSet = true;
					smallestValue = expression;
				} else {
					if(QueryFunction.compareExpressions(
						expression,
						smallestValue) < 0) {
						smallestValue = expression;
					}
				}
			} else if(operator.equals(SQLQuery.LESSTHAN) ||
				operator.equals(SQLQuery.LESSTHANEQUAL)) {
				if(!upperBoundSet) {
					upperBoundSet = true;
					largestValue = expression;
				} else {
					if(QueryFunction.compareExpressions(
						expression,
						largestValue) > 0) {
						largestValue = expression;
					}
				}
						
			} else if(operator.equals(SQLQuery.EQUAL)) {
				if(!upperBoundSet) {
					largestValue = expression;
				} else {
					if(QueryFunction.compareExpressions(
						expression,
						largestValue) > 0) {
						largestValue = expression;
					}					
				}
				// An equality sets both bounds, so x = 4 with x < 3 gives an upper bound of 4.
				upperBoundSet = true; // = is like always expressing an upper and lower range value.
				if(!lowerBoundSet) {
					smallestValue = expression;
				} else {
					if(QueryFunction.compareExpressions(
						expression,
						smallestValue) < 0) {
						smallestValue = expression;
					}					
				}
				lowerBoundSet = true; // = is like always expressing an upper and lower range value.
			}
		}
		
		valueRange[0] = smallestValue;
		valueRange[1] = largestValue;
		
		return valueRange;
	}
	
}
