package uk.ac.ic.doc.automed.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;

/**
 * Wraps a data source, creating a schema in the repository: the JDBC driver and URL select the
 * wrapper, which makes the source schema under the name given (with the factory named, or its
 * own, and the features given, e.g. 22 for keys and data types), and, if a schema name is given,
 * derives from it the schema of the factory's AutoMed model (which the matching window compares);
 * the editor opens the last made.
 */
public class WrapperTool extends GUITool {

    /** Factories offered; another can be typed in, and none leaves the choice to the wrapper. */
    private static final String[] FACTORIES = {"", "uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory"};

    private Gui gui;
    private JTextField driverField, urlField, userField, sourceField, schemaField, featuresField;
    private JPasswordField passwordField;
    private JComboBox factoryBox;
    private JButton wrapButton, cancelButton;

    public WrapperTool(Gui gui) {
        super("Wrap Data Source", false, new GridBagLayout());
        this.gui = gui;
        display();
    }

    protected void createFields() {
        driverField = new JTextField("org.postgresql.Driver", 30);
        urlField = new JTextField("jdbc:postgresql://localhost/", 30);
        userField = new JTextField(30);
        passwordField = new JPasswordField(30);
        sourceField = new JTextField(30);
        schemaField = new JTextField(30);
        featuresField = new JTextField(30);
        factoryBox = new JComboBox(FACTORIES);
        // Editable, so that factory class names not listed can be typed in.
        factoryBox.setEditable(true);
        String[] labels = {"JDBC driver", "URL", "User", "Password", "Source schema name", "Schema name",
            "Wrapper factory", "Features"};
        Object[] fields = {driverField, urlField, userField, passwordField, sourceField, schemaField, factoryBox,
            featuresField};
        // line is left at labels.length. With eight labels, the fields take rows 0 to 7 and the
        // buttons row 8.
        for (line = 0; line < labels.length; line++) {
            constrain(new JLabel(labels[line]), 0, line, 1, 1);
            constrain((java.awt.Component) fields[line], 1, line, 1, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.WEST, 1., 0.);
        }
        JPanel buttons = new JPanel();
        wrapButton = new JButton("Wrap");
        cancelButton = new JButton("Cancel");
        wrapButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttons.add(wrapButton);
        buttons.add(cancelButton);
        constrain(buttons, 0, line, 2, 1);
    }

    /**
     * Nothing in this window depends on changing state.
     */
    protected void updateFields() {
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == wrapButton) {
            try {
                String factory = String.valueOf(factoryBox.getSelectedItem()).trim();
                // An empty factory gives null and leaves the choice to the wrapper. A named class
                // must have a reachable no-argument constructor and be an AutoMedWrapperFactory.
                // If not, the exception is reported below.
                AutoMedWrapper wrapper = AutoMedWrapper.selectNewAutoMedWrapper(userField.getText(),
                        new String(passwordField.getPassword()), null, driverField.getText().trim(),
                        urlField.getText().trim(), null, factory.length() == 0 ? null
                                : (AutoMedWrapperFactory) Class.forName(factory).getDeclaredConstructor().newInstance());
                // Features are set only when given, otherwise the factory keeps its own. Text that
                // is not an integer is reported as a failure.
                if (featuresField.getText().trim().length() > 0) {
                    wrapper.getAutoMedWrapperFactory().setFeatures(Integer.parseInt(featuresField.getText().trim()));
                }
                Schema s = wrapper.getSchema(sourceField.getText().trim());
                if (schemaField.getText().trim().length() > 0) {
                    // The source schema is always made. With a schema name, the model schema
                    // replaces it as the one opened.
                    s = wrapper.newAutoMedSchema(schemaField.getText().trim());
                }
                gui.createEditorFrame(s);
            } catch (Exception ex) {
                reportException("Wrapping failed", ex);
                // Returning keeps the window open with its fields, so the user can correct them
                // and try again.
                return;
            }
        }
        // Reached on Cancel or after a successful wrap.
        dispose();
    }
}
