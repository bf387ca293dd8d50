/*
 * Resamples ARGBImage pixel arrays by inverse mapping: each destination pixel is traced back to a
 * real source position, blended from its four neighbours when inside the source, copied from the
 * nearest pixel on the last row or column, and set to 0 outside. Results are written into dst,
 * which is returned.
 */
package telsaro.improcessing;

/** Quelques tranformes affines. 
 */
public class AffineTransform
{

/** Zoom avec interpolation bilineaire.
 */
static public ARGBImage zoom(float facteur, 
                             ARGBImage src, ARGBImage dst)
{
// The loop runs over dst's size, so dst sets the output area: with facteur 2, a 100x100 src fills
// a 200x200 dst.
int height = dst.getHeight();
int width = dst.getWidth();
int srcWidth = src.getWidth();
int srcHeight = src.getHeight();
int ipixel_src,ipixel_dst;
float x0,y0,u,v,red,green,blue,alpha,coef;
int x0_int,y0_int;
int pixel_src[] = new int[4];
int pixel_dst[] = new int[4];
int[] rgb_src = src.getARGB();
int[] rgb_dst = dst.getARGB();
for(int ix=0;ix<width;ix++){
for(int iy=0;iy<height;iy++){
 // With facteur 2, ix = 3 gives x0 = 1.5, x0_int = 1 and u = 0.5, halfway between source columns 1
 // and 2.
 x0 = ix/facteur;
 y0 = iy/facteur;
 x0_int = (int)x0;
 y0_int = (int)y0;
 u = x0 - x0_int;
 v = y0 - y0_int;
 // The blend reads x0_int+1 and y0_int+1, so it is allowed only up to srcWidth-2 and srcHeight-2;
 // the last column and row fall to the next branch.
 if(x0_int>=0 && x0_int<srcWidth-1 &&
    y0_int>=0 && y0_int<srcHeight-1)
   { 
   ipixel_src = x0_int + y0_int*srcWidth;
   ipixel_dst = ix + iy*width;
   ARGBImage.int2rgb(rgb_src[ipixel_src],pixel_src);
   // The weights (1-u)(1-v), u(1-v), v(1-u) and uv sum to 1, so each channel, alpha included,
   // stays within 0..255; for u = v = 0.5 each neighbour gives a quarter.
   coef = (1.0f-u)*(1.0f-v);
   red = pixel_src[0]*coef;
   green = pixel_src[1]*coef;
   blue = pixel_src[2]*coef;
   alpha = pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+1],pixel_src);
   coef = u*(1.0f-v);
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+srcWidth],pixel_src);
   coef = v*(1.0f-u);
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+srcWidth+1],pixel_src);
   coef = u*v;
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   pixel_dst[0] = Math.round(red);
   pixel_dst[1] = Math.round(green);
   pixel_dst[2] = Math.round(blue);
   pixel_dst[3] = Math.round(alpha);
   rgb_dst[ipixel_dst] = ARGBImage.rgb2int(pixel_dst);
 }  
 else if(x0_int>=0 && x0_int<srcWidth &&
         y0_int>=0 && y0_int<srcHeight)
   {
   ipixel_src = x0_int + y0_int*srcWidth;
   ipixel_dst = ix + iy*width;
   rgb_dst[ipixel_dst] = rgb_src[ipixel_src]; 
   }
 else 
   { 
   // Outside the source the pixel is 0, fully transparent black.
   ipixel_dst = ix + iy*width;
   rgb_dst[ipixel_dst] = 0;
   }
}
}
return dst;
}

/** Translation par interpolation bilineaire.
 */
static public ARGBImage translate(float dx, float dy, ARGBImage src, ARGBImage dst)
{
// Width and height come from src and index both arrays, so dst must have src's dimensions.
int height = src.getHeight();
int width = src.getWidth();
int ipixel_src,ipixel_dst;
float x0,y0,u,v,red,green,blue,alpha,coef;
int x0_int,y0_int;
int pixel_src[] = new int[4];
int pixel_dst[] = new int[4];
int[] rgb_src = src.getARGB();
int[] rgb_dst = dst.getARGB();
for(int ix=0;ix<width;ix++){
for(int iy=0;iy<height;iy++){
 // With dx = 1.5, ix = 4 reads x0 = 2.5, blending source columns 2 and 3 equally, while ix = 0
 // reads -1.5 and gets 0, so content moves right.
 x0 = ix - dx;
 y0 = iy - dy;
 // floor and not the int cast, which truncates toward zero: for x0 between -1 and 0, x0_int is
 // -1 and the pixel is set to 0 instead of being extrapolated with a negative weight.
 x0_int = (int)Math.floor(x0);
 y0_int = (int)Math.floor(y0);
 u = x0 - x0_int;
 v = y0 - y0_int;
 if(x0_int>=0 && x0_int<width-1 &&
    y0_int>=0 && y0_int<height-1)
   { 
   ipixel_src = x0_int + y0_int*width;
   ipixel_dst = ix + iy*width;
   ARGBImage.int2rgb(rgb_src[ipixel_src],pixel_src);
   coef = (1.0f-u)*(1.0f-v);
   red = pixel_src[0]*coef;
   green = pixel_src[1]*coef;
   blue = pixel_src[2]*coef;
   alpha = pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+1],pixel_src);
   coef = u*(1.0f-v);
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+width],pixel_src);
   coef = v*(1.0f-u);
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   ARGBImage.int2rgb(rgb_src[ipixel_src+width+1],pixel_src);
   coef = u*v;
   red += pixel_src[0]*coef;
   green += pixel_src[1]*coef;
   blue += pixel_src[2]*coef;
   alpha += pixel_src[3]*coef;
   pixel_dst[0] = Math.round(red);
   pixel_dst[1] = Math.round(green);
   pixel_dst[2] = Math.round(blue);
   pixel_dst[3] = Math.round(alpha);
   rgb_dst[ipixel_dst] = ARGBImage.rgb2int(pixel_dst);
 }  
 else if(x0_int>=0 && x0_int<width &&
         y0_int>=0 && y0_int<height)
   {
   ipixel_src = x0_int + y0_int*width;
   ipixel_dst = ix + iy*width;
   rgb_dst[ipixel_dst] = rgb_src[ipixel_src]; 
   }
 else 
   { 
   ipixel_dst = ix + iy*width;
   rgb_dst[ipixel_dst] = 0;
   }
}
}
return dst;
}
}
