package oracle.evc.toprac;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.Formatter;
import java.util.IllegalFormatConversionException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import oracle.evc.util.Env;
import oracle.evc.util.std;

/**
 * table format: column definitions and row storage of a view
 *
 */
class format extends vel {
   // AWT
   Dimension size  = null;     // AWT Scrollpane container diminsion
   JTable    mytable = null;   // no table

   /**
    * Format id, used only to tag diagnostics and the nn() summary.
    */
   int fid = 0;
   // Format struct: Column with width and format characteristics
   String[]  name  = new String[1];
   String[]  fmt   = new String[1];
   /**
    * Column type char: 's' for strings, 'A' for the alert column, otherwise derived from the
    * format by ftype(); colwidth() and row.setval() both dispatch on it.
    */
   char[]    T     = new char[1];
   boolean[] act   = new boolean[1];    // this column can start a hypothesis (node or device)
   int cols =0;                         // actually used
   int acol  = -1;               // no alert column
   
   int sortcol = -1;
   int sortdir = 0;              //  0: no sorting
                                 // +1: ascending
                                 // -1: descending

   // raw row data
   row[] rows = new row[12];
   int rix = 0;        // row index still in use: 0 .. rix-1
   /**
    * Row count the table view is sized to; append() and insert() raise it, while remove() and
    * clip() reset it only when a JTable is attached.
    */
   int nofrows = 0;
   int showrows = 1;   // either number if terminal lines to display, or else number of scroll lines displayed

   int scrollrows = 1; // no of scroll rows displayed in a scroll view

   /**
    * empty column structures directlz after creation 
    * @param id format id
    */
   public format(int id) {
      fid = id;
      name[0]   = "";
      fmt[0]    = "";
      T[0]      = 's';
      act[0]    = false;
      showrows = Params.preset.tabshow;
      // With one slot, expand_xcol(16) yields max(16,1)+1/2 = 16 column slots; slot 0 keeps the
      // defaults set above.
      expand_xcol( 16 );
   }
   
   /**
    * no of rows to be displayed in a simple terminal view.
    * @param nr number of rows. Minimum of 1 row. 
    */
   public void showrows(int nr) {
      showrows = Math.max(1,nr);
   }
   
   public void scrollrows(int nr) {
      scrollrows = Math.max(1,nr);
   }

   /** Set column header NAME and format.
    * @param cn column index
    * @param cname column name; "ALERT" or "Alert" declares the alert column
    * @param cfmt a format string, to be directly passed to String.format().
    *        If the string is null or too short (<2 chars), then "%s" is used.
    * 
    */
   public void setcol(int cn, String cname, String cfmt) {
      // Grows all four column arrays together; e.g. 16 slots and cn=20 give 20+16/2 = 28.
      if (cn >= name.length)
         expand_xcol( cn );   // actual number of columns.
      
      // cols is one past the highest column ever set; columns skipped in between keep the defaults
      // "" and 's'.
      cols = Math.max( cols, cn+1 );

      name[cn] = cname;
      // The alert column has no format string; only the first one declared becomes acol.
      if( cname.equals("ALERT") || cname.equals("Alert") ) {
         fmt[cn] = "";
         T[cn] = 'A';
         if( acol < 0 ) { // never again
            acol = cn;
         }
         else
            System.err.printf("View %d, format %d: Alert column already declared\n", V.vid, fid);
      }
      else {
         // A format shorter than two characters cannot hold a conversion, so "%s" is used.
         if( cfmt==null || cfmt.length() < 2 )
            cfmt = "%s";
      
         fmt[cn] = cfmt;
         T[cn] = ftype( fmt[cn] );
      }
      
      // Only string columns whose name contains "node" or "device" react to clicks.
      act[cn] = (T[cn]=='s')? col_hypothesis( cname) : false;
   }

   /**
    * append a row to the format time series.
    * @param v row to append
    * @return row index, e.g. NR
    */
   public int append(row v) {
      // search for empty cells
      if( rix >= rows.length )
         rows = max_rows( rix );
      
      // this could *really* be in constant time... if we had a free-list.
      while( rows[rix] != null ) {
         rix++;
         if( rix >= rows.length )
            rows = max_rows( rix );
      }

      // rix now names a free slot; slots already filled by insert() are skipped rather than
      // overwritten.
      v.nr = rix;
      v.V = V;

      rows[rix] = v;
      rix++;
      // a row past the end of a shown table grows it, as insert() does
      if( rix > nofrows ) {
         nofrows = rix;
         if( mytable != null )
            awt_resizetab();
      }
      // Returns v.nr+1, i.e. the count of slots in use, not the index of v.
      return rix;
   }
   
   /** insert row v at position nr or replace the existing row NR.
    *  rix is raised to nr+1 if it is smaller. 
    *  Alerts are transferred to row v if the session keeps alerts, otherwise the old ones are switched off.
    * @param v
    * @return new rix
    */
   public int insert(row v, int nr) {
      // Growth always exceeds nr: 12 slots and nr=30 give 30+12/2 = 36.
      if( nr >= rows.length )
         rows = max_rows( nr );

      v.nr = nr;
      v.V  = V;

      row old = rows[nr];

      // Alerts and missing values are taken from the old row before free() clears its cells, so
      // this order matters. Only cells v left null are filled.
      if( old != null ) {
         if( run.curr.keep_alerts ) {
            v.inherit_alerts( old );
         }
         else
            old.off_alerts();
         v.inherit_values( old );
         old.free();
      }
      rows[nr] = v;

      // rix is raised but never lowered here.
      rix = Math.max(rix, nr+1);

      // The view only grows, and only when the rows in use exceed what the table already shows.
      if( mytable != null ) {
         int newsize = Math.max(nofrows, rix);
         if( newsize > mytable.getRowCount() ) {
            nofrows = newsize;
            awt_resizetab();
         }
      }
      else
         nofrows = Math.max(nofrows, rix);   // the table is sized to it when it is made
      
      return rix;
   }
   
   /**
    * remove row NR and shrink the table view if it was at the end.
    * @param nr
    * @return rix
    */
   public int remove(int nr) {
      // Out-of-range indexes are reported and answered with the array length, not rix.
      if( nr >= rows.length ) {
         System.err.printf("?E Row %d does not exist in table %d\n", nr, fid);
         return rows.length;
      }

      // if this was the current end, shrink the table view
      int nlast = nofrows;
      int lastrow = nr;
      // The shrink path runs only when nr is the last shown row; it walks back over empty slots,
      // dropping one visible row per empty slot.
      if( nlast-1 == lastrow ) {
         nlast--;
         rix--;
         while( --lastrow >= 0 && rows[lastrow] == null )
            nlast--;
      }
   
      // Resizes whenever nlast differs from the shown row count, even if no shrink happened above.
      if( mytable != null && nlast != mytable.getRowCount() ) {
         System.out.printf("   View %d, Table %d: Shrink rows %d to %d\n", V.vid, fid, mytable.getRowCount(), nlast);
         nofrows = nlast;
         awt_resizetab();
      }

      // The row is freed only after the new view size has been worked out.
      if( rows[nr] != null )
         rows[nr].free();
      rows[nr] = null;

      return rix;
   }
   
   /**
    * like remove(), but frees all rows from NR to the end.
    * @param nr remove row NR..end from the table  
    * @return rix
    */
   public int clip(int nr) {
      // Same out-of-range rule as remove().
      if( nr >= rows.length ) {
         System.err.printf("?E Row %d does not exist in table %d\n", nr, fid);
         return rows.length;
      }

      // if this was the current end, shrink the table view
      int lastrow = nr-1;
      // Search init
      if( lastrow > 0 ) {
         // Scans back from nr-1 to the last occupied slot; e.g. nr=6 with rows 4 and 5 empty stops
         // at 3, so lastrow becomes 4. For nr <= 1 the scan is skipped.
         while( rows[lastrow] == null && --lastrow >= 0 )
            ;
      }
      lastrow++;
      // Now: lastrow is one past the last occupied row.
      rix = lastrow;
      
      // The view shrinks only when the new count fits within showrows.
      if( mytable != null && lastrow != mytable.getRowCount() && lastrow <= showrows ) {
         nofrows = lastrow;
         awt_resizetab();
      }
      
      // Frees every slot from nr up to the array end, not just up to nofrows.
      for( int i=nr; i<rows.length; i++ ) {
         if( rows[i] != null )
            rows[i].free();
         rows[i] = null;
      }

      return rix;
   }
   
   /**
    * Swing components must be changed on the event dispatch thread. setTabsize() sizes from
    * nofrows at the width last stored in size, then revalidate() and V.resize() pick it up.
    */
   private final void awt_resizetab() {
      // resizing the table *must* be done in an AWT context.
      SwingUtilities.invokeLater( new Runnable()  {
         public void run() {
            setTabsize( size.width ); // AWT resize table immediately
            mytable.revalidate();     // request resize
            V.resize();               // request recompute of V Dim
         }
      });
   }
   
   /** Resize the (Bulk) Table activity and its ScrollPane viewport.
    *  
    * @param w
    */
   public void setTabsize( int w ) {
      // Heights are rows times row height: showrows 10, nofrows 4, height 16 give a 64 px
      // viewport, a 64 px preferred height and a fixed 32 px minimum.
      if( mytable == null )
         return;
      
      int hite = mytable.getRowHeight();
      // sanity checks
      int rowView  = Math.min( showrows,  nofrows );
      int rowMin   = 2;              // scroll view: 2 Table rows
      Dimension Vsize = new Dimension( w, rowView * hite );
      Dimension Tmin  = new Dimension( w, rowMin  * hite );
      size = new Dimension( w, nofrows * hite );
      
      mytable.setPreferredScrollableViewportSize( Vsize );  // == the max() that will fit into the given panel
      mytable.setPreferredSize( size );                     // == sized to the actual width & height of data that must be displayed
      mytable.setMinimumSize(Tmin);
   }

   /**
    * A negative col means column -col descending, and keynr always forces descending; e.g. col=-3
    * sorts column 3 descending. Out-of-range indexes still set the direction but leave sortcol
    * unchanged.
    */
   public void sort_by_col(int col, boolean keynr) {
      if( col >= 0 && !keynr) {
         sortdir = 1;
      }
      else {
         col    = Math.abs(col);
         sortdir = -1;
      }
      
      if( 0 <= col && col < cols )
         sortcol = col;
   }

   /**
    * return column width in pixels, 8 pixels per formatted char. 
    * @param cn column index >= 0 to be resized
    * @return *new* column width
    */
   public int colwidth(int cn) {
      // Width is measured by formatting a sample per type at 8 px per char: "%8d" with 12345 gives
      // 64 px, the alert column 10 chars = 80 px, unknown types 14 chars = 112 px.
      Formatter sup = new Formatter();
      switch( T[cn] ) {
      case 'A':
         sup.format( "%-10s", "");
         break;
      case 'X':
      case 'd':
      case 'o':
      case 'x':
         sup.format(fmt[cn], 12345);
         break;
      case 'f':
      case 'g':
         sup.format(fmt[cn], 100.12 );   // for a float fmt, this will produce the most
         break;
      case 's':
         // String columns are measured with their own header name.
         sup.format(fmt[cn], name[cn] );
         break;
      default:
         System.err.println( "\tUnsupported format in column "+cn+", using %s instead" );
         sup.format( "%s", "12345678901234" );
      }

      return sup.toString().length() * 8;
   }
   
   /**
    * 
    * @param index accepted row index number known by any pattern knowledge, but to be translated into some rix with actual memory
    * @param selcolumn   value column identifier, known from .vwl, now to be compared with string Header candidates
    * @param val if válid, update "row:column > val" element in the table.  
    */
   public void update( int index, int selcolumn, String val ) {
      // Indexes outside 0..nofrows-1 are silently ignored; setval() checks the column itself.
      if( 0<=index && index < nofrows ) {
         row r = rows[index];
         if( r != null )
            r.setval( selcolumn, val );
         else
            System.err.println( "v_"+V.vid+" f_"+fid+" Row "+index+" not in use" ); 
      }
   }
   
   /** set the contextual alert.
    * 
    * @param selcolumn  value column identifier, known from .vwl, now to be compared with string Header candidates
    * @param index accepted row index number known from the current pattern 
    * @param val if non-null, update "row:column > val" element in the table.
    * @param lvl alert level
    * @param msec time limit, parsed but not used
    * @return true if the row exists.
    */
   public boolean alert_cmd( int selcolumn, int index, String val, String lvl, String msec ) {
      // The value, if given, is stored before the cell alert replaces the previous one; false is
      // returned only for an empty row slot.
      long hilimit = 0L;
      if( msec != null && msec.length() > 0 ) {
         try {
            hilimit = Env.ms(msec);
         } catch( ParseException e) {
            // ignore an unparsable time limit
         }
      }
      
      row r = rows[index];
      boolean yes = (r != null);
      if( yes ) {
         if( val != null ) {
            r.setval(selcolumn,val);
         }
         // value suitably preset
         r.setalert( selcolumn, lvl );
         if( mytable != null )
            mytable.repaint();
      }
      else
         System.err.println( "v_"+V.vid+" f_"+fid+" Row "+index+" not in use" );
      
      return yes;
   }
   
   /** set the row alert in the alert column.
    * 
    * @param index accepted row index number known from the current pattern that defines strings for this row: Alert and Value.
    * @param val alert value for the alert column
    * @param msec time limit, parsed but not used
    * @return true if the table has an alert column and the row exists.
    */
   public boolean alert_cmd( int index, String val, String msec ) {
      // The converted alert is written as the alert column's cell value, not into the row's
      // per-cell alert array.
      long hilimit = 0L;
      if( msec != null && msec.length() > 0 ) {
         try {
            hilimit = Env.ms(msec);
         } catch( ParseException e) {
            // ignore an unparsable time limit
         }
      }
      
      row r = rows[index];
      boolean yes = (acol >= 0);    // table has an alert column
      if( yes ) {
         yes = (r != null);
         if( yes ) {
            r.col[acol] = r.convert('A',val);
            if( mytable != null )
               mytable.repaint();
         }
      }

      return yes;
   }

   
   /**
    * Only a TableSorter model is notified, and it is told that all rows may have changed.
    */
   public void resort() {
      if( mytable != null) {
         TableModel model = mytable.getModel();
         if( model instanceof TableSorter )
            ((TableSorter) model).fireTableDataChanged();   // maybe this is too expensive
      }
   }
   
   /**
    * just a stupid AWT event test.
    * @param xcol AWT Table click coordinates
    * @param yrow
    * @return handled
    */
   public boolean cell_hypothesis( int xcol, int yrow ) {
      // "node" is tested first, so a column whose name holds both words opens a node view;
      // devices are opened as host name plus cell value.
      boolean handled = false;
      
      if( act[xcol] ) {
         row r = rows[yrow];
         if( (r != null) && (r.col[xcol] instanceof String) ) {
            String col = name[xcol].toLowerCase();
            if( col.contains("node") )
               View.show( r.col[xcol].toString(), View.Nodeview );    // open that node
            else if( col.contains("device") )
               View.show(V.host.name + " " + r.col[xcol].toString(), View.Deviceview );    // open that device
            handled = true;
         }
         else
            System.out.printf("Clicked cell without a valid string\n");
      }
      
      return handled;
   }
   
   /** determine if a column hypothesis is supported
    * 
    * @param cname column title
    * @return true if this colun can start a hypothesis
    */
   public boolean col_hypothesis( String cname ) {
      // Case-insensitive substring match, e.g. "Device name" qualifies.
      String str = cname.toLowerCase();
      return str.contains("node") || str.contains("device");
   }
   
   
   /**   
    * @param col
    * @param row
    * @return formatted version of the value
    */
   public String ascii( int col, int row ) {
      // Empty rows or cells format as "". A value that does not match the column format falls back
      // to toString().
      String out = "";
      row r = rows[row];
      if( r == null )
         return out;
      
      Object v = r.col[col];
      if( v == null )
         return out;
      
      try {
         out = String.format(fmt[col], v );
      }
      catch ( IllegalFormatConversionException e) {
         System.err.printf("Table %d [%d,%d]: Cannot format %s and %s\n", fid, col, row, fmt[col], v.getClass() );
         out = v.toString();
   }
   
      return out;
   }

   
   /** returns calculated width of this format table in ViewConsole (GUI) coordinates 
    * This value does not *nesessarily* match the screen/display/terminal column count, e.g. number of chars
    *  that will be printed on the cmd-stdout.
    * @return width using Java standards.
    */
   public final int w() {
      // 0 until setTabsize() has computed size.
      return (size!=null)? size.width : 0;
   }

   @Override
   public String nn() {
      std sup = new std();
      sup.a("F ").a(fid).a(" cols: ").a(cols);
      if( size != null )
         sup.a(" Size: ").a(size.width).a('x').a(size.height);
      return sup.toString();
   }

   void dump(String header) {
      for( int i=0; i<cols; i++)
         System.out.printf("%s%3d %c: %-20s %s\n",
               header, i, T[i], '"'+ ((name[i]==null)? "<null>" : name[i]) +'"',
               (fmt[i]==null)? "<null>": fmt[i]);
      for( int i=0; i<nofrows; i++)
         if( rows[i]!=null)
          rows[i].dump("\tRow ");
   }

   /**
    * New length is max(vol, old)+old/2, e.g. 12 slots and vol 12 give 18; old entries keep their
    * indexes.
    */
   row[] max_rows(int vol) {
      int oldlen = rows.length;
      int newlen = Math.max(vol, oldlen);
      newlen += oldlen/2;
      row[] n = new row[newlen];
      System.arraycopy(rows, 0, n, 0, oldlen);
      for(int i=oldlen; i<newlen; i++)
         n[i] = null;
      return n;
   }

   /**
    * name, fmt, T and act are parallel and indexed by column, so all four must grow together to
    * the same length.
    */
   void expand_xcol( int cix ) {
      int oldlen = name.length;           // expand old vectors to this new size
      
      int newlen = Math.max(cix, oldlen);
      newlen += oldlen/2;
      
      String[]    _name  = new String[newlen];
      String[]    _fmt   = new String[newlen];
      char[]      _types = new char[newlen];
      boolean[]   _active = new boolean[newlen];

      // set new vectors[oldlen:newlen] to default
      for(int i=oldlen; i<newlen; i++) {
         _name[i]  = "";
         _fmt[i]   = "";
         _types[i] = 's';
         _active[i] = false;
      }

      System.arraycopy(name, 0, _name, 0, oldlen);
      System.arraycopy(fmt,  0, _fmt,  0, oldlen);
      System.arraycopy(T,    0, _types,0, oldlen);
      System.arraycopy(act,  0, _active,0, oldlen);
      
      name  = _name;
      fmt   = _fmt;
      T     = _types;
      act   = _active;
   }
}
