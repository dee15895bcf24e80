/*
 * Collects process-wide helpers around a static initializer that reads java.version and os.name
 * once into JDK and OS flags. The time formatters share four SimpleDateFormat instances and lock
 * on one before each use, because a format object keeps mutable state between calls. Other helpers
 * locate frames and icons, look up the host name and process id, and report heap use through std's
 * chained builder.
 */
package oracle.evc.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public final class Env {
	public static final Toolkit TK = Toolkit.getDefaultToolkit();

	public static final SimpleDateFormat y_ms_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static final SimpleDateFormat h_ms_FMT = new SimpleDateFormat("HH:mm:ss.SSS");
	public static final SimpleDateFormat m_ms_FMT = new SimpleDateFormat("mm:ss.SSS");
	public static final SimpleDateFormat m_s_FMT = new SimpleDateFormat("mm:ss");

	public static final Dimension Screen = TK.getScreenSize();

	public static boolean on_mswin = false;
	public static boolean on_sunos = false;
	public static boolean on_solaris = false;
	public static boolean on_linux = false;
	public static final boolean jdk15;
	public static boolean jdk14 = false;
	public static boolean jdk12 = false;
	public static boolean jdk11 = false;

	/**
	 * Looks the name up on the system class path first, then falls back to a file URL relative to
	 * the working directory; if no URL results, the frame's icon is left unchanged.
	 */
	public static void set_icon(JFrame jfrm, String name) {
		java.net.URL src = ClassLoader.getSystemResource(name);
		if (src == null) {
			try {
				src = new java.net.URL("file:" + name);
			} catch (java.net.MalformedURLException mfe) {
			}
		}
		if (src != null) {
			Image image = new ImageIcon(src).getImage();
			jfrm.setIconImage(image);
		}
	}

	/**
	 * Walks every ancestor and keeps the last JFrame met, so the outermost frame wins; c itself is
	 * never tested, and null comes back when no ancestor is a JFrame.
	 */
	public static final JFrame getFrame(Component c) {
		JFrame jf = null;
		Component p = c;
		while ((p = p.getParent()) != null) {
			if (p instanceof JFrame) {
				jf = (JFrame) p;
			}
		}
		return jf;
	}

	static {
		String jvm = System.getProperty("java.version");
		String os = System.getProperty("os.name");
		// Only the first three characters are read, e.g. "1.4.2" gives 1.4, so jdk14 is set and
		// jdk15 is not, and "17" gives 17; any value above 1.4 sets only jdk15.
		float vm = Float.valueOf(jvm.substring(0, Math.min(3, jvm.length()))).floatValue();
		// jdk15 is final, so it must be assigned exactly once here, before the other flags are
		// derived from the same parsed version.
		jdk15 = vm > 1.4f;
		if (jdk15) {
			jdk14 = jdk12 = jdk11 = false;
		} else {
			jdk14 = vm > 1.3f;
			jdk12 = vm < 1.3f && vm > 1.1f;
			jdk11 = vm < 1.2f && vm > 1.0f;
		}

		on_mswin = on_sunos = on_solaris = on_linux = false;

		// Only the first matching prefix sets a flag; an os.name matching none of these leaves all
		// four false.
		if (os.startsWith("Win")) {
			on_mswin = true;
		} else if (os.startsWith("SunOS")) {
			on_sunos = true;
		} else if (os.startsWith("Solaris")) {
			on_solaris = true;
		} else if (os.startsWith("Linux")) {
			on_linux = true;
		}
	}

	/**
	 * Uses the same lock as ms(), so a parse and a format never run on y_ms_FMT at the same time.
	 */
	public static final String y_ms(long tm) {
		/**
		 * Print time in % y-M-d H:m:s.S format, e.g. for logging
		 */
		// this FMT synchronization guarantees thread-safety,
		// yet doesn't lock too much...

		synchronized(y_ms_FMT) {
			Date dt = new Date(tm);
			return y_ms_FMT.format(dt);
		}
	}

	public static final String h_ms(long tm) {
		/**
		 * Print time in % H:m:s.S format, e.g. for logging
		 */

		synchronized(h_ms_FMT) {
			Date dt = new Date(tm);
			return h_ms_FMT.format(dt);
		}
	}

	/**
	 * Splits tm into whole seconds and a zero-padded millisecond tail, e.g. 61005 gives ml 5 and
	 * tms 61000, so "01:01" plus ".005"; only minutes and seconds are shown, so 3661000 also
	 * prints "01:01.000". A value of zero or below is returned as its plain number.
	 */
	public static final String m_ms(final long tm) {
		/**
		 * Print time in % m:s.S format, e.g. for logging
		 */

		String ending;

		if (tm <= 0) {
			return "" + tm;
		}

		int ml = (int) (tm % 1000);
		long tms = (tm - ml);

		if (ml < 10) {
			ending = ".00" + ml;
		} else if (ml < 100) {
			ending = ".0" + ml;
		} else {
			ending = "." + ml;
		}

		synchronized(m_s_FMT) {
			Date dt = new Date(tms);
			return m_s_FMT.format(dt) + ending;
		}
	}

	/**
	 * Same result as m_ms(long), but it overwrites the caller's Date with the whole-second time
	 * instead of allocating one.
	 */
	public static final String m_ms(final Date dt, long tm) {
		/**
		 * Print time in % m:s.S format, e.g. for logging Date dt must have been created/new'd upfront to obtain this
		 */

		String ending;

		if (tm <= 0) {
			return "" + tm;
		}

		int ml = (int) (tm % 1000);
		long tms = (tm - ml);

		if (ml < 10) {
			ending = ".00" + ml;
		} else if (ml < 100) {
			ending = ".0" + ml;
		} else {
			ending = "." + ml;
		}

		synchronized(m_s_FMT) {
			dt.setTime(tms);
			return m_s_FMT.format(dt) + ending;
		}
	}

	/**
	 * The remainder is made positive for the tail, while tms keeps the sign: -1500 gives "-1.500",
	 * -500 gives "-0.500", and 0 gives "-0.000". Positive input such as 5000123 formats Date(5000)
	 * with h_ms_FMT and appends ".123".
	 */
	public static final String h_us(long tm) {
		/**
		 * Print time in h:m:s.u format from an argument in microseconds
		 */
		int ml = (int) (tm % 1000);
		long tms = (tm / 1000);
		String ending;

		if (ml < 0) {
			ml = -ml;
		}

		if (ml < 10) {
			ending = ".00" + ml;
		} else if (ml < 100) {
			ending = ".0" + ml;
		} else {
			ending = "." + ml;
		}

		if (tm <= 0) {
			if (tms < 0) {
				return tms + ending;
			} else if (tms == 0) {
				return "-0" + ending;
			}
		}

		Date dt = new Date(tms);
		synchronized(h_ms_FMT) {
			dt.setTime(tms);
			return h_ms_FMT.format(dt) + ending;
		}
	}

	/**
	 * Throws ParseException when the text does not match the yyyy-MM-dd HH:mm:ss.SSS pattern.
	 */
	public static final long ms(String yms_str) throws ParseException {
		// there should be a separate sync lock
		// for each FMT here instead of sync( FMT ):
		synchronized(y_ms_FMT) {
			Date dt = y_ms_FMT.parse(yms_str);
			return dt.getTime();
		}
	}

	/**
	 * Builds a duration string; once a larger unit has been written, z forces zero-padding of the
	 * smaller ones. E.g. 90061001 yields "1d 1:01:01.001", and 5250 yields "5.250".
	 */
	public static String ms2a(long ms_tm) {
		StringBuilder sb = new StringBuilder("");

		boolean z = false;
		int gns = (int) (ms_tm % 1000);
		long stm = (ms_tm / 1000);

		if (stm >= 86400) {
			z = true;
			long val = stm / 86400;
			stm -= val * 86400;
			sb.append(val);
			sb.append("d ");
		}

		if (stm >= 3600 || z) {
			z = true;
			long val = stm / 3600;
			stm -= val * 3600;
			sb.append(val);
			sb.append(':');
		}

		if (stm >= 60 || z) {
			long val = stm / 60;
			stm -= val * 60;
			if (val < 10 && z)
				sb.append('0');
			sb.append(val);
			sb.append(':');
			z = true;
		}

		if (stm >= 0 || z) {
			if (stm < 10 && z)
				sb.append('0');
			sb.append(stm);
			sb.append('.');
			if (gns < 10) {
				sb.append("00");
			} else if (gns < 100) {
				sb.append('0');
			}
			z = true;
		}

		// For negative input, gns carries the sign of ms_tm, so a nonzero remainder prints with
		// its minus sign and a zero remainder prints "-0".
		if (ms_tm >= 0) {
			sb.append(gns);
		} else {
			if (gns < 0)
				sb.append(gns);
			else
				sb.append("-0");
		}

		return sb.toString();
	}

	public static final long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns an empty string when the local host name cannot be resolved.
	 */
	public static final String nodename() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
		}
		return "";
	}

	/**
	 * Runs perl to print its parent's id, which is this JVM when exec starts perl directly; any
	 * failure to start, read or parse leaves the result 0.
	 */
	public static final int pid() {
		int pid = 0;
		try {
			Runtime rt = Runtime.getRuntime();
			String[] cmd = new String[] { "perl", "-e", "print getppid(). \"\n\";" };
			Process p = rt.exec(cmd);
			p.waitFor();
			java.io.InputStreamReader ir = new java.io.InputStreamReader(p.getInputStream());
			java.io.BufferedReader in = new java.io.BufferedReader(ir);
			String pids = in.readLine();
			in.close();
			if (pids != null) {
				pid = Integer.parseInt(pids);
			}
			p.destroy();
		} catch (Exception e) {
		}
		return pid;
	}

	/**
	 * Runs finalization before collection; with verbose on it prints each step's duration and the
	 * change in free memory in KB, which can be negative.
	 */
	public static void gc(final boolean verbose) {
		Runtime rt = Runtime.getRuntime();
		long fin_tm = 0, stm = 0, gc_tm = 0, free = 0;
		if (verbose) {
			stm = System.currentTimeMillis();
			free = rt.freeMemory();
			System.out.print("  ...finalizing");
			System.out.flush();
		}
		rt.runFinalization();
		if (verbose) {
			fin_tm = System.currentTimeMillis();
			System.out.print(" (" + (fin_tm - stm) + " ms), collecting");
			System.out.flush();
		}
		rt.gc();
		if (verbose) {
			gc_tm = System.currentTimeMillis();
			System.out.print(" (" + (gc_tm - fin_tm) + " ms)");
			System.out.print(", freed " + f1d1((rt.freeMemory() - free) / 1024f) + " KB");
			System.out.println();
			System.out.flush();
		}
		return;
	}

	/**
	 * One fixed decimal digit, e.g. 12.34f formats as "12.3".
	 */
	static final DecimalFormat f1d1 = new DecimalFormat("0.0");

	public static String f1d1(float num) {
		return f1d1.format(num);
	}

	public static void show_mem() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory(), free = rt.freeMemory();
		// Percentage of the current heap that is free, e.g. 512 KB free of 2048 KB total gives
		// 25.0.
		float p = 100f * free / total;
		std s = new std();
		s.a("  ...Memory total: ").a(total / 1024).a(" KB, free: ").a(free / 1024);
		s.a(" KB (").a(f1d1(p)).a(" %)");
		System.out.println(s);
	}
}

/* Env.java ends here */
