/*
 * Evaluates IQL through Evaluator with a function table built here, comparing the printed ASG
 * after in-place evaluation. Each test covers one family of built-ins: arithmetic, logic,
 * comprehensions, aggregates, collections, strings and dates. The last test checks which exception
 * type each kind of failure raises. Evaluation is done through eval, with a default
 * QueryProcessorConfiguration, except where evaluate is called on the root directly.
 */
package uk.ac.evmerel.dcs.automed.qproc.evaluate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.functions.Choose;
import uk.ac.evmerel.dcs.automed.qproc.functions.PairFirst;
import uk.ac.evmerel.dcs.automed.qproc.functions.arithmetic.*;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.*;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.*;
import uk.ac.evmerel.dcs.automed.qproc.functions.date.DateFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.*;
import uk.ac.evmerel.dcs.automed.qproc.functions.logical.*;
import uk.ac.evmerel.dcs.automed.qproc.functions.string.StringFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;

/** Evaluation of IQL over literal collections, one case per family of built-in functions. */
class EvaluatorTest {

    /** The entries of the standard function table that these queries use, under its names. */
    static FunctionTable table() throws Exception {
        FunctionTable t = new FunctionTable();
        t.addFunction("(+)", new Plus());
        t.addFunction("(-)", new Minus());
        t.addFunction("(*)", new Multiply());
        t.addFunction("(/)", new Divide());
        t.addFunction("(div)", new Div());
        t.addFunction("(mod)", new Mod());
        t.addFunction("(=)", new Equals());
        t.addFunction("(<)", new Less());
        t.addFunction("(>)", new Greater());
        t.addFunction("(<>)", new NotEqual());
        t.addFunction("(<=)", new LessEqual());
        t.addFunction("(>=)", new GreaterEqual());
        t.addFunction("(and)", new And());
        t.addFunction("(or)", new Or());
        t.addFunction("not", new Not());
        t.addFunction("if", new If());
        t.addFunction("(++)", new Append());
        t.addFunction("(--)", new Monus());
        t.addFunction("count", new Count());
        t.addFunction("sum", new Sum());
        t.addFunction("avg", new Average());
        t.addFunction("max", new Max());
        t.addFunction("min", new Min());
        t.addFunction("member", new Member());
        t.addFunction("intersect", new Intersect());
        t.addFunction("difference", new Difference());
        t.addFunction("group", new Group());
        t.addFunction("gc", new GroupCompute());
        t.addFunction("map", new Map());
        t.addFunction("flatmap", new Flatmap());
        t.addFunction("foldl", new Foldl());
        t.addFunction("foldr", new Foldr());
        t.addFunction("first", new PairFirst());
        t.addFunction("choose", new Choose());
        // Comprehensions, set comprehensions, let and Range are evaluated through these entries
        // like any other function.
        t.addFunction("LComp", new Comprehension());
        t.addFunction("SComp", new SComprehension());
        t.addFunction("Let", new Let());
        t.addFunction("Range", new Range());
        // The date and string tables are added whole, supplying getMonth, substring and concat.
        t.addFunctionTable(new DateFunctionTable());
        t.addFunctionTable(new StringFunctionTable());
        return t;
    }

    private static String eval(String iql) throws Exception {
        // The ASG is evaluated in place, so printing it afterwards gives the result.
        ASG q = new ASG(iql);
        new Evaluator(table()).evaluate(q, null, new QueryProcessorConfiguration());
        return q.toString();
    }

    @Test
    void arithmeticFollowsTheOperandTypes() throws Exception {
        // Int plus float gives a float, and / gives a float even for two ints: 7/2 = 3.5.
        assertEquals("3.5", eval("(+) 1 2.5"));
        assertEquals("6", eval("2 * 3"));
        assertEquals("3.5", eval("7 / 2"));
        // div rounds down: -7 div 2 is -4, not -3.
        assertEquals("-4", eval("(div) ((-) 0 7) 2"));
        assertEquals("2", eval("(mod) 8 3"));
        // Integer division by zero is a QueryEvaluationException.
        assertThrows(QueryEvaluationException.class, () -> eval("1 div 0"));
    }

    @Test
    void logicEvaluatesOnlyTheBranchItNeeds() throws Exception {
        // The else branch holds 1 div 0, which would throw, so passing shows it is not evaluated.
        assertEquals("'yes'", eval("if (1 < 2) 'yes' (1 div 0)"));
        assertEquals("True", eval("(1 > 2) or (not False)"));
        // and stops at the first False and never reaches 1 div 0.
        assertEquals("False", eval("(1 > 2) and (1 div 0)"));
        assertEquals("True", eval("1 < 1.5"));
    }

    @Test
    void comprehensionsGenerateFilterAndMatchPatterns() throws Exception {
        assertEquals("[{1 ,'a' },{1 ,'b' },{2 ,'a' },{2 ,'b' }]", eval("[{x,y} | x <- [1,2]; y <- ['a','b']]"));
        assertEquals("[3,4]", eval("[x | x <- [1,2,3,4]; x > 2]"));
        // The constant 'a' in the pattern acts as a filter, keeping only {1,'a'}.
        assertEquals("[1]", eval("[x | {x,'a'} <- [{1,'a'},{2,'b'}]]"));
        assertEquals("[1.0]", eval("lambda x [x | y <- [1.0]; (=) x y] 1.0"));
        // A set comprehension drops duplicates and prints as a chain of SCons ending in S[].
        assertEquals("( SCons 1 ( SCons 3 S[] ) )", eval("S[x | x <- [3,1,3]]"));
        assertEquals("9", eval("let x = 3 in x * x"));
    }

    @Test
    void aggregatesAndGroups() throws Exception {
        assertEquals("12", eval("sum [x * 2 | x <- [1,2,3]]"));
        assertEquals("2", eval("count [x | x <- [1,2,3,4]; x > 2]"));
        assertEquals("2.5", eval("avg [1,2,3,4]"));
        assertEquals("9", eval("max [3,9,2]"));
        // Groups keep the order in which their keys first appear.
        assertEquals("[{1 ,['a','c'] },{2 ,['b'] }]", eval("group [{1,'a'},{2,'b'},{1,'c'}]"));
        assertEquals("[{1 ,2 },{2 ,1 }]", eval("gc count [{1,'a'},{2,'b'},{1,'c'}]"));
        assertEquals("[{1 ,3 }]", eval("gc sum [{k,v} | {k,v} <- [{1,1},{1,2}]]"));
    }

    @Test
    void builtInsEvaluateTheirArgumentsFully() throws Exception {
        // 16777217 is 2^24+1, the first int a float cannot hold, and 100000001 also exceeds float
        // precision; exact sums show the values stay integral.
        assertEquals("16777218", eval("sum [16777217, 1]"));
        assertEquals("100000003", eval("sum [100000001, 2]"));
        // Elements are computed before comparing: 4+0 and x*2 are evaluated first.
        assertEquals("4", eval("min [5,4+0,6]"));
        assertEquals("2", eval("min [x*2|x<-[3,1,2]]"));
        // Tuples and lists are compared after their elements are evaluated, so {1+1} equals {2}.
        assertEquals("True", eval("(=) {1+1} {2}"));
        assertEquals("True", eval("(=) [1+1] [2]"));
        assertEquals("[{1 ,2 }]", eval("[{a,b}|{a,b}<-[{1,2}];(=) {a+1,b} {2,2}]"));
        assertEquals("False", eval("(<>) [1+1] [2]"));
        assertEquals("True", eval("(<) {1+1} {3}"));
        assertEquals("False", eval("(>) {1+1} {3}"));
        assertEquals("True", eval("(<=) [1+1] [2]"));
        assertEquals("False", eval("(>=) {1+1} {3}"));
    }

    @Test
    void collectionOperators() throws Exception {
        assertEquals("[1,2,3]", eval("[1,2] ++ [3]"));
        // Void acts as an empty list.
        assertEquals("[1,2]", eval("[1,2] ++ Void"));
        // Every 2 is removed, as difference does below.
        assertEquals("[1,3]", eval("[1,2,3,2] -- [2]"));
        assertEquals("[2,3]", eval("intersect [1,2,3] [3,2,5]"));
        assertEquals("[1,3]", eval("difference [1,2,3,2] [2]"));
        assertEquals("True", eval("member [1,2,3] 2"));
        assertEquals("[2,3,4]", eval("map (lambda x ((+) x 1)) [1,2,3]"));
        assertEquals("[1,1,2,2]", eval("flatmap (lambda x [x,x]) [1,2]"));
        assertEquals("6", eval("foldl (+) 0 [1,2,3]"));
        assertEquals("1", eval("first {1,2}"));
    }

    @Test
    void stringsDatesRangesAndChoose() throws Exception {
        assertEquals("'12-03-05'", eval("concat [(substring '12-MAR-05' 1 3), '-', (getMonth 'MAR'), (substring '12-MAR-05' 7 10)]"));
        // By default Range [] [1] gives its first bound. With UPPER_BOUND the evaluator takes the
        // second, so count (Range [] [1,2]) is 2.
        assertEquals("[]", eval("Range [] [1]"));
        FunctionTable t = table();
        ASG q = new ASG("count (Range [] [1,2])");
        new Evaluator(t, QueryProcessorConfiguration.UPPER_BOUND).evaluate(q.root());
        assertEquals("2", q.toString());
        // choose skips the Void argument and returns [1].
        assertEquals("[1]", eval("choose Void [1]"));
    }

    @Test
    void aTypeErrorIsATypeException() throws Exception {
        // Called directly on the root, a type error is a TypeException with this message.
        TypeException e = assertThrows(TypeException.class,
                () -> new Evaluator(table()).evaluate(new ASG("sum [x | x <- 1]").root()));
        assertEquals("Comprehension generator does not range over a collection: 1", e.getMessage());
        // Through eval, with a configuration, the same kind of error arrives wrapped in a
        // QueryEvaluationException.
        QueryEvaluationException qe = assertThrows(QueryEvaluationException.class, () -> eval("(+) 1 'a'"));
        assertInstanceOf(TypeException.class, qe.getCause());
        // sort is not in this table, so evaluating it is a QProcException.
        assertThrows(QProcException.class, () -> new Evaluator(table()).evaluate(new ASG("sort [2,1]").root()));
    }
}
