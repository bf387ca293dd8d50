package telsaro.croa;

/**
 * Lance la fenêtre ASTRO-CROA.
 */
public class Main {
  /**
   * Builds and shows the ASTRO-CROA window; arg is never read.
   */
  public static void main(String[] arg) {
    new MainFrame().setVisible(true);
  }
}
