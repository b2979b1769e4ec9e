/*
 * Routes the app between its screens: callers pass an ApplicationScreens value to goToScreen on
 * the single shared instance, which picks a private helper that builds an Intent for the matching
 * activity and starts it from the caller's context. A Bundle given to goToScreen is stored in
 * mParams and stays there for later calls until another non-null one replaces it, and only the PIN
 * setup path reads it. Some helpers add task flags or transition animations, and the caller can be
 * finished once the new activity is started. The class also holds a current-screen value and a
 * helper that forces the soft keyboard open.
 */
package pr.paytech.paypocket.android.clases.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import pr.paytech.paypocket.android.AdditionalInfoEntryActivity;
import pr.paytech.paypocket.android.CustomerSignatureActivity;
import pr.paytech.paypocket.android.MerchantInfoActivity;
import pr.paytech.paypocket.android.ModeSelectActivity;
import pr.paytech.paypocket.android.OptionMenuActivity;
import pr.paytech.paypocket.android.OptionsListActivity;
import pr.paytech.paypocket.android.PaymentConfirmationActivity;
import pr.paytech.paypocket.android.PinSetupActivity;
import pr.paytech.paypocket.android.R;
import pr.paytech.paypocket.android.SupportActivity;
import pr.paytech.paypocket.android.TransactionDetailActivity;
import pr.paytech.paypocket.android.TransactionEntryActivity;
import pr.paytech.paypocket.android.TransactionHistoryActivity;
import pr.paytech.paypocket.android.UnlockActivity;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;

public class ScreenManager {

	/**
	 * Not changed by goToScreen; it only reflects what callers pass to setCurrentScreen.
	 */
	private ApplicationScreens mCurrentScreen;
	private Bundle mParams;
	private static ScreenManager mInstance;

	public ApplicationScreens getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setCurrentScreen(ApplicationScreens pScreen) {
		this.mCurrentScreen = pScreen;
	}

	/**
	 * Creates the one instance lazily on the first call; the private constructor keeps other code
	 * from making more.
	 */
	public static ScreenManager sharedInstance() {
		if (mInstance == null)
			mInstance = new ScreenManager();
		return mInstance;
	}

	private ScreenManager() {
	}

	/**
	 * pCallerActivity must be an Activity when pFinishAfter is true or the target is MENU or
	 * ADDITIONAL_INFO, since those paths cast it. NoParametersException comes only from PIN_SETUP
	 * when no bundle has been stored yet.
	 */
	public void goToScreen(ApplicationScreens pScreen, Context pCallerActivity,
			boolean pFinishAfter, Bundle pParams) throws NoParametersException {
		// A null bundle leaves the previous one in place, so a PIN_SETUP call with null params
		// reuses whatever bundle an earlier call passed.
		if (pParams != null) {
			mParams = pParams;
		}

		switch (pScreen) {
		case UNLOCK:
			goToUnlock(pCallerActivity);
			break;
		case PIN_SETUP:
			goToPinSetup(pCallerActivity);
			break;
		case SETTINGS:
			goToSettings(pCallerActivity);
			break;
		case MENU:
			goToMenu(pCallerActivity);
			break;
		case MERCHANTINFO:
			goToMerchantInfo(pCallerActivity);
			break;
		case NEW_TRANSACTION:
			goToTransactionEntry(pCallerActivity);
			break;
		case BACK_TRANSACTION_ENTRY:
			goBackToTransactionEntry(pCallerActivity);
			break;
		case SUPPORT:
			goToSupport(pCallerActivity);
		break;
		case TRANSACTION_DETAILS:
			goToTransactionDetail(pCallerActivity);
			break;
		case ENTER_MANUALLY:
			goToEnterManually(pCallerActivity);
			break;
		case ADDITIONAL_INFO:
			goToAdditionalInfo(pCallerActivity);
			break;
		case PAYMENT_CONFIRMATION:
			goToPaymentConfirmation(pCallerActivity);
			break;
		case MODE_SELECT:
			goToModeSelect(pCallerActivity);
			break;
		case CUSTOMER_SIGNATURE:
			goToCustomerSignature(pCallerActivity);
			break;
		case TRANSACTIONSHISTORY:
			goToTransactionsHistory(pCallerActivity);
			break;
		// Screens without a case start nothing, but the caller is still finished below if
		// pFinishAfter is set.
		default:
			break;
		}
		// Runs after startActivity, so the new screen is already launched when the caller closes.
		if (pFinishAfter)
			((Activity) pCallerActivity).finish();
	}

	private void goToTransactionsHistory(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				TransactionHistoryActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToSupport(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity, SupportActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToUnlock(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity, UnlockActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToTransactionEntry(Context pCallerActivity) {
		// With FLAG_ACTIVITY_CLEAR_TOP, if an entry screen is already in the task, it and every
		// activity above it are closed and a new instance is created on top.
		Intent lNewScreen = new Intent(pCallerActivity,
				TransactionEntryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pCallerActivity.startActivity(lNewScreen);

	}

	private void goBackToTransactionEntry(Context pCallerActivity) {
		// FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing entry screen to the front without
		// closing the activities above it or recreating it, unlike the CLEAR_TOP start used for
		// NEW_TRANSACTION.
		Intent lNewScreen = new Intent(pCallerActivity,
				TransactionEntryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToTransactionDetail(Context pCallerActivity) {
		// Same reorder flag, so an already open detail screen is brought forward instead of a
		// second copy being stacked.
		Intent lNewScreen = new Intent(pCallerActivity,
				TransactionDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pCallerActivity.startActivity(lNewScreen);

	}

	@Deprecated
	private void goToSettings(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				OptionsListActivity.class);
		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToPinSetup(Context pCallerActivity)
			throws NoParametersException {
		// Checks the stored bundle, not a per-call one, so any earlier non-null bundle satisfies
		// this check.
		if (mParams == null)
			throw new NoParametersException("No parameters for the new activity");
		Intent lNewScreen = new Intent(pCallerActivity, PinSetupActivity.class);
		lNewScreen.putExtras(mParams);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToMenu(Context pCallerActivity) {
		Intent lMenu = new Intent(pCallerActivity, OptionMenuActivity.class);
		// overridePendingTransition has to follow startActivity to apply the two animation
		// resources to this switch instead of the default one.
		pCallerActivity.startActivity(lMenu);
		((Activity) pCallerActivity).overridePendingTransition(
				R.anim.up_to_down, R.anim.down_to_up);
	}

	private void goToAdditionalInfo(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				AdditionalInfoEntryActivity.class);
		pCallerActivity.startActivity(lNewScreen);
		((Activity) pCallerActivity).overridePendingTransition(
				R.anim.bottom_slide_in_full, R.anim.bottom_slide_out_full);
	}

	@SuppressWarnings("unused")
	private void goToEnterManually(Context pCallerActivity) {

	}

	private void goToMerchantInfo(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				MerchantInfoActivity.class);
		Merchant lMerchant = Merchant.getMerchant();
		// restart the task at merchant info when there is no merchant, or in mode 1 without a username
		if (lMerchant == null || (Mode.getCurrentModeCode() == 1 && lMerchant.getUsername().isEmpty()) ) {
			// makeRestartActivityTask builds an intent for the same component that clears the
			// current task and starts it as the new root, so Back cannot return to earlier
			// screens.
			ComponentName cn = lNewScreen.getComponent();
			Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
			pCallerActivity.startActivity(mainIntent);
		} else {
			pCallerActivity.startActivity(lNewScreen);
		}

	}

	private void goToPaymentConfirmation(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				PaymentConfirmationActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToModeSelect(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				ModeSelectActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	private void goToCustomerSignature(Context pCallerActivity) {
		Intent lNewScreen = new Intent(pCallerActivity,
				CustomerSignatureActivity.class);

		pCallerActivity.startActivity(lNewScreen);
	}

	public void goBack(boolean pFinishAfter) {
		return;
	}

	public void showKeyboard(Context pCaller) {
	}

	// Forces the soft keyboard to show
	public void showKeyboardNumeric(Context pCaller) {
		((Activity) pCaller)
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The service is looked up from the caller on every call and kept in mIMManager.
		mIMManager = (InputMethodManager) pCaller.getSystemService(Context.INPUT_METHOD_SERVICE);
		mIMManager.getInputMethodList();
		// toggleSoftInput flips the keyboard's visibility; SHOW_FORCED asks that a keyboard shown
		// this way stay up until it is hidden explicitly.
		mIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void hideKeyboard() {
	}

	/**
	 * Null until showKeyboardNumeric first runs.
	 */
	InputMethodManager mIMManager;
}
