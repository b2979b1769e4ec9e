/*
 * Builds an off-screen receipt view from the current transaction and the stored merchant, renders
 * it to a PNG in the app cache and offers it through an email share chooser. The constructor
 * inflates the layout, applies the bold font and fills the fields at once, so the current
 * transaction must be set in ApplicationData before construction. sendEmailReceipt draws the view
 * into a bitmap and saves it after emptying the cache subfolder. Only when that save succeeds does
 * it build a FileProvider URI and start the chooser. onMeasure and onLayout give every child the
 * full size of this group, and the bitmap capture relies on that.
 */
package pr.paytech.paypocket.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pr.paytech.paypocket.android.clases.Entities.ACHPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;

public class TransactionEmailReceipt extends ViewGroup
{
	/**
	 * Read at field initialization, before the constructor body runs, so fillData uses the
	 * merchant stored at creation time.
	 */
	private Merchant mMerchant = Merchant.getMerchant();
	/**
	 * Cache subfolder shared by the save and send steps. Both build the same path to image.png, so
	 * the attachment is the file just written.
	 */
	private static String MYIMGDIR = "PDFimage";
	
	TextView lblRcptHeader;
	ImageView imgvReceiptSignature;
	TextView lblRcptStoreName;
	TextView lblRcptDate;
	TextView lblRcptSubTotal;
	TextView lblRcptSubTotalTitle;
	TextView lblRcptTipTitle;
	TextView lblRcptTip;
	TextView lblRcptTotal;
	TextView lblReceiptTotalTitle;
	TextView lblRcptConfirmationNumberTitle;
	TextView lblRcptConfirmationNumber;
	TextView lblRcptCityState;
	TextView lblReceiptAccNumber;
	TextView lblReceiptTransactionType;
	TextView lblReceiptMessage;
	TextView lblReceiptWebSite;
	
	RelativeLayout rloFullView;
	
	Context mContext;
	
	public TransactionEmailReceipt(Context pContext)
	{
		super(pContext);
		mContext = pContext;
		initUI();
	}
	
	private void initUI()
	{
		// Inflates into this group itself and must come before the findViewById calls below.
		View.inflate(mContext, R.layout.transaction_email_receipt, this);
		
		rloFullView = (RelativeLayout)findViewById(R.id.rloFullView);
		lblRcptHeader = (TextView)findViewById(R.id.lblHeader);
		lblRcptStoreName = (TextView)findViewById(R.id.lblStoreName);
		lblRcptDate = (TextView)findViewById(R.id.lblDate);
		lblRcptSubTotal = (TextView)findViewById(R.id.lblSubTotal);
		lblRcptSubTotalTitle = (TextView)findViewById(R.id.lblSubTotalTitle);
		lblRcptTipTitle = (TextView)findViewById(R.id.lblTipTitle);
		lblRcptTip = (TextView)findViewById(R.id.lblTip);
		lblRcptTotal = (TextView)findViewById(R.id.lblTotal);
		lblRcptConfirmationNumberTitle = (TextView)findViewById(R.id.lblConfirmationNumberTitle);
		lblRcptConfirmationNumber = (TextView)findViewById(R.id.lblConfirmationNumber);
		lblRcptCityState = (TextView)findViewById(R.id.lblCityState);
		lblReceiptAccNumber = (TextView)findViewById(R.id.lblReceiptAccNumber); 
		lblReceiptTransactionType = (TextView)findViewById(R.id.lblReceiptTransactionType);
		lblReceiptTotalTitle = (TextView)findViewById(R.id.lblReceiptTotalTitle);
		lblReceiptMessage = (TextView)findViewById(R.id.lblReceiptMessage);
		lblReceiptWebSite = (TextView)findViewById(R.id.lblReceiptWebSite);
		imgvReceiptSignature = (ImageView)findViewById(R.id.imgvReceiptSignature);
		
		setFonts();
		
		fillData();
	}
	
	private void setFonts()
	{
		lblRcptHeader.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptStoreName.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptConfirmationNumberTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblReceiptTransactionType.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptSubTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptTipTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblReceiptTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptDate.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptSubTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptTip.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptConfirmationNumber.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblRcptCityState.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblReceiptAccNumber.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext)); 
		lblReceiptMessage.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
		lblReceiptWebSite.setTypeface(ApplicationData.sharedInstance().boldTypeFace(mContext));
	}
	/**
	 * Fill the fields with the current transaction data
	 */
	private void fillData()
	{
		Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();
		
		String lStoreName = mMerchant.getStoreName();
		lblRcptStoreName.setText(lStoreName);
		
		lblReceiptTransactionType.setText(getTransactionType(lTransaction));
		
		lblReceiptAccNumber.setText(lTransaction.getPayment().getAccountNumber());
		
		StringBuilder lCityStateSB = new StringBuilder();
		
		lCityStateSB.append(mMerchant.getCity()).append(", ").append(mMerchant.getState());
		
		lblRcptCityState.setText(lCityStateSB.toString());
		
		String lDate = lTransaction.getDate();
		
		lblRcptDate.setText(lDate);
		
		// INVISIBLE hides subtotal and tip but keeps their space in the layout; only the total is
		// filled in.
		lblRcptSubTotal.setVisibility(View.INVISIBLE);
		lblRcptTip.setVisibility(View.INVISIBLE);

		// The total is shown as String.valueOf renders it, with no currency formatting.
		String lPaymentTotal = String.valueOf(lTransaction.getPayment().getTotal());
		lblRcptTotal.setText(lPaymentTotal);
		
		imgvReceiptSignature.setImageBitmap(lTransaction.getSignature());
	}
	
	private String getTransactionType(Transaction pTrans)
	{
		StringBuilder lTypeSB = new StringBuilder();
		
		// The payment kind and the transaction type are appended separately. A card refund gives
		// "Credit Card Refund" and an ACH payment gives "ACH Payment". A payment of neither class
		// yields just "Payment" or "Refund", and an unmatched type leaves only the prefix with its
		// trailing space.
		boolean lIsCC = (pTrans.getPayment() instanceof CCPaymentInfo);
		
		if(lIsCC)
		{
			lTypeSB.append("Credit Card ");
		}
		else if(pTrans.getPayment() instanceof ACHPaymentInfo)
		{
			lTypeSB.append("ACH ");
		}
		
		if(pTrans.getType() == Transaction.TransactionType.PAYMENT)
		{
			lTypeSB.append("Payment");
		}
		else if(pTrans.getType() == Transaction.TransactionType.REFUND)
		{
			lTypeSB.append("Refund");
		}
		
		return lTypeSB.toString();
	}
	
	
	public void sendEmailReceipt()
	{
		// Email is offered only when the PNG was written, because transformToImage returns null
		// after a failed save.
		if (transformToImage() != null)
			sendEmail();
	}
	
	public void setSignature(Bitmap pSignature)
	{
		if(imgvReceiptSignature == null)
		{
			Log.d("setSignature", "image view is null");
		}
		imgvReceiptSignature.setImageBitmap(pSignature);
	}
	
	private void sendEmail()
	{
		Log.i("SendEmail", "Trying to send email");
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PayPocket Receipt");
		
		emailIntent.setType("image/png");
		// Must match the path used in saveBitmapAsPNG so the attached file is the freshly saved
		// receipt.
		String lDir = mContext.getCacheDir() + "/" + MYIMGDIR + "/";
	    File bitmapFile = new File(lDir, "image.png" );
		// the image stays in the app's own cache; the mail app reads it through the provider
		Uri myUri = FileProvider.getUriForFile(mContext, "pr.paytech.paypocket.android.fileprovider", bitmapFile);
		// attach the saved receipt image //
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, myUri);
		// The chooser lets the user pick which app sends the image, with the subject and
		// attachment already filled in.
		this.mContext.startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
	}
	
	// Returns the receipt image, or null when it could not be saved.
	private Bitmap transformToImage(){
		Log.d("transformToImage", "run");
		// The view must already be measured and laid out, because its current width and height
		// size the bitmap.
		Bitmap lBitmap = convertViewToBitmap(this);
		if (!saveBitmapAsPNG(lBitmap))
			lBitmap = null;
		return lBitmap;
	}
	
	private Bitmap convertViewToBitmap(View pView){
		Log.i("ConvertViewToBitmap", "width: " + pView.getWidth() + " height: " + pView.getHeight());
		// RGB_565 stores no alpha and uses 2 bytes per pixel; for example, a 720x1280 view takes
		// 720*1280*2 = 1,843,200 bytes, about 1.8 MB.
		Bitmap lImage = Bitmap.createBitmap(pView.getWidth(),pView.getHeight(),Bitmap.Config.RGB_565);
		Canvas lCanvas = new Canvas(lImage);
		pView.draw(lCanvas);
		return lImage;
	}
	
	private boolean saveBitmapAsPNG(Bitmap pBitmap){
    	// Called for its side effect of creating and emptying the cache subfolder; the returned
    	// name is not used, and the file is always image.png.
    	SetUpFileSystem(MYIMGDIR, "image", ".png");
    	String lDir = mContext.getCacheDir() + "/" + MYIMGDIR + "/";
		File file = new File(lDir, "image.png" );
        // try-with-resources closes the stream on every path. The result of compress is returned,
        // and false is returned when opening or writing fails.
        try(OutputStream fOut = new FileOutputStream(file)){
		// PNG is lossless, so the quality argument is ignored.
		boolean lSaved = pBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
		fOut.flush();
		return lSaved;
        } 
        catch(FileNotFoundException e)
        {
        	e.printStackTrace();
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
        return false;
    }
    
    private String SetUpFileSystem(String MainFolder, String FileBaseName, String Extension)
	{
    	String lDir = mContext.getCacheDir() + "/" + MainFolder + "/";
		String lNewFileName = "";
		ContextWrapper cw = new ContextWrapper(this.mContext.getApplicationContext());
			lNewFileName = FileBaseName +  Math.random() + Extension;
		this.prepareDirectory(lDir);
		return	lNewFileName;
	} 
    
    /**
     * Turns any exception from makedirs into a false result.
     */
    private boolean prepareDirectory(String TempFolderName)
	{
		try
		{
			if (makedirs(TempFolderName))
				return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// Creates the folder if needed and empties it
	private boolean makedirs(String TempFolderName)
	{
		File tempdir = new File(TempFolderName);
		if (!tempdir.exists())
			tempdir.mkdirs();

		if (tempdir.isDirectory())
		{
			// Deletes every entry directly inside the folder, so only the receipt about to be
			// saved remains. A failed delete is printed and the loop continues.
			File[] files = tempdir.listFiles();
			for (File file : files)
			{
				if (!file.delete())
				{
					System.out.println("Failed to delete " + file);
				}
			}
		}
		return (tempdir.isDirectory());
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// Children are measured with the same specs before the group records its own size.
		measureChildren(pWidthMeasureSpec, pHeightMeasureSpec);
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for(int i = 0; i < count; i ++){
			View child = getChildAt(i);
			// Every child is placed at the top-left and stretched to the group's full size; for
			// example, bounds 0,0 to 480,800 give each child 480x800.
			child.layout(0, 0, r - l, b - t);
		}
	}
}
