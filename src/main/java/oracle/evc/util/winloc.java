package oracle.evc.util;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Init of windows location, and, for persistence's sake, keeping track of 'em.
 */

public class winloc implements AWTEventListener {
	/**
	 * One shared instance; loadSettings and saveSettings reach the window map through saver, so
	 * obtain() must have run first.
	 */
	private static winloc saver; // singleton call pattern...

	private HashMap<String, JFrame> winmap = new HashMap<String, JFrame>();

	private static String fname = "jwin.prop";

	private static boolean both = true;
	private static boolean denymsg = true;

	private static int x1 = 32, y1 = 32;
	private static int dx = 32, dy = 32;

	/** private c'tor for winloc singleton */

	private winloc() {
	}

	/**
	 * Only the first call sets the file name; later names are ignored.
	 */
	public static winloc obtain(String conf_fname) {
		if (saver == null) {
			saver = new winloc();
			fname = conf_fname;
		}
		return saver;
	}

	/**
	 * enable() is the main public function for accessing the winloc singleton. It is to be called upfront to the call that makes e.g. an ui.
	 * 
	 * @param location
	 *          where to save, or load
	 * @param p_win_x1
	 *          default x1
	 * @param p_win_y1
	 *          default y1
	 * @param p_win_dx
	 *          default dx
	 * @param p_win_dy
	 *          default dy
	 * 
	 */
	public static void enable(String location, int p_win_x1, int p_win_y1, int p_win_dx, int p_win_dy) {

		if (location == null || location.length() < 1)
			location = "jprop.win";

		// With both false only the position is restored; saved sizes are read but not applied.
		both = false;

		x1 = p_win_x1;
		y1 = p_win_y1;

		dx = p_win_dx;
		dy = p_win_dy;

		// Only window events reach this listener, and eventDispatched acts only when a JFrame is
		// opened.
		Env.TK.addAWTEventListener(winloc.obtain(location), AWTEvent.WINDOW_EVENT_MASK);
	}

	public void eventDispatched(AWTEvent evt) {
		try {
			// This catch also absorbs a malformed number read from the file by getInt.
			if (evt.getID() == WindowEvent.WINDOW_OPENED) {
				ComponentEvent ee = (ComponentEvent) evt;
				if (ee.getComponent() instanceof JFrame) {
					loadSettings((JFrame) ee.getComponent());
				}
			}
		} catch (Exception error) {
			System.out.println("?E: Exception in winloc event dispatch:\n" + error.toString());
		}
	}

	public static void loadSettings(JFrame win) throws IOException {
		boolean nofile = false;
		Properties props = new Properties();

		try {
			FileInputStream fi = new FileInputStream(fname);

			try {
				props.load(fi);
			} finally {
				fi.close();
			}
		} catch (FileNotFoundException f) {
			nofile = true;
		}

		// A missing file is created empty so later saves have a place to go; if that fails, the
		// warning is printed once per run.
		if (nofile) {
			try {
				FileOutputStream fo = new FileOutputStream(fname);

				props.store(fo, "Window settings");

				fo.close();
			} catch (FileNotFoundException f) {
				if (denymsg) {
					System.err.println("W? cannot store CRF UI window location.\n   Is your local working directory writeable?");
					denymsg = false;
				}
			}
		}

		// Keys come from the frame's name, e.g. "main.x". Frames sharing a name share one entry,
		// and the last one opened is the one saved.
		String ns = win.getName();
		int x = getInt(props, ns + ".x", x1);
		int y = getInt(props, ns + ".y", y1);
		int w = getInt(props, ns + ".w", 500);
		int h = getInt(props, ns + ".h", 500);

		win.setLocation(x, y);

		if (both) {
			win.setSize(new Dimension(w, h));
		}

		saver.winmap.put(ns, win);

		win.validate();
	}

	public static int getInt(Properties prop, String key, int defval) {
		String s = prop.getProperty(key);

		if (s == null) {
			return defval;
		} else {
			return Integer.parseInt(s);
		}
	}

	/**
	 * Save location and size of all tracked windows
	 */

	public static void saveSettings() {
		if (saver == null)
			return;

		Properties props = new Properties();

		try {
			// The existing file is loaded first so entries for windows not open in this run
			// survive when it is rewritten.
			FileInputStream fi = new FileInputStream(fname);

			try {
				props.load(fi);
			} finally {
				fi.close();
			}
		} catch (FileNotFoundException f) {
			/* ignore that's ok */
		} catch (IOException ioe) {
			/* ignore */
		}

		for (String k : saver.winmap.keySet()) {
			JFrame f = saver.winmap.get(k);

			props.setProperty(k + ".x", "" + f.getX());
			props.setProperty(k + ".y", "" + f.getY());

			props.setProperty(k + ".w", "" + f.getWidth());
			props.setProperty(k + ".h", "" + f.getHeight());
		}

		try {
			FileOutputStream fo = new FileOutputStream(fname);

			try {
				props.store(fo, null);
			} finally {
				fo.close();
			}

		} catch (IOException f) {
			// silently ignored, don't print error messages on shutdown.
			// the user will see that nothing is being remembered soon
			// enough error messages here are plain anti-popular.
		}
	}
}

/* winloc.java ends here */
