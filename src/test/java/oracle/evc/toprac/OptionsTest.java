/*
 * Checks run.parse_args and how the program starts: options fill run.curr and the run flags, and
 * malformed options return false. Env's jdk15 field must hold on a version string with no minor
 * part. A separately launched program must exit 0 on help, 1 on an option error, and 0 when the
 * shell's input ends.
 */
package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

/** Job 1: options and how the program starts and stops on them. */
class OptionsTest {
	static boolean parse(String... a) {
		// cli_mode is reset so that a mode set by an earlier parse does not carry into this one.
		run.cli_mode = 0;
		return run.parse_args(a, 1);
	}

	@Test
	void optionsSetParameters() {
		assertTrue(parse("-m", "n1", "-r", "5", "-H", "2", "-W", "3", "-D", "2", "-d", "1:02:03", "-i"));
		Params p = run.curr;
		assertEquals("n1", p.master_nodename);
		assertEquals(5000, p.u_ms);
		assertEquals(5000, p.h_ms, "-H is floored at the refresh rate");
		assertEquals(3000, p.maxpoll_ms);
		assertEquals(2, run.debug);
		// The value 1:02:03 is 3600 + 120 + 3 = 3723 seconds.
		assertEquals(3723, p.start_sec);
		assertTrue(run.flag(run.OPT_CLI) && run.flag(run.OPT_DATE));
		assertTrue(parse("-f", "name"));
		assertEquals("name", p.source);
	}

	@Test
	void badOptionsFail() {
		assertFalse(parse("-f"));
		// -f with -d is refused here, and the second launch below checks the same refusal's
		// message.
		assertFalse(parse("-f", "x", "-d", "0:10"));
		assertFalse(parse("-r", "abc"));
		assertFalse(parse("-d", "1:xx"));
		assertFalse(parse("-d", "abc"));
	}

	@Test
	void startsOnAVersionWithNoMinor() throws Exception {
		String v = System.getProperty("java.version");
		System.setProperty("java.version", "17");
		try {
			URL classes = new File(System.getProperty("basedir"), "target/classes").toURI().toURL();
			// A class loader with a null parent loads Env afresh from target/classes, so its
			// static initializer runs again under the faked java.version of "17".
			Class<?> env = Class.forName("oracle.evc.util.Env", true, new URLClassLoader(new URL[] { classes }, null));
			assertTrue(env.getField("jdk15").getBoolean(null));
		} finally {
			// The real version is restored even when the load fails, so later tests see the JVM's
			// own value.
			System.setProperty("java.version", v);
		}
	}

	static ProcessBuilder java(String... a) {
		String[] c = new String[4 + a.length];
		c[0] = System.getProperty("java.home") + "/bin/java";
		c[1] = "-cp";
		c[2] = new File(System.getProperty("basedir"), "target/classes").getPath();
		c[3] = "oracle.evc.toprac.run";
		System.arraycopy(a, 0, c, 4, a.length);
		return new ProcessBuilder(c).redirectErrorStream(true);
	}

	@Test
	void helpExitsZeroAndErrorsExitOne() throws Exception {
		Process h = java("-h").start();
		String s = new String(h.getInputStream().readAllBytes());
		assertEquals(0, h.waitFor());
		assertTrue(s.contains("usage: toprac"), s);
		Process e = java("-f", "x", "-d", "0:10").start();
		s = new String(e.getInputStream().readAllBytes());
		assertEquals(1, e.waitFor());
		assertTrue(s.contains("?E: Cannot use -f with -d"), s);
		// the shell ends at the end of its input
		Process q = java("-i", "-f", "none").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		q.getOutputStream().close();
		boolean ended = q.waitFor(20, java.util.concurrent.TimeUnit.SECONDS);
		// The child is destroyed whether or not it ended, so a hung shell cannot outlive the test;
		// exitValue is read only after ended has been asserted.
		q.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, q.exitValue());
	}
}
