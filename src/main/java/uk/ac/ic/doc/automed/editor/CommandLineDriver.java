package uk.ac.ic.doc.automed.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Generic command-line driver to allow access to another object's public methods.
 * <p>
 * The name of the method to be invoked is take from the first token given to dispatchCommand(),
 * and the command is matched by case <EM>in</EM>sensitive comparisons against the names of all the
 * public methods which have the following signitures (with any return type):
 * <pre>
 * public Object do[*]Command(String[] c)
 * </pre>
 * The "[*]" in the above signature represents the command name which is matched against the first
 * token in the command String.
 * <p>
 * Optionally, for each method a second public field can be defined which provides help for this
 * command.  The name of this field must be constructed by taking the method's [*] from above,
 * lowercasing the first character, and adding the String "Help".  The field's value is converted
 * with <code>toString()</code>.  In the same way a field ending in "Syntax" can hold an array
 * describing the command's arguments.
 * <p>
 * So, for example, if the Driver object has a method called:
 * <pre>
 * public String doHelpCommand(String[] c) throws java.io.IOException
 * </pre>
 * Then the Driver should also have a string property called:
 * <pre>
 * public static final String helpHelp = "List available commands or syntax and help for one command";
 * </pre>
 */

public class CommandLineDriver {

	private String prompt = ">";
	private Map editorCommands = null;
	private int screenWidth = 80;

	/**
	 * Cardinality codes for the last syntax argument. They are negative so they cannot clash with
	 * a positive exact repeat count, which is read from the first element of a syntax array.
	 */
	private static final int CARD_NONE = 0;
	private static final int CARD_OPTIONAL = -1;
	private static final int CARD_AT_LEAST_ONE = -2;
	private static final int CARD_ANY = -3;
	
	//-------------------------------------------------------------------------------------------
	// Some objects to use in the syntax fields to highlight cardinality elements of the command
	protected static final String OPTIONAL = CARD_OPTIONAL+"";
	/**
	 * These are string forms of the codes so they can sit in a String[] syntax field and be turned
	 * back into ints by Integer.parseInt during reflection.
	 */
	protected static final String AT_LEAST_ONE = CARD_AT_LEAST_ONE+"";
	protected static final String ANY = CARD_ANY+"";

	//-------------------------------------------------------------------------------------------
	// Standard experimental driver
	public static void main(String[] args) {
		CommandLineDriver driver = new CommandLineDriver();
		try {
			driver.processCommands();
		} catch (Exception e) {
			System.err.println(e.toString());
			e.printStackTrace(System.err);
		}
	}
	
	//-------------------------------------------------------------------------------------------
	// Constructor
	public CommandLineDriver() {
		// Runs on getClass(), so a subclass's public doXCommand methods and their Help/Syntax
		// fields are registered as well.
		reflectCommandMethods();
	}

	//-------------------------------------------------------------------------------------------
	// reflectCommandMethods
	public void reflectCommandMethods() {
		try {
			// TreeMap keyed by lowercase name, so "help commands" lists commands in sorted order.
			// Two methods whose names differ only in case share one key, and the last one
			// registered wins.
			editorCommands = new TreeMap();
			Method[] methods = this.getClass().getMethods();
			for (int i=0; i<methods.length; i++) {
				Class[] parameterTypes = methods[i].getParameterTypes();
				if (	(parameterTypes.length == 1) &&
					(parameterTypes[0] == String[].class)
				) {
					String methodName = methods[i].getName();
					if (methodName.startsWith("do") && methodName.endsWith("Command")) {
						EditorCommand command = new EditorCommand();
						command.method = methods[i];
						// Strips "do" (2 chars) and "Command" (7 chars), e.g. "doHelpCommand"
						// gives "Help".
						command.name = methodName.substring(2, methodName.length() - 7);
						
						// Get any help string for this commande
						String helpName = command.name.substring(0, 1).toLowerCase() +
							command.name.substring(1) + "Help";
						try {
							// getField finds only public fields, e.g. "Help" looks up "helpHelp".
							// A missing field throws NoSuchFieldException and falls back to the
							// default text.
							Field field = this.getClass().getField(helpName);
							if (field == null)
								throw new NoSuchFieldException();
							command.help = field.get(this).toString();
						} catch (NoSuchFieldException e) {
							command.help = "No help available for this command";
						}

						// Get any syntax description for this command
						String syntaxName = command.name.substring(0, 1).toLowerCase() +
							command.name.substring(1) + "Syntax";
						try {
							Object syntax =
								this.getClass().getField(syntaxName).
												get(this);
							// A null or non-array syntax value is treated the same as a missing
							// field.
							if ( (	(syntax == null) ||
								(syntax.getClass().isArray() == false)) )
								throw new NoSuchFieldException();
							Object[] objectSyntax = (Object[])syntax;
							if (objectSyntax.length == 0) {
								command.lastArgCard = CARD_NONE;
								command.syntax = new String[0];
							} else {
								try {
									// A numeric first element is the cardinality and the rest are
									// names, e.g. {OPTIONAL, "ExitCode"} gives lastArgCard -1 and
									// syntax {"ExitCode"}. Without a number every element is a
									// name and the last one is needed exactly once.
									command.lastArgCard = Integer.parseInt(objectSyntax[0].toString());
									command.syntax = new String[objectSyntax.length - 1];
									for (int j=0; j<command.syntax.length; j++)
										command.syntax[j] = objectSyntax[j+1].toString();
								} catch (NumberFormatException e) {
									command.lastArgCard = 1;
									command.syntax = new String[objectSyntax.length];
									for (int j=0; j<command.syntax.length; j++)
										command.syntax[j] = objectSyntax[j].toString();
								}
							}
						} catch (NoSuchFieldException e) {
							// Without a syntax field, any number of arguments is accepted and the
							// syntax is shown as "???".
							command.lastArgCard = CARD_ANY;
							command.syntax = new String[1];
							command.syntax[0] = "???";
						}
						
						editorCommands.put(command.name.toLowerCase(), command);
					}
				}
			}
		} catch (Throwable t) {
			System.err.println(t.toString());
			t.printStackTrace(System.err);
		}
	}

	//-------------------------------------------------------------------------------------------
	// processCommands
	public void processCommands() throws IOException {
		processCommands(new InputStreamReader(System.in), new OutputStreamWriter(System.out));
	}

	public void processCommands(Reader reader, Writer writer) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		PrintWriter pw = new PrintWriter(writer, true);
		// The prompt is printed without a newline and flushed so input is typed on the same line.
		pw.print("Type \"help\" for help options" + "\n" + prompt);
		pw.flush();
		// The loop ends on end of input or on a bare "quit"/"exit", so those commands reach their
		// methods only when given an argument.
		String line = br.readLine();
		while ((line != null) &&
			(line.trim().equalsIgnoreCase("quit") ||
			line.trim().equalsIgnoreCase("exit"))==false)
		{
			try {
				// Output is wrapped at a fixed 80 columns, not at screenWidth.
				pw.println(wrapString(stringify(dispatchCommand(line)), 80));
			} catch (CommandLineException cle) {
				pw.println(cle.getMessage());
			} catch (Throwable t) {
				pw.println(t);
				t.printStackTrace(pw);
			}
			pw.print(prompt);
			pw.flush();
			line = br.readLine();
		}
	}

	//-------------------------------------------------------------------------------------------
	// dispatchCommand
	public Object dispatchCommand(String line) throws Throwable {
		// First, split the line into a tokenizer
		StringTokenizer st = new StringTokenizer(line);
		int tokenCount = st.countTokens();
		// A blank line returns null, which processCommands prints as <NULL>.
		if (tokenCount <= 0)		// We got nothing back on that one...
			return null;
		String name = st.nextToken();
		--tokenCount;
		if (editorCommands.containsKey(name.toLowerCase())) {
			EditorCommand command = (EditorCommand)editorCommands.get(name.toLowerCase());
			// tokenCount excludes the command name. The last syntax entry is the one whose
			// repetition is checked. With syntax {"a","b"}: ANY accepts 1 or more, AT_LEAST_ONE 2
			// or more, OPTIONAL 1 or 2.
			switch (command.lastArgCard) {
				case CARD_ANY: // Any number of arguments after the length of syntax
					if (tokenCount < command.syntax.length - 1)
						throw new CommandLineException("Command \"" +
							command.name + "\" requires at least " +
							(command.syntax.length - 1) + " arguments!" +
							"  (type 'help " + command.name + "'for help)");
					break;
				case CARD_AT_LEAST_ONE: // at least one final argument after the length of syntax
					if (tokenCount < command.syntax.length)
						throw new CommandLineException("Command \"" +
							command.name + "\" requires at least " + command.syntax.length +
								" arguments!" + "  (type 'help " + command.name + "'for help)");
					break;
				case CARD_OPTIONAL: // either one last argument or none after the length of syntax
					if ((tokenCount < command.syntax.length - 1) || (tokenCount > command.syntax.length))
						throw new CommandLineException("Command \"" + command.name +
								"\" requires either " + (command.syntax.length - 1) + " or " +
								(command.syntax.length) + " arguments!" +
								"  (type 'help " + command.name + "'for help)");
					break;
				case CARD_NONE: // no arguments after the length of syntax
					if (tokenCount != 0)
						throw new CommandLineException("Command \"" + command.name +
								"\" no arguments!" + "  (type 'help " + command.name +
								"'for help");
					break;
				default: // exact number of arguments after the length of syntax
					// An exact count n expects syntax.length - 1 + n tokens, e.g. syntax {"x","y"}
					// with n=3 needs 4.
					if (tokenCount != command.syntax.length - 1 + command.lastArgCard)
						throw new CommandLineException("Command \"" + command.name +
							"\" requires " + (command.syntax.length - 1 + command.lastArgCard) +
								" arguments!" + "  (type 'help " + command.name + "'for help)");
			}
			String[] params = new String[tokenCount];
			for (int i=0; i<params.length; i++) {
				params[i] = st.nextToken();
			}

			try {
				// The String[] is wrapped in an Object[] so invoke passes it as the single
				// argument instead of spreading it.
				return command.method.invoke(this, new Object[] {params});
			} catch (InvocationTargetException ite) {
				// Unwraps the reflection wrapper so callers see the command's own exception.
				throw ite.getTargetException();
			}
		} else {
			throw new CommandLineException("Unknown command \"" + name +
											"\" (type \"help\" for help)");
		}
	}

	//-------------------------------------------------------------------------------------------
	// stringify
	private static String stringify(Object object) {
		// Single-line strings are quoted and multi-line strings printed raw. Arrays, including
		// primitive ones, are rendered recursively as "[a, b]".
		if (object == null) {
			return "<NULL>";
		} else {
			Class oClass = object.getClass();
			if (oClass == String.class) {
				if (((String)object).indexOf("\n") < 0) {
					// Doesn't contain any carriage returns!
					return '"' + object.toString() + '"';
				} else
					return object.toString();
			} else if (oClass.isArray()) {
				String result = "[";
				int howMany = Array.getLength(object);
				for (int i=0; i<howMany; i++) {
					if (i > 0)
						result += ", ";
					result += stringify(Array.get(object, i));
				}
				return result + "]";
			} else {
				return object.toString();
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	// wrapString
	private static String wrapString(String s, int width) {
		// Breaks at a newline within the first width chars, else at the last space before width
		// (dropping that space), else hard-cuts at width. E.g. width 10 and "aaaa bbbbbb cc" gives
		// "aaaa\nbbbbbb cc".
		if (s.length() < width)
			return s;   // No need to wrap!
		int newLinePos = s.indexOf("\n");
		if (newLinePos == width)
			return s.substring(0, newLinePos) + '\n' +
				wrapString(s.substring(newLinePos + 1), width);
		if ((newLinePos >= 0) && (newLinePos < width)) {
			return s.substring(0, newLinePos) + '\n' +
				wrapString(s.substring(newLinePos + 1), width);
		}
		// Find the last space before the character at `width' char position
		int lastSpacePos = -1;
		// Stops at the first space at or beyond width.
		for (int pos = s.indexOf(" ", lastSpacePos + 1);
			(pos >= 0) && (pos < width);
			pos = s.indexOf(" ", lastSpacePos + 1))
		{
			lastSpacePos = pos;
		}
		if (lastSpacePos < 0)
			return s.substring(0, width) + '\n' + wrapString(s.substring(width), width);
		else
			return s.substring(0, lastSpacePos) + '\n' +
				wrapString(s.substring(lastSpacePos + 1), width);
	}
				

	/**
	 * syntax holds argument names, and lastArgCard governs how often the last name repeats.
	 */
	class EditorCommand {
		public String name;
		public Method method;
		public String help;
		public String[] syntax;
		public int lastArgCard;

		public String getSyntaxString() {
			// E.g. helpSyntax gives "java.lang.String Help [ <command> ]". Every name but the last
			// is shown once.
			String result = method.getReturnType().getName() + " " + name;
			for (int i=0; i<syntax.length - 1; i++)
				result += " <" + syntax[i] + ">";
			if (syntax.length > 0) {
				switch (lastArgCard) {
					case CARD_ANY: // Any number of arguments after the length of syntax
						result += "{ <" + syntax[syntax.length - 1] + "> }"; 
						break;
					case CARD_AT_LEAST_ONE: // At least one same argument after the length of syntax
						result += " <" + syntax[syntax.length - 1] + ">  { <" + 
							syntax[syntax.length - 1] + "> }"; 
						break;
					case CARD_OPTIONAL: // Either one or none final argument after the length of syntax
						result += " [ <" + syntax[syntax.length - 1] + "> ]";
						break;
					case CARD_NONE: // No arguments after the length of syntax
						break;
					default: // exact number of arguments after the length of syntax
						// With the exact count 1 set by non-numeric syntax, the last name is shown
						// once.
						for (int i=1; i<=lastArgCard; i++)
							result += " <" + syntax[syntax.length - 1] + ">";
				}
			}
			return result;
		}

		public String getOneLineHelp() {
			String result = help;
			if (result.indexOf("\n") > -1)
				result = result.substring(0, result.indexOf("\n"));
			// Truncates so name + " - " + help fits screenWidth with one column spare, e.g. width
			// 80 and name "Help" leave 72 chars, 79 in all.
			if (result.length() > screenWidth - this.name.length() - 4)
				result = result.substring(0, screenWidth - this.name.length() - 4);
			return name + " - " + result;
		}
	}


	// Various reflective commands:

	public static final String exitHelp =
		"Leave schema editor with optional exit code";
	public static final String[] exitSyntax = {OPTIONAL, "ExitCode"};
	public String doExitCommand(String[] params) {
		// No argument exits with 0 and a non-numeric argument with 10. "bye" is returned only if
		// exitCommandLine returns.
		if (params.length == 0)
			exitCommandLine();
		else {
			try {
				exitCommandLine(Integer.parseInt(params[0]));
			} catch (NumberFormatException nfe) {
				exitCommandLine(10); // Not a good system exit number!
			}
		}
		return "bye";
	}

	public static final String quitHelp =
		"Leave schema editor with optional exit code";
	public static final String[] quitSyntax = {OPTIONAL, "ExitCode"};
	public String doQuitCommand(String[] params) {
		if (params.length == 0)
			exitCommandLine();
		else {
			try {
				exitCommandLine(Integer.parseInt(params[0]));
			} catch (NumberFormatException nfe) {
				exitCommandLine(10); // Not a good system exit number!
			}
		}
		return "bye";
	}

	public void exitCommandLine() { exitCommandLine(0); }
	public void exitCommandLine(int status) {
		System.exit(status);
	}

	public static final String helpHelp =
		"List available commands or syntax and help for one command\n" +
		"  help commands - returns a list of commands with short help\n" +
		"  help <command> - returns syntax and full help on <command>\n" +
		"  help syntax - returns help on the syntax descriptions used by help";
	public static final String[] helpSyntax = {OPTIONAL, "command"};
	public String doHelpCommand(String[] params) throws IOException {
		String result = "";
		// With no argument this behaves as "help help".
		if (params.length == 0)
			params = new String[] {"help"};
		if (params[0].equalsIgnoreCase("commands")) {
			Iterator i = editorCommands.values().iterator();
			while (i.hasNext()) {
				EditorCommand command = (EditorCommand)i.next();
				result += command.getOneLineHelp() + "\n";
			}
		} else if (params[0].equalsIgnoreCase("syntax")) {
			result =
				"A command's syntax is described by its return type followed by " +
				"the command name followed by a list of arguments (each surrounded by " +
				"angle brackets).  If the last argument is surrounded by square " +
				"brackets then it is optional, if it is surrounded by curly brackets " +
				"then it is optional and may be repeated any number of times.";
		} else {
			// The lookup lowercases the name, so matching is case-insensitive.
			EditorCommand command = (EditorCommand)editorCommands.get(params[0].toLowerCase());
			if (command == null)
				result = "Unknonw command \"" + params[0] +
					"\" (type \"help commands\" for a list of commands)";
			else
				result = command.name + ": " + command.getSyntaxString() +
					"\n" + command.help;
		}
		return result;
	}

}
