package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Prints the Cell graph of an ASG as IQL text that QParser reads back to an equal graph.
 * Comprehensions print as <code>[{x ,y }|{r ,x }&lt;-&lt;&lt;person,id&gt;&gt; ; ( (=) x 1 ) ]</code>
 * (<code>S[</code>, <code>B[</code> for sets and bags), lists as <code>[1,2]</code>, tuples as
 * <code>{x ,y }</code> and every other application in prefix form,
 * <code>( (++) A B )</code>, so that every printed expression is atomic.
 */
public class TextIQL
{
	private final ASG asg;
	private final StringBuffer text = new StringBuffer();
	private PrintStream os;
	private boolean obid;

	/**
	 * A printer whose text toString() gives.
	 */
	public TextIQL(ASG asg)
	{
		this.asg = asg;
	}

	/**
	 * A printer that also writes its text to os.
	 */
	public TextIQL(ASG asg, PrintStream os)
	{
		this.asg = asg;
		this.os = os;
	}

	/**
	 * A printer that also writes its text to a file.
	 *
	 * @param append whether to add to the end of the file rather than overwrite it.
	 */
	public TextIQL(ASG asg, File f, boolean append) throws IOException
	{
		this.asg = asg;
		this.os = new PrintStream(new FileOutputStream(f, append));
	}

	/**
	 * @param b whether schemes print prefixed by their schema, <code>schema:&lt;&lt;...&gt;&gt;</code>.
	 */
	public void setOBID(boolean b)
	{
		obid = b;
	}

	/**
	 * Prints c, a cell of this printer's ASG.
	 */
	public void print(Cell c)
	{
		// The text builds up over all calls. Only the part this call adds is written to os, while
		// toString() returns everything.
		int start = text.length();
		expr(c);
		if(os != null)
		{
			os.print(text.substring(start));
			os.flush();
		}
	}

	private void expr(Cell c)
	{
		// Empty collections are tested first, since Nil, SNil and BNil would otherwise fall into
		// the later branches.
		String nil = nil(c);
		if(nil != null)
			text.append(nil);
		else if(c.representsList() && endsInNil(c))
			list(c);
		else if(c.representsTuple() > 0)
			tuple(c);
		else if(c.representsComprehension())
			comprehension(c);
		else if(c.representsLet())
		{
			// The bound name is appended as plain text, not printed through expr.
			text.append("(let ").append(c.l().l().r().text()).append(" = ");
			expr(c.l().r());
			text.append(" in ");
			expr(c.r());
			text.append(')');
		}
		else if(c.isApply() && c.l().isApply() && "->".equals(c.l().l().text()) && c.l().l().isSpecial())
		{
			text.append('(');
			expr(c.l().r());
			text.append(" -> ");
			expr(c.r());
			text.append(')');
		}
		else if(c.isApply())
		{
			// spine flattens nested applications, so ((f a) b) prints as "( f a b )".
			text.append("( ");
			spine(c);
			text.append(" )");
		}
		else if(c.isLambda())
		{
			text.append("(lambda ");
			expr(c.l());
			text.append(' ');
			expr(c.r());
			text.append(')');
		}
		else if(c.isScheme())
		{
			SchemeInfo si = (SchemeInfo) c.data();
			// The schema-prefixed form drops peer, model, construct and type, but toIQL keeps them
			// all.
			text.append(obid ? si.getSchemeNamesStringWithOBID() : si.toIQL());
		}
		else
			text.append(c.text());
	}

	private static String nil(Cell c)
	{
		if(c.isConstructor("Nil"))
			return "[]";
		if(c.isConstructor("SNil"))
			return "S[]";
		if(c.isConstructor("BNil"))
			return "B[]";
		return null;
	}

	/**
	 * This follows the cons tails. A chain that does not end in Nil is printed by a later branch.
	 */
	private static boolean endsInNil(Cell c)
	{
		while(c.representsList() && c.isApply())
			c = c.r();
		return c.isConstructor("Nil");
	}

	private void spine(Cell c)
	{
		if(c.isApply())
		{
			spine(c.l());
			text.append(' ');
			expr(c.r());
		}
		else
			expr(c);
	}

	private void list(Cell c)
	{
		text.append('[');
		// Each cons cell holds its element at c.l().r(). A comma is added only when another cons
		// follows, so [1,2] prints without a trailing comma.
		for(; c.isApply(); c = c.r())
		{
			expr(c.l().r());
			if(c.r().isApply())
				text.append(',');
		}
		text.append(']');
	}

	private void tuple(Cell c)
	{
		text.append('{');
		items(c);
		text.append('}');
	}

	private void items(Cell c)
	{
		// The recursion goes left first, so components print in order, each followed by a space:
		// "{x ,y }".
		if(c.l().isApply())
		{
			items(c.l());
			text.append(',');
		}
		expr(c.r());
		text.append(' ');
	}

	private void comprehension(Cell c)
	{
		String kind = c.l().l().text();
		text.append(kind.equals("SComp") ? "S[" : kind.equals("BComp") ? "B[" : "[");
		StringBuffer quals = new StringBuffer();
		// A second printer collects each qualifier on its own, while the head goes to this.text.
		// Copying obid makes schemes print alike in both.
		TextIQL q = new TextIQL(asg);
		q.obid = obid;
		// Nested comprehension cells of the same kind print as one comprehension. When the loop
		// ends, c is the head.
		for(Cell top = c; c.continuesChainOf(top) && kind.equals(c.l().l().text()); c = c.r())
		{
			Cell qual = c.l().r();
			if(quals.length() > 0)
				quals.append(" ; ");
			if(qual.representsGenerator())
			{
				q.expr(qual.l().r());
				q.text.append("<-");
				q.expr(qual.r());
			}
			else
				q.expr(qual);
			quals.append(q.text);
			// The buffer is cleared so each qualifier's text is appended to quals only once.
			q.text.setLength(0);
		}
		// The head is printed before the qualifiers, giving "[head|q1 ; q2 ]".
		expr(c);
		text.append('|').append(quals).append(" ]");
	}

	/**
	 * @return the text printed so far.
	 */
	public String toString()
	{
		return text.toString();
	}
}
