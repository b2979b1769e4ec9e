/*
 * Custom view that records finger movement as separate strokes and paints them as connected black
 * lines. onTouchEvent starts a new stroke on each touch-down, appends the position of every move
 * event to the newest stroke and requests a redraw. onDraw then replays all stored strokes from
 * scratch each time the view is drawn.
 */
package pr.paytech.paypocket.android.clases.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Signature extends View {

	private static final String TAG = "Signature";
	/**
	 * One inner list per touch gesture, in the order drawn; the last entry is the stroke that MOVE
	 * events extend.
	 */
	private List<ArrayList<Point>> strokes = new ArrayList<ArrayList<Point>>();
	private Paint paint;
	/**
	 * Serves as the loop counter in onDraw.
	 */
	private int arrayIndex;
	private int drawCount = 0;
	private Point lastPoint;
	private Point firstPoint;
	private Canvas mCanvas;

	public Signature(Context context) {
		super(context);
		initDrawing();
	}

	public Signature(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing();
	}

	public Signature(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing();
	}

	private void initDrawing() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch-down position itself is not stored; a stroke's first point comes from the
		// first move event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ArrayList<Point> lNewStroke = new ArrayList<Point>();
			strokes.add(lNewStroke);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Relies on a DOWN having already added a stroke; with an empty list this index would
			// be -1.
			int strokeIndex = strokes.size() - 1;
			ArrayList<Point> lNewStroke = strokes.get(strokeIndex);
			Point point = new Point();

			point.x = event.getX();
			point.y = event.getY();
			lNewStroke.add(point);

			// invalidate schedules onDraw so the new segment appears.
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Point lLastPoint;
		Point lPoint;
		for (List<Point> stroke : strokes) {
			// Strokes with fewer than 2 points are never drawn. With 3 points the loop makes three
			// drawLine calls: 0→1, 0→1 again, then 1→2.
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
		/**
		 * Always false here: the no-argument constructor leaves the default and the two-argument
		 * one sets it explicitly.
		 */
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
