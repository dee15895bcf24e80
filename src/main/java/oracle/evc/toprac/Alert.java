/*
 * Records one alert level with its color, on/off times and reason lines, and appends every new
 * alert to a session-wide singly linked list that runs from boloa (oldest) to eoloa (newest) under
 * the shared sync lock. The constructor appends first, then trims from the oldest end while
 * nofalerts exceeds Params.preset.alerts_all; nofalerts counts only alerts that have received a
 * non-empty reason. Each trimmed alert is detached through unhook from the Entity ring that holds
 * it, using the entity and slot recorded by storedin. The explain, dump and dump_alerts methods
 * print this state to System.out.
 */
package oracle.evc.toprac;

import java.awt.Color;
import java.util.Comparator;

import oracle.evc.util.Env;
import oracle.evc.util.std;

class Alert {
	public final static Object sync = new Object();
	/**
	 * boloa is the oldest and eoloa the newest alert in the session list; both change only while
	 * sync is held.
	 */
	static Alert boloa = null, eoloa = null;
	private Alert nxa = null;

	public static volatile int nofalerts = 0, allalerts = 0;
	/**
	 * Both sentinels pass through the constructor, so each is appended to the list and counted in
	 * allalerts before the static block overwrites its ord with 0 or -1.
	 */
	public final static Alert no_alert, gray;

	/**
	 * ival indexes both this array and name, so level 0 is white, levels 1 to 3 are yellow, orange
	 * and red, and the last entry is used only by the gray sentinel.
	 */
	static final Color[] //define 5 alert levels and colors
	mark = { Color.white, new Color(255, 210, 17), new Color(255, 158, 17), Color.red, Color.gray };
	static final String[] name = { "no", "Yellow", "Orange", "Red", "Gray" };

	static {
		no_alert = new Alert(0);
		no_alert.ord = 0;
		gray = new Alert(0);
		gray.ord = -1;
		gray.rgb = mark[mark.length - 1];
	}

	int ival = 0, ord;
	public long t_on = 0, t_off = 0;
	Color rgb = null;
	int cnt = 0;
	String[] msg; // Alert reason
	String what, who, attrib;
	Object val;

	Entity keptin = null; // who keeps pointer to this alert
	int keptat = -1; // position in the ring in some entity.

	public Alert(int a) {
		set_alert(a);
		synchronized (sync) {
			allalerts += 1;
			// The first alert built gets ord 1; ord keeps growing for the session even after old
			// alerts are dropped.
			ord = allalerts; //number of all alerts seen on session
			if (eoloa == null)
				boloa = eoloa = this;
			else {
				eoloa.nxa = this;
				eoloa = this;
			}
			// drop the oldest alerts while too many carry a reason
			while (nofalerts > Params.preset.alerts_all) {
				Alert x = boloa;
				boloa = boloa.nxa;
				if (x.msg != null && x.msg.length > 0)
					nofalerts -= 1;
				// This runs before nxa is cleared, so the dropped alert leaves its entity ring as
				// well as this list.
				x.unhook(); //may be not in any View yet
				x.nxa = null;
			}
		}
	}

	protected void unhook() { // detach this alert from whatever View is hooked
		if (keptin == null)
			return;
		// delalert returns how many alerts the entity still holds; at zero the entity is removed
		// from its pool.
		int cnt = keptin.delalert(this, keptat);
		if (cnt < 1) {
			keptin.oust();
			keptin = null;
		}
	}

	// Keeps the reason lines of msg starting at index s
	public void reason(String[] msg, int s) {
		// s is the index of the first reason line. For example, 4 lines with s = 1 keep 3 lines.
		// If s equals msg.length, an empty array is stored and nofalerts stays unchanged.
		this.msg = new String[msg.length - s];
		if (this.msg.length < 1)
			return;
		synchronized (sync) {
			nofalerts += 1;
			int t = 0;
			for (int x = s; x < msg.length; x++)
				this.msg[t++] = msg[x];
		}
	}

	public void set_alert(int a) {
		// Negative levels clamp to 0. Each call restarts t_on and bumps cnt, so raising an alert
		// again resets its start time.
		ival = Math.max(0, a);
		t_on = Env.now();
		cnt += 1;
		rgb = mark[ival];
	}

	public void off() { //everything is off on expiration, if not before
		// Only the first call stamps t_off; later calls keep the original expiry time.
		if (t_off == 0)
			t_off = Env.now();
		rgb = mark[ival];
	}

	/**
	 * at is the slot returned by Entity.add, so unhook can delete exactly this entry from that
	 * entity's ring.
	 */
	public void storedin(Entity e, int at) {
		keptin = e;
		keptat = at;
	}

	public void get_subject() { // subclasses assign what, who, attrib and val
	}

	public void explain(String s, boolean rpt) {
		std ws = new std();
		ws.a(String.format( "  %s Alert %d ", name[ival], ord));
		if (rpt) {
			if (t_on > 0)	ws.a("  Time: ").a(Env.h_ms(t_on));
			if (t_off > 0)	ws.a("--").a(Env.h_ms(t_off)).a(" (").a(Env.ms2a(t_off - t_on)).a("sec)");
		}
		System.out.println(ws.toString());
		whyalert("    ");
	}

	private void whyalert(String o) {
		if (msg == null) {
			System.out.printf("%s ...alert reason not given\n", o);
			return;
		}
		boolean many = msg.length > 1;
		String fixed = o + "%s\n", noms = o + "%d: %s\n";
		String m;
		for (int x = 0; x < msg.length; x++) {
			m = msg[x];
			if (m == null || m.length() < 1) continue;
			if (many)
				System.out.printf(noms, x + 1, m);
			else
				System.out.printf(fixed, m);
		}
	}

	public String nn() {
		return String.format("Alert %d %s", ord, name[ival]);
	}

	public String toString() {
		return "A." + ord+"="+ival;
	}
	public String dump() {
		StringBuilder ss = new StringBuilder();
		ss.append("a_").append(ord).append('=').append(ival);
		if (t_on != 0)	ss.append(", ").append(Env.h_ms(t_on));
		if (t_off != 0)	ss.append(" .. ").append(Env.h_ms(t_off));
		return ss.toString();
	}

	/**
	 * Orders alerts by level only, so alerts of equal level compare as equal.
	 */
	public static final Comparator compare = new Comparator() {
		public int compare(Object o1, Object o2) {
			Alert a1 = (Alert) o1, a2 = (Alert) o2;
			return (a1.ival - a2.ival);
		}
	};
	public static void dump_alerts() {
		int cnt = 0, msgs=0;
		synchronized (sync) {
			// Walks from oldest to newest while holding sync, so the list cannot be trimmed in the
			// middle of the dump.
			for (Alert t = boloa; t != null; t = t.nxa, cnt++) {
				if (t.msg != null)
					msgs++;
				System.out.printf("%s %s",t.dump(),
					t.msg == null ? "": "Msg: "+t.msg.length);
				if (t.keptin != null) {
					System.out.printf(" E: '%s'[%d], #E=%d",
						t.keptin.nn(), t.keptat,
						t.keptin.holder.size());
				}
				System.out.println();
			}
		}
		System.out.printf("...dumped %d alerts of max %d. With msg=%d. nofalerts=%d\n",
						cnt, Params.preset.alerts_all, msgs,nofalerts);
	}
}

// of class Alert
//======================================================
