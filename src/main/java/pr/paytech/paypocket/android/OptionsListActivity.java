/*
 * Builds a settings screen entirely in code on top of the default layout from OALayoutHelper. The
 * screen has a "Settings" header above a bordered table with two rows, one button each. The
 * merchant info button and the change admin PIN button navigate through ScreenManager, passing
 * this activity as the source.
 */
package pr.paytech.paypocket.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.OALayoutHelper;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class OptionsListActivity extends PayPocketActivity{
	
	/**
	 * Kept so the anonymous click listeners can hand this activity to goToScreen.
	 */
	private OptionsListActivity mActivity;
	
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mActivity = this;
		loadGUI();
	}
	
	/**
	 * Covers the deprecated calls below: setBackgroundDrawable, getDrawable and getColor without a
	 * theme, and FILL_PARENT.
	 */
	@SuppressWarnings("deprecation")
	private void loadGUI(){
		LinearLayout lMain = OALayoutHelper.sharedInstance().getDefaultPayPocketLayout(this);
		
		LinearLayout lHeaderLayout = new LinearLayout(this);
		lHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
		lHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView lHeader = new TextView(this);
		lHeader.setText("Settings");
		lHeader.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		lHeader.setTextColor(this.getResources().getColor(R.color.white));
		lHeader.setGravity(Gravity.CENTER_VERTICAL);
		lHeader.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.header_two));
		lHeaderLayout.addView(lHeader);
		// The padding is applied after addView, but it still takes effect because the view lays
		// itself out again.
		lHeader.setPadding(5, 0, 0, 0);
		
		LinearLayout lTableContainerLayout = new LinearLayout(this);
		lTableContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		lTableContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// One params object is shared by both buttons: fill the row's width, wrap the content's
		// height.
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		
		TableLayout lTable = new TableLayout(this);
		lTable.setPadding(0,20,0,0);
		lTable.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.linear_layout_border));
		
		TableRow lRowMerchantInfo = new TableRow(this);
		lRowMerchantInfo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.linear_layout_border));
		Button btnMerchantInfo = new Button(this);
		btnMerchantInfo.setLayoutParams(params);
		btnMerchantInfo.setText("Merchant Info");
		btnMerchantInfo.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		// setWidth and setHeight take pixels, so the 300 by 50 size is not scaled by screen
		// density.
		btnMerchantInfo.setWidth(300);
		btnMerchantInfo.setHeight(50);
		btnMerchantInfo.setBackgroundColor(Color.TRANSPARENT);
		btnMerchantInfo.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				try {
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.MERCHANTINFO, mActivity, false, null);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
		});
		lRowMerchantInfo.addView(btnMerchantInfo);
		lTable.addView(lRowMerchantInfo);
		
		TableRow lRowAdminPin = new TableRow(this);
		// This row uses a different border drawable from the merchant info row above.
		lRowAdminPin.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rectangular_border));
		Button btnAdminPin = new Button(this);
		btnAdminPin.setLayoutParams(params);
		btnAdminPin.setText("Change Admin PIN");
		btnAdminPin.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
		btnAdminPin.setWidth(300);
		btnAdminPin.setHeight(50);
		btnAdminPin.setBackgroundColor(Color.TRANSPARENT);
		btnAdminPin.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Bundle lParams = new Bundle();
				// The admin user type routes a confirmed PIN to saveAdminPin in PinSetupActivity.
				lParams.putString("userType", ApplicationData.sharedInstance().ADMIN_USER_TYPE);		
				try {
					// Passes false for the boolean, while OptionMenuActivity passes true when
					// opening the same screen.
					ScreenManager.sharedInstance().goToScreen(ApplicationScreens.PIN_SETUP, mActivity, false, lParams);
				} catch (NoParametersException e) {
					e.printStackTrace();
				}
			}
		});
		lRowAdminPin.addView(btnAdminPin);
		lTable.addView(lRowAdminPin);
		
		lTableContainerLayout.addView(lTable);
		// The order of the addView calls sets the vertical order, header first and then the table;
		// setContentView runs only once the whole tree is built.
		lMain.addView(lHeaderLayout);
		lMain.addView(lTableContainerLayout);
		setContentView(lMain);
	}
	
	private void loadGUI1(){
		
	}
	
}
