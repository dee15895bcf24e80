/*
 * Replays a four-row trace and checks the table that View.maketab builds over a TableSorter.
 * Header clicks cycle a column through ascending, descending and unsorted. The Mem and Alert
 * columns sort by value. The renderer paints alert colours and row stripes. The cursor turns to a
 * hand over the node column, and a double click on a node cell sends a node request.
 */
package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 6: the tables View.maketab builds, sorted through TableSorter. */
class TableTest {
	static JTable t;
	static TableSorter ts;
	static String first;

	@BeforeAll
	static void replay() throws Exception {
		Replay.start(String.join("\n",
			"V 1 1 rac3", "H Cluster",
			"F 1 Node:%s CPU:%5.1f Mem:%d Alert",
			"r + alpha 12.5 2048", "r + beta 55.0 4096", "r + gamma 30.2 1024", "r + delta 30.2 512",
			"s 1 -1",
			"V .",
			"A + 1 2 3:down", "A + 1 0 1:warm", "A + 1 0:1 =12.5 2:hot", ""));
		t = View.getformat(1).mytable;
		ts = (TableSorter) t.getModel();
		first = col0();
	}

	static String col0() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < t.getRowCount(); i++) b.append(t.getValueAt(i, 0)).append(' ');
		return b.toString().trim();
	}

	static void mouse(JComponent c, int id, Rectangle at, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0,
			at.x + at.width / 2, at.y + at.height / 2, clicks, false, MouseEvent.BUTTON1)));
	}

	/** background and foreground of a cell as the renderer paints it */
	static Color[] paint(int r, int c) throws Exception {
		Color[] rgb = new Color[2];
		SwingUtilities.invokeAndWait(() -> {
			Component p = t.prepareRenderer(t.getCellRenderer(r, c), r, c);
			rgb[0] = p.getBackground();
			rgb[1] = p.getForeground();
		});
		return rgb;
	}

	static void clickHeader(int col) throws Exception {
		mouse(t.getTableHeader(), MouseEvent.MOUSE_CLICKED, t.getTableHeader().getHeaderRect(col), 1);
	}

	@Test
	void headerClicksSort() throws Exception {
		assertEquals("beta gamma delta alpha", first, "s 1 -1: CPU descending, ties in input order");
		// Putting the sort on column 1 means the first click on column 0 is a new column and
		// starts ascending.
		ts.setSortingStatus(1, -1);
		clickHeader(0);
		assertEquals("alpha beta delta gamma", col0());
		clickHeader(0);
		assertEquals("gamma delta beta alpha", col0());
		clickHeader(0);
		// The third click on the same column steps the direction from -1 to 0, so rows come back
		// in model order.
		assertEquals("alpha beta gamma delta", col0(), "third click: unsorted");
		clickHeader(2);
		// Mem values are Numbers and compare through Double.compare: 512, 1024, 2048, 4096 gives
		// delta, gamma, alpha, beta.
		assertEquals("delta gamma alpha beta", col0(), "Mem by number");
		clickHeader(3);
		// beta and delta have no value in the Alert column and come first in model order; alpha
		// with level 1 comes before gamma with level 3.
		assertEquals("beta delta alpha gamma", col0(), "Alert by level, empty first");
		// View row 3 is gamma, which modelIndex maps back to model row 2.
		assertEquals(2, ts.modelIndex(3));
	}

	@Test
	void cellsShowAlertColoursAndOpenNodes() throws Exception {
		ts.setSortingStatus(0, 0);
		// Unsorted, row 0 is alpha, whose CPU cell carries the level 2 alert, so it is painted in
		// that level's mark colour with white text.
		assertArrayEquals(new Color[] { Alert.mark[2], Color.white }, paint(0, 1));
		assertEquals(Alert.mark[3], paint(2, 3)[0]);
		// Rows 1 and 2 have no alert in the Mem column, so their differing backgrounds can only
		// come from the stripes.
		assertNotEquals(paint(1, 2)[0], paint(2, 2)[0], "stripes");

		mouse(t, MouseEvent.MOUSE_MOVED, t.getCellRect(1, 0, true), 0);
		assertEquals(Cursor.HAND_CURSOR, t.getCursor().getType());
		mouse(t, MouseEvent.MOUSE_MOVED, t.getCellRect(1, 1, true), 0);
		assertEquals(Cursor.DEFAULT_CURSOR, t.getCursor().getType());

		// Ascending CPU gives alpha 12.5, gamma 30.2, delta 30.2, beta 55.0. The tie keeps model
		// order because Arrays.sort on objects is stable, so view row 1 is gamma.
		ts.setSortingStatus(1, 1);	// gamma is second by CPU
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The node request is printed to System.out, which is captured for the double click and
		// restored in finally.
		System.setOut(new PrintStream(b, true));
		try {
			mouse(t, MouseEvent.MOUSE_CLICKED, t.getCellRect(1, 0, true), 2);
		} finally {
			System.setOut(out);
		}
		assertTrue(b.toString().contains("SEND N gamma"), b.toString());
	}
}
