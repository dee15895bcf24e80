/*
 * Expands a view's header template by replacing each $-definition with its value, appends the
 * result to a JTextArea, and remembers that line's start and end offsets. printout() must run
 * first, because replace() reuses the stored text area, line number and offsets to rewrite the
 * line in place.
 */
package oracle.evc.toprac;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Header line of a view
 */
class header extends vel {
  String hline;
  JTextArea  text = null;
  int lnr = 0;
  int bi = 0;
  int ei = 0;
  
  public header( String fmtline) {
    hline = fmtline.trim();
  }

  
  /**
   * expand the $-definitions of the header line.
   * @return  the expanded line, terminated by a newline
   */
  public String compose() {
    StringBuilder res = new StringBuilder();
    for( int ix=0; ix<hline.length(); ) {
      char ch = hline.charAt(ix);
      if( ch != '$') {
        res.append(ch);
        ix++;
      }
      else {
        def defi = def.find( V, hline, ix);
        res.append( defi.expand( V, this) );
        ix += defi.lg();
      }
    }
    res.append('\n');
    return res.toString();
  }
  
  public int printout(JTextArea  t_) {
    text = t_;
    text.append( compose() );
    // The composed line ends with a newline, so the line just appended is the second-to-last line.
    lnr = text.getLineCount() - 2;



    int rows = text.getRows();
    try {
        bi = text.getLineStartOffset( lnr );
        ei = text.getLineEndOffset( lnr );
    } catch (BadLocationException e) {
        e.printStackTrace();
    }
    if( rows <= lnr)
        text.setRows(lnr+1);
    
    // Estimated pixel width, at 7 pixels per character.
    return 7*(ei-bi);
  }
  
  public void replace() {
    String line = compose();
    text.replaceRange(line, bi, ei);
    try {
        // The new text may differ in length, so the offsets are read again.
        bi = text.getLineStartOffset( lnr );     // still that line
        ei = text.getLineEndOffset( lnr );
    } catch (BadLocationException e) {
        e.printStackTrace();
    }
      
  }
  @Override
  public String nn() {
    return "H "+hline;
  }

}
