/*
 * Shows a menu of buttons that each move to another screen through the ScreenManager singleton.
 * The current Mode code sets the lock button's label and action, and it decides whether the
 * change-PIN and support buttons are shown. The report button builds an email intent filled with
 * device and app version details, in Spanish or English depending on the default locale. Both the
 * back key and the go-back button close the menu with a vertical slide animation. When goToScreen
 * throws NoParametersException, the stack trace is printed and the menu stays open.
 */
package pr.paytech.paypocket.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Locale;

import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class OptionMenuActivity extends PayPocketActivity{
    /**
     * Holds this activity so the anonymous click listeners can pass it to goToScreen;
     * OptionMenuActivity.this, used in the demo branch, refers to the same object.
     */
    private OptionMenuActivity mSelf; 
	
	@Override
 	public void onCreate (Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		mSelf = this;
 		// Window flags are added before setContentView, so the area behind this menu is blurred
 		// from the first frame.
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
 		setContentView(R.layout.options_menu_activity);
 		loadGUI();
 	}

	private void loadGUI() {
		Button btnTransactions = (Button)findViewById(R.id.btnTransactions);
		btnTransactions.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnTransactions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The boolean argument differs between buttons: false here and for support,
					// true for merchant info and PIN change. Its effect is decided inside
					// ScreenManager.
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.TRANSACTIONSHISTORY, mSelf, false, null);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}				
			}
		});
		Button btnMerchantInfo = (Button)findViewById(R.id.btnMerchantInfo);
		btnMerchantInfo.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnMerchantInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MERCHANTINFO, mSelf, true, null);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
		});
		Button btnChangePIN = (Button)findViewById(R.id.btnChangePIN);
		btnChangePIN.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnChangePIN.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle lParams = new Bundle();
				// PinSetupActivity reads the "userType" extra, so passing the admin type makes a
				// confirmed PIN go through saveAdminPin rather than the user path.
				lParams.putString("userType", ApplicationData.sharedInstance().ADMIN_USER_TYPE);				
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.PIN_SETUP, mSelf, true, lParams);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
		});
		Button btnSupport = (Button)findViewById(R.id.btnSupport);
		btnSupport.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnSupport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.SUPPORT, mSelf, false, null);
				} catch (NoParametersException e) {
					
					e.printStackTrace();
				}
			}
		});
		Button btnLock = (Button)findViewById(R.id.btnLock);
		btnLock.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		
		// The label is chosen once, when the menu is built; a mode change made while the menu is
		// open is not reflected until it is built again.
		if (Mode.getCurrentModeCode() == 2){
			btnLock.setText(R.string.end_demo);
		}
		else
			btnLock.setText(R.string.lock);
		
		btnLock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only mode code 1 locks the app; any other code, including 2, takes the PIN setup
				// branch.
				if (Mode.getCurrentModeCode() == 1) //If you're in the real App mode
				{
					try {
						ApplicationData.sharedInstance().setIsAppLocked(true);
						ScreenManager.sharedInstance().goToScreen(ApplicationScreens.UNLOCK, mSelf, false, null);
					} catch (NoParametersException e) {
						e.printStackTrace();
					}//set the app to lock and go to unlock screen
					
				}
				else //if you're in demo mode
				{
					// In demo mode, ending the demo means setting an admin PIN:
					// PinSetupActivity.saveAdminPin switches mode 2 to 1 and removes the stored
					// merchant before saving.
					Bundle lParams = new Bundle();
					lParams.putString("userType", ApplicationData.sharedInstance().ADMIN_USER_TYPE);				
					try {
						ScreenManager.sharedInstance().goToScreen(ApplicationScreens.PIN_SETUP, OptionMenuActivity.this, true, lParams);
					} catch (NoParametersException e) {
						e.printStackTrace();
					}
				}
			}
		});	
		
		Button btnGoBack = (Button) findViewById(R.id.btnGoBack);
		btnGoBack.setVisibility(View.VISIBLE);
		btnGoBack.setBackgroundColor(Color.TRANSPARENT);
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				closeMe();
			}
		});
		
		Button btnReport = (Button)findViewById(R.id.btnReport);
		btnReport.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnReport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This will get the device, manufacturer, and OS version
				String device=Build.MODEL;
				String manufacturer=Build.MANUFACTURER;
				String android=Build.VERSION.RELEASE;

				
				// Stays empty if the package lookup fails, so the report then shows a blank app
				// version.
				String version = "";
				try {
				    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				    version = pInfo.versionName;
				} 
				catch (PackageManager.NameNotFoundException e) {
				    e.printStackTrace();
				}
				
				// getDisplayLanguage names the language in the default locale's own language, so
				// Spanish locales give "español" and get the Spanish text; every other locale gets
				// the English text.
				if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("español"))
					{
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type makes Android offer email-capable apps to handle
						// the send action.
						sendIntent.setType("message/rfc822");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support.example"});
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Paypocket Android - Sugerencias de Usuario");
						// The positional %1$s to %4$s slots are filled in order by device,
						// manufacturer, Android release and app version, and Html.fromHtml turns
						// the markup into styled text.
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String
								.format("<b>La información provista nos ayudará a mejorar la aplicación:</b>"
										+ "<br><br><b>Dispositivo:</b> %1$s" + "<br><b>Marca:</b> %2$s"
										+ "<br><b>Versión de Android:</b> %3$s" + "<br><b>Versión de la aplicación:</b> %4$s"
										+ "</p>"
										+ "<p><b>Ayúdanos a mejorar, cúentanos qué modificar o qué nuevas funcionalidades incluir:</b></br>",
										device, manufacturer, android, version)));
						startActivity(sendIntent);
					}
				else
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("message/rfc822");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@support.example"});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Paypocket Android - User Feedback");
					sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String
							.format("<b>The info below will help us improve the app:</b>"
									+ "<br><br><b>Device:</b> %1$s" + "<br><b>Manufacturer:</b> %2$s"
									+ "<br><b>Android Version:</b> %3$s" + "<br><b>App Version:</b> %4$s"
									+ "</p>"
									+ "<p><b>Help us improve, tell us what to modify or what new functionalities to include:</b></br>",
									device, manufacturer, android, version)));
					startActivity(sendIntent);
				}
				
			}
		});
		
		// Visibility is set in both branches, so the layout's default visibility never decides
		// what the user sees.
		if (Mode.getCurrentModeCode() == 2) {
			btnChangePIN.setVisibility(View.GONE);
			btnSupport.setVisibility(View.GONE);
		} 
		else{
			btnChangePIN.setVisibility(View.VISIBLE);
			btnSupport.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The default onBackPressed already finishes the activity; closeMe is then called to apply the
	 * closing animation.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		closeMe();
	}
	
	private void closeMe(){
		finish();
		// overridePendingTransition runs right after finish so the slide animations replace the
		// default exit transition.
		overridePendingTransition(R.anim.up_to_down,R.anim.down_to_up);
	}
}
