/*
 * Reads a trace file line by line on a background thread, feeding each line to the inlet's
 * crfParser and adding its length to bytes. The constructor resolves the file path under
 * params.dir, monitor starts the thread, and stop clears the shared cont flag and closes the
 * reader to end it. When no line is ready the thread sleeps poll_ms and counts the wait; once the
 * consecutive waits reach params.maxpoll_ms it stops and reports poll_exceeded.
 */
package oracle.evc.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import oracle.evc.toprac.Params;
import oracle.evc.toprac.crfParser;
import oracle.evc.toprac.run;

/**
 * Wrapper for a File input reader
 */
public class fread extends IO {
    String fullname = "";
    String suffix = "";

    String file = "";
    Thread reader = null;
    /**
     * Loop flag shared between monitor, stop and the reader thread, hence volatile.
     */
    volatile boolean cont;
    BufferedReader br = null;

    public File trcfile = null;

    public fread(run s1, Params p, String nn, String fn, String sx) {
        super(nn, fn);
        context(s1, p);

        fullname = fn;
        suffix = sx;

        // Example: with name "logs/a", suffix ".trc" and dir "/d", file becomes "logs/a.trc",
        // trcfile "/d/logs/a.trc", and file is then reset to "/d/a.trc", dropping the folder part
        // of the given name.
        if (fullname.endsWith(sx)) {
            file = fullname;
        } else {
            file = fullname + sx;
        }

        trcfile = new File(params.dir + '/' + file);

        // use file name without folder
        file = params.dir + '/' + trcfile.getName();
        // source comes from the constructor argument; only an empty name falls back to the
        // resolved path.
        if (source.length() < 1) {
            source = file;
        }
    }

    public void monitor(long t) {
        final fread self = this;
        if (extnow == 0) { 		// set once
            extnow = t;
        }

        reader = new Thread(Params.grp, "Monitor " + this.file) {
            public void run() {
                boolean debug = (run.debug > 0);
                int  sleep_cnt = 0;

                istat = beginning;
                if (debug) {
                    start_banner();
                }
                send_start_anouncement();

                while (cont) {

                    try {
                       // Opened lazily; br is set back to null after each close, so a later pass
                       // opens the file again.
                       if (br == null) {
                           br = new BufferedReader(new FileReader(file), 8192);
                       }

                       long last = System.currentTimeMillis();

                       if (P == null) {
                           P = new crfParser(self);
                       }
                       istat = reading;

                       while (cont) {
                         boolean flag = (run.debug > 0);
                         try {
                              // Reads only when data is ready, so an idle file leads to a poll
                              // sleep rather than a blocking read.
                              if (istat == reading && br.ready()) {
                                  String ln = br.readLine();

                                  sleep_cnt = 0;
                                  if (ln != null) {
                                      bytes += ln.length();
                                      if (flag) {
                                          long now = System.currentTimeMillis();
                                          System.out.println((int) (now - last) + " ms: |" + ln + '|');
                                          last = now;
                                      }

                                      P.parse(ln);

                                      // With the parser's pause flag clear the loop yields 10 ms
                                      // per line; when it is set, lines are consumed back to back,
                                      // and continue skips the poll-limit check either way.
                                      if (P.pause == false) {		// no pause, can give some
                                          Thread.sleep(10);
                                      }
                                      continue;
                                  } else {
                                          System.out.println(fullname + ": empty line");
                              }
                              } else {
                                  sleep_cnt++;
                                  Thread.sleep(poll_ms);
                              }

                              // The limit counts consecutive polls: maxpoll_ms 30000 with poll_ms
                              // 1000 ends reading after 30 sleeps without a line, since any read
                              // resets the count.
                              if (sleep_cnt >= (params.maxpoll_ms / poll_ms)) {
                                  cont = false;
                                  poll_exceeded();
                              }

                          } catch (Exception e) {
                              // Any error while reading or parsing ends the loop, after which the
                              // reader is closed below.
                              e.printStackTrace();
                              cont = false;
                          }
                       }

                       if (br != null) {
                           br.close();
                       }
                       br = null;
                       istat = closed;

                    } catch (FileNotFoundException e) {
                      System.err.println("File " + file
                                       + " not found");
                      cont = false;
                    } catch (Exception e) {
                      System.err.println("File Reader Thread Exception:");
                      e.printStackTrace();
                      cont = false;
                    }
                }
            }
        };

        // cont must be set before the thread starts, or its loop would exit at once.
        cont = true;
        postpone(t);
        reader.start();
    }

    public String nn() {
        return "i_" + inord + ":" + host.name + ":\"" + file + "\"";
    }

    /**
     * Synchronized because notify needs this object's monitor; it wakes one thread waiting on this
     * inlet, if any.
     */
    public synchronized void stop() {
        cont = false;           // control file rereader
        if (br != null) {     	// interrupt blocking readLine with thread stop
            try {
                br.close();
                br = null;
            } catch (IOException e) {
                System.out.println("Err: Closing FileInlet i_" + inord + ' '
		                   + file);
                e.printStackTrace();
            }
        }
        reader = null;

        super.stop();
        notify();
    }

    public String status() {
        // Polling is reported bare; every other state is prefixed with F and the file path.
        return (istat != polling) ? ("F " + file + " " + istat) : istat;
    }
}
