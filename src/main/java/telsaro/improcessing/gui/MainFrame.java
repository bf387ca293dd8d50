/*
 * Builds the main window of an image stacking tool: a menu bar, a list of loaded image paths on
 * the left and a scrollable panel showing the selected image. Images are kept in the ImVector of
 * the Stacking object, and the list model holds their paths in the same order, so one index names
 * the same image in both. Loading files fills both; selecting a list entry fetches that image and
 * passes it to setImage, which sizes and repaints the panel. The sauve flag is cleared when a name
 * is added and set after a full save, and it decides whether quitting asks for confirmation.
 */
package telsaro.improcessing.gui;

import telsaro.improcessing.BMPImage;
import telsaro.improcessing.DataFile;
import telsaro.improcessing.ImVector;
import telsaro.improcessing.ImageAccessException;
import telsaro.improcessing.InvalidFormatException;
import telsaro.improcessing.Stacking;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

/**
 * MainFrame :
 * programme principal pour faire l'ojet d'ASTR0-C
 *
 *
 */

public class MainFrame extends JFrame {
  /**
   * Owns the ImVector that the list mirrors; it is created near the end of jbInit, before the
   * selection listener that reads it is registered.
   */
  Stacking stack;
  
  /**
   * Indique si des modifications ont été faites
   */ 
  boolean sauve;
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuAjustement = new JMenu();
  JMenuItem jMenuCadre = new JMenuItem();
  JMenuItem jMenuAjustOptions = new JMenuItem();
  JMenuItem jMenuAjustTransl = new JMenuItem();
  JMenu jMenuCompositage = new JMenu();
  JMenuItem jMenuCompoMoy = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * One shared listener, built with this frame, receives the frame, adjustment options,
   * translation and average compositing actions.
   */
  EcouteurMenu ecouteur;
  JMenuItem jMenuItemLoadDatafile = new JMenuItem();
  JMenuItem jMenuItemLoadImages = new JMenuItem();
  JMenuItem jMenuItemSaveImages = new JMenuItem();
  JPanel jPanelMain = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Built on a DefaultListModel, which addImage relies on when it casts the model.
   */
  JList jListImage = new JList(new DefaultListModel());
  JScrollPane jscroll = new JScrollPane(jListImage);

  // Image
  private ImagePanel imagePanel = new ImagePanel ();
  /**
   * The scroll pane can only scroll because setImage gives the panel a preferred size matching the
   * image.
   */
  private JScrollPane jscroll_im = new JScrollPane(imagePanel);


  // Construction without parameters
  public MainFrame() {
    // Enabling window events lets processWindowEvent see the close request even though no
    // WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      // Any failure during setup is only printed, so the frame may then appear partly built.
      jbInit ();
    } catch (Exception e) {
      e.printStackTrace ();
    }
  }

  /**
   * initialisaion des éléments 
   * @exception Exception 
   */
  private void jbInit() throws Exception {
    sauve = true;
    // The icon is one of three logos: Math.random()*2 lies in [0,2), plus 1 gives [1,3), and
    // rounding yields 1 below 1.5, 2 up to 2.5 and 3 above.
    setIconImage (Toolkit.getDefaultToolkit ().createImage (MainFrame.class.getResource ("/telsaro/images/logo" + Math.round (1 + Math.random () * 2) + ".jpg")));
    contentPane = (JPanel) this.getContentPane ();
    contentPane.setLayout (borderLayout1);
    this.setSize (new Dimension (700, 500));
    this.setTitle ("ASTRO-C 0.1");
    ecouteur = new EcouteurMenu (this);
    jMenuFile.setText ("Fichier");
    jMenuFileExit.setText ("Ciao");
    jMenuFileExit.addActionListener (new java.awt.event.ActionListener() {
      public void actionPerformed (ActionEvent e) {
        jMenuFileExit_actionPerformed (e);
      }
    });
    jMenuAjustement.setText ("Ajustement");
    jMenuCadre.setText ("Définir un cadre");
    jMenuCadre.addActionListener (ecouteur);

    jMenuAjustTransl.setText ("Ajustement par translation");
    jMenuAjustTransl.addActionListener (ecouteur);
    jMenuAjustOptions.setText ("Options d'ajustement");
    jMenuAjustOptions.addActionListener (ecouteur);

    jMenuCompositage.setText ("Compositage");
    jMenuCompoMoy.setText ("Compositage par moyenne");
    jMenuCompoMoy.addActionListener (ecouteur);

    jMenuHelp.setText ("Help");
    jMenuHelpAbout.setText ("Au sujet d'ASTRO-C");
    jMenuHelpAbout.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        jMenuHelpAbout_actionPerformed (e);
      }
    });
    jMenuItemLoadDatafile.setText ("Exécuter un jeu de données ");
    jMenuItemLoadDatafile.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        jMenuItemLoadDatafile_actionPerformed (e);
      }
    });
    jMenuItemLoadImages.setText ("Charger des images ");
    jMenuItemLoadImages.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        jMenuItemLoadImages_actionPerformed (e);
      }
    });
    jMenuItemSaveImages.setText ("Sauver des images ");
    jMenuItemSaveImages.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        jMenuItemSaveImages_actionPerformed (e);
      }
    });

    // Single selection means getSelectedIndex names the one image to display.
    jListImage.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    jMenuFile.add (jMenuItemLoadDatafile);
    jMenuFile.addSeparator ();
    jMenuFile.add (jMenuItemLoadImages);
    jMenuFile.add (jMenuItemSaveImages);
    jMenuFile.addSeparator ();
    jMenuFile.add (jMenuFileExit);
    jMenuAjustement.add (jMenuCadre);
    jMenuAjustement.addSeparator ();
    jMenuAjustement.add (jMenuAjustOptions);
    jMenuAjustement.add (jMenuAjustTransl);
    jMenuCompositage.add (jMenuCompoMoy);
    jMenuHelp.add (jMenuHelpAbout);
    jMenuBar1.add (jMenuFile);
    jMenuBar1.add (jMenuAjustement);
    jMenuBar1.add (jMenuCompositage);
    jMenuBar1.add (jMenuHelp);
    contentPane.add (jPanelMain, null);
    jPanelMain.setLayout (borderLayout2);
    jPanelMain.add (jscroll, BorderLayout.WEST);
    // Added with no constraint, the image pane goes to the center and takes the space left by the
    // list.
    jPanelMain.add (jscroll_im);
    this.setJMenuBar (jMenuBar1);
    // Initilisation du traitement d'image
    stack = new Stacking();

    // Affiche l'image sélectionnée dans la liste
    jListImage.addListSelectionListener (new ListSelectionListener() {
      public void valueChanged (ListSelectionEvent e) {
        if (e instanceof ListSelectionEvent && (e.getSource () == jListImage)) {
          try {
            int i = jListImage.getSelectedIndex ();
            // The list index is used directly on the ImVector because loading adds each file to
            // both in the same order.
            BufferedImage im = stack.getImVector().get (i);
            setImage (im);
          } catch (ImageAccessException evt) {
            JOptionPane.showMessageDialog (MainFrame.this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
          }
        }
      }});
    jListImage.setCellRenderer (new My2dCellRenderer ());
  }

  // File|Exit action performed
  public void jMenuFileExit_actionPerformed (ActionEvent e) {
    // Confirmation is asked only when images were added since the last successful save.
    if (!sauve) {
      int reponse = JOptionPane.showConfirmDialog(MainFrame.this, 
      "Les données courantes seront perdues !!!! On quitte ?",
                                                  "Confirmation",
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.WARNING_MESSAGE);
      // The dialog returns OK_OPTION for OK, which has the same value as YES_OPTION, so OK quits;
      // Cancel or closing the dialog keeps the program running.
      if (reponse == JOptionPane.YES_OPTION) {
        System.exit (0);
      } else {
        // By the time a window close reaches this method, the JFrame default handling in
        // super.processWindowEvent has already hidden the frame, so it is shown again when the
        // user cancels.
        this.show();
      }
    } else {
      System.exit (0);
    }
  }

  // Help di À propos
  public void jMenuHelpAbout_actionPerformed (ActionEvent e) {
    MainFrame_AboutBox dlg = new MainFrame_AboutBox (this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation ();
    // Centers the dialog on the frame: a 700x500 frame at (100,50) with a 300x200 dialog gives
    // (200+100, 150+50) = (300,200).
    dlg.setLocation ((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal (true);
    dlg.show ();
  }

  // Overridden so we can exit when window is closed
  protected void processWindowEvent (WindowEvent e) {
    // The superclass runs first so normal window handling still happens before the quit check.
    super.processWindowEvent (e);
    if (e.getID () == WindowEvent.WINDOW_CLOSING) {
      // The exit handler never reads its event, so null is passed.
      jMenuFileExit_actionPerformed (null);
    }
  }

  // Quitte l'application, après confirmation si les données ne sont pas sauvées
  void jMenuItemClose_actionPerformed (ActionEvent e) {
    if (!sauve) {
      int reponse = JOptionPane.showConfirmDialog(MainFrame.this, 
      "Les données courantes seront perdues !!!! On quitte ?",
                                                  "Confirmation",
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.WARNING_MESSAGE);
      if (reponse == JOptionPane.YES_OPTION) {
        System.exit (0);
      } else {
        this.show();
      }
    } else {
      System.exit (0);
    }
  }

  // Load images into the list
  void jMenuItemLoadImages_actionPerformed (ActionEvent e) {
    JFileChooser fchooser = new JFileChooser();
    fchooser.setCurrentDirectory (new File ("."));
    fchooser.setMultiSelectionEnabled (false);
    if (fchooser.showOpenDialog (this) == JFileChooser.APPROVE_OPTION) {
      // Ajout dans la liste des fichiers dont le nom commence par celui choisi
      ImVector imvect = stack.getImVector();
      File directory = fchooser.getCurrentDirectory();
      String dir = directory.getAbsolutePath();
      // The chosen file only acts as a name prefix: picking m31_ loads every file in that
      // directory whose name starts with m31_, the chosen one included.
      String proto = fchooser.getSelectedFile().getName();
      // Files are taken in the order File.list returns them, which is not guaranteed to be sorted.
      String[] files = directory.list();
      for (int i = 0; i < files.length; i++) {
        if (files[i].startsWith (proto)) {
          System.out.println ("->> Load " + dir + File.separator + files[i]);
          // The image and its name are appended together to keep vector and list indexes aligned;
          // addImage also marks the data as unsaved.
          imvect.addImage (dir+File.separator+files[i]);
          addImage (dir + File.separator + files[i]);
        }
      }
      //Selectionne la premiere image
      jListImage.setSelectedIndex (0);
      try {
        // The iteration cursor is moved to the start so that next returns the first image.
        imvect.restart ();
        if (imvect.hasNext ()) {
          BufferedImage bim = imvect.next();
          setImage (bim);
        }
        // Restarting again leaves the cursor at the start for whoever iterates the vector next.
        imvect.restart ();
      } catch (ImageAccessException evt) {
        JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  // Choix du fichier de sauvegarde des images
  void jMenuItemSaveImages_actionPerformed (ActionEvent e) {
    JFileChooser fchooser = new JFileChooser();
    fchooser.setCurrentDirectory (new File ("."));
    fchooser.setMultiSelectionEnabled (false);
    if (fchooser.showSaveDialog (this) == JFileChooser.APPROVE_OPTION) {
      String name = fchooser.getSelectedFile().getAbsolutePath();
      // Chaque image de la liste est écrite sous name1.bmp, name2.bmp, ... dans l'ordre de la liste
      try {
        ImVector imvect = stack.getImVector();
        for (int i = 0; i < imvect.size(); i++) {
          // The index is appended to the full chosen path: choosing /tmp/out writes /tmp/out1.bmp,
          // /tmp/out2.bmp, and choosing x.bmp gives x.bmp1.bmp.
          BMPImage.save (imvect.get (i), name + (i + 1) + ".bmp");
        }
        // Reached only when every image was written; an exception leaves sauve unchanged while
        // files already written stay on disk.
        sauve = true;
      } catch (ImageAccessException evt) {
        JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
      } catch (FileNotFoundException evt) {
        JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
      } catch (MissingParameterException evt) {
        JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
      } catch (OperationFailedException evt) {
        JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  // Charge et exécute un jeu de données
  void jMenuItemLoadDatafile_actionPerformed (ActionEvent e) {
    try {
      JFileChooser fchooser = new JFileChooser();
      fchooser.setCurrentDirectory (new File ("."));
      fchooser.setMultiSelectionEnabled (false);
      if (fchooser.showOpenDialog (this) == JFileChooser.APPROVE_OPTION) {
        String name = fchooser.getSelectedFile().getAbsolutePath();
        System.out.println ("Data file : "+name);
        DataFile jdd = new DataFile();
        // Parsing errors from the chosen file surface as IOException or InvalidFormatException and
        // are shown in a dialog.
        jdd.read (name);
      }
    } catch (IOException evt) {
      JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
    } catch (InvalidFormatException evt) {
      JOptionPane.showMessageDialog (this, evt, evt.toString (), JOptionPane.ERROR_MESSAGE);
    }
  }

  // Affiche l'image choisie
  void setImage (BufferedImage im) {
    // The panel keeps only this reference; repaint redraws it on the next paint. Its preferred
    // size follows the image, with the frame and the top offset, so that jscroll_im can scroll.
    imagePanel.bim = im;
    // A 640x480 image gives a preferred size of 642x496: one pixel of frame on each side
    // horizontally, and the 15 pixel top offset plus the bottom frame line vertically.
    imagePanel.setPreferredSize (new Dimension (im.getWidth ()+2, im.getHeight ()+16));
    // Revalidation makes the scroll pane take the new preferred size into account before the
    // repaint.
    imagePanel.revalidate ();
    this.repaint ();
  }

  // Ajoute le nom d'une image dans la liste
  void addImage (String name) {
    // Any added name marks the data as unsaved, even if the same path was added before.
    sauve = false;
    DefaultListModel model = (DefaultListModel) jListImage.getModel();
    model.addElement (name);
  }

  /**
  *Classe interne: tracé de l'image courante
  */
  static class ImagePanel extends JPanel {
    /**
     * Stays null until the first setImage, and painting draws nothing while it is null.
     */
    BufferedImage bim;

    public void paintComponent (Graphics g) {
      super.paintComponent(g);
      if (bim != null) {
        // Centers the image horizontally: a panel 800 wide and an image 640 wide give xcorner =
        // 80.
        int xcorner=(int)((getWidth ()-bim.getWidth ())/2.);
        // The rectangle runs from xcorner-1 to xcorner+width and from 14 to 15+height, so it sits
        // one pixel outside the image on every side.
        g.drawRect (xcorner-1,14,bim.getWidth ()+1, bim.getHeight ()+1);
        g.drawImage (bim, xcorner, 15, null);
      }
    }
  }
}
