/*
 * A named macro with a printf-style format and a typed value, chained through nx into per-view
 * local lists and a global list. find resolves a name, locals of the view before globals, falling
 * back to the shared blank def. expand formats the value and records who asked, so setval and
 * modify can refresh those headers and views after a change.
 */
package oracle.evc.toprac;

import java.util.HashSet;
import java.util.IllegalFormatConversionException;
import java.util.Set;

class def extends vel {
	String name;
	String fmt;
	char T;		// Formatted type
	Object val;

	/**
	 * expand may add a null view or header, hence the null checks in setval.
	 */
	Set<View> views = new HashSet<View>();
	Set<header> headers = new HashSet<header>();
	/**
	 * Returned by find when no def matches, so find never returns null.
	 */
	public static def blank = new def("","%s","");

	public def (String n, String format, String v) {
		name=n;
		fmt=format;
		T=ftype(fmt);
		val=convert(T,v);
	}

	/**
	 * Reads the letters after a '$' at i as the name, stopping at the first non-letter: in $host/x
	 * at 0 the name is host.
	 */
	public static def find(View view,String s,int i) {
		if (s.charAt(i) != '$') return blank;
		StringBuilder t=new StringBuilder();
		int t1=s.length();
		i++;
		if (i >= t1) return blank;
		char b=s.charAt(i);
		while (Character.isLetter(b)) {
			t.append(b);
			i++;
			if (i < s.length()) {
				b=s.charAt(i);
			} else break;
		}
		return find(view,t.toString());
	}

	public static def find(View view, String name) {
		def d = null;
		// Find most local def, locdef
		if (view != null ) d = view.lvar;
		while (d != null ) {
			if (d.name.equals(name)) return d;
			d=(def)d.nx;
		}
		// find global def, globdef
		d=View.gvar;
		while(d != null) {
			if (d.name.equals(name)) return d;
			d=(def)d.nx;
		}
		return blank;
	}

	void modify(String format,String value) {
		String oval=String.format(fmt,val);
		// Compared as formatted text, so an equal value only warns and repaints nothing, unless the
		// format changes: a new format retypes the value and sets it below.
		if (value.equals(oval) ) {
			System.err.printf("?W Ignoring redundant definition of %s from=%s to=%s\n",name,oval,value);
		} else if (format.length() < 1 || format.equals(fmt)) {
			setval(value);
		}
		if ( ! format.equals(fmt) && format.length() > 0) {
			System.err.printf("?W Change format in existing macro %s from=%s to=%s\n",name,fmt,format);
			fmt=format;
			T=ftype(fmt); setval(value);
		}
	}

	public void setval(String v) {
		val=convert(T,v);
		if (headers.size() > 0) {
			for (header h : headers) {
				if (h == null) continue;
				h.replace();
			}
		}
		if (views.size() > 0 ) {
			for (View vw : views) {
				if (vw == null) continue;
				vw.repaint();
			}
		}
	}

	/**
	 * On a conversion mismatch the raw value is returned and nothing is recorded, so later changes
	 * will not refresh this view or header.
	 */
	public String expand(View view,header hdr) {
		String s="";
		try {
			s=String.format(fmt,val);
			views.add(view);
			headers.add(hdr);
		} catch (IllegalFormatConversionException e) {
			System.err.println("ERR: Invalid Conversion "+fmt+" and "+val.getClass());
			s=val.toString();
		}
		return s;
	}

	/**
	 * Length of the reference text: the name plus its '$'.
	 */
	public int lg() {
		return name.length() + 1;
	}

	@Override
	public String nn() {
		return String.format("def $%-16s = %-10s fmt: %s",name,val,fmt);
	}
}
