package oracle.evc.toprac;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

// OutputStream writing into a JTextArea, trimming old lines beyond the limit
class taos extends OutputStream {
    private JTextArea ta = null;
    private static int limit = 8192;
    private static int maxExcess = 500;

    public taos(JTextArea ta) {
        this.ta = ta;
    }

    @Override
    public void write(int i) throws IOException {
        char c = (char)i;
		ta.append(String.valueOf(c));
		if ( c == '\n' ) {
			// Trimming is checked only when a newline arrives. Once the text is at least 500 chars
			// past the 8192 limit, everything before the first newline at or after the excess is
			// cut. For example, a length of 8800 gives d=608.
			int d = ta.getDocument().getLength() - limit; // excess length
			if ( d >= maxExcess) {
			    String text = ta.getText();
			    while (text.charAt(d)!='\n') d++; // move the end to next newline
			    ta.replaceRange("", 0, d);
			}
		}
		// Keeps the caret at the end so the area scrolls to the newest output.
		ta.setCaretPosition(ta.getDocument().getLength());
    }
}
