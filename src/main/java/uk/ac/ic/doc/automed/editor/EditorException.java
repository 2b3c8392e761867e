package uk.ac.ic.doc.automed.editor;

/**
 * An editor command named a schema or network that does not exist, or was given an argument it
 * does not take; the command line prints the message.
 */
public class EditorException extends CommandLineException {

    /**
     * msg is passed on unchanged as the whole text that is printed.
     */
    public EditorException(String msg) {
        super(msg);
    }
}
