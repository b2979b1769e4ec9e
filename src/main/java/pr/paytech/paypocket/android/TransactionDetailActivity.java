/*
 * Shows the amounts of the app's current transaction and collects either card or ACH details for
 * it, then sends it for processing on a background thread. onCreate and onResume both read the
 * transaction from ApplicationData, decide card versus ACH from the payment's type and rebuild the
 * views; onResume also writes the formatted amounts. Card details reach the form by a reader
 * swipe, by typing in a slide-in manual panel, or through fillCardData, and submit copies the form
 * into the transaction before sendAsyncTransactionRequest starts a NotifyingThread. When that
 * thread reports back, sendRequesFinished reads the outcome from the DataManager singleton and
 * either opens the confirmation screen or shows an alert.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pr.paytech.paypocket.android.clases.Entities.ACHPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.PaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.dataComm.NotifyingThread;
import pr.paytech.paypocket.android.clases.dataComm.ThreadFinishedListener;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PPTextUtils;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;
import pr.paytech.paypocket.android.clases.utils.UniMagCardReaderActivity;

/**
 * Overrides the card-reader base activity's message and card-data hooks, and receives the request
 * thread's completion as a ThreadFinishedListener.
 */
public class TransactionDetailActivity extends UniMagCardReaderActivity implements ThreadFinishedListener{
	
    /**
     * Parallel with mCreditCardIcons: index i names the card whose logo is at index i, and
     * fillCardData maps card codes onto these same indexes (0 for American Express through 4 for
     * Visa), so order and length must match across both arrays.
     */
    private String[]	mCreditCardNames = 	{"American Express","Diners Club","Discover","Master Card","Visa"};
    private int[]		mCreditCardIcons = 	{R.drawable.logo_amex ,R.drawable.logo_dine ,R.drawable.logo_dsvr ,R.drawable.logo_mcrd ,R.drawable.logo_visa};
	
	/**
	 * Holds the activity itself so anonymous listeners and Runnables, where this is the inner
	 * object, can pass the activity as a Context.
	 */
	private TransactionDetailActivity mSelf;
	private TextView txtPaymentTotal,txtPaymentType,txtSubTotal,txtMunicipalTax,txtStateTax,txtTip,
						txtSubTotalTittle,txtMunicipalTaxTittle,txtStateTaxTittle,txtTipTittle,
						lblSwipeOrAch;
	private EditText	txtCreditCardNumber,txtCVV,txtCCName,txtDate;
	private EditText	txtACHName,txtAccNumber,txtABANumber,txtCheckNumber;
	private Button btnBack,btnAdditionalACHInfo,btnEnterManually,btnEnterManuallySubmit,
					btnSwipeCard,btnACHSubmit,btnChangeDate,btnEnterManuallyAditionalInfo;
	
	private TextView lblName,lblAccNumber,lblCheckNumber,lblABANumber;
	private LinearLayout lloEnterManually,lloCardImage,lloCardSwipe;
	private String mTotalString,mPaymentInfoString;
	/**
	 * mIsEnterManuallyUp tracks whether the manual card panel is shown and decides what goBack
	 * does; mIsCC is true only when the payment is a CCPaymentInfo; mIsComingBack is set when
	 * leaving for the additional-info screen so the next card layout load refills the form instead
	 * of resetting it.
	 */
	boolean mIsEnterManuallyUp,mIsCC,mIsPayment,mIsComingBack;
	private String mCreditCardNumber;
	private RelativeLayout rloACHInfo;
	

	private ImageView mImage;
	private DatePickerDialog mDatePicker;
	private ProgressDialog progressDialog;
	
	private Spinner mSpinner;
	
	  /** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  // The card-or-ACH flag is worked out and passed to setInitReader before super.onCreate,
		  // so it is in place by the time the base class's onCreate runs.
		  setContentView(R.layout.transaction_detail_activity);
		  mSelf = this;
		  
		  Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();
			// finish() does not end this method; execution goes on to setInitReader and loadGUI
			// with whatever mIsCC holds.
			if (lTransaction == null) {
				Log.d("TransactionDetail","transaction is null");
				this.finish();
			} else {
				setTransaction(lTransaction);
				PaymentInfo lPayment = lTransaction.getPayment();
				if (lPayment == null) {
					Log.d("TransactionDetail","payment is null");
					this.finish();
				}
				
				// instanceof is false for a null payment, so a missing payment and an ACH payment
				// both leave mIsCC false and select the ACH layout.
				mIsCC = (lPayment instanceof CCPaymentInfo);
			}
		  
		  setInitReader(mIsCC);
		  super.onCreate(savedInstanceState);
		  
		  mIsEnterManuallyUp = false;
		  loadGUI();
		  
	  }
	  
	  @Override
	  protected void onResume() {
			super.onResume();
			try {
			// The same load as onCreate runs again so the screen is rebuilt from the current
			// transaction each time it comes to the front, for example after the additional-info
			// screen.
			Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();
			if (lTransaction == null) {
				Log.d("TransactionDetail","transaction is null");
				this.finish();
			} else {
				setTransaction(lTransaction);
				PaymentInfo lPayment = lTransaction.getPayment();
				if (lPayment == null) {
					Log.d("TransactionDetail","payment is null");
					this.finish();
				}
				
				mIsCC = (lPayment instanceof CCPaymentInfo);
			}
			
			// loadGUI rebinds every view and listener; in the card layout it also consumes
			// mIsComingBack to choose between refilling and resetting the manual panel.
			setInitReader(mIsCC);
			mIsEnterManuallyUp = false;
			loadGUI();
			
			if (getTransaction()!= null){
				
				// Amounts are shown with two decimals after a dollar sign, e.g. a total of 12.5
				// becomes "$ 12.50"; String.format uses the default locale, so the decimal mark
				// follows the device.
				String lTotalString = "$ " + String.format("%.2f", getTransaction().getPayment().getTotal());
				
				txtPaymentTotal.setText(lTotalString);
				txtMunicipalTax.setText("$ " + String.format("%.2f", getTransaction().getPayment().getMunicipalTax()));
				txtStateTax.setText("$ " + String.format("%.2f", getTransaction().getPayment().getStateTax()));
				txtTip.setText("$ " + String.format("%.2f", getTransaction().getPayment().getTip()));
				txtSubTotal.setText("$ " + String.format("%.2f", getTransaction().getPayment().getSubTotal()));
				
				StringBuilder lPaymentSB = new StringBuilder();
				
				// The label joins a method prefix and a type suffix, e.g. a card refund reads
				// "Credit Card Refund"; a payment that is neither card nor ACH gets no prefix, and
				// another transaction type gets no suffix.
				if (mIsCC) {
					lPaymentSB.append("Credit Card ");
					lblSwipeOrAch.setText("Swipe Card");
					mIsCC = true;
				} else {
					if (getTransaction().getPayment() instanceof ACHPaymentInfo){
						lPaymentSB.append("ACH ");
						lblSwipeOrAch.setText("ACH Information");
					}
				}
				if (getTransaction().getType() == Transaction.TransactionType.PAYMENT){
					lPaymentSB.append("Payment");
				} else if (getTransaction().getType() == Transaction.TransactionType.REFUND) {
					lPaymentSB.append("Refund");
				}
				
				txtPaymentType.setText(lPaymentSB.toString());
			}
			}catch(Exception e){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						OAPopUpAlertHandler.sharedInstance().showAlert(mSelf, "", "An error occurred", "Ok");
						Log.d("TransactionDetail", "An error occurred");
					}
				});
				
			}
	  }
	  
	  @Override
	  public void onDestroy() {
		  Log.i("TransactionDetailActivity","onDestroy");
		  super.onDestroy();
	  }
	  
	  /**
	   * Binds the shared summary views and back button, then builds the card or ACH half according
	   * to mIsCC, so mIsCC must be set before this is called.
	   */
	  private void loadGUI() {
		  txtSubTotal = (TextView) findViewById(R.id.txtPaymentSubTotalNum);
		  txtStateTax = (TextView) findViewById(R.id.txtStateTaxNum);
		  txtTip = (TextView) findViewById(R.id.txtTipNum);
		  txtMunicipalTax = (TextView) findViewById(R.id.txtMunicipalTaxNum);
		  
		  txtSubTotalTittle= (TextView) findViewById(R.id.txtPaymentSubTotal);
		  txtStateTaxTittle = (TextView) findViewById(R.id.txtStateTax);
		  txtTipTittle = (TextView) findViewById(R.id.txtTip);
		  txtMunicipalTaxTittle = (TextView) findViewById(R.id.txtMunicipalTax);
		  
		  txtPaymentTotal = (TextView) findViewById(R.id.txtPaymentTotal);
		  txtPaymentType= (TextView) findViewById(R.id.txtPaymentType);
		  lblSwipeOrAch = (TextView) findViewById(R.id.txtSwipeOrACHInfo);
			
		  btnBack = (Button) findViewById(R.id.btnBack);
		  btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}
		  });
		  loadSecondHalf();
		  setTypeface();
	  }
	  
	  /**
	   * Applies the shared app fonts: amounts regular, titles and labels bold; textView1 is given
	   * the regular face and then the bold one, so bold is what remains.
	   */
	  private void setTypeface(){
		  btnBack.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  ((TextView)findViewById(R.id.textView1)).setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  ((TextView)findViewById(R.id.txtSwipeOrACHInfo)).setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  ((TextView)findViewById(R.id.textView1)).setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  txtPaymentType.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  lblSwipeOrAch.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  
		  txtPaymentTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  
		  txtSubTotal.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtStateTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtTip.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtMunicipalTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  txtSubTotalTittle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  txtStateTaxTittle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  txtTipTittle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  txtMunicipalTaxTittle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  
		  // lloCardSwipe refers to the same layout that loadCCLayout binds as lloCardImage.
		  lloCardSwipe = (LinearLayout) findViewById(R.id.lloCardImage);
		  
	  }
	  
	  private void loadSecondHalf() {
		  if (mIsCC) {
			  loadCCLayout();
		  } else {
			  loadACHLayout();
		  }
	  }
	  
	  private void loadCCLayout() {
		  // Hiding the ACH panel leaves only the card controls visible in the shared layout.
		  findViewById(R.id.rloACHInfo).setVisibility(View.GONE);
		  mIsEnterManuallyUp = false;
		  
		  // lloEnterManually is the card-info panel that showEnterManually and hideEnterManually
		  // slide in and out.
		  lloEnterManually = (LinearLayout) findViewById(R.id.lloCreditCardInfo);
		  txtCVV = (EditText) findViewById(R.id.txtCCV);
		  txtCCName = (EditText) findViewById(R.id.txtCCName);
		  txtCreditCardNumber = (EditText) findViewById(R.id.txtCreditCardNumber);
		  PPTextUtils.getInstance().setCreditCardFilter(txtCreditCardNumber);
		  // The CVV field accepts digits only and is masked like a password.
		  txtCVV.setInputType(InputType.TYPE_CLASS_NUMBER);
		  txtCVV.setTransformationMethod(PasswordTransformationMethod.getInstance());
		  
		  mSpinner = (Spinner) findViewById(R.id.spnCreditCardType);

		  // Each spinner row is built by SpinnerAdapterWithImageAndText from the position's name
		  // and logo; the selected item's text, a name from mCreditCardNames, is what submit
		  // stores as the card type.
		  mSpinner.setAdapter(new SpinnerAdapterWithImageAndText(this, R.layout.spinner_row_with_image, mCreditCardNames));
		  
		  lloCardImage = (LinearLayout) findViewById(R.id.lloCardImage);
		  lloCardImage.setVisibility(View.VISIBLE);
		  
		  findViewById(R.id.lloEnterManuallyButton).setVisibility(View.VISIBLE);
		  btnEnterManually = (Button) findViewById(R.id.btnEnterManually);
		  btnEnterManually.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					showEnterManually(mSelf);
				}
		  });
		  
		  btnEnterManuallyAditionalInfo = (Button) findViewById(R.id.btnEnterManuallyAdditionalInfo);
		  btnEnterManuallyAditionalInfo.setOnClickListener(new View.OnClickListener(){
			  @Override
			public void onClick(View arg0) {
					try {
						// mIsComingBack is set only if goToScreen returns without an exception, so
						// a failed navigation leaves the next load resetting the panel.
						ScreenManager.sharedInstance().goToScreen(ApplicationScreens.ADDITIONAL_INFO, mSelf,false,null);
						mIsComingBack = true;
					} catch (NoParametersException e) {
						e.printStackTrace();
					}
			}
		  	});
		  
		  // Swiping closes the manual panel first so the card image is back in view before
		  // connectReader is called.
		  btnSwipeCard = (Button) findViewById(R.id.btnSwipeCard);
		  btnSwipeCard.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					hideEnterManually(mSelf);
					connectReader();
				}
				
		    });
		  
		  // Only bound here; its click listener is attached each time showEnterManually runs.
		  btnEnterManuallySubmit = (Button) findViewById(R.id.btnEnterManuallySubmit);
		  
		  // detail of payment
		  txtDate = (EditText) findViewById(R.id.txtDate);
		  
		  btnChangeDate = (Button) findViewById(R.id.btnChangeDate);
		  btnChangeDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any open picker is dismissed before a new one is made, so repeated taps leave a
				// single dialog, which writes its result into txtDate.
				if (mDatePicker != null){
					mDatePicker.dismiss();
				}
				mDatePicker = OAPopUpAlertHandler.sharedInstance().getDatePickerDialog(mSelf, txtDate);
				mDatePicker.show();
			}
		  });
		  clearReaderMessage();
		  setCCTypeface();
		  // On a normal load the panel is shown and then hidden, leaving it gone with the card
		  // image visible and mIsEnterManuallyUp false; the two calls take effect in order because
		  // runOnUiThread runs its action at once when already on the UI thread. After the
		  // additional-info screen the flag is cleared and fillCardData refills and opens the
		  // panel.
		  if (!mIsComingBack){
			  showEnterManually(this);
			  hideEnterManually(this);
		  } else {
			  mIsComingBack = false;
			  fillCardData();
		  }

	  }
	  
	  private void setCCTypeface(){
		  txtCVV.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtCCName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtCreditCardNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  btnEnterManually.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  btnEnterManuallyAditionalInfo.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  btnSwipeCard.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  btnEnterManuallySubmit.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  txtDate.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  btnChangeDate.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
	  }
	  
	  /**
	   * Hides the card panel and card image, shows the ACH panel and wires its buttons; the
	   * account number field gets the same PPTextUtils filter as the card number field, and submit
	   * reads the account number back from PPTextUtils.
	   */
	  private void loadACHLayout(){
		  lloEnterManually = (LinearLayout) findViewById(R.id.lloCreditCardInfo);
		  lloEnterManually.setVisibility(View.GONE);
		  findViewById(R.id.lloCardImage).setVisibility(View.GONE);
		  rloACHInfo = (RelativeLayout) findViewById(R.id.rloACHInfo);
		  rloACHInfo.setVisibility(View.VISIBLE);
		  
		  lblName = (TextView) findViewById(R.id.lblName);
		  lblAccNumber = (TextView) findViewById(R.id.lblAccNumber);
		  lblCheckNumber = (TextView) findViewById(R.id.lblCheckNumber);
		  lblABANumber = (TextView) findViewById(R.id.lblABANumber);
		  
		  txtACHName = (EditText) findViewById(R.id.txtACHName);
		  
		  txtAccNumber = (EditText) findViewById(R.id.txtAccNumber);
		  PPTextUtils.getInstance().setCreditCardFilter(txtAccNumber);
		  
		  txtABANumber = (EditText) findViewById(R.id.txtABANumber);

		  txtCheckNumber = (EditText) findViewById(R.id.txtCheckNumber);
		  
		  btnAdditionalACHInfo = (Button) findViewById(R.id.btnAddittiolACHInfo);
		  // Unlike the card layout's additional-info button, this one does not set mIsComingBack,
		  // which only the card layout reads.
		  btnAdditionalACHInfo.setOnClickListener(new View.OnClickListener(){
			  @Override
			public void onClick(View arg0) {
					try {
						ScreenManager.sharedInstance().goToScreen(ApplicationScreens.ADDITIONAL_INFO, mSelf,false,null);
					} catch (NoParametersException e) {
						e.printStackTrace();
					}
			}
		  });
		  btnACHSubmit = (Button) findViewById(R.id.btnACHSubmit);
		  btnACHSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// ACH submissions are always recorded as not manual entry.
				submit(false);
			}
		  });
		  
		  setACHTypeface();
	  }
	  
	  private void setACHTypeface(){
		  lblName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  lblAccNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  lblCheckNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  lblABANumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  txtACHName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  txtAccNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtABANumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  txtCheckNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		  
		  btnAdditionalACHInfo.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
		  btnACHSubmit.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
	  }
	  
	  /**
	   * Shows the manual card panel with an upward slide: the animation moves from one full panel
	   * height below its place (1.0 relative to self) to its place over 300 ms. The submit
	   * listener is reattached here with manual entry set to true, the card image is hidden and
	   * mIsEnterManuallyUp is set; pActivity is not read.
	   */
	  public Animation showEnterManually(Activity pActivity) {
			Animation lAnimation = null;

			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					lloEnterManually.setVisibility(View.VISIBLE);
					
					btnEnterManuallySubmit = (Button) findViewById(R.id.btnEnterManuallySubmit);
					
					btnEnterManuallySubmit.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mSelf));
					
					btnEnterManuallySubmit.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Log.d("Transaction Detail", "submiting...");
							submit(true);
						}
					});
					
					Animation lAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					lAnimation.setDuration(300);
					
					lloEnterManually.startAnimation(lAnimation);
					mIsEnterManuallyUp = true;
					lloCardImage.setVisibility(View.GONE);
				}
			});
			
			return lAnimation;
		}

	  /**
	   * Hides the panel at once, shows the card image and runs a 300 ms animation from the panel's
	   * place down by one and a half of its own heights; this runs directly on the calling thread
	   * and rebinds lloEnterManually from the layout first.
	   */
	  public Animation hideEnterManually(Activity pActivity) {
			lloEnterManually = (LinearLayout) findViewById(R.id.lloCreditCardInfo);
			lloEnterManually.setVisibility(View.GONE);
			lloCardImage.setVisibility(View.VISIBLE);
			
			Animation lAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f);
			lAnimation.setDuration(300);
			
			lloEnterManually.startAnimation(lAnimation);
			mIsEnterManuallyUp = false;
			
			return lAnimation;
		}
	  
	  /**
	   * Copies the form into the current transaction's customer and payment objects, then sends it
	   * only if validateRequiredData passes and no expiry alert was shown; manualSubmit is true
	   * from the manual panel's button and false from ACH. The payment is cast by mIsCC, so mIsCC
	   * must match the payment's real type.
	   */
	  private void submit(boolean manualSubmit){
		  boolean errorShowed = false;
		  CustomerInfo lInfo = getTransaction().getCustomerInfo();
		  String lName;
		  if (mIsCC){
			  lName = txtCCName.getText().toString();
			  lInfo.setName(lName);
			  
			  CCPaymentInfo lCCPayment= (CCPaymentInfo)getTransaction().getPayment();
			  // "***" is the placeholder fillCardData puts in the CVV field, so leaving it
			  // unchanged stores an empty CVV instead of the placeholder text.
			  if (!txtCVV.getText().toString().equals("***")){
				  lCCPayment.setCvv(txtCVV.getText().toString());
			  } else {
				  lCCPayment.setCvv("");
			  }
			  String lDateString = txtDate.getText().toString().trim();
			  // Formatting now as MM/yyyy and parsing it back drops day and time, so lThisMonth
			  // becomes day 1 of the current month at midnight; with today in month 03, an entry
			  // of 03 of this year passes and 02 fails. SimpleDateFormat is lenient by default, so
			  // a month of 13 rolls into January of the next year.
			  SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
			  Date lExpirationDate = new Date();
		      Calendar lThisMonth = Calendar.getInstance();
			  try {
				    // If the text does not parse, lExpirationDate keeps the current time, which is
				    // never before the start of the month, so the check passes and the raw text is
				    // stored.
				    lExpirationDate = sdf.parse(lDateString);
				    lThisMonth.setTime(sdf.parse(sdf.format(lThisMonth.getTime())));
			  } catch (ParseException e) {
					e.printStackTrace();
			  }
			  // A parsed "MM/yyyy" is the first day of that month at midnight, and so is lThisMonth, so
			  // a card that expires this month is still accepted.
			  if (!lExpirationDate.before(lThisMonth.getTime())){
				  lCCPayment.setExpirationDate(lDateString);
				  // The card type saved is the spinner's display name, not the four-letter code
				  // that fillCardData matches on.
				  lCCPayment.setCardType(mSpinner.getSelectedItem().toString());
				  // The number comes from PPTextUtils rather than from the field text;
				  // loadCCLayout attached the card number filter through the same helper.
				  lCCPayment.setAccountNumber(PPTextUtils.getInstance().getCreditCardNumber());
			  } else {
				  OAPopUpAlertHandler.sharedInstance().showAlert(this, "Sorry!", "Your credit card has expired", "Go back");
				  errorShowed = true;
			  }
		  } else {
			  lName = txtACHName.getText().toString();
			  lInfo.setName(lName);
			  
			  ACHPaymentInfo lACHPayment= (ACHPaymentInfo)getTransaction().getPayment();
			  lACHPayment.setCheckNumber(txtCheckNumber.getText().toString());
			  lACHPayment.setAccountNumber(PPTextUtils.getInstance().getCreditCardNumber());
			  lACHPayment.setAbaNumber(txtABANumber.getText().toString());
		  }
		  
		  // errorShowed keeps the incomplete-data alert from stacking on the expiry alert. The
		  // transaction is written back to ApplicationData before the request, so the current
		  // transaction there is the one being sent.
		  if (getTransaction().validateRequiredData() && !errorShowed){
			  getTransaction().setManualEntry(manualSubmit);
			  ApplicationData.sharedInstance().setCurrentTransaction(this.getTransaction());
			  sendAsyncTransactionRequest();
		  } else {
			  if (!errorShowed){
				  Log.d("Transaction: ","Incomplete data");
				  OAPopUpAlertHandler.sharedInstance().showAlert(this,"Warning","You must complete all required fields","Ok");
			  }
		  }
	  }
	  
	  /**
	   * With the manual panel up, back clears the card fields and closes the panel while staying
	   * on this screen; otherwise it clears the fields, for ACH only, and returns to the
	   * transaction entry screen, leaving card fields as they are.
	   */
	  private void goBack(){
		  if (mIsEnterManuallyUp) {
				txtCreditCardNumber.setText("");
				txtCVV.setText("");
				txtDate.setText("");
				txtCCName.setText("");
				hideEnterManually(mSelf);
			} else {
				if (!mIsCC) {
					txtACHName.setText("");
					txtABANumber.setText("");
					txtCheckNumber.setText("");
					txtAccNumber.setText("");
				}
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.BACK_TRANSACTION_ENTRY, this,false,null);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
	  }
	  
	  @Override
	  public void onBackPressed() {
		  // The ACH panel is hidden even when goBack only closes the manual card panel, in which
		  // case it is already gone.
		  findViewById(R.id.rloACHInfo).setVisibility(View.GONE);
		  goBack();	
	  }
		
	@Override
	public void showReaderDisconnectedMessage(){
		super.showReaderDisconnectedMessage();
	}
	
	
	/**
	 * Fetches imageView1 on first use and clears its click listener after the base class's
	 * connected message is shown.
	 */
	@Override
	public void showReaderConnectedMessage(){
		super.showReaderConnectedMessage();
			if (mImage == null){
				mImage = (ImageView) findViewById(R.id.imageView1);
			}
			mImage.setOnClickListener(null);
	}
	
	/**
	 * An empty override: calls here, including the one in loadCCLayout, do nothing.
	 */
	@Override
	public void clearReaderMessage() {
	}
	
	/**
	 * A new dialog is made on each call and only the latest is kept in progressDialog, which
	 * hideLoadingMsg and onPause close.
	 */
	@Override
	public void showLoadingMsg(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Processing... Please Wait...");
		progressDialog.show();
	}
	
	@Override
	public void hideLoadingMsg(){
		progressDialog.cancel();
	}
	
	/**
	 * Runs the card or ACH request on a NotifyingThread with this activity as listener; the calls
	 * return nothing here, and the outcome is read back from the DataManager singleton in
	 * sendRequesFinished, which also closes the loading dialog shown first.
	 */
	public void sendAsyncTransactionRequest() {
		Log.d("Transaction: ","sendAsyncTransactionRequest");
		showLoadingMsg();
		if (mIsCC){
			NotifyingThread lRunRequest = new NotifyingThread(){
				@Override
				public void doRun() {
						DataManager.sharedInstance(mSelf).asyncPaymentMethodCC(getTransaction());
				}	
			};
			lRunRequest.addListener(this);
			lRunRequest.start();
		} else {
			NotifyingThread lRunRequest = new NotifyingThread(){
				@Override
				public void doRun() {
						DataManager.sharedInstance(mSelf).asyncPaymentMethodACH(getTransaction());
				}	
			};
			lRunRequest.addListener(this);
			lRunRequest.start();
		}
	}
	
	/**
	 * Each request thread registers this activity, so every finished request, card or ACH, ends
	 * here.
	 */
	@Override
	public void notifyOfThreadFinished(Thread thread) {
		sendRequesFinished();
	}
	
	/**
	 * A non-null transaction number from DataManager counts as success: it becomes the
	 * confirmation number and the confirmation screen opens. Otherwise a non-null response code
	 * shows DataManager's request error text, and no code shows a generic retry message; alerts go
	 * through runOnUiThread so they reach the UI thread whichever thread delivers the notice.
	 */
	private void sendRequesFinished() {
		Log.d("Transaction: ","sendRequesFinished");
		hideLoadingMsg();
		String lResponse = DataManager.sharedInstance(this).getTransactionNumber();
		boolean lSuccess = lResponse != null;
		if (lSuccess) {
			ApplicationData.sharedInstance().getCurrentTransaction().setConfirmationNumber(lResponse);
			goNext();	
		} else {
			// Error showed in response
			Log.d("Error","sendRequesFinished");
			String code = DataManager.sharedInstance(this).getResponseCode();
			lResponse = DataManager.sharedInstance(this).getRequestError();
			if(code != null){
				Log.d("Error",lResponse);
				final String lMessage = lResponse;
				runOnUiThread(new Runnable(){
					public void run() {
						OAPopUpAlertHandler.sharedInstance().showAlert(mSelf, "",lMessage,"Ok");
					}
				});
			} else {
				runOnUiThread(new Runnable(){
					public void run() {
						OAPopUpAlertHandler.sharedInstance().showAlert(mSelf, "","An error occurred please try again","Ok");
					}
				});
				Log.d("Error","No message received");
			}
		}
	}

	@Override
	public void fillCardData() {
		runOnUiThread(new Runnable(){
			public void run() {
				CCPaymentInfo lPayment = ((CCPaymentInfo)getTransaction().getPayment());
				txtCreditCardNumber.setText(lPayment.getAccountNumber());		
				txtCVV.setText("***");
				txtCCName.setText(getTransaction().getCustomerInfo().getName());
				txtDate.setText(lPayment.getExpirationDate());
				
				int selected = 0;
				
				String lCardtype = lPayment.getCreditCardType(lPayment.getAccountNumber());
				if (lCardtype.equals("AMEX")) {
					selected = 0;
				} else if (lCardtype.equals("DINE")) {
					selected = 1;
				} else if (lCardtype.equals("DSVR")) {
					selected = 2;
				} else if (lCardtype.equals("MCRD")) {
					selected = 3;
				} else if (lCardtype.equals("VISA")) {
					selected = 4;
				}
				
				Log.d("Selected Card = " , lCardtype);
				Log.d("Selected Card = " , selected + "");
				
				mSpinner.setSelection(selected, true);
				
				Log.d("Tansaction Detail", "Showing Detail");
				showEnterManually(mSelf);
			}
		});
	}
	
	private void goNext() {
		try {
			ScreenManager.sharedInstance().goToScreen(ApplicationScreens.PAYMENT_CONFIRMATION, mSelf,true,null);
		} catch (NoParametersException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
		progressDialog.dismiss();
	}
	
	/**
	 * Builds spinner rows with a card logo beside its name; position indexes both mCreditCardNames
	 * and mCreditCardIcons.
	 */
	public class SpinnerAdapterWithImageAndText extends ArrayAdapter<String> {
		public SpinnerAdapterWithImageAndText(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		
	    /**
	     * A new row is inflated on every call without reusing convertView, and the same row layout
	     * serves both the closed spinner and its drop-down list.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	    	View lRowView = getLayoutInflater().inflate(R.layout.spinner_row_with_image, parent, false);
	    	
	    	TextView lblCardName = (TextView) lRowView.findViewById(R.id.txtCreditCardName);
	    	lblCardName.setText(mCreditCardNames[position]);
	    	lblCardName.setTextColor(getResources().getColor(R.color.black));
	    	lblCardName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(mSelf));
	    	
	    	ImageView lCreditCardIcon= (ImageView) lRowView.findViewById(R.id.image);
	    	lCreditCardIcon.setImageResource(mCreditCardIcons[position]);
	    	
	    	return lRowView;
	    }
	}
	
}
