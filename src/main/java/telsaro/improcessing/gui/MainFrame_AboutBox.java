package telsaro.improcessing.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Boîte "A propos" commune aux fenêtres ASTRO-C et ASTRO-CROA : le nom et la version du programme
 * (le titre de la fenêtre propriétaire) et un bouton OK qui la ferme.
 */
public class MainFrame_AboutBox extends JDialog {

  /**
   * parent must not be null, because its title is read for the label.
   */
  public MainFrame_AboutBox(Frame parent) {
    super(parent, "A propos");
    // Each window's about box shows that window's own title, e.g. "ASTRO-C 0.1".
    JLabel label = new JLabel(parent.getTitle(), SwingConstants.CENTER);
    label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // OK only disposes the dialog; nothing else is changed.
        dispose();
      }
    });
    JPanel panel_but = new JPanel();
    panel_but.add(ok);
    getContentPane().add(label, BorderLayout.CENTER);
    getContentPane().add(panel_but, BorderLayout.SOUTH);
    pack();
  }
}
