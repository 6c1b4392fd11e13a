package jp.zalrevan.dialer.rinsuke.main.flick;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detects a vertical flick: a finger that moves down past the threshold calls onFlickDown, one that
 * moves up calls onFlickUp. Moves that are more horizontal than vertical are ignored.
 */
public class FlickTouchListener implements View.OnTouchListener {

	/** Minimum vertical distance, in pixels, of a flick. */
	private static final float FLICK_THRESHOLD = 50f;

	public interface onFlickListener {
		void onFlickDown();

		void onFlickUp();
	}

	private onFlickListener mListener;
	private float mDownX;
	private float mDownY;

	public FlickTouchListener(onFlickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (Math.abs(dy) > FLICK_THRESHOLD && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0) {
					mListener.onFlickDown();
				} else {
					mListener.onFlickUp();
				}
			}
			break;
		}
		// The touch is not consumed, so the list or grid below still gets it.
		return false;
	}
}
