/*
 * Collects a 4-digit PIN twice and saves it when both entries match. The first complete entry is
 * held in mPin, the field is cleared and the label asks for a repeat. A matching repeat is saved
 * according to mUserType: the admin type updates or creates the Merchant record, leaving demo mode
 * first, and the normal type sets the PIN on the editable user. A mismatch clears the stored entry
 * and starts over. The soft keyboard is forced open at creation and after returning from a pause,
 * and it is hidden on pause.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OALayoutHelper;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class PinSetupActivity extends Activity {
    /**
     * Taken from the "userType" extra, or the admin type when there are no extras; only the admin
     * and normal types can lead to a save.
     */
    private String mUserType;
    private EditText txtPin;
    /**
     * An empty string means the first entry is still awaited; otherwise it holds the first entry
     * until the repeat arrives.
     */
    private String mPin;
    private InputMethodManager mIMManager;
    private TextView lblError;
    private TextView lblInstruction;
    private Merchant mMerchant;
    /**
     * Read only to decide whether to log success.
     */
    private boolean mSuccess;
    /**
     * Set in onPause so onResume shows the keyboard again only after a real pause; on the first
     * resume, loadGUI has already shown it.
     */
    private boolean mWentToBg;
    
	@Override
 	public void onCreate (Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		Bundle lBundle = this.getIntent().getExtras();
 		mPin = "";
 		mWentToBg = false;
 		if(lBundle!=null)
 		{
 			mUserType = lBundle.getString("userType");
 		}
 		else{
 			mUserType = ApplicationData.sharedInstance().ADMIN_USER_TYPE;
 		}
 		// May be null when no merchant is stored; saveAdminPin creates one in that case.
 		mMerchant = Merchant.getMerchant();
 		loadGUI();
 	}
	
	private void loadGUI()
	{
		getWindow().setBackgroundDrawableResource(R.drawable.bg_color_gris);
		LinearLayout lMainLayout = OALayoutHelper.sharedInstance().getDefaultPayPocketLayout(this);
		LinearLayout lInstructionsLayout = new LinearLayout(this);
		lInstructionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		lInstructionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lblInstruction = new TextView(this);
		lblInstruction.setText("Set up your " + mUserType + " PIN");
		lblInstruction.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		lblInstruction.setTextColor(this.getResources().getColor(R.color.payPocketFont));
    	lblInstruction.setPadding(0, 25, 0, 10);
    	lblInstruction.setTextSize(17);
		lInstructionsLayout.addView(lblInstruction);
    	    	
        txtPin = new EditText(this);
        txtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
    	txtPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	txtPin.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
    	txtPin.setWidth(250);
    	txtPin.setHeight(75);
    	txtPin.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    	txtPin.setBackgroundResource(R.drawable.text_field);
    	
    	txtPin.requestFocus();
        txtPin.setTextSize(25);
		// The window state and the forced toggle together open the keyboard without a tap on the
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		mIMManager.getInputMethodList();
		mIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
        
        txtPin.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            	// Acts only when the length reaches exactly 4. For example, "1234" then "1234"
            	// saves, while "1234" then "1243" shows the error and returns to the first step.
            	if(txtPin.getText().toString().length()==4)
            	{
	            	if(mPin.equals(""))
	            	{
	            		try
	            		{
	            			// The parsed value is discarded; mPin keeps the typed text, so a PIN
	            			// such as "0123" keeps its leading zero.
	            			Integer.parseInt(txtPin.getText().toString());
	            		}catch(NumberFormatException e)
	            		{
	            			
	            		}
	            		
	            		mPin = txtPin.getText().toString();
	            		lblInstruction.setText("Repeat your " + mUserType + " PIN");

	            		// Clearing the field fires onTextChanged again with a length of 0, which
	            		// the length check ignores.
	            		txtPin.setText("");
	            	}
	            	else if(txtPin.getText().toString().equals(mPin) && mUserType.equals(ApplicationData.sharedInstance().ADMIN_USER_TYPE))
	            	{
	            		saveAdminPin();
	            	}
	            	else if(txtPin.getText().toString().equals(mPin) && mUserType.equals(ApplicationData.sharedInstance().NORMAL_USER_TYPE))
	            	{
	            		saveUserPin();
	            	}
	            	else
		            {
	            		lblError.setText("Passcodes did not match. Try again");
	            		lblInstruction.setText("Set up your " + mUserType + " PIN");
		            	// Resetting mPin to empty sends the next 4-digit entry back into the
		            	// first-entry branch.
		            	mPin = "";
		            	txtPin.setText("");
		            }
            	}
            }
        });
        
        LinearLayout lInputLayout = new LinearLayout(this);
        lInputLayout.setOrientation(LinearLayout.HORIZONTAL);
		lInputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		lInputLayout.setPadding(0, 15, 0, 5);
        lInputLayout.addView(txtPin);
        
        LinearLayout lErrorLayout = new LinearLayout(this);
        lErrorLayout.setOrientation(LinearLayout.HORIZONTAL);
        lErrorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        lblError = new TextView(this);
        lblError.setText("");
        lblError.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblError.setTextColor(this.getResources().getColor(R.color.black));
    	lblError.setPadding(0, 5, 0, 10);
    	lblError.setTextSize(15);
        lErrorLayout.addView(lblError);
        
        lMainLayout.addView(lInstructionsLayout);
		lMainLayout.addView(lInputLayout);
		lMainLayout.addView(lErrorLayout);
		setContentView(lMainLayout);
	}

	private void saveAdminPin() {
        this.getSharedPreferences(ApplicationData.sharedInstance().SETTINGS_NAME, Context.MODE_PRIVATE);
        // Demo mode is left here: the mode switches to 1, the stored merchant is removed and
        // mMerchant is reloaded, so the branch below sees the store after the removal.
        if (Mode.getCurrentModeCode() == 2) {
        	Mode.setCurrentModeCode(1);
			Merchant.removeMerchant();
			mMerchant = Merchant.getMerchant();
		}
		// With no merchant stored, a new one is created with the PIN and the user is sent on to
		// merchant info; otherwise the existing merchant's PIN is replaced and this screen closes.
		if(mMerchant == null)
		{
				mMerchant = new Merchant();	
				try {
					mMerchant.setPin(mPin);
					mMerchant.save();
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MERCHANTINFO, this, true, null);
					// Set only after goToScreen returns; a NoParametersException skips it, but the
					// merchant has already been saved by then.
					mSuccess = true;
				} catch (NoParametersException e) {
					e.printStackTrace();
					mSuccess = false;
				}
		}
		else
		{
			mMerchant.setPin(mPin);
			mMerchant.save();
			this.finish();
			mSuccess = true;
		}
			
		if(mSuccess == true)
		{
			Log.i("PinSetupActiviy","SetPinSuccess");
		}
		
	}

	protected void onPause() {
		super.onPause();
		// Both the window state and an explicit hide are used so the keyboard does not stay open
		// over whatever screen comes next.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtPin.getWindowToken(), 0);
		mWentToBg = true;
	}
	
	protected void onResume() {
		super.onResume();
		if(mWentToBg)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			mIMManager.getInputMethodList();
			mIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
			mWentToBg = false;
		}
	}

	private void saveUserPin() {
		// The PIN is written to the object returned by getEditableUser, and the screen closes
		// without any save call of its own.
		ApplicationData.sharedInstance().getEditableUser().setPin(mPin);
		this.finish();
	}
	
	public void onBackPressed(){
		super.onBackPressed();
	}
}
