package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules of the input lines, fed through crfParser.parse as the reader calls it. */
class ParserRulesTest {
	static run r;
	static long took;

	@BeforeAll
	static void replay() throws Exception {
		long t0 = System.currentTimeMillis();
		r = Replay.start(String.join("\n",
			"V 1 1 c", "H c",
			"F 1 Node:%s CPU:%5.1f Mem:%d Alert",
			"r + alpha 12.5 2048", "r + beta 55.0 4096", "r + gamma 30.2 1024",
			"V .",
			"E access denied", "D after=1", ""), "-W", "5");
		took = System.currentTimeMillis() - t0;
	}

	static void parse(String ln) { r.input.P.parse(ln); }

	@Test
	void errorLineEndsInput() {
		assertTrue(took < 4000, "E closes the reader before the -W time");
		assertSame(def.blank, def.find(null, "after"));
	}

	@Test
	void updateLinesTakeTheMacroFormatAndPaceEachStep() {
		parse("D n=abc");
		parse("D n:%d=5");
		run.curr.u_ms = 100;
		r.input.P.tlast = System.currentTimeMillis();
		long t0 = System.currentTimeMillis();
		parse("U 1 n=6 0:2:1 0:2:2 0:2:3 0:2:4 0:2:5");
		long t = System.currentTimeMillis() - t0;
		run.curr.u_ms = 1;
		assertEquals(6, def.find(null, "n").val);
		assertTrue(t < 1000, "five steps of 100 ms: " + t);
	}

	@Test
	void alertRowAndSortLines() throws Exception {
		format f = View.getformat(1);
		View v = f.V;

		// A + fid r:c: row r, column c
		parse("A + 1 0:1 =44.0 2:cpu_high");
		assertEquals(44.0f, f.rows[0].col[1]);
		assertEquals("beta", f.rows[1].col[0]);
		assertEquals(2, f.rows[0].alert[1].ival);
		assertTrue(Replay.dialog(v).memo.getText().contains("for Node \"alpha\", CPU = 44.0"));
		assertTrue(Replay.cmd(r, "list alerts", null).contains("Node \"alpha\""));

		// a level of 0 clears the cell's alert, and the rest of the line still applies
		parse("A A 1 0:1 =45.0");
		assertEquals(45.0f, f.rows[0].col[1]);
		assertNull(f.rows[0].alert[1]);
		parse("A + 1 1:1 =70.0 3");
		parse("r = 1 beta 61.0;0 4001");
		assertEquals(61.0f, f.rows[1].col[1]);
		assertNull(f.rows[1].alert[1]);
		assertEquals(4001, f.rows[1].col[2]);

		// s fid [-]col
		parse("s 1 -1");
		assertEquals(1, f.sortcol);
		assertEquals(-1, f.sortdir);
		parse("s 1 -0");
		assertEquals(0, f.sortcol);
		assertEquals(-1, f.sortdir);
		parse("s 1 2");
		assertEquals(2, f.sortcol);
		assertEquals(1, f.sortdir);

		// r - n: a missing row hides none; the last row shrinks the table
		parse("r - 3");
		assertEquals(3, f.mytable.getRowCount());
		parse("r - 2");
		assertEquals(2, f.mytable.getRowCount());
		assertEquals(2, f.nofrows);
		// r + past the end of a shown table grows it
		Replay.settle();
		parse("r + delta 1.0 1");
		Replay.settle();
		assertEquals(3 * f.mytable.getRowHeight(), f.mytable.getPreferredSize().height);
	}
}
