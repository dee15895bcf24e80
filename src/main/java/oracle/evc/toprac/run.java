/*
 * Parses the command-line options into the shared Params object curr and the cli_mode bit flags,
 * then builds one run session whose constructor picks a file reader or a live reader as input and
 * starts it monitoring. The constructor reads the OPT_FILE and OPT_DATE flags and the parsed
 * parameters, so main must call parse_args before constructing the session. With -i, a separate
 * thread runs a prompt loop that passes each typed line to cli_cmd. cli_cmd matches prefixes of
 * command words and dispatches to views, IO, alerts and diagnostics, wrapping each command between
 * std.redir and std.restore. Quitting goes through exit, which saves window settings before
 * System.exit.
 */
package oracle.evc.toprac;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import oracle.evc.io.IO;
import oracle.evc.io.fread;
import oracle.evc.io.lread;
import oracle.evc.util.Env;
import oracle.evc.util.ThreadLister;
import oracle.evc.util.std;
import oracle.evc.util.winloc;

public class run {
/**
 * Volatile, so a level set from the command-line thread is seen by other threads.
 */
public volatile static int debug=0; // allow debug output if >0, -D, Debug
/**
 * Bit flags ORed into cli_mode by parse_args and tested with flag().
 */
final static int OPT_HELP  = 0x01 ;
final static int OPT_DBG  = 0x02 ;
final static int OPT_CLI  = 0x04 ;
final static int OPT_FILE  = 0x08 ;
final static int OPT_DATE  = 0x10 ;

final static int OPT_NOOP = 0x10000040 ;

/**
 * Set only while parsing arguments; read afterwards through flag().
 */
static int cli_mode = 0 ; // flags for command line user interface

/**
 * Printed by -h or -?, after which the program exits.
 */
final static String opt_help[] = new String[]{
	""
,	"usage: toprac [flags] [params]"
,	"    -h          print this help"
,	"    -?          print this help"
,	""
,     "    -m <node>    Name of the master node (tmp)"
,     "    -d <time>    Delayed at a past time point, time is hh:mm:ss"
,     "    -r <sec>     Refresh rate"
,     "    -H <sec>     Highlight rate (not supported)"
,     "    -W <sec>     Maximal poll time for connection"
,     ""
,     "    -i           interactive with cmd prompt"
,     "    -f <name>    read from file, \".trc\" added if no suffix given"
,     "    -D <int>     sets an internal debug level"
,     ""
       } ;

/**
 * Printed by the "?" and "help" commands; "??" adds internal_help.
 */
final static String cmd_help[] = new String[]{
	""
,     "alerts  [<time>]   (not supported) Show List of alerts, last 24h if time not given"
,     "device  <name>     Display Device View of the device <name>"
,     "dump    <vid>      Dumps data structures of a view number <vid>"
,     "list    <item>     Lists one of the following:"
,     "            alerts        collected alerts"
,     "            inputs        IO connections and their status"
,     "            nodes         nodes known to UI"
,     "            views         registered views"
,     "node    <name>     Display Node View of the node <name>"
,     "refresh            Refresh (repaint) all UI's windows"
,     "show    <item>     Shows one of the following:"
,     "            [no]grid      paints horizontal lines in a table"
,     "            [no]strip     paints alternating color background in a table"
,     "time               Show time on the external node with loggerd"
,     ""
,     "?       Print this help"
,     "??      Print extended help with internal diagnosis commands"
,     ""
       } ;
final static String internal_help[] = new String[]{
      "     (internal diagnostics)"
,     "memory            shows JVM total and free memory"
,     "gc                runs finalization and garbage collection cycle"
,     "threads           lists running threads"
,     "Debug   <int>     sets debug level if int > 0"
,     ""
,     "??                Print help for internal diagnostic commands"
,     ""
       } ;
/**
 * Written by parse_args and the show command, read by the constructor, the readers and the views.
 */
public final static Params curr = new Params(); // master "tmp" parameter object

/**
 * True if any bit of m is set, so flag(OPT_FILE|OPT_DATE) would be true when only one of the two
 * was given.
 */
static public final boolean flag(int m) { return (cli_mode & m) != 0 ; }
//
// Aid method to print a list of help lines
//
static void Help_Params( final String[] lines){
  // Collects all lines in one std buffer and prints them with a single println.
  std out = new std();
  for(int i=0; i< lines.length; i++) out.a(lines[i]).anl();
  System.out.println(out);
}
/**
 <code>parse_args</code> return <code>false</code> in case of a 
	format error or typo in one option, command or argument.
 */
static boolean parse_args(final String[] args, int x){
 int n = args.length ;
 char o, c;
 boolean ok = true;


 for(int i=0; i<n; i++){
  try{
   String arg = args[i], p=null;
   // An empty argument gets c=' ' and falls through to the "Invalid option" branch.
   c= (arg.length() > 0)? arg.charAt(0) : ' ';
   o= ' ';
   final int l = arg.length();
   // The parameter comes from the same argument or from the next one. For {"-r","5"}, l=2, so the
   // next argument "5" is taken with inserted=1, and case 'r' then advances i past it. For
   // {"-r5"}, p="5" and nothing is skipped.
   int inserted = 0; // 1 when the option's parameter is the next argument
   if(l>1) o = arg.charAt(1);
   if(c=='-'&&l>2) p = arg.substring(2);
    else if(c=='@'&&l>1) p= arg.substring(1);
    else if (i+1<n) {
		inserted = 1;
    	p=args[i+1];
      	// So a separate parameter can't start with '-' or '@'. For example, "-D -1" leaves p null;
      	// "-D-1" passes "-1" attached.
      	if(p.startsWith("-") || p.startsWith("@")) { inserted=0; p=null;} // next argument is an option
    	}
   if ( c=='-' )
      switch(o){
        case 'h' :
        case '?' : cli_mode |=  OPT_HELP; break;
        // A lone "-" only warns and leaves ok true.
        case ' ' : System.err.println("?E: missing option near: \""+arg+"\", ignoring"); break;
	case '@' : i+=inserted;ok= p!= null; if(!ok) System.err.println("?E: usage @< file>"); break;
	// -m with no parameter is silently ignored. An empty next argument ("") gives p="" and is
	// rejected.
	case 'm' : i+=inserted; if(p== null) break;
	       if(p.length()<1) { System.err.println("?E, Usage: -m <name>"); ok=false; break;}
 		curr.master_nodename = p; 
		System.out.println("\tLook for Loggerd via node "+curr.master_nodename);
		break;
        case 'f' : cli_mode |= OPT_FILE; i+=inserted; if(p!= null) curr.source = p;
	           else { System.err.println("?E -"+o+": option without parameter"); ok=false; }
		   break;
        case 'i' : cli_mode |=  OPT_CLI; break;
        // Seconds become milliseconds with a floor of 1, so "-r 5" gives 5000 and "-r 0" gives 1.
        case 'r' : i+=inserted; if (p==null) break;
		try {curr.u_ms=  Math.max(1,1000* Integer.parseInt(p)); }
 		 catch (NumberFormatException e) {System.err.println("?E, Usage: -r <sec>  >=1, assumed 1sec"); ok=false;}
  		break;
        case 'W' : i+=inserted;if(p!= null){ try{ curr.maxpoll_ms= Math.max(1, 1000*Integer.parseInt(p)); } 
				catch (NumberFormatException e) { System.err.println("?E, Usage: -W <sec> >=1, no default value (Wait for connection)"); ok=false; }}
      		break;
        // The lower bound is the update rate set so far, so the order of options matters. "-r 5 -H
        // 2" gives h_ms=5000, while "-H 2 -r 5" gives 2000, because u_ms was still the 1000 ms
        // default from main.
        case 'H' : i+=inserted;if(p!= null){ try{ curr.h_ms=  Math.max(curr.u_ms, 1000*Integer.parseInt(p)); } 
				catch (NumberFormatException e) { System.err.println("?E, Usage: -h <sec>  >=Update rate, assumed 1sec"); ok=false; }}
      		break; 
       // Debug is set to 1 first, so a missing or bad number still leaves level 1, and a bad
       // number here does not fail the parse.
       case 'D' : i+=inserted; 
		debug=1; 
    		if(p!= null)	{ try{ debug = Integer.parseInt(p);
					System.out.println("   Internal diagnostics mode="+debug); }
			catch (NumberFormatException e) { System.err.println("?E, Usage: -D int >=0, assumed debug 1"); } 
				}
		cli_mode |= OPT_DBG; 
    		break;
       // A value containing ':' is first parsed as HH:mm:ss only to reject malformed text. Any
       // value, with or without ':', is then handed to set_starting_time, whose result decides ok.
       case 'd' : cli_mode|= OPT_DATE; i+=inserted; {
			final String dformat = "HH:mm:ss";
    			if (p!=null) {
    				try{
    				if(p.indexOf(":")>=0){	/* validate the time format */
				  	SimpleDateFormat dtf = new SimpleDateFormat(dformat);
				  	dtf.parse(p);
       				  }
				   ok = curr.set_starting_time(p);
				   } catch (ParseException e) { 
				  System.err.printf("?E, -d <%s>, error parsing %s%n",dformat, p); ok=false; }
    			} else { 
	    		  System.err.printf("?E, Usage: -d <%s>|<min>, %s%n",dformat, "hours, minutes and seconds, assumed in the past"); ok = false; 
			}
       		}
       		break;
       default:
		System.err.println("?E: Invalid option ignored: \"" + arg + "\""); ok=false;
    		break;
     }
    else if ( c == '@')  { i+=inserted; ok= p!= null; if(!ok) System.err.println("?E: usage @< file>"); }
    else if ( c=='?' ) {
	cli_mode |= OPT_HELP;
	}
    else { System.err.println("?E: Invalid option ignored: \"" + arg + "\""); ok=false; }
  } catch (ArrayIndexOutOfBoundsException e){
	System.err.println("?E: Missing argument(s) for the option \""+args[i-1]+"\"" ); ok=false;
  }
 }
// Help is checked only after the whole list is parsed, so earlier error messages still print
// before the help and the exit with status 0.
if(flag(OPT_HELP)) { Help_Params(opt_help); System.exit(0); }
  else if ( (flag(OPT_FILE) && flag(OPT_DATE)) )
        { System.err.println("?E: Cannot use -f with -d");  ok= false; }
return ok;
}
 	
/**
 * Created once in main after parsing succeeds; the CLI thread calls cli_loop on it.
 */
static run session = null; /* top entry for the UI interface for a non-applet program  */
//
static void prompt(){ System.out.print(curr.prompt); System.out.flush(); }
// saves window settings before exiting
public static void exit(int code){
	winloc.saveSettings();
	System.exit(code);
}
// executes one command line; returns false on quit
//
synchronized boolean cli_cmd(String c, View anchor, PrintStream out, PrintStream err){ //null anchor means no default host
 String arg0=null, arg1= null, da;
 boolean ok=true;

 // After trimming, an empty line splits into one empty word and returns at once, before any
 // redirection.
 c=c.trim();
 String a[] = c.split("\\s+");
 
 da = a[0];
 if ( da.length() < 1) return ok;
 if (a.length > 1) arg0 = a[1];
 if (a.length > 2) arg1= a[2];
//
 std.redir(out, err);
 // Without an argument, "a" is passed to IO.time.
 if ( "time".startsWith(da)) 		IO.time((arg0==null)? "a": arg0);
 else if ( "alerts".startsWith(da)) {
	       System.out.println("\t-->  Send out request for alerts from last 24h -->");
		}
 else if ( "node".startsWith(da)) 	{
		if ( arg0 != null && arg0.length()>0 ) 
			View.show(arg0, View.Nodeview);
		else
			System.err.println("\tUsage: \"node  <name>\".   Missing or invalid argument");
		}
 else if ( "device".startsWith(da))  
 		if (anchor==null)
 		    if ( arg0 == null || arg1 == null ) {
			System.err.println("\tUsage: \"device  <host> <name>\".   Missing or invalid argument");
			std.restore(); return ok;
			}
		    else View.show(arg0 +' '+ arg1, View.Deviceview);
		else
		    if ( arg0 != null && arg0.length() >0 )
			View.show(anchor.host.name+' '+arg0, View.Deviceview);
		    else 
			System.err.println("\tUsage: \"device  <name>\".   Missing or invalid argument");
 else if ( "refresh".startsWith(da)) View.refresh();
 else if ( "show".startsWith(da)) {
	String help="\tUsage: \"show <[no]grid|[no]strip>\". Missing or invalid argument";
    	if (arg0==null || arg0.length() <= 0) {
		System.err.println(help);
		std.restore(); return ok;
		}
	boolean chg = false;
	// chg is true only when a flag actually flips, so changestyle repaints only on a real change.
	// "show no" matches nogrid, since "grid" and "strip" don't start with "no".
	if ("grid".startsWith(arg0)) { chg =!curr.hgrid; curr.hgrid = true; }
	else if ("strip".startsWith(arg0)) { chg = !curr.hstrip; curr.hstrip = true; }
	else if ("nogrid".startsWith(arg0)) { chg = curr.hgrid; curr.hgrid = false; }
	else if ("nostrip".startsWith(arg0)) { chg = curr.hstrip; curr.hstrip = false; }
	else System.err.println(help) ;
	if (chg) View.changestyle();
	}
 else if ( "list".startsWith(da)) {
	String helpmsg = "\tUsage: \"list <alerts|inputs|nodes|views>\". Missing or invalid argument";
	if (arg0==null || arg0.length() <= 0) {
		System.err.println(helpmsg);
		std.restore(); return ok;
		}
	if ("views".startsWith(arg0)) { System.out.println("List of views downloaded from loggerd"); View.listall(false); }
	else if ("alerts".startsWith(arg0)) { System.out.println("List of alerts collected since start of the UI"); CellAlert.listall(true); }
	else if ("nodes".startsWith(arg0)) { System.out.println("List of known cluster nodes"); Node.listall(); }
	else if ("inputs".startsWith(arg0)) { System.out.println("List of IO connections"); IO.listall(); }
	else  System.err.println(helpmsg);
	}
 else  if ( "dump".startsWith(da)) {
	String helpmsg = "\tUsage: \"dump alerts|<vid>\". Missing or invalid argument";
	// No argument maps to "?" and prints usage. "a" dumps alerts. Any other word must be a numeric
	// view id.
	String dmode = arg0 == null? "?": arg0;
   	if ("alerts".startsWith(dmode)) {System.out.printf("...DBG: list of all alerts by time:\n"); Alert.dump_alerts();}
    	else if ("?".startsWith(dmode)) System.err.println(helpmsg);
	else {
    	try {
	int vid =  Integer.parseInt(dmode);
	View vw = View.getview(vid);
	if (vw == null) System.err.println("?E: View "+vid+" not found"); 
	  else  {vw.defdump(); vw.dump();}
	} catch (NumberFormatException e) { System.err.println("?E, Usage: du*mp <vid>|alerts (dump view or alerts)"); }
     	}
	}
 else  if ( "Debug".startsWith(da)) {
	// Without an argument, the level is set to 1.
	if (arg0==null) arg0= "1";
	try {	debug = Integer.parseInt(arg0); 
		System.out.println("    New internal diagnostics mode="+debug);
		}
	 catch (NumberFormatException e) { System.err.println("?E, Usage: Debug <int> (0 or positive for debug)"); }
	}
 else if ( "threads".startsWith(da)) ThreadLister.listAllThreads(System.out);
 else if ( "memory".startsWith(da)) { Env.show_mem(); }
 else if ( "gc".startsWith(da)) { Env.gc(true); }
 else if ( "q".startsWith(da)) { System.out.println("\tUse \"qu*it\" to exit"); }	
 else if ( "quit".startsWith(da)) ok = false;
 else if ( "?".startsWith(da)|| "help".startsWith(da)) Help_Params(cmd_help);
 else if ( "??".startsWith(da)) { Help_Params(cmd_help) ; Help_Params(internal_help); } 
 else  System.err.println("Command ignored: "+c);
 std.restore();
 return ok;
 }
/**
 	Command shell on the terminal window the program was started from,
 	used when the <code>-i</code> option was given
 */
public void cli_loop(){
 // Read errors and end of input both become "quit", so the loop always ends through cli_cmd
 // returning false. It then exits with code 0.
 boolean ok= true;
 int retval= 0;
 try{
 String c ;
  while(ok){
        prompt();
  	try { c= std.in.readLine(); } 
	catch(Exception e) {
	   System.out.print("...exception while reading cmd line: " + e); std.nl();
	   c="quit";
	   }
	// End of input gives null, which ends the shell as quit does.
	if (c==null) c="quit";
	// Passes no anchor, so the device command needs both host and name here.
	ok = cli_cmd(c, null, System.out, System.err);
  }
  } catch(Exception e) { e.printStackTrace(); }
 exit(retval);
}

/**
	<code>main</code> starts the application from the command line. If it finds
	errors in the parameter list, it writes out an error message and exits.
 * @param  args are Strings as given at the command line
 * @see run 
 */
public static void main(String[] args) {
if (  !Env.jdk15 ){
			System.err.println("\n?F: CANNOT RUN. Please use Java 1.5 or later to start this program");
            		System.exit(1);
            	}
// Defaults are set before parse_args so that -r can override the 1000 ms rate. This 1000 ms is
// also the floor -H uses if -r wasn't given: "-H 0" gives 1000.
Params.inApplet = false;
curr.u_ms = 1000;

if(! parse_args(args, 1)) {
	System.err.println("?E: Errors while processing parameter list");
	System.exit(1);
}
// The constructor starts input monitoring before the shell thread exists.
session= new run(Params.title);
/* Start the cmd shell? */
if ( flag(OPT_CLI)) {
	 // The shell runs in its own thread in Params.grp, so main returns while the session keeps
	 // working.
	 new Thread(Params.grp,"_CLI_"){
		public void run() {try{session.cli_loop();
				 } catch(Exception e) {
					e.printStackTrace();
		} } }.start();
}
} // main()
	
static {
	// Runs when the class loads, so the banner prints before the Java version check in main.
	System.out.println("Cluster Health Analyzer V"+Params.ver);
}
IO input = null;

public run(String t){
 if (flag(OPT_DATE) && curr.start_sec > 0)System.out.printf("\t...reading %d sec from the past\n",curr.start_sec);

 if ( flag(OPT_FILE) ){
   // In file mode, the poll limit becomes 10000 ms if it still equals the preset value, for
   // example when -W wasn't given.
   if (curr.maxpoll_ms == Params.preset.maxpoll_ms) curr.maxpoll_ms = 10000;
   // Reads curr.source, adding ".trc" when no suffix is given.
   input = new fread(this, curr, "",curr.source, ".trc");
  System.out.println("\tReading from a file, update interval: "+curr.u_ms+" ms");
   } else input = new lread(this,curr);
 input.monitor(Env.now());
} // run() method 
}
