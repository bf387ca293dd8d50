package telsaro.croa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * fiche contenant les differents éléments d'une observation
 */

public class FicheObservation implements Serializable {
	static final long serialVersionUID = -2586878893954401908L;

	/**
	 * numero d'identification de l'observation
	 */
	private String nom_observation;

	/**
	 * date de l'observation
	 */
	private String date;
	
	/**
	 * lieu où l'observation a eu lieu
	 */
	private String lieu;
	
	/**
	 * Nom de l'objet ou des objets observes.
	 */
	private String nom_objet;
	
	/**
	 * Ensemble de commentaires.
	 */
	private String commentaires;
	
	/**
	 * type de ciel au moment de l'observation
	 */
	private String type_ciel;
	
	/**
	 * niveau de pollution lumineuse au moment de l'observation
	 */
	private String pollution_lum;
	
	/**
	 * indice de nuages au moment de l'observation
	 */
	private String nuage;
	
	/**
	 * degré de turbulence au moment de l'observation
	 */
	private String turbulence;
	
	/**
	 * caracteristiques du vent au moment de l'observation
	 */
	private String vent;
	
	/**
	 * temperature relevée au moment de l'observation
	 */
	private String temperature;
	
	/**
	 * type d'instrument utilisé pour l'observation
	 */
	private String type_instrument;
	
	/**
	 * type de mise en station du materiel utilise
	 */
	private String mstation;
	
	/**
	 * type d'oculaires utilises dans l'instrument
	 */
	private String oculaires;
	
	/**
	 * type de filtre utilise dans l'instrument
	 */
	private String filtres;
	
	/**
	 * liste des images eventuellement sauvegardees pour cette observation
	 */
	private Vector images;

	/**
	 * type d'appareil d'acquisition utilise pour l'observation
	 */
	private String type_appareil;
	
	/**
	 * caracteristiques de la fixation et du guidage du montage
	 */
	private String type_montage;	

	/**
	 * getter de lexème pour l'indexation
	 *
	 */
	public String getNum() {
		return nom_observation;
	}

	/**
	 * getter de la date
	 *
	 */
	public String getDate() {
		return date;
	}

	/**
	 * getter du lieu d'observation
	 *
	 */
	public String getLieu() {
		return lieu;
	}

	/**
	 * getter de la(les) objet(s) observe(s)
	 *
	 */
	public String getObjets() {
		return nom_objet;
	}

	/**
	 * getter des commentaire general sur l'observation
	 *
	 */
	public String getComment() {
		return commentaires;
	}	

	/**
	 * getter du type de ciel au moment de l'observation
	 *
	 */
	public String getCiel() {
		return type_ciel;
	}

	/**
	 * getter du niveau de pollution lumineuse au moment de l'observation
	 *
	 */
	public String getPollution() {
		return pollution_lum;
	}

	/**
	 * getter de la nuebulositE au moment de l'observation
	 *
	 */
	public String getNuage() {
		return nuage;
	}

	/**
	 * getter du degré de turbulence
	 *
	 */
	public String getTurbulence() {
		return turbulence;
	}

	/**
	 * getter de la direction et de l'intensite du vent
	 *
	 */
	public String getVent() {
		return vent;
	}

	/**
	 * getter de la temperature
	 *
	 */
	public String getTemperature() {
		return temperature;
	}

	/**
	 * getter du type d'instrument utilise
	 *
	 */
	public String getInstr() {
		return type_instrument;
	}

	/**
	 * getter du montage utilise pour la mise en station
	 *
	 */
	public String getStation() {
		return mstation;
	}

	/**
	 * getter des oculaires utilises
	 *
	 */
	public String getOculaires() {
		return oculaires;
	}

	/**
	 * getter des filtres utilises
	 *
	 */
	public String getFiltres() {
		return filtres;
	}

	/**
	 * getter du type d'appareil photo utilise
	 *
	 */
	public String getAppareil() {
		return type_appareil;
	}

	/**
	 * getter du montage utilise pour fixer l'appareil photo
	 *
	 */
	public String getMontage() {
		return type_montage;
	}

	/**
	 * Writes one line with all fields separated by " # ", in a fixed order: number, date, place,
	 * objects, comment, then weather, instrument and photo fields. A field containing '#' would
	 * shift the fields that follow it.
	 */
	public void saveASCII(PrintWriter pw) {
		String sep=" # ";
		pw.print(nom_observation+sep);
		pw.print(date+sep);
		pw.print(lieu+sep);
		pw.print(nom_objet+sep);
		StringBuffer buf=new StringBuffer();
		// Newlines are removed from the comment so that a record stays on one line. Each character
		// is also echoed to standard output. A record that was never edited has no comment.
		for(int i=0; commentaires!=null && i<commentaires.length(); i++)
	      {
			  char c=commentaires.charAt(i);
			  System.out.print(c);
			  // Appending an empty string drops the newline character.
			  if(c=='\n') {buf.append("");
			  }
			  else 
				  buf.append(c);
	      }
		pw.print(buf+sep);
		pw.print(type_ciel+sep);
		pw.print(pollution_lum+sep);
		pw.print(nuage+sep);
		pw.print(turbulence+sep);
		pw.print(vent+sep);
		pw.print(temperature+sep);
		pw.print(type_instrument+sep);
		pw.print(mstation+sep);
		pw.print(oculaires+sep);
		pw.print(filtres+sep);
		pw.print(type_appareil+sep);
		pw.print(type_montage+sep);
		pw.println("");
	}
	
	/**
	 * Reads every remaining line and prints the '#'-separated tokens. Nothing is stored in this
	 * record. Tokens keep the spaces that surround '#' in the format saveASCII writes.
	 */
	public void loadASCII(BufferedReader f) {
		String s;
		int sep='#';
		System.out.println("coucou");
		try {
			while((s=f.readLine())!=null) {
				StringTokenizer st=new StringTokenizer(s, "#", false);
				while(st.hasMoreTokens()) {
					System.out.println(st.nextToken());
				}
			}
		}
		catch(IOException evt) {
          System.err.println(evt);
		}
	}
	
	/**
	 * affichage d'une fiche dans une liste (jlist)
	 */
	public String toString() {
		// Used as the JList label, so it is all the list shows: number, date and objects.
		return (nom_observation+"            "
				+date+"            "
				+nom_objet);
	}

	/**
	 * setter de lexème d'indexation
	 *
	 */
	public void setNum(String num) {
		// Copying into a new String throws NullPointerException on null input. The same applies to
		// every setter below.
		nom_observation = new String(num);
	}

	/**
	 * setter des infos sur le contexte de l'observation 
	 * ( date, lieu , objets)
	 */
	public void setInfos(String date, String lieu, String nobjet) {
		this.date = new String(date);
		this.lieu = new String(lieu);
		nom_objet = new String(nobjet);
	}

	/**
	 * setter des commentaires
	 */
	public void setCommentaire(String comment) {
		// Each character is copied unchanged, since a newline is appended back as a newline.
		StringBuffer buf=new StringBuffer();
		for(int i=0; i<comment.length(); i++)
	      {
			  char c=comment.charAt(i);
			  if(c=='\n') {buf.append("\n");
			  }else 
				  buf.append(c);
	      }
		commentaires = new String(buf.toString());
	}
	
	/**
	 * setter des informations sur la météo
	 */
	public void setMeteo(String ciel, String pol, String nuage, String turb, String vent, String temp) {
		type_ciel = new String(ciel);
		pollution_lum = new String(pol);
		this.nuage = new String(nuage);
		turbulence = new String(turb);
		this.vent = new String(vent);
		temperature = new String(temp);
	}
	
	/**
	 * setter des informations sur l'instrument
	 */
	public void setInstrument(String tinst, String mstat, String ctrl, String oc, String fltrs) {
		// ctrl is accepted but not stored.
		type_instrument = new String(tinst);
		mstation = new String(mstat);
		oculaires = new String(oc);
		filtres = new String(fltrs);
	}
	
	/**
	 * setter des informations sur l'acquisition photo.
	 */
	public void setPhoto(String tapp, String tmontage) {
		type_appareil = new String(tapp);
		type_montage = new String(tmontage);
	}
	
	/**
	 * ajout d'une image dans la liste des images de la fiche
	 */
	public void addPhoto(String file) {
		// The image list is created lazily, so it stays null until the first image is added.
		if(images == null)
			images = new Vector();
		images.addElement(file);
	}
	
	
	/**
	 * generation d'une representation HTML de la fiche
	 */
	public void generate_html(File dir, String file) throws IOException {
        // Writes to the file path given, not inside dir; dir is used only to list images. The file
        // is overwritten if it exists.
        PrintWriter pw = new PrintWriter(new FileWriter(file));
	    pw.println("<html>\n<HEAD>\n<TITLE>Fiche Observation</TITLE>\n</HEAD>\n<body bgcolor=white>\n\n<P>\n<P>\n<P>");
	    pw.println("<DIV align=\"center\">\n<table  border=\"1\" width=\"80%\" height=\"100%\">\n<tr>\n"
		       +"<th  colspan=2  align=\"center\" bgcolor=YELLOW><b>INFORMATIONS GENERALES</b></th>\n</tr>\n"
		       +"<tr>\n<td width=\"25%\" align=\"left\">OBSERVATION </td><td align=\"left\">");
	    // Field values are inserted into the HTML as they are, so markup characters in them are
	    // interpreted by the browser.
	    pw.println(nom_observation+"</td>");
	    pw.println("</tr>\n<tr>\n<td    align=\"left\">DATE </td>\n<td align=\"left\"> "+date+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">LIEU </td>\n<td align=\"left\">"+lieu+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">OBJET(S) OBSERVE(S) </td>\n<td align=\"left\">"+nom_objet+"</td>\n</tr>");
	    pw.println("<tr>\n<th colspan=2   align=\"center\" bgcolor=YELLOW><b>COMMENTAIRES SUR L'OBSERVATION</b></th>\n"
		       +"</tr>\n<tr>\n<td align=\"left\"  colspan=2  > <P>"+commentaires+"</P>\n</td>\n"+"</tr>");
	    pw.println("<tr>\n<th  colspan=2  align=\"center\" bgcolor=YELLOW><b>METEO</b></th>\n</tr>\n"
		       +"<tr>\n<td    align=\"left\">TYPE DE CIEL </td>\n<td align=\"left\">"+type_ciel+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">POLLUTION LUMINEUSE </td>\n<td align=\"left\">"+pollution_lum+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">NUAGE </td>\n<td align=\"left\">"+nuage+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">TURBULENCE </td>\n<td align=\"left\">"+turbulence+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">VENT </td>\n<td align=\"left\">"+vent+"</td>\n</tr>");	  
	    pw.println("<tr>\n<td    align=\"left\">TEMPERATURE </td>\n<td align=\"left\">"+temperature+"</td>\n</tr>");
	    pw.println("<tr>\n<th  colspan=2   align=\"center\" bgcolor=YELLOW><b>INSTRUMENT</b></th>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">TYPE </td>\n<td align=\"left\">"+type_instrument+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">MISE EN STATION </td>\n<td align=\"left\">"+mstation+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">OCULAIRES </td>\n<td align=\"left\">"+oculaires+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">FILTRES </td>\n<td align=\"left\">"+filtres+"</td>\n</tr>");
	    pw.println("<tr>\n<th  colspan=2   align=\"center\" bgcolor=YELLOW><b>ACQUISITIONS</b></th>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">TYPE APPAREIL</td>\n<td align=\"left\">"+type_appareil+"</td>\n</tr>");
	    pw.println("<tr>\n<td    align=\"left\">MONTAGE</td>\n<td align=\"left\">"+type_montage+"</td>\n</tr>");
	    // liens vers les images (gif, jpg, bmp) presentes dans le repertoire
	    String[] files = dir.list();
	    pw.print("<tr>\n<td    align=\"left\">PHOTOS</td>\n<td align=\"left\"><ul>");
	    for(int i=0; i<files.length; i++)
	      {
		// Only these six exact-case extensions match. For example, ".Jpg" or ".jpeg" are not
		// linked.
		if(files[i].endsWith(".gif")||
		   files[i].endsWith(".jpg")||
		   files[i].endsWith(".bmp")||
		   files[i].endsWith(".GIF")||
		   files[i].endsWith(".JPG")||
		   files[i].endsWith(".BMP"))
		  pw.print("<li><a href=\"./"+files[i]+"\">"+files[i]+"</a>");
	      }
	    pw.println("</ul></td>\n</tr>");

	    pw.println("</table>\n</div></body>\n</html>");
		// Closes the writer only on the normal path. If an exception occurs before this line, the
		// file is left open.
		pw.close();


	}

}
