/*
 * Adapts a format's row array and column metadata to a Swing table model with nofrows rows and
 * cols columns. It also listens for mouse moves and clicks on that table. Cell values come from
 * row.col. Alert columns default to Alert.no_alert, numbers pass through, and other values are
 * rendered by format.ascii. A clicked view position is mapped back to model indices, through the
 * TableSorter when the table uses one, before the format is asked for a cell hypothesis. A table
 * must be attached before mouse events arrive, since the handlers use it.
 */
package oracle.evc.toprac;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
    Table model over the rows and columns of a format; also handles mouse events of its table
*/
class view_tab extends AbstractTableModel implements  MouseListener, MouseMotionListener
{
final static Cursor arrow = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
final static Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    format data=null;
    JTable table=null; // associated JTable
    TableSorter ts=null;
    Cursor shape=null;
    public view_tab(format t){ 
	data = t;
	table = data.mytable;	/* may be null */
	// A sorter is remembered only when the table's model is a TableSorter, since only then do view
	// rows differ from model rows.
	if (table != null) { shape = table.getCursor(); TableModel m = table.getModel(); if (m instanceof TableSorter) ts = (TableSorter) m; }
    }
    /**
     * Also stores the table back into the format, so both sides refer to the same JTable.
     */
    public void  setTable(JTable h){ table = h;  data.mytable= table;
	TableModel m = table.getModel(); if (m instanceof TableSorter) ts = (TableSorter) m;
	}
    public int getColumnCount() { return data.cols; }
    public int getRowCount() { return data.nofrows; }
    // getValueAt(0..nofrows, 0...cols)
    public Object getValueAt(int row, int col) {
	Object ret = null;    	
	row rw = data.rows[row];
	// A row not yet filled shows no_alert in alert columns and null elsewhere.
	if (rw == null) { 
		if (data.T[col]=='A') ret = Alert.no_alert; 
		return ret;}
	if (rw.col == null) return null;
	if (rw.col[col] == null) return null;
	Object v = rw.col[col];
	if(data.T[col] == 'A'){
		if (v== null) v = Alert.no_alert;
		ret = v;
	}
	else if ( v instanceof Integer || v instanceof Float ) ret =  v;
		else ret = data.ascii(col,row);
	return ret;
    }
    public String getColumnName(int column) { 
	  return data.name[column];
	}
    public Class getColumnClass(int col) {
	// The class is taken from row 0 only. An empty first row gives Alert for 'A' columns and
	// String for the rest.
	Object valueAt = getValueAt(0, col);
	return valueAt != null ? valueAt.getClass() : "".getClass();
	}

    public void mouseMoved(MouseEvent e) { mark(e); }
    public void mouseDragged(MouseEvent e) { mark(e); }
    public void mouseEntered(MouseEvent e) { return; }
    public void mouseExited(MouseEvent e){ return; }
    public void mousePressed(MouseEvent e) { return; }
    public void mouseReleased(MouseEvent e) { return; }
    /* handler for double-click: show the cell hypothesis */
    public void mouseClicked(MouseEvent e){
	// Only double-clicks (count 2 or more) act.
	if ( e.getClickCount() >= 2) {	
		Point p = e.getPoint();
		int cx= table.columnAtPoint(p);
		int cy= table.rowAtPoint(p);
		int mr = cy;
		if (ts != null) mr = ts.modelIndex(cy);
		int mc = table.convertColumnIndexToModel(cx);
		// columnAtPoint and rowAtPoint give -1 outside the cells, so clicks there are ignored.
		if (mc > -1 && mr > -1) { data.cell_hypothesis(mc, mr); }
	}
    }
    // hand cursor over active columns, arrow elsewhere
    void mark(MouseEvent e) {
		Point p = e.getPoint();
		int cx= table.columnAtPoint(p);
		int mc = table.convertColumnIndexToModel(cx);
	if (mc > -1) {
		// Columns marked in data.act get the hand cursor. The cached shape avoids calling
		// setCursor on every move; it starts null when no table existed at construction.
		Cursor s=  data.act[mc]? hand: arrow;
		if ( shape != s ) { table.setCursor(s); shape = s; }
	}
    }
}
