/*
 * Ties an alert to a format table row, or to one cell of that row when xcol is 0 or more, and
 * reports it through that table's view. reason() stores the text through Alert and then prints it
 * while holding the view's session lock, redirecting output to V.myout when the view has one.
 * get_subject reads the row at yrow and uses 's'-typed columns to fill what and who, and the
 * alerted column to fill attrib and val; nn() then includes these in the alert's label. listall
 * walks every View under View.vsync and checks each entity's held count against the alerts its
 * ring actually lists.
 */
package oracle.evc.toprac;

import oracle.evc.util.std;

// Alert for a table cell or row
class CellAlert extends Alert {
	/**
	 * fid is copied out of fmt so that it survives unhook, which clears fmt.
	 */
	public int fid, xcol, yrow;
	format fmt;
	public CellAlert(int a, format f) {
		super(a);
		fmt = f;    //maybe null, then just print reason
		xcol = -1;  // indicates complete row, default
		if(fmt != null) fid = fmt.fid;
	}

	protected void unhook() {
		super.unhook();
		// With fmt cleared, nn() and dump() stop adding table details for this alert.
		fmt = null;
	}

	public void reason(String[] msg, int s) {
		super.reason(msg, s);
		if (fmt == null)
			System.err.printf("E? Alert %d not associated with any table\n", ord);
		else {
			View V = fmt.V;
			run R = V.session;
			// Holding the session lock keeps the redirect, print and restore together, so other
			// code that locks the same run cannot interleave output.
			synchronized(R) {
				if(V.myout != null) std.redir(V.myout, V.myout);
				int m = 0;
				boolean top = true;
				// m advances on every line, including empty ones, so printed numbers match the
				// original positions; with an empty second line, the output shows 1 and 3.
				for (int y = 0; y < this.msg.length; y++, m++) {
					if (top) {
						System.out.print(nn());
						top = false;
					}
					if (this.msg[y].length() > 0) {
						System.out.printf("\n  %2d: %s", m + 1, this.msg[y]);
					}
				}
				System.out.println();
				if(V.myout != null) std.restore();
			} //unlock the mutex
		}
	}

	public void get_subject() {
		// Assign what, who, val, attrib.
		if (fmt == null) return;
		// yrow must already point at a row of fmt. A null row leaves the subject fields unchanged.
		if (fmt.rows[yrow] == null)    return;
		boolean table_level = false;
		// If the alerted column is itself an 's' column, the cell names the entity. Otherwise the
		// first 's' column names the entity, and the alerted column supplies attrib and val.
		if (xcol >= 0) {
			if (fmt.T[xcol] == 's') {
				what_who(xcol);
				attrib = "";
				val = null;
			} else {
				table_level = true;
				what_col();
				attrib = fmt.name[xcol];
				val = fmt.rows[yrow].col[xcol];
			}
		} else
			what_col();
	}

	private void what_col() {
		int x = 0;
		// Finds the first column of type 's'. If there is none, what and who keep their previous
		// values.
		for (x = 0; x < fmt.cols; x++) //find entity column
			if (fmt.T[x] == 's') break;
		if (x < fmt.cols) what_who(x);
	}

	private void what_who(int x) {
		what = fmt.name[x];
		who = fmt.rows[yrow].col[x].toString();
	}

	public static Alert most_recent(int id, int row, int col) {
		return null;
	}
	public static void listall(boolean rpt) {
		int tal_al=0, c = 0;
		synchronized (View.vsync) {
		for (View v = View.allViews; v != null; v = v.next) {
			for (Entity e : v.alerts_byobj.values()) {
				c += 1;
				tal_al += e.held;     // alerts kept by entity
				System.out.printf(
					"\nView %s, %s \"%s\", Alerts: %d\n",
					v.nn(),
					e.kind, e.name,
					e.total);
				// ringlist returns the number of non-null slots it explained. A mismatch with held
				// is reported but not corrected.
				int z = e.aring.ringlist("\t", rpt);
				if (z != e.held)
					System.out.printf(
					"inconsistent #of alerts: %d %d\n",
					e.held, z);
				
			}
		}
		} //VIEWS unlocked
		// The summary prints only when at least one entity still holds alerts.
		if (tal_al > 0)
			System.out.printf(
				"\nTotal count of alerts: %d, %d kept by %d entities in the UI\n",
				allalerts, tal_al, c);
	}

	public final String nn() {
		StringBuilder ss = new StringBuilder();
		ss.append(String.format("Alert %d %s", ord, name[ival]));
		if (fmt != null) {
			if (who != null)
				ss.append( String.format(",  for %s \"%s\"", what, who));
			if (val != null)
				ss.append(", ").append(attrib).append(" = ").append(val.toString());
		}
		return ss.toString();
	}
	public final String dump() {
		StringBuilder ss = new StringBuilder(super.dump());
		if(fmt != null) {
			ss.append("  f_").append(fid).append(" [");
			if(xcol >= 0) ss.append(xcol);
			ss.append(",").append(yrow).append(']');
		}
		return ss.toString();
	}
}
