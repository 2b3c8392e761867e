package uk.ac.ic.doc.automed.wrappers;

/**
 * A node of an SQL query tree, as SQLWrapper builds it from IQL, with its arguments:
 * <ul>
 * <li>SELECT: the FROM node, then the FIELD nodes selected</li>
 * <li>FROM: the WHERE node (or null), then the TABLE and TABLE_ALIAS nodes</li>
 * <li>WHERE: null, then the condition</li>
 * <li>TABLE: the table's name; TABLE_ALIAS: the table's name and the alias</li>
 * <li>FIELD: the table's name or alias, and the column's name</li>
 * <li>AND and the comparisons: the two operands; UNION: the two queries</li>
 * <li>CONSTANT: an AutoMedType</li>
 * </ul>
 * Names are written as they are given; constants are written as SQL literals.
 */
public class SQLQuery extends AutoMedQuery {

    /**
     * Tokens are compared by identity in translateToQueryText, so a node must use these constants.
     * A new token with the same text falls into the binary-operator branch.
     */
    public static final AutoMedQueryToken SELECT = new AutoMedQueryToken("SELECT"), FROM = new AutoMedQueryToken("FROM"),
            WHERE = new AutoMedQueryToken("WHERE"), TABLE = new AutoMedQueryToken("TABLE"),
            TABLE_ALIAS = new AutoMedQueryToken("TABLE_ALIAS"), FIELD = new AutoMedQueryToken("FIELD"),
            CONSTANT = new AutoMedQueryToken("CONSTANT"), AND = new AutoMedQueryToken("AND"),
            UNION = new AutoMedQueryToken("UNION"), EQUAL = new AutoMedQueryToken("="),
            NOTEQUAL = new AutoMedQueryToken("<>"), LESSTHAN = new AutoMedQueryToken("<"),
            GREATERTHAN = new AutoMedQueryToken(">"), LESSTHANEQUAL = new AutoMedQueryToken("<="),
            GREATERTHANEQUAL = new AutoMedQueryToken(">=");

    private final AutoMedQueryToken token;

    private final Object[] args;

    /**
     * The array is kept, not copied, so changes made to it after construction show up in the
     * generated text.
     */
    public SQLQuery(AutoMedQueryToken token, Object[] args) {
        this.token = token;
        this.args = args;
    }

    /** A CONSTANT node. */
    public SQLQuery(AutoMedQueryToken token, AutoMedType value) {
        this(token, new Object[] {value});
    }

    /** Appends the SQL text of the query to <code>sb</code>. */
    public void translateToQueryText(StringBuffer sb) {
        if (token == SELECT) {
            sb.append("SELECT ");
            // Slot 0 is the FROM node, so the fields start at 1, and the FROM text is written
            // after them.
            list(sb, 1, ", ");
            sb.append(" FROM ");
            ((SQLQuery) args[0]).translateToQueryText(sb);
        } else if (token == FROM) {
            list(sb, 1, ", ");
            // The WHERE node is written after the table list: it sits in slot 0, and the tables
            // follow it.
            if (args[0] != null) {
                ((SQLQuery) args[0]).translateToQueryText(sb);
            }
        } else if (token == WHERE) {
            // Slot 0 of a WHERE node is unused; the condition is in slot 1.
            sb.append(" WHERE ");
            ((SQLQuery) args[1]).translateToQueryText(sb);
        } else if (token == TABLE) {
            sb.append(args[0]);
        } else if (token == TABLE_ALIAS) {
            sb.append(args[0]).append(" AS ").append(args[1]);
        } else if (token == FIELD) {
            sb.append(args[0]).append('.').append(args[1]);
        } else if (token == CONSTANT) {
            Object v = ((AutoMedType) args[0]).getValue();
            // Strings and dates are quoted with inner quotes doubled, so it's becomes 'it''s';
            // numbers and booleans are written bare.
            sb.append(v instanceof String || v instanceof java.util.Date
                    ? "'" + v.toString().replace("'", "''") + "'" : String.valueOf(v));
        } else {
            // AND and the comparisons in brackets; UNION as UNION ALL, since IQL's ++ keeps duplicates
            sb.append('(');
            ((SQLQuery) args[0]).translateToQueryText(sb);
            // Other tokens are written with their toString() between the bracketed operands, so
            // each operand stays grouped whatever operators it holds.
            sb.append(") ").append(token == UNION ? "UNION ALL" : token.toString()).append(" (");
            ((SQLQuery) args[1]).translateToQueryText(sb);
            sb.append(')');
        }
    }

    /** Appends the arguments from <code>from</code> on, separated. */
    private void list(StringBuffer sb, int from, String separator) {
        for (int i = from; i < args.length; i++) {
            // The separator goes before every item but the first, giving "a.x, a.y, b.z".
            sb.append(i > from ? separator : "");
            ((SQLQuery) args[i]).translateToQueryText(sb);
        }
    }

    /** @return the SQL text */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        translateToQueryText(sb);
        return sb.toString();
    }
}
