/*
 * Draws the wallpaper frame. drawUpdate locks the engine's surface, clears it to black and passes
 * each page from the engine's pager to drawImage, along with an x shift that adds up the widths
 * earlier pages stored. drawImage lays the page out as if the screen were portrait. It scales the
 * bitmap by the engine's fit option, places it by the alignment settings and x offset, and rotates
 * it for landscape. It then writes the position, size and scaled bitmap back onto the page for the
 * next pass.
 */
package com.raltafen.wallgallery.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.raltafen.comic.layout.CBRPager;
import com.raltafen.comic.layout.PageImage;
import com.raltafen.wallgallery.WallGalleryService;

import java.util.List;

public class WallGalleryDisplay {
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	WallGalleryService.WallGalleryEngine engine;
	private final Paint mPaint = new Paint();

	public WallGalleryDisplay(WallGalleryService.WallGalleryEngine engine) {
		this.engine = engine;
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);

	}

	/**
	 * Uses the density of the engine's default display, so a density other than low, medium or
	 * high keeps the medium height of 25.
	 */
	public int getStatusBarHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		engine.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		int statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
		switch (displaymetrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
			break;
		}

		return statusBarHeight;
	}

	public void drawUpdate(boolean clearScreen) {
		SurfaceHolder holder = engine.getSurfaceHolder();

		Canvas c = null;
		try {
			// lockCanvas may return null while the surface is not ready; in that case nothing is
			// drawn or posted.
			c = holder.lockCanvas();
			if (c != null) {
				c.drawColor(Color.BLACK);
				int xShift = 0;
				CBRPager pager = engine.getPager();
				if (pager != null) {
					List<PageImage> pages = pager.getPages();
					if (pages != null) {
						for (PageImage p : pages) {
							// The first page gets shift 0, and each later page moves right by the
							// width drawImage just stored on the one before it, so two 480-wide
							// pages get shifts 0 and 480.
							drawImage(c, p, xShift, pages.size());
							xShift += p.getLastWidth();
						}
					}
				}
			}

		} finally {
			if (c != null)
				holder.unlockCanvasAndPost(c);
		}

	}

	public void drawUpdate() {
		drawUpdate(false);
	}

	void drawImage(Canvas c, PageImage page, int xShift, int nrPages) {
		int screenWidth = c.getWidth();
		int screenHeight = c.getHeight();
		boolean isLandscape = false;
		int landscape = 0;
		int portrait = 1;
		int statusBarHeight;
		// In landscape the two sizes are swapped so the rest of the method works in a portrait
		// frame; landscape and portrait are 0/1 factors that choose which axis loses the status
		// bar height.
		if (screenWidth > screenHeight) { // Landscape
			isLandscape = true;
			landscape = 1;
			portrait = 0;
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}

		statusBarHeight = getStatusBarHeight();

		int screenDrawWidth = screenWidth - landscape * statusBarHeight;
		int screenDrawHeight = screenHeight - portrait * statusBarHeight;

		int bmpWidth = page.getBmp().getWidth();
		int bmpHeight = page.getBmp().getHeight();
		Bitmap nowBmp = page.getBmp();
		int nowWidth = bmpWidth;
		int nowHeight = bmpHeight;

		/* Determine scale type */
		String fitOption = engine.getFitOption();

		if (!fitOption.equals("none")) {
			if (fitOption.equals("screen")) {
				nowWidth = screenDrawWidth;
				nowHeight = screenDrawHeight;
			} else if (fitOption.equals("screen_ratio")) {
				// Keeps the aspect ratio. With a 480x762 draw area and a 600x400 bitmap, wr is 0.8
				// and hr is about 1.905. The height fit would be about 1143 wide, more than 480,
				// so k becomes wr and the result is 480x320.
				float wr = (float) screenDrawWidth / bmpWidth;
				float hr = (float) screenDrawHeight / bmpHeight;
				float k = hr;
				float areaW = bmpWidth * wr * bmpHeight * wr;
				float areaH = bmpWidth * hr * bmpHeight * hr;
				// By operator precedence this reads (areaW > areaH && the width-fit height is no
				// more than the status bar strip) || the height-fit width overflows the draw
				// width; either case selects the width ratio.
				if ((areaW > areaH
						&& (bmpHeight * wr <= screenHeight - screenDrawHeight) || (bmpWidth * hr > screenDrawWidth)))
					k = wr;
				nowWidth = (int) (bmpWidth * k);
				nowHeight = (int) (bmpHeight * k);
			} else if (fitOption.equals("height")) {
				float k = (float) screenDrawHeight / bmpHeight;
				nowWidth = (int) (bmpWidth * k);
				nowHeight = (int) (bmpHeight * k);
			} else if (fitOption.equals("width")) {
				float k = (float) screenDrawWidth / bmpWidth;
				nowWidth = (int) (bmpWidth * k);
				nowHeight = (int) (bmpHeight * k);
			}
		}
		// If the target size matches the bitmap stored from the last draw, that bitmap is reused
		// instead of rescaling; with fit "none" the original is drawn unscaled.
		if ((nowWidth != bmpWidth) || (nowHeight != bmpHeight)) {
			if ((page.getLastBmp() != null)
					&& (nowWidth == page.getLastBmp().getWidth())
					&& (nowHeight == page.getLastBmp().getHeight())) {
				nowBmp = page.getLastBmp();
			} else {
				nowBmp = Bitmap.createScaledBitmap(nowBmp, nowWidth, nowHeight,
						false);
			}
		}

		/* Place horizontally */
		int nowX = 0;
		String horAlign = engine.getHorAlign();
		if ("left".equals(horAlign)) {
			nowX += landscape * statusBarHeight;
			nowX += xShift - (int) (engine.getXOffset() * screenDrawWidth);
		} else if ("center".equals(horAlign)) {
			// Centres a row of nrPages bitmaps that each have this page's width, for example
			// (2*480 - 240*2) / 2 = 240 for two 240-wide pages on a 480-wide screen.
			nowX = (int) ((2 * screenWidth - nowBmp.getWidth() * nrPages) / 2.0);
			nowX += xShift - (int) (engine.getXOffset() * screenDrawWidth);
		} else {
			// Any other value measures from the right edge and subtracts the shift plus the larger
			// of the two scaled offsets.
			nowX = screenWidth;
			nowX -= xShift
					+ Math.max((int) (engine.getXOffset() * screenDrawWidth),
							(int) (engine.getXOffset() * nowBmp.getWidth()));
		}

		/* Place vertically */
		int nowY = 0;
		String vertAlign = engine.getVertAlign();
		if ("top".equals(vertAlign)) {
			nowY += portrait * statusBarHeight;
		} else if ("center".equals(vertAlign)) {
			nowY += portrait * statusBarHeight + (screenDrawHeight - nowBmp.getHeight())
					/ 2;
		} else {
			nowY = screenHeight - nowBmp.getHeight();
		}

		// A rotated copy is made on every landscape draw and drawn with x and y swapped, which
		// maps the portrait-frame position back onto the canvas.
		if (isLandscape) {
			Matrix aMatrix = new Matrix();

			aMatrix.setRotate(90);
			Bitmap landScapeBmp = Bitmap.createBitmap(nowBmp, 0, 0,
					nowBmp.getWidth(), nowBmp.getHeight(), aMatrix, false);
			c.drawBitmap(landScapeBmp, nowY, nowX, mPaint);
		} else {
			c.drawBitmap(nowBmp, nowX, nowY, mPaint);
		}

		/* save relevant params */
		page.setLastX(nowX);
		page.setLastY(nowY);
		// drawUpdate reads lastWidth to shift the next page, and the next draw checks lastBmp as
		// its scaling cache.
		page.setLastWidth(nowWidth);
		page.setLastHeight(nowHeight);
		page.setLastBmp(nowBmp);

	}

}
