/*
 * Built-in load function that reduces its argument to a String and strips the quotes. It then
 * parses the named file as IQL through ASG and returns the root cell of the parsed graph. A
 * missing file or one that yields no root raises QProcException.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions;

import java.io.File;
import java.io.FileNotFoundException;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>load 'file'</code>: the IQL value written in the file, e.g. a collection printed by
 * ASG.print(File).
 */
public class LoadFromFile extends BuiltInFunction {

	public LoadFromFile() throws ParseException {
		arity = 1;
		typeList.add(new ASG("String -> a"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Weak head normal form is enough to tell whether the argument is a String literal.
		e.weakHeadNF(args[0]);
		if (!args[0].isString())
			throw new TypeException("Function load takes a file name, not " + new ASG(args[0]));
		String name = args[0].text();
		// Drops the first and last characters of the text, the quotes of the literal, so 'a.iql'
		// gives the file name a.iql.
		name = name.substring(1, name.length() - 1);
		Cell value;
		try {
			value = new ASG(new File(name)).root();
		} catch (FileNotFoundException ex) {
			throw new QProcException("Cannot load " + name, ex);
		}
		// A null root means the file was read but held no IQL value.
		if (value == null)
			throw new QProcException("Cannot load " + name + ": not IQL");
		return value;
	}
}
