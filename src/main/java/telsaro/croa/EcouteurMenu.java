/*
 * Handles the actions of the observation-sheet main window by comparing each event source with its
 * menu items. It works on the window's shared state: the sheet list, the saved flag and the model
 * of the displayed list. That model must be cleared whenever the list is replaced so both stay in
 * step. The new and edit commands open an EditFiche on a sheet; the HTML command writes the whole
 * list into a chosen directory.
 */
package telsaro.croa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * ecouteur gerant les actionsEvents déclanchées par le MainFrame principal
 * @see MainFrame
 *
 */
public class EcouteurMenu implements ActionListener {

  private MainFrame la_session;
  
  public EcouteurMenu(MainFrame session) {
    super();
    la_session = session;
  }
  
  public void actionPerformed(ActionEvent evt) {
    Object obj = evt.getSource();
    
    if(obj == la_session.jMenuItemNewSession) {
      // When the session is not marked saved, the user must confirm; cancelling keeps the current
      // list and display untouched.
      if(!la_session.sauve) {
	int reponse = JOptionPane.showConfirmDialog(la_session, "Les données courantes seront perdues !!!! On continue ?", 
						    "Confirmation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	if(reponse==JOptionPane.OK_OPTION) {
	  la_session.liste = new ListeFiches();
	  DefaultListModel model = (DefaultListModel)la_session.jListFunc.getModel();
	  model.removeAllElements();
	}
      }	
      else {
	la_session.liste = new ListeFiches();
	DefaultListModel model = (DefaultListModel)la_session.jListFunc.getModel();
	model.removeAllElements();
      }
    }
    else if(obj == la_session.jMenuItemNew) {
      FicheObservation fic = new FicheObservation();
      la_session.addObject(fic);
      la_session.liste.addFiche(fic);
      
      EditFiche ed = new EditFiche(la_session);
      ed.setFiche(fic);
      ed.show();
    }
    else if(obj == la_session.jMenuItemEdit) {
      // Editing marks the session unsaved, so the next new-session request will ask for
      // confirmation.
      la_session.sauve = false;
      FicheObservation fic = la_session.getSelection();
      
      EditFiche ed = new EditFiche(la_session);
      ed.setFiche(fic);
      ed.show();
    }
    else if(obj == la_session.jMenuItemGenHTML) {
      JFileChooser fchooser = new JFileChooser(".");
      fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fchooser.setMultiSelectionEnabled(false);
      if(fchooser.showDialog(la_session, "Choose a directory")==JFileChooser.APPROVE_OPTION) {
	String name = fchooser.getSelectedFile().getAbsolutePath();
	try {
	  la_session.liste.generate_html(name);
	}
	catch(IOException ioe) {
	  JOptionPane.showMessageDialog(la_session, ioe, "Erreur durant l'écriture du fichier!!!", JOptionPane.ERROR_MESSAGE);
	}
      }
    }
  }
}
