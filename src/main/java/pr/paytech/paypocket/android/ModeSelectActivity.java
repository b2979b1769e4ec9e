/*
 * Lets the user choose between activating the app and entering demo mode. onCreate loads the
 * stored merchant once. Activate sets mode code 1; a merchant with a non-empty PIN goes to the
 * unlock screen, anything else goes to PIN setup as the admin user type. Demo sets mode code 2,
 * creates and saves a blank merchant if none was loaded, and opens merchant info. All navigation
 * goes through ScreenManager, and a NoParametersException is only printed.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/**
 * Activity that displays options to activate or enter simply demo mode.
 */
public class ModeSelectActivity extends Activity {

    /**
     * The anonymous click listeners below use this field to pass the activity to ScreenManager,
     * because `this` inside them refers to the listener.
     */
    ModeSelectActivity mSelf;

    TextView lblTitle;
    TextView lblSubTitle;

    Button btnActivate;
    Button btnDemo;

    /**
     * Read once in onCreate and may be null. The Demo button fills it the first time it creates a
     * merchant.
     */
    Merchant mMerchant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_select_activity);

        mSelf = this;

        //create mMerchant
        mMerchant = Merchant.getMerchant();

        //load gui
        loadGUI();
    }

    private void loadGUI(){
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblSubTitle = (TextView) findViewById(R.id.lblSubTitle);
        btnActivate = (Button) findViewById(R.id.btnActivate);
        btnDemo = (Button) findViewById(R.id.btnDemo);

        lblTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblSubTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        btnActivate.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        btnDemo.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        btnActivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The mode code is set before any navigation, for both the unlock branch and the
                // PIN setup branch.
                Mode.setCurrentModeCode(1);

                // check is merchant is already created and active, if yes, ask for pin
                if(mMerchant != null && !mMerchant.getPin().isEmpty() ) {
                    try {
                        ScreenManager.sharedInstance().goToScreen(ApplicationScreens.UNLOCK, mSelf, true, null);
                    } catch (NoParametersException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    //go to PIN setup screen
                    Bundle lParams = new Bundle();
                    // Same "userType" key that AddUserActivity fills with NORMAL_USER_TYPE; here
                    // it is the admin type.
                    lParams.putString("userType", ApplicationData.sharedInstance().ADMIN_USER_TYPE);
                    try {
                        ScreenManager.sharedInstance().goToScreen(ApplicationScreens.PIN_SETUP, mSelf, true, lParams);
                    } catch (NoParametersException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        btnDemo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //create merchant if necessary
                if (mMerchant == null) {
                    mMerchant = new Merchant();
                    mMerchant.save();
                }
                Mode.setCurrentModeCode(2);

                //go to merchant info screen
                try {
                    ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MERCHANTINFO, mSelf, true, null);
                } catch (NoParametersException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
