/*
 * onDraw takes one of two paths: the ECG channels when m_aryECGChannel is set, otherwise the
 * decoded JPEG. On the image path it folds the pending zoom and pan into the running values and
 * builds one matrix from image pixels to view points. It then draws the bitmap and, in this order,
 * applies a finished window rectangle, the scout line, the measurements, a pending reslice and the
 * corner text. The viewer sets the public fields and invalidates; measurements are kept as view
 * points and turned into image pixels through the inverse of the same matrix.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One image window of the viewer. It draws the JPEG that DicomFile.Open wrote for the current
 * file, scaled to fit, zoomed, moved, rotated and flipped as the viewer sets, with the patient and
 * image text, the measurements and their values, the probe's pixel value, the scout line, or, for
 * a waveform object, its ECG channels.
 */
public class DrawImageView extends View {

	public Series m_Series = null;
	public String m_strImageJpg = null;					//解码后的JPG文件
	public String m_strImageFile = null;				//DICOM文件
	public ImagePatInfo m_ImagePatInfo = null;
	public ArrayList<ECGChannel> m_aryECGChannel = null;
	public List<Line> m_aryLines = null;
	public List<Angles> m_aryAngles = null;
	public List<Rectangles> m_aryRectangles = null;
	public RectanglesPix m_pRectPix = null;
	public Point m_ptProbe = null;
	public SliceStruct m_psliceScout = null;			//定位像
	public SliceStruct m_pMoveScout = null;				//当前图像在定位像上的位置
	/**
	 * Rotation in degrees; a value that is not a multiple of 180 swaps the bitmap's sides when
	 * fitting it to the view.
	 */
	public int m_nDegree = 0;
	public boolean m_bFlipHorz = false;
	public boolean m_bFlipVert = false;
	public boolean m_bFlipToDe = false;					//先旋转后翻转
	/** Zoom step since the last draw; folded into the view's scale when drawn. */
	public float m_fScale = 1.0f;
	/** Pan step since the last draw; folded into the view's offset when drawn. */
	public int m_nOffMoveX = 0;
	public int m_nOffMoveY = 0;
	public boolean m_bSelected = false;
	public boolean m_bViewSelected = false;
	public boolean m_bZoom = false;
	public boolean m_bReverseMove = false;
	/**
	 * Compared with Boolean.TRUE.equals, so null counts as false; reverseSlice resets it after one
	 * use.
	 */
	public Boolean m_bReverseSlice = Boolean.FALSE;
	/**
	 * The touched view point that reverseSlice converts into the scout image.
	 */
	public Point m_ptPoint = null;
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	public ViewerActivity m_viewer = null;
	public DicomFile m_dicomfile = null;

	/**
	 * Running zoom and pan, applied around the view's centre on top of the fitted scale.
	 */
	private float mZoom = 1.0f;
	private int mPanX = 0;
	private int mPanY = 0;
	private Bitmap mBitmap = null;
	/**
	 * Path, modification time and length of the decoded JPEG; a rewrite of the same file changes
	 * it and forces a new decode.
	 */
	private String mBitmapKey = null;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Slice position from LoadReverseMove in image pixels; -1 means none, and drawScout draws only
	 * values of zero or more.
	 */
	private float mMovePosX = -1, mMovePosY = -1;

	public DrawImageView(Context context) {
		super(context);
		mPaint.setTextSize(24);
	}

	/** Back to the fitted image: no zoom, pan, rotation or flip, and no measurements. */
	public void resetImage() {
		mZoom = 1.0f;
		m_fScale = 1.0f;
		mPanX = mPanY = 0;
		m_nOffMoveX = m_nOffMoveY = 0;
		m_nDegree = 0;
		m_bFlipHorz = m_bFlipVert = m_bFlipToDe = false;
		m_bZoom = false;
		m_aryLines = null;
		m_aryAngles = null;
		m_aryRectangles = null;
		m_pRectPix = null;
		m_ptProbe = null;
		postInvalidate();
	}

	public void clearImagePatInfo() {
		m_ImagePatInfo = null;
		m_strImageJpg = null;
		m_strImageFile = null;
		mBitmap = null;
		mBitmapKey = null;
		m_aryECGChannel = null;
		postInvalidate();
	}

	/**
	 * The index of the series' slice nearest to the patient point, by its distance from each
	 * slice's plane.
	 */
	public int LoadReverseMove(Series series, float fx, float fy, float fz) {
		int nIndex = 0;
		float fMin = Float.MAX_VALUE;
		if (series == null || series.local_imageInfo == null)
			return nIndex;
		// Each index gets a fresh Slice, and its move position is kept only for the nearest one;
		// with no images the result is 0 and the position stays as it was.
		for (int i = 0; i < series.local_imageInfo.size(); i++) {
			Slice slice = new Slice();
			float fDist = Math.abs(slice.CalcDistance(series.local_imageInfo.get(i), fx, fy, fz));
			if (series.local_imageInfo.get(i) != null && fDist < fMin) {
				fMin = fDist;
				nIndex = i;
				mMovePosX = slice.m_fMovePosx;
				mMovePosY = slice.m_fMovePosy;
			}
		}
		return nIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		if (m_aryECGChannel != null) {
			drawECG(canvas);
		} else if (loadBitmap()) {
			// Pending steps are applied once and then reset: a zoom of 1.5 with a step of 1.2
			// becomes 1.8, and a pan of 30 with a step of 10 becomes 40.
			mZoom *= m_fScale;
			m_fScale = 1.0f;
			mPanX += m_nOffMoveX;
			mPanY += m_nOffMoveY;
			m_nOffMoveX = m_nOffMoveY = 0;
			// Built before any step below, since each of them converts between view and image
			// through it.
			buildMatrix();
			canvas.drawBitmap(mBitmap, mMatrix, null);
			// May redecode the image with a new window; this frame still shows the old bitmap and
			// the posted invalidate shows the new one.
			bestWindow();
			drawScout(canvas);
			drawMeasures(canvas);
			reverseSlice();
			drawInfo(canvas);
		}
		// The frame is drawn on both paths, and even with no image: yellow when m_bViewSelected,
		// blue otherwise.
		if (m_bSelected || m_bViewSelected) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(m_bViewSelected ? Color.YELLOW : Color.rgb(0, 160, 255));
			mPaint.setStrokeWidth(4);
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
		}
	}

	private boolean loadBitmap() {
		if (m_strImageJpg == null)
			return false;
		File file = new File(m_strImageJpg);
		if (!file.exists())
			return false;
		// For example "a.jpg@1000:5000"; when DicomFile.Open rewrites the same path, the time or
		// length changes and the cached bitmap is replaced.
		String key = m_strImageJpg + "@" + file.lastModified() + ":" + file.length();
		if (!key.equals(mBitmapKey)) {
			mBitmap = BitmapFactory.decodeFile(m_strImageJpg);
			mBitmapKey = key;
		}
		return mBitmap != null;
	}

	private void buildMatrix() {
		int w = getWidth() > 0 ? getWidth() : mScreenWidth;
		int h = getHeight() > 0 ? getHeight() : mScreenHeight;
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		// At 90 or 270 degrees the bitmap's width lies along the view's height, so the sides are
		// swapped for the fit.
		boolean bSide = m_nDegree % 180 != 0;
		// Largest scale that fits the whole image: a 512x512 bitmap in a 1080x1920 view fits at
		// min(2.11, 3.75) = 2.11.
		float fit = Math.min(w / (float) (bSide ? bh : bw), h / (float) (bSide ? bw : bh));
		mMatrix.reset();
		// Moving the bitmap centre to the origin makes rotation, flips and zoom turn about that
		// centre; the last translate puts it at the view centre plus the pan.
		mMatrix.postTranslate(-bw / 2f, -bh / 2f);
		// With m_bFlipToDe the rotation comes before the flip, otherwise after it; the two orders
		// give different results for an image that is both flipped and rotated.
		if (m_bFlipToDe) {
			mMatrix.postRotate(m_nDegree);
		}
		mMatrix.postScale(m_bFlipHorz ? -1 : 1, m_bFlipVert ? -1 : 1);
		if (!m_bFlipToDe) {
			mMatrix.postRotate(m_nDegree);
		}
		mMatrix.postScale(fit * mZoom, fit * mZoom);
		mMatrix.postTranslate(w / 2f + mPanX, h / 2f + mPanY);
	}

	/** View point to image pixel. */
	private float[] toImage(Point pt) {
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] p = {pt.x, pt.y};
		inverse.mapPoints(p);
		return p;
	}

	/** Image pixel to view point. */
	private float[] toView(float x, float y) {
		float[] p = {x, y};
		mMatrix.mapPoints(p);
		return p;
	}

	private int cols() {
		// The stored image size is preferred over the bitmap's, because pixel values are indexed
		// by stored rows and columns.
		return m_ImagePatInfo != null && m_ImagePatInfo.m_nCols > 0 ? m_ImagePatInfo.m_nCols : mBitmap.getWidth();
	}

	private int rows() {
		return m_ImagePatInfo != null && m_ImagePatInfo.m_nRows > 0 ? m_ImagePatInfo.m_nRows : mBitmap.getHeight();
	}

	/** The stored value of an image pixel, or null outside the image or without a file. */
	private Integer pixValue(float x, float y) {
		// floor, not a cast, so -0.5 becomes -1 and is rejected instead of reading column 0.
		int ix = (int) Math.floor(x), iy = (int) Math.floor(y);
		if (m_dicomfile == null || ix < 0 || iy < 0 || ix >= cols() || iy >= rows())
			return null;
		// Row-major index: pixel (10, 3) in a 512-column image is 3 * 512 + 10 = 1546; the long
		// keeps the product from overflowing.
		return m_dicomfile.GetPixValue((long) iy * cols() + ix);
	}

	private float spacingX() {
		// Without image info the spacing is 1, so lengths come out in pixels.
		return m_ImagePatInfo != null ? m_ImagePatInfo.m_fPixelSpacingX : 1;
	}

	private float spacingY() {
		return m_ImagePatInfo != null ? m_ImagePatInfo.m_fPixelSpacingY : 1;
	}

	private void text(Canvas canvas, String str, float x, float y, int color) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		canvas.drawText(str, x, y, mPaint);
	}

	private void drawMeasures(Canvas canvas) {
		mPaint.setStrokeWidth(2);
		if (m_aryLines != null) {
			for (Line line : m_aryLines) {
				float[] a = toImage(line.ptPointA), b = toImage(line.ptPointB);
				// Length in image pixels times spacing, whatever the zoom: 100 pixels across at
				// 0.5 mm per pixel gives 50.00mm.
				line.m_fLength = (float) Math.hypot((b[0] - a[0]) * spacingX(), (b[1] - a[1]) * spacingY());
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.GREEN);
				canvas.drawLine(line.ptPointA.x, line.ptPointA.y, line.ptPointB.x, line.ptPointB.y, mPaint);
				text(canvas, String.format(Locale.US, "%.2fmm", line.m_fLength), line.ptPointB.x + 6, line.ptPointB.y, Color.GREEN);
			}
		}
		if (m_aryAngles != null) {
			for (Angles angle : m_aryAngles) {
				Point a = angle.ptPointA, b = angle.ptPointB, c = angle.ptPointC;
				double startAngle = Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
				double endAngle = Math.toDegrees(Math.atan2(c.y - b.y, c.x - b.x));
				// Brought into -180..180 so that the smaller arc is measured: from 170 to -170 the
				// raw sweep of -340 becomes 20, shown as 20.0°.
				double sweep = endAngle - startAngle;
				if (sweep > 180) sweep -= 360;
				if (sweep < -180) sweep += 360;
				angle.m_dStartAngle = (float) startAngle;
				angle.m_dSweepAngle = (float) sweep;
				angle.m_fAngleDegree = (float) Math.abs(sweep);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.CYAN);
				canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
				canvas.drawLine(b.x, b.y, c.x, c.y, mPaint);
				text(canvas, String.format(Locale.US, "%.1f°", angle.m_fAngleDegree), b.x + 6, b.y - 6, Color.CYAN);
			}
		}
		if (m_aryRectangles != null) {
			for (Rectangles rect : m_aryRectangles) {
				long[] stat = rectStat(rect.ptPointA, rect.ptPointB);
				rect.m_nMin = stat[0];
				rect.m_nMax = stat[1];
				rect.m_nValue = stat[2];
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.MAGENTA);
				canvas.drawRect(new Rect(Math.min(rect.ptPointA.x, rect.ptPointB.x), Math.min(rect.ptPointA.y, rect.ptPointB.y),
						Math.max(rect.ptPointA.x, rect.ptPointB.x), Math.max(rect.ptPointA.y, rect.ptPointB.y)), mPaint);
				text(canvas, "Max:" + rect.m_nMax + " Min:" + rect.m_nMin + " Avg:" + rect.m_nValue,
						Math.min(rect.ptPointA.x, rect.ptPointB.x), Math.max(rect.ptPointA.y, rect.ptPointB.y) + 26, Color.MAGENTA);
			}
		}
		// Drawn while not yet finished, since bestWindow clears a finished rectangle earlier in
		// onDraw when it can apply it.
		if (m_pRectPix != null) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.YELLOW);
			canvas.drawRect(Math.min(m_pRectPix.ptPointA.x, m_pRectPix.ptPointB.x), Math.min(m_pRectPix.ptPointA.y, m_pRectPix.ptPointB.y),
					Math.max(m_pRectPix.ptPointA.x, m_pRectPix.ptPointB.x), Math.max(m_pRectPix.ptPointA.y, m_pRectPix.ptPointB.y), mPaint);
		}
		if (m_ptProbe != null) {
			float[] p = toImage(m_ptProbe);
			Integer value = pixValue(p[0], p[1]);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.RED);
			canvas.drawLine(m_ptProbe.x - 10, m_ptProbe.y, m_ptProbe.x + 10, m_ptProbe.y, mPaint);
			canvas.drawLine(m_ptProbe.x, m_ptProbe.y - 10, m_ptProbe.x, m_ptProbe.y + 10, mPaint);
			// Image coordinates are truncated for the label; "-" marks a point outside the image
			// or with no file.
			text(canvas, "(" + (int) p[0] + "," + (int) p[1] + ") " + (value == null ? "-" : value), m_ptProbe.x + 12, m_ptProbe.y - 12, Color.RED);
		}
	}

	/** Min, max and mean of the stored values inside a view rectangle, sampled on at most 64x64 points. */
	private long[] rectStat(Point ptA, Point ptB) {
		float[] a = toImage(ptA), b = toImage(ptB);
		float x0 = Math.min(a[0], b[0]), x1 = Math.max(a[0], b[0]);
		float y0 = Math.min(a[1], b[1]), y1 = Math.max(a[1], b[1]);
		// At least one pixel per step and about 64 steps per side: a 640-pixel-wide box samples
		// every 10 pixels, a 30-pixel one every pixel.
		float stepX = Math.max(1, (x1 - x0) / 64), stepY = Math.max(1, (y1 - y0) / 64);
		long min = 0, max = 0, sum = 0, count = 0;
		for (float y = y0; y <= y1; y += stepY) {
			for (float x = x0; x <= x1; x += stepX) {
				Integer v = pixValue(x, y);
				if (v == null) continue;
				// The first valid sample starts min and max; with no sample inside the image all
				// three results are 0.
				if (count == 0 || v < min) min = v;
				if (count == 0 || v > max) max = v;
				sum += v;
				count++;
			}
		}
		return new long[]{min, max, count == 0 ? 0 : sum / count};
	}

	/** A finished window rectangle sets the series' window from its pixel values and redecodes. */
	private void bestWindow() {
		if (m_pRectPix == null || !m_pRectPix.m_bOver || m_dicomfile == null || m_Series == null || m_strImageFile == null)
			return;
		long[] stat = rectStat(m_pRectPix.ptPointA, m_pRectPix.ptPointB);
		// Cleared first, so the window is applied once per finished rectangle.
		m_pRectPix = null;
		// Window from the sampled range: min 100 and max 500 give width 400 and level 300; the
		// width is kept at 1 or more.
		m_Series.nWidth = (int) Math.max(1, stat[1] - stat[0]);
		m_Series.nLevel = (int) ((stat[1] + stat[0]) / 2);
		m_Series.nWidthOffset = 0;
		m_Series.nLevelOffset = 0;
		ImagePatInfo info = new ImagePatInfo();
		info.m_nWidth = m_Series.nWidth;
		info.m_nLevel = m_Series.nLevel;
		// Rewrites the same JPEG path with the new window, and m_ImagePatInfo then takes the info
		// passed to Open.
		m_dicomfile.Open(m_strImageFile, m_strImageJpg, info);
		m_ImagePatInfo = info;
		mBitmapKey = null;
		postInvalidate();
	}

	/** On the scout image: the line where the current image cuts it. */
	private void drawScout(Canvas canvas) {
		if (m_psliceScout != null && m_pMoveScout != null) {
			Slice slice = new Slice();
			Point left = new Point(), right = new Point();
			// The cut line comes back as two scout-image pixels and is mapped into the view with
			// the current matrix.
			if (slice.CreateSlice(m_psliceScout, m_pMoveScout) && slice.GetSlicePoint(left, right)) {
				float[] a = toView(left.x, left.y), b = toView(right.x, right.y);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				mPaint.setColor(Color.YELLOW);
				canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
			}
		}
		if (m_bReverseMove && mMovePosX >= 0) {
			float[] p = toView(mMovePosX, mMovePosY);
			mPaint.setColor(Color.YELLOW);
			canvas.drawCircle(p[0], p[1], 6, mPaint);
		}
	}

	/** Reslice: the touched scout point, in patient space, moves the other windows to it. */
	private void reverseSlice() {
		if (!Boolean.TRUE.equals(m_bReverseSlice) || m_ptPoint == null || m_psliceScout == null || m_viewer == null)
			return;
		m_bReverseSlice = Boolean.FALSE;
		float[] p = toImage(m_ptPoint);
		Slice slice = new Slice();
		// The touch goes from view point to scout pixel to patient coordinates, which the viewer
		// uses to move the other windows.
		if (slice.CalcSliceXYZ(m_psliceScout, new Point((int) p[0], (int) p[1]))) {
			m_viewer.CalMoveDistance(slice.m_fPosx, slice.m_fPosy, slice.m_fPosz);
		}
	}

	private void drawInfo(Canvas canvas) {
		ImagePatInfo info = m_ImagePatInfo;
		if (info == null)
			return;
		int line = 26, w = getWidth();
		mPaint.setTextAlign(Paint.Align.LEFT);
		text(canvas, nz(info.m_strPatName), 8, line, Color.WHITE);
		text(canvas, "ID: " + nz(info.m_strPatID), 8, 2 * line, Color.WHITE);
		text(canvas, nz(info.m_strSex) + " " + nz(info.m_strAge), 8, 3 * line, Color.WHITE);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		text(canvas, nz(info.m_strInstitution), w - 8, line, Color.WHITE);
		text(canvas, nz(info.m_strModality), w - 8, 2 * line, Color.WHITE);
		text(canvas, "Se: " + nz(info.m_strSeriesNum) + " Im: " + nz(info.m_strImageNum), w - 8, 3 * line, Color.WHITE);
		mPaint.setTextAlign(Paint.Align.LEFT);
		text(canvas, "W: " + (info.m_nWidth + info.m_nWidthOffset) + " L: " + (info.m_nLevel + info.m_nLevelOffset),
				8, getHeight() - 10, Color.WHITE);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		text(canvas, String.format(Locale.US, "Zoom: %.2f", mZoom), w - 8, getHeight() - 10, Color.WHITE);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	/** The channels laid out as ShowMode's grid for the channel count, 25 mm/s and 10 mm/mV on a 5 mm grid. */
	private void drawECG(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int nCount = m_aryECGChannel.size();
		ShowParameter param = new ShowParameter();
		// More than six channels use layout 6, otherwise layout 4; rows are then kept between 1
		// and the channel count, and one column is used when all channels fit in the rows.
		param.m_nShowMode = nCount > 6 ? 6 : 4;
		ShowMode mode = new ShowMode(param.m_nShowMode);
		param.m_nRows = Math.max(1, Math.min(mode.m_nRows, nCount));
		param.m_nCols = nCount > param.m_nRows ? mode.m_nCols : 1;
		// Pixels per 5 mm square: a 1080x1920 view gives 1080 / 60 = 18, with 4 as the floor.
		param.m_n5MMPixels = Math.max(4, Math.min(w, h) / 60);
		param.m_rectRange = new Rect(0, 0, w, h);
		param.m_arySChannel = new ArrayList<ShowChannel>();
		canvas.drawColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.rgb(255, 200, 200));
		for (int x = 0; x < w; x += param.m_n5MMPixels) canvas.drawLine(x, 0, x, h, mPaint);
		for (int y = 0; y < h; y += param.m_n5MMPixels) canvas.drawLine(0, y, w, y, mPaint);
		int cellW = w / param.m_nCols, cellH = h / param.m_nRows;
		for (int i = 0; i < nCount; i++) {
			ECGChannel channel = m_aryECGChannel.get(i);
			ShowChannel show = new ShowChannel();
			show.m_nChannel = i;
			// Channels fill a column top to bottom and then the next: with 3 rows, index 4 lands
			// in column 1, row 1, with its baseline at the cell's middle.
			show.m_nStartX = (i / param.m_nRows) * cellW;
			show.m_nStartY = (i % param.m_nRows) * cellH + cellH / 2;
			show.m_rectRange = new Rect(show.m_nStartX, show.m_nStartY - cellH / 2, show.m_nStartX + cellW, show.m_nStartY + cellH / 2);
			param.m_arySChannel.add(show);
			// A channel without samples keeps its place in the layout but draws nothing.
			if (channel.m_lpValue == null || channel.m_nSamples <= 0) continue;
			// A missing or unreadable frequency counts as 500 samples per second, and sensitivity
			// and scale factor as 1.
			double frequency = parse(channel.m_strFrequency, 500);
			double sensitivity = parse(channel.m_chSensitivity, 1) * parse(channel.m_chSCFactor, 1);
			// 25 mm/s: one 5 mm square is 0.2 s; 10 mm/mV: 1000 uV is two squares
			double pixPerSample = param.m_n5MMPixels / (0.2 * frequency);
			double pixPerUV = 2.0 * param.m_n5MMPixels / 1000.0;
			// With 18-pixel squares at 500 Hz one sample is 0.18 pixels, so a 540-pixel cell holds
			// 3000 samples, 6 seconds; longer channels are cut.
			show.m_nLength = (int) Math.min(channel.m_nSamples, cellW / pixPerSample);
			show.m_lpResult = new double[show.m_nLength];
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(2);
			float px = show.m_nStartX, py = show.m_nStartY;
			for (int s = 0; s < show.m_nLength; s++) {
				// The baseline is added in the sample's units before scaling; a value of 1000 with
				// 18-pixel squares is drawn 36 pixels up, since y grows downward.
				show.m_lpResult[s] = (channel.m_lpValue[s] * sensitivity + parse(channel.m_chBLine, 0)) * pixPerUV;
				float x = (float) (show.m_nStartX + s * pixPerSample);
				float y = (float) (show.m_nStartY - show.m_lpResult[s]);
				if (s > 0) canvas.drawLine(px, py, x, y, mPaint);
				px = x;
				py = y;
			}
			text(canvas, nz(channel.m_chLabel), show.m_nStartX + 6, show.m_nStartY - cellH / 2 + 24, Color.BLUE);
		}
	}

	private static double parse(String s, double dflt) {
		try {
			return s == null || s.trim().isEmpty() ? dflt : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
