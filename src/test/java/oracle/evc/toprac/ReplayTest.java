/*
 * Replays one trace through Replay.start and checks what it leaves behind. It covers the logger
 * version, the first view's window and its header text with variables filled in, and the table
 * rows in CPU order. It also checks cell alerts, the dialog memo, a node marked down and the
 * closed reader. A second view that has no header line must still open, and a later G line must
 * drop every view without waiting on the event thread.
 */
package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oracle.evc.io.IO;
import oracle.evc.util.Env;

/** Job 2: a trace file replayed through fread and crfParser. */
class ReplayTest {
	static final String TRACE = String.join("\n",
		"# sample",
		"G rac3 3 1 10 10:00:00 ",
		"V 1 1 rac3",
		"D cluster=rac3 load:%5.1f=12.5",
		"d seen:%d=1",
		"v cluster=rac4",
		"H Cluster $cluster load $load seen $seen",
		"F 1 Node:%s CPU:%5.1f Mem:%d Alert",
		"r + alpha 12.5 2048",
		"r + beta 55.0 4096",
		"r + gamma 30.2 1024",
		"r + delta 1.0 1",
		"s 1 -1",
		"V .",
		"K",
		"U 1 1:1:61.5 load=20.0 seen=2 .",
		"A + 1 0:1 =44.0 2:cpu_high",
		"A + 1 1:1 =62.0 1:beta_busy",
		"U 1 r = 1 beta 62.0 4096",
		"no async_alerts",
		"U 1 r = 0 alpha 9.5 2000 .",
		"U 1 r - 3",
		"A + 1 2 3:gamma_down",
		"A + 1 0:2 =4000 1",
		"m 2 disk full",
		"N - gamma",
		// a view with no header line, its row and alerts set before its window opens
		"V 2 2 beta", "F 2 Device:%s Reads:%d Alert", "r = 0 sda 120;2 1", "A + 2 0 3:down", "V .",
		"");

	@Test
	void replaysTraceIntoView() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Standard error is captured while the trace plays, so any exception text printed by the
		// reader or parser fails the assertion below.
		System.setErr(new PrintStream(b, true));
		run r;
		try {
			r = Replay.start(TRACE);
		} finally {
			System.setErr(err);
		}
		assertFalse(b.toString().contains("exception"), b.toString());
		assertEquals(", Logger V1.10", run.curr.dver);
		View v = View.getview(1);
		assertEquals("rac3", v.name);
		assertEquals(View.Cluster, v.kind);
		assertTrue(Env.getFrame(v.W).isVisible());
		assertTrue(((JTextArea) v.W.getComponent(0)).getText().contains("Cluster rac4 load  20.0 seen 2"));

		format f = View.getformat(1);
		JTable t = f.mytable;
		assertEquals(3, t.getRowCount(), "r - 3 drops the last row");
		// sorted by CPU descending, re-sorted by the "." of the update lines
		assertEquals("beta", t.getValueAt(0, 0));
		// beta was replaced with CPU 62.0 and alpha with 9.5, and r - 3 dropped delta, so
		// descending CPU gives beta 62.0, gamma 30.2, alpha 9.5.
		assertEquals(62.0f, t.getValueAt(0, 1));
		assertEquals("gamma", t.getValueAt(1, 0));
		assertEquals("alpha", t.getValueAt(2, 0));
		assertEquals(9.5f, t.getValueAt(2, 1));

		// alerts: a replaced row keeps its alerts, unless "no async_alerts" came first
		assertEquals(1, f.rows[1].alert[1].ival);
		assertNull(f.rows[0].alert[1]);
		assertEquals(4000, f.rows[0].col[2]);
		assertEquals(1, f.rows[0].alert[2].ival);
		assertEquals(3, ((Alert) f.rows[2].col[3]).ival);
		assertFalse(run.curr.keep_alerts);

		String memo = Replay.dialog(v).memo.getText();
		assertTrue(memo.contains("for Node \"alpha\", CPU = 44.0"), memo);
		assertTrue(memo.contains("cpu_high"));
		assertTrue(memo.contains("ERROR:  disk full"));
		assertTrue(Node.obtain("gamma").down);
		assertEquals(IO.closed, v.reader.istat());

		format f2 = View.getformat(2);
		assertTrue(Env.getFrame(f2.V.W).isVisible());
		assertEquals(1, f2.mytable.getRowCount());
		assertEquals(2, f2.rows[0].alert[1].ival, "r = row value;alert: on that row's column");
		assertEquals(3, ((Alert) f2.rows[0].col[2]).ival);

		// a new G drops the views, also one whose window the busy event thread has not made yet
		SwingUtilities.invokeLater(() -> { try { Thread.sleep(500); } catch (InterruptedException e) {} });
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			for (String ln : new String[] { "V 3 3 sda", "V .", "G rac3 3 1 10 10:00:00" }) r.input.P.parse(ln);
		});
		assertNull(View.getview(3));
		assertNull(View.getview(1));
	}
}
