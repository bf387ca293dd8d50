/*
 * Panel showing one button labelled with the given text. Pressing it opens a separate 550x250
 * window that holds a scrollable, line-wrapping text area of 15 rows by 40 columns, preset with
 * the default text. setText and getText work on that text area directly, whether or not the window
 * is visible.
 */
package telsaro.croa;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MyPanelTA extends JPanel{

  JLabel lab = new JLabel();
  JTextArea tf;
  JPanel jp_ta;
  JFrame jf;

  MyPanelTA(String s,String defaut){
    lab.setFont(new Font("Monospaced",Font.BOLD,12));
    lab.setText(s);
    JButton jb = new JButton(s);
    jb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOk_actionPerformed(e);
      }
    });
    tf = new JTextArea();
    tf.setText(defaut);
    tf.setColumns(40);
    tf.setRows(15);
    tf.setLineWrap(true);
    JScrollPane jsp = new JScrollPane(tf);
    jp_ta = new JPanel();
    jp_ta.add(jsp,null);
    add(jb);
    
    // The window is built once and reused, so edits persist between openings. Under JFrame's
    // default close action, closing the window only hides it.
    jf = new JFrame();
    jf.getContentPane().add(jp_ta,BorderLayout.CENTER);
    jf.setTitle("Edition des commentaires");
    jf.setSize(550,250);
  }
  
  void setText(String s){
    tf.setText(s);
  }

  String getText(){
    return tf.getText();
  }

  void jButtonOk_actionPerformed(ActionEvent e) {
    jf.show();

  }
  
}
