package oracle.evc.toprac;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oracle.evc.io.IO;
import oracle.evc.util.Env;
import oracle.evc.util.winloc;

/**
 * Jobs 3, 7 and 8: lread, as run creates it, reads loggerd's lines through the stand-in libcrf11
 * from a loopback server opened here on CRF_PORT.
 */
class LiveTest {
	static BufferedReader in(Socket s) throws Exception {
		s.setSoTimeout(20000);
		return new BufferedReader(new InputStreamReader(s.getInputStream()));
	}

	static void window(JFrame f, int id) throws Exception {
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, id)));
	}

	@Test
	void liveSession() throws Exception {
		int port = Integer.parseInt(System.getenv("CRF_PORT"));
		try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(run.parse_args(new String[] { "-m", "localhost", "-r", "2", "-d", "0:10:00", "-W", "3" }, 1));
			run r = new run(Params.title);
			Socket s = ss.accept();
			BufferedReader in = in(s);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertTrue(in.readLine().matches("S \\d+ .* 600 2000"));
			out.println("G rac3 3 1 10 10:00:00\nV 1 1 rac3\nH Cluster\nF 1 Node:%s CPU:%5.1f\nr + beta 1.0\nV .");
			assertEquals("U 1", in.readLine());

			// job 7: a node view is requested, loggerd's reply opens a second window
			assertTrue(Replay.cmd(r, "node beta", null).contains("Request Node View 'beta'"));
			assertEquals("N beta", in.readLine());
			out.println("V 2 2 beta\nH Node beta\nF 2 Device:%s Reads:%d\nr + sda 120\nV .");
			assertEquals("U 2 1", in.readLine());
			assertTrue(Replay.cmd(r, "node beta", null).contains("already in the UI"));

			// job 8: iconify, restore and close the second window
			JFrame f2 = Env.getFrame(View.getview(2).W);
			window(f2, WindowEvent.WINDOW_ICONIFIED);
			assertEquals("U 1", in.readLine());
			window(f2, WindowEvent.WINDOW_DEICONIFIED);
			assertEquals("U 2 1", in.readLine());
			window(f2, WindowEvent.WINDOW_CLOSING);
			assertEquals("U -2 1", in.readLine());

			// window positions go to prop.crf and come back from it
			JFrame f1 = Env.getFrame(View.V1.W);
			winloc.saveSettings();
			Properties p = new Properties();
			try (FileInputStream fi = new FileInputStream("prop.crf")) { p.load(fi); }
			assertEquals("" + f1.getX(), p.getProperty(f1.getName() + ".x"));
			p.setProperty(f1.getName() + ".x", "123");
			try (FileOutputStream fo = new FileOutputStream("prop.crf")) { p.store(fo, null); }
			winloc.loadSettings(f1);
			assertEquals(123, f1.getX());

			// job 3: a lost connection greys the primary window; a reconnect starts again
			s.close();
			Replay.waitFor(() -> f1.getGlassPane().isVisible());
			assertEquals(1, View.V1.host.downcnt);
			try (Socket s2 = ss.accept()) {
				assertTrue(in(s2).readLine().startsWith("S "));
				// ten empty reads drop a quiet connection; after the reconnect they count anew
				View.V1.reader.poll_ms = 50;
				try (Socket s3 = ss.accept()) {
					BufferedReader in3 = in(s3);
					assertTrue(in3.readLine().startsWith("S "));
					s3.setSoTimeout(1000);
					assertThrows(SocketTimeoutException.class, in3::read);
				}
			}
		}
		// -W bounds polling once loggerd is gone
		Replay.waitFor(() -> View.V1.reader.istat() == IO.closed);
	}
}
