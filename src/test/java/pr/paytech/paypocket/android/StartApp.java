/*
 * Keeps one AppDriver in mApp, which run must set before any other method is used. run starts a
 * PaymentGateway and the app, then alternates step and show for every step. step reads the first
 * word as a verb and acts on the current activity, the latest dialog or a system property. show
 * and print walk the view tree.
 */
package pr.paytech.paypocket.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gateway.PaymentGateway;
import pr.paytech.paypocket.android.clases.utils.Signature;

/**
 * The app's start, as Android would do it, under Robolectric: the Application from the manifest,
 * then SplashActivity; the payment gateway stand-in runs on loopback and the app is pointed at it.
 * Prints each screen reached with its visible texts. The user's actions, if any, come from the
 * STEPS environment variable, separated by ';' (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private AppDriver mApp;

	@Test
	@Config(shadows = PostingWebView.class)
	public void run() throws Exception {
		// Port 0 takes a free port, which is known only through url(); the address goes into
		// paypocket.payments before AppDriver starts the app.
		PaymentGateway lGateway = new PaymentGateway(0);
		System.setProperty("paypocket.payments", lGateway.url());
		try {
			mApp = new AppDriver();
			mApp.start();
			show("start");
			String lSteps = System.getenv("STEPS");
			// A null STEPS becomes an empty string, whose split gives one empty element; blank
			// elements are skipped, so "back;;back" runs two steps.
			for (String lStep : (lSteps == null ? "" : lSteps).split(";")) {
				if (!lStep.trim().isEmpty()) {
					step(lStep.trim());
					show(lStep.trim());
				}
			}
		} finally {
			// This runs even when a step throws, so the server's port is always freed.
			lGateway.stop();
		}
	}

	/**
	 * The split makes at most three words, so the last one keeps its spaces: "type txtName Ana
	 * Ruiz" gives verb type, id txtName and text "Ana Ruiz". lRest holds everything after the
	 * verb. An unknown verb is printed, not thrown.
	 */
	private void step(String pStep) {
		String[] lWords = pStep.split("\\s+", 3);
		String lRest = pStep.substring(lWords[0].length()).trim();
		switch (lWords[0]) {
		case "tap":
			tap(lRest);
			break;
		case "type":
			mApp.replace(id(lWords[1]), lWords.length > 2 ? lWords[2] : "");
			break;
		case "pick":
			// Every matching item is selected in turn, so with duplicates the last one wins.
			// Matching ignores case, and with no match the selection stays as it was.
			Spinner lSpinner = (Spinner) mApp.view(id(lWords[1]));
			for (int i = 0; i < lSpinner.getCount(); i++) {
				if (lSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(lWords[2])) {
					lSpinner.setSelection(i);
				}
			}
			mApp.settle();
			break;
		case "date":
			// Expects MM/yyyy, and the latest dialog must be a DatePickerDialog. The year comes
			// from after the slash and the month from the first two digits, less one because
			// DatePicker counts months from 0 (12 becomes 11). The day is always 1.
			DatePickerDialog lPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			lPicker.updateDate(Integer.parseInt(lRest.substring(3)), Integer.parseInt(lRest.substring(0, 2)) - 1, 1);
			lPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			mApp.settle();
			break;
		case "ok":
			AlertDialog lAlert = (AlertDialog) ShadowDialog.getLatestDialog();
			// Neutral is tried before positive, and only the first button that exists and is
			// visible gets clicked, so an alert whose only button is neutral works as well as an
			// OK alert.
			for (int lWhich : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE }) {
				if (lAlert.getButton(lWhich) != null && lAlert.getButton(lWhich).getVisibility() == View.VISIBLE) {
					lAlert.getButton(lWhich).performClick();
					break;
				}
			}
			mApp.settle();
			break;
		case "swipe":
			// The uniMagReader here reads this property only when a swipe starts, so this step
			// must come before the tap that starts reading.
			System.setProperty("unimag.swipe", lRest);
			break;
		case "sign":
			sign(mApp.current().getWindow().getDecorView());
			break;
		case "rotate":
			// Toggles: anything that is not landscape goes to landscape. The qualifiers change
			// before configurationChange so that the activity gets the new resources.
			boolean lToLandscape = mApp.current().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(lToLandscape ? "+land" : "+port");
			mApp.controllerOf(mApp.current()).configurationChange();
			mApp.settle();
			break;
		case "open":
			try {
				// The rest of the step is a class name inside the app package, as in "open
				// UserListActivity".
				mApp.open(Class.forName("pr.paytech.paypocket.android." + lRest).asSubclass(Activity.class));
			} catch (ClassNotFoundException e) {
				System.out.println("  ? no screen " + lRest);
			}
			break;
		case "menu":
			mApp.current().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			mApp.settle();
			break;
		case "back":
			mApp.back();
			break;
		case "wait":
			// "wait 1.5" lasts 1500 ms of wall time. Each round advances the main looper by 100 ms
			// and also sleeps 100 ms, so both scheduled work and replies from other threads get to
			// arrive.
			long lUntil = System.currentTimeMillis() + (long) (Double.parseDouble(lRest) * 1000);
			while (System.currentTimeMillis() < lUntil) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				mApp.settle();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			break;
		default:
			System.out.println("  ? unknown step: " + pStep);
		}
	}

	/**
	 * An unknown name gives 0, which tap takes to mean there is no such id.
	 */
	private int id(String pName) {
		return mApp.current().getResources().getIdentifier(pName, "id", mApp.current().getPackageName());
	}

	/** Taps the visible control, or list row, whose text is the given one; waits for a reply. */
	private void tap(String pText) {
		// A text match that can't be clicked and isn't a list row gives way to the view whose id
		// has this name, so "tap btnDone" works as well as "tap Done".
		View lView = AppDriver.find(mApp.current().getWindow().getDecorView(), pText);
		if (lView == null || !lView.isClickable() && !(lView.getParent() instanceof ListView)) {
			lView = id(pText) == 0 ? null : mApp.current().findViewById(id(pText));
		}
		if (lView == null) {
			System.out.println("  ? nothing to tap reads \"" + pText + "\"");
			return;
		}
		// Rows go through performItemClick so that the list's item-click listener gets the
		// position and the id.
		if (lView.getParent() instanceof ListView) {
			ListView lList = (ListView) lView.getParent();
			int lPosition = lList.getPositionForView(lView);
			lList.performItemClick(lView, lPosition, lList.getItemIdAtPosition(lPosition));
		} else {
			lView.performClick();
		}
		// Polls every 20 ms, for up to 10 s, while a progress dialog shows and the screen is
		// unchanged, so a tap that sends a request returns only after the reply.
		Activity lBefore = mApp.settle();
		long lEnd = System.currentTimeMillis() + 10000;
		while (isBusy() && System.currentTimeMillis() < lEnd && mApp.current() == lBefore) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			mApp.settle();
		}
	}

	/** A "Processing..." dialog is up while a request runs. */
	private static boolean isBusy() {
		Dialog lDialog = ShadowDialog.getLatestDialog();
		return lDialog instanceof android.app.ProgressDialog && lDialog.isShowing();
	}

	/**
	 * Draws a down at (10,10), then ten moves with x rising by 15 to 160 and y cycling 22, 34, 10,
	 * then an up at (160,20). The recursion doesn't stop at a match, so every Signature gets the
	 * strokes.
	 */
	private static void sign(View pView) {
		if (pView instanceof Signature) {
			long lTime = SystemClock.uptimeMillis();
			pView.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
			for (int i = 1; i <= 10; i++) {
				pView.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + i, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + (i % 3) * 12, 0));
			}
			pView.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 11, MotionEvent.ACTION_UP, 160, 20, 0));
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				sign(((ViewGroup) pView).getChildAt(i));
			}
		}
	}

	/**
	 * mOtherIntents is cleared after printing, so each intent shows once, under the step that sent
	 * it.
	 */
	private void show(String pAfter) {
		Activity lActivity = mApp.current();
		System.out.println("\n> " + pAfter);
		System.out.println("== " + (lActivity == null ? "(no screen)" : lActivity.getClass().getSimpleName()) + " ==");
		if (lActivity != null) {
			print(lActivity.getWindow().getDecorView());
		}
		Dialog lDialog = ShadowDialog.getLatestDialog();
		if (lDialog != null && lDialog.isShowing()) {
			System.out.println("  -- dialog --");
			print(lDialog.getWindow().getDecorView());
		}
		for (Intent lIntent : mApp.mOtherIntents) {
			System.out.println("  -- sent to another app: " + lIntent + " " + lIntent.getExtras());
		}
		mApp.mOtherIntents.clear();
	}

	/**
	 * Skips views that aren't shown, along with their subtrees. Web views, spinners and non-empty
	 * lists print one summary and stop; an empty list falls through so that its children still
	 * print. A ToggleButton reaches the Button branch, marked * when on.
	 */
	private static void print(View pView) {
		if (!pView.isShown()) {
			return;
		}
		if (pView instanceof android.webkit.WebView) {
			// The cast holds only because run installs PostingWebView as the WebView shadow. A
			// posted URL is shown in place of the last loaded one.
			PostingWebView lPage = (PostingWebView) shadowOf((android.webkit.WebView) pView);
			System.out.println("  (web page " + (lPage.mPostedUrl == null ? lPage.getLastLoadedUrl() : lPage.mPostedUrl + ", posted") + ")");
			return;
		}
		if (pView instanceof Spinner) {
			Object lItem = ((Spinner) pView).getSelectedItem();
			System.out.println("  " + name(pView) + ": <" + (lItem == null ? "" : lItem) + ">");
			return;
		}
		if (pView instanceof AdapterView && !(pView instanceof Spinner)) {
			AdapterView<?> lList = (AdapterView<?>) pView;
			for (int i = 0; i < lList.getCount(); i++) {
				System.out.println("  - " + lList.getItemAtPosition(i));
			}
			if (lList.getCount() > 0) {
				return;
			}
		}
		if (pView instanceof EditText) {
			System.out.println("  " + name(pView) + ": \"" + ((EditText) pView).getText() + "\"");
		} else if (pView instanceof CompoundButton && !(pView instanceof android.widget.ToggleButton)) {
			CharSequence lLabel = ((TextView) pView).getText().length() > 0 ? ((TextView) pView).getText() : name(pView);
			System.out.println("  [" + (((CompoundButton) pView).isChecked() ? "x" : " ") + "] " + lLabel);
		} else if (pView instanceof Button) {
			String lState = pView instanceof CompoundButton && ((CompoundButton) pView).isChecked() ? "*" : "";
			System.out.println("  [" + ((TextView) pView).getText() + lState + "]");
		} else if (pView instanceof android.widget.ImageView && ((android.widget.ImageView) pView).getDrawable() != null
				&& ((android.widget.ImageView) pView).getDrawable().getIntrinsicWidth() > 0) {
			// A drawable with no intrinsic width, such as a plain colour, doesn't count as a
			// picture.
			System.out.println("  (picture" + (pView.getId() > 0 ? " " + name(pView) : "") + ")");
		} else if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			System.out.println("  " + ((TextView) pView).getText());
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i));
			}
		}
	}

	/**
	 * A view with no id prints as "field".
	 */
	private static String name(View pView) {
		return pView.getId() > 0 ? pView.getResources().getResourceEntryName(pView.getId()) : "field";
	}
}
