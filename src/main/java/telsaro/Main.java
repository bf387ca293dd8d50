/*
 * Chooses which application to start from the first command-line argument. With no argument, or
 * with -stack alone, the image-processing GUI opens. With -stack followed by a path, that data
 * file is read without a window. With -fiches, the observation-sheet application starts. Any other
 * first argument starts nothing. Reading errors are only printed on standard error.
 */
package telsaro;

import telsaro.improcessing.DataFile;
import telsaro.improcessing.InvalidFormatException;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Programme principal utilisant l'interface graphique pour charger et traiter
 * des blocs d'images.
 */
public class Main {
	
	private static void run_menu() {
		
	}

	/**
	 * Builds a DataFile and reads the given path; read and format errors are printed, not
	 * rethrown, so the program ends normally.
	 */
	private static void run_compo(String file) {
		try {
			System.out.println("Data file : "+file);
			DataFile jdd = new DataFile();
			jdd.read(file);
		} catch (IOException ioe) {
			System.err.println(ioe);
		} catch (InvalidFormatException ife) {
			System.err.println(ife);
		}
	}
	
	private static void run_compo() {
		try {
            JFileChooser fchooser = new JFileChooser();
        	fchooser.setCurrentDirectory(new File("."));
        	fchooser.setMultiSelectionEnabled(false);
        	if(fchooser.showDialog(null, "Choose a data file")==JFileChooser.APPROVE_OPTION) {
            	String file = fchooser.getSelectedFile().getAbsolutePath();
				System.out.println("Data file : "+file);
				DataFile jdd = new DataFile();
				jdd.read(file);
			}
		} catch (IOException ioe) {
			System.err.println(ioe);
		} catch (InvalidFormatException ife) {
			System.err.println(ife);
		}
	}
	

	public static void main(String[] arg) {
        // Traitement des options eventuelles en ligne de commande !
        if(arg.length>0) {
        	String opt=arg[0];
			if(opt.equals("-stack")) {
				if(arg.length==1)
					telsaro.improcessing.gui.Main.main(arg);
				else
					Main.run_compo(arg[1]);
			} else if(opt.equals("-fiches")) {
				telsaro.croa.Main.main(arg);
			}
	   	} else {
			telsaro.improcessing.gui.Main.main(arg);
	    }
	}
}
