package telsaro.improcessing;

import telsaro.improcessing.gui.ImageFrame;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import net.sourceforge.jiu.ops.MissingParameterException;
import net.sourceforge.jiu.ops.OperationFailedException;

/**
 * Cette classe est construite sur la base d'images Java.
 * Les fonctionnalités :
 * convolve, blur, gaussian_blur, sharpen, unsharp_mask, edge_detect, add, sub, linear_combination
 */
public class ImageProcessing extends AstroObject
{
	 /* **************************************************************************
	=========================================
	===================     variables        ===============================
	=========================================
	*/
	private String image_select = null;      // image sélectionnée
	/**
	 * Holds one entry per name declared with "Image"; a declared name maps to null until Load or
	 * Copy fills it, so containsKey succeeds while getImage still returns null.
	 */
	private HashMap variable;      //images indexées par leur nom
		      

	// ************************************************************************************************
	// Constructeur
	public  ImageProcessing()
	{
		// The map starts empty, so "For", "add", "sub" or "linear_combination" read before any
		// declaration are refused as unknown images.
		super(); 
		image_select=null;
		variable = new HashMap();
	}


	//**************************************************************************************************
	//****************************** Gestion des images **************************************************
	//**************************************************************************************************

	/**
		 * Ajoute une variable d'image à la liste
		 * @param name nom de l'image
		 */
		private void addImage(String name)
		{
                        // Declaring a name a second time replaces any image already stored under
                        // it with null.
                        variable.put(name, null);
		}

    /**
		 * Retourne l'image de nom name
		 * @return l'image
		 */
		private BufferedImage getImage(String name)
		{
			return (BufferedImage)variable.get(name);
		}

    /**
		 * Retourne l'image selectionnée
		 * @return l'image
		 */
		private BufferedImage getSelectedImage()
		{
				// Returns null when nothing is selected or the selected name has no image yet;
				// every instruction checks for this before filtering.
				return (BufferedImage)variable.get(image_select);
			
		}
		/**
		 * Sélectionne une image pour travailler dessus
		 * @param s nom de l'image à selectionner
		 */
		private void selectImage(String s)
		{
			// The name is not checked here; "For" only calls this after confirming the name is
			// declared.
			image_select=s;
		}
		   /**
		    * Copie l'image bim dans l'image selectionnée
			 *
		    * @param bim l'image à copier
		    */
		   private void setSelectedImage(BufferedImage bim)
		   {
					/*alloue un espace mémoire pour l'image selectionnée puis copie */
				   BufferedImage nim = new BufferedImage(bim.getWidth(),bim.getHeight(), bim.getType());
					// Drawing into a freshly allocated image gives the slot its own pixels, so
					// later in-place filters never alter the source image, for example the one
					// named by "Copy".
					Graphics2D g = nim.createGraphics();
					g.drawImage(bim, 0, 0, null);
					// With no selection, the map stores the copy under the null key, which
					// getSelectedImage then returns.
					variable.put(image_select, nim);
			
		   }
			  
			 //**************************************************************************************************
			 //****************************** Opérations sur les images **************************************************
			 //**************************************************************************************************

		    /**
			    * Ajoute à l'image im1 l'image im2
				 *
			    * @param im1 le premier opérande
			    * @param im2 le deuxième opérande
			    */
			   public static void  add(BufferedImage im1, BufferedImage im2)
			   {
					// Both images must have exactly the same size; only im1 is modified.
					if (im1.getWidth() != im2.getWidth() || im1.getHeight() != im2.getHeight())
					  throw new IllegalArgumentException("On ne sait pas encore traiter deux images de tailles différentes !!!");
					int l = im1.getWidth(), h = im1.getHeight();
					int lh = l*h;
					int[] rgb1 = new int [lh], rgb2 = new int [lh];
					int[] pixel1 = new int [4], pixel2 = new int [4];
					im1.getRGB( 0, 0, l, h, rgb1, 0, l);
					im2.getRGB( 0, 0, l, h, rgb2, 0, l);
					for(int i = 0; i < lh; i++)
					{
						ARGBImage.int2rgb(rgb1[i],pixel1);      //décompose le pixel de l'image 1 en composantes
						ARGBImage.int2rgb(rgb2[i],pixel2);      //décompose le pixel de l'image 2 en composantes
						// Only the first three components are summed; the fourth stays as read
						// from im1.
						pixel1[0] += pixel2[0];
						pixel1[1] += pixel2[1];
						pixel1[2] += pixel2[2];
						// Sums are clamped at 255, e.g. 200 + 100 gives 255; they cannot go below
						// 0 here.
						if (pixel1[0] > 255)
							pixel1[0] = 255;
						if (pixel1[1] > 255)
							pixel1[1] = 255;
						if (pixel1[2] > 255)
							pixel1[2] = 255;
						rgb1[i]=ARGBImage.rgb2int(pixel1);
					}
					im1.setRGB(0,0, l, h, rgb1,0,l);
			   }
			    /**
			    * transforme l'image im1 l'image a*im1+b*im2
				 *
			    * @param im1 le premier opérande
			    * @param im2 le deuxième opérande
			    */
    
			   public static void  linear_combination(float a, BufferedImage im1, float b,BufferedImage im2)
			   {
					if (im1.getWidth() != im2.getWidth() || im1.getHeight() != im2.getHeight())
						throw new IllegalArgumentException("On ne sait pas encore traiter deux images de tailles différentes !!!");
					int l = im1.getWidth(), h = im1.getHeight();
					int lh = l*h;
					int[] rgb1 = new int [lh], rgb2 = new int [lh];
					int[] pixel1 = new int [4], pixel2 = new int [4];
					im1.getRGB( 0, 0, l, h, rgb1, 0, l);
					im2.getRGB( 0, 0, l, h, rgb2, 0, l);
					for(int i = 0; i < lh; i++)
					{
						ARGBImage.int2rgb(rgb1[i],pixel1);      //décompose le pixel de l'image 1 en composantes
						ARGBImage.int2rgb(rgb2[i],pixel2);      //décompose le pixel de l'image 2 en composantes
						// Truncated toward zero; only the upper bound is clamped, so a negative a
						// or b can leave a component below 0 before rgb2int.
						pixel1[0] = (int)(a*pixel1[0] + b*pixel2[0]);
						pixel1[1] = (int)(a*pixel1[1] + b*pixel2[1]);
						pixel1[2] = (int)(a*pixel1[2] + b*pixel2[2]);
						if (pixel1[0] > 255)
							pixel1[0] = 255;
						if (pixel1[1] > 255)
							pixel1[1] = 255;
						if (pixel1[2] > 255)
							pixel1[2] = 255;
						rgb1[i]=ARGBImage.rgb2int(pixel1);
					}
					im1.setRGB(0,0, l, h, rgb1,0,l);
			   }
			    /**
			    * Soustrait à l'image im1 l'image im2
				 *
			    * @param im1 le premier opérande
			    * @param im2 le deuxième opérande
			    */
			   public static void  sub(BufferedImage im1, BufferedImage im2)
			   {
					if (im1.getWidth() != im2.getWidth() || im1.getHeight() != im2.getHeight())
						throw new IllegalArgumentException("On ne sait pas encore traiter deux images de tailles différentes !!!");
					int l = im1.getWidth(), h = im1.getHeight();
					int lh = l*h;
					int[] rgb1 = new int [lh], rgb2 = new int [lh];
					int[] pixel1 = new int [4], pixel2 = new int [4];
					im1.getRGB( 0, 0, l, h, rgb1, 0, l);
					im2.getRGB( 0, 0, l, h, rgb2, 0, l);
					for(int i = 0; i < lh; i++)
					{
						ARGBImage.int2rgb(rgb1[i],pixel1);      //décompose le pixel de l'image 1 en composantes
						ARGBImage.int2rgb(rgb2[i],pixel2);      //décompose le pixel de l'image 2 en composantes
						pixel1[0] -= pixel2[0];
						pixel1[1] -= pixel2[1];
						pixel1[2] -= pixel2[2];
						// Differences are clamped at 0, e.g. 50 - 80 gives 0, so dark regions lose
						// detail rather than wrap.
						if (pixel1[0] < 0)
							pixel1[0] = 0;
						if (pixel1[1] < 0)
							pixel1[1] = 0;
						if (pixel1[2] < 0)
							pixel1[2] = 0;
						rgb1[i]=ARGBImage.rgb2int(pixel1);
					}
					im1.setRGB(0,0, l, h, rgb1,0,l);
			   }
			    /**
			    * Soustrait à chaque image de ims1 l'image im2
				 *
			    * @param ims1 les images
			    * @param im2 le deuxième opérande
			    */
			   public static void  sub(BufferedImage[] ims1, BufferedImage im2)
			   {
					int i;
					for(i = 0; i < ims1.length; i++)
					{
						// All sizes are checked before any image is changed, so a mismatch leaves
						// every image untouched.
						if (ims1[i].getWidth() != im2.getWidth() || ims1[i].getHeight() != im2.getHeight())
							throw new IllegalArgumentException("On ne sait pas encore traiter deux images de tailles différentes !!!");
					}
					int l = im2.getWidth(), h = im2.getHeight();
					int lh = l*h;
					int[] rgb1 = new int [lh], rgb2 = new int [lh];
					int[] pixel1 = new int [4], pixel2 = new int [4];
					// The subtrahend is read once and its pixels are reused for every image of the
					// array.
					im2.getRGB( 0, 0, l, h, rgb2, 0, l);
					for(i = 0; i < ims1.length; i++)
					{
						 // The rgb1 buffer is reused for each image, which works because every
						 // image has the same size as im2.
						 ims1[i].getRGB( 0, 0, l, h, rgb1, 0, l);
						 for(int j = 0; j < lh; j++)
						 {
							 ARGBImage.int2rgb(rgb1[j],pixel1);      //décompose le pixel de l'image 1 en composantes
							 ARGBImage.int2rgb(rgb2[j],pixel2);      //décompose le pixel de l'image 2 en composantes
							 pixel1[0] -= pixel2[0];
							 pixel1[1] -= pixel2[1];
							 pixel1[2] -= pixel2[2];
							 if (pixel1[0] < 0)
								pixel1[0] = 0;
							 if (pixel1[1] < 0)
								pixel1[1] = 0;
							 if (pixel1[2] < 0)
								pixel1[2] = 0;
							 rgb1[j]=ARGBImage.rgb2int(pixel1);
						 }
						 ims1[i].setRGB(0,0, l, h, rgb1,0,l);
						}
			   }
		    /**
			    * Filtre l'image avec l'opérateur op
				 *
			    * @param im l'image à filtrer
			    * @param op l'opérateur de filtrage
			    */
			   private static void filter(BufferedImage im, BufferedImageOp op)
			   {
					// ConvolveOp cannot write into its own source, so the result goes to a
					// separate buffer and is then drawn back over im. The buffer is opaque RGB:
					// alpha is not convolved, and the result replaces im's pixels instead of
					// being blended over them.
					BufferedImage im_filtree = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
					op.filter(im, im_filtree);
					Graphics2D g = im.createGraphics();
					// Drawing over im keeps the caller's reference valid instead of returning a
					// new image.
					g.drawImage(im_filtree, 0, 0, null);
			   }
			 
			    /**
			    * Convolue l'image avec le noyau
				 *
			    * @param im l'image à convoluer
			    * @param n largeur du noyau
			    * @param m hauteur du noyau
			    * @param noyau le noyau de convolution
			    */
			   public static void convolve(BufferedImage im, int n, int m, float[]noyau)
			   {
					// The Kernel constructor needs at least n*m values in noyau.
					Kernel ker = new Kernel(n,m,noyau);
					// By default ConvolveOp leaves pixels near the border (where the kernel would
					// overlap the edge) at zero, so edges come out dark.
					ConvolveOp op = new ConvolveOp(ker);
					filter(im,op);
			   }
			    /**
			    * Lissage de l'image
				 *
			    * @param im l'image à convoluer
			    */
			   public static void blur(BufferedImage im)
			   {
					// A 3x3 box average; the weights add up to 1, so overall brightness is
					// preserved.
					float x= 1.f/9.f;
					float[] ker = new float[9];
					for(int i=0; i<9; i++)
						ker[i]=x;
					convolve(im,3,3,ker);
			   }
			   /**
			    * Builds an N x N Gaussian kernel centred on index N/2 and normalises it so it sums
			    * to 1. For example, N=3 and sigma=1 give a centre weight of about 0.20 and corner
			    * weights of about 0.075.
			    */
			   public static void gaussian_blur(BufferedImage im, int N, float sigma)
		        {
		                int i,j;
		                float []ker = new float[N*N];
		                // Equal to 1/(2 sigma^2); a sigma of 0 gives an infinite value, producing
		                // a NaN kernel.
		                float a = .5f/(sigma*sigma);
		                float S=0;
		                // Integer division places the centre at N/2, so an even N gives a centre
		                // shifted one step off the middle.
		                int N2 = (int)(N/(float)2);
		                for(i=0; i<N; i++)
		                    for (j=0;j<N; j++)
		                    {
		                        ker[i*N+j] = (float)Math.exp(-a*((i-N2)*(i-N2) + (j-N2)*(j-N2)));
		                        S+=ker[i*N+j];
		                    }
		                // Dividing by the total keeps the mean brightness unchanged.
		                for(i=0; i<N; i++)
		                    for (j=0;j<N; j++)
		                        ker[i*N+j]/=S;
		                convolve(im,N,N,ker);
		        }

			   /**
			    * Computes im + (im - blur(im)); the detail image is clamped at 0, so only positive
			    * differences sharpen.
			    */
			   public static void unsharp_mask(BufferedImage im)
			   {
					BufferedImage im_flou = new BufferedImage(im.getWidth(), im.getHeight(), im.getType());
					BufferedImage details = new BufferedImage(im.getWidth(), im.getHeight(), im.getType());
					// Both working copies must hold im's pixels before the blur, since blur works
					// in place.
					Graphics2D g = im_flou.createGraphics();
					g.drawImage(im, 0, 0, null);
					g = details.createGraphics();
					g.drawImage(im, 0, 0, null);
					blur(im_flou);
					sub(details, im_flou);
					add(im, details);
			   }
			   public static void sharpen(BufferedImage im)
			   {
					// The weights add up to 1, so flat areas keep their value and edges are
					// boosted.
					float []ker={0,-1,0,-1,5,-1,0,-1,0};
					convolve(im,3,3,ker);
			   }
			   public static void edgeDetect(BufferedImage im)
			   {
					// The weights add up to 0, so flat areas become black and only local changes
					// remain.
					float []ker={0f,-1f,0f,-1f,4f,-1f,0f,-1f,0f};
					convolve(im,3,3,ker);
			   }
			   
		 /**
		 *  converti une instruction en opérations sur une image
		 * @param word  instruction
		 * @param f le stream en train de lire le fichier de données
		 * @param df fichier de données 
		 * @return 0 si l'instruction est traitée, -1 si elle est inconnue
		 */
		public int readKeyWord(String word, StreamReader f, DataFile df) throws IOException, InvalidFormatException
		{ 
			// Loads into the currently selected slot, replacing any image already stored there.
			if (word.equalsIgnoreCase("Load"))
			{
				String name=f.next();
				try{
					setSelectedImage(BMPImage.loadBufferedARGBImage(df.getDirectory()+File.separator+name));
					return 0;
				}
				catch(FileNotFoundException evt){throw new InvalidFormatException("Error reading file "+name);}
				catch(MissingParameterException evt){throw new InvalidFormatException("Error reading file "+name);}
				catch(OperationFailedException evt){throw new InvalidFormatException("Error reading file "+name);}
			}
			if (word.equalsIgnoreCase("For"))
			{
				String s=f.next();
				// Only a declared name can be selected, even one whose image is still null.
				if (variable.containsKey(s))
				{
					selectImage(s);
					return 0;
				}
				else
					throw new InvalidFormatException("Unknown Image "+s+" !!!");
			}
			if (word.equalsIgnoreCase("Image"))
			{
				addImage(f.next());
				return 0;
			}
			// Copies a declared image into the selected slot, overwriting its contents.
			if (word.equalsIgnoreCase("Copy"))/************ Copy *************************/
			{
				//Récupère le nom de l'image à copier
				String sim2 = f.next();
				//récupère l'image à copier
				BufferedImage im2 = getImage(sim2);
				// Catches both undeclared names and names declared but never loaded.
				if (im2 == null)
					throw new InvalidFormatException("Image "+sim2+" not declared : copy failed !!!");
				setSelectedImage(im2);
				return 0;
				
			}
			if (word.equalsIgnoreCase("blur"))/************ Blur *************************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
					throw new InvalidFormatException("No selectionned image  !!!");
				blur(image);
				return 0;
			}
			if (word.equalsIgnoreCase("gaussian_blur"))/************ Gaussian Blur *************************/
			{	
				BufferedImage image = getSelectedImage();
				if (image == null)
				  throw new InvalidFormatException("No selectionned image  !!!");
				// The kernel size is read before sigma.
				int N = f.nextInteger();
				float sigma  = (float)f.nextDouble();
				gaussian_blur(image, N,sigma);
				return 0;
			}

			if (word.equalsIgnoreCase("sharpen"))/************ Sharpen *************************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
				  throw new InvalidFormatException("No selectionned image  !!!");
				sharpen(image);
				return 0;
			}
			if (word.equalsIgnoreCase("unsharp_mask"))/************ Accentuation *************************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
				   throw new InvalidFormatException("No selectionned image  !!!");
				unsharp_mask(image);
				return 0;
			}
			
			if (word.equalsIgnoreCase("edge_detect"))/************ Détection contour *************************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
				  throw new InvalidFormatException("No selectionned image  !!!");
				edgeDetect(image);
				return 0;
			}
		   if (word.equalsIgnoreCase("convolve"))/************ Convolution *************************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
				  throw new InvalidFormatException("No selectionned image  !!!");
				// The size is n columns by m rows, followed by n*m values in row order.
				int i, n = f.nextInteger(), m = f.nextInteger();
				float[] ker = new float[n*m];
				for(i= 0; i < n*m; i++)
					ker[i]=(float)f.nextDouble();
				convolve(image, n, m, ker);
				return 0;
			}
			if (word.equalsIgnoreCase("add"))/***** Addition ***************/
			{
					BufferedImage image = getSelectedImage();
				   if (image == null)
					throw new InvalidFormatException("No selectionned image  !!!");
					String nom = f.next();
					// A name declared but never loaded or copied is refused like an unknown one.
					BufferedImage buf = getImage(nom);
					if (buf != null)
					{
						add(image, buf);
						return 0;
					}
					else
						throw new InvalidFormatException("Unknown Image "+nom+" !!!");
			}
			if (word.equalsIgnoreCase("linear_combination"))/***** a*Im1+b*Im2 ***************/
			{
				BufferedImage image = getSelectedImage();
				if (image == null)
					throw new InvalidFormatException("No selectionned image  !!!");
				// The coefficients come first, then the name of the second image.
				float a = (float)f.nextDouble(),b= (float)f.nextDouble();
				String nom = f.next();
				BufferedImage buf = getImage(nom);
				if (buf != null)
				{
					linear_combination(a, image, b, buf);
					return 0;
				}
				else
					throw new InvalidFormatException("Unknown Image "+nom+" !!!");
			}
			if (word.equalsIgnoreCase("sub"))/***** Soustraction ***************/
			{
				 BufferedImage image = getSelectedImage();
				 if (image == null)
					throw new InvalidFormatException("No selectionned image  !!!");
				 String nom = f.next();
				 BufferedImage buf = getImage(nom);
				 if (buf != null)
				 {
					 sub(image, buf);
					 return 0;
				 }
				 else
					 throw new InvalidFormatException("Image "+nom+" inconnue !!!");
			}
			if (word.equalsIgnoreCase("draw"))  /*************** Affichage d'une image *********************/
			{
				BufferedImage image = getSelectedImage();
                             if (image == null)
				  throw new InvalidFormatException("No selected image  !!!");
                            // Shows the selected image itself rather than a copy, so the window
                            // may reflect later changes to it.
                            ImageFrame imf = new ImageFrame();
                            imf.setImage(image);
			    imf.show();
			    return 0;
			}
	     if (word.equalsIgnoreCase("save")) /*************** Sauvegarde de l'image selectionnée *********************/
	     {
                BufferedImage image = getSelectedImage();
                if (image == null)
                  throw new InvalidFormatException("No selectionned image  !!!");
                String name = f.next();
                try{
                      // The file is written relative to the data file's directory.
                      BMPImage.save(image, df.getDirectory()+File.separator+name);
                      return 0;
                      }
                catch(FileNotFoundException evt){throw new InvalidFormatException("Error writing file "+name);}
                catch(MissingParameterException evt){throw new InvalidFormatException("Error writing file "+name);}
                catch(OperationFailedException evt){throw new InvalidFormatException("Error writing file "+name);}				}
			// -1 tells the caller this word is not handled here.
			return -1;
		}
	
		/**
		 * Sauvegarde l'objet dans le fichier
		 * @param f fichier de sortie
		 */
		public void write(PrintWriter f)
		{
			System.err.println("ImageProcessing.write Non codé encore !!!");
		}

}
