/*
 * Edits a user: when the activity starts with extras, it edits the serialized "user" passed in;
 * otherwise it builds a blank User and sets mIsNew. setupUI applies the font, wires the Done and
 * PIN buttons, and fills the name and username fields from that user. The PIN is not typed on this
 * screen. The PIN button opens PinSetupActivity, and saveCurrentUser reads the PIN from
 * ApplicationData's editable user. saveCurrentUser checks name, username and PIN in that order,
 * warns about the first empty one, and saves through DataManager only when all three are filled.
 */
package pr.paytech.paypocket.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.Entities.User;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;

/**
 * Activity for adding New user.
 */
public class AddUserActivity extends PayPocketActivity {

    /**
     * The user being edited. saveCurrentUser writes the form values into this object in place, and
     * the same object is then handed to saveUser.
     */
    User mCurrentUser;
    /**
     * True only when no extras arrived and a fresh User was created in onCreate.
     */
    boolean mIsNew;

    EditText txtName;
    EditText txtUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user_activity);

        Bundle lParams = getIntent().getExtras();
        // Any non-null extras bundle takes the edit branch, so a caller that wants a new user must
        // start this activity without extras.
        if ( lParams != null ) {
            mCurrentUser = (User) lParams.getSerializable("user");
            mIsNew = false;
        }
        else {
            mCurrentUser = new User();
            mIsNew = true;
        }

        // Runs after mCurrentUser is assigned, because setupUI copies its name and username into
        // the text fields.
        setupUI();
    }

    private void setupUI() {
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        txtName = (EditText) findViewById(R.id.txtName);
        txtName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        TextView lblName = (TextView) findViewById(R.id.lblName);
        lblName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtUsername.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        TextView lblUserName = (TextView) findViewById(R.id.lblUserName);
        lblUserName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        Button btnPIN = (Button) findViewById(R.id.btnPIN);
        btnPIN.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Code to save user
                saveCurrentUser();
            }
        });

        btnPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Code to go to PIN setup screen
                Intent lPinSetupActivity = new Intent(AddUserActivity.this, PinSetupActivity.class);
                Bundle lParams = new Bundle();
                // The "userType" key is the same one ModeSelectActivity fills with ADMIN_USER_TYPE
                // when it opens PIN setup; here it carries NORMAL_USER_TYPE.
                lParams.putString("userType", ApplicationData.sharedInstance().NORMAL_USER_TYPE);
                lPinSetupActivity.putExtras(lParams);
                startActivity(lPinSetupActivity);
            }
        });

        //load current values
        txtName.setText(mCurrentUser.getName());
        txtUsername.setText(mCurrentUser.getUserName());
    }

    //this method stores the values in the proper fields of the user and stores them to the local database
    private void saveCurrentUser() {
        //set fields
        mCurrentUser.setName(txtName.getText().toString());
        mCurrentUser.setUserName(txtUsername.getText().toString());
        // The PIN comes from ApplicationData's editable user, not from this form, so whatever that
        // object holds when Done is tapped is what gets validated and saved.
        mCurrentUser.setPin( ApplicationData.sharedInstance().getEditableUser().getPin() );

        //validate
        if ( mCurrentUser.getName().equals("") ) {
            OAPopUpAlertHandler.sharedInstance().showAlert( this,
                    "Warning",
                    "You must enter a Name",
                    "Ok" );
        }
        else if ( mCurrentUser.getUserName().equals("") ) {
            OAPopUpAlertHandler.sharedInstance().showAlert( this,
                    "Warning",
                    "You must enter a Username",
                    "Ok" );
        }
        else if ( mCurrentUser.getPin().equals("") ) {
            OAPopUpAlertHandler.sharedInstance().showAlert( this,
                    "Warning",
                    "You must enter a PIN for the new user",
                    "Ok" );
        }
        else { // save user
            // Reached only when name, username and PIN are all non-empty.
            DataManager.sharedInstance(this).saveUser( mCurrentUser );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
