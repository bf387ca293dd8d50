/*
 * Walks a list of BMP file names, loading images through BMPImage in batches of at most max so
 * only one batch is kept. next() serves the batch and loads the following one when it runs out;
 * get(i) uses the batch if i falls in it, else loads that file alone.
 */
package telsaro.improcessing;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

/** Vecteur d'images pour charger des images avec un cache limite.
 */

public class ImVector
{
/** Liste des noms des images
 */
private ArrayList name;

/** images dans le cache
 * (nombre = max).
 */
private ArrayList images;

/** nombre maximal d'images dans le cache.
 * peut etre modifi.
 * par defaut 20.
 */
private int max;

/**
 * Read index in the batch; starting at max makes the first next() load a batch.
 */
private int cpt;

/**
 * Index of the next name to load.
 */
private int pos;

private int size_im;

public ImVector()
  {
  max = 20;
  name = new ArrayList();
  images = new ArrayList(max);
  cpt = max;
  pos = 0;
  size_im = 0;
  }

public ImVector(int m)
  {
  max = m;
  name = new ArrayList();
  images = new ArrayList(max);
  cpt = max;
  pos = 0;
  size_im = 0;
  }

/**
 * Clamped to at least one; applies from the next batch load.
 */
public void setCapacity(int n)
  {max = Math.max(1,n);}

public void addImage(String im)
  {name.add(im);}

/** get the i-th image.
 */
public BufferedImage get(int i)
    throws ImageAccessException
  {
  // the cache holds the images pos-size_im .. pos-1
  int j = i-(pos-size_im);
  if(j>=0 && j<size_im) 
    return (BufferedImage)images.get(j);
  if(i>=0 && i<name.size())
    {
    try
      {
      // Outside the batch the file is read from disk each call and is not cached.
      return BMPImage.loadBufferedARGBImage((String)name.get(i));
      }
    catch(FileNotFoundException evt)
      {throw new ImageAccessException("File "+name.get(i)+" not found");}
    catch(MissingParameterException evt)
      {throw new ImageAccessException("Missing parameter");}
    catch(OperationFailedException evt)
      {throw new ImageAccessException("Error loading image");}
    }
  else
    {throw new IndexOutOfBoundsException("Index is out of range !!");}      
  }

public boolean hasNext()
  {
  int nb_im = name.size();
  if(pos<nb_im) return true;
  if(cpt<size_im) return true;
  return false;
  }

public BufferedImage next()
   throws ImageAccessException
  {
  if(cpt<size_im)
    {return (BufferedImage)images.get(cpt++);}
  else
    {
    try
      {  
      int nb_im = name.size();
      // Returns null once every name is loaded and the batch is used up.
      if(pos==nb_im) return null;
      int i;
      cpt = 0; 
      images.clear();
      // With max 20 and 45 names, batches cover 0-19, 20-39 and 40-44, leaving size_im at 5.
      for(i=0;i<max && pos<nb_im;i++)
        {
        BufferedImage im = BMPImage.loadBufferedARGBImage((String)name.get(pos++));
        images.add(im);
        }
      size_im = i;
      return (BufferedImage)images.get(cpt++);   
      } 
    catch(FileNotFoundException evt)
      {throw new ImageAccessException("File not found");}
    catch(MissingParameterException evt)
      {throw new ImageAccessException("Missing parameter");}
    catch(OperationFailedException evt)
      {throw new ImageAccessException("Error loading image");}
     
    }
  }


  public void restart()
  {
  // Setting size_im to 0 and cpt to max makes next() reload from the first name, and get ignores
  // the old images.
  cpt = max;
  pos = 0;
  size_im = 0;
  }
  
  public void removeAllElements()
  {
  if(images != null) images.clear();
  if(name != null) name.clear();
  }


public int size()
  {return name.size();}

}
