/*
 * Collects touch strokes as lists of points and redraws all of them on every draw pass, both on
 * screen and into bmpBase. Each ACTION_DOWN opens a stroke, each ACTION_MOVE appends a point and
 * invalidates, and onDraw walks every stroke joining consecutive points with lines.
 */
package pr.paytech.paypocket.android.clases.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Same stroke capture and drawing as Signature, plus a 200x200 RGB_565 bitmap created in
 * initDrawing that keeps a copy of the strokes.
 */
public class BitmapSignature extends View {

	private static final String TAG = "Signature";
	/**
	 * One list per finger-down. Only move positions are stored, so the touch-down point itself
	 * never becomes part of a stroke.
	 */
	private List<ArrayList<Point>> strokes = new ArrayList<ArrayList<Point>>();
	private Paint paint;
	private int arrayIndex;
	private int drawCount = 0;
	private Point lastPoint;
	private Point firstPoint;
	public Bitmap bmpBase = null;

	/**
	 * True until the first onDraw paints bmpBase white.
	 */
	boolean doOnce;

	public BitmapSignature(Context context) {
		super(context);
		initDrawing();
	}

	public BitmapSignature(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing();
	}

	public BitmapSignature(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing();
	}

	private void initDrawing() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		
		// During construction the view has not been laid out yet, so getWidth and getHeight return
		// 0 and the 200 defaults apply.
		int lWidth = 200;
		int lHeight = 200;
		if (getWidth() > 0)
			lWidth = getWidth();
		if (getHeight() > 0)
			lWidth = getHeight();
		// RGB_565 has no alpha channel and uses 2 bytes per pixel, so 200x200 takes 80,000 bytes.
		bmpBase = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.RGB_565);
		
		doOnce = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action claims the gesture, so the view keeps receiving the MOVE
		// and UP events that follow a DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ArrayList<Point> lNewStroke = new ArrayList<Point>();
			strokes.add(lNewStroke);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A MOVE relies on an earlier DOWN having added a stroke; the newest stroke is the one
			// being drawn.
			int strokeIndex = strokes.size() - 1;
			ArrayList<Point> lNewStroke = strokes.get(strokeIndex);
			Point point = new Point();

			// getX and getY are relative to this view, and bmpBase is drawn with the same
			// coordinates. A point at x = 300 therefore shows on screen but falls outside a
			// 200-wide bitmap and is clipped there.
			point.x = event.getX();
			point.y = event.getY();
			lNewStroke.add(point);

			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
			// Every pass draws the strokes into bmpBase too, through a canvas of its own, on a
			// white ground laid on the first pass (RGB_565 starts black, the pen's colour).
			if(doOnce){
			  bmpBase.eraseColor(Color.WHITE);
			  doOnce = false;
			}
			// Strokes are never removed, so each pass redraws every segment from the start, and
			// the bitmap gets the same lines again over its existing pixels.
			Canvas lBitmapCanvas = new Canvas(bmpBase);
		
		
			Point lLastPoint;
			Point lPoint;
			for (List<Point> stroke : strokes) {
				// As in Signature, strokes with fewer than 2 points are skipped, and the first
				// segment of a stroke is drawn twice.
				if (stroke.size() < 2)
					continue;
				else {
					for (arrayIndex = 0; arrayIndex < stroke.size(); arrayIndex++) {
						if (arrayIndex == 0) {
							lLastPoint = stroke.get(0);
							lPoint = stroke.get(1);
						} else {
							lLastPoint = stroke.get(arrayIndex - 1);
							lPoint = stroke.get(arrayIndex);
						}
						if (lLastPoint != null) {
							canvas.drawLine(lLastPoint.x, lLastPoint.y, lPoint.x,
									lPoint.y, paint);
							lBitmapCanvas.drawLine(lLastPoint.x, lLastPoint.y, lPoint.x,
									lPoint.y, paint);
							Log.d(TAG, "Painting: " + lPoint);
						}
					}
				}
			}

	}	
	
	class Point {

		public Point() {
			x = 0;
			y = 0;
		}

		public float x, y;
		public boolean wasDrawn;

		@Override
		public String toString() {
			return x + ", " + y;
		}

		public Point(float pX, float pY) {
			x = pX;
			y = pY;
			wasDrawn = false;
		}
	}
}
