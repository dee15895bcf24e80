/*
 * Holds display, timing and alert settings as instance fields, with preset as the shared default
 * instance that Alert consults for alerts_all. setver records the logger version from the
 * handshake, rejects any major version above 1, and builds the dver suffix. set_starting_time
 * parses a colon-separated time into start_sec, leaving it unchanged and printing a reason when
 * the input is invalid.
 */
package oracle.evc.toprac;

public class Params {
	public static boolean inApplet = false;
	static final int vmajor=1,vminor=10;
	public final static String ver= String.format("%d.%02d",vmajor,vminor);
	public final static String title = "IPD Cluster Monitor V"+ver;
	public final static ThreadGroup grp = new ThreadGroup(
		Thread.currentThread().getThreadGroup().getParent(),"IPD");
	// Default parameters of the View of displayed tables.
	public String fontfam = "Lucida Sans Typewriter";
	public String dir = ".";
	public String master_nodename="";
	public String prompt = "ipd> ";
	public String source = "<no default source>"; //script or input
	public int pid = 0;
	
	/* After handshake, these settings are as of loggerd */
	public int dmajor = 0,dminor=0,dbuild=0; //ver. nums of Logger
	public String dver = "";
	// Basics
	public int tabshow = 16, tabscroll = 32, memo_w = 50, memo_h = 7;
	public int init_w = 600, init_h = 100;
	public int start_sec = 0;  // starting time of graphical playing
	public int maxpoll_ms = 60000;  //max poll time
	/**
	 * alerts_max sizes each entity's Ring, and alerts_all caps how many alerts with reasons Alert
	 * keeps in its session list.
	 */
	public int alerts_max = 10;
	public int alerts_all = 50;
	/**
	 * h_ms is computed once from the initial u_ms, giving 9000. Changing u_ms later does not
	 * update it.
	 */
	public int u_ms = 3000, h_ms = 3 * u_ms;
	public boolean hgrid = false, hstrip = true, keep_alerts = true;
	public float strip_luminance = (float) 0.94;

	final public static Params preset= new Params();

	public boolean setver(int maj, int min, int bld) {
		dmajor = maj; dminor = min; dbuild=bld;
		// The version numbers are stored even when the version is rejected; for example, 2.0.0
		// prints the error and returns false.
		if(dmajor>1) {
			System.err.printf(
				"?F IPD-UI V%d.%d cannot run with Loggerd %d.%d.%d. Obtain newer UI.\n",
				vmajor,vminor, dmajor,dminor,dbuild);
				return false;
		}
		// For example, 1.5.0 gives ", Logger V1.05", and 1.5.3 gives ", Logger V1.05.3".
		if(bld == 0)
			dver=String.format(", Logger V%d.%02d",dmajor,dminor);
		else
			dver=String.format(", Logger V%d.%02d.%d",dmajor,dminor,bld);
		return true;
	}

	public boolean set_starting_time(String s) { // HH:MM:SS or MM:SS or MM
		// One field is read as minutes, two as hours and minutes, and three as hours, minutes and
		// seconds; "1:30" gives 5400 seconds.
		String[] tk = s.split(":");
		int hh = 0, mm = 0, ss = 0;
		String why = ""; //set OK
		boolean seems_good = true;
		try {
			if (tk.length == 3) ss = Integer.parseInt(tk[2]);
			if (tk.length >= 2) {
				mm = Integer.parseInt(tk[1]);
				hh = Integer.parseInt(tk[0]);
			} else
				mm = Integer.parseInt(tk[0]);
		} catch (NumberFormatException ne) {
			seems_good = false;
			why = "each time value must be less than " + Integer.MAX_VALUE;
		}
		// The arithmetic is done in long so large fields cannot wrap. For example, "1:02:03" gives
		// (60 + 2) * 60 + 3 = 3723. Negative fields parse but are caught by the gsec check.
		long gsec = ( hh * 60L + mm) * 60L + ss;
		if (seems_good)
			if (gsec >= 0)
				if (gsec <= Integer.MAX_VALUE)
					start_sec = (int) gsec;
				else
					why = " exceeds " + Integer.MAX_VALUE + "sec.";
			else
				why = " specify a positive value.";
		// Any message means the input was rejected; start_sec keeps its old value and the method
		// returns false.
		if (why.length() > 0) {
		System.err.println("E? Ignoring invalid start time " +
			s + " (" + gsec + "sec), " + why);
			return false;
		}
		return true;
	}
}// end of class Params
