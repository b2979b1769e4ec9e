/*
 * Shows a merchant settings screen where the merchant's credentials, store name, city, state and
 * tax options are edited and saved to the shared Merchant object. onCreate reads the current mode
 * first. loadGUI then builds and wires the views before loadMerchantInfo fills them, since the
 * fill step writes into the EditText fields that loadGUI assigns. Credential rows are shown only
 * in mode 1, and in mode 2 saving stores the fixed demo credentials instead of typed ones. The tax
 * and ivuloto check boxes drive flags that saveMerchantInfo reads; goNext and onDestroy call it to
 * validate and persist, and onDestroy may instead drop the merchant and reset the mode.
 */
package pr.paytech.paypocket.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pr.paytech.paypocket.android.adapters.ReadersSpinAdapter;
import pr.paytech.paypocket.android.clases.Entities.CardReader;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class MerchantInfoActivity extends PayPocketActivity {

	/**
	 * Adapter over the state display values, kept so loadMerchantInfo can find the stored state's
	 * position.
	 */
	private ArrayAdapter<String> mStatesAdapter;
	/**
	 * Maps each state key to its display value in the order of the state_list resource; only the
	 * values reach the spinner.
	 */
	private LinkedHashMap<String, String> mStatesMap;
	private Spinner mSpinner;
	private Spinner mReadersSpinner;
	private EditText txtUsername;
	private EditText txtPasword;
	private EditText txtCompanyId;
	private EditText txtStoreName;
	private EditText txtCity;

	// Attributes
	private int mModeSelected;
	/**
	 * The activity itself, used as the context for screen navigation inside the click path of
	 * goNext.
	 */
	private Activity mSelf;
	/**
	 * This and the next few copies are updated from their EditText when it loses focus;
	 * saveMerchantInfo reads the EditTexts directly rather than these copies.
	 */
	private String mUsername;
	private String mPassword;
	private String mCompanyId;
	private String mStoreName;
	private String mCity;
	/**
	 * Display text of the selected state, set by the spinner listener and from the stored
	 * merchant; validate rejects "Select One".
	 */
	private String mState;
	/**
	 * True only when the mode code is 2; decides whether saved credentials come from the fields or
	 * from the fixed values below.
	 */
	private boolean mIsDemoMode;
	private Merchant mMerchant;
	/**
	 * Mirror the two check boxes; saveMerchantInfo reads these flags instead of asking the check
	 * boxes.
	 */
	private boolean isCheckedCalculate;
	private boolean isCheckedIvuLoto;
	// Credentials stored for the merchant in demo mode
	private static String hardUsername = "demotest";
	private static String hardPassword = "DEMO_PASSWORD";
	private static String hardCompanyName = "pgs";
	/**
	 * Result of the last save attempt made by goNext.
	 */
	boolean mSaved;
	
	/**
	 * Supplies the card reader item, by position, to readersListener.
	 */
	private ReadersSpinAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			this.mSelf = this;
			// The merchant and mode must be read before init, because loadGUI branches on
			// mModeSelected and on the merchant's tax flags.
			mMerchant = Merchant.getMerchant();
			mSaved = false;
			mModeSelected = Mode.getCurrentModeCode();
			mIsDemoMode = mModeSelected == 2;
			init();
	}

	private void init() {
		// Order matters: loadMerchantInfo writes into txtStoreName, txtCity, the spinner and
		// mStatesAdapter, all of which loadGUI assigns.
		loadGUI();
		loadMerchantInfo();
	}

	private void loadGUI() {
		setContentView(R.layout.merchant_info_activity);

		setTypeFace();

		Button btnDone = (Button) findViewById(R.id.btnDone);
		
		EditText txtMunic = (EditText)findViewById(R.id.txtMunicipalTaxes);
		// Both tax fields share one listener that scrolls the form when either gains focus.
		txtMunic.setOnFocusChangeListener(editTextTaxesListener);
		
		EditText txtState = (EditText)findViewById(R.id.txtStateTaxes);
		txtState.setOnFocusChangeListener(editTextTaxesListener);
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBackListener);

		CheckBox genIvuloto = (CheckBox) findViewById(R.id.checkbox_generate_ivuloto);
		// Listeners are attached before loadStateGUI(boolean, boolean) runs, so its setChecked
		// calls fire them whenever a box changes state.
		genIvuloto.setOnCheckedChangeListener(genIvulotoListener);
		
		CheckBox calcTax = (CheckBox) findViewById(R.id.checkbox_calculate_taxes);
		calcTax.setOnCheckedChangeListener(calcTaxListener);
		
		// Restores both check boxes and the rate rows from the stored merchant flags.
		loadStateGUI(mMerchant.isTaxChecked(), mMerchant.isIvuLotoChecked());
		
		btnDone.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext();
			}
		});

		// Mode 1 shows and fills the credential rows; any other mode hides them and greys out and
		// disables the ivuloto box, which may still be checked because the stored flags were
		// applied just above.
		if (mModeSelected == 1) {
			loadUsernameGUI();
			loadPasswordGUI();
			loadCompanyIdGUI();
		}else{
			genIvuloto.setEnabled(false);
			genIvuloto.setAlpha(0.7f);
			findViewById(R.id.lblIvulotoForCheck).setAlpha(0.7f);
			
			LinearLayout lUsernameLayout = (LinearLayout)findViewById(R.id.lloMIUsername);
			lUsernameLayout.setVisibility(View.GONE);
			
			LinearLayout lPasswordLayout = (LinearLayout)findViewById(R.id.lloMIPassword);
			lPasswordLayout.setVisibility(View.GONE);
			
			LinearLayout lCompanyIDLayout = (LinearLayout)findViewById(R.id.lloMICompanyId);
			lCompanyIDLayout.setVisibility(View.GONE);
		}
		loadStoreNameGUI();
		loadCityGUI();
		loadStateGUI();
		loadCalculateTaxesGUI();
	}

	/**
	 * Saves with alerts on; when the save fails the screen stays open and saveMerchantInfo has
	 * already shown the alert. After a successful save it finishes if the merchant username is
	 * empty and otherwise opens the new transaction screen.
	 */
	private void goNext() {
		
		mSaved = saveMerchantInfo(true);
		
		if (mMerchant.getUsername()
				.equals("") && mSaved) {
			finish();
		} else if(mSaved) {
			try {
				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.NEW_TRANSACTION, mSelf, true, null);
			} catch (NoParametersException e) {
				// A navigation failure is only printed; the merchant data is already saved at this
				// point.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the bold font on both headers and the regular font on the store name and city fields.
	 */
	private void setTypeFace() {
		LinearLayout lHeaderLayout = new LinearLayout(this);
		lHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
		lHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		
		TextView lHeader = (TextView) findViewById(R.id.lblMIHeader);
		lHeader.setTypeface(ApplicationData.sharedInstance()
				.boldTypeFace(this));
		
		TextView lTaxesHeader = (TextView) findViewById(R.id.lblTIHeader);
		lTaxesHeader.setTypeface(ApplicationData.sharedInstance()
				.boldTypeFace(this));
		
		EditText lStoreName = (EditText) findViewById(R.id.txtMIStoreName);
		EditText lCity = (EditText) findViewById(R.id.txtMICity);
		
		lStoreName.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		lCity.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
	}

	/**
	 * Sets the row background and fonts and keeps mUsername in step with the field on focus loss;
	 * the password and company rows below follow the same pattern.
	 */
	private LinearLayout loadUsernameGUI() {
		LinearLayout lUsernameLayout = (LinearLayout) findViewById(R.id.lloMIUsername);
		lUsernameLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_1));
		
		TextView lblUsername = (TextView) findViewById(R.id.lblMIUserName);
		lblUsername.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		txtUsername = (EditText) findViewById(R.id.txtMIUsername);
		txtUsername.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		txtUsername.setText(mUsername);
		txtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mUsername = txtUsername.getText().toString();
				}
			}
		});
		return lUsernameLayout;
	}

	private LinearLayout loadPasswordGUI() {
		LinearLayout lPasswordLayout = (LinearLayout) findViewById(R.id.lloMIPassword);
		lPasswordLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_2));

		TextView lblPassword = (TextView) findViewById(R.id.lblMIPassword);
		lblPassword.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		txtPasword = (EditText) findViewById(R.id.txtMIPassword);
		// Masks the typed password characters.
		txtPasword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		txtPasword.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		txtPasword.setText(mPassword);
		txtPasword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mPassword = txtPasword.getText().toString();
				}
			}
		});

		return lPasswordLayout;
	}

	private LinearLayout loadCompanyIdGUI() {

		LinearLayout lCompanyIDLayout = (LinearLayout) findViewById(R.id.lloMICompanyId);
		lCompanyIDLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_2));

		TextView lblCompanyID = (TextView) findViewById(R.id.lblMICompanyId);
		lblCompanyID.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		txtCompanyId = (EditText) findViewById(R.id.txtMICompanyId);
		txtCompanyId.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		txtCompanyId.setText(mCompanyId);
		txtCompanyId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mCompanyId = txtCompanyId.getText().toString();
				}
			}
		});

		return lCompanyIDLayout;
	}

	private LinearLayout loadStoreNameGUI() {
		
		LinearLayout lStoreNameLayout = (LinearLayout) findViewById(R.id.lloMIStoreName);
		// With the credential rows hidden in demo mode, the store name row becomes the top row and
		// takes the bg_merchant_info_1 background the username row uses otherwise.
		if(!mIsDemoMode){
			lStoreNameLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_2));
		}else{
			lStoreNameLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_merchant_info_1));
		}

		TextView lblStoreName = (TextView) findViewById(R.id.lblMIStoreName);
		lblStoreName.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		txtStoreName = (EditText) findViewById(R.id.txtMIStoreName);
		txtStoreName.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		txtStoreName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mStoreName = txtStoreName.getText().toString();
				}
			}
		});

		return lStoreNameLayout;
	}

	private LinearLayout loadCityGUI() {

		LinearLayout lCityLayout = (LinearLayout) findViewById(R.id.lloMICity);
		lCityLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_2));

		TextView lblCity = (TextView) findViewById(R.id.lblMICity);
		lblCity.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		txtCity = (EditText) findViewById(R.id.txtMICity);
		txtCity.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));
		// Color 0 is fully transparent, so the field shows the row's background.
		txtCity.setBackgroundColor(0);
		txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mCity = txtCity.getText().toString();
				}
			}
		});

		return lCityLayout;
	}

		/**
		 * Applying calculate taxes on shows both rate fields with labels and percent signs; off
		 * hides them and writes "0" into both, which passes validateTaxes and is the value later
		 * saved.
		 */
		private void loadStateGUI(boolean calculateTax, boolean generateIvuloto) {
		TextView lblMunicipalTax = (TextView)findViewById(R.id.lblTIMunicipalTaxes);
		EditText txtMunicipalTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
		TextView lblStateTax = (TextView)findViewById(R.id.lblTIStateTaxes);
		EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
		TextView lblMunicipalPercent = (TextView)findViewById(R.id.perch1);
		TextView lblStatePercent = (TextView)findViewById(R.id.perch2);
			
		CheckBox chkCalcTaxes = (CheckBox) findViewById(R.id.checkbox_calculate_taxes);
		CheckBox chkIvuLoto = (CheckBox) findViewById(R.id.checkbox_generate_ivuloto);
		
		
		isCheckedIvuLoto = generateIvuloto;
		if (calculateTax){
			isCheckedCalculate = true;
			chkCalcTaxes.setChecked(true);
			
			txtMunicipalTax.setVisibility(View.VISIBLE);
			lblMunicipalTax.setVisibility(View.VISIBLE);
			txtStateTax.setVisibility(View.VISIBLE);
			lblStateTax.setVisibility(View.VISIBLE);
			lblMunicipalPercent.setVisibility(View.VISIBLE);
			lblStatePercent.setVisibility(View.VISIBLE);

		}
		else {
			isCheckedCalculate = false;
			chkCalcTaxes.setChecked(false);
			txtMunicipalTax.setText("0");
			txtStateTax.setText("0");
			txtMunicipalTax.setVisibility(View.GONE);
			lblMunicipalTax.setVisibility(View.GONE);
			txtStateTax.setVisibility(View.GONE);
			lblStateTax.setVisibility(View.GONE);
			lblMunicipalPercent.setVisibility(View.GONE);
			lblStatePercent.setVisibility(View.GONE);
		}
		
		// Only ever checks the ivuloto box, never unchecks it; setChecked(true) fires
		// genIvulotoListener, which also checks and locks calculate taxes.
		if (generateIvuloto) chkIvuLoto.setChecked(generateIvuloto);
	}
	
	/**
	 * Builds the state row; its listener stores the selected item's display text in mState, and
	 * loadSpinnerData fills the spinner.
	 */
	private LinearLayout loadStateGUI() {

		LinearLayout lStateLayout = (LinearLayout) findViewById(R.id.lloMIState);
		lStateLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_merchant_info_3));

		TextView lblState = (TextView) findViewById(R.id.lblMIState);
		lblState.setTypeface(ApplicationData.sharedInstance()
				.regularTypeFace(this));

		mSpinner = (Spinner) findViewById(R.id.spnMIState);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				mState = mSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});		
		loadSpinnerData();

		return lStateLayout;
	}

	/**
	 * Only looks up the calculate taxes row; loadGUI ignores the returned layout.
	 */
	private LinearLayout loadCalculateTaxesGUI() {
		LinearLayout lCalculateTaxes = (LinearLayout) findViewById(R.id.lloTICalculateTaxes);
		return lCalculateTaxes;
	}

	/**
	 * Values are added in map order, so spinner position i holds the i-th distinct key's value
	 * from state_list; a repeated key keeps its first position but takes its last value.
	 */
	public void loadSpinnerData() {
		loadStates();
		List<String> lStatesList = new ArrayList<String>();
		
		for (String key : mStatesMap.keySet()){
			lStatesList.add(mStatesMap.get(key));
		}
		
		mStatesAdapter = new ArrayAdapter<String>(this,
				R.layout.state_spinner_row, lStatesList);
		mStatesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mStatesAdapter);
		
	}
	
	/**
	 * Each resource entry is split on ';': part 0 becomes the key and part 1 the value, so "K;V"
	 * gives K mapped to V. A fresh map is built on each call.
	 */
	private void loadStates(){
	    mStatesMap = new LinkedHashMap<String, String>();
		String[] lStringArray = (this
				.getApplicationContext().getResources()
				.getStringArray(R.array.state_list));
		
		// An empty resource array leaves the map empty and the spinner without items.
		if (lStringArray != null && !(lStringArray.length == 0)) {
			for (String entry : lStringArray) {
				String[] splittedString = entry.split(";");
				
				if (splittedString.length > 0 ) {
					String key = splittedString[ 0 ];
					String value = splittedString[ 1 ];
					mStatesMap.put(key, value);
				}
			}
		}
	}

	/**
	 * Outside demo mode the credentials and tax rates are copied from the merchant into both the
	 * field copies and the EditTexts; store, city, state and the check-box flags are filled in
	 * every mode.
	 */
	private void loadMerchantInfo() {

			mMerchant = Merchant.getMerchant();

		if (!mIsDemoMode) {

				mUsername = mMerchant.getUsername();
				// These EditTexts are assigned only when loadGUI took the mode 1 branch.
				txtUsername.setText(mUsername);
				mPassword = mMerchant.getPassword();
				txtPasword.setText(mPassword);
				mCompanyId = mMerchant.getCompanyId();
				txtCompanyId.setText(mCompanyId);
				
				if (mMerchant.isTaxChecked() == true)
				{
					EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
					String lStateTax = mMerchant.getStateTax();			
					txtStateTax.setText(lStateTax);
					
					EditText txtMunicTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
					String lMunicTax = mMerchant.getMunicipalTax();
					txtMunicTax.setText(lMunicTax);
				}
		}
			mStoreName = mMerchant.getStoreName();
			txtStoreName.setText(mStoreName);
			mCity = mMerchant.getCity();
			txtCity.setText(mCity);
			mState = mMerchant.getState();
			// getPosition matches the stored display text against the spinner values; text not
			// among them gives -1.
			int spinnerPosition = mStatesAdapter.getPosition(mState);
		    mSpinner.setSelection(spinnerPosition);
			
			// Re-reads the flags so they agree with the merchant even if a listener changed them
			// while the GUI loaded.
			isCheckedCalculate = mMerchant.isTaxChecked(); 
			isCheckedIvuLoto = mMerchant.isIvuLotoChecked();
			
				// Fills the rate fields in every mode; outside demo mode this repeats the fill
				// above.
				if (mMerchant.isTaxChecked() == true)
				{
					EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
					String lStateTax = mMerchant.getStateTax();
					txtStateTax.setText(lStateTax);  
					
					EditText txtMunicTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
					String lMunicTax = mMerchant.getMunicipalTax();
					txtMunicTax.setText(lMunicTax);
				}
		
	}

	/**
	 * The tax check comes first: invalid rates give the tax alert and false even when other fields
	 * are also blank. Only when both checks pass is the screen copied into the merchant and save
	 * called; with showAlerts false, as from onDestroy, it saves or fails silently.
	 */
	private boolean saveMerchantInfo(boolean showAlerts) {
		boolean lReturn = validate();
				
		if (!validateTaxes())
		{
			if (showAlerts){
				   OAPopUpAlertHandler.sharedInstance().showAlert(this,
							"Warning", "Invalid Taxes", "OK");
			}
			lReturn = false;
		}
		else if (lReturn) {
			// The device's Settings.Secure.ANDROID_ID is stored with every successful save.
			String android_id = Settings.Secure.getString(this.getContentResolver(),
		            Settings.Secure.ANDROID_ID); 
			
			mMerchant.setAndroidId(android_id);
			if (!mIsDemoMode) {
				mMerchant.setUsername(txtUsername.getText().toString());
				mMerchant.setPassword(txtPasword.getText().toString());
				mMerchant.setCompanyId(txtCompanyId.getText().toString());
			} else {
				mMerchant.setUsername(hardUsername);
				mMerchant.setPassword(hardPassword);
				mMerchant.setCompanyId(hardCompanyName);
			}
			
			// With calculate taxes off the stored rates are "0" whatever the fields hold.
			if(isCheckedCalculate){
				mMerchant.setTaxChecked(true);
				EditText txtMunicTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
				mMerchant.setMunicipalTax(txtMunicTax.getText().toString());
				EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
				mMerchant.setStateTax(txtStateTax.getText().toString());
			}
			else
			{
				mMerchant.setTaxChecked(false);
				mMerchant.setMunicipalTax("0");
				mMerchant.setStateTax("0");
			}
			
			mMerchant.setIvuLotoChecked(isCheckedIvuLoto);
			mMerchant.setStoreName(txtStoreName.getText().toString());

			mMerchant.setCity(txtCity.getText().toString());
			// mState holds the spinner's display text, not the key from mStatesMap.
			mMerchant.setState(mState);
			mMerchant.save();
		} else if (showAlerts) {
			OAPopUpAlertHandler.sharedInstance().showAlert(this,
					"Warning", "You must complete all fields", "OK");
		}
		
		return lReturn;
	}

	/**
	 * Reads both rate fields, trimmed, and accepts them only if each passes isNumber and their sum
	 * is at most 100: "6" and "4.5" give 10.5, accepted; "60" and "50" give 110, rejected; "100"
	 * and "0" pass since the test is a strict greater-than.
	 */
	private boolean validateTaxes()
	{
		boolean result = false;
		
		EditText txtMunicipalTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
		EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
		String lMunicipalTax = txtMunicipalTax.getText().toString().trim();
		String lStateTax = txtStateTax.getText().toString().trim();
		
		if (isNumber(lMunicipalTax) && isNumber(lStateTax))
		{
			double lMunicipalRate = Double.parseDouble(lMunicipalTax);
			double lStateRate = Double.parseDouble(lStateTax);
			if (!((lMunicipalRate + lStateRate)>100))
			{
				result = true;
			}
		}
	
		return result;
	}
	
	/**
	 * Input is rejected when the last '.' is the first character (".5") or the last one ("12.":
	 * length 3 minus index 2 is 1). Empty input is also rejected, since length 0 minus -1 equals 1,
	 * and so is anything but digits with at most one dot.
	 */
	private boolean isNumber (String input){
		
		boolean result = false;
		int dotPos = -1;
		// After the loop dotPos is the index of the last '.', or -1 when there is none; "1.2.3"
		// gives 3, passes both dot checks, then fails the pattern.
		for(int i = 0; i < input.length(); i++) {
				if(input.charAt(i) == '.') {
					dotPos = i;
			}
		}
		if(dotPos == 0)
			{
				result = false;
			}
			else 
				if((input.length() - dotPos) == 1)
				{
					result = false;
				}
				else
				{
					if(input.length() == 0)
					{
						result = false;
					}
					else
					{
						// Only digits with at most one dot in between, so parseDouble takes it
						// and no rate is negative.
						result = input.matches("\\d+(\\.\\d+)?");	
					}
				}
		return result; 
	}
	
	/**
	 * Returns false when any required field is blank or the state is still "Select One";
	 * credentials are checked only outside demo mode. Comparisons are exact, so a field holding
	 * only spaces counts as filled.
	 */
	private boolean validate() {
		boolean lReturn = true;

		if (!mIsDemoMode) {
			if (txtUsername.getText().toString().equals("")) {
				lReturn = false;
			} else if (txtPasword.getText().toString().equals("")) {
				lReturn = false;
			} else if (txtCompanyId.getText().toString().equals("")) {
				lReturn = false;
			} else if (mState.equals("Select One")) {
				lReturn = false;
			}
		}
		if (txtStoreName.getText().toString().equals("")) {
			lReturn = false;
		} else if (txtCity.getText().toString().equals("")) {
			lReturn = false;
		} else if (mState.equals("Select One")) {
			lReturn = false;
		}
		
		return lReturn;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Checks the stored merchant, not the fields, and reads the mode afresh: in mode 2 an
		// empty stored city, or in mode 1 an empty stored username, resets the mode to 0, removes
		// the merchant and stops the transition timer. Otherwise the screen is saved again with
		// alerts off, so invalid input is dropped without notice; any other mode does nothing.
		super.onDestroy();
		
		if (Mode.getCurrentModeCode() == 2) {
			if (mMerchant.getCity().isEmpty()) {
				Mode.setCurrentModeCode(0);
				Merchant.removeMerchant();
				ApplicationData.sharedInstance().stopActivityTransitionTimer();
			} else {
				saveMerchantInfo(false);
			}
		} else if (Mode.getCurrentModeCode() == 1) {
			if (mMerchant.getUsername().isEmpty()) {
				Mode.setCurrentModeCode(0);
				Merchant.removeMerchant();
				ApplicationData.sharedInstance().stopActivityTransitionTimer();
			} else {
				saveMerchantInfo(false);
			}
		}
	}

	/**
	 * Scrolls the form to a y offset of 350 pixels when either tax field gains focus; other views
	 * are ignored.
	 */
	View.OnFocusChangeListener editTextTaxesListener = new View.OnFocusChangeListener() 
	{  
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if(hasFocus)
			{
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_merchant_info_activity);
				
				switch (v.getId()) 
				{
					case R.id.txtMunicipalTaxes:
						scrollView.scrollTo(0, 350);
					   break;
					
					case R.id.txtStateTaxes:
						scrollView.scrollTo(0, 350);
					   break;
										
					default:
					   break;
				}
			}
		}
	};
	
	@SuppressLint("NewApi") 
	CompoundButton.OnCheckedChangeListener genIvulotoListener =  new CompoundButton.OnCheckedChangeListener()  
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{	
			CheckBox chkCalcTaxes = (CheckBox) findViewById(R.id.checkbox_calculate_taxes);
			TextView txtCalcTaxes = (TextView)findViewById(R.id.txtCalculateTax);
			
			isCheckedIvuLoto = isChecked;
			
			if (isChecked)
			{
				if (!chkCalcTaxes.isChecked())
				{
					// This setChecked runs calcTaxListener, which shows the rate fields and sets
					// isCheckedCalculate.
					chkCalcTaxes.setChecked(true);		
				}
				chkCalcTaxes.setEnabled(false);
				
				txtCalcTaxes.setAlpha(0.7f);
			}
			else
			{
				chkCalcTaxes.setEnabled(true);
				
				txtCalcTaxes.setAlpha(1.0f);
			}	
		}
	};
							
	/**
	 * Keeps isCheckedCalculate and the visibility of the rate rows in step with the box;
	 * unchecking resets both rates to "0", so earlier input is gone if the box is checked again.
	 */
	CompoundButton.OnCheckedChangeListener calcTaxListener =  new CompoundButton.OnCheckedChangeListener()  
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{	
			TextView lblMunicipalTax = (TextView)findViewById(R.id.lblTIMunicipalTaxes);
			EditText txtMunicipalTax = (EditText)findViewById(R.id.txtMunicipalTaxes);
			TextView lblStateTax = (TextView)findViewById(R.id.lblTIStateTaxes);
			EditText txtStateTax = (EditText)findViewById(R.id.txtStateTaxes);
			TextView lblMunicipalPercent = (TextView)findViewById(R.id.perch1);
			TextView lblStatePercent = (TextView)findViewById(R.id.perch2);
			
			if (isChecked)
			{
				isCheckedCalculate = true;
				
				txtMunicipalTax.setVisibility(View.VISIBLE);
				lblMunicipalTax.setVisibility(View.VISIBLE);
				
				txtStateTax.setVisibility(View.VISIBLE);
				lblStateTax.setVisibility(View.VISIBLE);
				
				lblMunicipalPercent.setVisibility(View.VISIBLE);
				lblStatePercent.setVisibility(View.VISIBLE);
			}
			else
			{
				isCheckedCalculate = false;
				
				txtMunicipalTax.setText("0");
				txtStateTax.setText("0");
				
				txtMunicipalTax.setVisibility(View.GONE);
				lblMunicipalTax.setVisibility(View.GONE);
				
				txtStateTax.setVisibility(View.GONE);
				lblStateTax.setVisibility(View.GONE);
				
				lblMunicipalPercent.setVisibility(View.GONE);
				lblStatePercent.setVisibility(View.GONE);
			}	
		}
	};
	
	/**
	 * Closes the screen without saving here; onDestroy then may save silently or drop the
	 * merchant.
	 */
	View.OnClickListener btnBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			finish();
		}
	};
	
	/**
	 * Sets the global card reader to the model of the adapter item at the chosen position.
	 */
	AdapterView.OnItemSelectedListener readersListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// set the Card Reader globally
			CardReader.setCurrentCardReader(adapter.getItem(position).getModel());
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};
}
