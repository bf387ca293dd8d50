/*
 * Window that edits one observation record. setFiche copies each of the record's sixteen fields
 * into a labelled panel. Ok writes the panels back into that same object before closing, while
 * Cancel closes without writing. The record passed in is shared with the caller, so Ok changes it
 * in place and nothing is returned. The panels are stacked in a one-column grid between a title
 * and the two buttons.
 */
package telsaro.fiches;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;


public class EditFiche extends JFrame {
  /**
   * Record being edited. It is set only by setFiche, which must run before Ok is pressed or
   * valider has no record to write to.
   */
  FicheObservation la_fiche;
  MainFrame	la_session;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelNord = new JPanel();
  JLabel jLabelTitreFx = new JLabel();
  Border border1;
  JPanel jPanelMain = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  /**
   * Starting texts such as this date and place show only until setFiche replaces the text of every
   * panel.
   */
  MyPanelTF panelDate = new MyPanelTF("DATE", "01/01/2002");
  MyPanelTF panelLieu = new MyPanelTF("LIEU", "GRENOBLE");
  MyPanelTF panelObjets = new MyPanelTF("OBJETS", "");
  MyPanelTA panelComment = new MyPanelTA("COMMENTAIRES - CLIQUEZ ICI", "VOS COMMENTAIRES ICI");
  MyPanelTF panelCiel = new MyPanelTF("TYPE DE CIEL", "");
  MyPanelTF panelPollLum = new MyPanelTF("POLLUTION LUMINEUSE", "");
  MyPanelTF panelNuage = new MyPanelTF("NUAGE", "");
  MyPanelTF panelTurb = new MyPanelTF("TURBULENCE", "");
  MyPanelTF panelVent = new MyPanelTF("VENT", "");
  MyPanelTF panelTemp = new MyPanelTF("TEMPERATURE", "");
  MyPanelTF panelInstr = new MyPanelTF("INSTRUMENT", "");
  MyPanelTF panelStation = new MyPanelTF("MISE EN STATION", "");
  MyPanelTF panelOculaires = new MyPanelTF("OCULAIRES", "");
  MyPanelTF panelFiltres = new MyPanelTF("FILTRES", "");
  MyPanelTF panelAcqui = new MyPanelTF("APPAREIL D'ACQUISITION", "");
  MyPanelTF panelMontage = new MyPanelTF("MONTAGE", "");
  JPanel jPanelSud = new JPanel();
  JButton jButtonOk = new JButton();
  JButton jButtonAnn = new JButton();

  public EditFiche(MainFrame	ses) {
	la_session=ses;
	// Layout errors are printed and swallowed, so a failing jbInit still yields a window, possibly
	// an incomplete one.
	try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception
  {
    this.setSize(450,650);
    this.setResizable(true);
    border1 = BorderFactory.createEmptyBorder(4,4,4,4);
    jLabelTitreFx.setText("Fiche d'observation");
    jLabelTitreFx.setFont(new Font("Dialog", Font.BOLD|Font.ITALIC, 18));
    this.getContentPane().setLayout(borderLayout1);
    jPanelMain.setLayout(gridLayout1);
    // One row per field panel added below. With the row count fixed, GridLayout adds columns for
    // extra panels: seventeen panels would give (17+16-1)/16 = 2 columns.
    gridLayout1.setRows(16);
    gridLayout1.setColumns(1);
    jButtonOk.setText("Ok");
    jButtonOk.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonOk_actionPerformed(e);
      }
    });
    jButtonAnn.setText("Cancel");
    jButtonAnn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonAnn_actionPerformed(e);
      }
    });
    jPanelSud.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanelMain.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanelNord.setBorder(BorderFactory.createRaisedBevelBorder());
    setTitle("Fiche d'Observation");
    this.getContentPane().add(jPanelNord, BorderLayout.NORTH);
    jPanelNord.add(jLabelTitreFx, null);
    this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
    // The add order sets each panel's top-to-bottom place in the grid, and it matches the order
    // used by setFiche and valider.
    jPanelMain.add(panelDate, null);
    jPanelMain.add(panelLieu, null);
    jPanelMain.add(panelObjets, null);
    jPanelMain.add(panelComment, null);
    jPanelMain.add(panelCiel, null);
    jPanelMain.add(panelPollLum, null);
    jPanelMain.add(panelNuage, null);
    jPanelMain.add(panelTurb, null);
    jPanelMain.add(panelVent, null);
    jPanelMain.add(panelTemp, null);
    jPanelMain.add(panelInstr, null);
    jPanelMain.add(panelStation, null);
    jPanelMain.add(panelOculaires, null);
    jPanelMain.add(panelFiltres, null);
    jPanelMain.add(panelAcqui, null);
    jPanelMain.add(panelMontage, null);
    this.getContentPane().add(jPanelSud, BorderLayout.SOUTH);
    jPanelSud.add(jButtonOk, null);
    jPanelSud.add(jButtonAnn, null);
  }

  /**
   * The fields are written into the record before the window is disposed, so the caller's object
   * already holds the edits once the window closes.
   */
  void jButtonOk_actionPerformed(ActionEvent e)
  {
  	valider();
  	this.dispose();
  }

  /**
   * Panel edits are dropped and the record keeps whatever it held before.
   */
  void jButtonAnn_actionPerformed(ActionEvent e)
  {
  	this.dispose();
  }

  /**
   * Loads the panels with one getter call each. Call it before show so that the window opens with
   * the record's values rather than the starting texts.
   */
  void setFiche(FicheObservation fiche)
  {
  	la_fiche	=	fiche;
	panelDate.setText(la_fiche.getDate());
	panelLieu.setText(la_fiche.getLieu());
	panelObjets.setText(la_fiche.getObjets());
	panelComment.setText(la_fiche.getComment());
	panelCiel.setText(la_fiche.getCiel());
	panelPollLum.setText(la_fiche.getPollution());
	panelNuage.setText(la_fiche.getNuage());
	panelTurb.setText(la_fiche.getTurbulence());
	panelVent.setText(la_fiche.getVent());
	panelTemp.setText(la_fiche.getTemperature());
	panelInstr.setText(la_fiche.getInstr());
	panelStation.setText(la_fiche.getStation());
	panelOculaires.setText(la_fiche.getOculaires());
	panelFiltres.setText(la_fiche.getFiltres());
	panelAcqui.setText(la_fiche.getAppareil());
	panelMontage.setText(la_fiche.getMontage());
  }
  /**
   * Pushes the panels back through the record's grouped setters. The instrument setter's third
   * argument has no panel and gets an empty string. Each setter copies its argument with new
   * String, so a null panel text would throw.
   */
  private void valider()
  {
	la_fiche.setInfos(panelDate.getText(),panelLieu.getText(),panelObjets.getText());
	la_fiche.setCommentaire(panelComment.getText());
	la_fiche.setMeteo(panelCiel.getText(),panelPollLum.getText(),panelNuage.getText(),panelTurb.getText(),panelVent.getText(),panelTemp.getText());
	la_fiche.setInstrument(panelInstr.getText(),panelStation.getText(),"",panelOculaires.getText(),panelFiltres.getText());
	la_fiche.setPhoto(panelAcqui.getText(),panelMontage.getText());
  }

}
