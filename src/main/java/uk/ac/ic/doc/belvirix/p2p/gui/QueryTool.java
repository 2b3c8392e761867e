package uk.ac.ic.doc.belvirix.p2p.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import uk.ac.ic.doc.automed.editor.IQLTool;
import uk.ac.ic.doc.automed.editor.UserActionResult;
import uk.ac.ic.doc.automed.qproc.cache.CachePolicy2;
import uk.ac.ic.doc.automed.qproc.cache.CachePolicy3;
import uk.ac.ic.doc.automed.qproc.cache.DefaultCachePolicy;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QualityIndicator;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryMediator;

/**
 * The query execution tool. This class handles user-interaction for this tool.
 * Most of the work associated with this tool is done in
 * <code>QueryMediator</code>. This class also enables the user to navigate
 * among the source schemas so they can get an overview of what is available at
 * the moment. The GUI is very primitive and can be improved.
 */
public class QueryTool extends IQLTool
{
  /** A check box for changing the quality of service */
  private JCheckBox chkRewrite, chkQlty;
  /**
   * The quality check box and combo box are never created in createFields, so useQlty stays false
   * and pwQuality is never read.
   */
  private boolean useQlty = false;
  private boolean rewriteQuery = false;
  private JCheckBox chkUseCache;
  private boolean useCache = false;

  /** A combo box for selecting the required quality */
  protected JComboBox pwQuality;

  /** A label for this combo box */
  private JLabel lblPwQuality;

  /** A combo box for selecting the cache policy */
  protected JComboBox policyBox;

  /**
   * Constructor.
   * 
   * @param q the schema that this query execution tool wishes to begin with
   */
  public QueryTool(Schema q)
  {
    super(q);
  }

  /**
   * A class method for getting an instance of this class. This is required if
   * you wish to access the methods of this class, as it is not a static class.
   * 
   * @param parameters A list of parameters whose first element is the schema
   *          to query.
   * @return <code>null</code>
   */
  public static UserActionResult getTool(Object[] parameters)
  {
    // The tool is built for its window alone; callers always get null back.
    new QueryTool((Schema) parameters[0]);
    return null;
  }

  /**
   * Adds the components that a <code>QueryExecutionTool</code> needs to a
   * <code>GridBagLayout</code>.
   */
  protected void createFields()
  {
    // create extra gui components: the schema navigator
    Box qpp = Box.createHorizontalBox();
    Box vp0 = Box.createVerticalBox();
    Box vp = Box.createHorizontalBox();
    executeButton = new JButton("Execute");
    executeButton.addActionListener(this);
    currentQuery = new JLabel("Query 1");
    vp.add(currentQuery);
    vp.add(Box.createVerticalStrut(10));
    backButton = new JButton("<");
    vp.add(backButton);
    vp.add(Box.createVerticalStrut(10));
    backButton.addActionListener(this);
    forwardButton = new JButton(">");
    vp.add(forwardButton);
    forwardButton.addActionListener(this);
    vp0.add(vp);
    vp0.add(Box.createGlue());
    queryLanguageModeBox =
        new JComboBox(new Object[] { "IQL", "XQuery"});
    vp0.add(queryLanguageModeBox);
    qpp.add(vp0);
    qpp.add(Box.createHorizontalGlue());
    vp0 = Box.createVerticalBox();
    
    // the execute button sits next to the cache check box
    JPanel cachePanel = new JPanel();
    cachePanel.setLayout(new FlowLayout());
    chkUseCache = new JCheckBox("Use cache?");
    chkUseCache.setMnemonic(KeyEvent.VK_C);
    // The check box starts from the field's value and the listener keeps the field in step, so
    // useCache always matches what is shown.
    chkUseCache.setSelected(useCache); // init checkbox to the field's value
    useCache = chkUseCache.isSelected(); // but also sync internal field
    chkUseCache.addItemListener(new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
          if(e.getStateChange() == ItemEvent.SELECTED)
          {
            useCache = true;
          } else {
            useCache = false;
          }
        }
    });
    cachePanel.add(chkUseCache);
    cachePanel.add(executeButton);
    vp0.add(cachePanel);
    vp0.add(Box.createGlue());
    
    // code for choosing the cache policy
    policyBox =
      new JComboBox(new Object[] { DefaultCachePolicy.class.getName(), 
                                   CachePolicy2.class.getName(),
                                   CachePolicy3.class.getName() });
    vp0.add(policyBox);

    policyBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // The chosen policy class name goes into the system property policycls, so it affects
        // every component that reads it, not only this tool. Nothing is set until the selection
        // changes.
        System.setProperty(
          "policycls", (String) policyBox.getSelectedItem());
      }
    });

    qpp.add(vp0);

    line = 0;
    constrain(qpp, 0, line, 1, 1);
    constrain(new JLabel("Source schemas to use"), 1, line, 1, 1);
    iqlArea = new JTextArea(5, 45);
    iqlArea.setLineWrap(true);
    iqlArea.setText("");
    line += 4;
    // scroll bars for the query area
    JScrollPane iqlPane =
      new JScrollPane(iqlArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    constrain(iqlPane, 0, line, 1, 1);
    extSchemasInUse = new JList();
    extSchemasInUse.setVisibleRowCount(5);
    JScrollPane schemas = new JScrollPane(extSchemasInUse);
    // The schema list shares a row with the query area; line then moves on so the results tabs sit
    // below both.
    constrain(schemas, 1, line++, 1, 1);
    resultArea = resultArea();
    asgArea = resultArea();
    // These areas are filled on every run, but only the result and ASG areas are added to the
    // tabs.
    reformulatedArea = resultArea();
    processedArea = resultArea();
    loArea = resultArea();
    poArea = resultArea();
    JTabbedPane results = new JTabbedPane();
    results.add(new JScrollPane(resultArea), "Query Result");
    results.add(new JScrollPane(asgArea), "Query ASG");
    constrain(results, 0, line++, 2, 1);
  }

  /**
   * Handles button actions.
   * 
   * @param event the event being handled
   */
  public void actionPerformed(ActionEvent event)
  {
    Object src = event.getSource();
    try
    {
      if(src == backButton)
      {
        // queryNo counts queries from 1, so it stops at 1 and the lowest index read is 0. This
        // assumes queryBuffer holds at least one query.
        if(queryNo > 1) queryNo--;
        iqlArea.setText((String) queryBuffer.get(queryNo - 1));
      }
      else if(src == forwardButton)
      {
        // Moving past the last stored query clears the text area so a new query can be typed.
        queryNo++;
        if(queryNo <= queryBuffer.size())
        {
          iqlArea.setText((String) queryBuffer.get(queryNo - 1));
        }
        else
        {
          iqlArea.setText("");
        }
      }
      else if(src == executeButton)
      {
        resultArea.setText("");
        asgArea.setText("");
        processedArea.setText("");
        reformulatedArea.setText("");
        loArea.setText("");
        poArea.setText("");
        Object[] os = extSchemasInUse.getSelectedValues();
        Schema[] newQrS = new Schema[os.length];
        for(int i = 0; i < newQrS.length; i++)
        {
          newQrS[i] = (Schema) os[i];
        }
        // qrSchemas is replaced only when the chosen schemas differ by count or by identity at
        // some position, so an unchanged selection keeps the same array.
        if(newQrS.length == qrSchemas.length)
        {
          for(int i = 0; i < newQrS.length; i++)
          {
            if(!(qrSchemas[i] == newQrS[i])) qrSchemas = newQrS;
          }
        }
        else
        {
          qrSchemas = newQrS;
        }
        String qText = iqlArea.getText();
        QueryMediator qp = QueryMediator.getMediatorInstance();
        qp.setQueryLanguage(getQueryLanguage());
        String quality = null;
        if(useQlty)
        {
          quality = (String)pwQuality.getSelectedItem();
        }
        QueryDescription description;
        if(useQlty)
        {
           // The quality value is parsed from the combo box text, so a value that is not numeric
           // throws NumberFormatException and goes to reportException.
           float qual = Float.parseFloat(quality);   
           description = new QueryDescription(querySchema.getName(), qText, new QualityIndicator(useCache, qual, -1f, -1f ));
        }
       else description = new QueryDescription(querySchema.getName(), qText, new QualityIndicator(useCache ));            
        Logger.debug("QueryTool",
                     "actionPerformed()",
                     "Executing query over schema " + querySchema.getName()+ ":\n" + qText,
                     20, 5);
        qp.performQuery(description, querySchema, qrSchemas);
        asgArea.setText(qp.getExternalQuery());
        reformulatedArea.setText(qp.getFormulatedQuery());
        processedArea.setText(qp.getProcessedQuery());
        loArea.setText(qp.getLogicalOptimisedQuery());
        poArea.setText(qp.getPhysicalOptimisedQuery());
        resultArea.setText(qp.getDebugResult());
        // The text is saved only after the query succeeds, and queryNo then points at this latest
        // entry.
        queryBuffer.add(iqlArea.getText());
        queryNo = queryBuffer.size();
      }
      else if(src == extSchemasInUse)
      {
      }
      // Runs after every button action that does not throw.
      updateFields();
    }
    catch(Exception e)
    {
      reportException(e);
    }
  }

  /**
   * Runs the tool as an application over the known schema
   * <code>uni_s1</code>.
   */
  public static void main(String[] args)
  {
    new QueryTool(Schema.getKnownSchema("uni_s1")).setVisible(true);
  }
}
