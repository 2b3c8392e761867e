/*
 * Runs data lineage tracing between a source and a target schema as a fixed sequence of stages,
 * where each stage turns on the controls for the next. Checking the schema names requires a
 * materialised source and records whether the target is virtual. Initialisation builds a
 * DataLineageTracing object, lists both schemas and the transformation steps in tabs, and fills a
 * combo box with target objects. One of five radio buttons picks a kind of tracing data, checking
 * it builds a Lineage parameter, and tracing shows constructs with their lineage data in a table.
 * Getters build the widgets lazily and the listeners share state through fields, so every listener
 * relies on getJContentPane having built those fields before any event arrives.
 */
package uk.ac.evmerel.dcs.automed.dataWarehousing;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.DataLineageTracing;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.Lineage;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.TransfStep;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.Tools4DW;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Every widget field starts null and is built once by its getter. The constructor's call through
 * getJContentPane builds all of them before the frame can be shown.
 */
public class dltInterface extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JButton dltIniButton = null;

	private JTextArea jTextArea1 = null;

	private JScrollPane jScrollPane1 = null;

	private JScrollPane jScrollPane2 = null;

	private JScrollPane jScrollPane3 = null;

	private JTextArea jTextArea2 = null;

	private JTabbedPane jTabbedPane1 = null;

	private JButton exitButton = null;

	private JTable transfStepTable = null;

	private JLabel jLabel = null;

	private JTextField sName = null;

	private JLabel jLabel1 = null;

	private JTextField tName = null;

	private JButton chkSchButton = null;

	private JTextField chkSchResult = null;

	private JPanel jPanel = null;

	private JButton dltButton = null;

	private JLabel jLabel3 = null;

	private JButton chkTDButton = null;

	private JTextField chkTDResult = null;

	private ButtonGroup tdButtonGroup = null;

	/**
	 * Appended after each schema name and each schema object written into the two text areas.
	 */
	private final static String newline = "\n";

	/**
	 * Assigned by the check-schemas listener and read by the initialisation listener. sSchema is
	 * set for any non-empty input, but tSchema is set only once the source has passed the
	 * materialisation test.
	 */
	private Schema sSchema, tSchema;

	/**
	 * Holds the string form of every target schema object in getSchemaObjects order, including the
	 * key constructs that the combo box leaves out.
	 */
	private String[] objIntSchema;

	/**
	 * Built by the initialisation button. The extent, check and trace listeners call into it,
	 * which is why their buttons start disabled and are enabled only after it exists.
	 */
	private DataLineageTracing dlt;

	/**
	 * Lineage parameter built by the check-tracing-data listener and passed to getDataLineageOf.
	 * It is reset to null at the start of every check.
	 */
	private Lineage lp;

	/**
	 * True when the target name has no schema with "_src" appended. It is passed as the last
	 * argument to every Lineage built here.
	 */
	private boolean isVirtualTarget = false;

	/**
	 * Lists only target objects whose construct name does not contain "key". The selected entry is
	 * the object name used for both extents and lineage parameters.
	 */
	private JComboBox objInTargetCBox = null;

	/**
	 * This is the buttion of DLT initialisation.
	 * Click the button, the DLT will get the inputed source schema and
	 * target schema to do initialization work.
	 */
	private JButton getDltIniButton() {
		if (dltIniButton == null) {
			try {
				dltIniButton = new JButton();
				dltIniButton.setBounds(38, 148, 192, 25);
				dltIniButton.setText("DLT Initialization");
				dltIniButton.setEnabled(false);
				dltIniButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							// The tracer is built first. If its constructor throws, nothing below
							// runs and the only visible result is the red status text.
							dlt = new DataLineageTracing(sSchema, tSchema);
							SchemaObject[] sObects = sSchema.getSchemaObjects();
							// Text is appended without clearing first. The check-schemas listener
							// is what empties both areas and the combo box before a new run.
							jTextArea1.append("Schema name: " + sSchema.getName() + newline + newline);
							for (int i = 0; i < sObects.length; i++) {
								jTextArea1.append(sObects[i].toString() + newline);
							}

							sObects = tSchema.getSchemaObjects();
							objIntSchema = new String[sObects.length];
							jTextArea2.append("Schema name: " + tSchema.getName() + newline + newline);
							for (int i = 0; i < sObects.length; i++) {
								objIntSchema[i] = sObects[i].toString();
								jTextArea2.append(objIntSchema[i] + newline);
								// Matching is case-insensitive. For example, a construct named
								// "PrimaryKey" lowercases to "primarykey", where indexOf finds
								// "key", so that object appears in the target tab but is not
								// offered for tracing.
								if (sObects[i].getConstruct().getName().toLowerCase().indexOf("key") < 0)
									objInTargetCBox.addItem(objIntSchema[i]);
							}
							objInTargetCBox.setEnabled(true);
							// DLT initialisation has done! To display the transformation pathway
							ArrayList tList = dlt.getTransformationSteps();
							// Each row holds the step label, action, result and query. Labels
							// count from 0, so the third step in the list reads "step 2".
							String tTableColumnNames[] = { "Step", "Action", "Result", "Query" };
							String tTableData[][] = new String[tList.size()][4];
							TransfStep tStep;
							for (int i = 0; i < tList.size(); i++) {
								tStep = (TransfStep) tList.get(i);
								tTableData[i] =
									new String[] {
										"step " + i,
										tStep.getAction(),
										tStep.getResult(),
										tStep.getQuery()};
							}
							// A new table replaces the empty placeholder from getTransfStepTable
							// in the pathway tab; the placeholder is not filled in place.
							transfStepTable = new JTable(tTableData, tTableColumnNames);
							jScrollPane3.setViewportView(transfStepTable);

							// The tracing-data check and Show Extent both call dlt, so they become
							// usable only after it has been built successfully.
							chkTDButton.setEnabled(true);
							showExtentButton.setEnabled(true);

							dltIniTextField.setForeground(Color.BLUE);
							dltIniTextField.setText("DLT initialization is OK, please go on!");
						} catch (Exception ex) {
							dltIniTextField.setForeground(Color.RED);
							dltIniTextField.setText("DLT initialization is worng!");
						}
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return dltIniButton;
	}

	/**
	 * This method initializes jTextArea1	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea1() {
		if (jTextArea1 == null) {
			try {
				jTextArea1 = new JTextArea();
				jTextArea1.setEditable(false);
			} catch (java.lang.Throwable e) {
			}
		}
		return jTextArea1;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			try {
				jScrollPane1 = new JScrollPane();
				jScrollPane1.setViewportView(getJTextArea1());
			} catch (java.lang.Throwable e) {
			}
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jScrollPane2	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			try {
				jScrollPane2 = new JScrollPane();
				jScrollPane2.setViewportView(getJTextArea2());
			} catch (java.lang.Throwable e) {
			}
		}
		return jScrollPane2;
	}

	/**
	 * This method initializes jScrollPane3	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane3() {
		if (jScrollPane3 == null) {
			try {
				jScrollPane3 = new JScrollPane();
				// The view starts as the empty step table. Initialisation swaps in a filled one,
				// and the check-schemas listener sets the view to null.
				jScrollPane3.setViewportView(getTransfStepTable());
				jScrollPane3.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				jScrollPane3.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			} catch (java.lang.Throwable e) {
			}
		}
		return jScrollPane3;
	}

	/**
	 * This method initializes jTextArea2	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea2() {
		if (jTextArea2 == null) {
			try {
				jTextArea2 = new JTextArea();
				jTextArea2.setEditable(false);
			} catch (java.lang.Throwable e) {
			}
		}
		return jTextArea2;
	}

	/**
	 * This method initializes jTabbedPane1	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane1() {
		if (jTabbedPane1 == null) {
			try {
				jTabbedPane1 = new JTabbedPane();
				jTabbedPane1.setBounds(19, 182, 816, 200);
				jTabbedPane1.setBorder(BorderFactory.createTitledBorder("Displaying AutoMed MetaData"));
				jTabbedPane1.addTab("Source Schema", null, getJScrollPane1(), null);
				jTabbedPane1.addTab("Target Schema", null, getJScrollPane2(), null);
				jTabbedPane1.addTab("Transformation Pathway", null, getJScrollPane3(), null);
				// Tab order is source schema, target schema, transformation pathway, then the
				// extent of the selected combo box object.
				jTabbedPane1.addTab("Extent of Selected Construct", null, getJScrollPane4(), null);
			} catch (java.lang.Throwable e) {
			}
		}
		return jTabbedPane1;
	}

	/**
	 * This method initializes exitButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getExitButton() {
		if (exitButton == null) {
			try {
				exitButton = new JButton();
				exitButton.setText("Exit");
				exitButton.setBounds(712, 61, 96, 26);
				exitButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Ends the JVM at once, the same as closing the window does under the
						// close operation set in main.
						System.exit(0);
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return exitButton;
	}

	/**
	 * This method initializes transfStepTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTransfStepTable() {
		if (transfStepTable == null) {
			try {
				// Empty placeholder that stays in the pathway tab until initialisation sets a
				// filled table as the viewport.
				transfStepTable = new JTable();
			} catch (java.lang.Throwable e) {
			}
		}
		return transfStepTable;
	}

	/**
	 * This method initializes sName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSName() {
		if (sName == null) {
			try {
				sName = new JTextField();
				sName.setBounds(174, 14, 189, 26);
				// Prefilled source name that the check button reads after trimming.
				sName.setText("rel_ld");
			} catch (java.lang.Throwable e) {
			}
		}
		return sName;
	}

	/**
	 * This method initializes tName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTName() {
		if (tName == null) {
			try {
				tName = new JTextField();
				tName.setBounds(174, 43, 189, 26);
				// Prefilled target name. It is looked up only after the source passes the
				// materialisation test.
				tName.setText("rel_gd");
			} catch (java.lang.Throwable e) {
			}
		}
		return tName;
	}

	/**
	 * This method initializes chkSchButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChkSchButton() {
		if (chkSchButton == null) {
			try {
				chkSchButton = new JButton();
				chkSchButton.setText("Check Input Schemas");
				chkSchButton.setBounds(20, 82, 193, 26);
				chkSchButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// sn holds the name currently being looked up: first the source, then the
						// target after its reassignment. The catch message therefore names
						// whichever schema was being read when the failure happened.
						String sn = "";
						try {
							/*** clear all the previous result for the new Inputed schemas***/
							chkSchResult.setText(""); //clear the previous result

							// Every later stage is reset before the lookup. A new pair of names
							// then never runs against the previous tracer's text, tables, combo
							// items, lineage check or extents.
							dltIniButton.setEnabled(false);
							dltIniTextField.setText("");

							jTextArea1.setText(""); //clear the schema table
							jTextArea2.setText("");
							objInTargetCBox.removeAllItems(); //clear the items in JComboBox

							chkTDButton.setEnabled(false);
							chkTDResult.setText("");

							dltButton.setEnabled(false);
							dltTextField.setText("");
							jScrollPane3.setViewportView(null);
							jScrollPane4.setViewportView(null);
							jScrollPane.setViewportView(null);
							/*** clear end.***/

							sn = sName.getText().trim();
							// Both names are trimmed before the empty test, so a field holding
							// only spaces is rejected too.
							if (sn.equals("") || tName.getText().trim().equals(""))
								{
								chkSchResult.setForeground(Color.RED);
								chkSchResult.setText("Schema Name CANNOT be empty!");
							} else
								{
								sSchema = Schema.getSchema(sn);
								// The source counts as materialised only when a schema named with
								// "_src" appended exists; for example, "rel_ld" needs
								// "rel_ld_src". If it does not, the initialisation button stays
								// disabled and the red message names the source.
								if (Schema.exists(sn + "_src")) //the scheme has been materialized.
									{
									sn = tName.getText().trim();
									tSchema = Schema.getSchema(sn);
									// The same "_src" test on the target does not block progress.
									// It only decides isVirtualTarget, which is true when
									// "rel_gd_src" is absent for a target of "rel_gd".
									if (Schema.exists(sn + "_src")) //the target schema has been materialized.
										isVirtualTarget = false;
									else
										{
										isVirtualTarget = true;
									}
									chkSchResult.setForeground(Color.BLUE);
									chkSchResult.setText("Checking Schemas OK! Please go on.");
									dltIniButton.setEnabled(true);
								} else
									{
									chkSchResult.setForeground(Color.RED);
									chkSchResult.setText(
										"Schema "
											+ sn
											+ " is NOT materialised! "
											+ "DLT is UNAVALIABLE!");
								}

							}
						} catch (Exception ex) {
							// This catches any exception from the schema lookups. The
							// initialisation button stays disabled because it was switched off
							// during the reset above.
							chkSchResult.setForeground(Color.RED);
							chkSchResult.setText("Schema " + sn + " does NOT exist!");
						}
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return chkSchButton;
	}

	/**
	 * This method initializes chkSchResult	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getChkSchResult() {
		if (chkSchResult == null) {
			try {
				chkSchResult = new JTextField();
				chkSchResult.setEditable(false);
				chkSchResult.setBounds(248, 82, 387, 26);
			} catch (java.lang.Throwable e) {
			}
		}
		return chkSchResult;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			try {
				jPanel = new JPanel();
				jPanel.setLayout(null);
				jPanel.setBounds(19, 8, 649, 125);
				jPanel.setBorder(BorderFactory.createTitledBorder("Inpute & Check Schemas"));
				jPanel.add(getSName(), null);
				jPanel.add(getTName(), null);
				// jLabel and jLabel1 are added directly rather than through getters.
				// getJContentPane must therefore construct them before it calls this method.
				jPanel.add(jLabel, null);
				jPanel.add(jLabel1, null);
				jPanel.add(getChkSchButton(), null);
				jPanel.add(getChkSchResult(), null);
			} catch (java.lang.Throwable e) {
			}
		}
		return jPanel;
	}

	/**
	 * Builds the trace button. It is enabled only by a successful tracing-data check and disabled
	 * again by any radio button change or any edit to an input field.
	 */
	private JButton getDltButton() {
		if (dltButton == null) {
			try {
				dltButton = new JButton();
				dltButton.setBounds(37, 605, 192, 25);
				dltButton.setText("Data Lineage Tracing");
				dltButton.setEnabled(false);
				dltButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						ArrayList dArry = new ArrayList();
						try {
							// Under that enabling rule lp is the parameter from the most recent
							// successful check of the current input.
							dArry = dlt.getDataLineageOf(lp);
							String tTableColumnNames[] = { "Construct", "Lineage Data" };
							// There is one row per Lineage result: its construct, and its lineage
							// data turned back into text with ASG.fromASG.
							String tTableData[][] = new String[dArry.size()][2];
							Lineage l;
							for (int i = 0; i < dArry.size(); i++) {
								l = (Lineage) dArry.get(i);
								tTableData[i] =
									new String[] { l.getConstruct(), ASG.fromASG(l.getLinegeData()), };
							}
							// A fresh table replaces the previous one in the result pane. On
							// failure the catch leaves whatever table was shown before.
							dataLineageTable = new JTable(tTableData, tTableColumnNames);
							jScrollPane.setViewportView(dataLineageTable);
							dltTextField.setForeground(Color.BLUE);
							dltTextField.setText("The DLT process was successful!");
						} catch (Exception ex) {
							dltTextField.setForeground(Color.RED);
							dltTextField.setText(
								"The DLT process is failed, please check the input tracing data and try again.");
						}

					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return dltButton;
	}

	/**
	 * This method initializes chkTDButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChkTDButton() {
		if (chkTDButton == null) {
			try {
				chkTDButton = new JButton();
				chkTDButton.setBounds(38, 576, 190, 25);
				chkTDButton.setText("Check Input Tracing Data");
				chkTDButton.setEnabled(false);
				chkTDButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// flag records whether the branch that ran succeeded. Only then is the
						// trace button enabled, so a failed or default branch leaves it disabled.
						boolean flag = false;
						// Clearing lp first means a failed check never leaves behind a parameter
						// built from earlier input.
						lp = null;
						// This local tName shadows the field of the same name. It is the selected
						// target object string, not the target schema name.
						String tName = (String) objInTargetCBox.getSelectedItem();
						String eleStr, cnts;
						// verity the input tracing data, and initialise the lineage parameter    
						switch (selectedButtonNum) {
							case 5 :
								String aStr = aVcaTextField.getText().trim();
								String attName = aVcStrTextField.getText().trim();
								// The constraints are wrapped in brackets to form one list
								// literal. For example, "((=)x 5), ((>)y 7)" becomes "[((=)x 5),
								// ((>)y 7)]", which getArray4List splits into one cell per
								// constraint. An empty field still yields "[]".
								cnts = "[" + aVcConTextField.getText().trim() + "]";
								try {
									// Parsing the element string here sends any exception from
									// that parse to the syntax message in the catch below.
									ASG lStr = new ASG(attName);
									// get the array from AutoMed string
									ASG a = new ASG(cnts);
									ArrayList cnt = Tools4DW.getArray4List(a);
									int i;
									String[] cont = new String[cnt.size()];
									for (i = 0; i < cnt.size(); i++) {
										cont[i] = ASG.fromASG((Cell) cnt.get(i));
									}
									// put the fixed 1st item into the tuple {a,$Vc}
									Cell c = new ASG(aStr).root();
									ASG aVc = new ASG("{a,$Vc}");
									// The parsed template's root().l() cell has its right side set
									// to the user's parsed value, so that value stands where a
									// stood.
									aVc.root().l().set_r(c);
									// Create the applicable Lineage Parameter
									lp = new Lineage(aVc, tName, cont, attName, true, isVirtualTarget);
									chkTDResult.setForeground(Color.BLUE);
									chkTDResult.setText(
										"The tracing data is a 2-item tuple in "
											+ tName
											+ ", ie. {"
											+ aStr
											+ ",$Vc}_"
											+ attName
											+ ":"
											+ cnts
											+ ". Go on!");
									flag = true;
								} catch (Exception ex) {
									chkTDResult.setForeground(Color.RED);
									chkTDResult.setText(
										"The syntax of the input data, EleStr or Constraints is wrong, try again!");
								}
								break;
							// Same substitution as the {a,$Vc} case, but with no constraints or
							// element string, so both are passed as null.
							case 4 :
								String a1 = aVaTextField.getText().trim();
								try {
									Cell c = new ASG(a1).root();
									ASG a2 = new ASG("{a,$V}");
									a2.root().l().set_r(c);
									
									lp = new Lineage(a2, tName, null, null, true, isVirtualTarget);
									chkTDResult.setForeground(Color.BLUE);
									chkTDResult.setText(
										"The tracing data is a 2-item tuple in "
											+ tName
											+ ", ie. {"
											+ a1
											+ ",$V}"
											+ ". Go on!");
									flag = true;
								} catch (Exception ex) {
									chkTDResult.setForeground(Color.RED);
									chkTDResult.setText("The syntax of the input data is wrong, try again!");
								}
								break;
							case 3 :
								// Same bracket wrapping and splitting of constraints as the
								// {a,$Vc} case. Here the tracing data is the bare pattern $Vc,
								// with no fixed first item.
								eleStr = vcStrTextField.getText().trim();
								cnts = "[" + vcConTextField.getText().trim() + "]";
								try {
									ASG lStr = new ASG(eleStr);
									// get the array from AutoMed string
									ASG a = new ASG(cnts);
									ArrayList cArry = Tools4DW.getArray4List(a);
									String[] cnt = new String[cArry.size()];
									for (int i = 0; i < cArry.size(); i++) {
										cnt[i] = ASG.fromASG((Cell) cArry.get(i));
									}
									// Create the applicable Lineage Parameter 
									
									lp = new Lineage(new ASG("$Vc"), tName, cnt, eleStr, true, isVirtualTarget);
									chkTDResult.setForeground(Color.BLUE);
									chkTDResult.setText(
										"The tracing data is all data in "
											+ tName
											+ " with constraints, "
											+ eleStr
											+ ":"
											+ cnts
											+ ", go on!");
									flag = true;
								} catch (Exception ex) {
									chkTDResult.setForeground(Color.RED);
									chkTDResult.setText("The syntax of EleStr or Constraints is wrong, try again!");
								}
								break;
							// No field is read for $V. The only possible failure is in building
							// the ASG or the Lineage.
							case 2 :
								try {
									// create applicable Tracing Data  
									lp = new Lineage(new ASG("$V"), tName, null, null, true, isVirtualTarget);
									chkTDResult.setForeground(Color.BLUE);
									chkTDResult.setText(
										"The tracing data is all data in " + tName + ", please go on!");
									flag = true;
								} catch (Exception ex) {
									chkTDResult.setForeground(Color.RED);
									chkTDResult.setText("Something wrong with $V input, try again!");
								}
								break;
							case 1 :
								// The text is parsed as is, and this is the only kind that passes
								// false as the fifth Lineage argument.
								String rd = rdTextField.getText().trim();
								// An empty or all-space field is rejected before parsing, so lp
								// stays null.
								if (rd == null || rd.equals("")) {
									chkTDResult.setForeground(Color.RED);
									chkTDResult.setText("The tracing data CANNOT be empty, input again!");
								} else {
									try {
										// create applicable Tracing Data
										lp = new Lineage(new ASG(rd), tName, null, null, false, isVirtualTarget);
										flag = true;
										chkTDResult.setForeground(Color.BLUE);
										chkTDResult.setText(
											"The tracing data is " + rd + ", please go on!");
									} catch (Exception ex) {
										chkTDResult.setForeground(Color.RED);
										chkTDResult.setText(
											"The syntax of the tracing data is WRONG, input again!");
									}
								}
								break;
							// Reached only while selectedButtonNum is still 0, that is, before any
							// radio button has been chosen.
							default :
								// No tracing data input!
								chkTDResult.setForeground(Color.RED);
								chkTDResult.setText("Please inpute a tracing data!");
								break;
						}
						if (flag == true)
							dltButton.setEnabled(true);
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return chkTDButton;
	}

	/**
	 * This method initializes chkTDResult	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getChkTDResult() {
		if (chkTDResult == null) {
			try {
				chkTDResult = new JTextField();
				chkTDResult.setBounds(249, 576, 565, 25);
				chkTDResult.setEditable(false);
			} catch (java.lang.Throwable e) {
			}
		}
		return chkTDResult;
	}

	/**
	 * This method initializes objInTargetCBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getObjInTargetCBox() {
		if (objInTargetCBox == null) {
			try {
				objInTargetCBox = new JComboBox();
				objInTargetCBox.setBounds(270, 397, 359, 27);
				objInTargetCBox.setEnabled(false);
				objInTargetCBox.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						// Changing the object forces Real Data mode. doClick selects rButton,
						// whose listener makes the real-data field editable if it was not. The old
						// extent view is then dropped, Show Extent is re-enabled and the real-data
						// text is cleared. A combo box sends separate deselect and select events,
						// so these steps can run twice per change, and each step gives the same
						// result when repeated.
						rButton.doClick();
						jScrollPane4.setViewportView(null);
						showExtentButton.setEnabled(true);
						rdTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return objInTargetCBox;
	}

	/**
	 * These five radio buttons choose the kind of tracing data. They exist from construction, and
	 * setButtonGroup makes them mutually exclusive.
	 */
	private JRadioButton rButton = new JRadioButton("Real Data");

	private JRadioButton aButton = new JRadioButton("$V");

	private JRadioButton bButton = new JRadioButton("$Vc");

	private JRadioButton cButton = new JRadioButton("{a,$V}");

	private JRadioButton dButton = new JRadioButton("{a,$Vc}");

	/**
	 * The kind code read by the check-tracing-data switch. Only a radio button listener that is
	 * turning its kind on assigns it.
	 */
	private int selectedButtonNum;

	private JPanel tdInputPanel = null;

	/**
	 * Real-data input. It is editable only while Real Data is selected, and the extent table
	 * copies a selected cell into it only in that state.
	 */
	private JTextField rdTextField = null;

	private JLabel jLabel4 = null;

	private JTextField vcStrTextField = null;

	private JLabel jLabel5 = null;

	private JTextField vcConTextField = null;

	private JLabel jLabel6 = null;

	private JLabel jLabel7 = null;

	private JTextField aVaTextField = null;

	private JLabel jLabel8 = null;

	private JTextField aVcaTextField = null;

	private JLabel jLabel9 = null;

	private JTextField aVcStrTextField = null;

	private JLabel jLabel10 = null;

	private JTextField aVcConTextField = null;

	private JLabel jLabel2 = null;

	private JTextField dltIniTextField = null;

	private JTable dataLineageTable = null;

	private JScrollPane jScrollPane = null;

	private JTextField dltTextField = null;

	private JTable extentTable = null;

	private JScrollPane jScrollPane4 = null;

	private JButton showExtentButton = null;

	/**
	 * This method initialize the button group
	 *
	 */

	private void setButtonGroup() {
		// The null guard keeps the buttons from being added to a second group. Because of the
		// group, choosing one button sends a deselect item event to the previous one, and the
		// toggling listeners in initialize use that event to lock and clear the previous kind's
		// fields.
		if (tdButtonGroup == null) {
			tdButtonGroup = new ButtonGroup();
			tdButtonGroup.add(rButton);
			tdButtonGroup.add(aButton);
			tdButtonGroup.add(bButton);
			tdButtonGroup.add(cButton);
			tdButtonGroup.add(dButton);
		}
	}

	/**
	 * This method initializes tdInputPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTdInputPanel() {
		if (tdInputPanel == null) {
			try {
				jLabel2 = new JLabel();
				jLabel10 = new JLabel();
				jLabel9 = new JLabel();
				jLabel8 = new JLabel();
				jLabel7 = new JLabel();
				jLabel6 = new JLabel();
				jLabel5 = new JLabel();
				jLabel4 = new JLabel();
				// The panel uses absolute layout. The labels are constructed before the panel
				// because the add calls below use the fields directly.
				tdInputPanel = new JPanel();
				tdInputPanel.setLayout(null);
				tdInputPanel.setBounds(19, 431, 816, 140);
				tdInputPanel.setBorder(BorderFactory.createTitledBorder("InPut Tracing Date"));
				jLabel4.setBounds(92, 70, 133, 22);
				jLabel4.setText("EleStr (eg. \"x\",\"{x,y}\"):");
				jLabel5.setBounds(339, 70, 254, 22);
				jLabel5.setText("Constraints (eg. \"(=)x 5\", \"((=)x 5), ((>)y 7)\"):");
				jLabel6.setBounds(92, 48, 418, 22);
				jLabel6.setText("(Expressing the tracing data is all data In the target schema object )");
				jLabel7.setBounds(92, 92, 67, 22);
				jLabel7.setText("Data \"a\" is");
				jLabel8.setBounds(92, 114, 67, 22);
				jLabel8.setText("Data \"a\" is");
				jLabel9.setBounds(341, 114, 53, 22);
				jLabel9.setText("EleStr=");
				jLabel10.setBounds(512, 114, 78, 22);
				jLabel10.setText("Constraints=");
				jLabel2.setBounds(340, 92, 455, 22);
				jLabel2.setText("(The tracing data is a 2-item tuple with the 1st item fixed, input the 1st item.)");
				// The radio buttons come from field initializers and were positioned in
				// initialize, so they can be added directly.
				tdInputPanel.add(rButton, null);
				tdInputPanel.add(aButton, null);
				tdInputPanel.add(bButton, null);
				tdInputPanel.add(cButton, null);
				tdInputPanel.add(dButton, null);
				tdInputPanel.add(getRdTextField(), null);
				tdInputPanel.add(jLabel4, null);
				tdInputPanel.add(getVcStrTextField(), null);
				tdInputPanel.add(jLabel5, null);
				tdInputPanel.add(getVcConTextField(), null);
				tdInputPanel.add(jLabel6, null);
				tdInputPanel.add(jLabel7, null);
				tdInputPanel.add(getAVaTextField(), null);
				tdInputPanel.add(jLabel8, null);
				tdInputPanel.add(getAVcaTextField(), null);
				tdInputPanel.add(jLabel9, null);
				tdInputPanel.add(getAVcStrTextField(), null);
				tdInputPanel.add(jLabel10, null);
				tdInputPanel.add(getAVcConTextField(), null);
				tdInputPanel.add(jLabel2, null);
			} catch (java.lang.Throwable e) {
			}
		}
		return tdInputPanel;
	}

	/**
	 * This method initializes rdTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getRdTextField() {
		if (rdTextField == null) {
			try {
				rdTextField = new JTextField();
				rdTextField.setBounds(92, 26, 703, 22);
				// Starts read-only. rButton's item listener toggles editability as Real Data is
				// selected or deselected.
				rdTextField.setEditable(false);
				rdTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Any caret move or text change, including setText from the extent table,
					// clears the check result and disables tracing. A changed input must therefore
					// be checked again before it can be traced.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return rdTextField;
	}

	/**
	 * This method initializes vcStrTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getVcStrTextField() {
		if (vcStrTextField == null) {
			try {
				vcStrTextField = new JTextField();
				vcStrTextField.setBounds(225, 70, 114, 22);
				vcStrTextField.setEditable(false);
				vcStrTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Same invalidation as the real-data field. Any edit here voids the last
					// tracing-data check.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return vcStrTextField;
	}

	/**
	 * This method initializes vcConTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getVcConTextField() {
		if (vcConTextField == null) {
			try {
				vcConTextField = new JTextField();
				vcConTextField.setBounds(593, 70, 202, 22);
				vcConTextField.setEditable(false);
				vcConTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Editing the $Vc constraints also voids the last check and disables tracing.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return vcConTextField;
	}

	/**
	 * This method initializes aVaTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAVaTextField() {
		if (aVaTextField == null) {
			try {
				aVaTextField = new JTextField();
				aVaTextField.setBounds(161, 92, 178, 22);
				aVaTextField.setEditable(false);
				aVaTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Editing the fixed first item of {a,$V} voids the last check.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return aVaTextField;
	}

	/**
	 * This method initializes aVcaTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAVcaTextField() {
		if (aVcaTextField == null) {
			try {
				aVcaTextField = new JTextField();
				aVcaTextField.setBounds(161, 114, 178, 22);
				aVcaTextField.setEditable(false);
				aVcaTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Editing the fixed first item of {a,$Vc} voids the last check.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return aVcaTextField;
	}

	/**
	 * This method initializes aVcStrTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAVcStrTextField() {
		if (aVcStrTextField == null) {
			try {
				aVcStrTextField = new JTextField();
				aVcStrTextField.setBounds(396, 114, 114, 22);
				aVcStrTextField.setEditable(false);
				aVcStrTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Editing the {a,$Vc} element string voids the last check.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return aVcStrTextField;
	}

	/**
	 * This method initializes aVcConTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAVcConTextField() {
		if (aVcConTextField == null) {
			try {
				aVcConTextField = new JTextField();
				aVcConTextField.setBounds(592, 114, 204, 22);
				aVcConTextField.setEditable(false);
				aVcConTextField.addCaretListener(new javax.swing.event.CaretListener() {
					// Editing the {a,$Vc} constraints voids the last check.
					public void caretUpdate(javax.swing.event.CaretEvent e) {
						chkTDResult.setText("");
						dltButton.setEnabled(false);
						dltTextField.setText("");
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return aVcConTextField;
	}

	/**
	 * This method initializes dltIniTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDltIniTextField() {
		if (dltIniTextField == null) {
			try {
				dltIniTextField = new JTextField();
				dltIniTextField.setBounds(266, 148, 387, 25);
				dltIniTextField.setEditable(false);
			} catch (java.lang.Throwable e) {
			}
		}
		return dltIniTextField;
	}

	/**
	 * This method initializes dataLineageTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getDataLineageTable() {
		if (dataLineageTable == null) {
			try {
				dataLineageTable = new JTable();
				// Placeholder in the result pane. Each successful trace replaces it with a new
				// table.
				dataLineageTable.setAutoscrolls(true);
			} catch (java.lang.Throwable e) {
			}
		}
		return dataLineageTable;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			try {
				jScrollPane = new JScrollPane();
				jScrollPane.setBounds(19, 635, 816, 166);				
				jScrollPane.setBorder(BorderFactory.createTitledBorder("The Result of Data Lineage"));
				jScrollPane.setViewportView(getDataLineageTable());				
			} catch (java.lang.Throwable e) {
			}
		}
		return jScrollPane;
	}

	/**
	 * This method initializes dltTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDltTextField() {
		if (dltTextField == null) {
			try {
				dltTextField = new JTextField();
				dltTextField.setBounds(249, 605, 565, 25);
				dltTextField.setEditable(false);
			} catch (java.lang.Throwable e) {
			}
		}
		return dltTextField;
	}

	/**
	 * This method initializes extentTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getExtentTable() {
		if (extentTable == null) {
			try {
				extentTable = new JTable();
				// Placeholder shown in the extent tab until Show Extent swaps in a filled table.
				extentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			} catch (java.lang.Throwable e) {
			}
		}
		return extentTable;
	}

	/**
	 * This method initializes jScrollPane4	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane4() {
		if (jScrollPane4 == null) {
			try {
				jScrollPane4 = new JScrollPane();
				jScrollPane4.setViewportView(getExtentTable());
			} catch (java.lang.Throwable e) {
			}
		}
		return jScrollPane4;
	}

	/**
	 * This method initializes showExtentButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getShowExtentButton() {
		if (showExtentButton == null) {
			try {
				showExtentButton = new JButton();
				showExtentButton.setBounds(651, 397, 163, 27);
				showExtentButton.setText("Show Extent");
				showExtentButton.setEnabled(false);
				showExtentButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						try {
							// The selected object string is trimmed before lookup. A null
							// selection, such as an empty combo box, throws into the catch.
							String objName = ((String) objInTargetCBox.getSelectedItem()).trim();
							ASG o = dlt.getExtentOf(objName);
							
							// get a array from the ASG/Bag
							ArrayList objArry = Tools4DW.getArray4List(o);
							String titleS[] = { "Extent" };
							String bodyS[][] = new String[objArry.size()][1];
							for (int i = 0; i < objArry.size(); i++) {
								
								bodyS[i] = new String[] { ASG.fromASG((Cell) objArry.get(i))};
							}
							extentTable = new JTable(bodyS, titleS);
							// A click copies the selected cell into the real-data field, but only
							// in Real Data mode. That setText fires the field's caret listener,
							// which clears any earlier check.
							extentTable.addMouseListener(new MouseAdapter() {
								public void mouseClicked(MouseEvent e) {
									if (rdTextField.isEditable()) {
										rdTextField.setForeground(Color.BLUE);
										rdTextField.setText(
											(String) extentTable.getValueAt(
												extentTable.getSelectedRow(),
												extentTable.getSelectedColumn()));
									}
								}
							});
							// Copying on key release means moving through the table with arrow
							// keys also loads the newly selected cell as real data.
							extentTable.addKeyListener(new KeyAdapter() {
								public void keyReleased(KeyEvent e) {
									if (rdTextField.isEditable()) {
										rdTextField.setForeground(Color.BLUE);
										rdTextField.setText(
											(String) extentTable.getValueAt(
												extentTable.getSelectedRow(),
												extentTable.getSelectedColumn()));
									}
								}
							});
							jScrollPane4.setViewportView(extentTable);
							// After a successful load the button stays disabled until the combo
							// selection changes or initialisation runs again.
							showExtentButton.setEnabled(false);
						} catch (Exception ex) {
							// On failure, an empty target object list included, only the stack
							// trace is printed. The button stays enabled and the extent tab keeps
							// whatever it showed before.
							ex.printStackTrace();
						}
					}
				});
			} catch (java.lang.Throwable e) {
			}
		}
		return showExtentButton;
	}

	/**
	 * Starts the application: the constructor builds every widget, then the window is placed and
	 * shown. Closing it ends the JVM.
	 */
	public static void main(String[] args) {
		dltInterface dlti = new dltInterface();
		dlti.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		dlti.setLocation(200, 100);
		dlti.setVisible(true);
	}

	/**
	 * This is the default constructor
	 */
	public dltInterface() {
		super();
		// initialize must run here because the radio buttons need their listeners and bounds
		// before getJContentPane adds them to the input panel.
		initialize();
	}

	/**
	 * This method initializes this
	 * 	
	 */
	private void initialize() {
		// the initialising of radiobuttons for tracing data input
		rButton.setText("Real Data");
		// The buttons are stacked 22 pixels apart at y 26, 48, 70, 92 and 114. These positions
		// line up with the input rows of the tracing-data panel: the real-data field, the $V note,
		// the $Vc fields, the {a,$V} field and the {a,$Vc} fields.
		rButton.setBounds(5, 26, 81, 22);
		aButton.setText("$V");
		aButton.setBounds(5, 48, 81, 22);
		bButton.setText("$Vc");
		bButton.setBounds(5, 70, 81, 22);
		cButton.setText("{a,$V}");
		cButton.setBounds(5, 92, 81, 22);
		dButton.setText("{a,$Vc}");
		dButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// Item events fire on both select and deselect, and editability tells them apart.
				// An editable field means this event is the deselect, so the fields are locked and
				// cleared. Otherwise it is the select, so the fields are opened and kind 5 is
				// recorded.
				if (aVcaTextField.isEditable()) {
					aVcaTextField.setEditable(false);
					aVcStrTextField.setEditable(false);
					aVcConTextField.setEditable(false);
					aVcaTextField.setText("");
					aVcStrTextField.setText("");
					aVcConTextField.setText("");
				} else {
					aVcaTextField.setEditable(true);
					aVcStrTextField.setEditable(true);
					aVcConTextField.setEditable(true);
					selectedButtonNum = 5;
					chkTDResult.setText("");
					dltButton.setEnabled(false);
					dltTextField.setText("");

				}
			}
		});
		// $V has no input fields to open or close, so an action listener just records kind 2 and
		// voids any earlier check.
		aButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				selectedButtonNum = 2;

				chkTDResult.setText("");
				dltButton.setEnabled(false);
				dltTextField.setText("");
			}
		});
		cButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// Same select and deselect toggle as dButton, for the single first-item field of
				// kind 4.
				if (aVaTextField.isEditable()) {
					aVaTextField.setEditable(false);
					aVaTextField.setText("");
				} else {
					aVaTextField.setEditable(true);

					selectedButtonNum = 4;
					chkTDResult.setText("");
					dltButton.setEnabled(false);
					dltTextField.setText("");
				}
			}
		});
		bButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// Same toggle, covering both the element string and the constraint fields of kind
				// 3.
				if (vcStrTextField.isEditable()) {
					vcStrTextField.setEditable(false);
					vcStrTextField.setText("");
					vcConTextField.setEditable(false);
					vcConTextField.setText("");
				} else {
					vcStrTextField.setEditable(true);
					vcConTextField.setEditable(true);

					selectedButtonNum = 3;
					chkTDResult.setText("");
					dltButton.setEnabled(false);
					dltTextField.setText("");
				}

			}
		});
		rButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// Same toggle for the real-data field of kind 1. The combo box listener also
				// triggers it through doClick.
				if (rdTextField.isEditable()) {
					rdTextField.setEditable(false);
					rdTextField.setText("");
				} else {
					rdTextField.setEditable(true);

					selectedButtonNum = 1;
					chkTDResult.setText("");
					dltButton.setEnabled(false);
					dltTextField.setText("");
				}

			}
		});
		dButton.setBounds(5, 114, 81, 22);
		this.setSize(872, 849);
		// Building the content pane last creates every field that the listeners above refer to
		// before the frame can receive events.
		this.setContentPane(getJContentPane());
		this.setTitle("AutoMed: Data Lineage Tracing Demo");
	}
	/**
	 * This method initializes jContentPane
	 * 	
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// These labels must exist before getJPanel runs, because it adds jLabel and jLabel1
			// without going through getters.
			jLabel3 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jLabel.setText("Input Source Schema:");
			jLabel.setBounds(21, 14, 154, 26);
			jLabel1.setText("Input Target Schema:");
			jLabel1.setBounds(21, 43, 154, 26);
			jLabel3.setBounds(39, 397, 230, 27);
			jLabel3.setText("Select an Object in Target Schema:");
			jContentPane.setSize(668, 715);
			jContentPane.add(getDltIniButton(), null);
			jContentPane.add(getJTabbedPane1(), null);
			jContentPane.add(getDltButton(), null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(jLabel3, null);
			jContentPane.add(getObjInTargetCBox(), null);
			jContentPane.add(getChkTDButton(), null);
			jContentPane.add(getChkTDResult(), null);
			jContentPane.add(getTdInputPanel(), null);
			jContentPane.add(getDltIniTextField(), null);
			jContentPane.add(getExitButton(), null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getDltTextField(), null);
			jContentPane.add(getShowExtentButton(), null);
			// The group is formed after the panel holding the buttons is built. Until a button is
			// clicked, none is selected and selectedButtonNum stays 0.
			setButtonGroup();
		}
		return jContentPane;
	}

}
