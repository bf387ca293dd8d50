package telsaro.improcessing.gui;

/**
 * Lance la fenêtre ASTRO-C.
 */
public class Main {
  /**
   * Opens the ASTRO-C window; the arguments are not read here.
   */
  public static void main(String[] arg) {
    new MainFrame().setVisible(true);
  }
}
