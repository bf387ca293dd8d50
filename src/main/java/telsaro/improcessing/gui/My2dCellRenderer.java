package telsaro.improcessing.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Defines my own cell renderer in objects added in the list of files
 */

class My2dCellRenderer implements ListCellRenderer {

  public Component getListCellRendererComponent (
    JList list,              // the list
    Object obj,              // value to display
    int index,               // cell index
    boolean selected,        // is the cell selected
    boolean cellHasFocus) {   // list has focus

    // Affiche seulement le nom du fichier, sans le répertoire
    String name=obj.toString();
    // If no separator is found, ind is -1 and the whole string is kept.
    int ind=name.lastIndexOf(File.separator);
    String fname=name.substring(ind+1);
    // A new label is built for every cell rather than reused, so colours must be set each time.
    JLabel lab = new JLabel(""+fname);
    // Opaque is needed for the background colour to be painted at all.
    lab.setOpaque(true);
    lab.setBackground(selected?list.getSelectionBackground():list.getBackground());
    lab.setForeground(selected?list.getSelectionForeground():list.getForeground());
    return lab;
  }
}
