package uk.ac.ic.doc.automed.reps;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.pathway.DefaultPathwayFinder;

/**
 * A pathway: a sequence of schemas, each joined to the next by a stored transformation, which
 * is applied from the earlier schema's side.
 */
public class Pathway {

    private final Schema[] schemas;

    private Pathway(Schema[] schemas) {
        this.schemas = schemas;
    }

    /** @param schemas the schemas, each joined to the next by a transformation */
    public static Pathway createPathway(Schema[] schemas) {
        // Cloned, so later changes to the caller's array do not alter the pathway.
        return new Pathway((Schema[]) schemas.clone());
    }

    /**
     * @return a pathway with the fewest transformations from <code>from</code> to <code>to</code>
     * @throws NotFoundException if transformations join the two schemas by no pathway
     */
    public static Pathway findShortestPathway(Schema from, Schema to) throws NotFoundException, IntegrityException {
        // No clone here: the array comes fresh from findShortestPath and is not shared.
        return new Pathway(from.findShortestPath(to));
    }

    /** @return the Pathways the default pathway finder finds from <code>from</code> to <code>to</code> */
    public static List findAllPathways(Schema from, Schema to) {
        return new DefaultPathwayFinder().findAllPaths(from, to);
    }

    public Schema[] getSchemas() {
        // A copy each call; callers cannot reorder the pathway.
        return (Schema[]) schemas.clone();
    }

    public Schema get(int i) {
        return schemas[i];
    }

    /** @return the position of the schema in the pathway, -1 if it is not in it */
    public int indexOf(Schema s) {
        for (int i = 0; i < schemas.length; i++) {
            // Compares by identity, so an equal but distinct Schema object is reported as absent
            // (-1).
            if (schemas[i] == s) {
                return i;
            }
        }
        return -1;
    }

    /** @return the transformations, each from a schema to the next */
    public Transformation[] getTransformations() {
        // n schemas give n-1 transformations; a one-schema pathway has none.
        Transformation[] ts = new Transformation[schemas.length - 1];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = Transformation.getKnownTransformation(schemas[i], schemas[i + 1]);
        }
        return ts;
    }

    /** @return the last schema that an extend is applied to in the pathway, null if there is none */
    public Schema getLastExtSchema() {
        Transformation[] ts = getTransformations();
        // Scans from the end, so the latest extend wins. The schema returned is the one the extend
        // is applied from.
        for (int i = ts.length - 1; i >= 0; i--) {
            if (ts[i].getActionFrom(schemas[i]) == Transformation.EXTEND) {
                return schemas[i];
            }
        }
        return null;
    }

    /** @return the step from schema i to the next, as applied from schema i's side */
    private String step(Transformation t, int i) {
        try {
            return step(t, schemas[i], schemas[i + 1]);
        } catch (NotFoundException e) {
            throw new InconsistentException(e.getMessage(), e);
        }
    }

    private static String step(Transformation t, Schema from, Schema to) throws NotFoundException {
        int action = t.getActionFrom(from);
        if (action == Transformation.IDENT) {
            // An ident step names the two schemas instead of an object, e.g. ident(s1,s2).
            return "ident(" + from + "," + to + ")";
        }
        // An added or extended object is looked up in the later schema; for other actions the
        // object is looked up in the earlier one.
        SchemaObject so = t.getSchemaObject(action == Transformation.ADD || action == Transformation.EXTEND ? to : from);
        String s = Transformation.getActionString(action) + "(" + so;
        // A rename lists the old object and the new one, and takes no function.
        if (action == Transformation.RENAME) {
            s += "," + t.getSchemaObject(to);
        } else if (t.getFunction() != null) {
            s += "," + t.getFunction();
        }
        return s + (t.getConstraint() == null ? "" : "," + t.getConstraint()) + ")";
    }

    /**
     * @return the pathway as LaTeX: a tabbing environment with the two end schemas and one step a
     *         line, the actions in sans serif
     */
    public String toLaTeX() {
        Transformation[] ts = getTransformations();
        StringBuffer s = new StringBuffer("\\begin{tabbing}\n");
        s.append(latex(schemas[0].getName())).append(" $\\rightarrow$ ")
                .append(latex(schemas[schemas.length - 1].getName())).append(": \\\\\n");
        for (int i = 0; i < ts.length; i++) {
            String step = step(ts[i], i);
            // Every non-ident step has the form action(...), and ident steps begin ident(. The
            // text before the first '(' is the action name, set in sans serif; the rest is
            // escaped.
            int open = step.indexOf('(');
            s.append("\\quad \\textsf{").append(step.substring(0, open)).append("}")
                    .append(latex(step.substring(open))).append(" \\\\\n");
        }
        return s.append("\\end{tabbing}").toString();
    }

    private static String latex(String text) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An angle-bracket pair becomes one symbol, and i++ skips its second character.
            // <<t,c>> gives $\langle\langle$t,c$\rangle\rangle$.
            if (text.startsWith("<<", i) || text.startsWith(">>", i)) {
                s.append(c == '<' ? "$\\langle\\langle$" : "$\\rangle\\rangle$");
                i++;
            } else if ("{}_&%$#".indexOf(c) >= 0) {
                s.append('\\').append(c);
            } else if (c == '\\' || c == '^' || c == '~' || c == '<' || c == '>' || c == '|') {
                s.append("$\\").append(c == '\\' ? "backslash" : c == '^' ? "hat{}" : c == '~' ? "sim"
                        : c == '<' ? "lt" : c == '>' ? "gt" : "mid").append("$");
            } else {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * Writes the pathway as text: a line <code>pathway</code>, first and last schema, then a line
     * <code>step</code> and the step for each transformation, fields separated by tabs.
     *
     * @throws IllegalOperationException if the stream cannot be written
     */
    public void write(OutputStream out) throws IllegalOperationException {
        Transformation[] ts = getTransformations();
        StringBuffer s = new StringBuffer("pathway\t").append(schemas[0]).append('\t')
                .append(schemas[schemas.length - 1]).append('\n');
        for (int i = 0; i < ts.length; i++) {
            // Backslashes are doubled first, so the backslashes added for tabs and newlines are
            // not doubled again. A step holding a tab stays one field on one line.
            s.append("step\t").append(schemas[i]).append('\t').append(schemas[i + 1]).append('\t')
                    .append(step(ts[i], i).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"))
                    .append('\n');
        }
        try {
            // Written as UTF-8 in one call, after the whole text is built.
            out.write(s.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalOperationException("Cannot write the pathway: " + e.getMessage(), e);
        }
    }

    /** @return the schemas' names, joined by arrows */
    public String toString() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < schemas.length; i++) {
            s.append(i > 0 ? " -> " : "").append(schemas[i]);
        }
        return s.toString();
    }
}
