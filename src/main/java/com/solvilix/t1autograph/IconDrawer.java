/*
 * Renders three fixed vector images onto an Android Canvas: a black banner, a logo in a
 * caller-given colour, and a lock with a drop shadow. Each draw method first calls fitRect to
 * place its view box inside the caller's bounds according to a ScaleMode. It then translates and
 * scales the canvas so the hard-coded path coordinates can be written in view-box units. Paints,
 * paths and rectangles live in static nested holder classes and are reused by every call, so each
 * path is reset and each paint reset or overwritten before it is used. Every canvas.save or
 * saveLayer is matched by a restore, so the caller's canvas state is the same after each draw.
 */
package com.solvilix.t1autograph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.Stack;

// Draws the signature banner, logo and lock icons.
class IconDrawer {

  private static Bitmap bitmap;

  ////////////////////////////////////////////////////////////////////////////////////////////////////

  public enum ScaleMode {
    /**
     * AspectFit scales evenly until the whole source fits inside the destination, and AspectFill
     * scales evenly until it covers the destination. Stretch takes the destination as is, and
     * Center keeps the source at its own size; every mode centres the result on the destination.
     */
    AspectFit,
    AspectFill,
    Stretch,
    Center,
  }

  // Scales the source rectangle frame to fit within a destination rectangle frame, without having
  // to concern oneself with the details of the proportions.
  public static void fitRect(ScaleMode scaleMode, RectF srcFrame, RectF dstFrame, RectF outFrame) {

    // When the frames are already equal, or dstFrame is null, the output is a copy of the source.
    // A null dstFrame reaches the else branch because RectF.equals returns false for null and the
    // second test then fails. srcFrame and outFrame themselves must be non-null.
    if (srcFrame.equals(dstFrame) == false && dstFrame != null) {

      switch (scaleMode) {
        case Stretch:
          // Stretch copies the destination outright, so callers dividing by the source size get
          // different factors on the two axes when proportions differ.
          outFrame.set(dstFrame);
          break;
        case AspectFill:
        case AspectFit:
        case Center:
          // Destination-to-source ratio per axis; abs keeps each ratio positive even if a
          // rectangle is inverted (right < left or bottom < top).
          float fitScaleX = Math.abs(dstFrame.width() / srcFrame.width());
          float fitScaleY = Math.abs(dstFrame.height() / srcFrame.height());
          float fitScale = 0;
          switch (scaleMode) {
            case AspectFill:
              // The larger ratio covers the destination on both axes and overflows on one.
              // Example: a 472 x 38 source into 236 x 100 gives ratios 0.5 and about 2.63, so
              // AspectFill uses 2.63 and produces roughly 1242 x 100.
              fitScale = Math.max(fitScaleX, fitScaleY);
              break;
            case AspectFit:
              // The smaller ratio makes the whole source fit; in the same example 0.5 gives 236 x
              // 19.
              fitScale = Math.min(fitScaleX, fitScaleY);
              break;
            case Center:
              // The source keeps its own size, which may overflow or underfill the destination.
              fitScale = 1;
              break;
            default:
              break;
          }
          float fitWidth = Math.abs(srcFrame.width() * fitScale);
          float fitHeight = Math.abs(srcFrame.height() * fitScale);
          // The scaled size is centred on the destination centre. Continuing the AspectFit example
          // with a destination of (0, 0, 236, 100), the centre is (118, 50), so the output is (0,
          // 40.5, 236, 59.5).
          outFrame.set(dstFrame.centerX() - fitWidth / 2,
              dstFrame.centerY() - fitHeight / 2,
              dstFrame.centerX() + fitWidth / 2,
              dstFrame.centerY() + fitHeight / 2);
          break;
        default:
          break;
      }
    } else {
      outFrame.set(srcFrame);
    }
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////

  private static class BannerCache {
    /**
     * Static so that every drawBanner call reuses one Paint and the same Path and RectF objects
     * instead of allocating them per draw; each one is reset or overwritten before use.
     */
    private static Paint bannerPaint = new Paint();
    /**
     * View box of the banner artwork: every coordinate below is in these 472 x 38 units, and this
     * is the source frame passed to fitRect.
     */
    private static RectF bannerViewBox = new RectF(0, 0, 472, 38);

    /**
     * Receives the fitted destination frame from fitRect, so its value only holds until the next
     * drawBanner call.
     */
    private static RectF bannerBoundsA = new RectF();
    private static RectF bannerBoundsB = new RectF();
    private static Path bannerPathA = new Path();
    private static RectF bannerBoundsC = new RectF();
    private static Path bannerPathB = new Path();
    private static RectF bannerBoundsD = new RectF();
    private static Path bannerPathC = new Path();
    private static RectF bannerBoundsE = new RectF();
    private static Path bannerPathD = new Path();
    private static RectF bannerBoundsF = new RectF();
    private static Path bannerPathE = new Path();
    private static RectF bannerBoundsG = new RectF();
    private static Path bannerPathF = new Path();
    private static RectF bannerBoundsH = new RectF();
    private static Path bannerPathG = new Path();
  }

  /***
   * Draws the banner into the specified bounds; using the desired SVG scale mode.
   *
   * @param canvas    the graphics context to draw.
   * @param bounds    bounds in which to draw the banner.
   * @param scaleMode how to scale the banner.
   */
  public static void drawBanner(Canvas canvas, RectF bounds, ScaleMode scaleMode) {

    // aliases for readability.
    Paint sharedPaint = BannerCache.bannerPaint;
    // Opaque black. The banner colour is fixed here, whereas drawLogo and drawLock take theirs as
    // a parameter.
    int color = Color.argb(255, 0, 0, 0);
    {
      // define an origin
      canvas.save();

      // determine destination bounds
      RectF dstLogoBounds = BannerCache.bannerBoundsA;
      fitRect(scaleMode, BannerCache.bannerViewBox, bounds, dstLogoBounds);

      // Translating first and then scaling maps view-box point (x, y) to (left + x * sx, top + y *
      // sy). Reversing the order would scale the offset as well. With AspectFit and bounds 236
      // wide, both factors are 236 / 472 = 0.5.
      canvas.translate(dstLogoBounds.left, dstLogoBounds.top);
      canvas.scale(dstLogoBounds.width() / BannerCache.bannerViewBox.width(),
          dstLogoBounds.height() / BannerCache.bannerViewBox.height());

      // Records only the extent of the path built next; the drawing uses the path itself.
      BannerCache.bannerBoundsB.set(23.72f, 9.89f, 31.79f, 17.95f);

      // create the SVG path data, in local coordinates
      Path bannerPathA = BannerCache.bannerPathA;
      // Without reset, each call would append another copy of the contour to this static path.
      bannerPathA.reset();
      // Paths A to D are four quadrilaterals around the small diamond drawn as path E. Each one
      // shares two of the diamond's corners (23.72, 15.22), (26.46, 17.95), (23.72, 20.69) and
      // (20.99, 17.95).
      bannerPathA.moveTo(23.72f, 15.22f);
      bannerPathA.lineTo(29.06f, 9.89f);
      bannerPathA.lineTo(31.79f, 12.62f);
      bannerPathA.lineTo(26.46f, 17.95f);
      bannerPathA.lineTo(23.72f, 15.22f);
      bannerPathA.close();

      // The paint still carries settings from the previous draw, so reset clears them before
      // flags, style and colour are set again; the same four steps come before every drawPath
      // here.
      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathA, sharedPaint);

      BannerCache.bannerBoundsC.set(15.66f, 17.95f, 23.72f, 26.02f);

      // create the SVG path data, in local coordinates
      Path bannerPathB = BannerCache.bannerPathB;
      bannerPathB.reset();
      bannerPathB.moveTo(18.39f, 26.02f);
      bannerPathB.lineTo(15.66f, 23.28f);
      bannerPathB.lineTo(20.99f, 17.95f);
      bannerPathB.lineTo(23.72f, 20.69f);
      bannerPathB.lineTo(18.39f, 26.02f);
      bannerPathB.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathB, sharedPaint);

      BannerCache.bannerBoundsD.set(23.72f, 17.95f, 31.79f, 26.02f);

      // create the SVG path data, in local coordinates
      Path bannerPathC = BannerCache.bannerPathC;
      bannerPathC.reset();
      bannerPathC.moveTo(31.79f, 23.29f);
      bannerPathC.lineTo(29.06f, 26.02f);
      bannerPathC.lineTo(23.72f, 20.69f);
      bannerPathC.lineTo(26.46f, 17.95f);
      bannerPathC.lineTo(31.79f, 23.29f);
      bannerPathC.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathC, sharedPaint);

      BannerCache.bannerBoundsE.set(15.66f, 9.89f, 23.72f, 17.95f);

      // create the SVG path data, in local coordinates
      Path bannerPathD = BannerCache.bannerPathD;
      bannerPathD.reset();
      bannerPathD.moveTo(15.66f, 12.62f);
      bannerPathD.lineTo(18.39f, 9.89f);
      bannerPathD.lineTo(23.72f, 15.22f);
      bannerPathD.lineTo(20.99f, 17.95f);
      bannerPathD.lineTo(15.66f, 12.62f);
      bannerPathD.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathD, sharedPaint);

      BannerCache.bannerBoundsF.set(20.99f, 15.22f, 26.46f, 20.69f);

      // create the SVG path data, in local coordinates
      Path bannerPathE = BannerCache.bannerPathE;
      bannerPathE.reset();
      // The central diamond, centred on (23.72, 17.95), with half-diagonals of about 2.73 units.
      bannerPathE.moveTo(23.72f, 20.69f);
      bannerPathE.lineTo(20.99f, 17.95f);
      bannerPathE.lineTo(23.72f, 15.22f);
      bannerPathE.lineTo(26.46f, 17.95f);
      bannerPathE.lineTo(23.72f, 20.69f);
      bannerPathE.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathE, sharedPaint);

      BannerCache.bannerBoundsG.set(20.99f, 15.22f, 26.46f, 20.69f);

      // create the SVG path data, in local coordinates
      Path bannerPathF = BannerCache.bannerPathF;
      bannerPathF.reset();
      bannerPathF.moveTo(23.72f, 20.69f);
      bannerPathF.lineTo(20.99f, 17.95f);
      bannerPathF.lineTo(23.72f, 15.22f);
      bannerPathF.lineTo(26.46f, 17.95f);
      bannerPathF.lineTo(23.72f, 20.69f);
      bannerPathF.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathF, sharedPaint);

      BannerCache.bannerBoundsH.set(44.38f, 26.02f, 450.38f, 26.02f);

      // create the SVG path data, in local coordinates
      Path bannerPathG = BannerCache.bannerPathG;
      bannerPathG.reset();
      // An open horizontal line from x 44.38 to 450.38 at y 26.02, level with the bottom edge of
      // paths B and C.
      bannerPathG.moveTo(44.38f, 26.02f);
      bannerPathG.lineTo(450.38f, 26.02f);

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathG, sharedPaint);


      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      // The stroke width is in view-box units because the canvas is already scaled. At a 0.5 fit
      // the 2-unit line renders about 1 pixel thick, and under Stretch its thickness follows the
      // vertical factor.
      sharedPaint.setStrokeWidth(2);
      // This save and restore wrap only the stroke and change no transform, so the line uses the
      // same mapping as the fills.
      canvas.save();

      sharedPaint.setStyle(Paint.Style.STROKE);
      sharedPaint.setColor(color);
      canvas.drawPath(bannerPathG, sharedPaint);
      canvas.restore();

      // Matches the save at the start, undoing the translate and scale so the caller's canvas is
      // left unchanged.
      canvas.restore();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////

  private static class LogoCache {
    /**
     * Static holders reused by every drawLogo call, in the same way as BannerCache.
     */
    private static Paint logoPaint = new Paint();
    /**
     * The logo lives in a 700 x 350 box. Fitted with AspectFit into a 350 x 350 area, the factor
     * is min(0.5, 1) = 0.5, which gives a 350 x 175 logo with its top at 87.5.
     */
    private static RectF logoViewBox = new RectF(0, 0, 700, 350);

    private static RectF logoBoundsA = new RectF();
    private static RectF logoBoundsB = new RectF();
    private static Path logoPathA = new Path();
    private static RectF logoBoundsC = new RectF();
    private static Path logoPathB = new Path();
    private static RectF logoBoundsD = new RectF();
    private static Path logoPathC = new Path();
    private static RectF logoBoundsE = new RectF();
    private static Path logoPathD = new Path();
    private static RectF logoBoundsF = new RectF();
    private static Path logoPathE = new Path();
    private static RectF logoBoundsG = new RectF();
    private static Path logoPathF = new Path();
    private static RectF logoBoundsH = new RectF();
    private static Path logoPathG = new Path();
    private static RectF logoBoundsI = new RectF();
    private static Path logoPathH = new Path();
    private static RectF logoBoundsJ = new RectF();
    private static Path logoPathI = new Path();
    private static RectF logoBoundsK = new RectF();
    private static Path logoPathJ = new Path();
    private static RectF logoBoundsL = new RectF();
    private static Path logoPathK = new Path();
  }

  /***
   * Draws the logo into the specified bounds; using the desired SVG scale mode.
   *
   * @param canvas the graphics context to draw.
   * @param bounds bounds in which to draw the logo.
   * @param scaleMode how to scale the logo.
   */
  public static void drawLogo(Canvas canvas, RectF bounds, ScaleMode scaleMode, int color) {

    // aliases for readability.
    Paint sharedPaint = LogoCache.logoPaint;
    {
      // define an origin
      canvas.save();

      // determine destination bounds
      RectF dstLogoBounds = LogoCache.logoBoundsA;
      // Same mapping as in drawBanner, with the 700 x 350 view box as the source and logoBoundsA
      // as the output.
      fitRect(scaleMode, LogoCache.logoViewBox, bounds, dstLogoBounds);

      canvas.translate(dstLogoBounds.left, dstLogoBounds.top);
      canvas.scale(dstLogoBounds.width() / LogoCache.logoViewBox.width(),
          dstLogoBounds.height() / LogoCache.logoViewBox.height());

      LogoCache.logoBoundsB.set(140.48f, 27.81f, 410.64f, 318.24f);

      // create the SVG path data, in local coordinates
      Path logoPathA = LogoCache.logoPathA;
      logoPathA.reset();
      // Two closed contours: an upper band between two arcs ending near y 119, and a lower band
      // starting near y 227. The row of shapes drawn next sits between them, from y 141.69 to
      // 204.65.
      logoPathA.moveTo(275.57f, 49.22f);
      logoPathA.cubicTo(322.8f, 49.22f, 366.56f, 76.6f, 387.19f, 119.02f);
      logoPathA.lineTo(410.64f, 119.02f);
      logoPathA.cubicTo(388.4f, 63.55f, 335.54f, 27.81f, 275.57f, 27.81f);
      logoPathA.cubicTo(215.97f, 27.81f, 163.24f, 63.25f, 140.81f, 118.25f);
      logoPathA.lineTo(164.34f, 118.25f);
      logoPathA.cubicTo(185.41f, 75.66f, 227.97f, 49.22f, 275.57f, 49.22f);
      logoPathA.close();
      logoPathA.moveTo(410.42f, 227.62f);
      logoPathA.lineTo(386.91f, 227.62f);
      logoPathA.cubicTo(365.86f, 270.32f, 323.25f, 296.83f, 275.57f, 296.83f);
      logoPathA.cubicTo(228.31f, 296.83f, 184.57f, 269.44f, 163.94f, 227.01f);
      logoPathA.lineTo(140.48f, 227.01f);
      logoPathA.cubicTo(162.72f, 282.48f, 215.58f, 318.24f, 275.57f, 318.24f);
      logoPathA.cubicTo(335.26f, 318.24f, 388.02f, 282.72f, 410.42f, 227.62f);
      logoPathA.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathA, sharedPaint);

      LogoCache.logoBoundsC.set(38.04f, 141.96f, 87.46f, 203.63f);

      // create the SVG path data, in local coordinates
      Path logoPathB = LogoCache.logoPathB;
      logoPathB.reset();
      // A T-shaped polygon: a bar from x 38.04 to 87.46 across the top and a stem from x 56.02 to
      // 69.47 reaching down to y 203.63.
      logoPathB.moveTo(87.46f, 152.7f);
      logoPathB.lineTo(87.46f, 141.96f);
      logoPathB.lineTo(38.04f, 141.96f);
      logoPathB.lineTo(38.04f, 152.7f);
      logoPathB.lineTo(56.02f, 152.7f);
      logoPathB.lineTo(56.02f, 203.63f);
      logoPathB.lineTo(69.47f, 203.63f);
      logoPathB.lineTo(69.47f, 152.7f);
      logoPathB.lineTo(87.46f, 152.7f);
      logoPathB.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathB, sharedPaint);

      LogoCache.logoBoundsD.set(151.33f, 142.04f, 203.47f, 203.63f);

      // create the SVG path data, in local coordinates
      Path logoPathC = LogoCache.logoPathC;
      logoPathC.reset();
      // An arch: a left leg from x 151.33 to 164.11 and a right leg from 190.7 to 203.47, joined
      // by a curved top.
      logoPathC.moveTo(196.7f, 148.2f);
      logoPathC.cubicTo(192.25f, 144.21f, 186.07f, 142.04f, 179.09f, 142.04f);
      logoPathC.cubicTo(179.09f, 142.04f, 179.09f, 142.04f, 179.09f, 142.04f);
      logoPathC.lineTo(179.09f, 142.04f);
      logoPathC.lineTo(151.33f, 142.04f);
      logoPathC.lineTo(151.33f, 203.63f);
      logoPathC.lineTo(164.11f, 203.63f);
      logoPathC.lineTo(164.11f, 153.23f);
      logoPathC.cubicTo(164.11f, 153.23f, 178.83f, 153.23f, 179.09f, 153.23f);
      logoPathC.cubicTo(186.35f, 153.23f, 190.7f, 157.12f, 190.7f, 163.53f);
      logoPathC.lineTo(190.7f, 203.63f);
      logoPathC.lineTo(203.47f, 203.63f);
      logoPathC.lineTo(203.47f, 163.79f);
      logoPathC.cubicTo(203.47f, 157.63f, 201.07f, 152.1f, 196.7f, 148.2f);
      logoPathC.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathC, sharedPaint);

      LogoCache.logoBoundsE.set(96.73f, 141.69f, 140.03f, 204.65f);

      // create the SVG path data, in local coordinates
      Path logoPathD = LogoCache.logoPathD;
      logoPathD.reset();
      // One contour with bars reaching right at y 141.69 to 153.48, 167.55 to 178.72 and 192.87 to
      // 204.65, all joined by a rounded spine on the left.
      logoPathD.moveTo(109.05f, 167.55f);
      logoPathD.lineTo(135.27f, 167.55f);
      logoPathD.lineTo(135.27f, 178.72f);
      logoPathD.lineTo(109.05f, 178.72f);
      logoPathD.lineTo(109.05f, 184.79f);
      logoPathD.cubicTo(109.05f, 190.6f, 111.38f, 192.87f, 117.26f, 192.87f);
      logoPathD.lineTo(140.03f, 192.87f);
      logoPathD.lineTo(140.03f, 204.65f);
      logoPathD.lineTo(117.17f, 204.65f);
      logoPathD.cubicTo(103.82f, 204.65f, 96.73f, 196.7f, 96.73f, 184.61f);
      logoPathD.lineTo(96.73f, 161.75f);
      logoPathD.cubicTo(96.73f, 149.67f, 103.82f, 141.69f, 117.17f, 141.69f);
      logoPathD.lineTo(140.03f, 141.69f);
      logoPathD.lineTo(140.03f, 153.48f);
      logoPathD.lineTo(117.26f, 153.48f);
      logoPathD.cubicTo(111.38f, 153.48f, 109.05f, 155.66f, 109.05f, 161.47f);
      logoPathD.lineTo(109.05f, 167.55f);
      logoPathD.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathD, sharedPaint);

      LogoCache.logoBoundsF.set(347.08f, 142.41f, 402.13f, 204.11f);

      // create the SVG path data, in local coordinates
      Path logoPathE = LogoCache.logoPathE;
      logoPathE.reset();
      // The outer contour runs opposite to the inner one started below. Under the default winding
      // fill, the region from x 360.6 to about 388.58 therefore stays empty instead of being
      // filled.
      logoPathE.moveTo(395.09f, 148.3f);
      logoPathE.cubicTo(390.53f, 144.24f, 384.01f, 142.41f, 376.79f, 142.41f);
      logoPathE.lineTo(347.08f, 142.41f);
      logoPathE.lineTo(347.08f, 204.11f);
      logoPathE.lineTo(376.79f, 204.11f);
      logoPathE.cubicTo(384.01f, 204.11f, 390.53f, 202.3f, 395.09f, 198.21f);
      logoPathE.cubicTo(402.87f, 191.29f, 402.11f, 182.27f, 402.11f, 173.01f);
      logoPathE.cubicTo(402.11f, 163.73f, 402.87f, 155.24f, 395.09f, 148.3f);
      logoPathE.close();
      logoPathE.moveTo(385.66f, 189.56f);
      logoPathE.cubicTo(383.32f, 192.06f, 380.21f, 193.37f, 375.54f, 193.37f);
      logoPathE.lineTo(360.6f, 193.37f);
      logoPathE.lineTo(360.6f, 153.17f);
      logoPathE.lineTo(375.54f, 153.17f);
      logoPathE.cubicTo(380.21f, 153.17f, 383.32f, 154.47f, 385.66f, 156.98f);
      logoPathE.cubicTo(388.19f, 159.75f, 388.58f, 163.64f, 388.58f, 173.01f);
      logoPathE.cubicTo(388.58f, 182.37f, 388.19f, 186.78f, 385.66f, 189.56f);
      logoPathE.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathE, sharedPaint);

      LogoCache.logoBoundsG.set(527.48f, 142.41f, 540.92f, 204.11f);

      // create the SVG path data, in local coordinates
      Path logoPathF = LogoCache.logoPathF;
      logoPathF.reset();
      // The rectangle corners are read from logoBoundsG, so the set call above must stay before
      // these lines. This is the one bounds field here that the drawing itself depends on.
      logoPathF.moveTo(LogoCache.logoBoundsG.left, LogoCache.logoBoundsG.top);
      logoPathF.lineTo(LogoCache.logoBoundsG.right, LogoCache.logoBoundsG.top);
      logoPathF.lineTo(LogoCache.logoBoundsG.right, LogoCache.logoBoundsG.bottom);
      logoPathF.lineTo(LogoCache.logoBoundsG.left, LogoCache.logoBoundsG.bottom);
      logoPathF.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathF, sharedPaint);

      LogoCache.logoBoundsH.set(554.06f, 142.11f, 604.78f, 204.4f);

      // create the SVG path data, in local coordinates
      Path logoPathG = LogoCache.logoPathG;
      logoPathG.reset();
      // A single contour with a notch cut in from the right between y 169.82 and 179.8, and an
      // inner curve around an open centre near x 567 to 591.
      logoPathG.moveTo(604.78f, 178.77f);
      logoPathG.lineTo(604.78f, 169.82f);
      logoPathG.lineTo(579.09f, 169.82f);
      logoPathG.lineTo(579.09f, 179.8f);
      logoPathG.lineTo(591.59f, 179.8f);
      logoPathG.lineTo(591.59f, 182.12f);
      logoPathG.cubicTo(591.59f, 185.31f, 590.74f, 188.06f, 588.54f, 190.28f);
      logoPathG.cubicTo(586.35f, 192.45f, 583.09f, 193.74f, 579.09f, 193.74f);
      logoPathG.cubicTo(575.45f, 193.74f, 572.5f, 192.54f, 570.57f, 190.56f);
      logoPathG.cubicTo(568.0f, 187.97f, 567.33f, 185.04f, 567.33f, 173.26f);
      logoPathG.cubicTo(567.33f, 161.47f, 568.0f, 158.63f, 570.57f, 156.05f);
      logoPathG.cubicTo(572.5f, 154.07f, 575.45f, 152.77f, 579.09f, 152.77f);
      logoPathG.cubicTo(585.86f, 152.77f, 589.78f, 155.97f, 591.3f, 161.73f);
      logoPathG.lineTo(604.68f, 161.73f);
      logoPathG.cubicTo(602.86f, 151.4f, 594.84f, 142.11f, 579.09f, 142.11f);
      logoPathG.cubicTo(571.44f, 142.11f, 565.51f, 144.52f, 560.73f, 148.82f);
      logoPathG.cubicTo(553.86f, 155.01f, 554.06f, 162.68f, 554.06f, 173.26f);
      logoPathG.cubicTo(554.06f, 183.84f, 553.86f, 191.5f, 560.73f, 197.69f);
      logoPathG.cubicTo(565.51f, 202.0f, 571.62f, 204.4f, 579.09f, 204.4f);
      logoPathG.cubicTo(586.35f, 204.4f, 592.84f, 202.52f, 598.29f, 197.43f);
      logoPathG.cubicTo(603.06f, 192.97f, 604.78f, 187.63f, 604.78f, 178.77f);
      logoPathG.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathG, sharedPaint);

      LogoCache.logoBoundsI.set(619.61f, 142.25f, 671.68f, 203.83f);

      // create the SVG path data, in local coordinates
      Path logoPathH = LogoCache.logoPathH;
      logoPathH.reset();
      // The same arch construction as path C, placed from x 619.61 to 671.68.
      logoPathH.moveTo(664.93f, 148.41f);
      logoPathH.cubicTo(660.48f, 144.43f, 654.29f, 142.26f, 647.34f, 142.26f);
      logoPathH.lineTo(647.34f, 142.26f);
      logoPathH.lineTo(647.34f, 142.25f);
      logoPathH.lineTo(619.61f, 142.25f);
      logoPathH.lineTo(619.66f, 203.83f);
      logoPathH.lineTo(632.4f, 203.83f);
      logoPathH.lineTo(632.39f, 153.44f);
      logoPathH.cubicTo(632.39f, 153.44f, 647.07f, 153.43f, 647.34f, 153.43f);
      logoPathH.cubicTo(654.59f, 153.43f, 658.94f, 157.33f, 658.94f, 163.73f);
      logoPathH.lineTo(658.94f, 203.83f);
      logoPathH.lineTo(671.68f, 203.83f);
      logoPathH.lineTo(671.68f, 164.0f);
      logoPathH.cubicTo(671.68f, 157.85f, 669.25f, 152.3f, 664.93f, 148.41f);
      logoPathH.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathH, sharedPaint);

      LogoCache.logoBoundsJ.set(467.47f, 141.86f, 515.37f, 204.55f);

      // create the SVG path data, in local coordinates
      Path logoPathI = LogoCache.logoPathI;
      logoPathI.reset();
      // One contour of stacked curves running between y 141.86 and 204.55 and between x 467.47 and
      // 515.37.
      logoPathI.moveTo(510.06f, 172.79f);
      logoPathI.cubicTo(507.15f, 170.35f, 503.2f, 168.8f, 496.92f, 168.02f);
      logoPathI.lineTo(488.83f, 166.98f);
      logoPathI.cubicTo(486.02f, 166.63f, 483.79f, 165.68f, 482.44f, 164.55f);
      logoPathI.cubicTo(480.99f, 163.34f, 480.41f, 161.69f, 480.41f, 160.14f);
      logoPathI.cubicTo(480.41f, 155.89f, 485.58f, 152.39f, 492.73f, 152.39f);
      logoPathI.lineTo(492.73f, 152.39f);
      logoPathI.cubicTo(493.0f, 152.39f, 493.23f, 152.4f, 493.48f, 152.41f);
      logoPathI.cubicTo(493.48f, 152.4f, 493.48f, 152.38f, 493.5f, 152.38f);
      logoPathI.cubicTo(503.19f, 152.38f, 509.58f, 155.45f, 510.06f, 155.7f);
      logoPathI.lineTo(510.06f, 145.25f);
      logoPathI.cubicTo(505.79f, 143.03f, 501.64f, 141.86f, 491.97f, 141.86f);
      logoPathI.cubicTo(477.07f, 141.86f, 467.47f, 149.57f, 467.47f, 160.57f);
      logoPathI.cubicTo(467.47f, 165.77f, 469.11f, 169.75f, 472.4f, 172.69f);
      logoPathI.cubicTo(475.49f, 175.38f, 479.84f, 177.02f, 485.73f, 177.81f);
      logoPathI.lineTo(494.03f, 178.84f);
      logoPathI.cubicTo(497.22f, 179.28f, 498.75f, 179.87f, 500.11f, 181.01f);
      logoPathI.cubicTo(501.56f, 182.21f, 502.24f, 184.04f, 502.24f, 186.2f);
      logoPathI.cubicTo(502.24f, 191.13f, 496.95f, 194.01f, 489.03f, 194.01f);
      logoPathI.lineTo(489.06f, 194.03f);
      logoPathI.cubicTo(478.16f, 194.03f, 473.92f, 192.2f, 470.39f, 190.42f);
      logoPathI.lineTo(470.39f, 201.17f);
      logoPathI.cubicTo(474.64f, 203.39f, 482.92f, 204.54f, 489.59f, 204.54f);
      logoPathI.lineTo(489.88f, 204.55f);
      logoPathI.cubicTo(504.26f, 204.55f, 515.37f, 197.8f, 515.37f, 185.85f);
      logoPathI.cubicTo(515.37f, 180.4f, 513.73f, 175.9f, 510.06f, 172.79f);
      logoPathI.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathI, sharedPaint);

      LogoCache.logoBoundsK.set(413.44f, 141.69f, 456.11f, 204.65f);

      // create the SVG path data, in local coordinates
      Path logoPathJ = LogoCache.logoPathJ;
      logoPathJ.reset();
      // The same construction as path D, placed from x 413.44 to 456.11.
      logoPathJ.moveTo(425.58f, 167.55f);
      logoPathJ.lineTo(451.42f, 167.55f);
      logoPathJ.lineTo(451.42f, 178.72f);
      logoPathJ.lineTo(425.58f, 178.72f);
      logoPathJ.lineTo(425.58f, 184.79f);
      logoPathJ.cubicTo(425.58f, 190.6f, 427.87f, 192.87f, 433.68f, 192.87f);
      logoPathJ.lineTo(456.11f, 192.87f);
      logoPathJ.lineTo(456.11f, 204.65f);
      logoPathJ.lineTo(433.59f, 204.65f);
      logoPathJ.cubicTo(420.42f, 204.65f, 413.44f, 196.7f, 413.44f, 184.61f);
      logoPathJ.lineTo(413.44f, 161.75f);
      logoPathJ.cubicTo(413.44f, 149.67f, 420.42f, 141.69f, 433.59f, 141.69f);
      logoPathJ.lineTo(456.11f, 141.69f);
      logoPathJ.lineTo(456.11f, 153.48f);
      logoPathJ.lineTo(433.68f, 153.48f);
      logoPathJ.cubicTo(427.87f, 153.48f, 425.58f, 155.66f, 425.58f, 161.47f);
      logoPathJ.lineTo(425.58f, 167.55f);
      logoPathJ.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathJ, sharedPaint);

      LogoCache.logoBoundsL.set(238.37f, 84.53f, 292.65f, 261.14f);

      // create the SVG path data, in local coordinates
      Path logoPathK = LogoCache.logoPathK;
      logoPathK.reset();
      // A column from y 84.53 to 261.14 with a step reaching left to x 238.37 at the top. It sits
      // near the horizontal centre of the ring drawn as path A.
      logoPathK.moveTo(292.65f, 261.14f);
      logoPathK.lineTo(258.86f, 261.14f);
      logoPathK.lineTo(258.86f, 115.83f);
      logoPathK.lineTo(238.37f, 115.83f);
      logoPathK.lineTo(238.37f, 84.53f);
      logoPathK.lineTo(292.65f, 84.53f);
      logoPathK.lineTo(292.65f, 261.14f);
      logoPathK.close();

      sharedPaint.reset();
      sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      sharedPaint.setStyle(Paint.Style.FILL);
      sharedPaint.setColor(color);
      canvas.drawPath(logoPathK, sharedPaint);
      // Matches the save at the start, restoring the caller's transform.
      canvas.restore();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////

  @SuppressWarnings("unused")
  private static class LockIconCache {
    /**
     * iconPaint fills the lock, layerPaint serves as the shadow mask and layer paint, and
     * shadowSpec is reconfigured on each call.
     */
    private static Paint iconPaint = new Paint();
    private static Paint layerPaint = new Paint();
    private static BlurShadow shadowSpec = new BlurShadow();
    /**
     * Source frame for fitRect. The path only spans 0 to 15 by 0 to 20 of these 17 x 22 units,
     * which leaves a 2-unit margin on the right and bottom of the fitted area.
     */
    private static RectF lockBounds = new RectF(0, 0, 17, 22);
    private static RectF lockDstBounds = new RectF();
    private static RectF lockSrcBounds = new RectF();
    private static Path lockPath = new Path();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////

  private static class SrcInModeHolder {
    /**
     * The holder class is initialised on first access, so the xfermode is created only once the
     * lock is drawn. SRC_IN keeps incoming pixels only where the layer beneath has coverage,
     * scaled by that layer's alpha.
     */
    static PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
  }

  /***
   * Draws a lock into the specified bounds; using the desired SVG scale mode.
   *
   * @param canvas    the graphics context to draw.
   * @param bounds    bounds in which to draw the lock.
   * @param scaleMode how to scale the lock.
   */
  @SuppressWarnings("SameParameterValue")
  public static void drawLock(Canvas canvas, RectF bounds, ScaleMode scaleMode, int color, int shadowColor) {

    // Keeps a parallel record of transforms, one entry per canvas save. It starts from identity
    // and is never given the fit translate and scale below, so it holds only transforms applied
    // after them. Each push must be paired with a pop beside its canvas.restore.
    Stack<Matrix> matrixStack = new Stack<Matrix>();
    matrixStack.push(new Matrix());

    Paint sharedPaint = LockIconCache.iconPaint;
    // The returned shadow's offsetX, offsetY and shadowColor are read below, and its apply method
    // prepares the mask paint.
    BlurShadow shadow = LockIconCache.shadowSpec.configure(shadowColor, 2, 2, 0);

    // vector positional data shared as a common source point for rendering.
    PointF vector = new PointF();

    {
      {
        canvas.save();
        matrixStack.push(new Matrix(matrixStack.peek()));

        RectF dstLockBounds = LockIconCache.lockDstBounds;
        fitRect(scaleMode, LockIconCache.lockBounds, bounds, dstLockBounds);
        canvas.translate(dstLockBounds.left, dstLockBounds.top);
        canvas.scale(dstLockBounds.width() / LockIconCache.lockBounds.width(),
            dstLockBounds.height() / LockIconCache.lockBounds.height());
        {
          canvas.save();
          matrixStack.push(new Matrix(matrixStack.peek()));

          // vector keeps its default (0, 0), so this moves nothing. The same offset is mirrored
          // into the matrix stack so the two stay in step.
          canvas.translate(vector.x, vector.y);
          matrixStack.peek().postTranslate(vector.x, vector.y);

          LockIconCache.lockSrcBounds.set(0, 0, 15, 20);

          // create the SVG path data, in local coordinates
          Path lockPath = LockIconCache.lockPath;
          lockPath.reset();
          // Three contours: the lock body with its shackle, the keyhole, and the opening under the
          // shackle. The keyhole and the opening run opposite to the body, so under the default
          // winding fill both show as holes.
          lockPath.moveTo(13.49f, 8.33f);
          lockPath.lineTo(12.75f, 8.33f);
          lockPath.lineTo(12.75f, 5.39f);
          lockPath.cubicTo(12.75f, 2.42f, 10.32f, 0, 7.34f, 0);
          lockPath.cubicTo(4.35f, 0, 1.93f, 2.42f, 1.93f, 5.39f);
          lockPath.lineTo(1.93f, 8.33f);
          lockPath.lineTo(1.51f, 8.33f);
          lockPath.cubicTo(0.68f, 8.33f, 0, 9.01f, 0, 9.84f);
          lockPath.lineTo(0, 18.5f);
          lockPath.cubicTo(0, 19.33f, 0.68f, 20, 1.51f, 20f);
          lockPath.lineTo(13.49f, 20);
          lockPath.cubicTo(14.32f, 20, 15, 19.33f, 15, 18.5f);
          lockPath.lineTo(15, 9.84f);
          lockPath.cubicTo(15, 9.01f, 14.32f, 8.33f, 13.49f, 8.33f);
          lockPath.close();
          lockPath.moveTo(8.12f, 14.13f);
          lockPath.lineTo(8.55f, 16.57f);
          lockPath.lineTo(7.5f, 16.57f);
          lockPath.lineTo(6.45f, 16.57f);
          lockPath.lineTo(6.88f, 14.13f);
          lockPath.cubicTo(6.57f, 13.93f, 6.37f, 13.58f, 6.37f, 13.19f);
          lockPath.cubicTo(6.37f, 12.57f, 6.87f, 12.06f, 7.5f, 12.06f);
          lockPath.cubicTo(8.12f, 12.06f, 8.63f, 12.57f, 8.63f, 13.19f);
          lockPath.cubicTo(8.63f, 13.58f, 8.41f, 13.91f, 8.11f, 14.11f);
          lockPath.lineTo(8.12f, 14.13f);
          lockPath.close();
          lockPath.moveTo(10.46f, 8.33f);
          lockPath.lineTo(4.22f, 8.33f);
          lockPath.lineTo(4.22f, 5.39f);
          lockPath.cubicTo(4.22f, 3.67f, 5.62f, 2.28f, 7.34f, 2.28f);
          lockPath.cubicTo(9.06f, 2.28f, 10.46f, 3.67f, 10.46f, 5.39f);
          lockPath.lineTo(10.46f, 8.33f);
          lockPath.close();

          sharedPaint.reset();
          // After reset the paint is a plain anti-aliased fill in default opaque black. The mask
          // copy below needs only its coverage, and the visible shadow colour comes from the layer
          // fill.
          sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

          // set shadow on base layer
          canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
          // The layer opened just above will receive the offset shadow shape; this push keeps the
          // stack aligned with that save.
          matrixStack.push(new Matrix(matrixStack.peek()));

          // Concatenating the inverse of the stack's top, translating, and concatenating the top
          // again applies the offset beneath the stack's transforms. Because the stack holds no
          // fit scale, the offset is in lock units: fitting 17 x 22 into 34 x 44 scales by 2, so
          // an offset of 2 moves the shadow 4 pixels.
          Matrix shadowMatrix = new Matrix();
          matrixStack.peek().invert(shadowMatrix);
          canvas.concat(shadowMatrix);
          canvas.translate(shadow.offsetX, shadow.offsetY);
          canvas.concat(matrixStack.peek());

          // copy the fill paint and apply the shadow to the copy.
          Paint sourceMaskPaint = LockIconCache.layerPaint;
          // set copies every attribute of sharedPaint. This replaces anything layerPaint kept from
          // the previous call, including the SRC_IN xfermode set further down, before the shadow
          // is applied.
          sourceMaskPaint.set(sharedPaint);
          shadow.apply(sourceMaskPaint);

          // draw shadow
          canvas.drawPath(lockPath, sourceMaskPaint);

          // keep only part of shadow inside masked layer
          sourceMaskPaint.setXfermode(SrcInModeHolder.srcInXfermode);

          // render shadow on its own composited layer
          canvas.saveLayer(null, sourceMaskPaint, Canvas.ALL_SAVE_FLAG);
          // The saveLayer above opens a second layer with sourceMaskPaint, so on restore that
          // layer is composited with SRC_IN onto the shadow shape beneath it.
          matrixStack.push(new Matrix(matrixStack.peek()));

          // fill shadow layer with the shadow color.
          canvas.drawColor(shadow.shadowColor);

          // Filling the whole layer with the shadow colour and then restoring it through SRC_IN
          // leaves that colour only where the offset lock was drawn, keeping the shape's alpha and
          // anti-aliased edges.
          matrixStack.pop();
          canvas.restore();
          // done rendering shadow.
          matrixStack.pop();
          // Composites the shadow layer onto the canvas and also drops the offset transform, so
          // the fill below is drawn at the un-offset position.
          canvas.restore();

          // Drawn after the shadow so the lock covers it, leaving visible only the strip the
          // offset exposes.
          sharedPaint.setStyle(Paint.Style.FILL);
          sharedPaint.setColor(color);
          canvas.drawPath(lockPath, sharedPaint);

          matrixStack.pop();
          // Pairs with the save taken before the vector translation.
          canvas.restore();
        }

        matrixStack.pop();
        // Last restore, matching the first save, so the caller's canvas matrix and clip are as
        // they were before the call.
        canvas.restore();
      }
    }
  }
}
