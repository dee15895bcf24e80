/*
 * Stand-in for loggerd, the cluster's logger daemon, which cannot be had here.
 * Run: java stubs/loggerd/Loggerd.java <port> <trace file>
 * It listens on the loopback address, serves one client at a time, prints each line the client
 * sends, answers a start request "S ..." with the trace file's lines, then sends each line typed
 * on its standard input, and a keep-alive "K" after each second in which it sent nothing.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

public class Loggerd {
	static volatile PrintWriter client = null;
	static volatile long sent = 0;

	static synchronized void send(PrintWriter to, String ln) {
		if (to == null) return;
		to.println(ln);
		sent = System.currentTimeMillis();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java stubs/loggerd/Loggerd.java <port> <trace file>");
			System.exit(1);
		}
		final Path trace = Path.of(args[1]);
		ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		System.out.println("loggerd stand-in on " + ss.getLocalSocketAddress() + ", trace " + trace);

		Thread typed = new Thread(() -> {	// lines typed on standard input go to the client
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String ln; (ln = in.readLine()) != null; ) send(client, ln);
			} catch (Exception e) { System.err.println("stdin: " + e); }
		});
		typed.setDaemon(true);
		typed.start();

		Thread keep = new Thread(() -> {	// keep-alive after each quiet second
			for (;;) {
				try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
				if (System.currentTimeMillis() - sent >= 1000) send(client, "K");
			}
		});
		keep.setDaemon(true);
		keep.start();

		for (;;) {
			try (Socket s = ss.accept()) {
				System.out.println("client " + s.getRemoteSocketAddress() + " connected");
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				client = out;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				for (String ln; (ln = in.readLine()) != null; ) {
					System.out.println("< " + ln);
					if (ln.startsWith("S "))
						for (String t : Files.readAllLines(trace)) send(out, t);
				}
			} catch (Exception e) {
				System.err.println("client: " + e);
			}
			client = null;
			System.out.println("client gone, waiting for the next");
		}
	}
}
