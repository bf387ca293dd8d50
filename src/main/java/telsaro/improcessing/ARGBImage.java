package telsaro.improcessing;

import java.awt.image.BufferedImage;

/**
 Immges RGB (3 canaux 8 bits) ou ARGB (4 canaux 8 bits).
 Une image est d'abord un tableau d'entiers 32 bits stockes par
 lignes. Chaque pixel est un entier 32 bits code : 
 AARRGGBB (A = tranparence / alpha channel)
<ul>  
<li> 0x000000FF = Blue
<li> 0x0000FF00 = Green
<li> 0x00FF0000 = Red
<li> 0xFF000000 = Alpha channel
</ul>
Si l'image est utilise uniquement en RGB, A = 0xFF
donc les 32 bits sont remplis :
<ul>
<li> 0xFF000000 = Opaque
<li> 0x000000FF = Blue FF
<li> 0x0000FF00 = Green FF
<li> 0x00FF0000 = Red FF
</ul>
Une image possede un curseur courant ayant une position caracterisee par
3 paires de coordonnees : xT, yT, c'est le point de rfrence ou
point hotspot, il intervient lors des gomtries;
x0 y0, x1 y1, le point en bas gauche et le point en haut droite.
Par dfaut : xT = yT = 0 et x0 = y0 = 0, x1 = width, y1 = height
*/
public class ARGBImage
{

/**
les couleurs des points sont stocks dans un tableau de dimension width*height.
<p>
Rangement du tableau :
Lignes de 0 a height-1 ;<br>
Puis colonne de 0 a width-1 pour chaque ligne.
 */
  private int[] rgb;

/** la taille est donne lors de la creations de l'image.
 */
  private int height,width;

/** la cooperation du curseur.  
 La position courante est donn par xT yT.
 Par defaut : xT = 0 yT = 0 qui correspond au coin gauche bas. 
 */
  private int xT,yT;  

/** La coordonne du point en bas gauche ou point d'origine.
 x0 = 0 y0 = 0 par dfaut. 
 */  
  private int x0,y0;
 
/** La coordonne du point en haut droite.
 */
  private int x1,y1;
  
/** Cree une image a partir d'un buffer awt.
 */    
  public ARGBImage(BufferedImage im)
  {
  height = im.getHeight();
  width = im.getWidth();
  // The array is row-major: pixel (x, y) is at x + y*width, which is the layout getRGB fills with
  // scansize = width.
  rgb = new int[width*height];
  // getRGB converts to the default ARGB color model, so every source type ends up in the AARRGGBB
  // layout described above.
  im.getRGB(0, 0, width, height, rgb, 0, width);
	  
  yT = 0;
  xT = 0;
  y0 = 0;
  x0 = 0;
  x1 = width;
  y1 = height;
  }

/** Cree une image pour la taille donne
 */    
  public ARGBImage(int width,int height)
  {
  this.height = height;
  this.width = width;
  // width*height is an int product; large sizes overflow and give a negative or short array.
  rgb = new int[width*height];
  yT = 0;
  xT = 0;
  y0 = 0;
  x0 = 0;
  x1 = width;
  y1 = height;
  }

/** Rempli cette iamge avec le buffer awt
 *@exception IllegalArgumentException
*/    
  public void set(BufferedImage im)
  {
  // Only a same-size image is accepted because the existing rgb array is reused in place, so
  // references from getARGB stay valid.
  if(height == im.getHeight() && width == im.getWidth())
    {  
    im.getRGB(0, 0, width, height, rgb, 0, width);
  
    // The corner points are reset but xT and yT keep their previous values.
    y0 = 0;
    x0 = 0;
    x1 = width;
    y1 = height;
    }
  else
    {
    throw new IllegalArgumentException("Bad dimensions !!");
    }	  
  }  

  /** La hauteur.
   */
  public final int getHeight() {return height;}

  /** La largeur.
   */
  public final int getWidth() {return width;}

  /** La hauteur.
   */
  public final int height() {return height;}

  /** La largeur.
   */
  public final int width() {return width;}

  /** abscisse du curseur, point de ref. en x.
   *  cette abscisse est dans le repere de coord. du curseur
   */
  public final int xT() 
  { return xT;}

  /** ordonne du curseur, point de ref. en y.
   *  cette ordonne est dans le repere de coord. du curseur
   */
  public final int yT() 
  { return yT;}

  /** abscisse origine.
   */
  public final int x0() 
  { return x0;}
  
  /** ordonne origine.
   */
  public final int y0() 
  { return y0;}

  /** abscisse en haut droite.
   */
  public final int x1() 
  { return x1;}
  
  /** ordonne en haut droite.
   */
  public final int y1() 
  { return y1;}
  
  /** pos. du curseur, point de ref. en x.
   *  cette abscisse est dans le repere de coord. du curseur
   */
  public final void xT(int x) 
  {xT = x;}

  /** pos. du curseur, point de ref. en y.
   *  cette ordonne est dans le repere de coord. du curseur
   */
  public final void yT(int y) 
  {yT = y;}

  /** point origine.
   */
  public final void x0(int x) 
  {x0 = x;}

  /** point origine.
   */
  public final void y0(int y) 
  { y0 = y;}

  /** point en haut droite.
   */
  public final void x1(int x) 
  { x1 = x;}

  /** point en haut droite.
   */
  public final void y1(int y) 
  { y1 = y;}
    
/**
Coordonnees des couleurs.
**/
  public final int[] getARGB()
  {return rgb;}

/**
Pixel en mode int vers rgb.
<ul>  
<li>rgb[0] = rouge
<li>rgb[1] = vert
<li>rgb[2] = bleu
<li>rgb[3] = alpha channel
</ul> 
*/
  static final public int[] int2rgb(int pixel, int[] rgb)
  {
  // Masking before shifting keeps red and green in 0..255; the mask keeps them positive so the
  // sign of the shift does not matter.
  rgb[0] = (0x00FF0000 & pixel) >> 16;
  rgb[1] = (0x0000FF00 & pixel) >> 8;
  rgb[2] = (0x000000FF & pixel);
  // The unsigned shift is needed here: with >> an alpha of 0xFF would give -1 instead of 255.
  rgb[3] = (0xFF000000 & pixel) >>> 24;
  return rgb;
  }

/**
Pixel en rgb vers entier 32bits.
<ul>  
<li>rgb[0] = rouge
<li>rgb[1] = vert
<li>rgb[2] = bleu
<li>rgb[3] = alpha channel
</ul> 
*/
  static final public int rgb2int(int[] rgb)
 {
 // Each component must be in 0..255; larger values spill into the next channel. Example: {255, 0,
 // 0, 255} gives 0xFFFF0000.
 return (rgb[3] << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
 }



}
