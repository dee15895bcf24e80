package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import oracle.evc.io.IO;

/**
 * Test helper: replays trace lines through fread and crfParser as run joins them, and reads back
 * what the program shows.
 */
class Replay {
	/** starts the file input on the trace, as "-f t -W 1 -r 0" plus opts, and waits until it closes */
	static run start(String trace, String... opts) throws Exception {
		Path d = Files.createTempDirectory("trc");
		Files.writeString(d.resolve("t.trc"), trace);
		run.curr.dir = d.toString();
		String[] a = new String[6 + opts.length];
		System.arraycopy(new String[] { "-f", "t", "-W", "1", "-r", "0" }, 0, a, 0, 6);
		System.arraycopy(opts, 0, a, 6, opts.length);
		assertTrue(run.parse_args(a, 1));
		run r = new run(Params.title);
		waitFor(() -> r.input.istat() == IO.closed);
		settle();
		return r;
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !c.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	/** lets the event thread build and open pending windows */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> {});
			Thread.sleep(50);
		}
	}

	static Dialog dialog(View v) {
		for (Component c : v.W.getComponents())
			if (c instanceof Dialog) return (Dialog) c;
		return null;
	}

	/** output of one command line as the shell runs it */
	static String cmd(run r, String c, View anchor) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(b, true);
		r.cli_cmd(c, anchor, p, p);
		return b.toString();
	}
}
