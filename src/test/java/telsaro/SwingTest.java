package telsaro;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Outils des tests : fenêtres ouvertes, boutons, sélecteurs de fichiers, images de test. */
public class SwingTest {

  /** Attend qu'un composant de type c soit affiché dans une fenêtre ouverte. */
  public static <T extends Component> T waitFor(Class<T> c) throws InterruptedException {
    // Polls up to 200 times, 50 ms apart, which is about 10 seconds before failing.
    for (int n = 0; n < 200; n++) {
      for (Window w : Window.getWindows()) {
        // Only showing windows are searched, so disposed dialogs still listed by
        // Window.getWindows() never match.
        T found = w.isShowing() ? find(w, c) : null;
        if (found != null) return found;
      }
      Thread.sleep(50);
    }
    // fail throws, so this return is never reached.
    fail("No " + c.getSimpleName() + " shown");
    return null;
  }

  /**
   * Depth-first search that returns comp itself when it is already of class c.
   */
  static <T extends Component> T find(Component comp, Class<T> c) {
    if (c.isInstance(comp)) return c.cast(comp);
    if (comp instanceof Container) {
      for (Component child : ((Container) comp).getComponents()) {
        T found = find(child, c);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Le prochain JFileChooser affiché sera validé avec le fichier f. */
  public static void answerChooser(final File f) {
    // The answer waits on its own thread, so the caller can then make the blocking call that opens
    // the chooser.
    Thread t = new Thread() {
      public void run() {
        try {
          choose(f);
        } catch (Throwable e) {
          // Failures on this thread are only printed and do not fail the test by themselves.
          e.printStackTrace();
        }
      }
    };
    // Daemon, so a chooser that never appears does not keep the JVM running.
    t.setDaemon(true);
    t.start();
  }

  /** Valide par OK la prochaine boîte de message affichée ; rend son titre. */
  public static String ok() throws Exception {
    final JOptionPane pane = waitFor(JOptionPane.class);
    // The title is read while the dialog is still open, before it is answered.
    String title = ((Dialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
    // Setting the value closes the option pane's dialog; this is done on the event thread.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { pane.setValue(JOptionPane.OK_OPTION); } });
    return title;
  }

  /** Répond au prochain JFileChooser affiché : choisit f, ou l'annule si f est null. */
  public static void choose(final File f) throws Exception {
    final JFileChooser chooser = waitFor(JFileChooser.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // A null file cancels, as a user closing the chooser would.
        if (f == null) chooser.cancelSelection();
        else {
          chooser.setSelectedFile(f);
          chooser.approveSelection();
        }
      }
    });
  }

  /** Clique, dans le fil Swing, le bouton de texte text contenu dans root. */
  public static void click(Container root, final String text) throws Exception {
    // The first button in depth-first order whose text equals text exactly is clicked.
    for (final AbstractButton b : all(root)) {
      if (text.equals(b.getText())) {
        // invokeAndWait returns once doClick and its listeners have run.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
        return;
      }
    }
    fail("No button " + text);
  }

  static java.util.List<AbstractButton> all(Container root) {
    java.util.List<AbstractButton> l = new java.util.ArrayList<AbstractButton>();
    for (Component child : root.getComponents()) {
      if (child instanceof AbstractButton) l.add((AbstractButton) child);
      // A button is itself a Container, so buttons nested inside buttons are also collected.
      if (child instanceof Container) l.addAll(all((Container) child));
    }
    return l;
  }

  /** Image de taches lumineuses, décalée de (dx, dy) : le pixel (x, y) vaut le fond en (x-dx, y-dy). */
  public static BufferedImage scene(int w, int h, int dx, int dy) {
    // Seven fixed spot centres (x, y), in unshifted coordinates.
    int[][] taches = {{20, 15}, {70, 40}, {45, 90}, {120, 30}, {150, 100}, {95, 75}, {30, 60}};
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Background level before the spots are added.
        double v = 10;
        for (int[] t : taches) {
          // Gaussian spot: at r2 = 200 it adds 230 * e^-1, about 85.
          double r2 = Math.pow(x - dx - t[0], 2) + Math.pow(y - dy - t[1], 2);
          v += 230 * Math.exp(-r2 / 200.);
        }
        // Overlapping spots can push v past 255, so it is clamped.
        int g = (int) Math.min(255, v);
        // Red g, green 255 - g, blue g / 2, so every channel varies; e.g. g = 240 gives 0xF00F78.
        im.setRGB(x, y, (g << 16) | ((255 - g) << 8) | (g / 2));
      }
    }
    return im;
  }

  /** Le pixel RGB (sans alpha) de im en (x, y). */
  public static int rgb(BufferedImage im, int x, int y) {
    // Alpha is masked off so that RGB and ARGB images compare equal.
    return im.getRGB(x, y) & 0xFFFFFF;
  }
}
