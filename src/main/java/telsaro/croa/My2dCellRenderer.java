/*
 * Renders each list row as a new opaque JLabel showing the value's string form ("null" for a null
 * value). It uses the list's selection colours for a selected row and its normal colours
 * otherwise.
 */
package telsaro.croa;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class My2dCellRenderer implements ListCellRenderer {

  public Component getListCellRendererComponent(JList list, Object obj, int index,
                                                boolean selected, boolean cellHasFocus) {
    JLabel lab = new JLabel(""+obj);

    lab.setOpaque(true);
    lab.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    lab.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    return lab;
  }


}
