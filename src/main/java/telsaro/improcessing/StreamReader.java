package telsaro.improcessing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/** Cette classe définie juste une extension de BufferedReader avec
 *  la méthode next() qui renvoie le prochain mot du flot (nom, nombre).
 *  La classe fournie également des méthodes de lecture de nombres
 *  (entiers, réels) et l'existence de données supplémentaires à lire.*/
public class StreamReader extends BufferedReader {

	/**
	 * Current line and its tokenizer; words are served from st until it runs dry, then the next
	 * line is read.
	 */
	private String stemp;
	private StringTokenizer st;
	/** Un mot "//" et la suite de la ligne */
	private static final String COMMENTAIRE = "(^|\\s)//(\\s|$)";

	public StreamReader(Reader r) {
		super(r);
	}
	public StreamReader(Reader r, int sz) {
		super(r, sz);
	}
	public StreamReader(String name) throws IOException {
    	super(new FileReader(name));
	}

	/** Retourne le prochain mot dans le flot */
    public String next() throws IOException {
    	if (st != null) {
    		if (st.hasMoreTokens()) {
    			// Each line loses its comment (a "//" word and what follows) when it is read.
    			return st.nextToken();
    		}
    		else {
    			stemp = this.readLine();
   				// End of stream yields null instead of an exception.
   				if (stemp == null) return(null);
   				st = new StringTokenizer(stemp.split(COMMENTAIRE, 2)[0]);
    			// Recursion skips blank lines, because a new tokenizer on an empty line has no
    			// tokens.
    			return(next());
    		}
    	}
    	else {
    		stemp = this.readLine();
    		if (stemp == null) return(null);
    		st = new StringTokenizer(stemp.split(COMMENTAIRE, 2)[0]);
    		return(next());
    	}
    }

    /** Y a-t-il des données à lire à partir de la position courante ?*/
    public boolean hasMoreTokens() throws IOException {
    	// Reads ahead over blank lines; the line read is kept in st so the next call to next()
    	// returns its first word.
    	if (st != null && st.hasMoreTokens()) return true;
   		else {
   				stemp = this.readLine();
   				if (stemp == null) return(false);
   				// The comment is cut off here, so a line holding only a comment counts as blank.
   				st = new StringTokenizer(stemp.split(COMMENTAIRE, 2)[0]);
   				return hasMoreTokens();
   		}
    }

	/** Retourne le prochain mot dans le flot et convertit le en réel */
    public double nextDouble() throws InvalidFormatException, IOException {
    	String s = next();
    	// A missing value at end of stream is reported as a format error, like an unparsable word.
    	try {if (s == null) throw(new InvalidFormatException("Invalid format stream : " +
    			"no double to read !!!"));
    		return(Double.parseDouble(s));
    	} catch (NumberFormatException evt) {
    		throw(new InvalidFormatException("Invalid format stream : " + s + " is not a double !!!"));
    	}
    }

	/** Retourne le prochain mot dans le flot et le convertit en entier */
    public int nextInteger() throws InvalidFormatException, IOException {
    	String s = next();
    	try {if (s == null) throw(new InvalidFormatException("Invalid format stream : " +
    			"no integer to read !!!"));
    		return(Integer.parseInt(s));
    	} catch (NumberFormatException evt) {
    		throw(new InvalidFormatException("Invalid format stream : " + s + " is not an integer !!!"));
    	}
    }
}
