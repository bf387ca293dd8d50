/*
 * Checked exception that readKeyWord raises when an image instruction names an unknown image or a
 * file fails.
 */
package telsaro.improcessing;

public class InvalidFormatException extends Exception
{
   
    public InvalidFormatException()
    {
        super();
    }
   
    public InvalidFormatException(String message)
    {
        super(message);
    }
}
