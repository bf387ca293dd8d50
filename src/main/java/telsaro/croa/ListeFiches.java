/*
 * Holds the session's observation sheets in one Vector and moves them between memory and disk.
 * save and load write and read the whole Vector with Java serialization. loadASCII and saveASCII
 * use a '#'-separated text form, one sheet per line, and generate_html writes an index page plus
 * one directory per sheet. addFiche and remove keep each sheet's number equal to "OCOBS_" plus its
 * 1-based position, so callers can use the same indexes as a displayed list. load replaces the
 * Vector outright, while loadASCII appends through addFiche.
 */
package telsaro.croa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/** La liste des observations */

public class ListeFiches 
{
  /** Les fiches d'observations */

  private Vector les_fiches;
  
  /**
   * Starts with an empty Vector. The getters cast each element to FicheObservation, so it should
   * only ever hold sheets.
   */
  public ListeFiches()
  {
    les_fiches = new Vector();
  }

  /** Sauvegarde d'une session */

  public void save(String file)throws IOException
  { 
    // The whole Vector is written as one object, so every sheet it holds must be serializable for
    // save to succeed.
    ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(file));
    try{
      out.writeObject(les_fiches);
    } finally {
      // Closed in finally so that a failed write still releases the file.
      out.close();
    }
  }

  /** Chargement d'une session */

  public void load(String file)throws IOException,ClassNotFoundException
  {       
    ObjectInputStream in=new ObjectInputStream(new FileInputStream(file));
    try{
      // Replaces the current list instead of merging with it, and does no renumbering.
      les_fiches = (Vector)in.readObject();
    } finally {
      in.close();
    }
  }

  /** Chargement d'une session en format ASCII */

  public void loadASCII(String file)throws IOException
  {       
      BufferedReader bf = new BufferedReader(new FileReader(file));

      String s;
      int sep = '#';
      // The field names double as the value buffer for each line: each token overwrites the slot
      // at its position, and the array is reused from line to line. Only slots 0 to 16 are
      // overwritten. The final fin slot keeps its name, but a token for it must still be present.
      String[] champs = {"nom_observation", "date", "lieu", "nom_objet", 
			 "commentaires",  "type_ciel", "pollution_lum", "nuage","turbulence",
			 "vent", "temperature", "type_instrument", "mstation", "oculaires", 
			 "filtres", "type_appareil", "type_montage", "fin"};
      // 18 fields, so 18 tokens are expected per line.
      int nb_champ = champs.length;
      
      try{
	  // Each line builds one sheet. A malformed line aborts the read, and sheets from earlier
	  // lines stay added to the list.
	  while((s = bf.readLine()) != null){
	      StringTokenizer st 
		  = new StringTokenizer(s,"#",false);
	      int cpt = 0;
	      while(st.hasMoreTokens()){
		  String tok = st.nextToken();
		  System.out.println(tok);
		  // un champ " valeur " perd ses deux espaces ; une ligne coupée peut finir par un seul
		  if(cpt<nb_champ-1)
		      champs[cpt] =tok.length()>1 ? tok.substring(1,tok.length()-1) : tok.trim();
		  cpt++;
	      }
	      // The count must be exactly 18: a line with 17 or 19 tokens throws.
	      if(cpt!=nb_champ){
		  System.err.println("Erreur à la lecture d'un fichier ASCII");
		  throw new IOException("Erreur à la lecture d'un fichier ASCII");
	      }

	      FicheObservation newf = new FicheObservation();
	      // Slots 1 to 16 feed the setters in field order. The third argument of setInstrument is
	      // always null here.
	      newf.setInfos(champs[1],champs[2],champs[3]);
	      newf.setCommentaire(champs[4]);
	      newf.setMeteo(champs[5],champs[6],champs[7],champs[8],champs[9],champs[10]);
	      newf.setInstrument(champs[11],champs[12],null,champs[13],champs[14]);
	      newf.setPhoto(champs[15],champs[16]);

	      // addFiche numbers the new sheet after those already present, so an ASCII load extends
	      // the current session.
	      this.addFiche(newf);
	  }
	  
      } catch(IOException evt){
	  System.err.println(evt);
	  // Rethrown after logging so the caller can report it. The finally still closes the reader.
	  throw evt;
      } finally {
	  bf.close();
      }
  }

  /** Générer une sauvegarde de la session en format ASCII */

  public void saveASCII(String file)throws IOException
  { 
      // Each sheet writes its own text through the shared writer, in list order.
      PrintWriter pw = new PrintWriter(new FileWriter(file));
      for(int i=0;i<les_fiches.size();i++){
	  FicheObservation fobs =(FicheObservation)les_fiches.get(i);
	  fobs.saveASCII(pw);
      }
      pw.close();
  }

  /** Generation des fichiers html */

  public void generate_html(String path)throws IOException 
  {
    
    // The index goes directly in path. FileWriter fails if path is not an existing directory,
    // unlike the per-sheet directories, which are created below.
    FileWriter file = new FileWriter(path+File.separator+"index_aoc.html");
    PrintWriter pw = new PrintWriter(file); 
    pw.println("<html>\n<head>\n<title>Index des fiches d\'observations</title>\n</head>\n<body bgcolor=white>\n");
    pw.print("\n<p></p>\n<p></p>\n");
    
    pw.print("<p>\n");
    pw.print("<table border=\"1\">\n<tr>\n<th align=\"center\" bgcolor=yellow><b>DATE</b></th>\n");
    pw.print("<th align=\"center\" bgcolor=yellow><b>OBJETS</b></th>\n");
    pw.print("<th align=\"center\" bgcolor=yellow><b>APPAREIL D\'ACQUISITION</b></th>\n</tr>\n");
    
    try{
    for(int i=0;i<les_fiches.size();i++){
	FicheObservation f = (FicheObservation)les_fiches.get(i);
	// une fiche créée puis annulée n'a pas de date
	String date = String.valueOf(f.getDate());
	// Only '/' and space are replaced: "a/b c" becomes "a_b_c", giving directory OCOBS_a_b_c.
	String newdate = date.replace('/','_');
	newdate = newdate.replace(' ','_');
	String dir = path+File.separator+"OCOBS_"+newdate;
	File fdir = new File(dir);
	// mkdirs also creates missing parents. If a plain file of that name exists, the export stops;
	// the finally still closes the index.
	if (!fdir.exists()) {
	    fdir.mkdirs();
	} else {
	    if (fdir.isFile())
		throw new IOException(dir+" is a file, not a directory !!!");
	}
	// The index row below links to note.html with a relative path, so the index and the OCOBS_
	// directories must stay side by side.
	f.generate_html(fdir,dir+File.separator+"note.html");
	pw.print("<tr>\n<td><a href=\"OCOBS_"
		 +newdate+"/note.html\">"+date+"</a></td>\n<td>"+f.getObjets()
		 +"</td>\n<td>"+f.getAppareil()+"</td>\n</tr>\n");
    }
    // The closing tags are written only if every sheet succeeded.
    pw.println("</table></p>\n\n</body>\n</html>");
    } finally {
    pw.close();
    }
    
  }

  /** generate_index_html */

  public void generate_index_html(String path) throws IOException
  {
  }
  
  
  /** Ajout d'une nouvelle fiche */

  public void addFiche(FicheObservation f) 
  {
    // Numbers are 1-based positions: adding to an empty list gives OCOBS_1.
    f.setNum("OCOBS_"+(les_fiches.size()+1)); 
    les_fiches.add(f);
  }
  
  /** Acces une fiche */

  public FicheObservation getFiche(int i) 
  {
    // Throws if i is outside 0..nbFiches()-1.
    return (FicheObservation)les_fiches.get(i);
  }

  /** Effacement d'une fiche */

  public void remove(int i) 
  {
    les_fiches.remove(i);
    // Renumbers every remaining sheet so the numbers stay contiguous. For example, removing index
    // 1 of three sheets turns OCOBS_3 into OCOBS_2.
    for(int j=0;j <les_fiches.size();j++){
	FicheObservation f = (FicheObservation)les_fiches.get(j);
	f.setNum("OCOBS_"+(j+1));
    }
    
  }


  /** Nombre de fiches */

  public int nbFiches() 
  {
    return les_fiches.size();
  }
  
}
