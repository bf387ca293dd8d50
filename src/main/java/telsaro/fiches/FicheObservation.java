/*
 * Serializable holder for one observation record: identification, a free comment, weather,
 * instrument and acquisition fields, all kept as strings, plus a list of photo names. Setters fill
 * the fields in groups that match the sections of the edit window, and each setter stores a copy
 * of its argument. A record can be written as one separated text line through saveASCII, or as a
 * standalone HTML page through generate_html, which lists the image files found in the record's
 * folder.
 */
package telsaro.fiches;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;


public class FicheObservation implements Serializable {

	/**
	 * Fixed so that streams written by ListeFiches.save stay readable after compatible edits to
	 * this class. Changing it makes older saved files fail to load.
	 */
	static final long serialVersionUID = -2586878893954401908L;

	/**
	 * All fields are null on a new record until setNum and the setters run. The text and HTML
	 * writers print a null field as the word null.
	 */
	private String	nom_observation,date,lieu,nom_objet,commentaires; 
	private String	type_ciel,pollution_lum,nuage,turbulence,vent,temperature;
	private String	type_instrument,mstation,oculaires,filtres;
	/**
	 * Photo file names added by addPhoto, created on first use. generate_html takes its photo
	 * links from the record's folder instead.
	 */
	private Vector	images;
	private String	type_appareil,type_montage;


	public	String	getNum()
	{
	  return nom_observation;
	}
	public	String	getDate()
	{
	   return date;
	}
	public	String	getLieu()
	{
	   return lieu;
	}
	public	String	getObjets()
	{
	   return nom_objet;
	}
	public	String	getComment()
	{
	   return commentaires;
	}
	public	String	getCiel()
	{
	   return type_ciel;
	}
	public	String	getPollution()
	{
	   return pollution_lum;
	}
	public	String	getNuage()
	{
	   return nuage;
	}
	public	String	getTurbulence()
	{
	   return turbulence;
	}
	public	String	getVent()
	{
	   return vent;
	}
	public	String	getTemperature()
	{
	   return temperature;
	}
	public	String	getInstr()
	{
	   return type_instrument;
	}
	public	String	getStation()
	{
	   return mstation;
	}
	public	String	getOculaires()
	{
	   return oculaires;
	}
	public	String	getFiltres()
	{
	   return filtres;
	}
	public	String	getAppareil()
	{
	   return type_appareil;
	}
	public	String	getMontage()
	{
	   return type_montage;
	}
	/**
	 * Writes one line with every field followed by " # "; fields are not escaped, so a value
	 * containing " # " cannot be told apart from the separator. Newlines of the comment are
	 * dropped so that the record stays on one line.
	 */
	public	void	saveASCII(PrintWriter pw)
	{
		String	sep=" # ";
	  	pw.print(nom_observation+sep);
		pw.print(date+sep);
		pw.print(lieu+sep);
		pw.print(nom_objet+sep);
		StringBuffer	buf	= new StringBuffer();
		// A record that was never edited has no comment: it is written empty.
		for (int i=0;commentaires!=null && i<commentaires.length();i++)
		{ 	
			char c = commentaires.charAt(i);
			System.out.print(c);
			// A comment "nuit\nclaire" is written as "nuitclaire".
			if (c == '\n')
				buf.append("");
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
	 * Joins the number, date and objects with runs of spaces. For example, OCOBS_1, 01/01/2002 and
	 * M42 read as three spaced columns.
	 */
	public	String	toString()
	{
		return nom_observation + "            " + date+"            "+ nom_objet;
	}
	/**
	 * ListeFiches calls this when adding or renumbering, so the number follows the record's
	 * position in the list.
	 */
	public void setNum(String num)
	{
		nom_observation = new String(num);
	}
	public void setInfos(String date,String lieu,String nobjet)
	{
		this.date	= new String(date);
		this.lieu	= new String(lieu);
		nom_objet	= new String(nobjet);
	}
	/**
	 * Copies the text one character at a time with newlines kept, so the stored comment equals the
	 * input. A null comment throws NullPointerException from length().
	 */
	public	void setCommentaire(String comment)
	{
		StringBuffer	buf	= new StringBuffer();
		for (int i=0;i<comment.length();i++)
		{ 	
			char c = comment.charAt(i);
			if (c == '\n')
				buf.append("\n");
			else 
				buf.append(c);
		}
		commentaires = new String(buf.toString());
	}
	/**
	 * Like the other grouped setters, each field gets a new String copy. A null argument throws
	 * NullPointerException, leaving the fields before it in the group already updated.
	 */
	public void setMeteo(String ciel,String pol,String nuage,String turb,String vent,String temp)
	{
		type_ciel		= new String(ciel);
		pollution_lum	= new String(pol);
		this.nuage		= new String(nuage);
		turbulence	= new String(turb);
		this.vent		= new String(vent);
		temperature	= new String(temp);
	}
	public void setInstrument(String tinst,String mstat,String ctrl,String oc,String fltrs)
	{
		type_instrument	= new String(tinst);
		mstation		= new String(mstat);
		oculaires	= new String(oc);
		filtres		= new String(fltrs);
	}	
	public void setPhoto(String tapp,String tmontage)
	{
		type_appareil = new String(tapp);
		type_montage  = new String(tmontage);
	}
	/**
	 * The vector is created on the first call. Duplicate names are kept.
	 */
	public void addPhoto(String file)
	{
		if (images == null)
			images = new Vector();
		images.addElement(file);
	}

	/**
	 * Writes the page to file, which callers place inside dir. dir itself is only listed for image
	 * names. Field values are inserted into the markup as they are.
	 */
	public void generate_html(File dir,String file) throws IOException
	{
		// FileWriter replaces any existing file of that name.
		PrintWriter pw	= 	new PrintWriter(new FileWriter(file));
		pw.println("<html>\n"+
			    "<HEAD>\n"+
			    "<TITLE>Fiche Observation</TITLE>\n"+
			    "</HEAD>\n"+
			    "<body bgcolor=white>\n\n<P>\n<P>\n<P>"); 
		pw.println("<DIV align=\"center\">\n"+
			    "<table  border=\"1\" width=\"80%\" height=\"100%\">\n"+
			    "<tr>\n"+
			    "<th  colspan=2  align=\"center\" bgcolor=YELLOW><b>INFORMATIONS GENERALES</b></th>\n"+
			    "</tr>\n"+
			    "<tr>\n" +
			    "<td width=\"25%\" align=\"left\">OBSERVATION </td>"+
			    "<td align=\"left\">");
		pw.println(nom_observation+"</td>");
		pw.println("</tr>\n"+
			    "<tr>\n"+
			    "<td    align=\"left\">DATE </td>\n"+
			    "<td align=\"left\"> "+date+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">LIEU </td>\n"+
			    "<td align=\"left\">"+lieu+"</td>\n</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">OBJET(S) OBSERVE(S) </td>\n"+
			    "<td align=\"left\">"+nom_objet+"</td>\n</tr>");
		pw.println("<tr>\n<th colspan=2   align=\"center\" bgcolor=YELLOW><b>COMMENTAIRES SUR L'OBSERVATION</b></th>\n</tr>\n"+
			   "<tr>\n"+
			   "<td align=\"left\"  colspan=2  > <P>"+commentaires+"</P>\n</td>\n</tr>");
		pw.println("<tr>\n"+
			   "<th  colspan=2  align=\"center\" bgcolor=YELLOW><b>METEO</b></th>\n"+
			   "</tr>\n"+
			   "<tr>\n"+
			   "<td    align=\"left\">TYPE DE CIEL </td>\n"+
			   "<td align=\"left\">"+type_ciel+"</td>\n"+
			   "</tr>");
		pw.println("<tr>\n"+
			   "<td    align=\"left\">POLLUTION LUMINEUSE </td>\n"+
			   "<td align=\"left\">"+ pollution_lum+ "</td>\n</tr>");
		pw.println("<tr>\n"+  
			   "<td    align=\"left\">NUAGE </td>\n"+
			   "<td align=\"left\">"+nuage+"</td>\n"+
			   "</tr>");
		pw.println("<tr>\n"+
			   "<td    align=\"left\">TURBULENCE </td>\n"+
			   "<td align=\"left\">"+turbulence+"</td>\n"+
			   "</tr>");
		pw.println("<tr>\n" +
			   "<td    align=\"left\">VENT </td>\n" +
			   "<td align=\"left\">"+vent+"</td>\n" +
			   "</tr>");
		pw.println("<tr>\n"+
			   "<td    align=\"left\">TEMPERATURE </td>\n"+
			   "<td align=\"left\">"+temperature+"</td>\n"+
			   "</tr>");
		pw.println("<tr>\n"+
			    "<th  colspan=2   align=\"center\" bgcolor=YELLOW><b>INSTRUMENT</b></th>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">TYPE </td>\n"+
			    "<td align=\"left\">"+type_instrument+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">MISE EN STATION </td>\n"+
			    "<td align=\"left\">"+mstation+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">OCULAIRES </td>\n"+
			    "<td align=\"left\">"+oculaires+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">FILTRES </td>\n"+
			    "<td align=\"left\">"+filtres+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+  
			    "<th  colspan=2   align=\"center\" bgcolor=YELLOW><b>ACQUISITIONS</b></th>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">TYPE APPAREIL</td>\n"+
			    "<td align=\"left\">"+type_appareil+"</td>\n"+
			    "</tr>");
		pw.println("<tr>\n"+
			    "<td    align=\"left\">MONTAGE</td>\n"+
			    "<td align=\"left\">"+type_montage+"</td>\n"+
			    "</tr>");
		// Photo links come from the folder's current contents, so images copied into it before
		// export are listed. Only the six exact suffixes match: a.jpg and B.GIF are linked, c.Jpg
		// and d.jpeg are not, and note.html never is.
		String[] files=dir.list();
		pw.print("<tr>\n"+
			    "<td    align=\"left\">PHOTOS</td>\n"+
			    "<td align=\"left\"><ul>");
		for (int i=0;i<files.length;i++)
		{
			if((files[i].endsWith(".gif"))||(files[i].endsWith(".jpg"))||(files[i].endsWith(".bmp"))||
			   (files[i].endsWith(".GIF"))||(files[i].endsWith(".JPG"))||(files[i].endsWith(".BMP")))
				pw.print("<li><a href=\"./"+files[i]+"\">"+files[i]+"</a>");
		}
		pw.println("</ul></td>\n</tr>");
		pw.println("</table>\n</div></body>\n</html>");
		pw.close();		
	}

}
