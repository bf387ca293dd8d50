/*
 * Main window of a record-list editor: a menu bar over a single-selection JList that mirrors the
 * records held in liste, a ListeFiches. Saving, ASCII export and loading go through file choosers
 * to liste.save, liste.saveASCII and liste.load, while the new-session, new, edit and HTML items
 * are routed to the shared EcouteurMenu. The flag sauve, shared by the handlers, records whether
 * the shown list has unsaved changes; exit, window close and load ask for confirmation when it is
 * false. Display and storage are kept index for index, so the JList model and liste must be
 * changed together.
 */
package telsaro.fiches;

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

public class MainFrame extends JFrame {
    /**
     * True when there is nothing unsaved: set at start-up and after a successful save, ASCII save
     * or load, and cleared by addObject.
     */
    boolean sauve;	//Pour savoir si la liste a été sauvée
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
    JMenuItem jMenuItemGenHTML = new JMenuItem();


    JMenu jMenuEdition = new JMenu();
    JMenuItem jMenuItemNew = new JMenuItem();
    JMenuItem jMenuItemClearOne = new JMenuItem();
    JMenuItem jMenuItemEdit = new JMenuItem();
    
    
   

    //Conteneur général
    JPanel jPanelMain = new JPanel();
    //Liste des fiches instanciees
    JList jListFunc = new JList(new DefaultListModel());
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * The JList is shown through this scroll pane, which is what jbInit places in the central
     * panel.
     */
    JScrollPane jscroll = new JScrollPane(jListFunc);

    //Ecouteur/adaptateur des boutons
    EcouteurMenu ecouteur;

    JMenu jMenu1 = new JMenu();

    //Liste des fiches
    ListeFiches liste = new ListeFiches();

    /**Construct the frame*/
    public MainFrame() {
	// Without this mask processWindowEvent would not receive the window events it overrides.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try {
	    // A failure while building the components is only printed, so the constructor still
	    // returns and the frame may lack the components that came after the failure.
	    jbInit();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    //Initialiser les composants
    private void jbInit() throws Exception {
	sauve = true;
	// Picks one of three icon files: 1 + 2*random lies in [1, 3), and rounding gives 1, 2 or 3,
	// e.g. a random of 0.8 gives 2.6 and logo3; 2 is twice as likely as 1 or 3.
	setIconImage(Toolkit.getDefaultToolkit().createImage( MainFrame.class.
							      getResource("/telsaro/images/logo" + Math.round(1 + 2*Math.random()) + ".jpg")));
	contentPane = (JPanel) this.getContentPane();
	contentPane.setLayout(borderLayout1);
	this.setSize(new Dimension(320, 140));
	this.setTitle("ASTROC 0.1");

	// One listener instance, given this frame, serves the new-session, HTML, new, edit and destroy
	// items, so it must be built before those items are wired.
	ecouteur = new EcouteurMenu(this);
	/////////////////////////////////////
	/////////////Fichier//////////////////
	/////////////////////////////////////
	jMenuFile.setText("Fichier");
	jMenuFileExit.setText("Ciao");
	jMenuFileExit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuFileExit_actionPerformed(e);
		}
	    });
	jMenuHelp.setText("Help");
	jMenuHelpAbout.setText("Au sujet d'ASTROC");
	jMenuHelpAbout.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuHelpAbout_actionPerformed(e);
		}
	    });

	// Items du conteneur FICHIER
	jMenuItemNewSession.setText("Nouvelle session");
	jMenuItemNewSession.addActionListener(ecouteur);
	jMenuItemLoadSession.setText("Charger des données ");
	jMenuItemLoadSession.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuItemLoadSession_actionPerformed(e);
		}
	    });
	jMenuItemSaveSession.setText("Sauver les données ");
	jMenuItemSaveSession.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuItemSaveSession_actionPerformed(e);
		}
	    });
	jMenuItemSaveASCIISession.setText("Sauver les données au format ASCII");
	jMenuItemSaveASCIISession.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuItemSaveASCIISession_actionPerformed(e);
		}
	    });
	jMenuItemGenHTML.setText("Générer pages HTML ");
	jMenuItemGenHTML.addActionListener(ecouteur);

	/////////////////////////////////////
	/////////////Edition//////////////////
	/////////////////////////////////////
	jMenuEdition.setText("Edition");
	//	Items du conteneur EDITION
	jMenuItemNew.setText("Nouvelle fiche");
	jMenuItemNew.addActionListener(ecouteur);
	jMenuItemClearOne.setText("Détruire la fiche ");
	jMenuItemClearOne.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    jMenuItemClearOne_actionPerformed(e);
		}
	    });
	jMenuItemClearOne.addActionListener(ecouteur);
	jMenuItemEdit.setText("Editer la fiche");
	jMenuItemEdit.addActionListener(ecouteur);


    	/// PANEL CENTRAL 
	jPanelMain.setLayout(borderLayout2);
	// JList
	jListFunc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
       

	// AJOUT
	// FICHIER     
	jMenuFile.add(jMenuItemNewSession);
	jMenuFile.addSeparator();
	jMenuFile.add(jMenuItemLoadSession);
	jMenuFile.add(jMenuItemSaveSession);
	jMenuFile.addSeparator();
	jMenuFile.add(jMenuItemSaveASCIISession);
	jMenuFile.addSeparator();
	jMenuFile.add(jMenuItemGenHTML);
	jMenuFile.addSeparator();
	jMenuFile.add(jMenuFileExit);

	// HELP
	jMenuHelp.add(jMenuHelpAbout);

	// JMenuBar
	jMenuBar1.add(jMenuFile);
	jMenuBar1.add(jMenuEdition);
	jMenuBar1.add(jMenu1);
	jMenuBar1.add(jMenuHelp);
	jMenuEdition.add(jMenuItemNew);
	jMenuEdition.addSeparator();
	jMenuEdition.add(jMenuItemEdit);
	jMenuEdition.add(jMenuItemClearOne);

	// BorderLayout treats a null constraint as CENTER, so the panel fills the frame.
	contentPane.add(jPanelMain, null); // panel central
	jPanelMain.add(jscroll, BorderLayout.CENTER); // JList

	setJMenuBar(jMenuBar1);

	// Each entry is drawn as a label of its string form, with selection colours for the chosen
	// row.
	jListFunc.setCellRenderer(new My2dCellRenderer());
    }
    //Traitement de la sortie !
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
	// With unsaved changes the user must confirm before the JVM exits; otherwise it exits at once.
	if (!sauve) {
	    int reponse = JOptionPane.showConfirmDialog(this,
							"Les données courantes seront perdues !!!! On quitte ?",
							"Confirmation",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
	    // OK_OPTION and YES_OPTION share the value 0, so pressing OK passes this test; Cancel or
	    // closing the dialog does not.
	    if (reponse == JOptionPane.YES_OPTION) {
		System.exit(0);
	    }
	    else {
		// On window close the default close handling has already hidden the frame, so refusing
		// must show it again.
		show();
	    }
	}
	else {
	    System.exit(0);
	}
    }

    //Boite de dialogue à propos...
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
	MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
	Dimension dlgSize = dlg.getPreferredSize();
	Dimension frmSize = getSize();
	Point loc = getLocation();
	// Centres the dialog on the frame, e.g. a 320x140 frame at (100, 50) and a 200x100 dialog give
	// (160, 70).
	dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
	dlg.setModal(true);
	dlg.show();
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
	// The superclass runs first, so the frame is already hidden when the confirmation below
	// appears.
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    // Reuses the exit handler, which ignores its event, hence null.
	    jMenuFileExit_actionPerformed(null);
	}
    }
    // Traitement de la sortie de la fenetre
    void jMenuItemClose_actionPerformed(ActionEvent e) {
	// Same confirm-then-exit logic as jMenuFileExit_actionPerformed; sauve decides whether the
	// question is asked.
	if (!sauve) {
	    int reponse = JOptionPane.showConfirmDialog(this,
							"Les données courantes seront perdues !!!! On quitte ?",
							"Confirmation",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
	    if (reponse == JOptionPane.YES_OPTION) {
		System.exit(0);
	    }
	    else {
		show();
	    }
	}
	else {
	    System.exit(0);
	}
    }

    // Pour sauver la session en cours (la liste des fiches)
    void jMenuItemSaveSession_actionPerformed(ActionEvent e) {
	JFileChooser fchooser = new JFileChooser();
	// The chooser opens in the process's working directory.
	fchooser.setCurrentDirectory(new File("."));
	fchooser.setMultiSelectionEnabled(false);
	if (fchooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
	    String name = fchooser.getSelectedFile().getAbsolutePath();
	    try {
		// On IOException sauve keeps its value and the error is shown; cancelling the chooser does
		// nothing.
		liste.save(name);
		sauve = true;
	    }
	    catch(IOException evt) {
		JOptionPane.showMessageDialog(this,
					      evt,
					      "Erreur durant la sauvegarde des données!!!",
					      JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    // Pour stocker les données en ASCII (tableurs,...)
    void jMenuItemSaveASCIISession_actionPerformed(ActionEvent e) {

	JFileChooser fchooser = new JFileChooser();
	fchooser.setCurrentDirectory(new File("."));
	fchooser.setMultiSelectionEnabled(false);
	if (fchooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
	    String name = fchooser.getSelectedFile().getAbsolutePath();
	    try {
		// Writes the same records through saveASCII; success clears the unsaved state just as a
		// regular save does, and failure leaves sauve unchanged.
		liste.saveASCII(name);
		sauve = true;
	    }
	    catch(IOException evt) {
		JOptionPane.showMessageDialog(this,
					      evt,
					      "Erreur durant la sauvegarde des données!!!",
					      JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    // Pour charger les données 
    void jMenuItemLoadSession_actionPerformed(ActionEvent e) {
	// Refusing leaves sauve false, which skips the file chooser below. Accepting sets it true only
	// as a go-ahead to continue; a cancelled or failed load gives it back its previous value.
	boolean avant = sauve;
	if (!sauve) {
	    int reponse = JOptionPane.showConfirmDialog(this,
							"Les données courantes seront perdues !!!! On continue ?",
							"Confirmation",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
	    if (reponse == JOptionPane.YES_OPTION) {
		sauve = true;
	    }
	    else {
		sauve = false;
	    }
	}
	if (sauve) {
	    JFileChooser fchooser = new JFileChooser();
	    fchooser.setCurrentDirectory(new File("."));
	    fchooser.setMultiSelectionEnabled(false);
	    if (fchooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		String name = fchooser.getSelectedFile().getAbsolutePath();

		try {
		    // The old list is replaced only once the file is read: if load throws, liste and the
		    // JList keep the previous records.
		    ListeFiches lue = new ListeFiches();
		    lue.load(name);
		    liste = lue;
		    // La JList doit refléter uniquement la liste chargée
		    ((DefaultListModel)jListFunc.getModel()).clear();
		    // addObject only appends to the JList model, since liste already holds these records;
		    // it also sets sauve to false on each pass, which is why sauve is set true only after
		    // the loop.
		    for (int i=0; i<liste.nbFiches(); i++) {
			FicheObservation fobs = liste.getFiche(i);
			this.addObject(fobs);
		    }
		    sauve = true;
		}
		catch(IOException evt) {
		    sauve = avant;
		    JOptionPane.showMessageDialog(this,
						  evt,
						  "Erreur durant la lecture du fichier !!!",
						  JOptionPane.ERROR_MESSAGE);
		}
		catch(ClassNotFoundException evt) {
		    sauve = avant;
		    JOptionPane.showMessageDialog(this,
						  evt,
						  "Erreur durant la lecture du fichier !!!",
						  JOptionPane.ERROR_MESSAGE);
		}
	    }
	    else
		sauve = avant;
	}
    }

    // Obtenir la sélection courante
    FicheObservation getSelection() {
	// Returns null when no row is selected; the cast relies on the model holding only
	// FicheObservation entries.
	return (FicheObservation)jListFunc.getSelectedValue();
    }

    // Ajouter une fiche à la liste (et aussi sur la JList)
    void addObject(FicheObservation gob) {
	// Touches only the JList model and sauve, not liste; a caller adding a new record must also
	// put it in liste at the same position, or the indices used by removal will drift.
	sauve = false;
	DefaultListModel model =
	    (DefaultListModel)jListFunc.getModel();
	model.addElement(gob);
    }

    // Destruction de la fiche sélectionnée
    void jMenuItemClearOne_actionPerformed(ActionEvent e) {
	int index;
	// getSelectedIndex returns -1 when nothing is selected, in which case no dialog appears.
	if ((index = jListFunc.getSelectedIndex()) != -1) {
	    int reponse = JOptionPane.showConfirmDialog(this,
							"Détruire cette fiche ?",
							"Confirmation",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
	    if (reponse == JOptionPane.YES_OPTION) {
		DefaultListModel model =
		    (DefaultListModel)jListFunc.getModel();
		// The same index is removed from the view and from liste, relying on both holding the
		// records in the same order.
		model.remove(index);
		liste.remove(index);
	    }

	}
    }
}
