package uk.ac.ic.doc.belvirix.p2p.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import uk.ac.ic.doc.automed.editor.DetachedTextEditor;
import uk.ac.ic.doc.automed.editor.GUITool;
import uk.ac.ic.doc.automed.editor.TextEditor;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheContentDescription;
import uk.ac.ic.doc.automed.util.cache.CacheListener;
import uk.ac.ic.doc.automed.util.cache.Cacheable;

/**
 * A frame which supports browsing a cache's content. Extends the GUITool class to 
 * provide access to convenient tool interface.
 * 
 *
 */
public class CacheViewerFrame extends GUITool {
	
	private Cacheable _cacheObj;
	private JTable _cacheTable;
	private CacheTableModel _cacheTableModel;
	// Shows the full content of a clicked table cell
	private DetachedTextEditor _dte;
	
	/**
	 * Creates a frame to view the queries and results cached up until this point.
	 * @param title The title for the frame
	 * @param cacheObj The cached objected to be viewed
	 */
	public CacheViewerFrame(String title, Cacheable cacheObj) {
		super(title, false, null);
		// Closing only hides the frame, so display() can show it again with the same table. main
		// switches this to dispose.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setSize(800, 200);
		// pack() sizes the frame to its contents' preferred size, replacing the 800 by 200 set
		// just above.
		pack();
		_cacheObj = cacheObj;
		// _cacheObj must be set before this call, because building the table model and the column
		// model reads it. If createFields runs later, the null check in initialiseTable keeps this
		// table.
		initialiseTable();
	}
	
	protected void updateFields() {
	}

	protected void createFields() {
		// Clearing first means a repeated call rebuilds the layout instead of adding a second set
		// of components.
		window.removeAll();
		Box toolBar = Box.createHorizontalBox();
		JScrollPane listPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		initialiseTable();
		listPane.setViewportView(_cacheTable);
		toolBar.add(new JLabel("Cache content:"));
		Box actionBar = Box.createHorizontalBox();
		JButton btnClear = new JButton("Clear cache");
		btnClear.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				clearCache();
			}
		});
		actionBar.add(btnClear);
		window.add(toolBar, BorderLayout.NORTH);
		window.add(listPane, BorderLayout.CENTER);
		window.add(actionBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Stores the new model in _cacheTableModel as a side effect. initialiseTable relies on the
	 * field, not the return value. Each call registers another listener on the cache.
	 */
	private AbstractTableModel getTableModel() {
		_cacheTableModel = new CacheTableModel(_cacheObj);
		return _cacheTableModel;
	}
	
	/**
	 * The ID column is capped at its header width, while the other columns only start at it.
	 * colCount pairs each added column with its model index. That holds only while columns are
	 * added once, in model order, as createDefaultColumnsFromModel does.
	 */
	private DefaultTableColumnModel getColumnModel() {
		
		final CacheViewerFrame container = this;
		// Index of the ID column
		final int idColumn = _cacheObj.getContentObject().getIDColumn();
		return new DefaultTableColumnModel() {
			int colCount = 0;
			public void addColumn(TableColumn aColumn) {
				String headerValue = (String) aColumn.getHeaderValue();
				// getColumnModel() here is the enclosing method, so a fresh column model is built
				// just to read its default margin of one pixel. A header 40 pixels wide gives 42.
				int length = TextEditor.calculateCellValueLength(container, headerValue)
				               + 2 * getColumnModel().getColumnMargin();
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
	 * Builds the _cacheTable and enables selection on cell mouse click, which then allows 
	 * the cell viewing functionality to be invoked.
	 *
	 */
	private void initialiseTable() {
		// Runs from both the constructor and createFields. The null check keeps one table, one
		// model and one cache listener per frame.
		if (_cacheTable == null) {
			Logger.debug("CacheFrameViewer", "initialiseTable()", "New cache table created");
			getTableModel();
			_cacheTable = new JTable(_cacheTableModel, getColumnModel());
			// A JTable given its own column model does not build columns from the table model by
			// itself, so this call is what feeds addColumn above. Later data changes therefore
			// never add or remove columns.
			_cacheTable.createDefaultColumnsFromModel();
			_dte = new DetachedTextEditor(this);
			_cacheTable.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
					// Swing moves the selection on the press, so by the click the selected cell is
					// the clicked one. The indices are view indices.
					_dte.display(_cacheTable, _cacheTable.getSelectedRow(), _cacheTable.getSelectedColumn());
				}
				public void mouseEntered(MouseEvent e) {
					Point p = e.getPoint();
					int row = _cacheTable.rowAtPoint(p);
					int col = _cacheTable.columnAtPoint(p);
					col = _cacheTable.convertColumnIndexToModel(col);
				}
				
			});
		}
	}
	
	public void actionPerformed(ActionEvent e) {
	}
	
	/**
	 * Displays the frame using GUITool's display.
	 */
	public void display() {
		super.display();
	}
	
	/**
	 * Clears the content of the cache, on the display. Also clears the        
	 * underlying Cacheable object.
	 */
	public void clearCache() {
		// Clears the cache and the table together. See CacheTableModel.clear.
		_cacheTableModel.clear();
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
			// Registration happens here, and nothing in this class removes it.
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
		 * Cells report themselves editable, but setValueAt discards the value, so an edit never
		 * changes the row data or the cache.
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
			// The cache is refreshed before its content is read, so rows and headers match the
			// cache at this notification.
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
			// The cache is cleared first. The table then keeps one row of empty strings, as wide
			// as the old first row: three columns give one row of three empty cells. With no rows,
			// the row data is left as it is.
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
	
	public static void main(String[] args) {
		Cacheable cache = new Cacheable(){
			public void addListener(CacheListener cacheListener) {}
			public void notifyListeners(Cacheable cacheNotifier) {}
			public void clear() {}
			public void refresh() {}
			public CacheContentDescription getContentObject() {
				int rows = 2;
				int cols = 2;
				String[] headers =  {"id", "ext_query"};
				String str1 = "A quick brown fox jumps over a lazy cat!";
				String str2 = "To be or not to be that is the question!";
				// str3 is 240 characters and data is 480, long enough to be cut short in the cell
				// and opened in the detached editor.
				String str3 = str1+str2+str1+str2+str1+str2;
				String data = str3 + str3;
				Object[][] rowData =  {
					new String[] {"1",  data},
					new String[] {"2", data},
				};
				CacheContentDescription contentObj =
					new CacheContentDescription(headers, rowData);
				// Column 0, "id", is the ID column, so it gets the capped, non-resizable width.
				contentObj.setIDColumn(0);
				return contentObj;
			}
			public void remove() {}
			public boolean hasNext() {
				return false;
			}
			public Object next() {
				return null;
			}
		};
		CacheViewerFrame frame = new CacheViewerFrame("Test viewer", cache);
		// Replaces HIDE_ON_CLOSE, so closing the test window disposes it instead of hiding it.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.display();
	}
}
