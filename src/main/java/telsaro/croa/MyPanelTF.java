/*
 * Panel showing a label and a 25-column text field side by side, both in bold 12-point monospaced
 * font, holding one editable value.
 */
package telsaro.croa;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MyPanelTF extends JPanel{

  JLabel lab = new JLabel();
  JTextField tf;

  MyPanelTF(String s,String defaut){
    lab.setFont(new Font("Monospaced",Font.BOLD,12));
    StringBuffer esp = new StringBuffer();
    // For example, "Lieu" gets 21 spaces. A label of 25 or more characters gets no padding.
    for(int i=0;i<25-s.length();i++)
	esp.append(" ");
    s=s+esp.toString(); // pour "aligner" le texte dans le frame
    lab.setText(s);
    tf = new JTextField();
    tf.setText(defaut);
    tf.setColumns(25);
    tf.setFont(new Font("Monospaced",Font.BOLD,12));
    add(lab,null);
    add(tf,null);
  
  }
  
  void setText(String s){
    tf.setText(s);
  }

  String getText(){
    return tf.getText();
  }
}
