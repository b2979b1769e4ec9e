/*
 * Collects the amount for a card or ACH sale or refund and hands it on as a Transaction. The
 * subtotal and tip fields drive text watchers: a subtotal change first stores the tax amounts from
 * the merchant's percentage rates, then rebuilds the total, while a tip change only rebuilds the
 * total. The shared amount fields hold the results that next() later copies into the payment
 * without recomputing them. Paired toggle buttons pick the transaction type and the payment
 * method. The activity also acts as the listener for a uniMag card reader, which InitializeReader
 * creates once and then starts.
 */
package pr.paytech.paypocket.android;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import pr.paytech.paypocket.android.clases.Entities.ACHPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.PaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.DecimalDigitsInputFilter;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/**
 * Implementing uniMagReaderMsg lets InitializeReader pass this activity to uniMagReader as its
 * message listener.
 */
@SuppressLint("NewApi")
public class TransactionEntryActivity extends PayPocketActivity implements
		uniMagReaderMsg {

	private Button btnNext;
	private ToggleButton btnPayment;
	private ToggleButton btnRefund;
	private ToggleButton btnCreditCard;
	private ToggleButton btnACH;
	private EditText etSubTotal;
	/**
	 * Created on the first InitializeReader(true) call and reused by later calls.
	 */
	protected uniMagReader myUniMagReader = null;
	/**
	 * Set to PAYMENT in onCreate and changed only by the Payment and Refund click handlers; next()
	 * passes it to the Transaction constructor.
	 */
	private Transaction.TransactionType mSelectedTrxType;
	private Merchant mMerchant;

	private AlertDialog errorDialog;


	/**
	 * calculateTaxes writes the two tax amounts and calculateTotal writes total, subTotal and tip;
	 * next() reads all of them as they were last left.
	 */
	double total, subTotal, amountMunicipalTax, amountStateTax, tip;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must be loaded before loadInterface, because the tax labels and later calculateTaxes
		// read this merchant's rates.
		mMerchant = Merchant.getMerchant();
		// The layout must be set before loadInterface, since every findViewById there resolves
		// against it.
		setContentView(R.layout.transaction_entry_activity);

		mSelectedTrxType = Transaction.TransactionType.PAYMENT;

		loadInterface();
	}

	/**
	 * Back ends the whole app process instead of returning to an earlier screen.
	 */
	public void onBackPressed() {

		Log.i("TransactionEntryActivity", "BackPressed");

		int pid = android.os.Process.myPid();
		// killProcess does not return normally for the caller's own pid, so nothing after it runs.
		android.os.Process.killProcess(pid);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Plays the slide animation when an existing instance is brought forward with a new intent
		// rather than created.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void loadInterface() {
		// Must run before changeTypeFace at the end of this method, which styles the four toggle
		// fields assigned there.
		loadToggleButtons();
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		Button btnMenu = (Button) findViewById(R.id.btnMenu);

		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMenu();
			}
		});

		changeTypeFace();

		etSubTotal = (EditText) findViewById(R.id.editText_Subtotal);
		etSubTotal.addTextChangedListener(editTextSubTotListener);
		etSubTotal.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				10, 2) });

		EditText etTip = (EditText) findViewById(R.id.editTextTip);
		etTip.addTextChangedListener(editTextTipListener);
		etTip.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				10, 2) });
		TextView statTax = (TextView) findViewById(R.id.txtView_state_tax);
		statTax.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				10, 2) });
		TextView municTax = (TextView) findViewById(R.id.txtView_municipal_tax);
		municTax.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				10, 2) });

		// The labels show the stored rate text as-is, so a state rate of "10.5" gives "State Tax
		// (%10.5)".
		loadMunicipalTax();
		loadStateTax();
		

		// Pads the subtotal to two decimal places when the field loses focus
		View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					
					// Runs only when the field loses focus. "12" becomes "12.00", "" becomes
					// "0.00", "12." becomes "12.00" and "12.5" becomes "12.50"; "12.50" is left
					// alone. Each setText fires the subtotal watcher, so the taxes and total are
					// recomputed.
					if(!hasFocus){
						EditText lSubTotal = (EditText) findViewById(R.id.editText_Subtotal);
						String userInput = lSubTotal.getText().toString();
						// The loop keeps the position of the last dot; -1 means the input has
						// none.
						int dotPos = -1;
						for(int i = 0 ; i < userInput.length() ; i++){
							if (userInput.charAt(i) == '.'){
								dotPos = i;
							}
						}
						if(dotPos == -1 && !userInput.equals("")){
							lSubTotal.setText(userInput + ".00");
						} else if (dotPos == -1 && userInput.equals("")){
							lSubTotal.setText("0.00");
						} else if (userInput.length() - dotPos == 1){
							lSubTotal.setText(userInput + "00");
						} else if (userInput.length() - dotPos == 2){
							lSubTotal.setText(userInput + "0");
						}
					}
			}
		};
		
		etSubTotal.setOnFocusChangeListener(focusChanged);
	}

	/**
	 * Taxes must be computed before the total, because calculateTotal adds the tax amounts that
	 * calculateTaxes has just stored.
	 */
	TextWatcher editTextSubTotListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			calculateTaxes(s.toString());
			TextView lTotal = (TextView) findViewById(R.id.textview_Total);
			lTotal.setText("$ "+String.format("%.2f", calculateTotal()));
		}
	};

	/**
	 * A tip change leaves the tax amounts from the last subtotal change in place, so the tip is
	 * never taxed.
	 */
	TextWatcher editTextTipListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			TextView lTotal = (TextView) findViewById(R.id.textview_Total);
			lTotal.setText("$ "+String.format("%.2f", calculateTotal()));
		}
	};

	private void loadStateTax() {

		TextView stateTax = (TextView) findViewById(R.id.label_state_tax);
		String storedStateTax = mMerchant.getStateTax();

		String percent = "State Tax (%" + storedStateTax + ")";

		stateTax.setText(percent);

	}

	private void loadMunicipalTax() {
		TextView municipalTax = (TextView) findViewById(R.id.label_municipal_tax);

		String storedMunicipalTax = mMerchant.getMunicipalTax();
		String percent = "Municipal Tax (%" + storedMunicipalTax + ")";

		municipalTax.setText(percent);

	}

	private void changeTypeFace() {
		btnACH.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		btnACH.setTextColor(getResources().getColor(R.color.white));

		btnCreditCard.setTypeface(ApplicationData.sharedInstance()
				.boldTypeFace(this));
		btnCreditCard.setTextColor(getResources().getColor(R.color.white));

		btnNext.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		btnNext.setTextColor(getResources().getColor(R.color.white));

		btnPayment.setTypeface(ApplicationData.sharedInstance().boldTypeFace(
				this));
		btnPayment.setTextColor(getResources().getColor(R.color.white));

		btnRefund.setTypeface(ApplicationData.sharedInstance().boldTypeFace(
				this));
		btnRefund.setTextColor(getResources().getColor(R.color.white));

		TextView txtTot = (TextView) findViewById(R.id.txtTot);
		txtTot.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
	}

	/**
	 * A Transaction is built only when the total is positive and the subtotal is a nonzero number.
	 * For example, subtotal "0.00" with tip 5 gives a total of 5, but isSubTotalEmpty is true, so
	 * the alert is shown.
	 */
	private void next() {
		
		EditText txtInvoice = (EditText) findViewById(R.id.editTextInvoice);
		
		if (total > 0 && !isSubTotalEmpty()) {
			
			try {
				Transaction lTrans = new Transaction(mSelectedTrxType);

				// The transaction is registered with DataManager before its payment is filled in,
				// and the same object is also stored in ApplicationData below.
				DataManager.sharedInstance(this).setCurrentTransaction(lTrans);

				// The click handlers keep exactly one button of this pair checked, so exactly one
				// payment type is set here.
				if (btnCreditCard.isChecked()) {
					lTrans.setPayment(new CCPaymentInfo());
				} else if (btnACH.isChecked()) {
					lTrans.setPayment(new ACHPaymentInfo());
				}

				// Every amount comes from the fields last written by the watchers, not from a
				// fresh read of the inputs.
				PaymentInfo lPayment = lTrans.getPayment();
				lPayment.setTotal(total);
				lPayment.setInvoice(txtInvoice.getText().toString());
				lPayment.setMunicipalTax(amountMunicipalTax);
				lPayment.setStateTax(amountStateTax);
				lPayment.setSubTotal(subTotal);
				lPayment.setTip(tip);
				lTrans.setPayment(lPayment);
				ApplicationData.sharedInstance().setCurrentTransaction(lTrans);

				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.TRANSACTION_DETAILS, this, false,
						null);
				
				
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (NoParametersException e) {

				e.printStackTrace();
			}
		}

		else{
			OAPopUpAlertHandler.sharedInstance().showAlert(this, "Sorry!", getResources().getString(R.string.no_sub_total_alert), "Go back");
		}
	}

	private void loadToggleButtons() {
		btnPayment = (ToggleButton) findViewById(R.id.btnPayment);
		// The initial state is Payment and Credit Card, which matches the PAYMENT type set in
		// onCreate; the "high" drawables mark the selected half of each pair.
		btnPayment.setChecked(true);
		btnPayment.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.segmented_left_high));

		btnRefund = (ToggleButton) findViewById(R.id.btnRefund);
		btnRefund.setChecked(false);
		btnRefund.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.segmented_right_normal));

		btnCreditCard = (ToggleButton) findViewById(R.id.btnCreditCard);
		btnCreditCard.setChecked(true);
		btnCreditCard.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.segmented_left_high));

		btnACH = (ToggleButton) findViewById(R.id.btnACH);
		btnACH.setChecked(false);
		btnACH.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.segmented_right_normal));

		loadToggleButtonsClickListeners();
	}

	private void loadToggleButtonsClickListeners() {

		// Each pair acts as a segmented control. A ToggleButton flips its own state before its
		// click listener runs, so each handler forces itself checked and its partner unchecked,
		// even when it was already selected.
		btnPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnPayment.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_left_high));
				btnRefund.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_right_normal));
				btnPayment.setChecked(true);
				btnRefund.setChecked(false);

				mSelectedTrxType = Transaction.TransactionType.PAYMENT;
			}
		});

		btnRefund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnRefund.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_right_high));
				btnPayment.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_left_normal));
				btnRefund.setChecked(true);
				btnPayment.setChecked(false);

				mSelectedTrxType = Transaction.TransactionType.REFUND;
			}
		});

		// The payment method has no field of its own; next() reads it from the checked state of
		// these toggles.
		btnCreditCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnCreditCard.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_left_high));
				btnACH.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_right_normal));
				btnCreditCard.setChecked(true);
				btnACH.setChecked(false);

			}
		});

		btnACH.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnACH.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_right_high));
				btnCreditCard.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented_left_normal));
				btnACH.setChecked(true);
				btnCreditCard.setChecked(false);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {

		// The hardware menu key opens the same menu screen as btnMenu and reports the key as
		// handled.
		case KeyEvent.KEYCODE_MENU:
			showMenu();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);

		}
		return handled;
	}

	/**
	 * If the screen change throws NoParametersException, it is only logged and this screen stays
	 * open.
	 */
	private void showMenu() {
		try {
			ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MENU,
					this, false, null);
		} catch (NoParametersException e) {

			e.printStackTrace();
		}
	}

	/**
	 * With pStart false nothing happens. With true, the reader is created and configured only
	 * once, but startSwipeCard runs and ApplicationData receives the reader on every call.
	 */
	public void InitializeReader(boolean pStart) {
		 if( pStart )
		 {
		 if( myUniMagReader == null )
		 {
		 myUniMagReader = new uniMagReader( this, this );
		 myUniMagReader.setVerboseLoggingEnable(true);
		
		 // copy the bundled reader configuration to internal storage
		 String fileNameWithPath = getXMLFileFromRaw();
		 // A configuration that could not be copied, or whose file is missing, is passed to the
		 // reader as a null path.
		 if( isFileExist(fileNameWithPath) == false )
		 {
		 fileNameWithPath = null;
		 }
		 myUniMagReader.setXMLFileNameWithPath(fileNameWithPath);
		
		 myUniMagReader.loadingConfigurationXMLFile(false);
		 }
		
		 myUniMagReader.startSwipeCard();
		 ApplicationData.sharedInstance().setUniMag(myUniMagReader);
		 }
		
	}

	private boolean isFileExist(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the bundled raw configuration into app-private storage under a fixed name, replacing
	 * any earlier copy, and returns its absolute path. Any exception makes it return null.
	 */
	private String getXMLFileFromRaw() {
		String fileNameWithPath = "idt_unimagcfg_default.xml";
		try {
			InputStream in = getResources().openRawResource(
					R.raw.idt_unimagcfg_default);

			// The buffer is sized from available(), and the whole resource is taken from that
			// single read.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			// The earlier copy is deleted first, so the file written below holds only this
			// resource's bytes.
			this.deleteFile(fileNameWithPath);
			FileOutputStream fout = this.openFileOutput(fileNameWithPath,
					Context.MODE_PRIVATE);
			fout.write(buffer);
			fout.close();

			File fileDir = this.getFilesDir();
			// Joining the files directory's parent and name gives the files directory path itself,
			// where openFileOutput has just written the file.
			fileNameWithPath = fileDir.getParent() + File.separator
					+ fileDir.getName();
			fileNameWithPath += File.separator + "idt_unimagcfg_default.xml";
		} catch (Exception e) {
			e.printStackTrace();
			fileNameWithPath = null;
		}
		return fileNameWithPath;
	}

	/**
	 * Every grant request from the reader library is approved without asking the user.
	 */
	@Override
	public boolean getUserGrant(int grantType, String description) {
		return true;
	}

	/**
	 * This and the remaining reader callbacks have empty bodies, so configuration progress, card
	 * data, connection changes, timeouts and failures have no effect on this screen.
	 */
	@Override
	public void onReceiveMsgAutoConfigCompleted(
			StructConfigParameters arg0) {
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0) {
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0, double arg1,
			String arg2) {
	}

	@Override
	public void onReceiveMsgCardData(byte arg0, byte[] arg1) {
	}

	@Override
	public void onReceiveMsgCommandResult(int arg0, byte[] arg1) {
	}

	@Override
	public void onReceiveMsgConnected() {
	}

	@Override
	public void onReceiveMsgDisconnected() {
	}

	@Override
	public void onReceiveMsgFailureInfo(int arg0, String arg1) {
	}

	@Override
	public void onReceiveMsgProcessingCardData() {
	}

	@Override
	@Deprecated
	public void onReceiveMsgSDCardDFailed(String arg0) {
	}

	@Override
	public void onReceiveMsgTimeout(String arg0) {
	}

	@Override
	public void onReceiveMsgToConnect() {
		
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
		
	}

	@Override
	public void onReceiveMsgToCalibrateReader() {
		
	}
	
	/**
	 * Does nothing unless s passes isNumber or is empty, which gives zero taxes; otherwise the
	 * previous tax amounts stay. Merchant rates are percentages stored as text and must parse as
	 * doubles. For example, subtotal 50.00 at a state rate of 10.5 gives 50.00 / 100 * 10.5 = 5.25.
	 */
	private void calculateTaxes(String s){
		if(isNumber(s) || s.equals("")){
			
			String storedStateTax = mMerchant.getStateTax();
			String storedMunicipalTax = mMerchant.getMunicipalTax();
			double state = Double.parseDouble(storedStateTax);
			double munic = Double.parseDouble(storedMunicipalTax);
			double subtot = 0;
			// Whitespace such as "  " passes isNumber because it has no dot, but it trims to
			// empty, so the subtotal and both tax amounts become 0.
			if (!s.trim().equals("")){
				subtot = Double.parseDouble(s);
			}
			amountStateTax = subtot / 100 * state;
			amountMunicipalTax = subtot / 100 * munic;
			TextView stateTax = (TextView) findViewById(R.id.txtView_state_tax);
			TextView municTax = (TextView) findViewById(R.id.txtView_municipal_tax);
			municTax.setText("$ "+String.format("%.2f", amountMunicipalTax));
			stateTax.setText("$ "+String.format("%.2f", amountStateTax));
		}
	}
	
	/**
	 * Checks only where the last dot falls. Input is accepted when it is non-empty and does not
	 * start with that dot. "5", "5." and "5.25" pass; "" and ".5" fail.
	 */
	private boolean isNumber (String s){
		boolean result = false;
		int dotPos = -1;
		for(int i = 0 ; i < s.length() ; i++){
			if (s.charAt(i) == '.'){
				dotPos = i;
			}
		}
		if (dotPos != 0 && s.length()!=0){
			result = true;
		}
		return result;
	}
	
	/**
	 * total is rebuilt from zero on each call. subTotal is reassigned only when its field passes
	 * isNumber; otherwise it keeps its earlier value but is left out of this total. tip is 0 unless
	 * its field passes isNumber. The tax amounts are always added.
	 */
	private double calculateTotal(){
		// Resetting total to zero keeps each call from adding onto the previous result.
		total = 0;
		EditText subtot = (EditText) findViewById(R.id.editText_Subtotal);
		String lSubTotal = subtot.getText().toString();
		if (isNumber(lSubTotal)){
			subTotal = Double.parseDouble(lSubTotal);
			total += subTotal;
		}
		total += amountMunicipalTax + amountStateTax;
		
		EditText edTip = (EditText) findViewById(R.id.editTextTip);
		String lTip = edTip.getText().toString();
		// The tip is reset before parsing, so clearing the tip field removes it from both the
		// total and the amount next() stores.
		tip = 0;
		if (isNumber(lTip)){
			tip = Double.parseDouble(lTip);
			total += tip;
		}
		
		return total;
	}
	
	/**
	 * True for an empty field, one that is not a number such as ".", or any value equal to zero,
	 * such as "0" or "0.00".
	 */
	private boolean isSubTotalEmpty(){
		
		boolean result = true ;
		if(isNumber(etSubTotal.getText().toString())){
			result = false;
		}
		
		if(!result){
			// Double.valueOf reads "0." and "0.00" as 0.0, so both count as empty.
			if(Double.valueOf(etSubTotal.getText().toString()) == 0){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a dialog that cannot be dismissed with Back and shows the no-subtotal message, with a
	 * single OK button that closes it.
	 */
	private void noSubTotalDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_sub_total_alert));
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int j) {
						// errorDialog is assigned at creation, before show, so by the time OK can
						// be clicked it refers to this dialog.
						errorDialog.cancel();}});
		
		errorDialog=builder.create();
		errorDialog.show();
			
	}
}
