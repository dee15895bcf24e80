/*
 * Base of a singly linked chain (nx) of value elements owned by view V. It turns the text of a
 * field into a typed cell value according to a printf-style conversion letter. ftype finds that
 * letter in a format string. convert then produces an Integer, a Float, the text itself, or, for
 * 'A' cells, an Alert filed under an entity of the view.
 */
package oracle.evc.toprac;

import java.io.PrintStream;

class vel {
	 View V=null;	// owning view
	 vel nx=null;
/**
 * Conversion letters ftype accepts; convert parses all integer letters as decimal text.
 */
public final static String support="doxXfgs";
// value conversion according to the format type character
//
public Object convert(char T, String s){
 if(s==null) s="";
 Object val;
 switch(T){
  case 'A' : {
		// An empty alert field gives the gray alert without creating anything.
		if (s.length()< 1) {return Alert.gray;}
		int fid=-1, nr= -1, xcol= -1;
		format tab=null;
		if (this instanceof  row){ /* will always be */
			row r = (row) this;
			tab= r.table; fid= tab.fid; nr= r.nr; xcol= r.axcol;
		}
		String head, deb;
		// For "3:disk:full", head is "3" and deb is "disk:full", which later splits into
		// {"disk","full"} for reason().
		int i = s.indexOf(':'); // alert code before the first ':', reason after it
		if(i> 0) {head= s.substring(0,i); deb= s.substring(i+1); } else { head= s; deb=""; }
		int n=0; 
		try{
	 	    n= Integer.parseInt(head);
		  	} catch ( NumberFormatException e) { System.err.printf("	?E %s view %s, Table %d, row %d: invalid alert value: '%s'\n",
				View.vkind[V.kind], V.name, fid, nr, head); 
			if (deb.length()>0) System.err.printf("	  Reason: \"%s\"\n", deb);
			// A non-numeric code is reported with view, table and row, and yields no_alert.
			return Alert.no_alert;
			}
		Alert alert= null;
		if (n!= 0){
		   if (alert == null) {
			CellAlert ca = new CellAlert(n,tab);
			ca.yrow =nr;
			if (xcol >= 0) ca.xcol= xcol;
			alert = ca;
			} else alert.set_alert(n);
		   alert.get_subject();
		   if (deb.length()> 0){
			 String cp[] = deb.split(":");
			 if(cp.length>=1) { 
			 	alert.reason(cp, 0);
				// Entity lookup or creation and adding the alert happen under View.vsync, so the
				// per-view alerts_byobj map is changed one thread at a time.
				synchronized(View.vsync){
		/* find or create the entity the alert belongs to */
			            Entity who = Entity.obtain(run.curr, V.alerts_byobj, alert.what, alert.who);
			            alert.storedin(who, who.add(alert));
				   }
				}
			}
		   }
		   else if (alert!= null) alert.off();
		   else alert= Alert.no_alert;
  		return alert;
		}
	case 'd' :  case 'o' : case 'x' : case 'X' :
		// Empty text gives 0. Non-numeric text throws NumberFormatException out of convert.
		val = s.length()>0 ? new Integer(s): 0;	break;
	case 'f'	: case 'g': val = s.length()>0 ? new Float(s) : new Float(0f); 
		break;
	case 's'	: 
	// Unknown letters warn and keep the raw string.
	default: if (T!= 's') System.err.println("	Unsupported format '"+T+"', using %s instead"); 
		val = s; break;
 }
 return val;
}
// type character of the first supported printf conversion in f, 's' if none
public char ftype(String f){
 // A small state machine over f. 'p' is before '%'; 'f' is after '%', skipping flags; 'w' is
 // inside width and precision; 'e' and 's' come after the conversion. For "%-8.2f" it returns 'f'.
 // For "%ld", the unsupported 'l' leaves the state at 'f', so the result is 'd'. Only the first
 // accepted letter counts.
 char b,c,l;
 b = 's'; c=0; l= 'p';
 if(f== null) return b;
 for(int i=0; i< f.length(); i++){
 c=f.charAt(i);
 switch(l){
	case 'p': 				// before '%'
		 if ( c== '%' ) l ='f';
		 break;
	case 'f' :				// parsing after %
		 if ( "-+ 0".indexOf(c)>= 0 ) break;
		 if ( Character.isDigit(c) ) { l='w'; break;}
		 if ( support.indexOf(c)>= 0 ) { b=c; l='e'; break; }
		 break;
	case 'w' :				// inside field width
		 if ( Character.isDigit(c) ) break;
		 if ( c=='.' ) break;
		 if ( support.indexOf(c)>= 0 ) { b=c; l='e'; break; }
		break;
	case 'e' :					
		 l='s'; break;
	case 's' :
		break;	
 }
 }
return b;
}
public String nn(){
	return getClass().toString();
}
}
