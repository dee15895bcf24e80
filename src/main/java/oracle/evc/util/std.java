package oracle.evc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Multi-arch OO level, easy front-end to java.io.* various streams and primitive types conversions.
 */

public class std {

	public static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	static BufferedReader stdin = in;

	/**
	 * Captured at class load so restore() can return to the original console streams after any
	 * number of redir() calls.
	 */
	private static PrintStream urerr = System.err; // unredirected streams
	private static PrintStream urout = System.out;

	static PrintStream err = urerr;
	static PrintStream out = urout;

	/**
	 * print an end of line to stdio;- this is just as with 'println'
	 */
	public static final void nl() {
		out.println();
	}

	/**
	 * print an end of line to a PrintStream;- this they're ascii's \n
	 */
	public static final void nl(PrintStream p) {
		p.print('\n'); // not greedy for OS diffs. of
		// \r\n - whatever
	}

	/**
	 * print to System.out
	 */
	public static final void print(String s) {
		out.print(s);
	}

	/**
	 * print to System.out StringBuilder, if
	 */
	public static final void print(std s) {
		out.print(s.sb.toString());
	}

	/**
	 * print to argument PrintStream (e.g. System.err ... ) Essentially wraps {@link PrintStream#print(String)}
	 * 
	 * @throws NullPointerException
	 *             - if argument PrintStream is NULL
	 */
	public static final void print(PrintStream p, String s) {
		p.print(s);
	}

	/**
	 * print the argument std's internal StringBuilder to argument PrintStream
	 */
	public static final void print(PrintStream p, std s) {
		p.print(s.sb.toString());
	}

	/**
	 * Static function to print to System.out
	 */
	public static final void println(String s) {
		out.println(s);
	}

	/**
	 * static function to print the argument std's internal StringBuilder to System.out
	 */
	public static final void println(std s) {
		out.println(s.sb.toString());
	}

	/**
	 * println( errlevel, hello_world ) prints to System.{errlev} argument PrintStream
	 */
	public static final void println(PrintStream errlev, String s) {
		errlev.println(s);
	}

	/**
	 * println( errlevel, errmsg ) for a std's content
	 */
	public static final void println(PrintStream errlev, std s) {
		errlev.println(s.sb.toString());
	}

	/**
	 * This std's internal object being built.
	 */
	public StringBuilder sb = new StringBuilder(255);

	/**
	 * length of a std's internal StringBuilder field ~ sb
	 */
	public final int lg() {
		return sb.length();
	}

	/**
	 * append( String ) into this std's internal StringBuilder.
	 */
	public final std a(String s) {
		sb.append(s);
		return this;
	}

	/**
	 * append( char ) into this std's internal StringBuilder.
	 */
	public final std a(char c) {
		sb.append(c);
		return this;
	}

	/**
	 * append( int ) into this std's internal StringBuilder.
	 */
	public final std a(int i) {
		sb.append(i);
		return this;
	}

	/**
	 * append( long ) into this std's internal StringBuilder.
	 */
	public final std a(long i) {
		sb.append(i);
		return this;
	}

	/**
	 * append( float ) into this std's internal StringBuilder.
	 */
	public final std a(float i) {
		sb.append(i);
		return this;
	}

	/**
	 * append( double ) into this std's internal StringBuilder.
	 */
	public final std a(double i) {
		sb.append(i);
		return this;
	}

	/**
	 * append a tab into this std's internal StringBuilder.
	 */
	public final std tab() {
		sb.append('\t');
		return this;
	}

	/**
	 * append an \n into this std's internal StringBuilder.
	 */
	public final std anl() {
		sb.append('\n');
		return this;
	}

	/**
	 * @return String version of this std's internal StringBuilder
	 */
	public final String toString() {
		return sb.toString();
	}

	/**
	 * set new stdout/stderr PrintStreams. They take effect instantly, as per System.[err|out].
	 */
	public static final void redir(PrintStream output, PrintStream errors) {
		// Flushing before the swap makes pending output still reach the old destinations.
		err.flush();
		out.flush();

		err = errors;
		out = output;

		/*
		 * Actually follow-through, but mind that e.g. std.nl() then uses a new err, out ptr
		 */

		System.setErr(errors);
		// System.out and System.err follow as well, so code printing directly to System also lands
		// in the new streams.
		System.setOut(output);
		return;
	}

	/**
	 * restore the default System.[err|out] PrintStreams after a call to std.redir()
	 */
	public static final void restore() {
		// The redirected streams are flushed before they are dropped.
		err.flush();
		out.flush();

		System.setErr(urerr);
		err = urerr;

		System.setOut(urout);
		out = urout;
	}

	/**
	 * print an int into System.out and right-justify it in a field this wide.
	 */
	public static void itoa(int isrc, int ileft) {
		// The field width counts the minus sign and each digit; the rest is filled with leading
		// spaces. itoa(-42, 6) prints three spaces and then "-42". A number wider than the field
		// is printed whole with no padding.
		int ile, idst;

		ile = ileft;
		idst = isrc;

		if (isrc < 0) {
			ile--;
			idst = -idst;
		}

		if (isrc == 0) {
			ile--;
		} else
			for (; idst > 0; ile--) {
				idst = idst / 10;
			}

		while (ile-- > 0)
			out.print(' ');

		out.print(isrc);
	}

	/**
	 * like {@link std#itoa( int, int )} except this appends to a std's internal StringBuilder. It also returns the same
	 * std, so that appending can be chained as a one-liner
	 */
	public std i2a(int isrc, int ileft) {
		// Same width rule as itoa: i2a(7, 3) appends two spaces and "7".
		int ile, idst;

		ile = ileft;
		idst = isrc;

		if (isrc < 0) {
			ile--;
			idst = -idst;
		}

		if (isrc == 0) {
			ile--;
		} else
			for (; idst > 0; ile--) {
				idst = idst / 10;
			}

		while (ile-- > 0)
			sb.append(' ');

		sb.append(isrc);

		return this;
	}

	/**
	 * print a long int into System.out and right-justify it in a field this wide.
	 */
	public static void ltoa(long isrc, int ileft) {
		// Same width rule as itoa, for long values.
		int ile;
		long idst;

		ile = ileft;
		idst = isrc;

		if (isrc < 0) {
			ile--;
			idst = -idst;
		}

		if (isrc == 0) {
			ile--;
		} else
			for (; idst > 0; ile--) {
				idst = idst / 10;
			}

		while (ile-- > 0)
			out.print(' ');

		out.print(isrc);
	}

	/**
	 * like {@link std#ltoa( long, int )} except this appends to a std's internal StringBuilder. It also returns the
	 * same std, so that appending can be chained as a one-liner
	 */
	public std l2a(long isrc, int ileft) {
		int ile;
		long idst;

		ile = ileft;
		idst = isrc;

		if (isrc < 0) {
			ile--;
			idst = -idst;
		}

		if (isrc == 0) {
			ile--;
		} else
			for (; idst > 0; ile--) {
				idst = idst / 10;
			}

		while (ile-- > 0)
			sb.append(' ');

		sb.append(isrc);

		return this;
	}

	/**
	 * iw is one static shared by all callers; read it right after atoi, since the next call
	 * overwrites it.
	 */
	public static int iw = 0; // return value number of characters scanned for std.atoi

	/**
	 * Takes an optional leading minus and then digits, stopping at the first non-digit.
	 * atoi("-12ab") returns -12 with iw 3; "-" alone returns 0 with iw 1. An empty string throws
	 * at the first charAt, and values past int range wrap without error.
	 */
	public static int atoi(String s) {

		int idx = 0, av = 0;
		boolean neg;

		neg = s.charAt(idx) == '-';

		if (neg)
			idx++;
		while (idx < s.length() && Character.isDigit(s.charAt(idx))) {
			av = av * 10 + Character.digit(s.charAt(idx), 10);
			idx++;
		}

		if (neg) {
			av = -av;
		}

		iw = idx; /* subscript of 1st non-atoi-able char returned */
		return av;
	}

	public static int lw = 0; /* return value number of characters scanned for std.atol */

	/**
	 * Same rules as atoi for long, with the stop index left in lw.
	 */
	public static long atol(String s) {

		int idx = 0;
		long av = 0;
		boolean neg;

		neg = s.charAt(idx) == '-';
		if (neg)
			idx++;

		while (idx < s.length() && Character.isDigit(s.charAt(idx))) {
			av = av * 10 + Character.digit(s.charAt(idx), 10);
			idx++;
		}

		if (neg) {
			av = -av;
		}

		lw = idx;
		return av;
	}

}

/* std.java ends here */
