/*
 * Keeps Robolectric activity controllers in launch order and drives them as the system would.
 * launch builds and resumes a new activity and pauses the one it covers. settle runs the main
 * looper, launches whatever the app asked to start, destroys finished activities and resumes the
 * one left on top. The user-level helpers such as tap, type and pick all end in settle, so each
 * returns the screen the user would now see. Intents without a component are kept for inspection,
 * not started.
 */
package pr.paytech.paypocket.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PPTextUtils;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/**
 * Plays the Android host for the tests and the launcher: starts the app from SplashActivity, opens
 * each activity the app starts, and taps and types on the current screen as a user would.
 */
public class AppDriver {

	/**
	 * Oldest first, newest last. Finished activities stay in the list, so current skips those that
	 * are finishing or destroyed.
	 */
	public final List<ActivityController<? extends Activity>> mControllers = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Implicit intents, such as a mail request, that name no class to build here.
	 */
	public final List<Intent> mOtherIntents = new ArrayList<Intent>();
	/**
	 * Activities paused because another was launched over them; settle resumes one when it becomes
	 * current again.
	 */
	private final java.util.Set<Activity> mPaused = new java.util.HashSet<Activity>();

	/**
	 * A new process: the app's singletons start empty, as after Android starts the app.
	 */
	public AppDriver() {
		// Each of these types has a static mInstance field; without nulling it, an earlier test's
		// state would carry over in the same class loader.
		for (Class<?> lType : new Class<?>[] { ApplicationData.class, DataManager.class, ScreenManager.class,
				OAPopUpAlertHandler.class, PPTextUtils.class }) {
			setStatic(lType, "mInstance", null);
		}
		PaymentConfirmationActivity.sSignature = null;
		// A fresh empty map replaces FileProvider's static cache, so entries made for an earlier
		// application object are not reused.
		setStatic(FileProvider.class, "sCache", new java.util.HashMap<String, Object>());
	}

	static void setStatic(Class<?> pType, String pName, Object pValue) {
		try {
			// getDeclaredField finds private fields declared on the class itself, and set with a
			// null target writes the static value; a missing field becomes an unchecked
			// IllegalStateException.
			Field lField = pType.getDeclaredField(pName);
			lField.setAccessible(true);
			lField.set(null, pValue);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app and lets the 2 s splash pass. */
	public Activity start() {
		launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		// The main looper runs on a paused clock. idleFor moves time 2000 ms forward so the
		// splash's delayed work runs before settle opens what it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return settle();
	}

	/** The screen the user sees: the newest activity that is not finishing. */
	public Activity current() {
		// Searches from the end so the newest live activity wins; returns null once every activity
		// has finished.
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			Activity lActivity = mControllers.get(i).get();
			if (!lActivity.isFinishing() && !lActivity.isDestroyed()) {
				return lActivity;
			}
		}
		return null;
	}

	/**
	 * Runs what is queued on the main thread, opens every activity the app started, ends the
	 * finished ones and resumes the screen they uncover.
	 */
	public Activity settle() {
		// Idling first lets posted work run, which may start activities. Each new activity is
		// idled too, because its own onCreate can start another, so the loop drains the
		// started-intent queue until it is empty.
		idle();
		Intent lNext;
		while ((lNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (lNext.getComponent() == null) {
				mOtherIntents.add(lNext);
			} else {
				launch(lNext);
			}
			idle();
		}
		// Only finishing, not yet destroyed activities go through pause, stop and destroy, so each
		// is torn down once.
		for (ActivityController<? extends Activity> lController : new ArrayList<ActivityController<? extends Activity>>(mControllers)) {
			Activity lActivity = lController.get();
			if (lActivity.isFinishing() && !lActivity.isDestroyed()) {
				lController.pause().stop().destroy();
			}
		}
		Activity lCurrent = current();
		// remove is true only for an activity that launch paused, so a screen uncovered by a
		// finish is resumed once. Settling again handles whatever its onResume starts or finishes.
		if (lCurrent != null && mPaused.remove(lCurrent)) {
			controllerOf(lCurrent).resume();
			return settle();
		}
		return lCurrent;
	}

	/** Starts the intent's activity; REORDER_TO_FRONT and CLEAR_TOP act on a running one as Android does. */
	private void launch(Intent pIntent) {
		// Taken before anything changes, so it is the screen the new intent covers.
		Activity lPrevious = current();
		ActivityController<? extends Activity> lRunning = null;
		// The loop has no break, so the newest unfinished instance of the class is chosen.
		for (ActivityController<? extends Activity> lController : mControllers) {
			Activity lActivity = lController.get();
			if (lActivity.getClass().getName().equals(pIntent.getComponent().getClassName()) && !lActivity.isFinishing()) {
				lRunning = lController;
			}
		}
		// CLEAR_TOP finishes the running instance together with everything above it. Since
		// lRunning is then finishing, the code below builds a fresh instance, and settle destroys
		// the finished ones.
		if (lRunning != null && (pIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (ActivityController<? extends Activity> lController : mControllers.subList(mControllers.indexOf(lRunning), mControllers.size())) {
				lController.get().finish();
			}
		}
		// A finishing previous screen is not paused here, because settle destroys it instead.
		if (lPrevious != null && !lPrevious.isFinishing()) {
			controllerOf(lPrevious).pause();
			mPaused.add(lPrevious);
		}
		// With REORDER_TO_FRONT the existing controller moves to the end, receives onNewIntent and
		// is marked paused. The next settle then resumes it as the current screen instead of
		// building a second instance.
		if (lRunning != null && (pIntent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			mControllers.remove(lRunning);
			mControllers.add(lRunning);
			lRunning.newIntent(pIntent);
			mPaused.add(lRunning.get());
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> lType = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
			// setup takes the new activity through create, start, post-create, resume and visible
			// in one call.
			ActivityController<? extends Activity> lController = Robolectric.buildActivity(lType, pIntent).setup();
			mControllers.add(lController);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public ActivityController<? extends Activity> controllerOf(Activity pActivity) {
		for (ActivityController<? extends Activity> lController : mControllers) {
			if (lController.get() == pActivity) {
				return lController;
			}
		}
		return null;
	}

	/** Back from the current screen; a screen shown again is resumed. */
	public Activity back() {
		// Back usually finishes the screen; settle then destroys it and resumes the one beneath.
		current().onBackPressed();
		return settle();
	}


	public static void idle() {
		// Runs only tasks due at the looper's current time; delayed ones wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with the id; id 0 is the screen's first text field, for fields built without an id. */
	public View view(int pId) {
		// Id 0 serves PIN screens whose fields have no id. The error names the screen so a failing
		// test shows where it stood.
		View lView = pId == 0 ? firstField(current().getWindow().getDecorView()) : current().findViewById(pId);
		if (lView == null) {
			throw new AssertionError("no view " + pId + " on " + current().getClass().getSimpleName());
		}
		return lView;
	}

	/**
	 * Depth-first with children in order and no visibility check, so a hidden field earlier in the
	 * tree is returned first.
	 */
	private static View firstField(View pView) {
		if (pView instanceof EditText) {
			return pView;
		}
		if (pView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) pView).getChildCount(); i++) {
				View lFound = firstField(((android.view.ViewGroup) pView).getChildAt(i));
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	public Activity tap(int pId) {
		view(pId).performClick();
		return settle();
	}

	public String text(int pId) {
		return ((TextView) view(pId)).getText().toString();
	}

	/** Focuses the field and types the text one key at a time. */
	public AppDriver type(int pId, String pText) {
		EditText lField = (EditText) view(pId);
		lField.requestFocus();
		// Typing starts at the end of the existing text. Each insert passes through the field's
		// input filters and text watchers one character at a time, as keys would, so a filter such
		// as DecimalDigitsInputFilter can refuse a single key.
		lField.setSelection(lField.getText().length());
		for (char lChar : pText.toCharArray()) {
			lField.getText().insert(lField.getSelectionEnd(), String.valueOf(lChar));
		}
		// Settles once after the whole text. In type(0, "1234").type(0, "1234"), the second call
		// looks up field 0 again on whatever screen the first four digits led to.
		settle();
		return this;
	}

	/** Clears the field and types the text. */
	public AppDriver replace(int pId, String pText) {
		EditText lField = (EditText) view(pId);
		lField.requestFocus();
		// Clearing is an edit too, so the field's watchers see it before the new text is typed.
		lField.getText().clear();
		return type(pId, pText);
	}

	/** The message of the alert on screen, or null. */
	public static String alert() {
		Dialog lDialog = ShadowDialog.getLatestDialog();
		// ProgressDialog is an AlertDialog as well, so it is excluded here; a dismissed dialog
		// also gives null.
		if (!(lDialog instanceof AlertDialog) || lDialog instanceof android.app.ProgressDialog || !lDialog.isShowing()) {
			return null;
		}
		TextView lMessage = (TextView) lDialog.findViewById(android.R.id.message);
		return lMessage == null ? null : lMessage.getText().toString();
	}

	/** Waits for work on other threads, running the main thread meanwhile. */
	public Activity waitFor(BooleanSupplier pCondition) {
		// Uses a wall-clock deadline of 20 s, since background threads run in real time. The 10 ms
		// sleep between settles gives them time to post results to the main looper.
		long lEnd = System.currentTimeMillis() + 20000;
		while (!pCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > lEnd) {
				throw new AssertionError("timed out");
			}
			settle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return settle();
	}

	/** Selects the spinner item with the given text, as a user picking it. */
	public AppDriver pick(int pId, String pItem) {
		android.widget.Spinner lSpinner = (android.widget.Spinner) view(pId);
		for (int i = 0; i < lSpinner.getCount(); i++) {
			// Compares each item's toString. The loop does not stop at a match, so the last
			// matching row is selected, and no match leaves the selection unchanged.
			if (lSpinner.getItemAtPosition(i).toString().equals(pItem)) {
				lSpinner.setSelection(i);
			}
		}
		// The spinner's selection listener is reached through the main looper, so settle lets it
		// fire.
		settle();
		return this;
	}

	/** Fresh install, Demo, store info filled: Transaction Entry. */
	public Activity demoAtTransactionEntry() {
		start();
		tap(R.id.btnDemo);
		type(R.id.txtMIStoreName, "Corner Store").type(R.id.txtMICity, "San Juan").pick(R.id.spnMIState, "Puerto Rico");
		return tap(R.id.btnDone);
	}

	/** Fresh install, Activate, PIN 1234 twice: Merchant Info in active mode. */
	public Activity activated() {
		start();
		tap(R.id.btnActivate);
		// The first four digits go to the entry field and the second four to the confirmation,
		// each found again through id 0.
		type(0, "1234").type(0, "1234");
		return current();
	}

	/** Merchant Info filled in active mode with the given credentials and rates, then Done. */
	public Activity merchantInfo(String pUsername, String pPassword, String pCompany, String pStateTax, String pMunicipalTax) {
		type(R.id.txtMIUsername, pUsername).type(R.id.txtMIPassword, pPassword).type(R.id.txtMICompanyId, pCompany);
		type(R.id.txtMIStoreName, "Corner Store").type(R.id.txtMICity, "San Juan").pick(R.id.spnMIState, "Puerto Rico");
		// A null state tax leaves the tax checkbox alone. Otherwise one click toggles it, and
		// replace clears whatever the rate fields already hold.
		if (pStateTax != null) {
			view(R.id.checkbox_calculate_taxes).performClick();
			replace(R.id.txtStateTaxes, pStateTax).replace(R.id.txtMunicipalTaxes, pMunicipalTax);
		}
		return tap(R.id.btnDone);
	}

	/** Picks the month in the expiry date picker. */
	public AppDriver chooseDate(int pMonth, int pYear) {
		tap(R.id.btnChangeDate);
		android.app.DatePickerDialog lPicker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker counts months from 0, so chooseDate(3, 2027) sets year 2027, month index 2,
		// day 1.
		lPicker.updateDate(pYear, pMonth - 1, 1);
		lPicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return this;
	}

	/** Submits and waits for the gateway's answer: the next screen or an alert. */
	public Activity submit(int pButton) {
		tap(pButton);
		// Either outcome ends the wait: the confirmation screen on success, or an alert on a
		// decline or error.
		return waitFor(() -> current() instanceof PaymentConfirmationActivity || alert() != null);
	}
	/** The shown control whose text is the given one, else such a label or list row, or null. */
	public static View find(View pView, String pText) {
		// A clickable match is preferred, so a button reading "Merchant Info" wins over a title
		// label with the same text. The comparison ignores case and skips edit fields and hidden
		// branches.
		View lControl = find(pView, pText, true);
		return lControl != null ? lControl : find(pView, pText, false);
	}

	private static View find(View pView, String pText, boolean pClickable) {
		if (!pView.isShown()) {
			return null;
		}
		if (pView instanceof TextView && !(pView instanceof EditText) && (pView.isClickable() || !pClickable)
				&& ((TextView) pView).getText().toString().equalsIgnoreCase(pText)) {
			return pView;
		}
		if (pView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) pView).getChildCount(); i++) {
				View lFound = find(((android.view.ViewGroup) pView).getChildAt(i), pText, pClickable);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	/** Taps the shown control whose text is the given one. */
	public Activity tapText(String pText) {
		View lView = find(current().getWindow().getDecorView(), pText);
		if (lView == null) {
			throw new AssertionError("nothing reads " + pText);
		}
		lView.performClick();
		return settle();
	}

	/** Opens the activity by its explicit intent, as another app or the launcher would. */
	public Activity open(Class<? extends Activity> pType) {
		launch(new Intent(RuntimeEnvironment.getApplication(), pType));
		return settle();
	}
}
