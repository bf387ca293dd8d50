/*
 * Displays one image, centred horizontally, in a window whose File menu loads, saves and closes.
 * The frame builds the menu and hands every item's action to one ImageFrameListener, which
 * identifies the item by comparing the event source with the package-visible menu fields. setImage
 * copies the given image into the inner panel and resizes the window to fit, and the panel draws
 * it with a thin frame on each repaint.
 */
package telsaro.improcessing.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**

This class implements the image windows, computing the center and resizing
of the image when needed.
<br>
For the moment, only the loading and saving of images are available.<br>
Saving an image calls the <code>BMPImage</code> class.
 */

public class ImageFrame extends JFrame {

    private JMenuBar jMenuBar1 = new JMenuBar();
    private JMenu jMenuFile = new JMenu();
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();

    private ImagePanel imagePanel = new ImagePanel();
    private ImageFrameListener ecouteur;
    private JScrollPane jscroll = new JScrollPane(imagePanel);

    /**
     * Package-visible so ImageFrameListener can match event sources against them.
     */
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenuItem jMenuFileLoad = new JMenuItem();
    JMenuItem jMenuFileSave = new JMenuItem();

    public ImageFrame() {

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
        contentPane.setLayout(borderLayout1);

        this.setSize(new Dimension(640, 480));
        this.setTitle("ASTRO-C - Image Window");

        // One listener instance serves all three items; it keeps this frame to reach its menu
        // items and image.
        ecouteur = new ImageFrameListener(this);

        jMenuFile.setText("Fichier");
        jMenuFileLoad.setText("Charger BMP");
        jMenuFileLoad.addActionListener(ecouteur);

        jMenuFileSave.setText("Sauver BMP");
        jMenuFileSave.addActionListener(ecouteur);

        jMenuFileExit.setText("Fermer");
        jMenuFileExit.addActionListener(ecouteur);

        imagePanel.setLayout(borderLayout2);

        jMenuFile.add(jMenuFileLoad);
        jMenuFile.add(jMenuFileSave);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuFileExit);
        jMenuBar1.add(jMenuFile);

        contentPane.add(imagePanel, BorderLayout.CENTER);

        this.setJMenuBar(jMenuBar1);

    }

    public void setImage(BufferedImage im) {
        // Pixels are copied into a new image of the same size and type, so later changes to the
        // caller's image do not show here, and getImage returns this copy.
        imagePanel.bim = new BufferedImage(im.getWidth(), im.getHeight(), im.getType());

        Graphics2D g = imagePanel.bim.createGraphics();
        g.drawImage(im, 0, 0, null);
        g.dispose();

        // The window is the image size plus 50 by 80 pixels.
        setSize(new Dimension(im.getWidth()+50, im.getHeight()+80));
        repaint();
    }

    public BufferedImage getImage() {
        return(imagePanel.bim);
    }
    // ---------------------
    // ----- panel for image -----
    // ---------------------

    static class ImagePanel extends JPanel {

        BufferedImage bim;

        public void paintComponent(Graphics g) {

            super.paintComponent(g);

            if(bim!=null) {

                // center image in window
                int xcorner = (int) ((getWidth()-bim.getWidth())/2.);

                // The left offset halves the spare width, e.g. a 640-wide panel and a 400-wide
                // image give 120; it goes negative when the image is wider than the panel. The
                // 15-pixel top offset below sits just inside this frame at y 14.
                g.drawRect(xcorner-1,14,bim.getWidth()+1,bim.getHeight()+1);
                g.drawImage(bim,xcorner,15,this);

            }
        }

    }

}
