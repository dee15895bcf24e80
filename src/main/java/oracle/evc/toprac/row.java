package oracle.evc.toprac;

import oracle.evc.util.std;

/**
 * a row of *cols* value cells. All rows of a table have the same
 * number of columns.
 */
class row extends vel {
  int nr;                   // row index 0..ROWS-1
  format table;            // between format and layout, there is a slight misuse of nomenclature ...

  Object [] col;      // column values
  Alert[]   alert;    // born with alerts off, set by setalert()
  int       axcol = -1;
  
  /** Creates a complete row with value column addresses.
   *  We deal with SPARSE data.
   * @param V_ view whose format defines the column count
   */
  public row( final View V_) {
    table = V_.vformat;
    
    // Column count is fixed at creation; columns declared later are rejected by setval() as out of
    // range.
    col   = new Object[table.cols];
    alert = new CellAlert[table.cols];        // all initialised to NULL = ALERT_OFF 
    for( int i=0; i<col.length; i++)
      alert[i]=null;
  }

  /** convert and store a column value.
   */
  public void setval( int col, String val) {
    if( 0 <= col && col < this.col.length) {
      try {
        // On a NumberFormatException the cell keeps its previous value.
        this.col[col] = convert( table.T[col], val);
      }
      catch( NumberFormatException e ) {
        System.err.printf( "?E Table %d, [%d,%d]: Wrong input value '%s' for format '%s'\n",
            table.fid, col, nr, val, table.fmt[col] );
      }
    }
    else {
      nosuch_col(col, val);
    }
  }

  /** item in a column has it's own alerts. Old values are discarded.
   * @param col
   * @param val
   */
  public void setalert( int  col, String val) {
    if( 0 <= col && col < this.col.length) {
      axcol = col;            // only for backtrace from "<ALERT=>"
      Alert newalert = (Alert)convert( 'A', val);
      // A level whose ival is 0 or less clears the cell alert.
      if( newalert.ival > 0 )
        this.alert[col] = newalert;
      else
        this.alert[col] = null;
      axcol = -1;
    }
    else {
      nosuch_col(col, val);
    }
  }

  void inherit_values( row old) {
   
    // Fills only cells this row left null; both rows are expected to have the same column count.
    for( int i=0; i<old.col.length; i++) {
      if( col[i] == null )
        col[i] = old.col[i];
    }
  }
  
  void inherit_alerts( row old ) {
    for( int i=0; i<old.alert.length; i++) {
        // Copies every slot, nulls included, overwriting any alerts already set on this row.
        alert[i] = old.alert[i];              // keep old alerts!
    }
  }

  void free() {
    // Clears cell and alert references; the row object stays usable, just empty.
    for( int i=0; i<col.length; i++)
      col[i] = null;
    for( int i=0; i<alert.length; i++)
      alert[i] = null;
  }
  
  void off_alerts() {
    // Switches alerts off but keeps the objects, unlike free().
    for( int i=0; i<alert.length; i++)
      if( alert[i] != null )
        alert[i].off();
  }
  
  

  /* -------------- private ------------------------------------------------------------------------------ */
  void nosuch_col( int col, String val) {
    System.err.printf("?E f_%d, [%d,%d]: column out of range 0..%d. Val='%s'\n",
        table.fid, col, nr, this.col.length-1, val);
  }

  /* ------------------------------------------------------------------------------------------------- iFace */
  @Override
  public String nn() {
    return "row with "+col.length+" cols";
  }

  public void dump( String head) {
    std sup = new std();
    if( head != null )
      sup.a(head);
    sup.i2a(nr,4).a(": ");
    for(int i=0; i<col.length; i++)
      if( col[i] != null)
        sup.a(' ').a(col[i].toString());
      else
        sup.a(" <n>");
    System.out.println(sup);
  }
}
