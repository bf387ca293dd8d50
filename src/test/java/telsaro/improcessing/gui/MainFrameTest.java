/*
 * Drives the ASTRO-C window from JUnit: the startup menus and about box, the adjustment options
 * dialog, the box drawn on a chosen image, and saving the loaded images. Modal dialogs are opened
 * with invokeLater, so the test thread can find them with waitFor and click their buttons. The
 * single frame is disposed after each test.
 */
package telsaro.improcessing.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static telsaro.SwingTest.answerChooser;
import static telsaro.SwingTest.click;
import static telsaro.SwingTest.rgb;
import static telsaro.SwingTest.scene;
import static telsaro.SwingTest.waitFor;

import telsaro.improcessing.BMPImage;
import telsaro.improcessing.Stacking;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fenêtre ASTRO-C : démarrage, options d'ajustement, sauvegarde des images de la liste. */
public class MainFrameTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private MainFrame frame;

  @After
  public void close() {
    if (frame != null) frame.dispose();
  }

  @Test
  public void windowStartsWithItsMenusAndAbout() throws Exception {
    telsaro.Main.main(new String[0]);
    frame = waitFor(MainFrame.class);
    assertEquals("ASTRO-C 0.1", frame.getTitle());
    assertNotNull(frame.getIconImage());
    String[] menus = {"Fichier", "Ajustement", "Compositage", "Help"};
    for (int i = 0; i < menus.length; i++)
      assertEquals(menus[i], frame.jMenuBar1.getMenu(i).getText());

    SwingUtilities.invokeLater(new Runnable() { public void run() { frame.jMenuHelpAbout.doClick(); } });
    MainFrame_AboutBox about = waitFor(MainFrame_AboutBox.class);
    assertEquals("ASTRO-C 0.1", waitFor(JLabel.class).getText());
    // OK is clicked on the Swing thread and awaited, so the box is already disposed when isShowing
    // is checked.
    click(about.getContentPane(), "OK");
    assertTrue(!about.isShowing());
  }

  /**
   * Ouvre Ajustement > Options d'ajustement, y tape values (zoom, dx min, dx max, dy min, dy max),
   * puis clique button. Rend les valeurs affichées à l'ouverture.
   */
  private String editOptions(String button, String... values) throws Exception {
    // StackingEditor is modal, so opening it blocks the event it runs in. Queueing the click keeps
    // the test thread free.
    SwingUtilities.invokeLater(new Runnable() { public void run() { frame.jMenuAjustOptions.doClick(); } });
    StackingEditor ed = waitFor(StackingEditor.class);
    JTextField[] fields = new JTextField[5];
    int n = 0;
    // Component 0 is the fields panel, the first one added to the content pane. Its text fields
    // come in the order zoom, dx min, dx max, dy min, dy max.
    for (java.awt.Component c : ((java.awt.Container) ed.getContentPane().getComponent(0)).getComponents())
      if (c instanceof JTextField) fields[n++] = (JTextField) c;
    assertEquals(5, n);
    String shown = "";
    for (int i = 0; i < 5; i++) {
      shown += fields[i].getText() + " ";
      fields[i].setText(values[i]);
    }
    click(ed.getContentPane(), button);
    // The values shown on opening, before values were typed, joined by spaces.
    return shown.trim();
  }

  @Test
  public void adjustmentOptionsConfirmedWithOkAreUsedAndCancelChangesNothing() throws Exception {
    frame = new MainFrame();
    Stacking stack = frame.stack;
    BufferedImage ref = scene(160, 120, 0, 0);
    stack.setImRef(ref);
    // The path is added before the file exists. The file is written below, before any adjustment
    // reads it.
    stack.getImVector().addImage(dir.getRoot() + "/shifted.bmp");
    stack.setProgressBar(false, null);
    // l'image est la référence vue 16 pixels plus à gauche : dx = 16 avec les bornes par défaut
    BMPImage.save(scene(160, 120, -16, 0), dir.getRoot() + "/shifted.bmp");

    stack.adjustmentByTranslation();
    // With the default bounds of -50 to 50, the 16-pixel shift is found, so the mean at (80, 60)
    // equals the reference there.
    assertEquals(rgb(ref, 80, 60), stack.mean().getARGB()[80 + 60 * 160] & 0xFFFFFF);

    // The defaults read 0.125 for zoom and -50 to 50 for both bounds. Ok then sets dx max to 4,
    // below the 16-pixel shift.
    assertEquals("0.125 -50 50 -50 50", editOptions("Ok", "0.125", "-50", "4", "-4", "4"));
    stack.adjustmentByTranslation();
    // With the shift out of range, the mean at that pixel is expected to be black.
    assertEquals("image no longer adjusted", 0, stack.mean().getARGB()[80 + 60 * 160] & 0xFFFFFF);

    // Cancel leaves the values set by Ok. The second Cancel shows the same values, so neither
    // typed set was applied.
    assertEquals("0.125 -50 4 -4 4", editOptions("Cancel", "0.5", "-8", "8", "-8", "8"));
    assertEquals("0.125 -50 4 -4 4", editOptions("Cancel", "0", "0", "0", "0", "0"));
  }

  /** Ajustement > Définir un cadre sur l'image choisie ; rend le panneau de la fenêtre du cadre. */
  private BoxSelectorDialog.ImagePanel openBox() throws Exception {
    SwingUtilities.invokeLater(new Runnable() { public void run() { frame.jMenuCadre.doClick(); } });
    final BoxSelectorDialog.ImagePanel p = waitFor(BoxSelectorDialog.ImagePanel.class);
    // Paints the panel once on the Swing thread, onto an off-screen image, before the test reads
    // its corner fields.
    paint(p);
    return p;
  }

  private void paint(final BoxSelectorDialog.ImagePanel p) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { p.paint(new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()); }
    });
  }

  @Test
  public void aBoxDrawnFromNearTheImageEdgeIsKeptAndCancelKeepsIt() throws Exception {
    File in = dir.newFolder("in");
    for (int i = 1; i <= 2; i++)
      BMPImage.save(scene(160, 120, 0, 0), new File(in, "m31_" + i + ".bmp").getPath());
    frame = new MainFrame();
    // m31_ is given as the chosen name, and the files m31_1.bmp and m31_2.bmp in that folder are
    // expected to be loaded.
    answerChooser(new File(in, "m31_"));
    frame.jMenuItemLoadImages_actionPerformed(null);
    frame.stack.setProgressBar(false, null);

    final BoxSelectorDialog.ImagePanel p = openBox();
    // Image point (150, 15), turned into panel coordinates by adding the panel's image corner.
    final int x = p.xcorner + 150, y = p.ycorner + 15;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Press, drag and release run on the Swing thread as one task, drawing a 30 by 30 box.
        p.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
        p.mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, x + 30, y + 30, 1, false));
        p.mouseReleased(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x + 30, y + 30, 1, false));
      }
    });
    paint(p);
    click(SwingUtilities.getWindowAncestor(p), "Ok");
    // le cadre (150, 15) - (180, 45) est borné à la largeur de l'image
    assertEquals(10, stack().mean_box().getWidth());

    // Cancel on a freshly opened box dialog leaves the 30-pixel-high box from before.
    click(SwingUtilities.getWindowAncestor(openBox()), "Cancel");
    assertEquals(30, stack().mean_box().getHeight());
  }

  /** Le Stacking de la fenêtre, ajusté avec la référence et le cadre en cours. */
  private Stacking stack() throws Exception {
    // Runs an empty task and waits, so the dialog's button handler has finished before the stack
    // is adjusted.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    frame.stack.adjustmentByTranslation();
    return frame.stack;
  }

  @Test
  public void savedImagesAreWrittenUnderTheChosenNameAndReadBackEqual() throws Exception {
    File in = dir.newFolder("in"), out = dir.newFolder("out");
    for (int i = 1; i <= 3; i++)
      BMPImage.save(scene(40, 30, 3 * i, -i), new File(in, "m31_" + i + ".bmp").getPath());
    frame = new MainFrame();
    answerChooser(new File(in, "m31_"));
    frame.jMenuItemLoadImages_actionPerformed(null);
    assertEquals(3, frame.stack.getImVector().size());

    // The images are expected as saved1.bmp to saved3.bmp, numbered from 1 after the chosen name.
    answerChooser(new File(out, "saved"));
    frame.jMenuItemSaveImages_actionPerformed(null);

    assertTrue("quitting no longer asks", frame.sauve);
    for (int i = 0; i < 3; i++) {
      BufferedImage before = frame.stack.getImVector().get(i);
      BufferedImage after = BMPImage.loadBufferedARGBImage(new File(out, "saved" + (i + 1) + ".bmp").getPath());
      for (int x = 0; x < 40; x++)
        for (int y = 0; y < 30; y++)
          assertEquals(rgb(before, x, y), rgb(after, x, y));
    }
  }
}
