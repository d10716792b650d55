/*
 * Draws one image surface onto another under an affine transform, compositing each pixel and
 * writing only inside a list of clip rectangles. blit chooses a path from the transform type:
 * types 0 and 1 become an integer offset handed to blitRegion, which clamps a copy rectangle to
 * both surfaces and walks each clip rectangle; any other type maps every destination pixel back
 * through the inverse matrix in 24.8 fixed point. Alpha composites are blended per pixel by
 * blendPixel, which relies on the mulTable and divTable lookup tables filled in the static
 * initializer. In blitRegion, other composites go through a BlendContext and a recursive
 * blitRegion call. Both paths then mark an area of the destination dirty.
 */
package blit;

import geom.NoninvertibleException;
import geom.Rect2D;
import geom.Transform;

import graphics.AlphaComposite;
import graphics.Composite;
import graphics.Point;
import graphics.Rect;

import image.PlainWritableRaster;

import java.lang.reflect.Array;
import java.util.Objects;

import raster.ColorModel;
import raster.Raster;
import raster.WritableRaster;

import render.BlendContext;
import render.ClipRegion;
import render.ImageSurface;
import render.Surface;
import render.XorComposite;

import text.Messages;

public final class CompositeBlitter implements Blitter {

   // mulTable[a][b] = round(a * b / 255)
   public static byte[][] mulTable = (byte[][])Array.newInstance(Byte.TYPE, new int[]{256, 256});


   // divTable[a][b] = round(b * 255 / a), saturated at 255 when b >= a
   public static byte[][] divTable = (byte[][])Array.newInstance(Byte.TYPE, new int[]{256, 256});
   /**
    * Assigned at the end of the static initializer, after both tables are filled; blitRegion uses
    * it for its recursive call.
    */
   public static final CompositeBlitter INSTANCE;


   /**
    * A null transform is replaced by a new Transform. Type 0 blits with no offset, type 1 with its
    * translation truncated to whole pixels, and every other type resamples the source through the
    * inverse matrix and casts both surfaces to ImageSurface.
    */
   @Override
   public final void blit(Surface src, Surface dst, int width, int height, Transform transform, Composite composite, ClipRegion clip) {
      Transform xform;
      if(transform == null) {
         xform = new Transform();
      } else {
         xform = transform;
      }

      int type = xform.getType();
      int dy = 0;
      int dx;
      if(type != 0) {
         if(type != 1) {
            // general transform: every destination pixel is sampled through the inverse transform
            int srcWidth = src.width;
            int srcHeight = src.height;
            // The width and height are clamped to the source size so the child raster below stays
            // inside the source raster.
            if(width >= srcWidth) {
               width = srcWidth;
            }

            if(height >= srcHeight) {
               height = srcHeight;
            }

            ImageSurface srcSurface = (ImageSurface)src;
            ColorModel srcModel = srcSurface.colorModel;
            Raster srcRaster = srcSurface.raster.createChild(0, 0, width, height);
            ImageSurface dstSurface = (ImageSurface)dst;
            ColorModel dstModel = dstSurface.colorModel;
            WritableRaster dstRaster = dstSurface.raster;
            Rect srcRect = new Rect(0, 0, width, height);
            Rect dstRect = new Rect(0, 0, width, height);
            // Both bounds come from transformBounds, whose corners reach one pixel past the right
            // and bottom edges.
            Rect srcBounds = transformBounds(xform, srcRect).getBounds();
            Rect dstBounds = transformBounds(xform, dstRect).getBounds();
            int offsetX = dstBounds.x - srcBounds.x;
            int offsetY = dstBounds.y - srcBounds.y;
            draw: {
               Transform inverse;
               try {
                  // A non-invertible transform leaves the draw block, so nothing is written, but
                  // the dirty region below is still added.
                  inverse = xform.createInverse();
               } catch(NoninvertibleException e) {
                  break draw;
               }

               // Kept in the order m00, m10, m01, m11, m02, m12, so source x = m[0]*x + m[2]*y +
               // m[4] and source y = m[1]*x + m[3]*y + m[5].
               double[] matrix = {inverse.m00, inverse.m10, inverse.m01, inverse.m11, inverse.m02, inverse.m12};
               int[] rects;
               if(clip != null) {
                  rects = clip.rects;
               } else {
                  // rects[0] is the end index of the used entries, and each group of four from
                  // index 1 holds left, top, right, bottom with inclusive edges; 5 therefore means
                  // one rectangle covering the whole destination raster.
                  rects = new int[]{5, 0, 0, dstRaster.width - 1, dstRaster.height - 1};
               }

               int alpha;
               int rule;
               int mode;
               if(composite instanceof AlphaComposite) {
                  AlphaComposite alphaComposite = (AlphaComposite)composite;
                  rule = alphaComposite.rule;
                  // The float alpha is rounded to 0..255, e.g. 0.5 becomes 128.
                  alpha = (int)(alphaComposite.alpha * 255.0F + 0.5F);
                  mode = 1;
               } else {
                  if(composite instanceof XorComposite) {
                     Objects.requireNonNull((XorComposite)composite);
                     throw null;
                  }

                  // Other composites keep mode 0, and the pixel loop then throws
                  // IllegalArgumentException on the first destination pixel that maps inside the
                  // source.
                  mode = 0;
                  rule = 0;
                  alpha = 0;
               }

               for(int index = 1; index < rects[0]; index += 4) {
                  Rect area = new Rect(rects[index], rects[index + 1], 0, 0);
                  // Adding 1 turns the clip rectangle's inclusive right and bottom edges into
                  // exclusive ones before it is intersected with dstBounds.
                  area.add(rects[index + 2] + 1, rects[index + 1]);
                  area.add(rects[index + 2] + 1, rects[index + 3] + 1);
                  area.add(rects[index], rects[index + 3] + 1);
                  Rect target = area.intersection(dstBounds);
                  // Source limits with maxX and maxY exclusive; pixels that map outside are
                  // skipped, but the fixed-point position still advances.
                  int minX = srcRect.x;
                  int minY = srcRect.y;
                  int maxX = srcRect.width + minX;
                  int maxY = srcRect.height + minY;
                  int left = target.x;
                  int y = target.y;
                  int targetWidth = target.width;
                  int right = left + targetWidth;
                  int bottom = target.height + y;
                  // source coordinates are stepped in 24.8 fixed point
                  int stepXx = (int)(matrix[0] * 256.0 + 0.5);
                  int stepXy = (int)(matrix[1] * 256.0 + 0.5);
                  int stepYx = (int)(matrix[2] * 256.0 + 0.5);
                  int stepYy = (int)(matrix[3] * 256.0 + 0.5);
                  double startX = left - offsetX;
                  double startY = y - offsetY;
                  // The start is the inverse image of the target's top-left corner, scaled by 256
                  // and rounded; with an inverse x scale of 0.5, stepXx is 128, so the source
                  // column advances once for every two destination columns.
                  int srcX = (int)((matrix[2] * startY + (matrix[0] * startX + matrix[4])) * 256.0 + 0.5);
                  int srcY = (int)((matrix[3] * startY + (matrix[1] * startX + matrix[5])) * 256.0 + 0.5);
                  // The inner loop adds stepXx once per column, so this removes targetWidth of
                  // those steps and adds one row step; e.g. width 10, stepXx 128 and stepYx 0 give
                  // rowStepX = -1280, back to the start column.
                  int rowStepX = stepYx - stepXx * targetWidth;
                  int rowStepY = stepYy - targetWidth * stepXy;

                  for(; y < bottom; ++y) {
                     for(int x = left; x < right; ++x) {
                        // Arithmetic shift floors, so a slightly negative position such as -1
                        // gives -1 and is rejected by the bounds test instead of rounding to
                        // column 0.
                        int sx = srcX >> 8;
                        int sy = srcY >> 8;
                        if(sx >= minX && sy >= minY && sx < maxX && sy < maxY) {
                           if(mode != 1) {
                              if(mode != 2) {
                                 throw new IllegalArgumentException(Messages.format("awt.37", composite.getClass()));
                              }

                              int srcRGB = srcModel.getRGB(srcRaster.getDataElements(sx, sy, null));
                              dstModel.getRGB(dstRaster.getDataElements(x, y, null));
                              dstRaster.setDataElements(x, y, dstModel.getDataElements(srcRGB ^ 0 | 0xff000000, null));
                           } else {
                              // Each pixel goes through the colour models as packed ARGB, is
                              // blended, and is converted back into the destination's data
                              // elements.
                              int srcRGB = srcModel.getRGB(srcRaster.getDataElements(sx, sy, null));
                              int dstRGB = dstModel.getRGB(dstRaster.getDataElements(x, y, null));
                              dstRaster.setDataElements(x, y, dstModel.getDataElements(this.blendPixel(srcRGB, srcModel.isAlphaPremultiplied, dstRGB, dstModel.hasAlpha, dstModel.isAlphaPremultiplied, rule, alpha), null));
                           }
                        }

                        srcX += stepXx;
                        srcY += stepXy;
                     }

                     srcX += rowStepX;
                     srcY += rowStepY;
                  }
               }
            }

            // The dirty area is the transformed bounds cut down to a Rect built from the
            // destination's width and height, added whether or not any pixel was written.
            Rect drawnBounds = transformBounds(xform, new Rect(0, 0, width, height)).getBounds();
            dst.addDirtyRegion(new Rect(dst.width, dst.height).getBounds().intersection(drawnBounds));
            return;
         }

         // pure translation: copy with an integer offset
         double origin = 0;
         // The translation is truncated toward zero, e.g. 2.7 gives 2 and -2.7 gives -2.
         dx = (int)(xform.m02 + origin);
         dy = (int)(origin + xform.m12);
      } else {
         dx = 0;
      }

      // Type 0 arrives here with dx and dy both 0.
      this.blitRegion(src, dx, dy, dst, width, height, composite, clip);
   }

   /**
    * Copies a width by height block from the source origin to (dx, dy) on the destination, clamped
    * to both surfaces and limited to each clip rectangle in turn; both surfaces must be
    * ImageSurface instances.
    */
   public final void blitRegion(Surface src, int dx, int dy, Surface dst, int width, int height, Composite composite, ClipRegion clip) {
      int dstY = dy;
      int srcWidth = src.width;
      int srcHeight = src.height;
      ImageSurface srcSurface = (ImageSurface)src;
      ColorModel srcModel = srcSurface.colorModel;
      Raster srcRaster = srcSurface.raster;
      int dstWidth = dst.width;
      int dstHeight = dst.height;
      ImageSurface dstSurface = (ImageSurface)dst;
      ColorModel dstModel = dstSurface.colorModel;
      WritableRaster dstRaster = dstSurface.raster;
      int srcMaxX = srcWidth - 1;
      int srcMaxY = srcHeight - 1;
      int dstMaxX = dstWidth - 1;
      int dstMaxY = dstHeight - 1;
      int copyWidth;
      int srcX;
      int dstX;
      // A negative offset drops the part that would land left of or above the destination, e.g. dx
      // -3 with width 10 gives copyWidth 7 from source column 3 to destination column 0.
      if(dx < 0) {
         copyWidth = width + dx;
         srcX = 0 - dx;
         dstX = 0;
      } else {
         dstX = dx;
         copyWidth = width;
         srcX = 0;
      }

      int copyHeight;
      int srcY;
      if(dy < 0) {
         copyHeight = height + dy;
         srcY = 0 - dy;
         dstY = 0;
      } else {
         copyHeight = height;
         srcY = 0;
      }

      // Copying happens only when both start corners lie inside their surfaces; otherwise only the
      // dirty region is added.
      if(srcX <= srcMaxX && srcY <= srcMaxY && dstX <= dstMaxX && dstY <= dstMaxY) {
         // Clamps to the source's last column, e.g. width 8 (srcMaxX 7), srcX 3 and copyWidth 7: 3
         // + 7 > 7, so copyWidth becomes 5, covering columns 3 to 7.
         if(srcX + copyWidth > srcMaxX) {
            copyWidth = srcMaxX - srcX + 1;
         }

         if(srcY + copyHeight > srcMaxY) {
            copyHeight = srcMaxY - srcY + 1;
         }

         if(dstX + copyWidth > dstMaxX) {
            copyWidth = dstMaxX - dstX + 1;
         }

         if(dstY + copyHeight > dstMaxY) {
            copyHeight = dstMaxY - dstY + 1;
         }

         // After the clamps, a size of zero or less means there is nothing to copy.
         if(copyWidth > 0 && copyHeight > 0) {
            int[] rects;
            if(clip != null) {
               rects = clip.rects;
            } else {
               rects = new int[]{5, 0, 0, dstMaxX, dstMaxY};
            }

            int rule;
            boolean isAlpha;
            boolean isXor;
            float alpha;
            BlendContext context;
            if(composite instanceof AlphaComposite) {
               AlphaComposite alphaComposite = (AlphaComposite)composite;
               rule = alphaComposite.rule;
               alpha = alphaComposite.alpha;
               isAlpha = true;
               context = null;
               isXor = false;
            } else {
               if(composite instanceof XorComposite) {
                  Objects.requireNonNull((XorComposite)composite);
                  isXor = true;
                  context = null;
               } else {
                  // Only composites other than AlphaComposite and XorComposite get a context,
                  // which the non-alpha branch below reads.
                  context = composite.createContext(srcModel, dstModel);
                  isXor = false;
               }

               alpha = 0.0F;
               isAlpha = false;
               rule = 0;
            }

            int index = 1;

            while(index < rects[0]) {
               int left = rects[index];
               int top = rects[index + 1];
               int right = rects[index + 2];
               int bottom = rects[index + 3];
               int savedSrcY;
               // Clip rectangles that lie wholly outside the area from the copy start to the
               // destination's far edge are skipped.
               if(dstX <= right && dstY <= bottom && dstMaxX >= left && dstMaxY >= top) {
                  int fromX;
                  int spanWidth;
                  // A left clip edge inside the copy moves the source and destination starts by
                  // the same amount, e.g. dstX 2 and left 5 shift both by 3 and narrow the span by
                  // 3.
                  if(left > dstX) {
                     int shift = left - dstX;
                     spanWidth = copyWidth - shift;
                     fromX = srcX + shift;
                  } else {
                     left = dstX;
                     fromX = srcX;
                     spanWidth = copyWidth;
                  }

                  int spanHeight;
                  if(top > dstY) {
                     int shift = top - dstY;
                     spanHeight = copyHeight - shift;
                     // srcY itself is advanced for this rectangle, so its entry value is saved and
                     // restored at the end of the iteration, letting every clip rectangle start
                     // from the same source row.
                     savedSrcY = srcY;
                     srcY += shift;
                  } else {
                     savedSrcY = srcY;
                     top = dstY;
                     spanHeight = copyHeight;
                  }

                  // Limits the span to the inclusive right edge, e.g. left 5 and right 8 allow at
                  // most 4 columns.
                  if(left + spanWidth > right + 1) {
                     spanWidth = right - left + 1;
                  }

                  if(top + spanHeight > bottom + 1) {
                     spanHeight = bottom - top + 1;
                  }

                  // A span of zero or less width or height makes the loops below do nothing.
                  if(fromX <= srcMaxX && srcY <= srcMaxY) {
                     if(isAlpha) {
                        // The composite's alpha is rounded to 0..255 once per clip rectangle.
                        int alphaValue = (int)(255.0F * alpha + 0.5F);
                        int endY = spanHeight + srcY;

                        // top is used as the destination row and advances in step with srcY.
                        while(srcY < endY) {
                           int endX = fromX + spanWidth;
                           int x = left;
                           int sx = fromX;

                           while(sx < endX) {
                              int srcRGB = srcModel.getRGB(srcRaster.getDataElements(sx, srcY, null));
                              int dstRGB = dstModel.getRGB(dstRaster.getDataElements(x, top, null));
                              dstRaster.setDataElements(x, top, dstModel.getDataElements(this.blendPixel(srcRGB, srcModel.isAlphaPremultiplied, dstRGB, dstModel.hasAlpha, dstModel.isAlphaPremultiplied, rule, alphaValue), null));
                              ++sx;
                              ++x;
                           }

                           ++srcY;
                           ++top;
                        }
                     } else {
                        if(isXor) {
                           throw null;
                        }

                        // other composites: blit the clipped sub-rasters through the composite's context
                        Raster srcPart = srcRaster.createChild(fromX, srcY, spanWidth, spanHeight);
                        WritableRaster dstPart = dstRaster.createWritableChild(left, top, spanWidth, spanHeight);
                        // Both child rasters must suit the context's colour models, otherwise
                        // IllegalArgumentException is thrown before any pixel is written.
                        if(!context.srcColorModel.isCompatibleRaster(srcPart)) {
                           throw new IllegalArgumentException(Messages.get("awt.48"));
                        }

                        if(!context.dstColorModel.isCompatibleRaster(dstPart)) {
                           throw new IllegalArgumentException(Messages.get("awt.49"));
                        }

                        WritableRaster srcCopy;
                        // A source child that is not writable is copied into a PlainWritableRaster
                        // at origin 0, 0 so it can back an ImageSurface.
                        if(srcPart instanceof WritableRaster) {
                           srcCopy = (WritableRaster)srcPart;
                        } else {
                           PlainWritableRaster copy = new PlainWritableRaster(srcPart.sampleModel, new Point(0, 0));
                           srcCopy = copy;
                           copy.setRect(srcPart);
                        }

                        // The context's surfaces are replaced for every clip rectangle that
                        // reaches this branch.
                        context.srcSurface = new ImageSurface(context.srcColorModel, srcCopy);
                        context.dstSurface = new ImageSurface(context.dstColorModel, dstPart);
                        int minWidth = Math.min(srcPart.width, dstPart.width);
                        int minHeight = Math.min(srcPart.height, dstPart.height);
                        // Recurses with no offset, the smaller of the two sizes, no clip and the
                        // context's own composite.
                        CompositeBlitter.INSTANCE.blitRegion(context.srcSurface, 0, 0, context.dstSurface, minWidth, minHeight, context.composite, null);
                     }
                  }
               } else {
                  savedSrcY = srcY;
               }

               index += 4;
               // Restores the source row saved for this rectangle, undoing both the clip shift and
               // the row loop.
               srcY = savedSrcY;
            }
         }
      }

      // The dirty area is the requested rectangle at (dx, dy), not the clipped one, and it is
      // added even when nothing was copied.
      dst.addDirtyRegion(new Rect(dx, dy, width, height));
   }

   /**
    * The corners are taken at (x, y) and (x + width + 1, y + height + 1), transformed in place as
    * four points, and the bounds grow from the first corner to cover the rest; e.g. (0, 0, 4, 2)
    * gives corners up to (5, 3), and a scale of 2 gives bounds 0..10 by 0..6.
    */
   public static Rect2D transformBounds(Transform transform, Rect rect) {
      int x = rect.x;
      int y = rect.y;
      int width = rect.width;
      int height = rect.height;
      float[] corners = new float[8];
      float left = (float)x;
      float top = (float)y;
      float right = (float)(x + width + 1);
      float bottom = (float)(y + height + 1);
      corners[0] = left;
      corners[1] = top;
      corners[2] = right;
      corners[3] = top;
      corners[4] = right;
      corners[5] = bottom;
      corners[6] = left;
      corners[7] = bottom;
      transform.transform(corners, corners, 4);
      Rect2D bounds = new Rect2D.Float(corners[0], corners[1], 0.0F, 0.0F);
      bounds.add(corners[2], corners[3]);
      bounds.add(corners[4], corners[5]);
      bounds.add(corners[6], corners[7]);
      return bounds;
   }

   /**
    * Takes and returns packed ARGB; extraAlpha in 0..255 scales the source, and all blending is
    * done on premultiplied values.
    */
   public final int blendPixel(int src, boolean srcPremultiplied, int dst, boolean dstHasAlpha, boolean dstPremultiplied, int rule, int extraAlpha) {
      int opaque = 255;
      int srcAlpha = src >> 24 & 255;
      int srcRed = src >> 16 & 255;
      int srcGreen = src >> 8 & 255;
      int srcBlue = src & 255;
      int alphaS;
      int redS;
      int greenS;
      byte blueByte;
      // An already premultiplied source has all four channels scaled by extraAlpha.
      if(srcPremultiplied) {
         alphaS = mulTable[extraAlpha][srcAlpha] & 255;
         redS = mulTable[extraAlpha][srcRed] & 255;
         greenS = mulTable[extraAlpha][srcGreen] & 255;
         blueByte = mulTable[extraAlpha][srcBlue];
      } else {
         // premultiply the source colour by its scaled alpha
         alphaS = mulTable[extraAlpha][srcAlpha] & 255;
         // E.g. srcAlpha 255 and extraAlpha 128 give alphaS 128, and a red of 200 becomes
         // mulTable[128][200] = 100.
         redS = mulTable[alphaS][srcRed] & 255;
         greenS = mulTable[alphaS][srcGreen] & 255;
         blueByte = mulTable[alphaS][srcBlue];
      }

      int blueS = blueByte & 255;
      int dstAlpha = dst >> 24 & 255;
      int dstRed = dst >> 16 & 255;
      int dstGreen = dst >> 8 & 255;
      int dstBlue = dst & 255;
      // The destination is premultiplied too, so both sides are combined in the same form.
      if(!dstPremultiplied) {
         dstRed = mulTable[dstAlpha][dstRed] & 255;
         dstGreen = mulTable[dstAlpha][dstGreen] & 255;
         dstBlue = mulTable[dstAlpha][dstBlue] & 255;
      }

      // source and destination factors for the compositing rule
      int srcFactor = 0;
      int dstFactor;
      // Cases fall through in pairs; with sa as alphaS and da as dstAlpha, the (srcFactor,
      // dstFactor) pairs are: 2 (255, 0), 3 (255, 255-sa), 4 (255-da, 255), 5 (da, 0), 6 (0, sa),
      // 7 (255-da, 0), 8 (0, 255-sa), 9 (0, 255), 10 (da, 255-sa), 11 (255-da, sa), 12 (255-da,
      // 255-sa), and any other rule (0, 0), which gives an all-zero colour and alpha.
      switch(rule) {
      case 3:
         srcFactor = 255 - alphaS;
      case 2:
         dstFactor = srcFactor;
         srcFactor = 255;
         break;
      case 4:
         srcFactor = 255 - dstAlpha;
      case 9:
         dstFactor = 255;
         break;
      case 10:
         srcFactor = 255 - alphaS;
      case 5:
         dstFactor = srcFactor;
         srcFactor = dstAlpha;
         break;
      case 11:
         srcFactor = 255 - dstAlpha;
      case 6:
         dstFactor = alphaS;
         break;
      case 7:
         srcFactor = 255 - dstAlpha;
         dstFactor = 0;
         break;
      case 12:
         srcFactor = 255 - dstAlpha;
      case 8:
         dstFactor = 255 - alphaS;
         break;
      default:
         dstFactor = 0;
         break;
      }

      // Each channel is source times srcFactor plus destination times dstFactor, e.g. rule 3 with
      // sa 128, source red 100 and destination red 200 at da 255 gives 100 + mulTable[200][127] =
      // 100 + 100 = 200.
      int red = (mulTable[redS][srcFactor] & 255) + (mulTable[dstRed][dstFactor] & 255);
      int green = (mulTable[greenS][srcFactor] & 255) + (mulTable[dstGreen][dstFactor] & 255);
      int blue = (mulTable[blueS][srcFactor] & 255) + (mulTable[dstBlue][dstFactor] & 255);
      int alpha = (mulTable[alphaS][srcFactor] & 255) + (mulTable[dstAlpha][dstFactor] & 255);
      // Straight-colour destinations are divided back out through divTable, e.g. alpha 128 and red
      // 64 give 128; alpha 255 is skipped because it would change nothing, and row 0 of divTable
      // is never filled, so alpha 0 yields zero colour.
      if(!dstPremultiplied && alpha != 255) {
         red = divTable[alpha][red] & 255;
         green = divTable[alpha][green] & 255;
         blue = divTable[alpha][blue] & 255;
      }

      // A destination without alpha always gets alpha 255.
      return blue | ((dstHasAlpha ? alpha : opaque) << 24 | red << 16 | green << 8);
   }

   static {
      // E.g. row 128 and column 128 give 128 * 128 / 255 + 0.5 = 64.75, stored as 64.
      for(int row = 0; row < 256; ++row) {
         for(int col = 0; col < 256; ++col) {
            byte[] products = mulTable[row];
            float rowValue = (float)row;
            float colValue = (float)col;
            float product = (rowValue * colValue / 255.0F + 0.5F);
            products[col] = (byte) product;
         }
      }

      // Row 0 is left all zero; for a dividend below the divisor the quotient is rounded, e.g. 64
      // over 128 gives 128.
      for(int divisor = 1; divisor < 256; ++divisor) {
         for(int dividend = 0; dividend < divisor; ++dividend) {
            byte[] quotients = divTable[divisor];
            float dividendValue = (float)dividend;
            float scaled = (dividendValue / 255.0F);
            float divisorValue = (float)divisor;
            quotients[dividend] = (byte) ((scaled / (divisorValue / 255.0F)) * 255.0F + 0.5F);
         }

         // Stored as the byte -1, which the & 255 in blendPixel reads back as 255.
         for(int dividend = divisor; dividend < 256; ++dividend) {
            divTable[divisor][dividend] = -1;
         }
      }

      // Created last, so the tables are complete before the shared instance exists.
      INSTANCE = new CompositeBlitter();
   }
}
