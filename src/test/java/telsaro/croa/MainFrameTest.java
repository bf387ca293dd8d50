/*
 * Drives the ASTRO-CROA window from JUnit. It starts the window through the launcher, creates
 * records through the edit dialog, saves and reloads them as serialized and ASCII sessions, checks
 * how failed loads are reported, and exports HTML. File choosers and message boxes are answered
 * from the test thread with the SwingTest helpers. Each frame made here is kept in a list so it is
 * disposed after the test.
 */
package telsaro.croa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static telsaro.SwingTest.answerChooser;
import static telsaro.SwingTest.choose;
import static telsaro.SwingTest.click;
import static telsaro.SwingTest.ok;
import static telsaro.SwingTest.waitFor;

import telsaro.improcessing.gui.MainFrame_AboutBox;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fenêtre ASTRO-CROA : démarrage, sessions sérialisées et ASCII, export HTML. */
public class MainFrameTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Frames made by frame() or found at startup, disposed by close after each test.
   */
  private List<MainFrame> frames = new ArrayList<MainFrame>();

  @After
  public void close() {
    for (MainFrame f : frames) f.dispose();
  }

  private MainFrame frame() {
    MainFrame f = new MainFrame();
    frames.add(f);
    return f;
  }

  /** Edition > Nouvelle fiche, remplie dans la fenêtre d'édition puis validée par Ok. */
  private void nouvelleFiche(MainFrame f, String date, String objets, String comment) throws Exception {
    // Sends the shared listener an action whose source is jMenuItemNew, as a click on Nouvelle
    // fiche would.
    f.ecouteur.actionPerformed(new ActionEvent(f.jMenuItemNew, ActionEvent.ACTION_PERFORMED, ""));
    final EditFiche ed = waitFor(EditFiche.class);
    ed.panelDate.setText(date);
    ed.panelObjets.setText(objets);
    ed.panelComment.setText(comment);
    // Ok is clicked on the Swing thread, and invokeAndWait returns only once its handler has
    // finished, so the new record is in the list before the caller goes on.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { ed.jButtonOk.doClick(); } });
  }

  /** Les lignes affichées par la JList de f. */
  private String shown(MainFrame f) {
    DefaultListModel model = (DefaultListModel) f.jListFunc.getModel();
    String s = "";
    for (int i = 0; i < model.size(); i++) {
      // Checks identity, not equality: line i of the list model must be the very record the list
      // holds at index i.
      assertTrue("JList line " + i + " is record " + i, model.get(i) == f.liste.getFiche(i));
      s += model.get(i) + "\n";
    }
    return s;
  }

  @Test
  public void windowStartsWithItsLabelledMenusIconsAndAbout() throws Exception {
    // The -fiches argument is expected to open this window. The launcher returns nothing, so the
    // frame is found by waitFor and added to frames for disposal.
    telsaro.Main.main(new String[] {"-fiches"});
    final MainFrame f = waitFor(MainFrame.class);
    frames.add(f);
    assertEquals("ASTRO-CROA 0.1", f.getTitle());
    assertEquals("Fichier", f.jMenuFile.getText());
    assertEquals("Charger des données au format ASCII", f.jMenuItemLoadASCIISession.getText());
    assertEquals("Nouvelle fiche", f.jMenuItemNew.getText());
    assertNotNull(f.jMenuItemSaveSession.getIcon());

    // The click is queued rather than awaited, so the test thread stays free to wait for the about
    // box.
    SwingUtilities.invokeLater(new Runnable() { public void run() { f.jMenuHelpAbout.doClick(); } });
    MainFrame_AboutBox about = waitFor(MainFrame_AboutBox.class);
    assertEquals("ASTRO-CROA 0.1", waitFor(JLabel.class).getText());
    about.dispose();
  }

  @Test
  public void sessionIsSavedAndLoadedBack() throws Exception {
    MainFrame a = frame();
    nouvelleFiche(a, "12/12/2026", "M31", "belle nuit");
    nouvelleFiche(a, "13/12/2026", "M42", "nuageux");
    File session = new File(dir.getRoot(), "session.ser");
    // A daemon thread waits for the next file chooser and approves it with session, so the save
    // action below is not left waiting on it.
    answerChooser(session);
    a.jMenuItemSaveSession_actionPerformed(null);

    MainFrame b = frame();
    answerChooser(session);
    b.jMenuItemLoadSession_actionPerformed(null);
    assertEquals(shown(a), shown(b));
    assertEquals("nuageux", b.liste.getFiche(1).getComment());
  }

  @Test
  public void asciiLoadShowsEachRecordOnceInTheListOrder() throws Exception {
    MainFrame a = frame();
    nouvelleFiche(a, "12/12/2026", "M31", "belle nuit");
    nouvelleFiche(a, "13/12/2026", "M42", "nuageux");
    File ascii = new File(dir.getRoot(), "session.txt");
    answerChooser(ascii);
    a.jMenuItemSaveASCIISession_actionPerformed(null);

    MainFrame b = frame();
    nouvelleFiche(b, "01/12/2026", "Lune", "");
    answerChooser(ascii);
    b.jMenuItemLoadASCIISession_actionPerformed(null);
    // The loaded records are appended after the Lune record and numbered from there, so a's
    // OCOBS_1 and OCOBS_2 become OCOBS_2 and OCOBS_3. OCOBS_2 is renamed first, since renaming
    // OCOBS_1 first would turn both into OCOBS_3.
    assertEquals("OCOBS_1            01/12/2026            Lune\n" + shown(a).replace("OCOBS_2", "OCOBS_3")
        .replace("OCOBS_1", "OCOBS_2"), shown(b));
    assertEquals("belle nuit", b.liste.getFiche(1).getComment());
  }

  @Test
  public void aFileThatFailsToLoadIsReportedAndTheRecordsAndTheWarningStay() throws Exception {
    final MainFrame f = frame();
    nouvelleFiche(f, "12/12/2026", "M31", "belle nuit");
    nouvelleFiche(f, "13/12/2026", "M42", "nuageux");
    String before = shown(f);
    File bad = new File(dir.getRoot(), "bad.txt");
    FileWriter w = new FileWriter(bad);
    // One line in the '#'-separated layout, which neither the serialized loader nor the ASCII
    // loader is expected to accept.
    w.write(" 1 # 12/12/2026 # M31 # \n");
    w.close();

    // The load runs from the event queue because it first shows a Confirmation message, answered
    // by ok(), and then a chooser.
    SwingUtilities.invokeLater(new Runnable() { public void run() { f.jMenuItemLoadSession_actionPerformed(null); } });
    assertEquals("Confirmation", ok());
    choose(bad);
    assertEquals("Erreur durant la lecture du fichier !!!", ok());
    // An empty task, run and awaited, lets the load handler finish before the records and sauve
    // are checked.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertEquals(before, shown(f));
    assertFalse("quitting still warns", f.sauve);

    SwingUtilities.invokeLater(new Runnable() { public void run() { f.jMenuItemLoadSession_actionPerformed(null); } });
    assertEquals("Confirmation", ok());
    choose(null);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertFalse("quitting still warns after a cancelled load", f.sauve);

    SwingUtilities.invokeLater(new Runnable() { public void run() { f.jMenuItemLoadASCIISession_actionPerformed(null); } });
    choose(bad);
    // The ASCII load asks for no confirmation, so the chooser comes first, and its error message
    // differs.
    assertEquals("Erreur durant la lecture des données!!!", ok());
  }

  @Test
  public void aNewRecordLeftByCancelIsSavedAsAsciiAndExported() throws Exception {
    MainFrame a = frame();
    a.ecouteur.actionPerformed(new ActionEvent(a.jMenuItemNew, ActionEvent.ACTION_PERFORMED, ""));
    // Cancel in a new record's dialog still leaves one record, which gives a one-line ASCII file
    // and a page under OCOBS_null.
    click(waitFor(EditFiche.class).getContentPane(), "Cancel");
    File ascii = new File(dir.getRoot(), "session.txt");
    a.liste.saveASCII(ascii.getPath());
    assertEquals(1, Files.readAllLines(ascii.toPath()).size());
    a.liste.generate_html(dir.getRoot().getPath());
    assertTrue(new File(dir.getRoot(), "OCOBS_null/note.html").exists());
  }

  @Test
  public void htmlExportWritesTheIndexAndOnePagePerRecord() throws Exception {
    MainFrame a = frame();
    nouvelleFiche(a, "12/12/2026", "M31", "belle nuit");
    answerChooser(dir.getRoot());
    a.ecouteur.actionPerformed(new ActionEvent(a.jMenuItemGenHTML, ActionEvent.ACTION_PERFORMED, ""));

    String index = new String(Files.readAllBytes(new File(dir.getRoot(), "index_aoc.html").toPath()), "UTF-8");
    // The record's date 12/12/2026 gives both the link text and its folder name, with each slash
    // turned into an underscore.
    assertTrue(index, index.contains("<a href=\"OCOBS_12_12_2026/note.html\">12/12/2026</a></td>\n<td>M31</td>"));
    String note = new String(Files.readAllBytes(new File(dir.getRoot(), "OCOBS_12_12_2026/note.html").toPath()), "UTF-8");
    assertTrue(note, note.contains("belle nuit"));

    // un dossier donné sans séparateur final reçoit aussi les pages que l'index désigne
    File out = new File(dir.getRoot(), "out");
    out.mkdir();
    a.liste.generate_html(out.getPath());
    assertTrue(new File(out, "OCOBS_12_12_2026/note.html").exists());
  }
}
