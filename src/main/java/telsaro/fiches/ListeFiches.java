/*
 * Ordered collection of the observation records for one session. It can be serialized whole
 * (save/load), written as one text line per record, or exported as an HTML index that links to one
 * page per record. Each record's number comes from its position: addFiche assigns the next number
 * and remove renumbers the rest.
 */
package telsaro.fiches;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Vector;


public class ListeFiches {
	
	/**
	 * Holds only FicheObservation objects, and the casts in the readers rely on that.
	 */
	private Vector les_fiches;
	
	public ListeFiches()
	{
	  les_fiches = new Vector();
	}
	public void save(String file) throws IOException 
	{
		ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(les_fiches);
		} finally {
			out.close();
		}
	}
	public void load(String file) throws IOException ,ClassNotFoundException 
	{
		// The filter admits only the classes a saved list is made of. Adding a field of another
		// type to FicheObservation would make loading fail with InvalidClassException.
		ObjectInputStream in=new ObjectInputStream(new FileInputStream(file))
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				if (!name.equals(Vector.class.getName()) && !name.equals(FicheObservation.class.getName())
				    && !name.equals(String.class.getName()) && !name.equals(Object[].class.getName()))
					throw new InvalidClassException(name, "classe non autorisée");
				return super.resolveClass(desc);
			}
		};
		try {
			// The list is replaced only if the whole stream reads, and loaded numbers are kept as
			// they were saved.
			les_fiches=	(Vector)in.readObject();
		} finally {
			in.close();
		}
	}
	public void saveASCII(String file) throws IOException
	{
	  	PrintWriter pw = new PrintWriter(new FileWriter(file));
		FicheObservation	fobs;
		// Records are written in list order, one line each.
		for (int i=0;i<les_fiches.size();i++)
		{
		  fobs = (FicheObservation)les_fiches.get(i);
		  fobs.saveASCII(pw);
		}
		pw.close();
	}
	/**
	 * Writes index_aoc.html in the folder path and each record's page in path/OCOBS_date.
	 */
	public void generate_html(String path) throws IOException
	{
		FileWriter file	=	new FileWriter(path+File.separator+"index_aoc.html");
		PrintWriter pw	=	new PrintWriter(file);
		pw.println("<html>\n<head>\n<title>Index des fiches d'observations</title>\n</head>\n<body bgcolor=white>\n");
		pw.print("\n<p></p>\n<p></p>\n");
		pw.print("<p>\n");
		pw.print("<table border=\"1\">\n<tr>\n<th align=\"center\" bgcolor=yellow><b>DATE</b></th>\n");
		pw.print("<th align=\"center\" bgcolor=yellow><b>OBJETS</b></th>\n");
		pw.print("<th align=\"center\" bgcolor=yellow><b>APPAREIL D'ACQUISITION</b></th>\n");
		pw.print("</tr>\n");

		try {
		for (int i=0;i<les_fiches.size();i++)
		{
		 FicheObservation	f	= (FicheObservation)les_fiches.get(i);
		 // une fiche créée puis annulée n'a pas de date
		 String		date	= String.valueOf(f.getDate());

		 // Slashes and spaces become underscores, so date 01/01/2002 gives folder OCOBS_01_01_2002
		 // and a null date gives OCOBS_null. Records with the same date share one folder: the
		 // later note.html replaces the earlier one, and both index rows link to it.
		 String		newdate = date.replace('/', '_');
		 newdate = newdate.replace(' ','_');
		 String		dir	= path+File.separator+"OCOBS_"+newdate;
		 File		fdir	= new File(dir);

		 // An existing file with the folder's name stops generation with an IOException; the
		 // index is closed unfinished.
		 if (!fdir.exists())
			fdir.mkdirs();
		 else if (fdir.isFile())
			throw new IOException(dir + " is a file, not a directory !!!");
		 f.generate_html(fdir,dir+File.separator+"note.html");
		 pw.print("<tr>\n<td><a href=\"OCOBS_"+newdate+"/note.html\">"+date+"</a></td>\n<td>"+f.getObjets()+"</td>\n<td>"+f.getAppareil()+"</td>\n</tr>\n");
		}
	   	pw.println("</table></p>\n\n</body>\n</html>");
		} finally {
		pw.close();   
		}
	}
	public void generate_index_html(String path) throws IOException
	{
		
	}
	public void addFiche(FicheObservation f)
	{
		 // With two records already held, the new one becomes OCOBS_3.
		 f.setNum("OCOBS_"+(les_fiches.size()+1));
		 les_fiches.add(f);
	}
	public	FicheObservation getFiche(int i)
	{
		return (FicheObservation)les_fiches.get(i);
	}
	/**
	 * Removing index 0 of three records renumbers the remaining two as OCOBS_1 and OCOBS_2. An
	 * index out of range throws ArrayIndexOutOfBoundsException before any renumbering.
	 */
	public	void	remove(int i)
	{
		les_fiches.remove(i);
		for (int j=0;j<les_fiches.size();j++)
		{
			FicheObservation	f	=(FicheObservation)les_fiches.get(j);
		 	f.setNum("OCOBS_"+(j+1));
		}
	}
	public	int	nbFiches()
	{
	 return les_fiches.size();
	}
}
