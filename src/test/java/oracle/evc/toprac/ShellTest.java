/*
 * Drives the command shell through Replay.cmd after replaying a trace with a cluster view and a
 * node view. Each terminal command's output is matched by a fragment. Usage errors must leave
 * System.out as it was. A window's command field runs commands into its dialog memo, and a quit
 * there closes that view, so a later node request is sent again.
 */
package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.evc.util.Env;

/** Jobs 4 and 5: the terminal shell and the command field of each window. */
class ShellTest {
	static run r;

	@BeforeAll
	static void replay() throws Exception {
		r = Replay.start(String.join("\n",
			"G rac3 3 1 10 10:00:00",
			"V 1 1 rac3", "H Cluster rac3", "F 1 Node:%s CPU:%5.1f Alert", "r + alpha 12.5", "V .",
			"A + 1 0:1 =12.5 2:cpu_high",
			"V 2 2 beta", "H Node beta", "F 2 Device:%s Reads:%d", "r + sda 120", "V .", ""));
	}

	static void has(String c, String want) {
		String s = Replay.cmd(r, c, null);
		assertTrue(s.contains(want), c + ": " + s);
	}

	@Test
	void terminalCommands() {
		String s = Replay.cmd(r, "list views", null);
		assertTrue(s.contains("1: Cluster \"rac3\"") && s.contains("2: Node \"beta\""), s);
		has("list nodes", "Node \"beta\" Up");
		has("list alerts", "cpu_high");
		has("list inputs", "t.trc\" closed");
		s = Replay.cmd(r, "dump 1", null);
		assertTrue(s.contains("Dump of view 1") && s.contains("alpha 12.5"), s);
		has("dump 9", "?E: View 9 not found");
		has("dump alerts", "dumped");
		// The threads command prints the thread group tree, which must include a group named IPD.
		has("threads", "Thread Group: IPD");
		Replay.cmd(r, "show grid", null);
		assertTrue(View.getformat(1).mytable.getShowHorizontalLines());
		Replay.cmd(r, "show nostrip", null);
		assertFalse(run.curr.hstrip);
		// time prints a tab, then a date in year-month-day form, then the rest of the line.
		assertTrue(Replay.cmd(r, "time", null).matches("\t\\d{4}-\\d\\d-\\d\\d .*\\s*"));
		has("memory", "Memory total");
		has("gc", "collecting");
		Replay.cmd(r, "Debug 2", null);
		assertEquals(2, run.debug);
		has("node gamma", "SEND N gamma");
		has("device beta sdb", "SEND X beta sdb");
		has("?", "Display Node View");
		has("??", "internal diagnostics");
		has("q", "qu*it");
		has("bogus", "Command ignored");
		// cli_cmd returns false for quit and true for the commands above.
		assertFalse(r.cli_cmd("quit", null, System.out, System.err));
	}

	@Test
	void usageErrorsLeaveOutputOnTheTerminal() {
		PrintStream out = System.out;
		for (String c : new String[] { "list", "show", "device" }) {
			has(c, "Usage");
			// Each bare command prints its usage and must not leave System.out redirected, so
			// output after the error still reaches the terminal.
			assertSame(out, System.out, c);
		}
	}

	@Test
	void windowCommandField() throws Exception {
		View v2 = View.getview(2);
		Dialog d = Replay.dialog(v2);
		SwingUtilities.invokeAndWait(() -> {
			d.inp_tf.setText("device sdb");
			// actionPerformed is called on the event thread with a null event, as the field's own
			// action would run it, after the text is set.
			d.actionPerformed(null);
		});
		assertTrue(d.memo.getText().contains("SEND X beta sdb"), d.memo.getText());
		has("node beta", "already in the UI");
		javax.swing.JFrame f = Env.getFrame(v2.W);
		SwingUtilities.invokeAndWait(() -> {
			d.inp_tf.setText("quit");
			d.actionPerformed(null);
		});
		Replay.settle();
		// After quit the view drops its window and is Closed, so node beta no longer counts as
		// shown and the request is sent again.
		assertNull(v2.W);
		assertEquals(View.Closed, v2.stat);
		assertFalse(f.isVisible());
		has("node beta", "SEND N beta");
	}
}
