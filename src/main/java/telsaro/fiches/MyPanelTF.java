/*
 * Panel pairing a bold monospaced label with a 25-column text field; getText and setText act on
 * the field.
 */
package telsaro.fiches;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MyPanelTF extends JPanel {
    JLabel lab;
    JTextField tf;

    MyPanelTF(String s,String defaut) {
	lab = new JLabel();
	lab.setFont(new Font("Monospaced",Font.BOLD,12));
	StringBuffer esp = new StringBuffer();
	// Pads the label with spaces to 25 characters so the fields line up in the monospaced font,
	// e.g. "Nom" gets 22 spaces; a longer label gets none.
	for (int i = 0;i<25-s.length();i++) 
	    esp.append(" ");
	s += esp.toString();
	lab.setText(s);
	tf = new JTextField();
	tf.setText(defaut);
	tf.setColumns(25);
	tf.setFont(new Font("Monospaced",Font.BOLD,12));
	add(lab, null);
	add(tf,  null);
    }

    void setText(String s) {
	tf.setText(s);
    }
	
    String getText() {
	return tf.getText();
    }
}
