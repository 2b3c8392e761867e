package uk.ac.ic.doc.belvirix.p2p.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import uk.ac.ic.doc.automed.editor.DetachedTextEditor;
import uk.ac.ic.doc.automed.editor.TextEditor;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheListener;
import uk.ac.ic.doc.automed.util.cache.CacheManagementListener;
import uk.ac.ic.doc.automed.util.cache.Cacheable;

/**
 * A panel which supports browsing the content of several caches. Used by CacheViewers.java.
 * A list of cache names is shown; the content table of a cache is built on demand
 * when the cache is selected.
 */
public class CacheViewerPanel extends JPanel implements CacheManagementListener {

   //============ Internal fields =================
    /** Map of cacheable objects (mapped to unique cache name). */
    private Map _cacheObjs;
    /** For displaying text in table cells (when ellipsed).     */
    private DetachedTextEditor _dte;
    private JButton btnClear;
    /**
     * Maps each cache name to its JTable, built on first selection and reused afterwards.
     */
    private Map _cacheTables;
    private JList _cacheList;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    /**
     * The table currently in the right scroll pane. It is reassigned on every selection and clear,
     * and every table's mouse listener reads it.
     */
    private JTable jTable1;

    /**
     * Creates a panel to view the queries and results cached up until this point.
     * @param cacheObjs The cached objects to be viewed
     * @param dte The editor used to display cell content
     */
    public CacheViewerPanel(Map cacheObjs, DetachedTextEditor dte) {
        // The map is kept, not copied, so cacheInstanceCreated writes into the caller's map.
        _cacheObjs = cacheObjs;
        _cacheTables = new HashMap();
        _dte = dte;
        initGui();
    }

    
    private void initGui() {
        initComponents();
        initCacheList();
    }
    

    private void initCacheList() {        
        int count = 0;
        // Names are copied into an array in the map's iteration order. The list model reads only
        // that array, so map changes show only after this method runs again.
        String[] cacheNames = new String[_cacheObjs.size()];
        Iterator it = _cacheObjs.keySet().iterator();
        while(it.hasNext()) {
            cacheNames[count] = (String) it.next();
            count++;
        }
        // Replacing the model clears the list's selection, while the right pane keeps showing the
        // last table.
        _cacheList.setModel(new AbstractListModel() {
            public int getSize() {
                return cacheNames.length;
            }
            public Object getElementAt(int i) {
                return cacheNames[i];
            }        
        });
        jScrollPane1.setViewportView(_cacheList);
    }
    
    
    public void cacheInstanceCreated(String name, Cacheable cacheObj) {
        // An existing name is overwritten in the map and still appears once in the list. A table
        // already built for that name keeps its old cache object.
        _cacheObjs.put(name, cacheObj);
        initCacheList();
    }
    
    
    private String getSelectedCache() {
        return (String) _cacheList.getSelectedValue();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        btnClear = new JButton();
        jScrollPane3 = new JScrollPane();
        jTable1 = new JTable();
        jScrollPane1 = new JScrollPane();
        _cacheList = new JList<String>();

        jLabel1.setText("Cache list:");

        jLabel2.setText("Query Cache Content:");

        btnClear.setText("Clear");
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });

        jScrollPane3.setViewportView(jTable1);

        _cacheList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                _cacheListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(_cacheList);

        setLayout(new BorderLayout());
        
        JPanel JPanel_1 = new JPanel(new BorderLayout());        
        JPanel JPanel_2 = new JPanel(new BorderLayout());
        JSplitPane JSplitPane_3 = new JSplitPane();
        // The two panels go in with the split pane's "left" and "right" constraints.
        JSplitPane_3.add(JPanel_1, "left");
        JSplitPane_3.add(JPanel_2, "right");
        add(JSplitPane_3);
        
        JPanel_1.add(jLabel1, "North");
        JPanel_1.add(jScrollPane1, "Center");
        JPanel_2.add(jLabel2, "North");
        JPanel_2.add(jScrollPane3, "Center");
    }
    
    
    private void _cacheListValueChanged(ListSelectionEvent evt) {
        String selectedCache = (String) _cacheList.getSelectedValue();
        // The selection is empty after deselecting or after the list model is replaced, so null is
        // skipped.
        if(selectedCache != null)
            initialiseCacheTable(selectedCache);
    }
    
    
    private void btnClearActionPerformed(ActionEvent evt) {        
        clearCache(getSelectedCache());        
    }
    
    
    private void clearCache(String cacheName) {
        // The looked-up table is null when no table has been built for the
        // name, including a null name.
        JTable table = (JTable) _cacheTables.get(cacheName);
        if (table != null) {
            ((CacheTableModel) table.getModel()).clear();
        }
    }
    
    
    /**
     * Builds the _cacheTable and enables selection on cell mouse click, which then allows
     * the cell viewing functionality to be invoked.
     *
     */
    private void initialiseCacheTable(String cacheName) {
        // cacheObj is used only for the column model. The table model looks the cache up again by
        // name.
        final Cacheable cacheObj = (Cacheable) _cacheObjs.get(cacheName);
        CacheTableModel tableModel = null;
        // Retrieve the corresponding table for this cache if possible
        if (!_cacheTables.containsKey(cacheName)) {
            Logger.debug("CacheFrameViewer", "initialiseTable()",
                "New cache table created", 10, 1);
            tableModel = (CacheTableModel) getTableModel(cacheName);
            jTable1 = new JTable(tableModel, getColumnModel(cacheObj));
            jTable1.createDefaultColumnsFromModel();
            // The listener reads the jTable1 field, not the clicked table, so it assumes the table
            // on screen is the one last selected.
            jTable1.addMouseListener(new MouseAdapter() { // regard it as a selection mechanism
                public void mouseClicked(MouseEvent e) {
                    _dte.display(jTable1, jTable1.getSelectedRow(), jTable1.getSelectedColumn());
                }
                public void mouseEntered(MouseEvent e) {
                    Point p = e.getPoint();
                    int row = jTable1.rowAtPoint(p);
                    int col = jTable1.columnAtPoint(p);
                    col = jTable1.convertColumnIndexToModel(col);
                }
            });
            // Storing the table gives each cache one model and one listener registration, however
            // often it is selected again.
            _cacheTables.put(cacheName, jTable1);
        } else {
            jTable1 = (JTable) _cacheTables.get(cacheName);
        }
        jScrollPane3.setViewportView(jTable1);
    }
    
    
    /**
     * Same width rule as the frame: the ID column is capped at header width plus margins, and the
     * others start there. colCount assumes a single pass in model order.
     */
    private DefaultTableColumnModel getColumnModel(final Cacheable cacheObj) {

        final CacheViewerPanel container = this;
        // Index of the ID column
        final int idColumn = cacheObj.getContentObject().getIDColumn();
        return new DefaultTableColumnModel() {
            int colCount = 0;
            public void addColumn(TableColumn aColumn) {
                String headerValue = (String) aColumn.getHeaderValue();
                // getColumnModel(cacheObj) here is the enclosing method, building a fresh model
                // just to read its default one-pixel margin. A 40-pixel header gives 42.
                int length = TextEditor.calculateCellValueLength(container, headerValue)
                + 2 * getColumnModel(cacheObj).getColumnMargin();
                // The ID column gets a fixed width, the others a preferred one.
                aColumn.setResizable(colCount!=idColumn);
                if (colCount==idColumn) {
                    aColumn.setMaxWidth(length);
                } else {
                    aColumn.setPreferredWidth(length);
                }
                colCount++;
                super.addColumn(aColumn);
            }
        };
    }

    
    /**
     * The new model registers itself as a listener on the cache when it is constructed.
     */
    private AbstractTableModel getTableModel(String cacheName) {
        CacheTableModel cacheTableModel = new CacheTableModel((Cacheable) _cacheObjs.get(cacheName));
        return cacheTableModel;
    }

    
    /**
     * The JTable model associated with the table which encapsulates the cache
     * content. It implements the cache listener interface in order to
     * receive up to date information from cache when data is added to it.
     *
     *
     */
    class CacheTableModel extends AbstractTableModel implements CacheListener {

        private Object[][] _rowData;
        private String[] _headers;
        private Cacheable _cacheObj;

        public CacheTableModel(Cacheable cacheObj) {
            _cacheObj = cacheObj;
            _cacheObj.addListener(this);
            _rowData = _cacheObj.getContentObject().getRowData();
            _headers = _cacheObj.getContentObject().getHeaders();
        }

        public String getColumnName(int column) {
            return _headers[column];
        }

        public int getRowCount() {
            return _rowData.length;
        }

        public int getColumnCount() {
            return _headers.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return _rowData[rowIndex][columnIndex];
        }

        /**
         * Cells report themselves editable, but setValueAt discards the value, so edits never
         * reach the row data or the cache.
         */
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * @see uk.ac.ic.doc.automed.util.cache.CacheListener
         * Updates table model with new cache data.
         */
        public void operateOnCache(Cacheable cacheNotifier) {
            if (Debugger.atSectionDebugLevel(10, 1)) {
                Logger.debug("CacheTableModel", "operateOnCache()",
                    "Updating cache table...");
            }
            // The cache is refreshed before its content is read, so rows and headers match it at
            // this notification. Columns are not rebuilt.
            cacheNotifier.refresh();
            _rowData = cacheNotifier.getContentObject().getRowData();
            _headers = cacheNotifier.getContentObject().getHeaders();
            super.fireTableDataChanged();
        }

        public void cacheRefreshed() {
        }

        /**
         * Deletes all rows from the cache table model.
         */
        public void clear() {
            // The cache is cleared first. Then one row of empty strings is kept, as wide as the
            // old first row. An empty table is left unchanged.
            _cacheObj.clear();
            if (_rowData!=null && _rowData.length >= 1) {
                // Retain a single row so that there are no nullpointer exceptions
                Object[][] data = null;
                data = new Object[1][_rowData[0].length];
                for (int i=0; i < _rowData[0].length; i++) {
                    data[0][i] = "";
                }
                _rowData = data;
            }
            super.fireTableDataChanged();
        }
    }
}
