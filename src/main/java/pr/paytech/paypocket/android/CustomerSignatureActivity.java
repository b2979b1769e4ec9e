/*
 * Shows the current transaction's total beside an empty drawing pad, lets the customer wipe the
 * pad and start again, and on Done renders the pad to a bitmap before closing. The pad is always a
 * Signature view held as the only child of one layout, so clearing and capturing both work on that
 * layout rather than on the view itself.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.Signature;

/**
 * Landscape screen where the customer signs for the current transaction. Done keeps the drawn
 * signature where the payment confirmation reads it.
 */
public class CustomerSignatureActivity extends Activity {

	private LinearLayout lloSignatureHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_signature_activity);
		loadGUI();
	}

	private void loadGUI() {
		Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();

		TextView lblTotal = (TextView) findViewById(R.id.lblTotal);
		lblTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		// The total is printed with two decimals, so a total of 10.5 shows as "Total: $ 10.50".
		lblTotal.setText("Total: $ " + String.format("%.2f", lTransaction.getPayment().getTotal()));

		TextView lblAgreement = (TextView) findViewById(R.id.lblAgreement);
		lblAgreement.setTypeface(ApplicationData.sharedInstance().italicTypeFace(this));

		lloSignatureHolder = (LinearLayout) findViewById(R.id.lloSignatureHolder);
		newSignature();

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newSignature();
			}
		});

		Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// keepSignature runs before finish so the bitmap is already stored when the screen
				// behind this one resumes.
				keepSignature();
				finish();
			}
		});
	}

	private void newSignature() {
		// Clearing discards the old view with all its strokes and adds a new empty one that fills
		// the holder.
		lloSignatureHolder.removeAllViews();
		lloSignatureHolder.addView(new Signature(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void keepSignature() {
		// The bitmap matches the holder's laid-out size, and Bitmap.createBitmap refuses a zero
		// width or height, so this relies on Done being tapped after layout.
		Bitmap lSignature = Bitmap.createBitmap(lloSignatureHolder.getWidth(),
				lloSignatureHolder.getHeight(), Bitmap.Config.ARGB_8888);
		lloSignatureHolder.draw(new Canvas(lSignature));

		// The same bitmap object goes to all three holders, so the static field, the transaction
		// and ApplicationData share one image.
		PaymentConfirmationActivity.sSignature = lSignature;
		ApplicationData.sharedInstance().getCurrentTransaction().setSignature(lSignature);
		ApplicationData.sharedInstance().setCustomerSignature(lSignature);
	}
}
