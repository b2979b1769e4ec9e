/*
 * Sends the merchant's company id, username and password, plus one iData string, as a URL-encoded
 * form POST to the payments endpoint, and reads the reply line by line. Each request method
 * reloads the merchant from Merchant.getMerchant(). The String overload parses the third reply
 * line into mResponseCode, mResponseMessage and mTransactionNumber, and the getters expose these
 * until the next call. A CC reply with code 1 or 2, when the merchant has IVU Loto checked, also
 * runs execMethodIvuloto on the same thread. That call is a GET whose JSON reply is stored on
 * DataManager's current transaction. Results live in instance fields, so read them right after the
 * call that set them.
 */
package pr.paytech.paypocket.android.clases.dataComm;

import android.content.ContentResolver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;

public class BaseServiceClient
{
	/**
	 * Overwritten at the start of every request method, so later changes to the merchant are
	 * picked up on the next call.
	 */
	private Merchant mMerchant;
	
	/**
	 * Holds the service's message. After a CC approval this is the approval text, not an error,
	 * and after an ACH approval it stays null.
	 */
	public String getLastError() {
		return mResponseMessage;
	}
	public String getResponseCode() {
		return mResponseCode;
	}
	public String getTransactionNumber() {
		return mTransactionNumber;
	}

	/**
	 * Both POST overloads use this URL. execMethodIvuloto reads the same system property but
	 * appends its own path.
	 */
	String mServiceBaseUrl = System.getProperty("paypocket.payments", "https://payments.example") + "/swspost.asp";
	String mResponseMessage;
	private String mResponseCode;
	private String mTransactionNumber;
	

	/**
	 * Returns every reply line, joined as List.toString() ("[a, b]") and converted to bytes, or
	 * null on any exception. Clears the previous message first; does not touch mResponseCode or
	 * mTransactionNumber.
	 */
	public byte[] execMethod(HashMap<String, String> pParameters)
	{
		mResponseMessage = null;
		mMerchant = Merchant.getMerchant();
		String lMerchUsername = mMerchant.getUsername();
		String lMerchPassword = mMerchant.getPassword();
		String lCompany = mMerchant.getCompanyId();
		// Only the iData entry of the map is sent. A missing entry goes out as the text "null",
		// because encodeFormValue uses String.valueOf.
		String lIData = pParameters.get("iData");
     String reqString = "company="+encodeFormValue(lCompany)+"&username="+encodeFormValue(lMerchUsername)+"&password="+encodeFormValue(lMerchPassword)+"&iData="+encodeFormValue(lIData);
     HttpURLConnection connection = null;
     try
     {
              URL lTempUrl = new URL(mServiceBaseUrl);
              connection = (HttpURLConnection) lTempUrl.openConnection();
              connection.setRequestMethod("POST");
              connection.setRequestProperty("Host", "www.payments.example");
              connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
              // The form is URL-encoded and therefore ASCII, so the byte count equals the
              // character count here.
              connection.setRequestProperty("Content-Length", Integer.toString(reqString.getBytes().length));
              connection.setUseCaches (false);
              connection.setDoInput(true);
              connection.setDoOutput(true);               

              //Send request
              DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
              // writeBytes keeps only the low byte of each char, which loses nothing for this
              // ASCII body.
              wr.writeBytes (reqString);
              wr.flush ();
              wr.close ();

              //Get Response     
              InputStream is = connection.getInputStream();
              BufferedReader rd = new BufferedReader(new InputStreamReader(is)); 
              String line;
         List<String> lResponseStringArray = new ArrayList<String>();                   
              while((line = rd.readLine()) != null) 
              {
                  lResponseStringArray.add(line);
              } 
              rd.close(); 
              if (lResponseStringArray.size()>0)
              {
        	         String code = lResponseStringArray.get(0);
        	      String description ="";
        	      // The description is the fifth reply line when one exists; otherwise it stays
        	      // empty.
        	      if(lResponseStringArray.size()>4)
        	         description = lResponseStringArray.get(4);
        	         
        	         // A non-numeric first line makes parseInt throw, and the catch then returns
        	         // null instead of the reply.
        	         if (Integer.parseInt(code) == 9999&& description.length()==0)
            {
                Map<String, String> details = new HashMap<String, String>();
                details.put("Merchant Info Error", "NSLocalizedDescriptionKey");
                 mResponseMessage = "domaincode: 9999";
            }
            
        }
        else
        {
            Map<String, String> details = new HashMap<String, String>();
            details.put("processingView_serviceErrorMessage", "NSLocalizedDescriptionKey");
            mResponseMessage = "domaincode: 8888" +"user Info: "+details.toString();
        }

              // The bracketed list format is what callers receive. For example, lines "0" and "OK"
              // come back as the bytes of "[0, OK]".
              return lResponseStringArray.toString().getBytes();
     }
     catch( Exception e )
     {
              e.printStackTrace();
              return null;
     }
     finally 
     {
              if(connection != null) 
              {
                  connection.disconnect();
               }
     }   
	}
	/**
	 * Returns mResponseMessage after parsing. All three result fields are cleared first. Any
	 * exception is only printed, so the fields keep whatever had been set before it was thrown.
	 */
	public String execMethod(String pParameters)
	{
		mResponseCode = null;
		mResponseMessage = null;
		mTransactionNumber = null;
		mMerchant = Merchant.getMerchant();
		String lMerchUsername = mMerchant.getUsername();
		String lMerchPassword = mMerchant.getPassword();
		String lCompany = mMerchant.getCompanyId();
		// The record key is the text before the first comma, or the whole string when there is
		// none. It is used only in the log line.
		String lRecordKey = pParameters.split(",")[0];
     String reqString = "company="+encodeFormValue(lCompany)+"&username="+encodeFormValue(lMerchUsername)+"&password="+encodeFormValue(lMerchPassword)+"&iData="+encodeFormValue(pParameters);
     // the logged copy leaves out the credentials and the payment data, all but its record key
     Log.i("RequestContent", "company="+lCompany+"&iData="+lRecordKey);
     HttpURLConnection connection = null;
     try
     {
              URL lTempUrl = new URL(mServiceBaseUrl);
              connection = (HttpURLConnection) lTempUrl.openConnection();
              connection.setRequestMethod("POST");
              connection.setRequestProperty("Host", "www.payments.example");
              connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
              connection.setUseCaches (false);
              connection.setDoInput(true);
              connection.setDoOutput(true);               

              //Send request
              DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
              wr.writeBytes (reqString);
              wr.flush ();
              wr.close ();

              //Get Response     
              InputStream is = connection.getInputStream();
              BufferedReader rd = new BufferedReader(new InputStreamReader(is)); 
              String line;
         List<String> lResponseStringArray = new ArrayList<String>();                   
              while((line = rd.readLine()) != null) 
              {
                  lResponseStringArray.add(line);
                  Log.i("Response", line);
              } 
              rd.close(); 
              if (lResponseStringArray.size()>0)
              {
            	  // A 9999 first line counts as a merchant error only when there is no third line
            	  // or that line is empty. A non-empty third line falls through and is parsed like
            	  // any other reply.
            	  if(lResponseStringArray.get(0).equalsIgnoreCase("9999") && (lResponseStringArray.size()<3 || lResponseStringArray.get(2).length()==0))
            {
        	  mResponseCode = "9999";
        	  mTransactionNumber = null;
                mResponseMessage = "Merchant Info Error, please check your merchant info.";
            }
            else
            {
                // If the first line is not 9999 and fewer than three lines came back, get(2)
                // throws here, and all result fields stay null.
                String lResultLine = lResponseStringArray.get(2);
        		  String[] responseParts = lResultLine.split(",");
                // For a line such as CC,key,1,12345,APPROVED, the code is 1, the transaction
                // number is 12345 and the message is APPROVED. Any other code takes its message
                // from the fourth field instead. A non-numeric code makes parseInt throw after
                // mResponseCode is already set.
                if(responseParts[0].equalsIgnoreCase("CC"))
                {
                	mResponseCode = responseParts[2];
                	if(Integer.parseInt(mResponseCode) == 1|| Integer.parseInt(mResponseCode) == 2)
                	{
                		mTransactionNumber =responseParts[3];
                		mResponseMessage = responseParts[4];
                		if(mMerchant.isIvuLotoChecked())
                		{
                			// This runs before the method returns and depends on DataManager's
                			// current transaction. Its exceptions reach the catch below with the
                			// CC fields already filled in.
                			execMethodIvuloto(responseParts[3]);
                		}
                	}
                	else
                	{
                		mResponseMessage = responseParts[3];
                	}
                }
                else
                {
                    // Any line not tagged CC is parsed as ACH, with the fourth field split on '-'.
                    // For example, D-INSUFFICIENT gives code D and message INSUFFICIENT. An A
                    // status leaves the message null and takes the transaction number from the
                    // fifth field.
                    String[] responsePartsChild = responseParts[3].split("-");
                    mResponseCode = responsePartsChild[0];
                    if (mResponseCode.startsWith("A"))
                    {
                        mTransactionNumber = responseParts[4];
                    }
                    else if ((mResponseCode.startsWith("S")||mResponseCode.startsWith("D"))&&responsePartsChild.length>1)
                    {
                    	mResponseMessage = responsePartsChild[1];
                    }
                    else 
                    {
                    	mResponseMessage = "Unkown error.";
                    }
                }
            }
        }
        else
        {
        	// An empty reply is reported as code 8888 rather than as an exception.
        	Log.d("BaseServiceClient error: ", "8888");
        	mResponseMessage = "Service Error. Please verify your connection";
        	mResponseCode = "8888";
        	mTransactionNumber = null;
        }
     }
     catch( Exception e )
     {
              e.printStackTrace();
     }
     finally 
     {
              if(connection != null) 
              {
                  connection.disconnect();
               }
     }   
     return mResponseMessage;
	}
	/**
	 * Fills each _name placeholder of the GET template with values from the merchant and from
	 * DataManager's current transaction. It then parses the first reply line as JSON and stores it
	 * on that transaction's payment. Always returns an empty string; failures are only printed.
	 */
	public String execMethodIvuloto(String confirmationNumber)
	{
		mMerchant = Merchant.getMerchant();
		String _URL = System.getProperty("paypocket.payments", "https://payments.example") + "/IvulotoWebApi/api/number/Get?IvuUser=_ivuUser&IvuPass=_ivuPass&Date=_date&CompanyId=_companyID&UserName=_userName&TerminalId=_terminalID&SaleAmount=_saleAmount&PaymentType=_paymentType&PosEntryMode=_posEntryMode&ConfirmationNumber=_confirmationNumber&CardNumber=_cardNumber&StateTax=_stateTax&CityTax=_cityTax";
		_URL = _URL.replace("_ivuUser", "IVU_USER_PLACEHOLDER");
		_URL = _URL.replace("_ivuPass", "IVU_PASS_PLACEHOLDER");
		// date as MM-dd-yyyy HH:mm:ss with the space already URL-encoded
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy%20HH:mm:ss");
		String dateWithFormat = sdf.format(new Date());
		// The current transaction must exist and have a payment, otherwise the lines below throw
		// before the request is made.
		Transaction lTransaction = DataManager.sharedInstance().getCurrentTransaction();
		_URL = _URL.replace("_date", dateWithFormat);
		_URL = _URL.replace("_companyID", mMerchant.getCompanyId());
		_URL = _URL.replace("_userName", mMerchant.getUsername());
		mMerchant.getAndroidId();
		_URL = _URL.replace("_terminalID", mMerchant.getAndroidId());
		// Amounts are formatted to two decimals, so a total of 12.5 is sent as 12.50.
		_URL = _URL.replace("_saleAmount", String.format("%.2f", lTransaction.getPayment().getTotal()));
		//paymentType DEBT or CRED
		String cardType = null;
		// PAYMENT maps to DEBT; every other type, including REFUND, maps to CRED.
		if(lTransaction.getType() == Transaction.TransactionType.PAYMENT){cardType = "DEBT";} else {cardType = "CRED";}
		_URL = _URL.replace("_paymentType", cardType);
		// M for manual entry, S for swiped
		String entryMode = null;
		if(lTransaction.isManualEntry()){entryMode = "M";} else {entryMode = "S";}
		_URL = _URL.replace("_posEntryMode", entryMode);
		//ConfirmationNumber
		_URL = _URL.replace("_confirmationNumber", confirmationNumber);
		//CardNumber: last four digits only
		 String cardNumber = lTransaction.getPayment().getAccountNumber();
		// An account number shorter than four characters throws here. This happens outside the
		// try, so the exception propagates to the caller.
		cardNumber = cardNumber.substring(cardNumber.length()-4,cardNumber.length());
		_URL = _URL.replace("_cardNumber", cardNumber);
		
		_URL = _URL.replace("_stateTax", String.format("%.2f", lTransaction.getPayment().getStateTax()));
		_URL = _URL.replace("_cityTax", String.format("%.2f", lTransaction.getPayment().getMunicipalTax()));
		// locales with a decimal comma
		_URL = _URL.replace(",", ".");
		
		// create HttpClient
		HttpClient httpclient = new DefaultHttpClient();
		
		
	     // make GET request to the given URL
	     HttpResponse httpResponse;
			try {
				httpResponse = httpclient.execute(new HttpGet(_URL));
			     InputStream inputStream = httpResponse.getEntity().getContent();
			     BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream)); 
			     String line;
		         List<String> lResponseStringArray = new ArrayList<String>();                   
		              while((line = rd.readLine()) != null) 
		              {
		                  lResponseStringArray.add(line);
		                  Log.i("Response", line);
		              } 
		              rd.close();
		              if (lResponseStringArray.size()>0)
		              {
		            	  // the JSON comes back escaped inside a string
		            	  String responseFirstLine = lResponseStringArray.get(0);
		            	  // Only the first reply line is parsed. Removing every backslash also
		            	  // removes any escape that sits inside a JSON value.
		            	  responseFirstLine = responseFirstLine.replace("\\", "");
		            	  responseFirstLine = responseFirstLine.replace("\"{", "{");
		            	  JSONObject obj = new JSONObject(responseFirstLine);
		            	  DataManager.sharedInstance().getCurrentTransaction().getPayment().setIvuLotoInfo(obj);
		              }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	     // Reached whether or not the request failed, because every Exception above is caught.
	     httpclient.getConnectionManager().shutdown();
	    return "";
	}
	private ContentResolver getContentResolver() {
		return null;
	}
	/**
	 * Null becomes the text "null" through String.valueOf. UTF-8 is a standard charset on every
	 * Java platform, so the catch is not expected to run.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
