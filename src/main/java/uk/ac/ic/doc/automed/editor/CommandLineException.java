package uk.ac.ic.doc.automed.editor;

/**
 * A command line that cannot be carried out as typed: an unknown command or the wrong number of
 * arguments. {@link CommandLineDriver} prints its message in place of the command's result.
 */
public class CommandLineException extends Exception {

    /**
     * The message is printed as the whole reply to the command.
     */
    public CommandLineException(String msg) {
        super(msg);
    }
}
