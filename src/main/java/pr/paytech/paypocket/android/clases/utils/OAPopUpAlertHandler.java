package pr.paytech.paypocket.android.clases.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Singleton that shows one dialog at a time. Each show call dismisses the previous dialog before
 * building a new one.
 */
public class OAPopUpAlertHandler {
	
	AlertDialog alertDialog;
	
	AlertDialog.Builder alertDialogBuilder;
	
	private boolean mAnswer = false;
	
	/**
	 * Showing a dialog returns at once, so read this only after a button has been tapped. It
	 * starts false and keeps the last answer. Cancelling with the back button leaves it unchanged.
	 */
	public boolean Answer(){
		return mAnswer;
	}
	
	static OAPopUpAlertHandler mInstance = null;
	
	
	//Date Picker Data
	
	private int mYear;
	
	private int mMonth;
	
	private int mDay;
	
	/***
	 * Calling Context
	 */
	private Context mCaller;
	
	/***
	 * Display UI Component
	 */
	private EditText mDateDisplay;
	

	/***
	 * Shared Instance
	 * @return OAPopUpAlertHandler
	 */
	public static OAPopUpAlertHandler sharedInstance() {
		//check if instance exists
		if (mInstance == null) {
			//assign a new instance to class
			mInstance = new OAPopUpAlertHandler();
		}
		return (mInstance);
	}
	
	
	/***
	 * Constructor
	 */
	private OAPopUpAlertHandler()
	{
		// The picker's initial date is the day this singleton was created. These fields are set
		// only here, not on each call.
		Calendar lCal = Calendar.getInstance();
		mYear = lCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January = 0), which is the same convention
		// DatePickerDialog uses.
		mMonth = lCal.get(Calendar.MONTH);
		mDay = lCal.get(Calendar.DAY_OF_MONTH);
	}
	
	/***
	 * Method that displays a screen that returns a Boolean value based on the Yes or No Buttons
	 *  
	 * @param pContext - Based context for the Activity in which we want to show the Alert
	 * @param pTitle - Title of the Alert Dialog **Not Used so far**
	 * @param pMessage - Message to be displayed in the Alert Dialog
	 * @param pPositiveText - Positive option Text
	 * @param pNegativeText - Negative option Text
	 * @param pIsCancelable - Boolean option for given the alertDialog the option to be dismissed with the back button
	 */
	public void showOptionAlert(Context pContext, String pTitle, String pMessage, String pPositiveText, String pNegativeText, boolean pIsCancelable){
		//Clear alert from previous calls
		alertDialogBuilder = null;
		if (alertDialog != null){
			alertDialog.dismiss();
		}
		
		alertDialogBuilder = new AlertDialog.Builder(pContext);
		// The title is always blank; pTitle is not shown.
		alertDialogBuilder.setTitle("");
		alertDialogBuilder
		.setMessage(pMessage)
		.setCancelable(pIsCancelable)
		.setPositiveButton(pPositiveText,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				mAnswer = true;
				dialog.dismiss();
			}
		  })
		.setNegativeButton(pNegativeText,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				mAnswer = false;
				dialog.dismiss();
			}
		});
		alertDialog = alertDialogBuilder.create();
		showAlert();
	}
	
	
    /***
     * Method to display the current alertDialog
     */
    private void showAlert(){
		if(alertDialog != null){
			alertDialog.dismiss();
		}
		// alertDialog must already be assigned. Both callers call this right after create().
		alertDialog.show();
    }
    
    
    /***
     * Method used to display a basic alertDialog with a Neutral button
     * @param pContext - context where it will be displayed
     * @param pTitle - AlertDialog Title 
     * @param pMessage - Message to be displayed
     * @param pButtonText - Text to be displayed in the Neutral button
     */
    public void showAlert(Context pContext, String pTitle, String pMessage, String pButtonText){
		alertDialogBuilder = null;
		if(alertDialog != null){
			alertDialog.dismiss();
		}

		alertDialogBuilder = new AlertDialog.Builder(pContext);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage(pMessage);
		alertDialogBuilder.setNeutralButton(pButtonText, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog,int id) {
			        	dialog.dismiss();
			         }
			      });	
		alertDialogBuilder.setCancelable(false);
		alertDialog = alertDialogBuilder.create();
		showAlert() ;

	}
    
    
    /***
	 * Custom DatePickerDialog Generator
	 * @param pCaller - calling context
	 * @param pDisplay - EditText where the picked date is displayed
	 */
	public DatePickerDialog getDatePickerDialog(final Context pCaller, final EditText pDisplay){
		
		//Update
		mCaller = pCaller;
		// The listener writes to this picker's own EditText, whatever pickers were requested since.
		mDateDisplay = pDisplay;
		
		DatePickerDialog lDialog = new DatePickerDialog(pCaller, new DatePickerDialog.OnDateSetListener() {
		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		        Time lChosenDate = new Time();
		        // Time.set takes (day, month, year) with a zero-based month, matching the picker's
		        // arguments.
		        lChosenDate.set(dayOfMonth, monthOfYear, year);
		        long lChosenMillis = lChosenDate.toMillis(true);
		        // The day is dropped; month index 2 is displayed as "03/" followed by the
		        // four-digit year.
		        CharSequence strDate = DateFormat.format("MM/yyyy", lChosenMillis);
		        Toast.makeText(pCaller, "Date picked: " + strDate, Toast.LENGTH_SHORT).show(); 
		        pDisplay.setText(strDate);
		    }
			}, mYear, mMonth, mDay );  
		
		return lDialog;
		} 
}
