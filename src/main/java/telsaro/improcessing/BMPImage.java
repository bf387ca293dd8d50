/*
 * Reads and writes BMP files through JIU's BMPCodec: each method gives the codec a file stream,
 * runs process() and closes the codec in a finally block, so the stream is released even when
 * decoding or encoding fails. Loaded images come back as JIU PixelImage, AWT Image or ARGB
 * BufferedImage.
 */
package telsaro.improcessing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.sourceforge.jiu.codecs.BMPCodec;
import net.sourceforge.jiu.data.PixelImage;
import net.sourceforge.jiu.data.RGB24Image;
import net.sourceforge.jiu.gui.awt.ImageCreator;
import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

public class BMPImage
{

  /** Rend l'image lue : l'objet im de l'appelant n'est pas rempli. */
  static public PixelImage load(String name, PixelImage im)
      throws FileNotFoundException, MissingParameterException, OperationFailedException
  {
  BMPCodec codec = new BMPCodec();
  // The stream is opened before the try, so a missing file throws FileNotFoundException before any
  // decoding starts.
  codec.setInputStream(new FileInputStream(name));
  try {
  codec.process();
  im = codec.getImage();
  } finally {
  codec.close();
  }
  return im;
  }


  static public Image load(String name)
      throws FileNotFoundException, MissingParameterException, OperationFailedException
  {
  BMPCodec codec = new BMPCodec();
  codec.setInputStream(new FileInputStream(name));
  PixelImage im;
  try {
  codec.process();
  im = codec.getImage();
  } finally {
  codec.close();
  }
  
  return ImageCreator.convertToAwtImage(im,Color.BLACK.getRGB());
  }

/**
charge l'image et le met dans un BufferedImage en codage ARGB.
@param name le nom du fichier.
*/
  static public BufferedImage loadBufferedARGBImage(String name)
      throws FileNotFoundException, MissingParameterException, OperationFailedException
  {
  BMPCodec codec = new BMPCodec();
  codec.setInputStream(new FileInputStream(name));
  PixelImage im;
  try {
  codec.process();
  im = codec.getImage();
  } finally {
  codec.close();
  }
  
  Image image = ImageCreator.convertToAwtImage(im,Color.BLACK.getRGB());
  // Redrawing onto a TYPE_INT_ARGB buffer yields pixels stored as packed AARRGGBB ints.
  BufferedImage bim = new BufferedImage(image.getWidth(null),
                                        image.getHeight(null),
                                        BufferedImage.TYPE_INT_ARGB);
  Graphics g = bim.getGraphics();    
  g.drawImage(image,0,0,null);
  return bim;
  }
  
  
/**
 * Writes the JIU image as it is; FileOutputStream creates or truncates the file before encoding
 * begins.
 */
static public void save(PixelImage im,String name)
      throws FileNotFoundException, MissingParameterException, OperationFailedException
  {
  BMPCodec codec = new BMPCodec();
  codec.setImage(im);
  codec.setOutputStream(new FileOutputStream(name)); 
  try {
  codec.process();
  } finally {
  codec.close();
  }
  }


/** Sauve une image awt-Image au format BMP
*/
  static public void save(Image im,String name)
      throws FileNotFoundException, MissingParameterException, OperationFailedException
  {
  // The AWT image is first converted to a JIU RGB24Image with three 8-bit channels, so any alpha
  // is not written.
  RGB24Image pim = ImageCreator.convertImageToRGB24Image(im);
  BMPCodec codec = new BMPCodec();
  codec.setImage(pim);
  codec.setOutputStream(new FileOutputStream(name)); 
  try {
  codec.process();
  } finally {
  codec.close();
  }
  }

}
