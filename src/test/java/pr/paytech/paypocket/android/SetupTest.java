/*
 * Walks the first-run and setup flow with an AppDriver. It covers the start screen chosen for each
 * saved mode and merchant, activation and demo, PIN setup and unlock, merchant info checks, the
 * lock after time away, and the totals on Transaction Entry. Mode codes and the merchant are read
 * back from their stores after each step, and new AppDriver().start() is a fresh start over the
 * saved state. The helpers activated and merchantInfo carry most tests through activation and
 * merchant details.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.Entities.PaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/** Jobs 1 to 6: the start's routes, Mode Select, PIN setup, Unlock, Merchant Info, Transaction Entry. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh driver.
	 */
	private final AppDriver mApp = new AppDriver();

	@Test
	public void activateSetsPinAndMerchantThenNextStartAsksForPin() {
		// Activation stores mode 1 and PIN 1234 before Merchant Info opens.
		assertTrue(mApp.activated() instanceof MerchantInfoActivity);
		assertEquals(1, Mode.getCurrentModeCode());
		assertEquals("1234", Merchant.getMerchant().getPin());
		assertTrue(mApp.merchantInfo("merchant1", "secret", "acme", null, null) instanceof TransactionEntryActivity);
		Merchant lMerchant = Merchant.getMerchant();
		assertEquals("merchant1", lMerchant.getUsername());
		assertEquals("secret", lMerchant.getPassword());
		assertEquals("acme", lMerchant.getCompanyId());
		// City and state are not among the arguments passed here; they come through the helper.
		assertEquals("San Juan", lMerchant.getCity());
		assertEquals("Puerto Rico", lMerchant.getState());

		// A second driver starts fresh over the saved state, and with a PIN set it asks to unlock.
		assertTrue(new AppDriver().start() instanceof UnlockActivity);
	}

	@Test
	public void startRoutesByModeAndMerchant() {
		mApp.start();
		// Mode 1 with no merchant starts at Mode Select, with a merchant but no PIN at PIN setup,
		// and with a PIN at Unlock. Mode 2 starts at Merchant Info until the merchant has a city,
		// then at Transaction Entry.
		Mode.setCurrentModeCode(1);
		assertTrue(new AppDriver().start() instanceof ModeSelectActivity);

		Mode.setCurrentModeCode(1);
		Merchant lMerchant = new Merchant();
		lMerchant.save();
		assertTrue(new AppDriver().start() instanceof PinSetupActivity);
		lMerchant.setPin("1234");
		lMerchant.save();
		assertTrue(new AppDriver().start() instanceof UnlockActivity);

		Mode.setCurrentModeCode(2);
		assertTrue(new AppDriver().start() instanceof MerchantInfoActivity);
		lMerchant.setCity("Ponce");
		lMerchant.save();
		assertTrue(new AppDriver().start() instanceof TransactionEntryActivity);
	}

	@Test
	public void demoStoresDemoCredentialsAndReachesTransactionEntry() {
		mApp.start();
		assertTrue(mApp.tap(R.id.btnDemo) instanceof MerchantInfoActivity);
		// Demo hides the username row and disables the IVU Loto box.
		assertEquals(View.GONE, mApp.view(R.id.lloMIUsername).getVisibility());
		assertFalse(mApp.view(R.id.checkbox_generate_ivuloto).isEnabled());
		mApp.type(R.id.txtMIStoreName, "Corner Store").type(R.id.txtMICity, "San Juan").pick(R.id.spnMIState, "Puerto Rico");
		assertTrue(mApp.tap(R.id.btnDone) instanceof TransactionEntryActivity);
		assertEquals(2, Mode.getCurrentModeCode());
		// Demo saves fixed credentials and mode 2.
		assertEquals("demotest", Merchant.getMerchant().getUsername());
		assertEquals("pgs", Merchant.getMerchant().getCompanyId());
	}

	@Test
	public void pinSetupRefusesDifferentEntriesAndChangesAnExistingPin() {
		mApp.start();
		mApp.tap(R.id.btnActivate);
		// Two different entries keep PIN setup up with a mismatch message and save no merchant.
		mApp.type(0, "1234").type(0, "4321");
		assertTrue(mApp.current() instanceof PinSetupActivity);
		assertTrue(AppDriver.find(mApp.current().getWindow().getDecorView(), "Passcodes did not match. Try again") != null);
		assertNull(Merchant.getMerchant());

		mApp.type(0, "1111").type(0, "1111");
		mApp.merchantInfo("merchant1", "secret", "acme", null, null);
		// Opened again over a saved merchant, PIN setup changes only the PIN and goes on to
		// Transaction Entry.
		mApp.current().startActivity(new android.content.Intent(mApp.current(), PinSetupActivity.class));
		mApp.settle();
		mApp.type(0, "2222").type(0, "2222");
		assertTrue(mApp.current() instanceof TransactionEntryActivity);
		assertEquals("2222", Merchant.getMerchant().getPin());
		assertEquals("merchant1", Merchant.getMerchant().getUsername());
	}

	@Test
	public void unlockTakesOnlyTheStoredPin() {
		mApp.activated();
		mApp.merchantInfo("merchant1", "secret", "acme", null, null);
		AppDriver lApp = new AppDriver();
		lApp.start();
		// An empty PIN, a wrong one and 123, a prefix of 1234, each get their alert.
		lApp.tap(R.id.btnUnlock);
		assertEquals("You must enter a PIN first", AppDriver.alert());
		lApp.type(R.id.txtPin, "9999").tap(R.id.btnUnlock);
		assertEquals("Invalid PIN", AppDriver.alert());
		lApp.replace(R.id.txtPin, "123").tap(R.id.btnUnlock);
		assertEquals("Invalid PIN", AppDriver.alert());
		// Back on Unlock leaves the app on Unlock.
		lApp.current().onBackPressed();
		assertTrue(lApp.settle() instanceof UnlockActivity);
		lApp.replace(R.id.txtPin, "1234");
		assertTrue(lApp.tap(R.id.btnUnlock) instanceof TransactionEntryActivity);
	}

	@Test
	public void merchantInfoAlertsOnMissingFieldsAndBadTaxes() {
		mApp.activated();
		mApp.tap(R.id.btnDone);
		assertEquals("You must complete all fields", AppDriver.alert());
		assertTrue(mApp.current() instanceof MerchantInfoActivity);

		// 60 and 41 sum to 101 and are refused, while 60 and 40, summing to 100, pass. .5, 5. and
		// an empty rate are refused too.
		Activity lScreen = mApp.merchantInfo("merchant1", "secret", "acme", "60", "41");
		assertEquals("Invalid Taxes", AppDriver.alert());
		assertTrue(lScreen instanceof MerchantInfoActivity);
		for (String lBadRate : new String[] { ".5", "5.", "" }) {
			mApp.replace(R.id.txtStateTaxes, lBadRate).replace(R.id.txtMunicipalTaxes, "1").tap(R.id.btnDone);
			assertEquals("Invalid Taxes", AppDriver.alert());
		}
		mApp.replace(R.id.txtStateTaxes, "60").replace(R.id.txtMunicipalTaxes, "40");
		assertTrue(mApp.tap(R.id.btnDone) instanceof TransactionEntryActivity);
		assertEquals("60", Merchant.getMerchant().getStateTax());
		// Saving taxes also turns the tax flag on.
		assertTrue(Merchant.getMerchant().isTaxChecked());
	}

	@Test
	public void ivuLotoBoxTurnsOnAndLocksCalculateTaxes() {
		mApp.activated();
		// Ticking IVU Loto forces Calculate Taxes on, locks it and shows the tax fields.
		mApp.view(R.id.checkbox_generate_ivuloto).performClick();
		android.widget.CheckBox lTaxes = (android.widget.CheckBox) mApp.view(R.id.checkbox_calculate_taxes);
		assertTrue(lTaxes.isChecked());
		assertFalse(lTaxes.isEnabled());
		assertEquals(View.VISIBLE, mApp.view(R.id.txtStateTaxes).getVisibility());
	}

	@Test
	public void leavingSetupUnfinishedClearsModeAndMerchant() {
		mApp.activated();
		// Back from an unfinished Merchant Info resets the mode to 0 and removes the merchant.
		mApp.tap(R.id.btnBack);
		mApp.settle();
		assertEquals(0, Mode.getCurrentModeCode());
		assertNull(Merchant.getMerchant());
	}

	@Test
	public void activeModeLocksAfterThirtySecondsAway() throws Exception {
		mApp.activated();
		mApp.merchantInfo("merchant1", "secret", "acme", null, null);
		mApp.controllerOf(mApp.current()).pause();
		// A real 31 second wait while paused, just past thirty seconds; resume then routes to
		// Unlock.
		Thread.sleep(31000);
		assertTrue(ApplicationData.sharedInstance().getIsAppLocked());
		mApp.controllerOf(mApp.current()).resume();
		assertTrue(mApp.settle() instanceof UnlockActivity);
	}

	@Test
	public void transactionEntryAddsTaxesAndTipAndStartsTheTransaction() {
		mApp.activated();
		mApp.merchantInfo("merchant1", "secret", "acme", "10.5", "1");
		assertEquals("State Tax (%10.5)", mApp.text(R.id.label_state_tax));
		mApp.tap(R.id.btnNext);
		assertEquals(mApp.current().getString(R.string.no_sub_total_alert), AppDriver.alert());

		mApp.type(R.id.editText_Subtotal, "50.009");
		// 50.009 is cut, not rounded, to 50.00, and 10.5 percent and 1 percent of 50 are 5.25 and
		// 0.50.
		assertEquals("50.00", mApp.text(R.id.editText_Subtotal));
		assertEquals("$ 5.25", mApp.text(R.id.txtView_state_tax));
		assertEquals("$ 0.50", mApp.text(R.id.txtView_municipal_tax));
		mApp.type(R.id.editTextTip, "2");
		// 50 + 5.25 + 0.50 + a tip of 2 = 57.75.
		assertEquals("$ 57.75", mApp.text(R.id.textview_Total));
		mApp.type(R.id.editTextInvoice, "INV-7");

		mApp.tap(R.id.btnRefund);
		mApp.tap(R.id.btnACH);
		// Refund and ACH turn off Payment and Credit Card, and tapping ACH again leaves it on, so
		// neither pair is left empty.
		assertFalse(((ToggleButton) mApp.view(R.id.btnPayment)).isChecked());
		assertFalse(((ToggleButton) mApp.view(R.id.btnCreditCard)).isChecked());
		mApp.tap(R.id.btnACH);
		assertTrue(((ToggleButton) mApp.view(R.id.btnACH)).isChecked());

		assertTrue(mApp.tap(R.id.btnNext) instanceof TransactionDetailActivity);
		Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();
		assertEquals(Transaction.TransactionType.REFUND, lTransaction.getType());
		// The transaction takes the full total, with taxes and tip.
		assertEquals(57.75, lTransaction.getPayment().getTotal(), 0.001);
		assertEquals("INV-7", lTransaction.getPayment().getInvoice());
		assertEquals("ACH Refund", mApp.text(R.id.txtPaymentType));
	}

	/** The numeric keyboard, and Next with a lone dot, a trailing dot or a cleared tip in the fields. */
	@Test
	public void transactionEntryTakesTheFieldsAsTheyStand() {
		mApp.demoAtTransactionEntry();
		ScreenManager.sharedInstance().showKeyboardNumeric(mApp.current());
		// Robolectric's shadow reports whether the soft keyboard was asked to show.
		assertTrue(shadowOf((InputMethodManager) mApp.current().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		mApp.type(R.id.editTextTip, "1").type(R.id.editText_Subtotal, ".");
		mApp.tap(R.id.btnNext);
		// A lone dot counts as no subtotal, even with a tip typed.
		assertEquals(mApp.current().getString(R.string.no_sub_total_alert), AppDriver.alert());

		mApp.replace(R.id.editText_Subtotal, "12.");
		assertTrue(mApp.tap(R.id.btnNext) instanceof TransactionDetailActivity);
		// 12. reads as 12, and the tip of 1 makes 13; no tax is added here.
		assertEquals(13, ApplicationData.sharedInstance().getCurrentTransaction().getPayment().getTotal(), 0.001);

		// Back returns to Transaction Entry with the fields still filled.
		mApp.back();
		mApp.replace(R.id.editTextTip, "");
		assertTrue(mApp.tap(R.id.btnNext) instanceof TransactionDetailActivity);
		PaymentInfo lPayment = ApplicationData.sharedInstance().getCurrentTransaction().getPayment();
		// A cleared tip reads as 0, leaving the total at 12.
		assertEquals(0, lPayment.getTip(), 0.001);
		assertEquals(12, lPayment.getTotal(), 0.001);
	}
}
