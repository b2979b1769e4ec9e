/*
 * Support screen with a header in the app's bold font and a WebView that loads the help desk page
 * only when a network connection is active. Without a connection an alert is shown and the WebView
 * is never configured or loaded. The inner Callback keeps every link inside the WebView and shows
 * a cancelable loading dialog from page start to page finish.
 */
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

import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.OAPopUpAlertHandler;
import pr.paytech.paypocket.android.clases.utils.PayPocketActivity;

public class SupportActivity extends PayPocketActivity
{
	WebView mSupportWebView;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        TextView lblHeader = (TextView)findViewById(R.id.lblHeader);
        lblHeader.setTypeface((ApplicationData.sharedInstance()).boldTypeFace(this));
    
		// checkConnection shows its own alert when it returns false, so this branch needs no else.
		if(checkConnection() == true)
		{

    		mSupportWebView = (WebView)findViewById(R.id.wvSupport);
    		WebSettings webSettings = mSupportWebView.getSettings();
    		mSupportWebView.getSettings().setJavaScriptEnabled(true);
    		webSettings.setBuiltInZoomControls(true);
    		webSettings.setUseWideViewPort(false);
    	    
    		mSupportWebView.setWebViewClient(new Callback());
    		mSupportWebView.loadUrl("http://helpdesk.example");
    	}
    }
    
    
    private class Callback extends WebViewClient
    {

    	/**
    	 * Holds at most one dialog: onPageStarted creates it only when none is open, and
    	 * onPageFinished dismisses and clears it. Several starts, as with redirects, therefore
    	 * share one dialog.
    	 */
    	ProgressDialog prDialog = null;

		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url)
		 {
		  // Returning false lets the WebView load the URL itself instead of passing it to another
		  // app.
		  return(false); //Keep navigation inside the WebView
		 }


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if(prDialog == null)
			{
				prDialog = ProgressDialog.show(SupportActivity.this, null, "loading...");
				prDialog.setCancelable(true);
			}
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onPageFinished(WebView view, String url)
		{
			if(prDialog != null)
			{
				prDialog.dismiss();
				prDialog = null;
			}
			super.onPageFinished(view, url);
		}

	}
    
    private boolean checkConnection() 
    {
		ConnectivityManager lConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
		
		// Starts true and is cleared only when there is no active network or that network isn't
		// connected.
		boolean lReturn = true;
		
		// Checking Internet connectivity
		if (lNetworkInfo == null || !lNetworkInfo.isConnected() )
		{
			OAPopUpAlertHandler.sharedInstance().showAlert(this, "Warning", "Unable to connect", "Ok");
			lReturn = false;
		}
		
		return lReturn;
    }
}
