package telsaro.improcessing;

import java.io.File;
import java.io.IOException;

/**
lecture d'un fichier de donnees.
le fichier de donnees doit respecter un certain format ASCII.
Les mots cles doivent etre separes par des espaces ou des retour a la ligne.
Il y a toujours des accolades qui entourent une description precise
D'un objet du programme.
(ou regroupant differents objets.)
<br>
Le nom du mot cle final sera "end".
<br>
On considre le point dcimal comme unique separateur dcimal.
*/
public class DataFile
{

/** repertoire ou se trouve le fichier de donnees
 */
  private String dir = new String(".");
  
  private final void setDirectory(String s)
    {dir = new String(s);}
  
  public final String getDirectory()
    {return dir;}
  
  public void read(String name) throws InvalidFormatException, IOException
    {
    // le nom de l'objet lu
    String sval = "";
    String path;
    System.out.println("Reading data file : "+name);
    StreamReader rf = new StreamReader(name);
    // The directory keeps its trailing separator so file names can be appended directly.
    int pos = name.lastIndexOf(File.separator);
    if(pos>0)
      {path = name.substring(0,pos) + File.separator;}
    else
     {path = "."+ File.separator;}
    System.out.println("Working directory : "+path);  
    setDirectory(path);
    try
      {
      while(rf.hasMoreTokens())
        {
        sval = rf.next();
        if(sval.equalsIgnoreCase("end"))
           break;
        System.out.println("->> Reading object "+sval+".");
/*
Instanciation d'un objet de type sval.
Celui-ci est suppose herite de AstroObject
*/
        AstroObject ob = (AstroObject)(Class.forName("telsaro.improcessing."+sval).newInstance());
        ob.read(rf,this);
        System.out.println("->> End of reading object "+sval+".");
        }
      System.out.println("End of reading data file");  
      }
    catch(IOException e)
      {
      System.err.println("Error reading data file  "+name);
      System.err.println(e);
      // An I/O error ends the process instead of being passed to the caller.
      System.exit(-1);
      }
    catch(ClassNotFoundException exc)
      {throw new InvalidFormatException("Error reading object "+sval
                                        +" : the class doesn't exist !!!");
      }
    catch(IllegalAccessException exc)
      {throw new InvalidFormatException("Error reading object "+sval
                                        +" : illegal access !!!");
      }
    catch(InstantiationException exc)
      {throw new InvalidFormatException("Error reading object "+sval
                                        +" : instantiation error !!!");
      }     
    }
    
    
public static void main(String[] arg)
  {
  try
    {
    if(arg.length>0)
      {
      String name = arg[0];
      System.out.println("Data file : "+name);
      DataFile dataFile = new DataFile();
      dataFile.read(name);
      }
    }
  catch(IOException e)
      {
      System.err.println(e);
      }
  catch(InvalidFormatException e)
      {
      System.err.println(e);
      }
  }
        
}
