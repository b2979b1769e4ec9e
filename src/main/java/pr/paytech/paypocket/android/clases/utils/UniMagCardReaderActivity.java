/*
 * Reads a credit card swipe from an IDTech uniMag reader and copies the parsed card number, holder
 * name, expiration date and raw track text into the transaction's payment. onCreate checks that
 * the shared current transaction has a payment and, for card payments, shows a "Finding reader"
 * dialog for three seconds. onResume builds and registers the reader once. When the library
 * reports a connected reader, connectReader shows a "Swipe your card" dialog and starts a swipe,
 * and onReceiveMsgCardData parses track 1 with a regex and then calls fillCardData. Flags shared
 * across these callbacks decide when setup may run again, and onDestroy stops the swipe and
 * releases the reader.
 */
package pr.paytech.paypocket.android.clases.utils;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.PaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;

public class UniMagCardReaderActivity extends PayPocketActivity implements uniMagReaderMsg {

	/**
	 * Holds this activity so the anonymous Runnable and connectReader can pass it as the Context
	 * and listener that the reader and alert helper take.
	 */
	private UniMagCardReaderActivity mSelf;
	
	/**
	 * Bare file name of the reader configuration XML; getXMLFileFromRaw joins it onto the app's
	 * files directory to build the full path handed to the reader.
	 */
	static private String sConfigFileName = "idt_unimagcfg_default.xml";
	
	public boolean getInitReader() {
		return initReader;
	}

	public void setInitReader(boolean pInit) {
		this.initReader = pInit;
	}

	private Transaction mTransaction;
	
	public Transaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(Transaction pTrans) {
		this.mTransaction = pTrans;
	}

	
	private boolean isUniMagII;
	private boolean isUniMagIIPre;
	/**
	 * Created by InitializeReader or connectReader, whichever runs first, and released in
	 * onDestroy; null until then.
	 */
	protected uniMagReader myUniMagReader = null;
	
	private boolean initReader = false;
	private boolean mIsUniMagConnected;
	private boolean mIsValidateOnly;
	private boolean mIsRunning;
	private boolean mNoUniMag;
	private int mVerifyCounter;
	private boolean mNeedsSwipe;
	private boolean checkMeter;
	private boolean mIsSwipeCancelled;
	private boolean mVerifyMe;
	
	private Button btnSwipe;
	
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("UniMagCardReaderActivity", "OnCreate");

		super.onCreate(savedInstanceState);
		mSelf = this;
		
		boolean lIsCC = false;

		Transaction lTransaction = ApplicationData.sharedInstance()
						.getCurrentTransaction();
		if (lTransaction == null) {
			Log.d("TransactionDetail", "transaction is null");
			finish();
		} else {
			PaymentInfo lPayment = lTransaction.getPayment();
			if (lPayment == null) {
				Log.d("TransactionDetail", "payment is null");
				finish();
			} 
			
			// A null payment is not a CCPaymentInfo, so lIsCC stays false and no dialog is shown
			// while the activity finishes.
			lIsCC = (lPayment instanceof CCPaymentInfo);
		}
		
		if(lIsCC){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Finding reader");
			progressDialog.show();
			final Timer checkTimer = new Timer();
			TimerTask timertask = new TimerTask() {
				
				@Override
				public void run() {
					progressDialog.cancel();
					checkTimer.cancel();
				}
			};
			// The dialog is cancelled after 3000 ms from the Timer's own thread, whether or not a
			// reader was found, and the Timer's thread then ends.
			checkTimer.schedule(timertask, 3000);
		}

		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but InitializeReader's flag check lets only the first call, or the
		// first after a disconnect, do any work.
		InitializeReader(true);
	}
	
	public void InitializeReader(boolean pStart){
 		try	{
			// Only the first start call gets through. It sets mIsValidateOnly, so later resumes
			// skip it until disconnectReader clears it. The reader counts as connected only once
			// it reports so, in onReceiveMsgConnected, or once connectReader runs.
			if (pStart && !mIsUniMagConnected && !mIsValidateOnly && !mIsRunning) {

				if (myUniMagReader == null) {
					myUniMagReader = new uniMagReader(
							UniMagCardReaderActivity.this,
							UniMagCardReaderActivity.this);
					
					myUniMagReader.setVerboseLoggingEnable(false);
					myUniMagReader.registerListen();
					
					String configFile = getXMLFileFromRaw();

					// Load default config
					myUniMagReader.setXMLFileNameWithPath(configFile);
					// Loads the configuration synchronously on the calling thread, unlike
					// connectReader, which loads it in LoadingConfigurationXMLFileTask.
					myUniMagReader.loadingConfigurationXMLFile(false); 
					
					myUniMagReader.setTimeoutOfSwipeCard(0);
				}

				mIsSwipeCancelled = true;
				mIsValidateOnly = true;
				mVerifyCounter = 0;
				mNeedsSwipe = false;
				mVerifyMe = true;
			}
		}
		catch (Exception x)	{
			String lMessage = "No details";
			if(x.getMessage()!=null)
				lMessage = x.getMessage();
			
			Log.d("Error initializing reader:", lMessage);
			// The alert is posted to the UI thread; any exception from construction, registration
			// or config loading ends up here.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					OAPopUpAlertHandler.sharedInstance().showAlert(mSelf, "", "Error initializing reader, your device may not be compatible", "Ok");
				}});
		}
	}

	@Override
	public void onReceiveMsgConnected() {
		// A reader plugged in while none is connected starts a swipe.
		if (!mIsUniMagConnected) {
			Log.d("UniMag", "onReceiveMsgConnected");
			Log.d("UniMag", "Card reader is connected");
			connectReader();
		}
	}

	@Override
	public void onReceiveMsgDisconnected() {
		if (mIsUniMagConnected) {
			Log.d("UniMag", "onReceiveMsgDisconnected");
			
			if(myUniMagReader.isSwipeCardRunning())
				myUniMagReader.stopSwipeCard();
			disconnectReader();
		}
		
		// Cleared even when no reader was marked connected, so the next onReceiveMsgConnected
		// always goes on to connectReader.
		mIsUniMagConnected = false;
	}

	/**
	 * Connects the reader
	 */
	public void connectReader() {
		Log.d("UniMag", "connectReader");
		// Any earlier dialog, such as the "Finding reader" one from onCreate, is dismissed before
		// the swipe prompt replaces the field.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(mSelf);
		progressDialog.setMessage("Swipe your card");
		progressDialog.show();
		
		if (myUniMagReader == null) {
			myUniMagReader = new uniMagReader(mSelf, mSelf);
			myUniMagReader.setVerboseLoggingEnable(true);
			// Load default config
			String configFile = getXMLFileFromRaw();
			myUniMagReader.setXMLFileNameWithPath(configFile);
			
			// Config loading runs on a background thread here; on success the task sets the swipe
			// timeout and repeats the flag setup done below.
			new LoadingConfigurationXMLFileTask().execute(false);
		}

		myUniMagReader.registerListen(); 
		// Once set, further onReceiveMsgConnected calls do nothing until a disconnect clears the
		// flag.
		mIsUniMagConnected = true;
		mIsSwipeCancelled = true;
		mIsValidateOnly = true;
		mVerifyCounter = 0;
		mNeedsSwipe = false;
		mVerifyMe = true;
		Log.d("UniMag", "start swipe");
		myUniMagReader.startSwipeCard();
	}

	/**
	 * Disconnects the reader and resets most flags
	 */
	public void disconnectReader() {
		if (mIsUniMagConnected) {
			Log.d("UniMag", "not reading...");

			// Clearing mIsValidateOnly lets the next onResume get past InitializeReader's guard
			// again.
			mIsValidateOnly = false;
			mIsUniMagConnected = false;
			mNoUniMag = false;
			// The current model flag is kept in isUniMagIIPre before being cleared.
			isUniMagIIPre = isUniMagII;
			isUniMagII = false;
			checkMeter = false;
		}
		mNoUniMag = false;
	}


	/**
	 * Shows a message on the main panel to notify the user that the reader was
	 * disconnected
	 */
	private void showDisconnectMessage() {
		showReaderDisconnectedMessage();
	}

	/**
	 * Empty bodies; showDisconnectMessage forwards to the first of these.
	 */
	public void showReaderDisconnectedMessage() {

	}

	public void showReaderConnectedMessage() {

	}

	public void clearReaderMessage() {

	}

	/**
	 * Returns true only for a non-null path that names something existing on disk.
	 */
	private boolean isFileExist(String str) {
		boolean bool = false;
		if (str != null) {
			File file = new File(str);
			if (file.exists())
				bool = true;
		}
		return bool;
	}

	/**
	 * Get the default xml file name with path in the package folder.
	 * 
	 * @return	Default XML file name with path.
	 */
	private String getXMLFileFromRaw() {
		String fileNameWithPath = null;
		try {

			File lFilesDir = getFilesDir();
			// Rebuilds the files directory path from its parent and name; with parent /data/x and
			// name files the result is /data/x/files/idt_unimagcfg_default.xml.
			fileNameWithPath = lFilesDir.getParent() + File.separator
					+ lFilesDir.getName();
			fileNameWithPath += File.separator + sConfigFileName;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure null is returned, and callers pass it straight to
			// setXMLFileNameWithPath.
			fileNameWithPath = null;
		}

		return fileNameWithPath;
	}

	class LoadingConfigurationXMLFileTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Set on the worker thread by doInBackground and read in onPostExecute on the UI thread;
		 * non-null means the load failed and the flag reset is skipped.
		 */
		private Exception exception;

		@Override
		protected void onPostExecute(Void pResult) {
			if (exception == null) {
				myUniMagReader.setTimeoutOfSwipeCard(0);
				myUniMagReader.registerListen();
				mIsUniMagConnected = true;
				mIsSwipeCancelled = true;
				mIsValidateOnly = true;
				mVerifyCounter = 0;
				mNeedsSwipe = false;
				mVerifyMe = true;
				Log.d("UniMag", "start swipe");
			}

		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {

				// params[0] is the Boolean given to execute; connectReader passes false, the same
				// value InitializeReader uses for its synchronous load.
				myUniMagReader.loadingConfigurationXMLFile(params[0]);

			} catch (Exception e) {
				this.exception = e;
			}
			return null;
		}
	}

	@Override
	public void onDestroy() {
		if (myUniMagReader != null) {
			Log.i("UniMagCardReaderActivity", "OnDestroy");
			// Stops the swipe, unregisters the listener, then releases, and only when a reader was
			// created.
			myUniMagReader.stopSwipeCard();
			myUniMagReader.unregisterListen();
			myUniMagReader.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean getUserGrant(int grantType, String description) {

		Log.d("UniMag", "getUserGrant -- " + description);
		// Every grant request the library makes is approved without asking the user.
		return true;
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0) {
		Log.d("UniMag", "onReceiveMsgAutoConfigProgress");
	}

	/**
	 * Gets card data
	 */
	@Override
	public void onReceiveMsgCardData(byte status, byte[] cardData) {
		// progressDialog is whichever dialog was created last, normally the "Swipe your card"
		// prompt from connectReader.
		progressDialog.cancel();
		Log.d("UniMag", "onReceiveMsgCardData");
		Log.d("UniMag", "Successful swipe!");
		
		
		// Transform the byte array result to a string
		String strData = new String(cardData);
		Log.d("UniMag", "SWIPE - " + strData.length() + " chars");

		// Stop listening
		if(myUniMagReader.isSwipeCardRunning())
			myUniMagReader.stopSwipeCard();
		
		// Matches track 1: "%B", the card number digits, "^", the holder name up to the next "^",
		// then four expiration digits.
		String pattern = "%B(\\d+)\\^([^\\^]+)\\^(\\d{4})";
		Log.d("UniMag", pattern);

		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(strData);

		// All four stay empty when the pattern does not match, so an unreadable swipe stores empty
		// strings in the transaction.
		String card = "";
		String name = "";
		String expirationDate = "";
		String swipedData = "";
		
		// Parse card number, holder name and expiration (YYMM) from track 1
		if(matcher.find()) {
			card = matcher.group(1);
			name = matcher.group(2);
			String exp = matcher.group(3);

			int mid = exp.length()/2; 
			String[] parts = {exp.substring(0, mid),exp.substring(mid)};

			// With exp "2712", mid is 2, the parts are "27" and "12", and the result is "12/2027";
			// the century is fixed at 20.
			expirationDate = parts[1] + "/" + "20" + parts[0];
			// Keeps only the text before the first ";", dropping that separator and everything
			// after it.
			swipedData = strData.split("[;]")[0];
		}

		// Only the last four digits of the card number are logged
		String maskedCard = card.length() > 4 ? "****" + card.substring(card.length() - 4) : "****";
		Log.d("CardData: ", "Card Number: " + maskedCard);
		Log.d("CardData: ", "Name: " + name);
		Log.d("CardData: ", "Exp: " + expirationDate);
		Log.d("CardData: ", "Data: " + swipedData.length() + " chars");

		// mTransaction comes only from setTransaction, so it must be set before a swipe arrives.
		mTransaction.getPayment().setAccountNumber(card);
		mTransaction.getCustomerInfo().setName(name);
		
		// Expiration, card type and swiped text are stored only for credit card payments, while
		// account number and name are stored for any payment.
		if(getTransaction().getPayment() instanceof CCPaymentInfo){
			((CCPaymentInfo) mTransaction.getPayment()).setExpirationDate(expirationDate);
			String cardType = ((CCPaymentInfo) mTransaction.getPayment()).getCreditCardType(card);
			((CCPaymentInfo) mTransaction.getPayment()).setCardType(cardType);
			((CCPaymentInfo) mTransaction.getPayment()).setSwipedInfo(swipedData);
		}

		// The transaction is fully updated before fillCardData runs; its body here is empty.
		fillCardData();
	}

	public void fillCardData() {
	}

	@Override
	public void onReceiveMsgCommandResult(int arg0, byte[] arg1) {
		Log.d("UniMag", "onReceiveMsgCommandResult");
	}

	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters arg0) {
		Log.d("UniMag", "onReceiveMsgAutoConfigCompleted");
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0, double arg1,
			String arg2) {

	}

	@Override
	public void onReceiveMsgProcessingCardData() {

	}

	@Override
	public void onReceiveMsgToCalibrateReader() {

	}

	public void showLoadingMsg() {

	}

	public void hideLoadingMsg() {

	}

	@Override
	public void onReceiveMsgFailureInfo(int index, String message) {
		Log.d("UniMag", "onReceiveMsgFailureInfo -- " + message);
	}
	
	@Override
	public void onReceiveMsgSDCardDFailed(String message) {
		Log.d("UniMag", "onReceiveMsgSDCardDFailed -- " + message);
	}

	@Override
	public void onReceiveMsgTimeout(String message) {
		Log.d("UniMag", "onReceiveMsgTimeout -- " + message);
		Log.d("UniMag", "Timed out!");
	}

	@Override
	public void onReceiveMsgToConnect() {
		Log.d("UniMag", "Swiper Powered Up");
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
		Log.d("UniMag", "onReceiveMsgToSwipeCard");
	}
}
