/*
 * Guards the app behind a four-digit PIN. onCreate loads the first stored merchant's PIN, builds
 * the screen and forces the numeric keyboard open, and the unlock button compares the typed text
 * with that PIN. A match clears the app-wide locked flag and goes to merchant setup or to a new
 * transaction, depending on the merchant's username; any other entry shows a warning popup. Back
 * is swallowed, and onPause and onResume use mWentToBg to hide the keyboard in the background and
 * reopen it on return.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class UnlockActivity extends Activity {

    private UnlockActivity mActivity;
    /**
     * Stays "" when no merchant is stored, so no four-digit entry can match it.
     */
    private String mPin;
    private Merchant mMerchant;
    /**
     * Set by onPause and cleared by onResume, so the keyboard is forced open again only after a
     * return from the background; the first resume skips it because loadGUI already opened it.
     */
    boolean mWentToBg;
    EditText txtPin;
    InputMethodManager mIMManager;
    Button btnUnlock;

    UnlockActivity mSelf;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mWentToBg = false;
        mActivity = this;
        mSelf = this;
        mMerchant = Merchant.getMerchant();
        mPin = "";
        // The layout must be set before loadGUI, which finds its views by id in it.
        this.setContentView(R.layout.unlock_activity);
        getAppPin();
        loadGUI();
    }

    private void getAppPin(){
        this.getSharedPreferences(ApplicationData.sharedInstance().SETTINGS_NAME, Context.MODE_PRIVATE);
        // Without a stored merchant there is no PIN to compare against
        if (mMerchant != null) {
            mPin = mMerchant.getPin();
        }
    }

    private void loadGUI() {

        TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        txtPin = (EditText) findViewById(R.id.txtPin);
        txtPin.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        // Digits only, masked as they are typed.
        txtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        txtPin.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mIMManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        mIMManager.getInputMethodList();
        mIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        btnUnlock = (Button) findViewById(R.id.btnUnlock);
        btnUnlock.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                unlockApp();
            }
        });
    }

    private void unlockApp(){
        String lEnteredPin = txtPin.getText().toString();
        // Only an entry of exactly four characters is compared: with PIN "1234", "1234" unlocks,
        // "12" or "12345" gives "Invalid PIN" without a comparison, and an empty field asks for a
        // PIN first.
        if(lEnteredPin.length() == 4){
            if(lEnteredPin.equals(mPin)){
                // The locked flag is cleared before navigating, so it is already false even if
                // goToScreen throws.
                ApplicationData.sharedInstance().setIsAppLocked(false);
                // A missing merchant or an empty username leads to merchant info, otherwise to a
                // new transaction; a NoParametersException is only printed, leaving the user on
                // this screen.
                if (mMerchant == null || mMerchant.getUsername().isEmpty()){
                    try {
                        ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MERCHANTINFO, mActivity, true, null);
                    } catch (NoParametersException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        ScreenManager.sharedInstance().goToScreen(ApplicationScreens.NEW_TRANSACTION, mActivity, true, null);
                    } catch (NoParametersException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                showWrongPIN(true);
            }
        }else{
            if(lEnteredPin.length() > 0){
                showWrongPIN(true);
            }else{
                showWrongPIN(false);
            }
        }
    }

    /**
     * pHasContent picks the message: true for a wrong or wrongly sized entry, false for an empty
     * field.
     */
    private void showWrongPIN(boolean pHasContent){
        String lMessage;
        if(pHasContent){
            lMessage = "Invalid PIN";
        }else{
            lMessage = "You must enter a PIN first";
        }
        OAPopUpAlertHandler.sharedInstance().showAlert(this, "Warning", lMessage, "Try again");
       }

    /**
     * Back is ignored so the lock screen cannot be left without the PIN.
     */
    @Override
    public void onBackPressed()
    {
        return;
    }

    /**
     * Same keyboard forcing as in loadGUI, fetching the input method manager again if it is not
     * yet set.
     */
    private void showKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (mIMManager == null)
        {
            mIMManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        }

        mIMManager.getInputMethodList();
        mIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void onResume() {
        super.onResume();

        if (mWentToBg)
        {
            showKeyboard();
            mWentToBg = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // txtPin is assigned in onCreate, so it exists by the first pause.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtPin.getWindowToken(), 0);
        mWentToBg = true;
    }
}
