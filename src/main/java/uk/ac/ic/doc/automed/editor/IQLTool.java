package uk.ac.ic.doc.automed.editor;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * The base of the query windows: a query on one schema, answered from the data source schemas
 * chosen in a list, with the history of the queries run and areas for the result and for the
 * query at each stage of its processing (ASG, reformulated, processed, logically and physically
 * optimised). A subclass lays the fields out and runs the queries.
 */
public abstract class IQLTool extends GUITool {

    /** The type of a data source schema. */
    private static final int DATA_SOURCE = 3;

    protected JButton executeButton, backButton, forwardButton;
    /** Shows which query of the history is in the query area. */
    protected JLabel currentQuery;
    /** IQL or XQuery. */
    protected JComboBox queryLanguageModeBox;
    protected JTextArea iqlArea, resultArea, asgArea, reformulatedArea, processedArea, loArea, poArea;
    /** The data source schemas the query may be answered from; the selected ones are used. */
    protected JList extSchemasInUse;

    /** The number, from 1, of the query in the query area. */
    protected int queryNo = 1;
    /** The text of each query run, in order. */
    protected List queryBuffer = new ArrayList();

    /** The data source schemas the last query was answered from. */
    protected Schema[] qrSchemas;
    protected Schema querySchema;

    /**
     * Opens the window on <i>querySchema</i>, with all its data source schemas chosen: itself if
     * it is one, and those that pathways join it to.
     */
    public IQLTool(Schema querySchema) {
        super("Query schema " + querySchema.getName(), false, new GridBagLayout());
        this.querySchema = querySchema;
        List sources = new ArrayList();
        // A data source schema can answer queries on itself, so it is its own first source.
        if (querySchema.getType() == DATA_SOURCE) {
            sources.add(querySchema);
        }
        sources.addAll(Arrays.asList(querySchema.getAttachedSchemas(DATA_SOURCE)));
        // At the start every data source is chosen. updateFields selects these in the list.
        qrSchemas = (Schema[]) sources.toArray(new Schema[sources.size()]);
        display();
    }

    /** @return a new read-only area for a query or a result */
    protected JTextArea resultArea() {
        JTextArea area = new JTextArea(10, 60);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        return area;
    }

    /** @return the language chosen, {@link QueryProcessorConfiguration#IQL} or {@link QueryProcessorConfiguration#XQUERY} */
    protected int getQueryLanguage() {
        // Any item other than "XQuery", including no selection, gives IQL.
        return "XQuery".equals(queryLanguageModeBox.getSelectedItem()) ? QueryProcessorConfiguration.XQUERY
                : QueryProcessorConfiguration.IQL;
    }

    /** Shows the number of the query, what the history allows, and the data sources in use. */
    protected void updateFields() {
        currentQuery.setText("Query " + queryNo);
        backButton.setEnabled(queryNo > 1);
        // queryNo runs from 1 to one past the history. With three queries run, forward is on for
        // queries 1 to 3 and off at 4.
        forwardButton.setEnabled(queryNo <= queryBuffer.size());
        // The list is filled only while it is empty, so later calls change only which entries are
        // selected.
        if (extSchemasInUse.getModel().getSize() == 0) {
            extSchemasInUse.setListData(qrSchemas);
        }
        List in = Arrays.asList(qrSchemas);
        List at = new ArrayList();
        // Selects each list entry that qrSchemas holds. The test uses equals.
        for (int i = 0; i < extSchemasInUse.getModel().getSize(); i++) {
            if (in.contains(extSchemasInUse.getModel().getElementAt(i))) {
                at.add(Integer.valueOf(i));
            }
        }
        int[] indices = new int[at.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = ((Integer) at.get(i)).intValue();
        }
        extSchemasInUse.setSelectedIndices(indices);
    }
}
