/*
 * Renders each list entry as a fresh label holding its string form, in the list's selection
 * colours when selected.
 */
package telsaro.fiches;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class My2dCellRenderer implements ListCellRenderer {
	
    public Component getListCellRendererComponent(JList list,
						  Object obj,
						  int index,
						  boolean selected,
						  boolean cellHasFocus) {
	JLabel lab = new JLabel("" + obj);
	lab.setOpaque(true);
	// setOpaque above is needed for this background to be painted, since a JLabel is transparent
	// by default.
	lab.setBackground((selected)?list.getSelectionBackground():list.getBackground());
	lab.setForeground((selected)?list.getSelectionForeground():list.getForeground());
	return lab;
    }
}
