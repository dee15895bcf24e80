/*
 * Base inlet type that holds the per-source state shared by the file and loggerd readers: host
 * node, source label, byte count, status string, parser and run parameters. It supplies default
 * console-printing or empty versions of connect, readLine, send and monitor for subclasses to
 * override. Every inlet built with the two-argument constructor is added to a static list under
 * the sync lock, and listall walks that list to print each inlet's status, total volume and read
 * rates. The first such construction fixes the shared start time from which average rates are
 * computed.
 */
package oracle.evc.io;

import java.util.ArrayList;
import java.util.List;

import oracle.evc.toprac.Node;
import oracle.evc.toprac.Params;
import oracle.evc.toprac.crfParser;
import oracle.evc.toprac.run;
import oracle.evc.util.Env;
import oracle.evc.util.std;

/**
 * An IO is a general class to read from a file, loggerd, or other network streams.
 */
public class IO {
    /**
     * Lock guarding channels; code that adds to or iterates over the list should hold it.
     */
    public static final Object sync = new Object();

    private static long ref_ext_T0 = 0;
    /**
     * Set by the first two-argument construction only, and shared by all inlets; listall divides
     * each inlet's total bytes by the time elapsed since then.
     */
    private static long ref_loc_T0 = 0; // start point for read speed calculation
    private static long expected_on_ms = 0;

    /**
     * Status values held in istat; readers compare istat against these constants with == and !=,
     * so istat must be assigned one of these shared objects rather than an equal string built
     * elsewhere.
     */
    public static final String beginning = "beginning";
    public static final String closed = "closed";
    public static final String reading = "reading";
    public static final String pending = "pending";

    static List<IO> channels = new ArrayList<>();

    String istat = unknown;

    public final String istat() {
        return this.istat;
    }

    public run session = null;
    public Params params = Params.preset;
    public String source = "<not set>";

    // inlet order index
    public int inord;

    /**
     * polling interval if for example a file cannot be found or
     * a pipe does not have data
     */
    public int poll_ms = 1000;
    /**
     * current time in potential foreign time zone
     */
    public long extnow = 0;
    public Node host = Node.local;

    /**
     * Running total of characters read, added to by subclasses and reported by listall.
     */
    public long bytes = 0;

    public static final String unknown = "unknown";
    public static final String polling = "polling";
    public static void time(String comment) {
        System.out.print('\t');
        System.out.println(Env.y_ms(Env.now()));
    }

    public IO() {
    }

    /**
     * The field initialisers have already run, so context here just re-stores a null session and
     * the preset params; subclasses call context again with real values after super returns.
     */
    public IO(String nodename, String sourcename) {
        host = Node.obtain(nodename);
        source = sourcename;

        context(session, params);
        if (ref_loc_T0 == 0) {
            ref_loc_T0 = Env.now();
        }

        synchronized (sync) {
            IO.channels.add(this);
        }
    }

    void context(run session, Params params) {
        this.session = session;
        this.params = params;
    }

    /**
     * @param extnow time of now on external system. See {@link #extnow}
     */
    public long postpone(long extnow) {
        long ms = 0;
        if (ms > 0) {
            System.out.println(" Inlet " + host.name
                    + " Pause " + ms + "ms");
        }
        return ms;
    }

    public boolean connect() {
        return false;
    }

    public boolean connect(String nn) {
        return false;
    }

    public String readLine() {
        return "";
    }

    public boolean send(String ln) {
        System.out.println("SEND " + ln);
        return true;
    }

    void send_start_anouncement() {
        String user = Env.nodename();
        int pid = Env.pid();
        String announce = "\nS " + pid + ' '
                + user + ' ' + params.start_sec + ' ' + params.u_ms;

        System.out.println(announce);
    }

    public String update() {
        return "";
    }

    /**
     * called when poll count exceeded
     */
    public void poll_exceeded() {
        // Example: 500 ms gives "500 ms", and 90500 ms gives "90 sec", since integer division
        // drops the remainder.
        long pperiod = params.maxpoll_ms;
        String reason;
        if (pperiod < 1000) {
            reason = "" + pperiod + " ms";
        } else {
            reason = "" + (pperiod / 1000) + " sec";
        }
        System.out.println("    Closing reader " + nn() + ", max. poll period of " + reason + " exceeded");
    }

    public void start_banner() {
        std sb = new std();

        sb.a("MONITOR start: ").a(Env.y_ms(extnow));
        sb.a(" i_").a(inord).a(" '").a(this.source).a("'");

        System.out.println(sb.toString());
    }

    public void monitor(long extnow) {
        System.out.println("IO monitor");
    }

    public void stop() {
        System.out.println("Stop " + nn());
    }

    /**
     * IO name
     *
     * @return a short name for the processing state generated
     * at stop time
     */
    public String nn() {
        return "i_" + inord + ":" + host.name
                + ":\"" + source + "\"";
    }

    /**
     * Time and byte count seen by the previous listall pass, used to compute the rate since that
     * pass.
     */
    long last_t = 0;
    long last_b = 0;

    /**
     * Multiplying bytes per ms by 1000/1024 gives KB per second, about 0.977 times the byte rate.
     */
    private static final float bytes_p_ms_to_kb_p_sec = 1000.0F / 1024;

    public static void listall() {
        synchronized (sync) {
            for (IO io : channels) {
                long bytes = io.bytes;
                long now = System.currentTimeMillis();
                String unit;
                String total;

                // Units switch at 1 GiB and 1 MiB, but the KBytes form starts only above 9 KiB:
                // 5000 bytes prints as "5000 Bytes", 20000 as "19.531 KBytes".
                if (bytes > 1 << 30) {
                    unit = "GBytes";
                    total = String.format("%5.3f %s", bytes / (float) (1 << 30), unit);
                } else if (bytes > 1 << 20) {
                    unit = "MBytes";
                    total = String.format("%5.3f %s", bytes / (float) (1 << 20), unit);
                } else if (bytes > 9 << 10) {
                    unit = "KBytes";
                    total = String.format("%5.3f %s", bytes / (float) (1 << 10), unit);
                } else {
                    unit = "Bytes";
                    total = "" + bytes + ' ' + unit;
                }

                // Average since the shared start time, not since this inlet was created.
                float bytes_per_ms = bytes / (float) (now - ref_loc_T0);
                String bps = "";

                // The current rate appears only from the second listall pass on, once last_t holds
                // an earlier sample.
                if (io.last_t > 0) {
                    long time_diff = now - io.last_t;
                    long b_diff = bytes - io.last_b;
                    float now_b_p_ms = b_diff / (float) (time_diff);

                    bps = String.format("%5.3f KB/sec, now: %5.3f KB/sec",
                            bytes_p_ms_to_kb_p_sec * bytes_per_ms,
                            bytes_p_ms_to_kb_p_sec * now_b_p_ms);
                } else {
                    bps = String.format("%5.3f KB/sec", bytes_p_ms_to_kb_p_sec * bytes_per_ms);
                }

                io.last_t = now;
                io.last_b = bytes;

                System.out.printf("\t%s %s, %s (%s)\n", io.nn(), io.istat(), total, bps);
            }
        }
    }

    public crfParser P;
}
