package telsaro.improcessing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

/**
 * Assembles a grid of same-size images into one mosaic: each image is registered by translation
 * against its left neighbour (or the one above), then copied into its cell after shifting.
 */
public class Mosaic extends AstroObject {

    /** Facteur de zoom appliqué avant d'estimer le décalage optimal (0.5 divise par 2 la taille de l'image).
	 */
	private float facteurZoom =  0.125f;
	/** Intervalles parcourus par dx,dy lors de l'optimisation */
	private int xdecalMin = -200, xdecalMax = 200, ydecalMin = -200, ydecalMax = 200;
	/** Dimensions de la mosaique (N = nombre de lignes, M nombre de colonnes) 
	 */	
	private int N = 0, M = 0;
	
	/** Images composant la mosaique*/
	private Vector images = new Vector();

	/** Estimation du décallage optimal entre images.
	 * Pour chaque image on stocke son décalage par rapport à sa voisine.
	 * Chaque décallage est stocké comme un vecteur de 2 entiers
	 * x, y (0 : suivant axe horizontal x, 1 : suivant axe vertical y).
	 * translation_opt est une matrice (nombre d'images) x 2.
	 */
	private int[][] translation_opt;
	
	/** Image résultante Image Mosaique */
	ARGBImage im_compo;

	/** Positionne les dimensions N et M (N lignes, M colonnes) de la mosaique */	
	public void setDimensions(int n, int m) {N = n; M = m;}
	
	/** Charge une image composant la mosaique*/
	public void addImage(BufferedImage im) {images.add(im);}
	/** Charge une image composant la mosaique*/
	public void addImage(String name) throws FileNotFoundException, MissingParameterException, OperationFailedException {
		// The image is appended in call order; its index in the vector fixes its grid cell as
		// row*M + column.
		BufferedImage im = BMPImage.loadBufferedARGBImage(name);
		images.add(im);
 		System.out.println("->> Load " + name);
	}

	/** Charges les images du repertoire path comenzant par proto */
	public void addImages(String path, String proto) throws FileNotFoundException,
		MissingParameterException, OperationFailedException {
        File directory = new File(path);
        String[] files = directory.list();
       // Files are taken in the order directory.list() returns them, which is not guaranteed to be
       // sorted, so grid placement follows that order.
       for (int i=0; i<files.length; i++) {
    	   if (files[i].startsWith(proto)){
    		   System.out.println("->> Load " + files[i]);
       		   BufferedImage im = BMPImage.loadBufferedARGBImage(new File(directory, files[i]).getPath());
       		   images.add(im);
    	   }
       }
	}
	
	/** Supprime une image composant la mosaique*/
	public void removeImage(BufferedImage im) {
		if (images != null) images.remove(im);
	}
	public void clean() {
		if (images != null) images.removeAllElements();
	}
	
	/**
	 * Estime la translation dx dy en (dx_opt, dy_opt) entre chaque image
	 * et sa voisine de la ligne du dessus ou sur la colonne de gauche.
	 */
	public void adjustmentByTranslation() {
		// M is needed to turn (row, column) into a vector index, so the grid must be set before
		// adjusting.
		if (N < 1 || M < 1) throw new IllegalArgumentException("Number of rows and columns not defined !!!");
		int nb_im = images.size();
		// One (dx, dy) pair per loaded image; images beyond N*M stay at (0, 0) and cells beyond
		// the image count are skipped.
		translation_opt = new int[nb_im][2];
		// Boucle sur les lignes
		for (int i=1; i<N+1; i++) {
			// Boucle sur les colonnes
			for (int j=1; j<M+1; j++) {
				// Position de l'image courante
				int pos = (i-1)*M + (j-1);
				// Fewer images than N*M is allowed: the last row may be partial.
				if (pos < nb_im) {
					System.out.println("->> Adjustment image "  + (i) + " " + (j));
					adjustmentByTranslation(i, j, translation_opt[pos]);
				}
			}
		}
	}
	/**
	 * Estime la translation dx dy en (dx_opt, dy_opt) entre l'image de position
	 * (i, j) et sa voisine de la ligne du dessus ou sur la colonne de gauche.
	 */
	private void adjustmentByTranslation(int i, int j, int[] resu) {
		// Position de l'image courante et de l'image voisine
		BufferedImage im = (BufferedImage) images.get((i-1)*M + j-1);
		BufferedImage im_ref;
		int ivoisin, jvoisin; // Position de l'image voisine
		// Utilise l'image à gauche sauf si l'image est sur la première colonne :
		// dans ce cas utilise l'image du dessus.
		// Si image en haut à gauche alors la translation est nulle.
		if (j > 1) {
			// An image in column 1 has no left neighbour, so it is matched to the image above
			// instead.
			ivoisin = i; jvoisin = j-1;
		}
		else if (i > 1) {
			ivoisin = i-1; jvoisin = j;
		}
		else {
			// The top-left image is the reference for the whole grid, so its shift is zero.
			resu[1] = 0; resu[0] = 0;
			return;
		}
		// Image voisine de l'image courante
		im_ref = (BufferedImage) images.get((ivoisin-1)*M + jvoisin-1);
		// Les images doivent avoir les mêmes dimensions
		if (im_ref.getWidth() != im.getWidth() || im_ref.getHeight() != im.getHeight()) {
			throw new IllegalArgumentException("Images must have the same dimensions !!!");
		}
		// Search runs first on reduced copies; with the default zoom 0.125, a 1024x768 image
		// becomes 128x96.
		int newl = (int) (im_ref.getWidth()*facteurZoom);
		int newh = (int) (im_ref.getHeight()*facteurZoom);
		// Intervalles parcourus par dx,dy lors de l'optimisation sur des images reduites
		int xdecmin = 0, ydecmin = 0, xdecmax = 0, ydecmax = 0;
		// Image voisine et image courante
		ARGBImage imref = new ARGBImage(im_ref);
		ARGBImage imw = new ARGBImage(im);
		// Image résultant de la réduction de imref
		ARGBImage imrefReduite = new ARGBImage(newl, newh);
		// Image résultant de la réduction de imw
		ARGBImage imwReduite = new ARGBImage(newl, newh);
		// L'image courante se trouve en dessous
		if (jvoisin == j) {
			// Placing imw one full height below imref makes the overlap empty until a negative dy
			// pulls it back up, hence ydecmax = 0.
			imref.xT(0); imref.yT(0);
			imrefReduite.xT(0); imrefReduite.yT(0);
			imw.xT(0); imw.yT(imw.getHeight());
			imwReduite.xT(0); imwReduite.yT((int)(imw.yT()*facteurZoom));
			// With zoom 0.125 and the default range [-200, 200], the coarse search covers [-25,
			// 25].
			xdecmin = (int)(xdecalMin*facteurZoom); xdecmax = (int)(xdecalMax*facteurZoom);
			ydecmin = (int)(ydecalMin*facteurZoom); ydecmax = 0;
		}
		// L'image courante est à droite
		else if (ivoisin == i) {
			imref.xT(0); imref.yT(0);
			imrefReduite.xT(0); imrefReduite.yT(0);
			// Same idea horizontally: imw starts one width to the right and only negative dx can
			// bring it into overlap.
			imw.xT(imw.getWidth()); imw.yT(0);
			imwReduite.xT((int)(imw.xT()*facteurZoom)); imwReduite.yT(0);
			xdecmin = (int)(xdecalMin*facteurZoom); xdecmax = 0;
			ydecmin = (int)(ydecalMin*facteurZoom); ydecmax = (int)(ydecalMax*facteurZoom);
		}
		AffineTransform.zoom(facteurZoom, imref, imrefReduite);
		AffineTransform.zoom(facteurZoom, imw, imwReduite);
		// Les décalages dx, dy parcourent les intervalles [xdecmin;xdecmax], [ydecmin;ydecmax]
		float ecart_opt = Float.MAX_VALUE;
		int dx_opt = 0, dy_opt = 0;
		for (int idx = xdecmin; idx <= xdecmax; idx++) { // Decalage horizontal
			// The offset is added then removed on each pass so xT/yT return to the starting
			// placement; dropping the undo would accumulate shifts.
			imwReduite.xT(imwReduite.xT()+idx);	
			for (int idy = ydecmin; idy <= ydecmax; idy++) { // Decalage vertical
				imwReduite.yT(imwReduite.yT()+idy);
				float ecart = normL2(imrefReduite, imwReduite);
				if (ecart < ecart_opt) {
					ecart_opt = ecart; dx_opt = idx; dy_opt = idy;
				}
				imwReduite.yT(imwReduite.yT()-idy);
			}
			imwReduite.xT(imwReduite.xT()-idx);
		}
		System.out.println("Estimation "+" dx, dy on reduced images : "+
				dx_opt+" "+dy_opt);
		System.out.println("L2-norm : " + ecart_opt);
		/**
		 * On affine l'optimisation sur les images originales en parcourant
		 * [(dx_opt-1)/zoom-2;(dx_opt+1)/zoom+2] et [(dy_opt-1)/zoom-2;(dy_opt+1)/zoom+2]
		 * avec un pas de 1.
		 */
		float dx = dx_opt/facteurZoom, dy = dy_opt/facteurZoom;
		xdecmin = (int)((dx_opt-1)/facteurZoom-2);
		ydecmin = (int)((dy_opt-1)/facteurZoom-2);
		xdecmax = (int)((dx_opt+1)/facteurZoom+2);
		ydecmax = (int)((dy_opt+1)/facteurZoom+2);
		ecart_opt = Float.MAX_VALUE;	
		for (int idx = xdecmin; idx <= xdecmax; idx++) { // Decalage horizontal
			imw.xT(imw.xT()+idx);	
			for (int idy = ydecmin; idy <= ydecmax; idy++) { // Decalage vertical
				imw.yT(imw.yT()+idy);
				float ecart = normL2(imref, imw);
				if (ecart < ecart_opt) {
					ecart_opt = ecart; dx = idx; dy = idy;
				}
				imw.yT(imw.yT()-idy);
			}
			imw.xT(imw.xT()-idx);
		}
		// dx, dy hold the fine-search result; if no fine candidate beat Float.MAX_VALUE they keep
		// the scaled-up coarse value.
		dx_opt = (int)dx; dy_opt = (int)dy;
		System.out.println("Optimal estimation "+" dx, dy : "+
				dx_opt+" "+dy_opt);
		resu[0] = dx_opt; resu[1] = dy_opt;
	}
	
	/** Compose la mosaique à partir des images*/
	public ARGBImage mosaic() {
		System.out.println("->> Mosaic ");
		int nb_im = images.size();
		if (nb_im == 0) throw new IllegalArgumentException("No images !!!");
		// adjustmentByTranslation() must run first; the size of images[0] is used for every cell.
		if (translation_opt == null) throw new IllegalArgumentException("Adjustment must be realised !!!");
		BufferedImage im_ref = (BufferedImage) images.get(0);
		int l = im_ref.getWidth(), h = im_ref.getHeight();
		int lh = l*h;
		// Cells are laid out edge to edge at full image size; the translation only moves content
		// inside its own cell.
		int lmosaic = l*M, hmosaic = h*N;
		System.out.println("Size of the mosaic : "+lmosaic+"x"+hmosaic);
		// Mosaique
		im_compo = new ARGBImage(lmosaic, hmosaic);
		int[] rgb1 = im_compo.getARGB();
		// Image temporaire
		ARGBImage im_tempo = new ARGBImage(l, h);
		// Image temporaire contenant im corrigée du décalage
		ARGBImage im_translate = new ARGBImage(l, h);
		int[] pixel1 = new int[4];
		int[] pixel2 = new int[4];
		// Boucle sur les lignes
		for (int i=0; i<N; i++) {
			// Boucle sur les colonnes
			for (int j=0; j<M; j++) {
				int pos = i*M + j;
				if (pos < nb_im) {
					// Coordonnees du coin en haut à gauche de la zone de l'image dans la mosaique
					int x0 = l*j, y0 = h*i;
					// Image courante
					BufferedImage im = (BufferedImage) images.get(pos);
					im_tempo.set(im);
					// Each shift is relative to the neighbour (left, or above on the first column):
					// the shifts are summed back along the neighbours to the top-left image.
					int dx = 0, dy = 0;
					for (int p = pos; p > 0; p -= (p%M > 0) ? 1 : M) {dx += translation_opt[p][0]; dy += translation_opt[p][1];}
					AffineTransform.translate(dx, dy, im_tempo, im_translate);
					int[] rgb2 = im_translate.getARGB();
					for (int ix=x0; ix<x0+l; ix++) 
						for (int iy=y0; iy<y0+h; iy++) {
							// Row-major indexing: the mosaic row stride is lmosaic, the cell row
							// stride is l.
							rgb1[ix+iy*lmosaic] = rgb2[(iy-y0)*l+ix-x0];
						}
				}
			}
		}
		System.out.println("->> Mosaic finished");
		return im_compo;
	}
	
	/**
	 * Teste la distance entre 2 images en prenant juste l'intersection
	 * des zones actives
	 */
	private float normL2(ARGBImage im1, ARGBImage im2) {
		float ecart = 0;
		// Active zone size (x1-x0, y1-y0) of each image, used with its translation xT/yT to place
		// it in a shared frame.
		int h1 = im1.y1()-im1.y0(), h2 = im2.y1()-im2.y0();
		int l1 = im1.x1()-im1.x0(), l2 = im2.x1()-im2.x0();
		int vrail1 = im1.getWidth(), vrail2 = im2.getWidth();
		int[] rgb1 = im1.getARGB(), rgb2 = im2.getARGB();
		int[] val1 = new int[4], val2 = new int[4];
		int cpt = 0; //Compteur
		// L'image im2 est decallee de (dx, dy) par rapport
		// à l'image im1.
		// Intersection des zones actives de im1 et im2
		int xdeb, ydeb, xfin, yfin;
		// The overlap starts at the larger of the two translated origins and ends at the smaller
		// of the two ends.
		if (im1.x0()+im1.xT() >= im2.x0()+im2.xT()) xdeb = im1.x0()+im1.xT();
		else xdeb = im2.x0()+im2.xT(); 
		if ((im1.y0()+im1.yT()) >= (im2.y0()+im2.yT())) ydeb = im1.y0()+im1.yT();
		else ydeb = im2.y0()+im2.yT(); 
		xfin = Math.min(im1.x0()+im1.xT()+l1, im2.x0()+im2.xT()+l2);
		yfin = Math.min(im2.y0()+im2.yT()+h2, im1.y0()+im1.yT()+h1);
		// Y de im1 à l'interieur de son origine = y-im1.yT()
		for (int y=ydeb; y<yfin; y++) {
			for (int x=xdeb; x<xfin; x++) {
				// Subtracting xT/yT turns the shared-frame coordinate back into an index in the
				// image's own pixel array of row stride vrail.
				ARGBImage.int2rgb(rgb1[-im1.xT() + x + (y-im1.yT())*vrail1], val1);
				ARGBImage.int2rgb(rgb2[-im2.xT() + x + (y-im2.yT())*vrail2], val2);
				int r = val1[0] - val2[0], v = val1[1] - val2[1], b = val1[2] - val2[2];
				// Alpha is ignored; only the red, green and blue differences count.
				ecart += r*r + v*v + b*b;
				cpt++;
			}
		}
		// Averaging per overlapping pixel keeps small and large overlaps comparable; no overlap
		// gives Float.MAX_VALUE so such offsets never win.
		if (cpt > 0) ecart /= cpt;
		else ecart = Float.MAX_VALUE;
		return ecart;
	}

	
	/**
	 * Returns 0 when the keyword was handled, -1 when it is unknown. Commands run immediately, so
	 * rows/columns and images must come before Adjustment, and Mosaic before Save.
	 */
	public int readKeyWord(String word, StreamReader f, DataFile df) throws IOException,
		InvalidFormatException {
		int ret = 0;
		if (word.equalsIgnoreCase("Zoom")) facteurZoom = (float)f.nextDouble();
		else if (word.equalsIgnoreCase("dx_min")) xdecalMin = f.nextInteger();
		else if (word.equalsIgnoreCase("dx_max")) xdecalMax = f.nextInteger();
		else if (word.equalsIgnoreCase("dy_min")) ydecalMin = f.nextInteger();
		else if (word.equalsIgnoreCase("dy_max")) ydecalMax = f.nextInteger();
		else if (word.equalsIgnoreCase("rows")) N = f.nextInteger();
		else if (word.equalsIgnoreCase("columns")) M = f.nextInteger();
		else if (word.equalsIgnoreCase("Image")) {
			String name = f.next();
			try {addImage(df.getDirectory() + File.separator + name);}
			catch (FileNotFoundException evt) {
				throw(new InvalidFormatException("Error reading file "+name));
			}
			catch (MissingParameterException evt) {
				throw(new InvalidFormatException("Error reading file "+name));
			}
			catch (OperationFailedException evt) {
				throw(new InvalidFormatException("Error reading file "+name));
			}
		}
		else if (word.equalsIgnoreCase("Images")) {
			// The token after "Images" is read and discarded; the next one is the file name
			// prefix.
			f.next();
			String name = f.next();
			try {addImages(df.getDirectory() + File.separator, name);}
			catch (FileNotFoundException evt) {
				throw(new InvalidFormatException("Error reading files "+name+"*"));
			}
			catch (MissingParameterException evt) {
				throw(new InvalidFormatException("Error reading files "+name+"*"));
			}
			catch (OperationFailedException evt) {
				throw(new InvalidFormatException("Error reading files "+name+"*"));
			}
		}
		else if (word.equalsIgnoreCase("Adjustment")) {
			String meth = f.next();
			if (meth.equalsIgnoreCase("Translation")) adjustmentByTranslation();
			else throw(new InvalidFormatException("Incorrect datas. Possible adjustement" +
					"  : translation"));
		}
		else if (word.equalsIgnoreCase("Mosaic")) mosaic();
		else if (word.equalsIgnoreCase("Save")) {
			String name = f.next();
			// Save requires a prior Mosaic command, since im_compo is set only by mosaic().
			BufferedImage resu = new BufferedImage(im_compo.getWidth(), im_compo.getHeight(), BufferedImage.TYPE_INT_ARGB);
			resu.setRGB(0, 0, im_compo.getWidth(), im_compo.getHeight(), im_compo.getARGB(), 
					0, im_compo.getWidth());
			try {
				BMPImage.save(resu, df.getDirectory() + File.separator + name);
				System.out.println("->> Image saved in the file " + name);
			}
			catch (MissingParameterException evt) {
				throw(new InvalidFormatException("Error writing file "+name));
			}
			catch (OperationFailedException evt) {
				throw(new InvalidFormatException("Error writing file "+name));
			}
		}
		else ret = -1;
		return(ret);
	}

	public void write(PrintWriter f) {
		System.err.println("Mosaic.write Non codé encore !!!");
	}

}
