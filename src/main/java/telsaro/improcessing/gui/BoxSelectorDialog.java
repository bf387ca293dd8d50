/*
 * Shows an image in a modal dialog and lets the user drag a rectangle on it with the mouse. The
 * inner panel listens to its own mouse events, keeps the live corners in panel coordinates and
 * redraws the box while dragging. Ok copies a box that has width and height into the dialog's
 * fields and closes; Cancel just closes. The getters then turn those panel coordinates into image
 * coordinates using the offset at which the image was last painted, so they are meant to be read
 * after show() returns.
 */
package telsaro.improcessing.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
Cr√©e une selection dans une image.
 */

public class BoxSelectorDialog extends JDialog {

  private BorderLayout borderLayout = new BorderLayout();
  /**
   * The panel's own x0..y1 are the live mouse coordinates, copied here only when Ok is pressed.
   */
  private ImagePanel imagePanel = new ImagePanel();
  private JScrollPane jscroll = new JScrollPane(imagePanel);


  // coord of the selection box made by the user
  private int x0; 
  private int y0;
  private int x1;
  private int y1;
  
  public BoxSelectorDialog() {
    // The true flag makes the dialog modal, so show() in the caller blocks until Ok or Cancel
    // disposes of it.
    super((Frame)null, "ASTRO-C - Box Selector", true);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception  {
    JPanel contentPane = (JPanel)this.getContentPane();

    this.setSize(new Dimension(640, 480));

    JPanel panel_but = new JPanel();

    JButton ok = new JButton("Ok");
    JButton cancel = new JButton("Cancel");

    panel_but.add(ok);
    panel_but.add(cancel);

    contentPane.add(imagePanel, BorderLayout.CENTER);
    contentPane.add(panel_but, BorderLayout.SOUTH);

    // listeners
    ok.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent evt)  {

        // A box is copied only when it has width and height; since a release collapses up-left
        // drags, a copied box runs from upper-left to lower-right. Otherwise the fields keep what
        // setInitialBox or the zero defaults gave them.
        if((imagePanel.x0!=imagePanel.x1) && (imagePanel.y0!=imagePanel.y1))  {
          x0 = imagePanel.x0;
          y0 = imagePanel.y0;
          x1 = imagePanel.x1;
          y1 = imagePanel.y1;
        }
        dispose();
      }
    });

    cancel.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent evt)  {
        dispose();
      }
    });
    // The panel is its own listener for both kinds of event: presses and releases arrive through
    // MouseListener, drag updates through MouseMotionListener.
    imagePanel.addMouseListener(imagePanel);
    imagePanel.addMouseMotionListener(imagePanel);

  }

  public void setInitialBox(int xa, int ya, int xb, int yb) {

    x0 = xa;
    x1 = xb;
    y0 = ya;
    y1 = yb;
  }

  // getters

  public int x0() {

    // Converts panel to image coordinates by subtracting the corner used at the last paint,
    // clamping at zero when the box starts left of the image; e.g. a panel 600 wide showing a
    // 400-wide image has xcorner 100, so panel x 150 gives 50 and panel x 90 gives 0. Upper bounds
    // are not clamped.
    return Math.max(x0-imagePanel.xcorner,0);
  }

  public int y0() {

    // Same conversion, using the fixed vertical offset of 15 set in the panel's constructor.
    return Math.max(y0-imagePanel.ycorner,0);
  }

  public int x1() {

    return Math.max(x1-imagePanel.xcorner,0);
  }

  public int y1() {

    return Math.max(y1-imagePanel.ycorner,0);
  }

  public void setImage(BufferedImage im) {
    imagePanel.bim = im;
    // Sizes the dialog to the image plus 50 by 80 pixels of room around it.
    setSize(new Dimension(im.getWidth()+50, im.getHeight()+80));

    repaint();
  }

  public BufferedImage getImage() {
    return(imagePanel.bim);

  }
  // ---------------------
  // ----- panel for image -----
  // ---------------------

  static class ImagePanel extends JPanel implements MouseListener, MouseMotionListener {

    int xm;
    int ym;
    int x0;
    int x1;
    int y0;
    int y1;
    int col;
    boolean modeZoom;
    BufferedImage bim;

    // upper corner of the image from upper-left corner of the window

    int xcorner;
    int ycorner;

    ImagePanel() { 
      x0 = 0;
      x1 = 0;
      y0 = 0;
      y1 = 0;
      xcorner = 0;
      // Matches the y offset at which paintComponent draws the image; the frame drawn at y 14 sits
      // one pixel outside it.
      ycorner = 15;
    }

    public void paintComponent(Graphics g) {

      super.paintComponent(g);

      if(bim!=null) {

        // center image in window

        xcorner = (int) ((getWidth()-bim.getWidth())/2.);

        // xcorner is recomputed on every paint, so the getters depend on the panel width at the
        // last repaint; this one-pixel rectangle frames the image.
        g.drawRect(xcorner-1,14,bim.getWidth()+1,bim.getHeight()+1);
        g.drawImage(bim,xcorner,ycorner,null);

        if(x0!=x1 && y0!=y1){
          // The pixel under the first corner, in image coordinates and kept inside the image, since
          // the box may start beside it.
          col = bim.getRGB(Math.min(Math.max(x0-xcorner,0),bim.getWidth()-1),
                           Math.min(Math.max(y0-ycorner,0),bim.getHeight()-1));
          Color blanc = Color.white;
          // White's RGB value is -1, so subtracting the pixel equals its bitwise complement; Color
          // keeps the low 24 bits, giving the inverse colour, e.g. pixel 0xFF102030 gives
          // 0xEFDFCF, which keeps the box visible over the image.
          Color new_col = new Color(blanc.getRGB()-col);
          g.setColor(new_col);
          // Width and height are positive only while dragging down and right; during an up or left
          // drag they are negative.
          g.drawRect(x0,y0,x1-x0,y1-y0);
        }
      }
    } // end paint

    
    // Mouse actions

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}

    public void mousePressed(MouseEvent e){
      modeZoom = true;

      // A press starts a new, empty box at the cursor, discarding any earlier selection.
      x0 = x1 = e.getX();
      y0 = y1 = e.getY();
    }

    public void mouseReleased(MouseEvent e){
      modeZoom = false;
      
      // Collapses a box dragged up or left, or with no extent, to a point so that paint and Ok
      // both treat it as no selection; e.g. pressing at (100,50) and releasing at (80,70) leaves
      // all corners at (80,70).
      if(x1<=x0 || y1<=y0){
        x0 = x1;
        y0 = y1;
      }
      repaint();
    }

    public void mouseMoved(MouseEvent e){

      xm = e.getX();
      ym = e.getY();

    }

    public void mouseDragged(MouseEvent e){

      // Only drags that began with a press in this panel move the second corner.
      if(modeZoom){
        x1 = e.getX();
        y1 = e.getY();

        repaint();
      }
    }

  } // ImagePanel

} // BoxSelectorDialog
