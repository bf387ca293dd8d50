/*
 * Runs DataFile on small data files written into a temporary folder and checks the images it
 * saves. The cases are a Stacking block that aligns shifted copies of a scene, a Mosaic block that
 * joins overlapping views, an ImageProcessing block of per-image instructions, and the rejection
 * of unknown keywords and blocks. Images go through BMPImage both ways, and file names inside each
 * data file are bare names of files in that same folder.
 */
package telsaro.improcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static telsaro.SwingTest.rgb;
import static telsaro.SwingTest.scene;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jeux de données lus par DataFile : blocs Stacking, Mosaic, ImageProcessing et erreurs de format. */
public class DataFileTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Writes text to a file in the temporary folder and returns its path for DataFile to read.
   */
  private String write(String name, String text) throws IOException {
    File f = new File(dir.getRoot(), name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f.getPath();
  }

  private void save(BufferedImage im, String name) throws Exception {
    BMPImage.save(im, new File(dir.getRoot(), name).getPath());
  }

  private BufferedImage load(String name) throws Exception {
    return BMPImage.loadBufferedARGBImage(new File(dir.getRoot(), name).getPath());
  }

  @Test
  public void stackingAlignsShiftedImagesAndWritesTheMean() throws Exception {
    BufferedImage ref = scene(160, 120, 0, 0);
    save(ref, "ref.bmp");
    save(scene(160, 120, 0, 0), "img1.bmp");
    save(scene(160, 120, 3, -2), "img2.bmp");
    save(scene(160, 120, -4, 5), "img3.bmp");
    String data = write("pile.txt", "// trois images decalees\nStacking {\n no_progress_bar\n"
        + " ImRef ref.bmp\n Images img\n Adjustment Translation\n Stack mean\n Save mean.bmp\n}\nend\n");

    // The launcher's -stack argument runs the data file. The mean is read back right after, so the
    // run is expected to be finished on return.
    telsaro.Main.main(new String[] {"-stack", data});

    BufferedImage mean = load("mean.bmp");
    // A 10-pixel margin is left out, wider than the largest shifts used (4 in x, 5 in y). Every
    // checked pixel is therefore covered by all three images, and the mean must equal the
    // reference exactly.
    for (int x = 10; x < 150; x++)
      for (int y = 10; y < 110; y++)
        assertEquals("(" + x + "," + y + ")", rgb(ref, x, y), rgb(mean, x, y));
  }

  @Test
  public void mosaicJoinsOverlappingImages() throws Exception {
    BufferedImage scene = scene(300, 120, 0, 0);
    // trois vues de 100 pixels de large, chacune recouvrant la précédente sur 40 pixels ; chaque
    // case de la mosaïque montre sa vue décalée de la somme des décalages depuis la première
    save(scene(100, 120, 0, 0), "left.bmp");
    // Pixel (x, y) of this view is the scene at (x + 60, y), so it shows scene columns 60 to 159.
    // The right view shows columns 120 to 219.
    save(scene(100, 120, -60, 0), "middle.bmp");
    save(scene(100, 120, -120, 0), "right.bmp");
    new DataFile().read(write("mosaic.txt", "Mosaic {\n rows 1\n columns 3\n Zoom 0.25\n dx_min -60\n dy_min -8\n dy_max 8\n"
        + " Image left.bmp\n Image middle.bmp\n Image right.bmp\n Adjustment Translation\n Mosaic\n Save mosaic.bmp\n}\nend\n"));

    BufferedImage mosaic = load("mosaic.bmp");
    assertEquals(300, mosaic.getWidth());
    // Columns 160 to 199 are not compared, and checking stops at 220, the end of what the three
    // views show.
    for (int x = 0; x < 220; x++)
      for (int y = 0; y < 120; y++)
        if (x < 160 || x >= 200)
          assertEquals("(" + x + "," + y + ")", rgb(scene, x, y), rgb(mosaic, x, y));
  }

  @Test
  public void imageProcessingRunsItsInstructions() throws Exception {
    BufferedImage in = scene(40, 30, 0, 0);
    save(in, "in.bmp");
    // le fichier peut finir par une ligne de commentaire, sans end
    new DataFile().read(write("ip.txt", "ImageProcessing {\n Image a\n Image b\n Image c\n For a\n Load in.bmp\n"
        + " For b\n Copy a\n add a\n save out.bmp\n For c\n Copy a\n edge_detect\n save edges.bmp\n}\n// fin\n"));

    BufferedImage out = load("out.bmp");
    for (int x = 0; x < 40; x++)
      for (int y = 0; y < 30; y++) {
        // For b = a + a, each channel doubles and stops at 255: a red of 100 becomes 200, and a
        // red of 200 becomes 255.
        int p = rgb(in, x, y), expected = 0;
        for (int shift = 0; shift <= 16; shift += 8)
          expected |= Math.min(255, 2 * ((p >> shift) & 0xFF)) << shift;
        assertEquals(expected, rgb(out, x, y));
      }
    // edge_detect remplace chaque pixel par 4 fois sa valeur moins ses 4 voisins, borné à 0..255
    BufferedImage edges = load("edges.bmp");
    // The one-pixel border is skipped, since a pixel there lacks one of its four neighbours.
    for (int x = 1; x < 39; x++)
      for (int y = 1; y < 29; y++)
        for (int shift = 0; shift <= 16; shift += 8) {
          // Example: a centre of 100 with neighbours 90, 95, 100 and 105 gives 400 - 390 = 10.
          int v = 4 * (rgb(in, x, y) >> shift & 0xFF) - (rgb(in, x - 1, y) >> shift & 0xFF) - (rgb(in, x + 1, y) >> shift & 0xFF)
              - (rgb(in, x, y - 1) >> shift & 0xFF) - (rgb(in, x, y + 1) >> shift & 0xFF);
          assertEquals(Math.max(0, Math.min(255, v)), rgb(edges, x, y) >> shift & 0xFF);
        }
  }

  @Test
  public void unknownKeywordsAndBlocksAreRefused() throws Exception {
    // Bogus is not a Stacking keyword and Nothing is not a block name, so read must throw
    // InvalidFormatException for each.
    final String keyword = write("k.txt", "Stacking {\n Zoom 0.5\n Bogus 3\n}\nend\n");
    final String block = write("b.txt", "Nothing {\n}\nend\n");
    assertThrows(InvalidFormatException.class, () -> new DataFile().read(keyword));
    assertThrows(InvalidFormatException.class, () -> new DataFile().read(block));
  }
}
