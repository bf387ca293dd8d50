/*
 * Checked exception ImVector throws when an image file fails to load.
 */
package telsaro.improcessing;

public class ImageAccessException extends Exception
  {
  
    public ImageAccessException() 
    {}

    public ImageAccessException(String str) 
     { super(str);}

  }
