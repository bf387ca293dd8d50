/*
 * Modal dialog that edits the zoom factor and the x and y shift bounds of one Stacking in place.
 * The five fields are filled from the Stacking's getters when the dialog is built. Ok parses each
 * text, writes it back through the matching setter and closes the dialog. Cancel closes it without
 * writing anything.
 */
package telsaro.improcessing.gui;

import telsaro.improcessing.Stacking;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
Edite les options d'ajustement d'un <code>Stacking</code> :
facteur de zoom et bornes du décalage en x et en y.
 */

public class StackingEditor extends JDialog {

  /**
   * The Stacking edited in place. It is read once in jbInit and written only by Ok.
   */
  private Stacking stack;

  private JTextField zoom = new JTextField(new DoubleTextDocument(), null, 8);
  private JTextField dxMin = new JTextField(new DoubleTextDocument(), null, 8);
  private JTextField dxMax = new JTextField(new DoubleTextDocument(), null, 8);
  private JTextField dyMin = new JTextField(new DoubleTextDocument(), null, 8);
  private JTextField dyMax = new JTextField(new DoubleTextDocument(), null, 8);

  public StackingEditor(Stacking s) {
    // Modal with no owner frame, like BoxSelectorDialog: show() blocks until Ok or Cancel.
    super((Frame)null, "ASTRO-C - Options d'ajustement", true);
    stack = s;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception  {
    // Five label and field rows, in the order zoom, dx min, dx max, dy min, dy max. Tests find the
    // fields by this order in the first content component.
    JPanel panel_fields = new JPanel(new GridLayout(5, 2));
    panel_fields.add(new JLabel("Facteur de zoom"));
    panel_fields.add(zoom);
    panel_fields.add(new JLabel("dx min"));
    panel_fields.add(dxMin);
    panel_fields.add(new JLabel("dx max"));
    panel_fields.add(dxMax);
    panel_fields.add(new JLabel("dy min"));
    panel_fields.add(dyMin);
    panel_fields.add(new JLabel("dy max"));
    panel_fields.add(dyMax);

    // String concatenation gives each value's Java text, so a zoom of 0.125 shows as "0.125" and a
    // bound of -50 as "-50".
    zoom.setText(""+stack.getZoomFactor());
    dxMin.setText(""+stack.dx_min());
    dxMax.setText(""+stack.dx_max());
    dyMin.setText(""+stack.dy_min());
    dyMax.setText(""+stack.dy_max());

    JPanel panel_but = new JPanel();
    JButton ok = new JButton("Ok");
    JButton cancel = new JButton("Cancel");
    panel_but.add(ok);
    panel_but.add(cancel);

    getContentPane().add(panel_fields, BorderLayout.CENTER);
    getContentPane().add(panel_but, BorderLayout.SOUTH);
    pack();

    // listeners
    ok.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent evt)  {
        // The setters run in this order. If a later field fails to parse, parseDouble throws, the
        // earlier values stay applied and dispose is not reached.
        stack.setZoomFactor((float)Double.parseDouble(zoom.getText()));
        // Bounds are parsed as doubles and truncated toward zero, so "4.9" becomes 4 and "-4.9"
        // becomes -4.
        stack.dx_min((int)Double.parseDouble(dxMin.getText()));
        stack.dx_max((int)Double.parseDouble(dxMax.getText()));
        stack.dy_min((int)Double.parseDouble(dyMin.getText()));
        stack.dy_max((int)Double.parseDouble(dyMax.getText()));
        dispose();
      }
    });

    cancel.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent evt)  {
        dispose();
      }
    });
  }
}
