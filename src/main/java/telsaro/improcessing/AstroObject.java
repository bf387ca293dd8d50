package telsaro.improcessing;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class AstroObject
{
  protected AstroObject() 
  {
  }

/** Lit dans un fichier de donnees car data file.
 @param f le StreamReader du fichier.
 @param df le DataFile a lire.
 */
  public void read(StreamReader f, DataFile df)
      throws IOException, InvalidFormatException 
  {
  String sval;
  // A block must open with "{"; an empty stream or any other first token is rejected.
  if(!f.hasMoreTokens())
    {
    throw(new InvalidFormatException("Incorrect data file : { skipped !!"));
    }
  else
    {  
    sval = f.next();
    if(sval.equals("{") == false)
      {
      throw(new InvalidFormatException("Incorrect data file : { skipped !!"));
      }    
    else
      {
      // Tokens up to "}" are passed to readKeyWord; a stream ending without "}" is accepted
      // silently.
      while(f.hasMoreTokens())
        {
        sval = f.next();
        if(sval.equals("}")) break;
        else 
          {
          int res = readKeyWord(sval,f,df);
          if(res == -1)
            { 
            throw(new InvalidFormatException("Incorrect data file : "+ 
                                             " unknown keyword "+sval + " !!"));
            }
          }
        }
      }
    }   
  }

/** Lit un mot cle
 *@param f le StreamReader pour lire les donnees.
 *@param df le fichier de donnees.
 */
  public int readKeyWord(String s,StreamReader f, DataFile df)
      throws IOException, InvalidFormatException
    {
    // Subclasses return any value other than -1 for keywords they handle; this default rejects
    // every keyword.
    return -1;
    }

  
  public abstract void write(PrintWriter p) throws InvalidFormatException;
  
  
}
