package oracle.evc.toprac;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Model of a view's JTable: shows the rows of the wrapped model in the order of one column.
 * Status 1 sorts ascending, -1 descending, 0 keeps the model's order. The order is worked out
 * again after fireTableDataChanged() or when the model's row count changes.
 */
public class TableSorter extends AbstractTableModel {
	TableModel model;
	int col = -1, dir = 0;
	int[] order = null;		// view row -> model row, null until worked out
	Map<Class, Comparator> cmps = new HashMap<Class, Comparator>();

	public TableSorter(TableModel model) {
		this.model = model;
	}

	/**
	 * A click on a column header sorts by that column; clicks on the same column go ascending,
	 * descending, then unsorted.
	 */
	public void setTableHeader(final JTableHeader h) {
		h.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int c = h.columnAtPoint(e.getPoint());
				if (c < 0) return;
				c = h.getColumnModel().getColumn(c).getModelIndex();
				setSortingStatus(c, (c != col || dir == 0) ? 1 : (dir > 0) ? -1 : 0);
			}
		});
	}

	public void setColumnComparator(Class c, Comparator cmp) {
		cmps.put(c, cmp);
		fireTableDataChanged();
	}

	public void setSortingStatus(int column, int status) {
		dir = Integer.signum(status);
		col = (dir == 0) ? -1 : column;
		fireTableDataChanged();
	}

	public int modelIndex(int viewRow) {
		return order()[viewRow];
	}

	public void fireTableDataChanged() {
		order = null;
		super.fireTableDataChanged();
	}

	int[] order() {
		int[] o = order;
		int n = model.getRowCount();
		if (o != null && o.length == n) return o;
		Integer[] ix = new Integer[n];
		for (int i = 0; i < n; i++) ix[i] = i;
		if (col >= 0 && col < model.getColumnCount())
			Arrays.sort(ix, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return dir * cmp(model.getValueAt(a, col), model.getValueAt(b, col));
				}
			});
		o = new int[n];
		for (int i = 0; i < n; i++) o[i] = ix[i];
		return order = o;
	}

	// empty cells first; a registered comparator for the value's class or a superclass
	int cmp(Object a, Object b) {
		if (a == null || b == null) return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		for (Class c = a.getClass(); c != null; c = c.getSuperclass())
			if (cmps.containsKey(c)) return cmps.get(c).compare(a, b);
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		return a.toString().compareTo(b.toString());
	}

	public int getRowCount() { return model.getRowCount(); }
	public int getColumnCount() { return model.getColumnCount(); }
	public String getColumnName(int c) { return model.getColumnName(c); }
	public Class getColumnClass(int c) { return model.getColumnClass(c); }
	public Object getValueAt(int r, int c) { return model.getValueAt(modelIndex(r), c); }
}
