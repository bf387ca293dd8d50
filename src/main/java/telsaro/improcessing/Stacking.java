/*
 * Aligns a series of images on a reference image by integer translation, then merges them pixel by
 * pixel by mean, max or min. A script drives it through readKeyWord: keywords set the reference,
 * the image list, the shift ranges and the zoom. "Adjustment Translation" then fills
 * translation_opt and adjusted, "Stack" builds im_compo, and "Save" writes im_compo out. The
 * stacking methods read adjusted, which only adjustmentByTranslation() creates, so it must run
 * before them. While long loops run, an optional window shows the redirected standard output and
 * lets the user stop them.
 */
package telsaro.improcessing;

import telsaro.improcessing.gui.BoxSelectorDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

public class Stacking extends AstroObject {

  /**
   * Scale used for the coarse shift search. With 1/8, an 800x600 reference is compared as a 100x75
   * image.
   */
  private float facteurZoom = 1 / 8.0f;
  /**
   * Shift bounds are in full-resolution pixels and are scaled by facteurZoom for the coarse pass.
   * With 1/8, -50 becomes (int)-6.25 = -6 and 50 becomes 6, so 13 offsets are tried on each axis.
   */
  private int xdecalMin = -50;
  private int xdecalMax = 50;
  private int ydecalMin = -50;
  private int ydecalMax = 50;

  /**
   * Two forms of the same reference. im_ref gives sizes and pixels for copying. imref carries the
   * box (x0..x1, y0..y1) and the offsets xT/yT that normL2 uses.
   */
  private BufferedImage im_ref;
  private ARGBImage imref;
  private ImVector images;
  /**
   * One {dx, dy} pair per image, in the order the images are iterated. A pair is written only when
   * the adjustment of that image succeeds, so a failed image keeps {0, 0}.
   */
  private int[][] translation_opt;
  /**
   * Result of the last stacking call; Save reads it.
   */
  private ARGBImage im_compo;
  /**
   * When true, adjustmentByTranslation, mean and maximize show a ProgressBarFrame. mean_box and
   * minimize never do.
   */
  private boolean progressbar = true;
  private Component frame = null;
  /**
   * adjusted[i] is 1 when image i got a shift and 0 otherwise. Every stacking method skips images
   * whose entry is 0.
   */
  private int[] adjusted;


  public Stacking() {
    images = new ImVector();
  }

  public int dx_min() {
    return xdecalMin;
  }

  public int dx_max() {
    return xdecalMax;
  }

  public int dy_min() {
    return ydecalMin;
  }

  public int dy_max() {
    return ydecalMax;
  }

  public float getZoomFactor() {
    return facteurZoom;
  }


  public void setZoomFactor(float x) {
    facteurZoom = x;
  }

  public void dx_min(int x) {
    xdecalMin = x;
  }

  public void dx_max(int x) {
    xdecalMax = x;
  }

  public void dy_min(int x) {
    ydecalMin = x;
  }

  public void dy_max(int x) {
    ydecalMax = x;
  }

  public void setProgressBar(boolean p, Component c) {
    progressbar = p;
    frame = c;
  }

  /**
   * Keeps the BufferedImage and its ARGBImage copy in step, since later code reads both.
   */
  public void setImRef(BufferedImage iref) {
    im_ref = iref;
    imref = new ARGBImage(iref);
  }

  public void setImRef(String name) throws FileNotFoundException, MissingParameterException,
      OperationFailedException {
    im_ref = BMPImage.loadBufferedARGBImage(name);
    imref = new ARGBImage(im_ref);
  }

  /**
   * Clamps each coordinate to [0, width] or [0, height] of the reference, without reordering the
   * corners. For example, with width 640, x0 = -5 becomes 0 and x1 = 700 becomes 640. Nothing
   * happens if no reference is set yet.
   */
  public void setBox(int x0, int y0, int x1, int y1) {
    if (imref != null) {
      if (x0 > 0) {
        x0 = (imref.getWidth() < x0) ? imref.getWidth() : x0;
      } else {
        x0 = 0;
      }

      if (x1 > 0) {
        x1 = (imref.getWidth() < x1) ? imref.getWidth() : x1;
      } else {
        x1 = 0;
      }

      if (y0 > 0) {
        y0 = (imref.getHeight() < y0) ? imref.getHeight() : y0;
      } else {
        y0 = 0;
      }

      if (y1 > 0) {
        y1 = (imref.getHeight() < y1) ? imref.getHeight() : y1;
      } else {
        y1 = 0;
      }

      imref.x0(x0);
      imref.y0(y0);
      imref.x1(x1);
      imref.y1(y1);

      System.out.println("Box : (" + x0 + " ; " + y0 + ") - (" + x1 + " ; " + y1 + ")");
    }
  }

  public void setCapacity(int i) {
    images.setCapacity(i);
  }

  public void addImage(String name) {
    images.addImage(name);
    System.out.println("->> Load " + name);
  }

  public ImVector getImVector() {
    return images;
  }

  /**
   * Adds every entry of the directory whose name starts with proto. The path is joined to the name
   * by plain concatenation, so it must end with a separator, as readKeyWord supplies. File.list
   * gives no guaranteed order, so the image order, and with it the index into translation_opt,
   * follows what the file system returns.
   */
  public void addImages(String path, String proto) {
    File directory = new File(path);
    String[] files = directory.list();

    for (int i = 0; i < files.length; i++) {
      if (files[i].startsWith(proto)) {
        System.out.println("->> Load " + files[i]);
        images.addImage(path + files[i]);
      }
    }
  }

  /**
   * Empties the image list only; translation_opt and adjusted keep their old sizes and values.
   */
  public void clean() {
    if (images != null) {
      images.removeAllElements();
    }
  }

  /**
   * Sizes both per-image arrays to the current image count, then walks the images in order and
   * stores each success flag and shift. Images left unvisited after a cancel keep the default
   * adjusted value 0, so stacking skips them.
   */
  public void adjustmentByTranslation() throws ImageAccessException {
    int nb_im = images.size();
    translation_opt = new int[nb_im][2];
    adjusted = new int[nb_im];
    images.restart();

    int i = 0;

    // In this mode a failed adjustment is not reported.
    if (!progressbar) {
      while (images.hasNext()) {
        System.out.println("->> Adjustment Image " + (i + 1));
        BufferedImage im = images.next();
        adjusted[i] = adjustmentByTranslation(im, translation_opt[i]);
        i++;
      }
    } else {
      // Building the frame redirects System.out, so the messages printed in this loop appear in
      // its text area.
      ProgressBarFrame barre = new ProgressBarFrame();
      barre.setMaximum(images.size());
      barre.setValue(0);
      barre.show();

      while (images.hasNext()) {
        System.out.println("->> Adjustment Image " + (i + 1));
        BufferedImage im = images.next();
        adjusted[i] = adjustmentByTranslation(im, translation_opt[i]);

        if (adjusted[i] == 0) {
          System.out.println("  > WARNING : Adjustement failed for image " + (i + 1)
              + " : maybe increase the min/max values of dx,dy");
        }

        i++;
        barre.setValue(i);

        // The cancel flag is checked only after each image is finished, so Stop takes effect
        // between images.
        if (barre.isCanceled()) {
          System.out.println("Stop the process");

          break;
        }
      }

      // Disposing leads to windowClosed, which gives back the previous System.out.
      barre.dispose();
    }
  }

  /**
   * Sums R, G and B of every adjusted image, after shifting it by its translation, into per-pixel
   * int totals. It then multiplies the totals by 1/nb_adj and packs them into im_compo, which has
   * the reference's size. For example, red values 100, 120 and 140 sum to 360, and 360 * (1/3f)
   * truncates to 120.
   */
  public ARGBImage mean() throws ImageAccessException {
    System.out.println("->> Stacking by mean");

    int nb_im = images.size();

    // If no adjustment has run, every shift defaults to zero.
    if (translation_opt == null) {
      translation_opt = new int[nb_im][2];

      for (int i = 0; i < nb_im; i++) {
        translation_opt[i][1] = translation_opt[i][0] = 0;
      }
    }

    // The reference is required because its size sets the output size.
    if (imref == null) {
      throw new ImageAccessException("No reference image");
    }

    int l = imref.getWidth(), h = imref.getHeight();
    // Pixels are addressed in one row-major index from 0 to lh - 1.
    final int lh = l * h;
    im_compo = new ARGBImage(l, h);

    int[] rgb1 = im_compo.getARGB();
    ARGBImage im_tempo = new ARGBImage(l, h);
    ARGBImage im_translate = new ARGBImage(l, h);
    int[][] pixel1 = new int[lh][4];
    int[] pixel2 = new int[4];

    int nb_adj = 0;

    for (int i = 0; i < nb_im; i++) {
      if (adjusted[i] == 1) {
        nb_adj++;
      }
    }

    // If no image is adjusted, inv is infinite. A zero sum times infinity gives NaN, which the int
    // cast turns into 0.
    float inv = 1f / nb_adj; 

    for (int ix = 0; ix < lh; ix++) {
      pixel1[ix][0] = 0;
      pixel1[ix][1] = 0;
      pixel1[ix][2] = 0;
      pixel1[ix][3] = 0;
    }

    // Iteration restarts at the first image so that i stays aligned with adjusted and
    // translation_opt.
    images.restart();

    int i = 0;

    if (!progressbar) {
      while (images.hasNext()) {
        System.out.println("  > Image " + (i + 1) + "/" + nb_im);

        BufferedImage im = images.next();

        if (adjusted[i] == 1) {
          // im_tempo and im_translate are allocated once and refilled for each image. The copy
          // goes into im_tempo, and the shifted result lands in im_translate.
          im_tempo.set(im);
          AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
              im_translate);

          int[] rgb2 = im_translate.getARGB();

          for (int ix = 0; ix < lh; ix++) {
            ARGBImage.int2rgb(rgb2[ix], pixel2);
            pixel1[ix][0] += pixel2[0];
            pixel1[ix][1] += pixel2[1];
            pixel1[ix][2] += pixel2[2];
          }
        } else {
          System.out.println("    Not adjusted");
        }

        i++;
      }
    } else {
      ProgressBarFrame barre = new ProgressBarFrame();
      barre.setMaximum(images.size());
      barre.setValue(0);
      barre.show();

      while (images.hasNext()) {
        System.out.println("  > Image " + (i + 1) + "/" + nb_im);

        BufferedImage im = images.next();

        if (adjusted[i] == 1) {
          im_tempo.set(im);
          AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
              im_translate);

          int[] rgb2 = im_translate.getARGB();

          for (int ix = 0; ix < lh; ix++) {
            ARGBImage.int2rgb(rgb2[ix], pixel2);
            pixel1[ix][0] += pixel2[0];
            pixel1[ix][1] += pixel2[1];
            pixel1[ix][2] += pixel2[2];
          }
        } else {
          System.out.println("    Not adjusted");
        }

        i++;
        barre.setValue(i);

        if (barre.isCanceled()) {
          System.out.println("Stop the process");

          break;
        }
      }

      barre.dispose();
    }

    // The alpha slot, index 3, is never summed and stays 0 before rgb2int packs the pixel.
    for (int ix = 0; ix < lh; ix++) {
      pixel1[ix][0] = (int) (pixel1[ix][0] * inv);
      pixel1[ix][1] = (int) (pixel1[ix][1] * inv);
      pixel1[ix][2] = (int) (pixel1[ix][2] * inv);

      rgb1[ix] = ARGBImage.rgb2int(pixel1[ix]);
    }

    System.out.println("->> End of stacking");

    return im_compo;
  }

  /**
   * Same averaging as mean, but only over the reference box; the output has the box size l x h.
   * Each image is still shifted at full size. Pixel (ix, iy) is read at ix + iy*lref and stored at
   * (ix - x0) + (iy - y0)*l. For example, with box (10,20)-(110,70), l = 100, so pixel (15,22)
   * goes to 5 + 2*100 = 205. No progress window is shown.
   */
  public ARGBImage mean_box() throws ImageAccessException {
    System.out.println("->> Stacking by mean on the defined box");

    int nb_im = images.size();

    if (translation_opt == null) {
      translation_opt = new int[nb_im][2];

      for (int i = 0; i < nb_im; i++) {
        translation_opt[i][1] = translation_opt[i][0] = 0;
      }
    }

    int l = imref.x1() - imref.x0();
    int h = imref.y1() - imref.y0();
    int lh = l * h;
    im_compo = new ARGBImage(l, h);

    int[] rgb1 = im_compo.getARGB();
    int lref = im_ref.getWidth();
    int href = im_ref.getHeight();
    ARGBImage im_tempo = new ARGBImage(lref, href);
    ARGBImage im_translate = new ARGBImage(lref, href);
    int[][] pixel1 = new int[lh][4];
    int[] pixel2 = new int[4];

    int nb_adj = 0;

    for (int i = 0; i < nb_im; i++) {
      if (adjusted[i] == 1) {
        nb_adj++;
      }
    }

    // The same infinite inv case as in mean applies when no image is adjusted.
    float inv = 1f / nb_adj; 

    for (int ix = imref.x0(); ix < imref.x1(); ix++) {
      for (int iy = imref.y0(); iy < imref.y1(); iy++) {
        int pos_box = ix - imref.x0() + (iy - imref.y0()) * l;
        pixel1[pos_box][0] = 0;
        pixel1[pos_box][1] = 0;
        pixel1[pos_box][2] = 0;
        pixel1[pos_box][3] = 0;
      }
    }

    images.restart();

    int i = 0;

    while (images.hasNext()) {
      System.out.println("  > Image " + (i + 1) + "/" + nb_im);

      BufferedImage im = images.next();

      if (adjusted[i] == 1) {
        im_tempo.set(im);
        AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
            im_translate);

        int[] rgb2 = im_translate.getARGB();

        for (int ix = imref.x0(); ix < imref.x1(); ix++) {
          for (int iy = imref.y0(); iy < imref.y1(); iy++) {
            int pos_box = ix - imref.x0() + (iy - imref.y0()) * l;
            // The source index uses full-image coordinates, because im_translate has the
            // reference's size, not the box's size.
            ARGBImage.int2rgb(rgb2[ix + iy * lref], pixel2);
            pixel1[pos_box][0] += pixel2[0];
            pixel1[pos_box][1] += pixel2[1];
            pixel1[pos_box][2] += pixel2[2];
          }
        }
      } else {
        System.out.println("    Not adjusted");
      }

      i++;
    }

    for (int ix = imref.x0(); ix < imref.x1(); ix++) {
      for (int iy = imref.y0(); iy < imref.y1(); iy++) {
        int pos_box = ix - imref.x0() + (iy - imref.y0()) * l;
        pixel1[pos_box][0] = (int) (pixel1[pos_box][0] * inv);
        pixel1[pos_box][1] = (int) (pixel1[pos_box][1] * inv);
        pixel1[pos_box][2] = (int) (pixel1[pos_box][2] * inv);

        rgb1[pos_box] = ARGBImage.rgb2int(pixel1[pos_box]);
      }
    }

    System.out.println("->> End of stacking");

    return im_compo;
  }

  /**
   * Takes the per-channel maximum over the reference and every adjusted, shifted image. For
   * example, a reference red value of 80 with images giving 60 and 130 ends at 130.
   */
  public ARGBImage maximize() throws ImageAccessException {
    System.out.println("->> Stacking by max");

    int nb_im = images.size();
    // im_compo is seeded with the reference, so the reference always takes part, even though it is
    // not in the adjusted list.
    im_compo = new ARGBImage(im_ref);

    int[] rgb1 = im_compo.getARGB();
    int l = im_compo.getWidth();
    int h = im_compo.getHeight();
    int lh = l * h;

    if (translation_opt == null) {
      translation_opt = new int[nb_im][2];

      for (int i = 0; i < nb_im; i++) {
        translation_opt[i][1] = translation_opt[i][0] = 0;
      }
    }

    ARGBImage im_tempo = new ARGBImage(l, h);
    ARGBImage im_translate = new ARGBImage(l, h);
    int[] pixel1 = new int[4];
    int[] pixel2 = new int[4];

    images.restart();

    int i = 0;

    if (!progressbar) {
      while (images.hasNext()) {
        System.out.println("  > Image " + (i + 1) + "/" + nb_im);

        BufferedImage im = images.next();

        if (adjusted[i] == 1) {
          im_tempo.set(im);
          AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
              im_translate);

          int[] rgb2 = im_translate.getARGB();

          for (int ix = 0; ix < lh; ix++) {
            ARGBImage.int2rgb(rgb1[ix], pixel1);
            ARGBImage.int2rgb(rgb2[ix], pixel2);

            if (pixel2[0] > pixel1[0]) {
              pixel1[0] = pixel2[0];
            }

            if (pixel2[1] > pixel1[1]) {
              pixel1[1] = pixel2[1];
            }

            if (pixel2[2] > pixel1[2]) {
              pixel1[2] = pixel2[2];
            }

            // The pixel is unpacked from im_compo and written back on each image, so the running
            // maximum lives in rgb1.
            rgb1[ix] = ARGBImage.rgb2int(pixel1);
          }
        } else {
          System.out.println("    Not adjusted");
        }

        i++;
      }
    } else {
      ProgressBarFrame barre = new ProgressBarFrame();
      barre.setMaximum(images.size());
      barre.setValue(0);
      barre.show();

      while (images.hasNext()) {
        System.out.println("  > Image " + (i + 1) + "/" + nb_im);

        BufferedImage im = images.next();

        if (adjusted[i] == 1) {
          im_tempo.set(im);
          AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
              im_translate);

          int[] rgb2 = im_translate.getARGB();

          for (int ix = 0; ix < lh; ix++) {
            ARGBImage.int2rgb(rgb1[ix], pixel1);
            ARGBImage.int2rgb(rgb2[ix], pixel2);

            if (pixel2[0] > pixel1[0]) {
              pixel1[0] = pixel2[0];
            }

            if (pixel2[1] > pixel1[1]) {
              pixel1[1] = pixel2[1];
            }

            if (pixel2[2] > pixel1[2]) {
              pixel1[2] = pixel2[2];
            }

            rgb1[ix] = ARGBImage.rgb2int(pixel1);
          }
        } else {
          System.out.println("    Not adjusted");
        }
        i++;
        barre.setValue(i);

        if (barre.isCanceled()) {
          System.out.println("Stop the process");

          break;
        }
      }

      barre.dispose();
    }

    return im_compo;
  }

  /**
   * Per-channel minimum, built like maximize but with no progress window. Because im_compo starts
   * as the reference, no channel can end up brighter than the reference's.
   */
  public ARGBImage minimize() throws ImageAccessException {
    System.out.println("->> Stacking by min");

    int nb_im = images.size();
    im_compo = new ARGBImage(im_ref);

    int[] rgb1 = im_compo.getARGB();
    int l = im_compo.getWidth();
    int h = im_compo.getHeight();
    int lh = l * h;

    if (translation_opt == null) {
      translation_opt = new int[nb_im][2];

      for (int i = 0; i < nb_im; i++) {
        translation_opt[i][1] = translation_opt[i][0] = 0;
      }
    }

    ARGBImage im_tempo = new ARGBImage(l, h);
    ARGBImage im_translate = new ARGBImage(l, h);
    int[] pixel1 = new int[4];
    int[] pixel2 = new int[4];

    images.restart();

    int i = 0;

    while (images.hasNext()) {
      System.out.println("  > Image " + (i + 1) + "/" + nb_im);

      BufferedImage im = images.next();

      if (adjusted[i] == 1) {
        im_tempo.set(im);
        AffineTransform.translate(translation_opt[i][0], translation_opt[i][1], im_tempo,
            im_translate);

        int[] rgb2 = im_translate.getARGB();

        for (int ix = 0; ix < lh; ix++) {
          ARGBImage.int2rgb(rgb1[ix], pixel1);
          ARGBImage.int2rgb(rgb2[ix], pixel2);

          if (pixel2[0] < pixel1[0]) {
            pixel1[0] = pixel2[0];
          }

          if (pixel2[1] < pixel1[1]) {
            pixel1[1] = pixel2[1];
          }

          if (pixel2[2] < pixel1[2]) {
            pixel1[2] = pixel2[2];
          }

          rgb1[ix] = ARGBImage.rgb2int(pixel1);
        }
      } else {
        System.out.println("    Not adjusted");
      }

      i++;
    }

    return im_compo;
  }


  /**
   * Estimates the shift of im relative to the reference in two passes. First it searches
   * exhaustively on images shrunk by facteurZoom, then it refines at full size in a window around
   * the scaled coarse optimum. It returns 1 and writes result only when the fine optimum lies
   * strictly inside that window. It returns 0 and leaves result untouched when the optimum lies on
   * an edge.
   */
  private int adjustmentByTranslation(BufferedImage im, int[] result) throws ImageAccessException {
    // A size mismatch ends the whole JVM rather than failing this image alone.
    if ((im_ref.getWidth() != im.getWidth()) || (im_ref.getHeight() != im.getHeight())) {
      System.out.println("Images must have the same dimensions !!!");
      System.exit(-1);
    }

    // Reduced size; for example, 800 * 0.125 = 100.
    int newl = (int) (im_ref.getWidth() * facteurZoom);
    int newh = (int) (im_ref.getHeight() * facteurZoom);

    ARGBImage imw = new ARGBImage(im);
    ARGBImage imrefReduite = new ARGBImage(newl, newh);
    ARGBImage imwReduite = new ARGBImage(newl, newh);
    AffineTransform.zoom(facteurZoom, imref, imrefReduite);
    AffineTransform.zoom(facteurZoom, imw, imwReduite);
 
    float ecart_opt = Float.MAX_VALUE;
    int dx_opt = 0;
    int dy_opt = 0;

    int xdecmin = (int) (xdecalMin * facteurZoom);
    int ydecmin = (int) (ydecalMin * facteurZoom);
    int xdecmax = (int) (xdecalMax * facteurZoom);
    int ydecmax = (int) (ydecalMax * facteurZoom);

    for (int idx = xdecmin; idx <= xdecmax; idx++) {
      // The offset is added before the inner loop and subtracted after it. This returns imwReduite
      // to its starting offset, so the trial shifts do not build up from one iteration to the
      // next.
      imwReduite.xT(imwReduite.xT() + idx);

      for (int idy = ydecmin; idy <= ydecmax; idy++) {
        imwReduite.yT(imwReduite.yT() + idy);

        float ecart = normL2(imrefReduite,imwReduite);

        // Strict less-than keeps the first minimum met, scanning x in the outer loop and y in the
        // inner loop.
        if (ecart < ecart_opt) {
          ecart_opt = ecart;

          dx_opt = idx;
          dy_opt = idy;
        }
        imwReduite.yT(imwReduite.yT() - idy);
      }
      imwReduite.xT(imwReduite.xT() - idx);
    }

    System.out.println("  > Estimation on reduced images ");
    System.out.println("     > dx, dy  = " + dx_opt + " " + dy_opt);
    System.out.println("     > L2-norm(im_ref-im)  = " + ecart_opt);


    // The coarse optimum is scaled back to full resolution. The fine window spans one coarse step
    // plus 2 pixels on each side. For example, with dx_opt = 3 and zoom 1/8, dx starts at 24 and
    // the window is (2*8 - 2, 4*8 + 2) = (14, 34).
    float dx = dx_opt / facteurZoom;
    float dy = dy_opt / facteurZoom;
    xdecmin = (int) ((dx_opt - 1) / facteurZoom - 2);
    ydecmin = (int) ((dy_opt - 1) / facteurZoom - 2);
    xdecmax = (int) ((dx_opt + 1) / facteurZoom + 2);
    ydecmax = (int) ((dy_opt + 1) / facteurZoom + 2);

    ecart_opt = Float.MAX_VALUE;

    // This pass compares full-size images with the same add-then-undo offset pattern. normL2 reads
    // imref's box here, so a box set by setBox limits the region compared.
    for (int idx = xdecmin; idx <= xdecmax; idx++) {
      imw.xT(imw.xT() + idx);

      for (int idy = ydecmin; idy <= ydecmax; idy++) {
        imw.yT(imw.yT() + idy);

        float ecart = normL2(imref,imw);

        if (ecart < ecart_opt) {
          ecart_opt = ecart;

          dx = idx;
          dy = idy;
        }
        imw.yT(imw.yT() - idy);
      }
      imw.xT(imw.xT() - idx);
    }

    dx_opt = (int) dx;
    dy_opt = (int) dy;

    System.out.println("  > Final estimation :");
    System.out.println("     > dx, dy = " + dx_opt + " " + dy_opt);
    System.out.println("     > L2-norm(im_ref-im)  = " + ecart_opt);

    // An optimum on the window edge may mean the true minimum lies beyond it. For example, a best
    // dx of 34 in the window 14..34 counts as a failure.
    if ((dx_opt == xdecmin) || (dx_opt == xdecmax) || (dy_opt == ydecmin) || (dy_opt == ydecmax)) {
      return 0;
    } else {
      result[0] = dx_opt;
      result[1] = dy_opt;

      return 1;
    }
  }

  /**
   * Places both boxes in one frame, each shifted by its own xT/yT, and scans only their overlap.
   * The overlap starts at the larger start and ends at the smaller end. A frame point x maps back
   * to column x - xT of each image. The result is the mean, over the overlap pixels, of the
   * squared R, G and B differences summed. For example, with boxes 0..100 and xT values 0 and 5, x
   * runs from 5 to 99, and the second image is read at column x - 5.
   */
  public float normL2(ARGBImage im1, ARGBImage im2) {
    float ecart = 0;

    int h1 = im1.y1() - im1.y0();
    int h2 = im2.y1() - im2.y0();
    int l1 = im1.x1() - im1.x0();
    int l2 = im2.x1() - im2.x0();

    int vrail1 = im1.getWidth();
    int vrail2 = im2.getWidth();
    int[] rgb1 = im1.getARGB();
    int[] rgb2 = im2.getARGB();
    int[] val1 = new int[4];
    int[] val2 = new int[4];
    int r, v, b;
    int cpt = 0; 

    int xdeb, ydeb, xfin, yfin;
    xdeb = (((im1.x0() + im1.xT()) >= (im2.x0() + im2.xT()))) ? (im1.x0() + im1.xT()) : (im2.x0() + im2.xT());
    ydeb = (((im1.y0() + im1.yT()) >= (im2.y0() + im2.yT()))) ? (im1.y0() + im1.yT()) : (im2.y0() + im2.yT());
    xfin = Math.min(im1.x0() + im1.xT() + l1, im2.x0() + im2.xT() + l2);
    yfin = Math.min(im2.y0() + im2.yT() + h2, im1.y0() + im1.yT() + h1);

    for (int y = ydeb; y < yfin; y++) {
      for (int x = xdeb; x < xfin; x++) { 
        ARGBImage.int2rgb(rgb1[-im1.xT() + x + (y - im1.yT()) * vrail1], val1);
        ARGBImage.int2rgb(rgb2[-im2.xT() + x + (y - im2.yT()) * vrail2], val2);

        r = val1[0] - val2[0];
        v = val1[1] - val2[1];
        b = val1[2] - val2[2];
        ecart += (r * r) + (v * v) + (b * b);
        cpt += 1;
      }
    }

    if (cpt > 0) {
      ecart /= cpt;
    } else {
      // An empty overlap scores Float.MAX_VALUE, so a shift with no overlap is never chosen as
      // best.
      ecart = Float.MAX_VALUE;
    }

    return ecart;
  }

  /**
   * Handles this class's script keywords and returns 0 for each one. Any other word goes to
   * AstroObject. File names are resolved against the data file's directory. The order of keywords
   * matters: Box and box_gsel need ImRef, Stack needs Adjustment, and Save needs Stack.
   */
  public int readKeyWord(String word, StreamReader f, DataFile df) throws java.io.IOException,
      InvalidFormatException {
    if (word.equalsIgnoreCase("Zoom")) {
      facteurZoom = (float) f.nextDouble();

      return 0;
    } else if (word.equalsIgnoreCase("no_progress_bar")) {
      progressbar = false;

      return 0;
    } else if (word.equalsIgnoreCase("progress_bar")) {
      progressbar = true;

      return 0;
    } else if (word.equalsIgnoreCase("capacity")) {
      setCapacity(f.nextInteger());

      return 0;
    } else if (word.equalsIgnoreCase("dx_min")) {
      xdecalMin = f.nextInteger();

      return 0;
    } else if (word.equalsIgnoreCase("dx_max")) {
      xdecalMax = f.nextInteger();

      return 0;
    } else if (word.equalsIgnoreCase("dy_min")) {
      ydecalMin = f.nextInteger();

      return 0;
    } else if (word.equalsIgnoreCase("dy_max")) {
      ydecalMax = f.nextInteger();

      return 0;
    } else if (word.equalsIgnoreCase("ImRef")) {
      String name = f.next();

      // All three loading failures are reported as the same format error naming the file.
      try {
        setImRef(df.getDirectory() + File.separator + name);
      } catch (FileNotFoundException evt) {
        throw new InvalidFormatException("Error reading file " + name);
      } catch (MissingParameterException evt) {
        throw new InvalidFormatException("Error reading file " + name);
      } catch (OperationFailedException evt) {
        throw new InvalidFormatException("Error reading file " + name);
      }

      return 0;
    } else if (word.equalsIgnoreCase("Image")) {
      String name = f.next();

      addImage(df.getDirectory() + File.separator + name);

      return 0;
    } else if (word.equalsIgnoreCase("Images")) {
      String name = f.next();

      addImages(df.getDirectory() + File.separator, name);

      return 0;
    } else if (word.equalsIgnoreCase("Box")) {
      if (im_ref == null) {
        throw new InvalidFormatException("A reference image must be defined !!");
      }

      int x0 = (int) f.nextDouble();
      int y0 = (int) f.nextDouble();
      int x1 = (int) f.nextDouble();
      int y1 = (int) f.nextDouble();

      setBox(x0, y0, x1, y1);

      return 0;
    } else if (word.equalsIgnoreCase("box_gsel")) {
      if (im_ref == null) {
        throw new InvalidFormatException("A reference image must be defined !!");
      }

      // The user picks the box on the reference, starting from imref's current box. The corners
      // read back are then clamped by setBox.
      BoxSelectorDialog boxsel = new BoxSelectorDialog();
      boxsel.setImage(im_ref);
      boxsel.setInitialBox(imref.x0(), imref.y0(), imref.x1(),imref.y1());
      boxsel.show();

      int x0 = boxsel.x0();
      int y0 = boxsel.y0();
      int x1 = boxsel.x1();
      int y1 = boxsel.y1();

      setBox(x0, y0, x1, y1);

      return 0;
    } else if (word.equalsIgnoreCase("Adjustment")) {
      try {
        String meth = f.next();

        if (meth.equalsIgnoreCase("Translation")) {
          adjustmentByTranslation();
        } else {
          throw new InvalidFormatException("Incorrect datas. Possible adjustement  : translation");
        }

        return 0;
      } catch (ImageAccessException evt) {
        throw new InvalidFormatException(evt.toString());
      }
    } else if (word.equalsIgnoreCase("Stack")) {
      String meth = f.next();

      try {
        if (meth.equalsIgnoreCase("mean")) {
          mean();
        } else if (meth.equalsIgnoreCase("mean_box")) {
          mean_box();
        } else if (meth.equalsIgnoreCase("max")) {
          maximize();
        } else if (meth.equalsIgnoreCase("min")) {
          minimize();
        } else {
          throw new InvalidFormatException("Authorized stacking methods  : mean, max, min, mean_box");
        }

        return 0;
      } catch (ImageAccessException evt) {
        throw new InvalidFormatException(evt.toString());
      }
    } else if (word.equalsIgnoreCase("Save")) {
      String name = f.next();

      // Copies the composite's packed pixels row by row, with a stride equal to the width, into a
      // TYPE_INT_ARGB image for BMPImage.save.
      BufferedImage resu = new BufferedImage(im_compo.getWidth(), im_compo.getHeight(),
          BufferedImage.TYPE_INT_ARGB);
      resu.setRGB(0, 0, im_compo.getWidth(), im_compo.getHeight(), im_compo.getARGB(), 0, im_compo
          .getWidth());

      try {
        BMPImage.save(resu, df.getDirectory() + File.separator + name);
        System.out.println("Image saved in the file " + name);
      } catch (MissingParameterException evt) {
        throw new InvalidFormatException("Error writing file " + name);
      } catch (OperationFailedException evt) {
        throw new InvalidFormatException("Error writing file " + name);
      }

      return 0;
    }

    return super.readKeyWord(word, f, df);
  }

  public void write(PrintWriter f) {
    System.err.println("Compositage.write Non codé encore !!!");
  }

  /**
   * A window showing a progress bar and the redirected standard output. Its constructor replaces
   * System.out for the whole JVM with a pipe read by a daemon thread; the previous stream is put
   * back when the window is closed.
   */
  static class ProgressBarFrame extends JFrame implements Runnable, WindowListener {
    /**
     * Daemon thread running run(), so it cannot keep the JVM alive.
     */
    private Thread reader;
    /**
     * Written under the monitor in windowClosed and read by run and readLine, which hold that
     * monitor.
     */
    private boolean quit;
    /**
     * volatile because window events set it while the stacking loop reads it through isCanceled().
     */
    volatile boolean stop;
    /**
     * Field initialisers run before the constructor body, so this captures the stream that was
     * current before the redirection.
     */
    private final PrintStream sortie = System.out;
    private JButton cancelButton;
    private JProgressBar progressBar;
    private JTextArea textArea;
    /**
     * Reading end of the pipe that replaces System.out.
     */
    private final PipedInputStream pin = new PipedInputStream();
    private final PipedInputStream pin2 = new PipedInputStream();

    public ProgressBarFrame() {
      super();
      stop = false;

      setTitle("Working...");
      setSize(300, 200);
      addWindowListener(this);

      Container contentPane = getContentPane();
      textArea = new JTextArea();
      textArea.setEditable(false);

      try {
        PipedOutputStream pout = new PipedOutputStream(this.pin);
        // With autoflush, each println reaches the pipe at once. If the reader does not drain the
        // pipe's fixed buffer, the printing thread blocks once it is full.
        System.setOut(new PrintStream(pout, true));
      } catch (IOException io) {
        // If the redirection fails, output stays on the old stream and the window shows only the
        // reason.
        textArea.append("Couldn't redirect STDOUT to this console\n" + io.getMessage());
      } catch (SecurityException se) {
        textArea.append("Couldn't redirect STDOUT to this console\n" + se.getMessage());
      }

      quit = false;
      // The reader starts only after the pipe is connected, so it always polls a connected stream.
      reader = new Thread(this);
      reader.setDaemon(true);
      reader.start();

      JPanel panel = new JPanel();
      cancelButton = new JButton("Stop");
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      panel.add(cancelButton);
      panel.add(progressBar);

      contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
      contentPane.add(panel, BorderLayout.SOUTH);

      cancelButton.addActionListener(new StopButtonListener(this));
    }

    public void setMaximum(int i) {
      progressBar.setMaximum(i);
    }

    public void setValue(int i) {
      progressBar.setValue(i);
    }

    public boolean isCanceled() {
      return stop;
    }

    public synchronized void windowOpened(WindowEvent evt) {
    }

    public synchronized void windowIconified(WindowEvent evt) {
    }

    public synchronized void windowDeiconified(WindowEvent evt) {
    }

    public synchronized void windowActivated(WindowEvent evt) {
    }

    public synchronized void windowDeactivated(WindowEvent evt) {
    }

    /**
     * Sets stop so the running stack loop breaks at its next isCanceled() check. Gives back the
     * previous System.out and sets quit to end the reader thread. Waits up to one second for the
     * reader, without holding the monitor that it needs, before closing the pipe.
     */
    public void windowClosed(WindowEvent evt) {
      stop = true;
      System.setOut(sortie);
      synchronized (this) {
        quit = true;
        notifyAll();
      }
      try {
        reader.join(1000);
        pin.close();
      } catch (Exception e) {
      }
    }

    /**
     * Hiding and disposing the window leads to windowClosed, which does the rest of the cleanup.
     */
    public synchronized void windowClosing(WindowEvent evt) {
      setVisible(false);
      stop = true;
      dispose();
    }

    /**
     * Polls the pipe every 100 ms. wait() releases the monitor, so windowClosed can set quit and
     * notify in between polls. The loop holds only on the reader thread and ends once quit is seen
     * after a poll.
     */
    public synchronized void run() {
      try {
        while (Thread.currentThread() == reader) {
          try {
            this.wait(100);
          } catch (InterruptedException ie) {
          }
          // Checking available() first avoids a read that would block while nothing has been
          // printed.
          if (pin.available() != 0) {
            String input = this.readLine(pin);
            textArea.append(input);
          }
          if (quit) {
            return;
          }
        }
      } catch (Exception e) {
        textArea.append("\nConsole reports an Internal error.");
        textArea.append("The error is: " + e);
      }
    }

    /**
     * Adds whatever bytes are available until the text ends with a newline, the pipe is empty, or
     * quit is set. It can return part of a line or several lines at once. Bytes are decoded with
     * the platform default charset.
     */
    public synchronized String readLine(PipedInputStream in) throws IOException {
      String input = "";

      do {
        int available = in.available();

        if (available == 0) {
          break;
        }

        byte b[] = new byte[available];
        in.read(b);
        input = input + new String(b, 0, b.length);
      } while (!input.endsWith("\n") && !input.endsWith("\r\n") && !quit);

      return input;
    }
  }
}
