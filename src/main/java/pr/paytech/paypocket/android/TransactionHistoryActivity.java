package pr.paytech.paypocket.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;

/**
 * Shows the portal's transaction history in a WebView. The portal is logged into with the stored
 * merchant username, company ID and password posted as form fields.
 */
public class TransactionHistoryActivity extends PayPocketActivity{
 
	private Merchant mMerchant;
	WebView mWebView;
	
	@Override  
	public void onCreate(Bundle icicle) {  
	  super.onCreate(icicle);  
	   
	  mMerchant = Merchant.getMerchant();
	  setContentView(R.layout.transaction_history_activity);  
	   
	  TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
	  lblHeader.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this)); 
	  
	  
	  // When offline, only the alert is shown and mWebView stays unassigned.
	  if(checkConnection()){
		  mWebView = (WebView) findViewById(R.id.wvTransactionHistory);
		   
		  WebSettings webSettings = mWebView.getSettings();  
		  mWebView.getSettings().setJavaScriptEnabled(true);  
		  webSettings.setBuiltInZoomControls(true);	   
		     
		  mWebView.setWebViewClient(new Callback());
		   
		  String lMerchUsername = mMerchant.getUsername();
		  String lMerchPassword = mMerchant.getPassword();
		  String lCompany = mMerchant.getCompanyId();
		   
		  // Each value is URL-encoded so characters such as & or = cannot split the form. The form
		  // goes in the POST body, so the password stays out of the URL and the WebView's history.
		  String lForm = String.format("user=%s&scac=%s&pass=%s&szNextPage=API/main.asp", 
				  encodeParam(lMerchUsername),
				  encodeParam(lCompany),
				  encodeParam(lMerchPassword));
		   
		  mWebView.postUrl("https://portal.example/remoteLogin.asp", lForm.getBytes());		  
	  }

	  
	} 
	
	// URL-encodes a form field value; null is kept as the text "null"
	private static String encodeParam(String value){
		if (value == null){
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this fallback is not expected to run.
			return value;
		}
	}
	
	private boolean checkConnection(){
		
		boolean lReturn = true;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (activeNetworkInfo==null || !activeNetworkInfo.isConnected())
		{
			OAPopUpAlertHandler.sharedInstance().showAlert(this, "Warning", "Unable to connect", "Ok");
			lReturn = false;
		}
   
		return lReturn;
		 
	}

	 
	 
	/**
	 * Keeps every navigation inside the WebView and shows a progress dialog while loading.
	 */
	private class Callback extends WebViewClient{

		
		ProgressDialog prDialog = null ;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
		
		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// onPageFinished dismisses and clears the dialog, so each page load shows a new one.
			if(prDialog == null){
				prDialog = ProgressDialog.show(TransactionHistoryActivity.this,
						null, "loading...");
				prDialog.setCancelable(true);
			}
			
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			if(prDialog != null){
				prDialog.dismiss();
				prDialog = null;
			}
			super.onPageFinished(view, url);
		}
		
	}   
	 
	 
}
