/*
 * Main window: a File/Edit/Help menu bar over a single-selection JList whose model mirrors the
 * ListeFiches in liste, row for row. Labels and icon paths come from the resources.Astro_croa
 * bundle. The session items open file choosers, call the save, load and ASCII methods of
 * ListeFiches, then rebuild or extend the list model. New session, HTML generation, New, Edit and
 * Delete are also routed to the shared EcouteurMenu. The sauve flag records whether the data needs
 * no saving and gates the confirmation dialogs before exiting or loading.
 */
package telsaro.croa;

import telsaro.improcessing.gui.MainFrame_AboutBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MainFrame extends JFrame {

  /**
   * Set in the constructor before jbInit runs, since every label is read from it.
   */
  private ResourceBundle resources;
  /**
   * True when nothing needs saving. Every addObject call sets it false; a successful save or load
   * sets it true.
   */
  boolean sauve;

  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem jMenuItemNewSession = new JMenuItem();
  JMenuItem jMenuItemLoadSession = new JMenuItem();
  JMenuItem jMenuItemSaveSession = new JMenuItem();
  JMenuItem jMenuItemSaveASCIISession = new JMenuItem();
  JMenuItem jMenuItemLoadASCIISession = new JMenuItem();
  JMenuItem jMenuItemGenHTML = new JMenuItem();
  JMenu jMenuEdition = new JMenu();
  JMenuItem jMenuItemNew = new JMenuItem();
  JMenuItem jMenuItemClearOne = new JMenuItem();
  JMenuItem jMenuItemEdit = new JMenuItem();
  JPanel jPanelMain = new JPanel();
  /**
   * Rows hold the FicheObservation objects themselves. Row i must match liste.getFiche(i), since
   * deletion uses one index for both.
   */
  JList jListFunc = new JList(new DefaultListModel());
  BorderLayout borderLayout2 = new BorderLayout();
  JScrollPane jscroll = new JScrollPane(jListFunc);

  /**
   * Receives this frame. It handles the menu items that are not wired to local handlers.
   */
  EcouteurMenu ecouteur;

  ListeFiches liste = new ListeFiches();

  //Construct the frame
  public MainFrame() {
    // Enabled so that processWindowEvent receives the closing event.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      // A missing bundle ends the program with status 1. Any other startup error is only printed,
      // which can leave the frame partly built.
      resources = ResourceBundle.getBundle("resources.Astro_croa", Locale.getDefault());
      jbInit();
    }
    catch(MissingResourceException mre) {
      System.err.println("resources/Astro_croa.properties not found");
      System.exit(1);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    // A new frame has nothing to save.
    sauve=true;

    // The value 1+2*random lies in [1,3), so rounding gives logo1 below 1.5, logo3 from 2.5 up,
    // and logo2 otherwise, which is half the time.
    setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("/telsaro/images/logo"+Math.round(1+2*Math.random())+".jpg")));
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(320, 140));
    // A missing key yields null, which concatenation shows as "null" in the title.
    this.setTitle(getResourceString("Title")+" "+getResourceString("Version"));

    ecouteur = new EcouteurMenu(this);

    jMenuFile.setText(getResourceString("fileLabel"));
    jMenuFileExit.setText(getResourceString("exitLabel"));
    jMenuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("Au sujet d'ASTRO-CROA");
    jMenuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuItemNewSession.setText(getResourceString("newSessionLabel"));
    jMenuItemNewSession.addActionListener(ecouteur);
    jMenuItemNewSession.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemNewSession.setIcon(new ImageIcon(getResource("newImage")));
    jMenuItemLoadSession.setText(getResourceString("loadLabel"));
    jMenuItemLoadSession.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemLoadSession_actionPerformed(e);
      }
    });
    jMenuItemLoadSession.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemLoadSession.setIcon(new ImageIcon(getResource("openImage")));
    jMenuItemSaveSession.setText(getResourceString("saveLabel"));
    jMenuItemSaveSession.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemSaveSession_actionPerformed(e);
      }
    });
    jMenuItemSaveSession.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemSaveSession.setIcon(new ImageIcon(getResource("saveImage")));
    jMenuItemLoadASCIISession.setText(getResourceString("loadASCIILabel"));
    jMenuItemLoadASCIISession.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemLoadASCIISession_actionPerformed(e);
      }
    });
    jMenuItemLoadASCIISession.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemLoadASCIISession.setIcon(new ImageIcon(getResource("openImage")));
    jMenuItemSaveASCIISession.setText(getResourceString("saveASCIILabel"));
    jMenuItemSaveASCIISession.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemSaveASCIISession_actionPerformed(e);
      }
    });
    jMenuItemSaveASCIISession.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemSaveASCIISession.setIcon(new ImageIcon(getResource("saveImage")));
    jMenuItemGenHTML.setText(getResourceString("genHTMLLabel"));
    jMenuItemGenHTML.addActionListener(ecouteur);
    jMenuEdition.setText(getResourceString("editLabel"));
    jMenuItemNew.setText(getResourceString("newFicheLabel"));
    jMenuItemNew.addActionListener(ecouteur);
    jMenuItemNew.setHorizontalTextPosition(SwingConstants.RIGHT);
    jMenuItemNew.setIcon(new ImageIcon(getResource("newImage")));
    jMenuItemClearOne.setText(getResourceString("deleteSheetLabel"));
    jMenuItemClearOne.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemClearOne_actionPerformed(e);
      }
    });
    // This item has two listeners: the local delete handler and ecouteur.
    jMenuItemClearOne.addActionListener(ecouteur);

    jMenuItemEdit.setText(getResourceString("editSheetLabel"));
    jMenuItemEdit.addActionListener(ecouteur);
    jPanelMain.setLayout(borderLayout2);
    jListFunc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jMenuFile.add(jMenuItemNewSession);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemLoadSession);
    jMenuFile.add(jMenuItemSaveSession);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemLoadASCIISession);
    jMenuFile.add(jMenuItemSaveASCIISession);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemGenHTML);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuEdition);
    jMenuBar1.add(jMenuHelp);

    jMenuEdition.add(jMenuItemNew);
    jMenuEdition.addSeparator();

    jMenuEdition.add(jMenuItemEdit);

    jMenuEdition.add(jMenuItemClearOne);

    contentPane.add(jPanelMain, null);
    jPanelMain.add(jscroll, BorderLayout.CENTER);

    this.setJMenuBar(jMenuBar1);
    // Each sheet is shown by its string form.
    jListFunc.setCellRenderer(new My2dCellRenderer()); 
  }

  /** Recherche une chaîne dans le fichier resources\Astro_croa.properties */

  protected String getResourceString(String nm) {
    String str;
    try {
      str = resources.getString(nm);
    } catch (MissingResourceException mre) {
      // A missing key gives null instead of an exception, so callers must accept null.
      str = null;
    }
    return str;
  }

  /** Recherche localisation d'un fichier ressource (image) dans le
      fichier resources\Astro_croa.properties */

  protected URL getResource(String key) {
    String name = getResourceString(key);
    if (name != null) {
      // The name is resolved from the classpath root.
      return this.getClass().getResource("/"+name);
    }
    return null;
  }

  
  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    // With unsaved data the user must confirm. Cancel shows the window again and keeps the program
    // running.
    if(!sauve){
	int reponse = JOptionPane.showConfirmDialog(this,
				"Les données courantes seront perdues !!!! On quitte ?",
				"Confirmation", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
	if (reponse == JOptionPane.OK_OPTION){
	  System.exit(0);
	}
	else
	  this.show();
    }
    else
      System.exit(0);
  

  }

  //Help | About action performed
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    // Centres the dialog on the frame. A 320-wide frame and a 200-wide dialog give a horizontal
    // offset of (320-200)/2 = 60 from the frame's left edge.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // With JFrame's default close action, the super call hides the frame on closing. This is why
    // the exit handler calls show() again on Cancel.
    super.processWindowEvent(e);
    // Closing the window goes through the same confirmation as File > Exit.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  //Gere la fermeture via le menu FILE
  void jMenuItemClose_actionPerformed(ActionEvent e) {
    // Same confirmation logic as the exit handler.
    if(!sauve){
      int reponse = JOptionPane.showConfirmDialog(this,
				"Les données courantes seront perdues !!!! On quitte ?",
				"Confirmation", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
      if (reponse == JOptionPane.OK_OPTION){
	System.exit(0);
      }
      else
	this.show();
    }
    else
      System.exit(0);
  }

  
  //Sauvegarde d'une session
  void jMenuItemSaveSession_actionPerformed(ActionEvent e) {
    
    try{
      JFileChooser fchooser=new JFileChooser();
      fchooser.setCurrentDirectory(new File("."));
      fchooser.setMultiSelectionEnabled(false);
      // Cancelling the dialog changes nothing. sauve turns true only after the write has
      // succeeded.
      if(fchooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
	String name=fchooser.getSelectedFile().getAbsolutePath();
        liste.save(name);
        sauve=true;
      }
    }catch(IOException evt){
	JOptionPane.showMessageDialog(this,evt,
		"Erreur durant la sauvegarde des données!!!",JOptionPane.ERROR_MESSAGE);
    }
  }
  
  //Chargement d'une session en format ASCII
  void jMenuItemLoadASCIISession_actionPerformed(ActionEvent e) {
    
    JFileChooser fchooser=new JFileChooser();
    fchooser.setCurrentDirectory(new File("."));
    fchooser.setMultiSelectionEnabled(false);
    if(fchooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
	String name=fchooser.getSelectedFile().getAbsolutePath();
	// loadASCII ajoute les fiches lues à la fin de la liste : seules celles-ci vont dans la JList
	int debut=liste.nbFiches();
	try{
	  // A failure part-way leaves the sheets read before the bad line in liste, and the loop below
	  // still displays them.
	  liste.loadASCII(name);
	  // This is undone by the addObject calls below whenever any sheet was read, so an ASCII
	  // import leaves the session marked unsaved.
	  sauve=true;
	}catch(IOException evt){
	    JOptionPane.showMessageDialog(this,evt,
				  "Erreur durant la lecture des données!!!",JOptionPane.ERROR_MESSAGE);
	}
    
	for(int i=debut;i<liste.nbFiches();i++){
	  FicheObservation fobs=liste.getFiche(i);
	  addObject(fobs);
	}
	return;
    }
  }

  //Sauvegarde d'une session en format ASCII
  void jMenuItemSaveASCIISession_actionPerformed(ActionEvent e) {
    
    try{
      JFileChooser fchooser=new JFileChooser();
      fchooser.setCurrentDirectory(new File("."));
      fchooser.setMultiSelectionEnabled(false);
      if(fchooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
	String name=fchooser.getSelectedFile().getAbsolutePath();
        // Same flow as the binary save: sauve becomes true only if the write succeeds.
        liste.saveASCII(name);
        sauve=true;
      }
    }catch(IOException evt){
	JOptionPane.showMessageDialog(this,evt,
		"Erreur durant la sauvegarde des données!!!",JOptionPane.ERROR_MESSAGE);
    }
  }
  
  //Chargement d'une session
  void jMenuItemLoadSession_actionPerformed(ActionEvent e) {
    
    // sauve reprend sa valeur si le chargement est annulé ou échoue
    boolean avant=sauve;
    // After the confirmation, sauve means "go ahead" rather than "saved".
    if(!sauve){
      int reponse = JOptionPane.showConfirmDialog(this,
				"Les données courantes seront perdues !!!! On continue ?",
				"Confirmation", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
      if (reponse == JOptionPane.OK_OPTION){
	sauve=true;
      }
      else
	sauve=false;
    }
    if(sauve){
      try{
	JFileChooser fchooser=new JFileChooser();
	fchooser.setCurrentDirectory(new File("."));
	fchooser.setMultiSelectionEnabled(false);
	if(fchooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
	  String name=fchooser.getSelectedFile().getAbsolutePath();
	  // les fiches courantes ne sont remplacées qu'une fois le fichier lu
	  ListeFiches lue = new ListeFiches();
	  // Reading into a fresh list keeps the current sheets if the file cannot be read or
	  // deserialized.
	  lue.load(name);
	  liste = lue;
	  // la liste affichée doit suivre la nouvelle liste de fiches
	  ((DefaultListModel)jListFunc.getModel()).clear();
	}
	else{
	  sauve=avant;
	  return;
	}
      }
      catch(IOException evt){
	sauve=avant;
	JOptionPane.showMessageDialog(this,evt,
				      "Erreur durant la lecture du fichier !!!",JOptionPane.ERROR_MESSAGE);
	return;
      }
      catch(ClassNotFoundException evt){
	sauve=avant;
	JOptionPane.showMessageDialog(this,evt,
				      "Erreur durant la lecture du fichier !!!",JOptionPane.ERROR_MESSAGE);
	return;
      }
      
      // Re-adding every sheet sets sauve to false through addObject, so the final assignment
      // restores it: a freshly loaded session counts as saved.
      for(int i=0;i<liste.nbFiches();i++){
	FicheObservation fobs=liste.getFiche(i);
	addObject(fobs);
      }
      sauve=true;
    }
  }
  
  FicheObservation getSelection(){
    // Null when no row is selected.
    return (FicheObservation)jListFunc.getSelectedValue();
  }

  //Ajout d'une observation
  void addObject(FicheObservation gob){
    // addObject only updates the display. Callers must add the sheet to liste themselves, in the
    // same position.
    sauve=false;
    DefaultListModel model=(DefaultListModel)jListFunc.getModel();
    model.addElement(gob);
  }

  //Suppression d'une observation
  void jMenuItemClearOne_actionPerformed(ActionEvent e) {
   
    int index;
    // -1 means no row is selected, and then nothing happens.
    if ((index = jListFunc.getSelectedIndex()) != -1) {
      int reponse = JOptionPane.showConfirmDialog(this,
				"Détruire cette fiche ?",
				"Confirmation", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
      if (reponse == JOptionPane.OK_OPTION){
	DefaultListModel model=(DefaultListModel)jListFunc.getModel();
	// The same index removes the row and the sheet, and liste then renumbers the sheets that
	// remain. The model and liste must stay aligned for this to hit the same sheet.
	model.remove(index);
	liste.remove(index);
      }
    }

  }

}
