/*
 * Base activity that applies the inactivity lock held in ApplicationData, only when Mode's current
 * code is 1. Pausing hides the soft keyboard and starts the 30-second lock timer; resuming opens
 * the unlock screen if the timer already fired, then cancels the timer.
 */
package pr.paytech.paypocket.android.clases.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import pr.paytech.paypocket.android.clases.Entities.Mode;

public class PayPocketActivity extends Activity {
	
	private boolean mStarted;

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //Application Start Flag
	    this.mStarted = false;
	  }
	
	@Override
	public void onPause(){
		super.onPause();
		
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//Only for mode code 1, Start the ActivityTransitionTimer for Locking
		if(Mode.getCurrentModeCode() == 1){
			ApplicationData.sharedInstance().startActivityTransitionTimer();
		}
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		//Only for mode code 1, Check for the ActivityTransitionTimer for Locking
		if(Mode.getCurrentModeCode() == 1){
			if(ApplicationData.sharedInstance().getIsAppLocked()){
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.UNLOCK, this, false, null);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
			// Outside demo mode this also clears the lock flag, so a later resume does not reopen
			// the unlock screen until the timer fires again.
			ApplicationData.sharedInstance().stopActivityTransitionTimer();
		}
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}
}
