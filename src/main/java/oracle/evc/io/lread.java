/*
 * Reads from the logger daemon through native methods, on a background thread that moves between a
 * reading state and a polling state. The constructor tries to connect to params.master_nodename;
 * monitor then sends a start request and loops. While reading, it pulls chunks with the native
 * readLine, splits them into lines and passes each to the crfParser; while polling, it retries the
 * connection every poll_ms. Ten empty reads in a row, or an exception before a line is in hand,
 * mark the view down, disconnect and switch to polling, and too many failed retries end the thread
 * through poll_exceeded.
 */
package oracle.evc.io;

import java.io.BufferedReader;
import java.io.StringReader;

import oracle.evc.toprac.Node;
import oracle.evc.toprac.Params;
import oracle.evc.toprac.View;
import oracle.evc.toprac.crfParser;
import oracle.evc.toprac.run;
import oracle.evc.util.Env;

/**
 * Wrapper to talk to Loggerd (Logger Daemon).
 *
 * Talks to the native crf library via JNI.
 */
public class lread extends IO {
    static {
        // Chooses the native library by whether os.name contains "Windows"; loading in the static
        // block ensures it is present before any native method below is called.
        if (System.getProperties().getProperty("os.name", "unknown_os_name")
                .indexOf("Windows", 0) >= 0) {
            System.loadLibrary("oracrf11");
        } else {
            System.loadLibrary("crf11");
        }
    }

    public native boolean connect(String r);

    public native String getNodeName();

    public native String readLine();

    public native String getErrorText();

    public native void disconnect();

    public native boolean send(String ln);

    Thread reader = null;
    volatile boolean cont;
    boolean connected = false;

    /**
     * Registered with empty node and source; openreader fills both in from the daemon once
     * connected.
     */
    public lread(run s1, Params p) {
        super("", "");		// source may be loggerd

        context(s1, p);
        connected = openreader(params.master_nodename);
    }

    /**
     * Counts failed connects while polling, so each outage prints a full error and a polling
     * notice only once; reset on success.
     */
    int poll_for_connection = 0;

    boolean openreader(String req) {
        boolean rstat = connect(req);
        if (rstat) {
            poll_for_connection = 0;
            String nn = getNodeName();
            // Prefers the node name the daemon reports, so source and host can differ from the
            // requested name.
            if (nn != null && nn.length() > 0) {
                source = nn;
            } else {
                System.err.println("?E: Node name of loggerd unknown, assuming " + req);
                source = req;
            }
            this.host = Node.obtain(source);
            this.host.downmark(false);
            System.out.println(" ...Connected to Loggerd on " + host.nn());
        } else {
            // istat is not yet polling when the constructor calls this, so a failure there prints
            // the error without counting; the first polling retry prints it again, the second
            // prints the polling notice, and later ones are silent.
            if (poll_for_connection == 0) {
                System.err.print("\n?E: Cannot connect to Loggerd");
                if (source.length() > 0) {
                    System.err.print(" on " + source);
                } else if (req.length() > 0) {
                    System.err.print(" on " + req);
                }
                System.err.println();
                System.err.print("    Reason: ");
                System.err.print(getErrorText());
                System.err.println();
            } else if (poll_for_connection == 1) {
                System.err.println(" ...Polling for connection to Loggerd on "
                        + req + ", duration: " + (params.maxpoll_ms / 1000) + "sec");
            }
            if (istat == polling) {
                poll_for_connection++;
            }
        }
        System.err.flush();
        return rstat;
    }

    /*
     * send start request to loggerd: S <pid> <node> <start_sec> <u_ms>
     */
    void send_start_anouncement() {
        String node = Env.nodename();
        int pid = Env.pid();
        String req =
                "S " + pid + ' '
                        + node + ' ' + params.start_sec + ' ' + params.u_ms;
        if (run.debug > 0) {
            System.out.println("Start request: " + req);
        }
        send(req);
    }

    public void monitor(long t) {
        final lread self = this;
        if (extnow == 0) {
            extnow = t;
        }

        reader = new Thread(Params.grp, "Monitor " + host.name) {
            public void run() {
                boolean debug = (run.debug > 0);

                istat = beginning;
                if (debug) {
                    start_banner();
                }
                send_start_anouncement();

                while (cont) {
                    try {
                        long last = System.currentTimeMillis();

                        // The starting state follows the constructor's connect result; the parser
                        // is made once, and its pause flag is cleared on each pass.
                        if (connected) {
                            istat = reading;
                        } else {
                            istat = polling;
                        }

                        if (P == null) {
                            P = new crfParser(self);
                        }
                        P.pause = false;

                        int empty_reads = 0;    // successive empty reads from loggerd
                        int timeouts = 0;       // counts failed connection polls
                        // buf holds the current chunk, and ln also serves as a marker: null means
                        // the chunk is used up and the next pass fetches a new one.
                        BufferedReader buf = null;
                        String ln = null;

                        while (cont) {
                            boolean flag = (run.debug > 0);

                            try {
                                if (istat == reading) {
                                    if (ln == null) {
                                        // A null result would make ln.length() throw, and since ln
                                        // is still null the handler below treats it as a lost
                                        // connection.
                                        ln = readLine();
                                        int length = ln.length();
                                        bytes += length;
                                        if (length < 1) {
                                            empty_reads++;
                                            Thread.sleep(poll_ms);

                                            // Ten successive empty chunks, each followed by a
                                            // poll_ms sleep, count as a lost connection: with
                                            // poll_ms 1000 that is about ten seconds of silence.
                                            if (empty_reads > 9) {
                                                System.err.println("?E:  "
                                                        + "Reading empty lines, presumably lost connection to "
                                                        + host.name);
                                                istat = polling;
                                                if (View.V1 != null) {
                                                    View.V1.downmark(true);
                                                }
                                                disconnect();
                                            }
                                            ln = null;
                                            continue;
                                        } // empty string

                                        // One native read may hold several lines; wrapping it lets
                                        // each loop pass parse one line.
                                        buf = new BufferedReader(new StringReader(ln));
                                        empty_reads = 0;
                                    }

                                    ln = buf.readLine();
                                    // Taking a line from the chunk, or finding it used up, resets
                                    // the reconnect failure count.
                                    timeouts = 0;
                                    if (ln != null) {
                                        if (flag) {
                                            long now = System.currentTimeMillis();
                                            System.out.println((int) (now - last) + " ms: |" + ln + '|');
                                            last = now;
                                        }
                                        P.parse(ln);
                                    }

                                } else if (istat == polling) {
                                    connected = openreader(params.master_nodename);
                                    if (connected) {
                                        istat = reading;
                                        empty_reads = 0;
                                        send_start_anouncement();
                                    } else {
                                        timeouts++;
                                        Thread.sleep(poll_ms);
                                    }
                                    // Recomputed on every polling pass, so the loop ends once
                                    // timeouts reaches maxpoll_ms / poll_ms, e.g. at the 60th
                                    // failed attempt for 60000 and 1000.
                                    cont = (timeouts < (params.maxpoll_ms / poll_ms));
                                    if (!cont) {
                                        poll_exceeded();
                                    }
                                }

                            } catch (Exception e) {
                                // ln still null means the failure came while fetching a chunk, so
                                // it is handled as a lost connection; otherwise it came while
                                // handling a line, and the reader stops.
                                if (ln == null) {
                                    System.err.println("?E: Lost connection to " + host.name);
                                    System.err.print("    reason: ");
                                    System.err.print(getErrorText());
                                    System.err.println();
                                    System.err.flush();
                                    istat = polling;
                                    if (View.V1 != null) {
                                        View.V1.downmark(true);
                                    }
                                    disconnect();
                                    connected = false;
                                } else {
                                    System.err.println("Exception in Logger Reader Loop:");
                                    e.printStackTrace();
                                    cont = false;
                                }
                            }
                        }
                        istat = closed;
                    } catch (Exception e) {
                        System.err.println("Logger Reader Thread Exception:");
                        e.printStackTrace();
                        cont = false;
                    }
                }
            }
        };

        cont = true;
        postpone(t);
        reader.start();
    }

    /**
     * Only clears cont; the thread leaves at its next loop check.
     */
    public synchronized void stop() {
        cont = false;
        reader = null;

        super.stop();
        notify();
    }

    public String status() {
        // Polling is reported bare; other states are prefixed with the host name.
        return (istat != polling) ? (host.name + " " + istat) : istat;
    }

    public String nn() {
        // Unlike the base form, the name leaves out source, which openreader sets to the daemon's
        // node name.
        return "i_" + inord + ":" + host.name;
    }
}
