/*
 * Checks what follows an approved card payment: the confirmation's amounts and receipt copy, the
 * receipt e-mailed as a PNG through a chooser, and a signature drawn in landscape and shown back
 * on the receipt. Most tests start from approvedCardPayment, which drives the app from activation
 * through a typed Visa. The e-mail checks share assertSentWithReceiptImage, which inspects the
 * last intent the driver recorded in mOtherIntents. ivuLotoLines instead builds
 * PaymentConfirmationActivity directly for each prepared transaction.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;

/** Jobs 12 to 14: the confirmation and receipt, the e-mailed receipt, the customer's signature. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends WithGateway {

	/** An approved card payment of 50 plus a 2 tip, with 10.5 % state and 1 % municipal tax. */
	private void approvedCardPayment() {
		mApp.activated();
		mApp.merchantInfo("merchant1", "secret", "acme", "10.5", "1");
		// Taxes fall on the subtotal only. 10.5 percent of 50 is 5.25 and 1 percent is 0.50, so 50
		// + 5.25 + 0.50 + 2 = 57.75.
		mApp.type(R.id.editText_Subtotal, "50").type(R.id.editTextTip, "2");
		mApp.tap(R.id.btnNext);
		mApp.tap(R.id.btnEnterManually);
		mApp.pick(R.id.spnCreditCardType, "Visa").type(R.id.txtCreditCardNumber, "4111111111111111").type(R.id.txtCCV, "123");
		mApp.chooseDate(12, 2030).type(R.id.txtCCName, "John Doe");
		mApp.submit(R.id.btnEnterManuallySubmit);
	}

	private static File receiptImage() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir() + "/PDFimage/", "image.png");
	}

	/** The image is in the app's cache, out of shared storage, and the mail app gets it from the provider. */
	private void assertSentWithReceiptImage() {
		assertTrue(receiptImage().length() > 0);
		// Nothing may be written to a PDFimage folder on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PDFimage").exists());
		// Only the newest recorded intent is checked; it must be a chooser wrapping the send
		// intent.
		Intent lChooser = mApp.mOtherIntents.get(mApp.mOtherIntents.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, lChooser.getAction());
		Intent lSend = lChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", lSend.getType());
		// The attachment is a content URI from the app's file provider, not a file path.
		assertEquals(Uri.parse("content://pr.paytech.paypocket.android.fileprovider/receipts/image.png"),
				lSend.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void confirmationAndReceiptShowThePayment() {
		approvedCardPayment();
		assertTrue(mApp.current() instanceof PaymentConfirmationActivity);
		assertEquals("Corner Store", mApp.text(R.id.lblStoreName));
		assertEquals("# 100001", mApp.text(R.id.lblConfirmationNumber));
		// Twelve-hour time with AM or PM, then a date with a four-digit year; the label's text is
		// the failure message.
		assertTrue(mApp.text(R.id.lblDate), mApp.text(R.id.lblDate).matches("\\d\\d:\\d\\d (AM|PM) \\d\\d/\\d\\d/\\d{4}"));
		assertEquals("San Juan, Puerto Rico", mApp.text(R.id.lblCityState));
		assertEquals("$ 50.00", mApp.text(R.id.lblSubTotal));
		assertEquals("$ 5.25", mApp.text(R.id.lblTax));
		assertEquals("$ 0.50", mApp.text(R.id.lblCityTax));
		assertEquals("$ 2.00", mApp.text(R.id.lblTip));
		assertEquals("$ 57.75", mApp.text(R.id.lblTotal));
		// The receipt copy puts the card code first and shows only the last four digits after X's.
		assertEquals("VISA XXXXXXXXXXXX1111", mApp.text(R.id.lblReceiptAccNumberRcpt));
		assertEquals("Your payment has been approved.", mApp.text(R.id.lblReceiptTransactionTypeRcpt));
		assertEquals("$ 57.75", mApp.text(R.id.lblTotalRcpt));
		assertEquals(mApp.text(R.id.lblDate), mApp.text(R.id.lblDateRcpt));
		// Sensor orientation is requested, and auto-rotate must read 0, which is also what getInt
		// returns when the setting is unset.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mApp.current().getRequestedOrientation());
		assertEquals(0, Settings.System.getInt(mApp.current().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
		assertTrue(mApp.tap(R.id.btnDone) instanceof TransactionEntryActivity);
	}

	@Test
	public void emailSendsTheReceiptImage() {
		approvedCardPayment();
		mApp.tap(R.id.btnEmail);
		assertSentWithReceiptImage();
	}

	@Test
	public void signatureDrawnInLandscapeIsOnTheReceipt() {
		approvedCardPayment();
		// Landscape qualifiers plus a configuration change on the confirmation open the signature
		// screen.
		RuntimeEnvironment.setQualifiers("+land");
		mApp.controllerOf(mApp.current()).configurationChange();
		assertTrue(mApp.settle() instanceof CustomerSignatureActivity);
		assertEquals("Total: $ 57.75", mApp.text(R.id.lblTotal));
		LinearLayout lHolder = (LinearLayout) mApp.view(R.id.lloSignatureHolder);
		View lPad = lHolder.getChildAt(0);
		mApp.tap(R.id.btnClear);
		// Clear puts a new pad view in place of the old one, so the pad is looked up again before
		// drawing.
		assertNotSame(lPad, lHolder.getChildAt(0));
		long lTime = SystemClock.uptimeMillis();
		lPad = lHolder.getChildAt(0);
		// One down and four moves with rising event times draw from (10,10) to (90,30): for i = 4,
		// x is 10 + 80 and y is 10 + 20.
		lPad.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i < 5; i++) {
			lPad.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + i, MotionEvent.ACTION_MOVE, 10 + 20 * i, 10 + 5 * i, 0));
		}
		mApp.tap(R.id.btnDone);
		assertTrue(mApp.settle() instanceof PaymentConfirmationActivity);
		// Back in portrait the confirmation is rebuilt and must still show the signature held in
		// the static sSignature.
		RuntimeEnvironment.setQualifiers("+port");
		mApp.controllerOf(mApp.current()).configurationChange();
		mApp.settle();

		assertNotNull(PaymentConfirmationActivity.sSignature);
		assertEquals(PaymentConfirmationActivity.sSignature, ApplicationData.sharedInstance().getCurrentTransaction().getSignature());
		// The bitmap is as wide as the holder the pad was in.
		assertEquals(lHolder.getWidth(), PaymentConfirmationActivity.sSignature.getWidth());
		ImageView lOnReceipt = (ImageView) mApp.view(R.id.imgvReceiptSignatureRcpt);
		assertEquals(View.VISIBLE, lOnReceipt.getVisibility());
		assertNotNull(lOnReceipt.getDrawable());
		// With a signature shown, the rotate hint is hidden.
		assertEquals(View.INVISIBLE, mApp.view(R.id.lblRotate).getVisibility());
	}

	@Test
	public void transactionEmailReceiptSendsTheCurrentTransaction() throws Exception {
		approvedCardPayment();
		TransactionEmailReceipt lReceipt = new TransactionEmailReceipt(mApp.current());
		// The view sits in no window, so it is measured and laid out by hand at 480 by 800;
		// without this its children would have no size.
		lReceipt.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lReceipt.layout(0, 0, 480, 800);
		View lTotal = lReceipt.findViewById(R.id.lblTotal);
		assertTrue(lTotal.getWidth() > 0 && lTotal.getHeight() > 0);
		// Unlike the confirmation, this receipt shows the full number and a total without a
		// currency sign.
		assertEquals("4111111111111111", ((android.widget.TextView) lReceipt.findViewById(R.id.lblReceiptAccNumber)).getText().toString());
		assertEquals("Credit Card Payment", ((android.widget.TextView) lReceipt.findViewById(R.id.lblReceiptTransactionType)).getText().toString());
		assertEquals("57.75", ((android.widget.TextView) lTotal).getText().toString());
		lReceipt.sendEmailReceipt();
		mApp.settle();
		assertSentWithReceiptImage();

		// No image can be written where a file stands in for the folder: nothing is sent.
		int lSent = mApp.mOtherIntents.size();
		receiptImage().delete();
		// File.delete removes a folder only when it is empty, which is why the image goes first.
		receiptImage().getParentFile().delete();
		// createNewFile returns true only if nothing was left at that path.
		assertTrue(receiptImage().getParentFile().createNewFile());
		lReceipt.sendEmailReceipt();
		mApp.settle();
		assertEquals(lSent, mApp.mOtherIntents.size());
	}

	/** The confirmation's IVU Loto lines for a full number, a short one and none to show. */
	@Test
	public void ivuLotoLines() throws Exception {
		mApp.start();
		Merchant lMerchant = new Merchant();
		// The merchant is saved with IVU Loto on before any screen is built, so every row runs
		// with it.
		lMerchant.setIvuLotoChecked(true);
		lMerchant.save();
		// Each row holds a number, the ShowNumber flag, and the expected first and second lines,
		// where null means that line is hidden. Ten digits split five and five, five digits stay
		// whole with no draw line, and ShowNumber false hides both.
		String[][] lCases = { { "0123456789", "true", "IVULOTO: 01234-56789", "IVU LOTO DRAW52 12/20/2026" },
				{ "12345", "true", "IVULOTO: 12345", null }, { "", "false", null, null } };
		for (String[] lCase : lCases) {
			Transaction lTransaction = new Transaction(Transaction.TransactionType.PAYMENT);
			lTransaction.getPayment().setAccountNumber("4111111111111111");
			// The draw date carries a backslash before each slash; the expected second line shows
			// the date without them.
			lTransaction.getPayment().setIvuLotoInfo(new JSONObject().put("Number", lCase[0]).put("DrawDate", "12\\/20\\/2026")
					.put("DrawNumber", "52").put("Processor", "IVU LOTO").put("ShowNumber", lCase[1]).put("Error", ""));
			ApplicationData.sharedInstance().setCurrentTransaction(lTransaction);
			DataManager.sharedInstance(RuntimeEnvironment.getApplication()).setCurrentTransaction(lTransaction);
			// setup runs the new screen through create, start and resume, so it reads this row's
			// transaction as it is built.
			PaymentConfirmationActivity lScreen = Robolectric.buildActivity(PaymentConfirmationActivity.class).setup().get();
			android.widget.TextView lFirst = (android.widget.TextView) lScreen.findViewById(R.id.lblIvuLotoTittle);
			android.widget.TextView lSecond = (android.widget.TextView) lScreen.findViewById(R.id.lblIvuSecondLine);
			assertEquals(lCase[2] == null ? View.GONE : View.VISIBLE, lFirst.getVisibility());
			assertEquals(lCase[3] == null ? View.GONE : View.VISIBLE, lSecond.getVisibility());
			if (lCase[2] != null) {
				assertEquals(lCase[2], lFirst.getText().toString());
			}
			if (lCase[3] != null) {
				assertEquals(lCase[3], lSecond.getText().toString());
			}
		}
	}
}
