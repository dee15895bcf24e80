package oracle.evc.toprac;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

// Colorized renderer of a cell in table view.
// Paint the cell in versicolor ( alertful) style

class Mycell extends JLabel implements TableCellRenderer {
	format data;
	Params curr;
	TableSorter ts = null; //set it on 1st shot
	Color cell_bg1 = null, cell_bg2 = null;
	/**
	 * The sorter and both stripe colors are fixed on the first render. Later background changes
	 * are not picked up.
	 */
	boolean check = true;

	public Mycell(format data_) {
		data = data_;
		curr = run.curr;
		setOpaque(true); //MUST do this for background to show up.
		setFont(data.mytable.getFont());
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object val,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		String astext = "";
		Alert why = null;
		int a = 0;
		Color this_bg = null;
		int alert_row = row;
		if (check) {
			TableModel tm = table.getModel();
			if (tm instanceof TableSorter)
				ts = (TableSorter) tm;
			cell_bg1 = table.getBackground();
			float[] rgb = cell_bg1.getRGBColorComponents(null);
			for (int t = 0; t < 3; t++)
				rgb[t] *= curr.strip_luminance;
			cell_bg2 = new Color(rgb[0], rgb[1], rgb[2]);
			check = false;
		}
		if (curr.hstrip) {
			// Stripes follow view rows, so they stay regular after sorting.
			this_bg = (row % 2 == 0) ? cell_bg1 : cell_bg2;
		} //pretty make the striped table
		else
			this_bg = cell_bg1;

		// Alerts are stored by model column and row, so view indexes are mapped back before
		// lookup. Otherwise colors would stick to screen positions after reordering or sorting.
		int col_index = table.convertColumnIndexToModel(column);
		if (ts != null)
			alert_row = ts.modelIndex(row);

		if (val != null) {
			if (val instanceof String) {
				astext = val.toString();
				setHorizontalAlignment(CENTER);
			} else
				if (val instanceof Alert) {
					why = (Alert) val;
				} else {
					astext = data.ascii(col_index, alert_row);
					setHorizontalAlignment(RIGHT);
				}
		}
		// A cell without its own Alert takes the alert kept for that row and column.
		if (why == null) {
			row rr = data.rows[alert_row]; // maybe null at the end of Rows array
			if (rr != null)
			if (rr.alert != null)
				why = rr.alert[col_index];
		}

		if (why != null) {
			a = why.ival;
			if (a > 0) this_bg = why.rgb;
		}
		this.setBackground(this_bg);
		// Orange, Red and Gray backgrounds get white text. Yellow and no alert keep black.
		if (a > 1)
			setForeground(Color.white);
		else
			setForeground(Color.black);
		this.setText(astext);

		return this;
	}
}
