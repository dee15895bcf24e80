/*
 * Builds a Swing panel with a read-only, scrolling memo above a prompt label and a one-line input
 * field. Each Enter in the field echoes the text into the memo and passes it to the view's session
 * through cli_cmd, with V.myout as both output streams. A false result from cli_cmd posts a
 * window-closing event to the enclosing frame. After each command the memo is scrolled to its end.
 */
package oracle.evc.toprac;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import oracle.evc.util.Env;

// The dialog creates the CLI for the Loggerd Viewer ( command line interface )

class Dialog extends JPanel implements ActionListener {
	protected JTextField inp_tf;
	protected JTextArea memo;
	private final static String nl = "\n";
	View V;
	Params curr; // Global params

	Font font;
	int shade = 223;
	/**
	 * A memo_w below 1 selects the default width from the current Params.
	 */
	public Dialog(View V_, int memo_w) {
		super(new GridBagLayout());
		setAlignmentX(LEFT_ALIGNMENT);
		V = V_;
		curr = run.curr;
		font = new Font(curr.fontfam, Font.BOLD, 12);
		
		if (memo_w < 1)
			memo_w = curr.memo_w;
		// The field width is the memo width minus the prompt length, so label and field span about
		// the memo's width; with defaults this is 50 - 5 = 45 columns.
		inp_tf = new JTextField(memo_w - curr.prompt.length());
		inp_tf.setFont(font);
		inp_tf.addActionListener(this);
		
		memo = new JTextArea(curr.memo_h, memo_w);
		memo.setAlignmentX(LEFT_ALIGNMENT);
		memo.setEditable(false);
		memo.setBackground(new Color(shade, shade, shade));
		memo.setFont(font);
		
		// V.myout is a taos over this memo, created only if the view has none yet, so a view's
		// first dialog supplies the stream its later output uses.
		if(V.myout == null) V.myout = new PrintStream(new taos(memo));
		
		JScrollPane scrollPane = new JScrollPane(
		memo, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		GridBagConstraints c = new GridBagConstraints();
		// REMAINDER gives the scroll pane the whole first row, and the weights of 1 let it take
		// all extra space on resize. The input row then uses weighty 0, and the field fills the
		// horizontal space left after the label.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(scrollPane, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		add(new JLabel(curr.prompt));
		add(inp_tf, c);
	}

	//Respond to typing of the command and processing options.
	public void actionPerformed(ActionEvent evt) {
		String cmd = inp_tf.getText();
		if(V.myout == null) V.myout = new PrintStream(new taos(memo));
		memo.append(cmd + nl);
		// Selecting the old text lets the next typing replace it.
		inp_tf.selectAll();
		// Process command of current View; close the window when it asks to quit
		if(V.session.cli_cmd(cmd, V, V.myout, V.myout) == false) {
			JFrame frame = Env.getFrame(this);
			WindowEvent wev =
				new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
			Env.TK.getSystemEventQueue().postEvent
				(wev);
		}
		// Moving the caret to the end scrolls the memo to the newest output.
		memo.setCaretPosition(memo.getDocument().getLength());
	}
}
