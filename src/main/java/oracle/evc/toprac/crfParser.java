/*
 * Interprets a line-oriented text stream with one command per line, chosen by the first character
 * of its first token, and applies it to views, table formats, rows, macros and cluster state.
 * parse splits each line into the shared tokenizer st. token() walks st, skipping blanks and
 * returning single-quoted text as one token, and rowcmd() reads the rest of the same line from st,
 * so both only work while parse is handling a line. Formats, headers, local macros and row
 * commands go to the current view V until a later V line switches it. While pause is set,
 * postpone() paces updates. Errors are printed to stderr and the line is dropped.
 */
package oracle.evc.toprac;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.evc.io.IO;

public class crfParser {
	final static boolean DI=false;

	StringTokenizer st;
	/**
	 * Counts every line passed to parse, blank and comment lines included, so error messages give
	 * the line's position in the stream.
	 */
	int lines;
	String cluster_name="";
	int nof_nodes=1;
	String exttim="";
	IO infrom=null;
	Params params=null;
	/**
	 * V0 stays equal to the Generic view made in the constructor until the first V line retypes it
	 * or a V . line clears it; G lines rename it while it is set.
	 */
	View V=null;
	View V0=null;
	public boolean pause=true;	// When set, updates are repainted and paced by postpone()
	/**
	 * Scheduled time of the last paced step; zero means postpone() has not run yet and will start
	 * from the time it is given.
	 */
	long tlast=0;
	public crfParser(IO infrom) {
		this.infrom=infrom;
		params=this.infrom.params;
		lines=0;
		V0 = V = new View(View.Generic,this.infrom);
	}

	/**
	 * Quote state carried between token() calls: match is true between an opening and a closing
	 * quote, and qstr marks that the last token came from quotes. parse resets match for each
	 * line.
	 */
	boolean match=false;
	boolean qstr=false;
	/**
	 * An opening quote switches the delimiters to the quote alone so the quoted text comes back
	 * whole, and the next call consumes the closing quote and restores blank and quote delimiters.
	 * For 'a b' c the calls return "a b" then "c". A line ending right after a closing quote
	 * yields a final empty token, which callers skip by length.
	 */
	String token(StringTokenizer st) throws NoSuchElementException {
		if (!st.hasMoreTokens()) return null;
		String t="";
		String d=null;
		qstr=false;
		do {
			if (d == null) t=st.nextToken();
			else { t=st.nextToken(d); d=null; }
			if (t.equals(" ") || t.equals("\t")) { if (qstr) return t;}
			else if (t.equals("'")) {
				if (match) { d="\t '"; match=false; }
				else { d="'"; match=true; qstr=true; }
			} else return t;
		} while(st.hasMoreTokens());
		if (t.equals("'")) {
			qstr=true;
			return "";
		}
		return null;
	}
	final int toInt(String s) { return Integer.parseInt(s); }

	final long toLong(String s) { return Long.parseLong(s); }

	final float toFloat(String s) { return Float.parseFloat(s); }

	public void parse(String s) {
		int i=0, j=0, k;
		String t2;
		format F;
		Node N;
		View vw;

		lines++;

		if (s.length() == 0) return;

		if (s.charAt(0) == '#') return;

		st=new StringTokenizer(s,"\t '",true);

		match=false;
		try {
			if (!st.hasMoreTokens()) return;
			String tk=token(st);
			if (tk == null) return;
			char C=tk.charAt(0);
			// Only one-character commands are accepted, plus the word no, which is mapped to the
			// '$' case.
			if (tk.length() > 1) {
				if (tk.equals("no")) C='$';
				else return;	// Not a command
				}
				switch(C) {
				case 'v':  // var[=val]
					// No view is passed, so only globals are searched; a token without exactly one
					// '=' is ignored.
					tk=token(st);
					if (tk.length() < 1) return;
					String[] ktv=tk.split("=");
					if (ktv.length == 2 ) {
						String name=ktv[0];
						String val=ktv[1];
						def d=def.find(null,name);
						if (d != null) d.setval(val);
					}
					break;
				case 'd': case 'D': // D <alias:format=value>, ...
					while(st.hasMoreTokens()) {
						tk=token(st);
						if ( tk== null || tk.length() < 1) break;
						// Each token is name[:format][=value]: host:%-8s=db1 gives name host,
						// format %-8s, value db1, and a bare name gets %s and an empty value.
						String name=tk, val="", fmt="%s";
						if (tk.indexOf("=") >= 0) {
							String[] kv=tk.split("=");
							name=kv[0];
							if (kv.length >1 && kv[1] != null) val=kv[1];
							else val="";
						}
						if (name.indexOf(":") >= 0) {
							String[] kv=name.split(":");
							name=kv[0];
							if (kv.length >1 && kv[1] != null) fmt=kv[1];
							else fmt="";
						}
						if ( C == 'D' ) View.globdef(name,fmt,val);
						else if (V != null) V.locdef(name,fmt,val);
						else System.err.printf("?E: local macro not in a view, Ignoring %s=%s\n",name,fmt);
					}
					break;
				case 'K':	// Keep-Alive packet
					return;
				case 'A':	// Alarm/Alert/Bell, etc
					{
					// Layout is A <A|+> fid row:col [x=cols] [s2] [text], or a bare column instead
					// of row:col; s2 is read only for '+' and stays "0" otherwise. A + 4 2:3 c=1 9
					// hi gives format 4, row 2, column 3, columns 1, s2 9 and text hi.
					char ab=token(st).charAt(0); // A or +
					i=toInt(token(st));  // Format id
					j=0;
					int r=-1;
					F=View.getformat(i);
					tk=token(st);
					String fmt=null;
					String[] rc=tk.split(":");
					if (rc.length > 1) {
						r=toInt(rc[0]);
						j=toInt(rc[1]);

						// After row:col the next token is always taken as the column assignment,
						// and only its text after '=' is kept.
						if (st.hasMoreTokens()) {
							tk=token(st);
							k=tk.indexOf('=');
							if (k >= 0 ) // columns assigned
								fmt=tk.substring(k+1,tk.length());
						}
					} else j=toInt(tk);
					String s1="";
					String s2="0";
					if (ab == '+' ) s2=token(st);
					if (st.hasMoreTokens()) s1=token(st);
					// The format is checked only after all tokens are read, so a short line fails
					// on a missing token first.
					if (F == null) {
						System.err.printf("E? Format for fid=%d not found\n",i);
						return;
					}
					if (r >= 0) F.alert_cmd(j,r,fmt,s2,s1);
					else F.alert_cmd(j,s2,s1);
					}
					break;
				case 'F':	// Format
					// The first token is id[,dN][,sN]: 5,d10,s3 makes format 5 and passes 10 to
					// showrows and 3 to scrollrows.
					String[] fs=token(st).split(",");
					F=null;
					i=-1;
					if (fs.length > 0) {
						i=toInt(fs[0]);
						F=new format(i);
						for(k=1; k<fs.length; k++) {
							char t=fs[k].charAt(0);
							String z=fs[k].substring(1);
							switch(t) {
							case 'd':
								F.showrows(toInt(z));
								break;
							case 's':
								F.scrollrows(toInt(z));
								break;
							default:
								System.err.printf("?E: Unknown attribute %c in table %d\n",t,i);
							}
						}
					}
					j=0;
					int sep=-1;
					// Columns are numbered from 0: name:fmt sets its format, a bare name uses %s,
					// and | takes no column. With cpu:%5.1f | host, column 0 is cpu and column 1
					// is host. A leading ':' gives index 0, so that whole token becomes the name.
					while( (tk=token(st)) != null ) {
						if (tk.length() < 1) continue;
						if ((i=tk.indexOf(':')) > 0) {
							F.setcol(j,tk.substring(0,i),tk.substring(i+1,tk.length()));
							if (sep > 0) sep=-1;
							j++;
						} else if (tk.equals("|") ) sep=j;
						else {
							F.setcol(j,tk,"%s");
							j++;
						}
					}
					V.add(F);
					break;
				case 'U':	// Update: format#, row:col:value ...
					// Taken at line start, so pacing counts from arrival, not from after the
					// update; each paced step then counts from the end of the one before.
					long ms=System.currentTimeMillis();
					// Tokens after the format id are row:col:value cell updates, r row commands, .
					// to resort and repaint, or name=value macros looked up in the format's view
					// first; U 2 0:1:42 puts 42 in row 0, column 1 of format 2.
					j=toInt(token(st));
					F=View.getformat(j);
					if (F == null ) return;

					while ( (tk=token(st)) != null) {
						// rowcmd works on the view's current format, so the view is pointed at
						// this format first.
						if (tk.equals("r") ) { //update by row: value values until "." , start with the row number
							F.V.vformat=F;
							rowcmd(F.V);
							if (pause) F.V.repaint();
						} else if ( tk.equals(".") ) {
							F.resort();
							F.V.repaint();
							// A resort paces only for format 1, while cell updates pace for every
							// format.
							if (pause && j == 1) { postpone(ms); ms=System.currentTimeMillis(); }
						} else {
							String[] z=tk.split(":");
							// A value containing ':' splits into more than three parts and is not
							// taken as a cell update.
							if (z.length == 3) {
								F.update(toInt(z[0]),toInt(z[1]),z[2]);
								if (pause) { postpone(ms); ms=System.currentTimeMillis(); }
							} else {
								String[] kv=tk.split("=");
								if (kv.length == 2) {
									String k1=kv[0];
									String v=kv[1];
									def d=def.find(F.V,k1);
									if (d != null) d.setval(v);
								}
							}
						}
					}
					break;
				case 'G':	// Cluster: name #nodes version_major version_minor [build_no] ext-time
					// After the version pair, one trailing token is the ext time; with two, the
					// first is the build number: G c1 4 2 1 17 5s gives build 17 and ext time 5s.
					cluster_name=token(st);
					nof_nodes=toInt(token(st));
					i=toInt(token(st)); // Version
					j=toInt(token(st));
					int ver_build=0;
					if (st.hasMoreTokens()) exttim=token(st);
					if (st.hasMoreTokens()) {
						String z=token(st);
						if (z != null && z.length() > 0) try {
							ver_build=toInt(exttim);
							exttim=z;
						} catch(Exception e) {
							System.err.printf("?E: loggerd build number is not an integer: '%s'%n",exttim);
							ver_build=0;
							}
					}
					// If params accepts the version, views are purged and the initial view takes
					// the cluster name; otherwise input stops.
					if (params.setver(i, j, ver_build)) {
						View.purge();
						if (V0 != null) V0.name=cluster_name;
						System.out.println("Cluster '"+cluster_name+"', "+nof_nodes+" nodes. Ext time="+exttim);
					} else {
						infrom.stop();
					}
					break;
				case 'E':  //  Error: text
					String s1="";
					while(st.hasMoreTokens()) {
						t2=token(st);
						if (t2 != null) s1+=' '+t2;
					}
					System.out.print("Access to loggerd denied. Reason: "+s1);
					System.out.println();
					infrom.stop();
					break;
				case 'm':	// m [group:]num <message>
					t2=token(st);
					// Without a group: prefix the group is -1; m 2:7 text gives group 2, number 7.
					j=-1; // group
					i=0;  // num
					if (t2.indexOf(":") >= 0) {
						String[] rc=t2.split(":");
						j=toInt(rc[0]);
						i=toInt(rc[1]);
					} else i=toInt(t2);
					s1="";
					while(st.hasMoreTokens()) {
						t2=token(st);
						if (t2 != null) s1+=' '+t2;
					}
					View.message(j,i,s1);
					break;
				case 'V':
					t2=token(st);
					// V . restarts the pacing clock from now and displays the current view.
					if (t2.equals(".") ) {
						V0=null;
						tlast = System.currentTimeMillis();
						V.display();
						break;
					}
					i=toInt(t2);	// View Type
					j=toInt(token(st));	// View Id
					s1=token(st);	// Name
					// The first V line only retypes the constructor's Generic view; later ones
					// reuse the view with that id, or make a new one when none exists or it is of
					// another kind.
					if (V0 != null && V == V0) {	// top line, change view type
						V0 = null;
						V.setKind(i);
					}
					else
					{
						V=View.getview(j);
						if (V != null) {
							System.err.printf("?E View with a number %s already exist!\n",V.nn());
							if (V.kind != i) {
								System.err.printf("?W Existing view %s is not a %s View\n",V.nn(),View.vkind[V.kind]);
								V= new View(i,infrom);
							}
						} else V=new View(i,infrom);
					}
					V.vid=j;
					V.setName(s1);
					break;
				case 'N':	// Node +/- <node name>
					t2 = token(st);
					N = Node.obtain(token(st));
					vw = View.onNode(N);
					boolean act=false;
					boolean down=false;
					// The mark goes to the view bound to the node when there is one, else to the
					// node itself; a sign other than + or - only prints an error.
					if (t2.equals("-") ) { act=true; down=true;}
						else if ( t2.equals("+") ) { act = true; }
						else System.err.printf("E? Unsupported command: %s",s);
					if (act) {
						if (vw != null) {
							vw.downmark(down);
						} else {
							N.downmark(down);
						}
					}
					break;
				case 'H':	// Column header
					s1="";
					while(st.hasMoreTokens()) {
						t2= token(st);
						if (t2 != null) s1+=' '+t2;
					}
					V.add(new header(s1));
					break;
				case '$':
					// Reached through the word no.
					if ( token(st).equals("async_alerts") ) params.keep_alerts=false;
					break;
				case 'r':	// row update relative  r +/-/=/. ...
					rowcmd(V);
					break;
				case 's':	// sort   s format [-]column
					// The column keeps its sign: s 2 -3 passes column -3 with descending set.
					i=toInt(token(st));
					t2=token(st);
					j=toInt(t2);
					boolean desc=t2.charAt(0) == '-';
					F=View.getformat(i);
					if (F != null) F.sort_by_col(j,desc);
					break;
				default:
					System.err.println("Unrecognized line : "+s);
					return;
				}
		} catch (NoSuchElementException nse) {
			System.err.print("?E "+infrom.source+": Missing token\n");
			System.err.print( lines+": `"+s+"'\n" );
		} catch (Exception e) {
			// Other failures, such as a null token on a short line or a bad number, end up here.
			System.err.print("?E exception i_"+infrom.inord+" "+infrom.source+"\n");
			System.err.print( lines+": \"");
			System.err.print(s);
			System.err.print("\"\n");
			e.printStackTrace();
		}
	}

	/**
	 * Advances tlast by u_ms on every call, slept or not, and sleeps only waits over 10 ms. With
	 * u_ms 100, tlast 1000 and ms 1030 it sleeps 70 ms and sets tlast to 1100; at ms 1200 it does
	 * not sleep.
	 */
	void postpone(long ms) {
		if (tlast == 0) tlast=ms;
		long dt=tlast+params.u_ms-ms;
		if (dt > 10) {
			try {
				Thread.sleep(dt);
			} catch (InterruptedException e) {}
		}
		tlast+=params.u_ms;
	}

	// Process row command: +|= <rownumber> values..., -|/ <rownumber>, or . ; a value may carry an alert after ';'
	boolean rowcmd(View vw) {
		// + appends, = z inserts at z, - z removes, / z clips, . does nothing. The row joins the
		// format before its values are set. A v;alert value applies the alert only for =: = 3 a
		// b;hot alerts hot at column 1, row 3.
		char r=token(st).charAt(0);
		int z=-1;
		boolean ok=true;
		String tk;
		format F=vw.vformat;
		switch(r) {
		case '+':
		case '=':
			if ( r == '=') z=toInt(token(st));
			row R=new row(vw);
			if (z < 0 ) F.append(R);
			else F.insert(R,z);
			int j=0;
			while ( (tk=token(st)) != null) {
				if (tk.length() < 1) continue;
				String[] tv=tk.split(";");
				String s=tk;
				if (tv[0] != null ) s=tv[0];
				R.setval(j,s);
				if (tv.length > 1 && tv[1] != null && z >= 0) F.alert_cmd(j,z,null,tv[1],null);
				j++;
			}
			break;
		case '-':
			z=toInt(token(st));
			if (z > -1 ) F.remove(z);
			break;
		case '/':
			z=toInt(token(st));
			if (z > -1 ) F.clip(z);
			break;
		case '.':
			break;
		default:
			System.err.println("	Parsing ERR: Ignoring unknown row command: "+r);
			ok=false;
		}
		return ok;
	}
}
