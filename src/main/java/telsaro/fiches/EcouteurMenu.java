/*
 * Handles the main window's menu commands by matching the event source against menu items held by
 * the shared MainFrame: new session, new record, edit the selected record, and HTML export.
 * Everything it changes lives in that frame: the record list, the list model shown on screen and
 * the saved flag.
 */
package telsaro.fiches;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class EcouteurMenu implements ActionListener
{
   private MainFrame	la_session;

   public EcouteurMenu(MainFrame s)
   {
      la_session=s;
   }
   public void actionPerformed(ActionEvent evt) 
   {
      Object obj = evt.getSource();
      
      if (obj == la_session.jMenuItemNewSession) 
      {
	 // Unsaved data needs confirmation, and Cancel changes nothing. Otherwise a fresh list
	 // replaces the old one and the on-screen model is emptied to match. The model must be a
	 // DefaultListModel or the cast fails.
	 if(! la_session.sauve)
	 {
		int reponse=JOptionPane.showConfirmDialog(la_session,"Les données courantes seront perdues !!!! On continue ?","Confirmation",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		if (reponse == JOptionPane.OK_OPTION)
		{
		   la_session.liste	 	= 	new ListeFiches();
		   DefaultListModel model 	=	(DefaultListModel)la_session.jListFunc.getModel();
		   model.removeAllElements();
		}
	 }
	 else
      	 {
		la_session.liste		=	new ListeFiches();
       		DefaultListModel model 		=	(DefaultListModel)la_session.jListFunc.getModel();
		model.removeAllElements();
	 } 
      } 
      else if (obj == la_session.jMenuItemNew)
      {
	// The record is numbered and added to the list and the window before the editor opens, so
	// pressing Cancel keeps it with its fields unset.
	FicheObservation fic	=	new	FicheObservation();
	la_session.addObject(fic);
	la_session.liste.addFiche(fic);
	EditFiche	ed	=	new EditFiche(la_session);
	ed.setFiche(fic);
	ed.show();
      }
      else if (obj == la_session.jMenuItemEdit)
      {
	 // The session is marked unsaved as soon as the editor opens, even if the edit is then
	 // cancelled.
	 la_session.sauve=false;
	
	 FicheObservation fic	=	la_session.getSelection();
	EditFiche	ed	=	new EditFiche(la_session);
	ed.setFiche(fic);
	ed.show();
      }
      else if (obj == la_session.jMenuItemGenHTML)
      {
	JFileChooser	fchooser=new JFileChooser(".");
	fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fchooser.setMultiSelectionEnabled(false);
	if(fchooser.showDialog(la_session,"Choose a directory") == JFileChooser.APPROVE_OPTION)
	{
		String name=fchooser.getSelectedFile().getAbsolutePath();
		try{
			la_session.liste.generate_html(name);
		}
		catch(IOException e)
		{
		  JOptionPane.showMessageDialog(la_session,e,"Erreur durant l'écriture du fichier!!!",JOptionPane.ERROR_MESSAGE);
		}
	}
      }

   }
}
