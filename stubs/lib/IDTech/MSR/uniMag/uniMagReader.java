// Stand-in for the IDTech UniMag SDK (a card reader device on the audio jack). No reader is
// plugged in here: startSwipeCard hands the listener, on the main thread, the swipe given in the
// system property unimag.swipe (track-1 text such as %B4111111111111111^DOE/JOHN^3012101?).
// With none set no card arrives, as with a reader waiting for a swipe.
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class uniMagReader {

	private final uniMagReaderMsg mListener;
	private boolean mSwipeRunning;

	public uniMagReader(Context pContext, uniMagReaderMsg pListener) {
		this.mListener = pListener;
	}

	public void setVerboseLoggingEnable(boolean pEnable) {
	}

	public void registerListen() {
	}

	public void unregisterListen() {
	}

	public boolean setXMLFileNameWithPath(String pPath) {
		return pPath != null;
	}

	public boolean loadingConfigurationXMLFile(boolean pUpdate) {
		return true;
	}

	/**
	 * The timeout is ignored in this stub, so onReceiveMsgTimeout never arrives; the IDTech SDK
	 * reports a timed-out swipe through that callback.
	 */
	public boolean setTimeoutOfSwipeCard(int pSeconds) {
		return true;
	}

	public boolean startSwipeCard() {
		mSwipeRunning = true;
		final String lSwipe = System.getProperty("unimag.swipe");
		if (lSwipe != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mSwipeRunning) {
						mListener.onReceiveMsgCardData((byte) 0, lSwipe.getBytes());
					}
				}
			});
		}
		return true;
	}

	public void stopSwipeCard() {
		mSwipeRunning = false;
	}

	public boolean isSwipeCardRunning() {
		return mSwipeRunning;
	}

	public void release() {
		mSwipeRunning = false;
	}
}
