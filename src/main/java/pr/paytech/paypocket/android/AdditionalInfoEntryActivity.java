/*
 * Collects customer details (name, phone, address, city, state, zip) and an internal account
 * number for the transaction held by ApplicationData, pre-filling them from that transaction when
 * one exists. loadGUI sets fonts, binds the fields, builds the state spinner, wires Cancel and
 * Done, and then reads the current transaction. State choices come from a string array of
 * "key;label" entries that fill an ordered map. The spinner shows the labels, and its listener
 * turns the chosen position back into a key kept in mState. Done copies the fields into
 * mCustomerInfo, rejects an empty name with a dialog, and otherwise writes the account number and
 * customer info back to the transaction before closing with a slide animation. Cancel and Back
 * close without writing anything.
 */
package pr.paytech.paypocket.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;

public class AdditionalInfoEntryActivity extends PayPocketActivity {

    private EditText txtName;
    private EditText txtPhone;
    private EditText txtAddress;
    private EditText txtCity;
    private EditText txtZipCode;
    private EditText txtInternalAccNumber;

    /**
     * Key of the selected state, or "" when position 0 is selected. It stays null until the
     * spinner listener first fires.
     */
    private String mState;
    private Spinner mStateSpinner;
    /**
     * A LinkedHashMap keeps insertion order, so the n-th key lines up with spinner position n.
     * Both loadValues and the spinner listener depend on that alignment.
     */
    private LinkedHashMap<String, String> mStatesMap;
    private ArrayAdapter<String> mStatesAdapter;

    /**
     * The customer info object held by the current transaction. saveAdditionalInfo edits it in
     * place and then sets it back on the transaction.
     */
    private CustomerInfo mCustomerInfo;

    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Kept in a field so that showError can cancel an earlier dialog and closeMe can dismiss a
     * showing one.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_info_entry_activity);

        loadGUI();
    }

    private void loadGUI() {
        TextView lblInternalAccNumber = (TextView) findViewById(R.id.lblInternalAccNumber);
        lblInternalAccNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblCustomerInfo = (TextView) findViewById(R.id.lblHeaderCustomerInfo);
        lblCustomerInfo.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblCustomerName = (TextView) findViewById(R.id.lblCustomerName);
        lblCustomerName.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblPhone.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblAddress = (TextView) findViewById(R.id.lblAddress);
        lblAddress.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblCity = (TextView) findViewById(R.id.lblCity);
        lblCity.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblState = (TextView) findViewById(R.id.lblState);
        lblState.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        TextView lblZipCode = (TextView) findViewById(R.id.lblZipCode);
        lblZipCode.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        ((TextView) findViewById(R.id.lblHeaderCustomerInfo))
                .setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        txtInternalAccNumber = (EditText) findViewById(R.id.txtInternalAccNumber);
        txtName = (EditText) findViewById(R.id.txtCustomerName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtCity = (EditText) findViewById(R.id.txtCity);
        txtZipCode = (EditText) findViewById(R.id.txtZipCode);
        mStateSpinner = (Spinner) findViewById(R.id.spinner1);

        // Must run before the transaction values are loaded at the end of this method, because
        // loadValues looks up the stored state's position in mStatesMap, which loadSpinnerData
        // builds.
        loadSpinner();

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMe();
            }
        });

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAdditionalInfo();
            }
        });

        Transaction lTrans = ApplicationData.sharedInstance().getCurrentTransaction();

        // With no current transaction, every field stays empty and mCustomerInfo stays unassigned.
        if(lTrans != null){
            if(lTrans.getPayment() != null){
                txtInternalAccNumber.setText(lTrans.getPayment().getInternalAccountNumber());
            }

            mCustomerInfo = lTrans.getCustomerInfo();
            if(mCustomerInfo != null)
                loadValues();
        }
    }

    private void loadValues(){
        txtName.setText(mCustomerInfo.getName());
        txtPhone.setText(mCustomerInfo.getPhone());
        txtAddress.setText(mCustomerInfo.getAddress());
        txtCity.setText(mCustomerInfo.getCity());
        txtZipCode.setText(mCustomerInfo.getZip());
        // The spinner's listener then sets mState from the stored state; none stays on position 0.
        mStateSpinner.setSelection(Math.max(0, new ArrayList<String>(mStatesMap.keySet()).indexOf(mCustomerInfo.getState())));
    }

    //Function to load spinner
    private void loadSpinner() {

        mStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 always yields "" instead of its key. Any other position is mapped
                // back through the key order. For example, position 2 gives the third key in
                // mStatesMap.
                if (position != 0) {
                    mState = new ArrayList<String>(mStatesMap.keySet()).get(position);
                } else {
                    mState = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        loadSpinnerData();
    }

    public void loadSpinnerData() {

        loadStates();

        List<String> lStatesList = new ArrayList<String>();
        // Labels are added in the map's key order, so adapter index and key index match.
        for (String key : mStatesMap.keySet()) {
            lStatesList.add(mStatesMap.get(key));
        }
        mStatesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lStatesList);
        mStatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mStateSpinner.setAdapter(mStatesAdapter);
    }

    private void loadStates(){

        mStatesMap = new LinkedHashMap<String, String>();
        String [] lStringArray = getApplicationContext().getResources().getStringArray(R.array.state_list);
        // An empty or missing array leaves the map empty, and the spinner then has no entries.
        if ( lStringArray != null && lStringArray.length != 0){


            for (String lEntry : lStringArray) {

                // An entry "K;Label" splits into ["K", "Label"]. An entry with no ";" yields one
                // part and is skipped. "K;" also yields one part, because split drops trailing
                // empty strings. Any parts after the second are ignored.
                String[] splittedString = lEntry.split(";");

                if(splittedString.length > 1){
                    String key = splittedString[0];
                    String value = splittedString[1];
                    // A repeated key overwrites the label but keeps its first position, so the
                    // spinner can list fewer states than the array holds.
                    mStatesMap.put(key, value);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes the activity. closeMe then also dismisses any dialog and
        // applies the exit animation.
        super.onBackPressed();

        closeMe();
    }

    private void closeMe(){

        // Dismissing before finish keeps the dialog's window from outliving the activity.
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
        finish();
        // Called right after finish so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.bottom_slide_in_full, R.anim.bottom_slide_out_full);
    }

    private void saveAdditionalInfo(){


        mCustomerInfo.setName(txtName.getText().toString());
        mCustomerInfo.setPhone(txtPhone.getText().toString());
        mCustomerInfo.setAddress(txtAddress.getText().toString());
        mCustomerInfo.setCity(txtCity.getText().toString());
        // Stores the key, not the label shown in the spinner, or "" when position 0 is selected.
        mCustomerInfo.setState(mState);
        mCustomerInfo.setZip(txtZipCode.getText().toString());

        // Name is the only required field. Phone, address, city, state and zip may be empty.
        if(mCustomerInfo.getName().length() == 0){
            showError();
        }
        else{
            Transaction lTrans = ApplicationData.sharedInstance().getCurrentTransaction();
            if(lTrans != null){
                // The account number is written only when the transaction has a payment. Without
                // one, the typed value is dropped.
                if(lTrans.getPayment() != null)
                    lTrans.getPayment().setInternalAccountNumber(txtInternalAccNumber.getText().toString());
            }

            ApplicationData.sharedInstance().getCurrentTransaction().setCustomerInfo(mCustomerInfo);
            closeMe();
        }

    }

    private void showError(){

        alertDialogBuilder = null;

        // Cancels any earlier error dialog so that only one is ever showing.
        if(alertDialog != null){
            alertDialog.cancel();
        }

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage("Name can not be empty");
        alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Not cancelable, so the Ok button is the only way to close it.
        alertDialogBuilder.setCancelable(false);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
