/*
 * Drives card and ACH payments through the real screens with the inherited mApp driver. Each test
 * checks the screen a submit lands on, the alert shown on refusal, and what the current
 * transaction in ApplicationData's shared instance holds afterwards. Tests reach a form through
 * cardForm, typeCard or achForm, which tap through Transaction Entry in a fixed order. submit
 * returns the activity current afterwards, so a refusal shows as still being on
 * TransactionDetailActivity. Swipes reach the reader through the unimag.swipe system property,
 * which is set before the swipe starts.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;

/** Jobs 7 to 11 through the real screens, against the gateway stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends WithGateway {

	/**
	 * Track 1 and track 2 of one swipe; only the track 1 part, up to its first question mark, ends
	 * up stored as the swiped info.
	 */
	static final String SWIPE = "%B4111111111111111^DOE/JOHN^3012101?;4111111111111111=3012101?";

	/** From the demo start to the card form of a payment of the given subtotal. */
	private void cardForm(String pSubtotal) {
		// The subtotal is typed before Next; Enter Manually then opens the card form.
		mApp.demoAtTransactionEntry();
		mApp.type(R.id.editText_Subtotal, pSubtotal);
		mApp.tap(R.id.btnNext);
		mApp.tap(R.id.btnEnterManually);
	}

	private void typeCard(String pNumber, int pMonth, int pYear, String pName) {
		mApp.pick(R.id.spnCreditCardType, "Visa");
		mApp.type(R.id.txtCreditCardNumber, pNumber).replace(R.id.txtCCV, "123");
		mApp.chooseDate(pMonth, pYear).replace(R.id.txtCCName, pName);
	}

	private static Transaction transaction() {
		return ApplicationData.sharedInstance().getCurrentTransaction();
	}

	@Test
	public void typedVisaPaymentIsApproved() {
		cardForm("10.50");
		typeCard("4111111111111111", 12, 2030, "John Doe");
		// The field masks all but the last four digits, while the payment keeps the full number,
		// as checked below.
		assertEquals("************1111", mApp.text(R.id.txtCreditCardNumber));
		// the masked number is focused and left once more
		mApp.view(R.id.txtCreditCardNumber).requestFocus();
		mApp.view(R.id.txtCCName).requestFocus();
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof PaymentConfirmationActivity);
		assertEquals("# 100001", mApp.text(R.id.lblConfirmationNumber));
		CCPaymentInfo lPayment = (CCPaymentInfo) transaction().getPayment();
		assertEquals("4111111111111111", lPayment.getAccountNumber());
		// Visa picked in the spinner is stored as the code VISA.
		assertEquals("VISA", lPayment.getCardType());
		assertEquals("12/2030", lPayment.getExpirationDate());
		assertTrue(transaction().isManualEntry());
	}

	@Test
	public void refusedCardsEndInTheirAlerts() {
		cardForm("10");
		// A number one digit off a valid Visa is refused. The form stays open, so each later case
		// changes only the field it needs.
		typeCard("4111111111111112", 12, 2030, "John Doe");
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof TransactionDetailActivity);
		assertEquals("Invalid card number", AppDriver.alert());

		// Last month, taken from the current clock, gives an expired card on any run; in January
		// add(-1) rolls the year back too.
		Calendar lLastMonth = Calendar.getInstance();
		lLastMonth.add(Calendar.MONTH, -1);
		mApp.replace(R.id.txtCreditCardNumber, "4111111111111111");
		// Calendar.MONTH counts from 0, hence the +1 to give chooseDate a month from 1 to 12.
		mApp.chooseDate(lLastMonth.get(Calendar.MONTH) + 1, lLastMonth.get(Calendar.YEAR)).tap(R.id.btnEnterManuallySubmit);
		assertEquals("Your credit card has expired", AppDriver.alert());

		// With a valid date back, clearing the name trips only the required-field rule.
		mApp.chooseDate(12, 2030).replace(R.id.txtCCName, "").tap(R.id.btnEnterManuallySubmit);
		assertEquals("You must complete all required fields", AppDriver.alert());
	}

	@Test
	public void cardExpiringThisMonthIsStillAccepted() {
		cardForm("10");
		Calendar lNow = Calendar.getInstance();
		// Same month and year as now, so the expiry check must accept the current month.
		typeCard("4111111111111111", lNow.get(Calendar.MONTH) + 1, lNow.get(Calendar.YEAR), "John Doe");
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof PaymentConfirmationActivity);
	}

	@Test
	public void swipedCardFillsTheFormAndIsSentAsSwiped() {
		cardForm("20");
		// Back leaves the card form for the detail screen that holds the swipe button.
		mApp.back();
		System.setProperty("unimag.swipe", SWIPE);
		mApp.tap(R.id.btnSwipeCard);
		assertEquals("************1111", mApp.text(R.id.txtCreditCardNumber));
		// The name is shown as the track holds it, surname first.
		assertEquals("DOE/JOHN", mApp.text(R.id.txtCCName));
		assertEquals("12/2030", mApp.text(R.id.txtDate));
		assertEquals("Visa", ((Spinner) mApp.view(R.id.spnCreditCardType)).getSelectedItem());
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof PaymentConfirmationActivity);
		CCPaymentInfo lPayment = (CCPaymentInfo) transaction().getPayment();
		assertEquals("%B4111111111111111^DOE/JOHN^3012101?", lPayment.getSwipedInfo());
		// A swiped card carries no CVV.
		assertEquals("", lPayment.getCvv());
	}

	@Test
	public void readerPluggedInStartsTheSwipe() {
		cardForm("20");
		mApp.back();
		System.setProperty("unimag.swipe", SWIPE);
		((TransactionDetailActivity) mApp.current()).onReceiveMsgConnected();
		mApp.settle();
		assertEquals("************1111", mApp.text(R.id.txtCreditCardNumber));
	}

	private void achForm(boolean pRefund) {
		mApp.demoAtTransactionEntry();
		mApp.type(R.id.editText_Subtotal, "30");
		// Refund is toggled before ACH, and the ACH form opens from Next with no Enter Manually
		// step.
		if (pRefund) {
			mApp.tap(R.id.btnRefund);
		}
		mApp.tap(R.id.btnACH);
		mApp.tap(R.id.btnNext);
		// The routing number is left to each test, so one test can be approved and another
		// refused.
		mApp.type(R.id.txtACHName, "Jane Roe").type(R.id.txtAccNumber, "123456789").type(R.id.txtCheckNumber, "1001");
	}

	@Test
	public void achRefundIsApproved() {
		achForm(true);
		mApp.type(R.id.txtABANumber, "021000021");
		assertTrue(mApp.submit(R.id.btnACHSubmit) instanceof PaymentConfirmationActivity);
		assertEquals("Your refund has been approved", mApp.text(R.id.lblHeader));
		assertEquals("Account #123456789", mApp.text(R.id.lblReceiptAccNumberRcpt));
	}

	@Test
	public void achWithBadRoutingNumberShowsTheGatewaysMessage() {
		achForm(false);
		mApp.type(R.id.txtABANumber, "021000022");
		assertTrue(mApp.submit(R.id.btnACHSubmit) instanceof TransactionDetailActivity);
		assertEquals("Invalid routing number", AppDriver.alert());
	}

	@Test
	public void additionalInfoGoesOntoTheTransaction() {
		cardForm("10");
		mApp.tap(R.id.btnEnterManuallyAdditionalInfo);
		assertTrue(mApp.current() instanceof AdditionalInfoEntryActivity);
		// Done on an empty form stays on this screen and shows the name alert.
		mApp.tap(R.id.btnDone);
		assertEquals("Name can not be empty", AppDriver.alert());

		mApp.type(R.id.txtInternalAccNumber, "A-77").type(R.id.txtCustomerName, "John Doe").type(R.id.txtPhone, "7875550100");
		// The state is picked by its full name and stored as its code, PR.
		mApp.type(R.id.txtAddress, "1 Calle Sol").type(R.id.txtCity, "Ponce").pick(R.id.spinner1, "Puerto Rico").type(R.id.txtZipCode, "00716");
		mApp.tap(R.id.btnDone);
		assertTrue(mApp.settle() instanceof TransactionDetailActivity);
		CustomerInfo lCustomer = transaction().getCustomerInfo();
		assertEquals("Ponce", lCustomer.getCity());
		assertEquals("PR", lCustomer.getState());
		assertEquals("00716", lCustomer.getZip());
		assertEquals("7875550100", lCustomer.getPhone());
		assertEquals("1 Calle Sol", lCustomer.getAddress());
		assertEquals("A-77", transaction().getPayment().getInternalAccountNumber());
		// The name entered here also fills the card form's name field.
		assertEquals("John Doe", mApp.text(R.id.txtCCName));

		mApp.tap(R.id.btnEnterManuallyAdditionalInfo);
		// Reopened, the screen shows the stored PR as Puerto Rico again, and Done without changes
		// keeps PR.
		assertEquals("Puerto Rico", ((Spinner) mApp.view(R.id.spinner1)).getSelectedItem());
		mApp.tap(R.id.btnDone);
		assertEquals("PR", transaction().getCustomerInfo().getState());

		typeCard("4111111111111111", 12, 2030, "John Doe");
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof PaymentConfirmationActivity);
	}

	@Test
	public void unknownMerchantIsRefused() {
		mApp.activated();
		// No demo here: the merchant credentials given are ones the gateway turns down.
		mApp.merchantInfo("nobody", "wrong", "acme", null, null);
		mApp.type(R.id.editText_Subtotal, "10");
		mApp.tap(R.id.btnNext);
		mApp.tap(R.id.btnEnterManually);
		typeCard("4111111111111111", 12, 2030, "John Doe");
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof TransactionDetailActivity);
		assertEquals("Merchant Info Error, please check your merchant info.", AppDriver.alert());
	}

	@Test
	public void ivuLotoNumberShowsOnTheConfirmation() {
		mApp.activated();
		// IVU Loto is ticked before the merchant info, with 10.5 and 1 percent taxes, is saved.
		mApp.view(R.id.checkbox_generate_ivuloto).performClick();
		mApp.merchantInfo("merchant1", "secret", "acme", "10.5", "1");
		mApp.type(R.id.editText_Subtotal, "100");
		mApp.tap(R.id.btnNext);
		mApp.tap(R.id.btnEnterManually);
		typeCard("5555555555554444", 12, 2030, "John Doe");
		assertTrue(mApp.submit(R.id.btnEnterManuallySubmit) instanceof PaymentConfirmationActivity);
		// The same IVU Loto number shows on the confirmation and on its receipt copy, split five
		// and five by a dash.
		assertEquals("IVULOTO: 00000-07919", mApp.text(R.id.lblIvuLotoTittle));
		assertTrue(mApp.text(R.id.lblIvuSecondLine).startsWith("IVU LOTO DRAW"));
		assertEquals("IVULOTO: 00000-07919", mApp.text(R.id.lblIvuLotoTittleRcpt));
	}
}
