package oracle.evc.toprac;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import oracle.evc.io.IO;
import oracle.evc.util.Env;
import oracle.evc.util.std;
import oracle.evc.util.winloc;

public class View 
{
 /**
  * Lock for the view list, the view count and V1; every walk of allViews below holds it.
  */
 public static final Object vsync = new Object();
 static int nof_views=0 ;        /* See getview()        */
 static View allViews= null;     /* See getview()        */
 View next = null;

 static final String vkind[] = {"<generic>", "Cluster", "Node", "Device",
                                 "Alert" };

 public static final int Generic = 0;
 public static final int Cluster = 1;
 public static final int Nodeview= 2;
 public static final int Deviceview = 3;
 public static final int Alertview = 4;

 /**
  * Values of stat, also sent to the server by sendlist(); only Receive views are listed as wanting
  * updates.
  */
 public static final int Closed  = 0;   //To broadcast changed status
 public static final int Suspend = 1;
 public static final int Receive = 2;


 /* By default, IO class starts View1.       */
 public static View V1= null;
 public run      session=  null;	/* run session info. 	*/
 
 public String  name = "<not set>";
 public Node    host;           //View is a Node, or has a Node object to talk to

 IO    reader = null;

 Map<String,Entity>    alerts_byobj = new HashMap<String,Entity>();

 /* global defs are only for the "xyz none" variety, defs representing
  * events  are rather stored in local scope. This enables multiple
  * local defs to remain valid.
  */
 static def gvar= null;
 def lvar= null;

 /**
  * New views start suspended, so they stay out of the "U" list until their window opens.
  */
 int stat= Suspend;             /* View init do not become a UI  */
 int kind= Generic;             /* a view is generic until one of 
				   the three appears:
                                   cluster node device  */
 int vid =  0;

 /* The hierarchy below is auto-generated and is "identical to
  * DOM hierarchy for XML documents, or, an abstract forrmat.
  * A view consists of anything before the frst format number,
  * in order, followed by pointers to a list of format objects.
  * Each format object is in turn made of a header object and a
  * list of row objects; since the header sequence might contain
  * global def/computations, this seq needs to evaluated *again*
  * for each row (or record) of the data in this format
  */
  vel boseq =null;
  vel eoseq =null;

  /* As sequence read from the server is being parsed, the header
   * statements are collected in 'boseq', and format/row objects
   * are added to 'vformat'.
   */
  format vformat= null;

  PrintStream  myout= null;

 public View(int kind, IO reader)
 {
   // Only Cluster, Nodeview and Deviceview are kept; Alertview and out-of-range values leave the
   // view Generic.
   if( Generic < kind && kind <= Deviceview )
     this.kind = kind;

   this.reader= reader;
   this.session= reader.session;
   this.host= reader.host;

   init();
   stat= Suspend;

   synchronized( vsync )
   {
     // vid is the view count just after the increment, so the first view gets 1.
     nof_views++;
     vid = nof_views;
     // New views are pushed at the head, so every walk visits the newest view first.
     next= allViews;
     allViews= this;
     // The first view built becomes V1, and its reader carries every request sent to the server.
     if (V1 == null)
     {
       V1= this;
	  //The first view becomes the view manager for a node's server
       V1.downmark(false);  //Initially mark it up when making new view
     }
   }
 }

 /**
  * Clears parsed content and the window panel only; name, kind, host, vid and stat survive, so the
  * view can be refilled by the next server reply.
  */
 void init()
 {
   /* make this view blank except for the above attributes, as obtained
      from the node or command line.  Called before anything is parsed
      from a display description. The text returned by server is
      always the complete desc of *all* objects 
    */
   eoseq= boseq= null;
   lvar= null;
   vformat= null;
   myout= null;
   W= null;

 }

 public void setKind(int kind)
 {
   // Same range rule as the constructor: anything outside Cluster..Deviceview becomes Generic.
   if( kind < Cluster || kind > Deviceview ) kind = Generic;
   this.kind = kind;
 }

 public void setName(String name)
 {

 // A null or empty name leaves the previous name in place.
 if( name == null    ) return;      /* Ignore null or invisible name */
 if( name.length() < 1) return;

 if( kind == Nodeview )
   host= Node.obtain(name);           //Make a node:view relationship
 this.name= name;
 }


 public static View getview(int id)
 {
 synchronized(vsync)
  {	View av= allViews;
        while( av != null )
                if( av.vid == id )      return av;
                else    av= av.next;
	return null;
  }
 }

 public static View onNode(Node node)
 {
 synchronized(vsync)
  {	View av= allViews;
        while( av != null )
                if( av.host == node )      return av;
                else    av= av.next;
	return null;
  }
 }


 static final String Msgkind[]= {"Note:",  "Warning:",  "ERROR:", "FAILURE!"};
												 //TODO: language ?
 public static void message(int id, int level, String message)
 { View v= View.getview(id);
   // Kinds above 3 are shown as "FAILURE!".
   int   kind= Math.min(3,level); //prevent index outofbounds

   if( v == null ) v= V1;		//try to display it in the first view
   if( v == null ) 		//still no view, print as today
   { String pm= Msgkind[kind];
     // Notes and warnings go to stdout; errors and failures go to stderr.
     if( kind < 2 ) System.out.printf("%s %s\n", pm, message);
     else           System.err.printf("%s %s\n", pm, message);
   }
   else  v.viewmsg(kind, message); //Try to show in a msgframe
 }

 void viewmsg(int kind, String message)
 {
   // Holds the session lock so that redirect, print and restore are not interleaved with another
   // message on the same session.
   synchronized (session)
   {
   //to show this in a dialog(too much overhead) or on jframe.
   //For now, just dump it on stdout.

    if (myout != null) std.redir(myout, myout);
       System.out.printf("%s %s\n", Msgkind[kind], message);
    if (myout != null) std.restore();
   }
 }


 public void sendlist(int stat)
 { this.stat= stat;
   // Builds "U" followed by the vids of receiving views. A closing view is added as a negative
   // vid. For example, if view 3 closes while views 2 and 1 receive, the message is "U -3 2 1".
   std list= new std().a('U');
   if( stat == Closed )    //Factor out this view from flow control
	list.a(' ').a(-vid);
   synchronized(vsync)
   { View av= allViews;
     while( av != null )
     { if( av.stat == Receive )
	 list.a(' ').a(av.vid);
       av= av.next;
     }
   }
   // Without V1 nothing is sent.
   if( V1 != null )
     V1.reader.send(list.toString());

 }

 /* The static purge() forces a clean exit from all view objects
  * under this Reader; It is called at the end of a JVM session,
  * or suspension of connection to an alive client.
  */
 public static void purge()
 {
 View av, pv= null;
 synchronized(vsync)
 {
  // Only non-Generic views are unlinked. pv moves forward only past kept views, so the next
  // removal links around the right element.
  for(av= allViews; av != null; av= av.next)
	   if( av.kind != Generic)
	   {
		System.err.printf("...Removing view %s\n",av.nn());
		// Clearing V1 here stops sendlist() and show() from reaching the server until a new first
		// view is built.
		if( av == V1 )
		     V1= null;          //TODO: is this ok ?
		if( av.W != null)  //TODO: need to kill this dialog
		{ JFrame f= Env.getFrame(av.W);
		  av.W=                 null;
		  // no frame yet while awt_show() is still pending, or in an applet
		  if( f != null )
		  { f.setVisible(false);
		    // on the event thread: dispose() waits for it, which under vsync could deadlock
		    SwingUtilities.invokeLater(f::dispose);
		  }
		}
		if( pv != null)    pv.next= av.next;
		else                    allViews= av.next;  //Head elem
		nof_views--;
	   }
	   else     pv= av;
 }
 }

 //UPC Calls this routine after calling sendview to 
 //   (1) Ask server to sendview or 
 //   (2) Refresh existing view already sent by server 
 //   (3) Redisplay a previously closed W.
 //At any time one view for N:name, and one for G:globals can exist
 //at loggerd. Instead of keeping a view copies here, we simply 
 //decorate/renew a window if it exists.
 static public void show(String name, int kind)
 { 
 View av= null;
 synchronized(vsync)
 {
  for(av= allViews; av != null; av= av.next)
  {
	   // The loop stops only on a match of both name and kind; a match on name alone is logged and
	   // skipped.
	   if( av.name.equals(name) )
	     if( av.kind == kind )
	       break;
	   else System.out.println("Skipping "+vkind[kind]+" view "+name+", other kind requested");
  }
 }
    //What to do if 'av' is still (null) ?
    if( av != null)
    {   if( av.W != null )
	{   System.out.println("..." + vkind[kind] + " View '"+ name + "' already in the UI");
	    av.display();
	    return;
	}
	// The content is cleared so the server's reply rebuilds it rather than appending to it.
	av.init();//Drop occp definitions, formdefs etc.
     }

     System.out.println("...Request "+vkind[kind]+" View '"+ name + "' from loggerd.");

     if( V1 != null)
     {
               // Only Node and Device views are requested, as "N name" and "X name"; other kinds
               // only get the log line.
               if( kind == Nodeview )
                  V1.reader.send("N "+ name);
               else if( kind == Deviceview )
                  V1.reader.send("X "+ name);
     }
 }

 //All remaining view data need to be refreshed with periodic updates
 //of new events from alert log file.
 public static void refresh()
 {
 View av= null;
 synchronized(vsync)
 {
  for(av= allViews; av != null; av= av.next)
    if(av.W != null)
      av.repaint();
 }
 }

 public static void changestyle()
 {
 View av= null;
 synchronized(vsync)
 {
  for(av= allViews; av != null; av= av.next)
	for(vel cur= av.boseq; cur != null; cur= cur.nx)
	 if(cur instanceof format)
	 { format f= (format)cur;
	   if(f.mytable != null)
	   {
		// Applies the current grid setting to every table already built.
		f.mytable.setShowHorizontalLines(run.curr.hgrid);
		f.mytable.repaint();
	   }
	 } //format with table ready
 }

 }

 public static format getformat(int id)
 {
 View av= null;
 synchronized(vsync)
 {
  for(av= allViews; av != null; av= av.next)
	for(vel cur= av.boseq; cur != null; cur= cur.nx)
	 if(cur instanceof format)
	 { format f= (format)cur;
	   // The first format with this fid wins, searching from the newest view.
	   if(f.fid == id) return f;
	 }
 }
 return null;   //How to make this thread save across all views ? TODO
}



 public vel add(vel newelem)
 { if( newelem == null ) return null;
	//cast a pointer
 if( newelem instanceof format )  vformat= (format)newelem;
 else if( newelem instanceof row)
 {
		vformat.append((row)newelem);
		return newelem;
 }
	
	/* PreConditional attachment of element to this view */
	newelem.V= this;
	/* If there are no other arguments in this view, use 
	 * conventional SLL logic. Consider DLL if dersired.
	 */
	if( boseq == null)
	{       boseq = newelem;
	        eoseq= boseq;

	}
	else
	{       //Add an element to existing list
	        eoseq.nx= newelem;
	        eoseq= newelem;
	}
	return newelem;
 }
		
 public static def globdef( String name, String format, String expr)
 {
 // A null scope searches the globals. def.blank means not found.
 def d= def.find( null, name);  //expr cannot reference global
	
 if(format == null) format= "%s" ;
 // An existing def is modified in place, so holders of the old reference see the change.
 if(d == def.blank) //New variable, allocate one.
 {
		d= new def( name, format, expr);
		d.nx= gvar;
		gvar= d;
 }
 else    d.modify( format, expr);
 return d;
 }

 /* Since local-defs in a view can modify existing local-defs they can
  * alternatively be made attributes of the def class: currident, nextdef.
  */
 public def locdef( String name, String format, String expr)
 {
 def d= def.find( this, name);
		
 if(format == null) format= "%s" ;
 if(d == def.blank) //New variable, allocate one.
 {       d= new def( name, format, expr);
	// find(this, ...) matches locals by their view, so V must be set.
	d.V= this;      //Needed for find to work later
	d.nx= lvar;
	lvar= d;
 }
 else    d.modify( format, expr);
 return d;
 }


 //////////////<<Presentation Code>>////////////////////////////////=
 JPanel W= null;		

 //View ==> JPanel ==> JTable ==> My renderer.

 public void downmark(boolean status)
 {
  if( host != null)
  {
        host.downmark(status);
        if( W != null )
	{ JFrame f= Env.getFrame(W);
	  if( f != null)
	  {  f.getGlassPane().setVisible(status); //Will display  popup icons
	     f.repaint();
	  }
	}
        System.out.printf("Note: Node %s is now %s\n", host.name,
 		(status? "down" : "up" ));
  }
 }

 public void display()
 {
   // An existing panel is reused. Only init(), which clears W, forces a rebuild.
   if( W != null ) 
   { repaint();
     JFrame f= Env.getFrame(W);
     if( f != null) f.setVisible(true);
     return;
   }

   W=  new JPanel();
   W.setLayout( new BoxLayout( W, BoxLayout.Y_AXIS));
	
   // codeseq 1 means the last element was a header, so the text area is still open. 2 means the
   // last was a format. Consecutive headers share one text area.
   int codeseq= 0;
   JTextArea tabhead= null;

   String fontname= session.curr.fontfam;
        Font fixedfont = new Font(fontname, Font.BOLD  , 12);
   vel cur= boseq;
   int  maxrowwidth= 0, w3;
   while(cur != null)
   {
     if( cur instanceof header )
     { header h= (header)cur;
       if( codeseq == 1 )       /* Prev was view attr*/
	maxrowwidth= Math.max( h.printout(tabhead), maxrowwidth);
       else
       {  tabhead = new JTextArea();
          tabhead.setEditable(false);
          tabhead.setLineWrap(true);
          tabhead.setWrapStyleWord(true);
          tabhead.setFont(fixedfont);

          maxrowwidth= Math.max( h.printout(tabhead), maxrowwidth);
          codeseq= 1;
       }
     }
     else if( cur instanceof format )
     {  format f= (format)cur;
        if( codeseq == 1 )      /* Prev was view attr d*/
        {
         int numlines= tabhead.getRows();
         // Height is estimated at 16 pixels per line, for example 5 lines gives 80.
         Dimension tabdim = new Dimension( maxrowwidth, numlines*16);
         tabhead.setPreferredSize (tabdim);  //Ok Width, Bad Height
         tabhead.setMinimumSize (tabdim);
         tabhead.setMaximumSize (new Dimension(Env.Screen.width-32,
                numlines*16));
         tabhead.setAlignmentX(0.0f);
         W.add(tabhead);
        }
        codeseq = 2;
        JComponent tab= maketab(f, fixedfont);
        w3=  f.w();
          
        // The header, if any came before, is widened to match a table wider than any header line.
        if( w3 > maxrowwidth )
        {  /* adjust the header also */
           if( tabhead != null )
           { int numlines= tabhead.getRows();
             tabhead.setPreferredSize (new Dimension(w3, numlines*16));
           }
           maxrowwidth= w3;
        }
        W.add(tab);
     }
     cur= cur.nx;
   } //while
   // header lines after the last table
   if( codeseq == 1 )
   { tabhead.setAlignmentX(0.0f);
     W.add(tabhead);
   }

   W.add(Box.createVerticalGlue());

   // The width is passed as maxrowwidth/7; for example 700 gives 100.
   W.add( new Dialog(this,  maxrowwidth/7) );
		
   String locref= "";
   // The node name is shown only if it is longer than one character.
   if(Env.nodename().length() > 1 )
	locref= "on "+Env.nodename();
	
   int tst= session.curr.u_ms;
   // Integer division: u_ms 5000 shows "5 sec", and 1500 shows "1 sec".
   String viewtitle=  String.format("%s %s%s, %s \"%s\"  (View %d)" +
        ", Refresh rate: %d sec",  Params.title, locref,  
	session.curr.dver ,vkind[kind], name, vid, tst/1000); 

   // In an applet the panel is built but no frame is made.
   if( !Params.inApplet )
     awt_show(viewtitle, W);
 }
  
public void repaint()
{
    if( W == null )
	return;
    W.repaint();
}

//////////////<<Presentation Code>>////////////////////////////////=

public void resize()
{
    if( W == null )
	return;
		
    W.invalidate();
    Frame f= Env.getFrame(W);
		
    if( f != null )
    {   f.pack();
	if( ! f.isVisible() )	f.setVisible(true);
    }
}

//Returns a jtable in a jscrollpane for try to make a size friendly window.
JComponent maketab(format formobj, Font font)
{
    view_tab tabdat = new view_tab(formobj);
    TableSorter sortmodel= new TableSorter(tabdat); //Add column sort capability
    JTable    table = new JTable(sortmodel);
    // Linking the header lets column clicks change the sort.
    sortmodel.setTableHeader(table.getTableHeader());
    sortmodel.setColumnComparator( Alert.class, Alert.compare);
    // A negative sortcol leaves the table unsorted at first.
    if( formobj.sortcol >= 0)
	sortmodel.setSortingStatus( formobj.sortcol, formobj.sortdir);

    /* Needed to handle resize and mouse events */
    tabdat.setTable(table);
    table.setFont(font);
    table.addMouseListener(tabdat);
    table.addMouseMotionListener(tabdat);

    FontMetrics fm = table.getFontMetrics( table.getFont() );
    // For example, height 15 and descent 3 give rows 16 pixels high.
    int charhi= fm.getHeight() + fm.getDescent()-2;
    table.setRowHeight(charhi);
    table.setIntercellSpacing( new Dimension(3,1) ); 
    table.setShowHorizontalLines(session.curr.hgrid);

    // One renderer instance serves all four column classes.
    Mycell tip = new Mycell(formobj);
    table.setDefaultRenderer( Alert.class, tip);
    table.setDefaultRenderer( String.class, tip);
    table.setDefaultRenderer( Integer.class, tip);
    table.setDefaultRenderer( Float.class, tip);


    TableColumnModel columnmodel= table.getColumnModel();
        		
    //Set column widths.
    int   cnt= table.getColumnCount(), w= 0;
    int   tabwidth= 0;
    for(int i= 0; i < cnt; i++)
    {
	 TableColumn col= columnmodel.getColumn(i);
	 int wid= formobj.colwidth(i); 
	 //+1 needed else last col is sometimes not visible

	 TableCellRenderer renderer = 
	    col.getHeaderRenderer();
	 if (renderer == null) {
	 renderer = table.getTableHeader().getDefaultRenderer();
	 }
	 java.awt.Component comp = 
	      renderer.getTableCellRendererComponent(
				     table, col.getHeaderValue(),
				     false, false, 0, i);

	 // A column gets the larger of the format's width and the header width plus 1. For example, 40
	 // and 55 give 56.
	 w= Math.max(wid, 1+comp.getPreferredSize().width);
	 col.setPreferredWidth(w); 
	 tabwidth += w;  //Total horiz size needed for this table.
     }
    formobj.setTabsize( tabwidth);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setOpaque(true);
    scrollPane.setAlignmentX(0.0f);

    return scrollPane;
}



void awt_show(final String title, final JComponent obj)
{ System.out.println( "Making Window: "+ title);

  // Evaluated now, before the deferred frame creation, so a later change to V1 does not affect it.
  final boolean primary= this == V1;
  // The frame is built later on the event thread; this method returns before the window exists.
  SwingUtilities.invokeLater(new Runnable()
  { public void run()
    {
       JFrame f = new JFrame(title);
       WindowAdapter wa= new WindowAdapter()
       {
	   public void windowOpened(WindowEvent e){
	       sendlist(Receive);
	   }

	   public void windowClosing(WindowEvent e)
	   { 
               // Closing the primary window ends the session.
               if( primary )
                     session.exit(0);
	       sendlist(Closed);	       
               // The panel is dropped so a later show() builds a new window.
               W= null;               //Mainly needed in multi-view case
	       init();
	       stat= Closed;   		/* Following sends leads to "U" */
	       f.dispose();		// show() builds a new frame
	   }

	   // An iconified view leaves the receive list until it is restored.
	   public void windowIconified(WindowEvent e)
	   { sendlist(Suspend);
	   }

	   public void windowDeiconified(WindowEvent e)
	   { sendlist(Receive);
	     repaint();
	   }
       };

       if(primary)
        winloc.enable("prop.crf", 50,50, 64, 64);

       Env.set_icon(f, "oracle/evc/disp/rac_16_16.gif");
       f.addWindowListener(wa);
       f.setContentPane(obj);	//Expect scrolled or flowed data here.
       f.setMaximumSize(new Dimension(Env.Screen.width-64, Env.Screen.height-64));
       f.pack();
       /* Part of effort to resize the JFrame so it is below height of 
	  -64 pixels below the top or bottom of the screen of primary 0. */
       Dimension siz= f.getSize();
       // Only the height is clamped, to the screen height minus 64. For example, 1080 gives 1016.
       if( siz.height > Env.Screen.height-64 )
       {
           System.out.printf("  Delimit window size to fit in %dx%d\n", Env.Screen.width, Env.Screen.height);
           f.setPreferredSize(new Dimension(siz.width, Env.Screen.height-64));
           f.setSize(new Dimension(siz.width, Env.Screen.height-64));
           f.pack();
       }

					//Create a display grey panel
       JPanel p1= new JPanel()
       { //Local class adapted to change behavior of this panel
	//to stop events and display a greyed/status indicator
	//over the whole area (excluding menu/title bars)
	public void paintComponent(Graphics g)
	{ super.paintComponent(g);
	  // Half-transparent grey, drawn over the content while the glass pane is visible.
	  g.setColor( new Color( 0.5f, 0.5f, 0.5f,0.5f));
	  g.fillRect(0,0, obj.getWidth(), obj.getHeight());
	}

       };
       p1.setOpaque(false);
       // Hidden until downmark(true) shows it.
       p1.setVisible(false);
       f.setGlassPane(p1);

       //TODO: Keep ref to JFrame as this.frame; need to purge it using
       // view->purge(); is there a preferable way to rebuild menus ?
       f.setVisible(true);
       f.toFront();
    
       int tst= session.curr.u_ms;
       // The notice is shown only by the primary view, and only when the rate is above one second.
       if( View.this == View.V1 && tst > 1000 )
       { View.this.viewmsg(0, String.format("Using refresh rate of %d sec.",
		tst/1000) );
	 View.this.viewmsg(1, String.format("A refresh rate other than 1 sec"+
	 " will display 1 sec averages every %d sec.", tst/1000) );
       }

    } //run()
   }); //Runnable
    /* Return here with cross fingers; if the JFrame make fails,
       we might find that later, and no going to have return value.
     */
}

 /* Lists all views, optionally dumping the contents of each one.
 */
public static void listall(boolean dumpToo)
{
 View av;
synchronized(vsync)
{
 for ( av= allViews; av != null; av= av.next)
 {
   std line= new std().a('\t').a(av.nn());
   // Host details are printed only for V1.
   if( av == V1)
	if( av.host == null )   //To catch a symbolic case with no node
	    line.a(", Host not specified");
	else line.a("  listening to ").a(av.host.name);
   System.out.println(line.toString());
   if( dumpToo )   av.dump();
 }
}
}



public String nn()
{ std line= new std().a(vid).
	a(": ").a(vkind[kind]).a(" \"").a(name).a('"');

	// A receiving view adds no suffix. For example, "3: Node "x"  (suspended)".
	switch( stat)
	{ case Closed:
		line.a("  (closed)");     break;
	  case Suspend:
		line.a("  (suspended)");  break;
	  case Receive:                 break;
        }
        return line.toString();
}

 void dump()
 {
 System.out.println("\n\t-----Dump of view "+vid+"-----");

                vel cur= boseq;
                while( cur != null )
                {   System.out.println(cur.nn());
                    if(cur instanceof format)
                    { format f= (format)cur;
                      f.dump("    f_"+f.fid+": ");
                    }
                    cur= cur.nx;
                }
 System.out.println("\t-----"+"End of Dump of view "+vid);
 System.out.println();
}

 void defdump()
 {
        // Globals are printed first, then this view's locals. Each heading is printed only if its
        // list is non-empty.
        vel cur= gvar;
 	if( cur != null )
		System.out.println("\n\t-----Dump of global variables-----");

        while( cur != null)
        {       
		System.out.println( cur.nn());
                cur= cur.nx;
        }
	cur= lvar;
 	if( cur != null )
		System.out.println("\n\t-----Dump of local variables-----");

        while( cur != null)
        {       System.out.println( cur.nn());
                cur= cur.nx;
        }
 }
  
}	//View class
