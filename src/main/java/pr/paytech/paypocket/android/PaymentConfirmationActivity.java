/*
 * Shows the confirmation screen for the current transaction and builds a receipt layout that can
 * be mailed as an image. onCreate loads the merchant, and loadGUI then looks up the views, applies
 * fonts and fills the summary through loadValues, which also stamps the transaction with the
 * current time. It then wires the buttons and fills the receipt through fillRcptData, which reads
 * that stamped time back. Turning the device to landscape opens CustomerSignatureActivity, and
 * returning to portrait shows whatever bitmap the static sSignature holds. The email button draws
 * the receipt layout into a bitmap, writes it as image.png in a folder of the app cache and shares
 * it through a FileProvider content URI.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/**
 * Holds the current transaction and merchant for the screen's lifetime. Most labels come in pairs:
 * one for the on-screen summary, and one with a Rcpt suffix inside the receipt layout that is
 * captured as the emailed image.
 */
public class PaymentConfirmationActivity extends Activity {

    public final static int SIGNATURE_ACTIVITY = 1;
    ImageView imgvReceiptSignature;
    private TextView lblStoreName;
    private TextView lblConfirmationNumberTitle;
    private TextView lblConfirmationNumber;
    private TextView lblDate;
    private TextView lblCityState;
    private TextView lblSubTotalTitle;
    private TextView lblSubTotal;
    private TextView lblTipTitle;
    private TextView lblTip;
    private TextView lblTax;
    private TextView lblTaxTitle;
    private TextView lblCityTaxTitle;
    private TextView lblCityTax;
    private TextView lblTotalTitle;
    private TextView lblTotal;
    private TextView lblRotate;
    private Button btnDone;
    private Button btnEmail;
    TextView lblRcptHeader;
    TextView lblRcptStoreName;
    TextView lblRcptDate;
    TextView lblRcptSubTotalTitle;
    TextView lblRcptSubTotal;
    TextView lblRcptTipTitle;
    TextView lblRcptTaxTitle;
    TextView lblRcptCityTaxTitle;
    TextView lblRcptTip;
    TextView lblRcptTax;
    TextView lblRcptCityTax;
    TextView lblRcptTotal;
    TextView lblRcptConfirmationNumberTitle;
    TextView lblRcptConfirmationNumber;
    TextView lblRcptCityState;
    TextView lblReceiptAccNumber;
    TextView lblReceiptTransactionType;
    TextView lblReceiptTotalTitle;
    TextView lblReceiptMessage;
    TextView lblReceiptWebSite;
    RelativeLayout rloFullView;
    private RelativeLayout rloSignatureHolder;
    /**
     * Static, so it outlives this activity and any class can set it. onConfigurationChanged reads
     * it each time the device returns to portrait, and null means no signature is available yet.
     */
    public static Bitmap sSignature;
    Transaction mCurrentTransaction;
    private Merchant mMerchant;
    TextView lblIvuLotoRow1Rcpt;
    TextView lblIvuLotoRow2Rcpt;
    TextView lblIvuLotoRow1;
    TextView lblIvuLotoRow2;
     /**
      * Folder name under getCacheDir(). saveBitmapAsPNG writes into it and sendEmail rebuilds the
      * same path, so the shared URI points at the file just saved.
      */
     private static String MYIMGDIR = "PDFimage";

    /**
     * Kept so the anonymous click listener can pass this activity to ScreenManager.
     */
    private PaymentConfirmationActivity mSelf;

    private TransactionEmailReceipt mEmailReceipt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_confirmation_activity);
        mSelf = this;
        // The merchant must be loaded before loadGUI, because loadValues and fillRcptData read the
        // store name, city and state from it.
        mMerchant = Merchant.getMerchant();
        loadGUI();
    }

    @Override
    protected void onDestroy() {                                      // release the temporary storage of the signature we are not longer
        ApplicationData.sharedInstance().setSignaturePath(null);            // using it so let's get rid of it
        super.onDestroy();
    }

    private void loadGUI(){

        // The receipt labels that loadValues also writes (subtotal, tip, both taxes, IVU rows) are
        // looked up in this first block, because loadValues runs before the remaining receipt
        // lookups below.
        lblStoreName = (TextView) findViewById(R.id.lblStoreName);
        lblConfirmationNumberTitle = (TextView) findViewById(R.id.lblConfirmationNumberTitle);
        lblConfirmationNumber = (TextView) findViewById(R.id.lblConfirmationNumber);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblCityState = (TextView) findViewById(R.id.lblCityState);
        lblSubTotalTitle = (TextView) findViewById(R.id.lblSubTotalTitle);
        lblSubTotal = (TextView) findViewById(R.id.lblSubTotal);
        lblTipTitle = (TextView) findViewById(R.id.lblTipTitle);
        lblRcptSubTotal = (TextView) findViewById(R.id.lblSubTotalRcpt);
        lblIvuLotoRow1 = (TextView) findViewById(R.id.lblIvuLotoTittle);
        lblIvuLotoRow2 =  (TextView) findViewById(R.id.lblIvuSecondLine);
        lblIvuLotoRow1Rcpt = (TextView) findViewById(R.id.lblIvuLotoTittleRcpt);
        lblIvuLotoRow2Rcpt =  (TextView) findViewById(R.id.lblIvuSecondLineRcpt);
        lblTip = (TextView) findViewById(R.id.lblTip);
        lblTipTitle = (TextView) findViewById(R.id.lblTipTitle);
        lblRcptTip = (TextView) findViewById(R.id.lblTipRcpt);
        lblRcptTipTitle = (TextView) findViewById(R.id.lblTipTitleRcpt);
        lblTax = (TextView) findViewById(R.id.lblTax);
        lblRcptTax = (TextView) findViewById(R.id.lblTaxRcpt);
        lblTaxTitle =(TextView) findViewById(R.id.lblTaxTitle);
        lblRcptTaxTitle = (TextView) findViewById(R.id.lblTaxTitleRcpt);
        lblCityTaxTitle = (TextView) findViewById(R.id.lblCityTaxTitle);
        lblRcptCityTaxTitle = (TextView) findViewById(R.id.lblCityTaxTitleRcpt);
        lblCityTax = (TextView) findViewById(R.id.lblCityTax);
        lblRcptCityTax = (TextView) findViewById(R.id.lblCityTaxRcpt);
        lblTotalTitle = (TextView) findViewById(R.id.lblTotalTitle);
        lblTotal = (TextView) findViewById(R.id.lblTotal);
        lblRotate = (TextView) findViewById(R.id.lblRotate);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnEmail = (Button) findViewById(R.id.btnEmail);

        setTypeFace();
        // loadValues must run before fillRcptData: it sets mCurrentTransaction and stores the
        // display time on the transaction, and fillRcptData reads that time back as the receipt
        // date.
        loadValues();
        loadListeners();

        // The remaining receipt views are found only now, so setRcptFonts and fillRcptData must
        // stay after this block.
        rloFullView = (RelativeLayout) findViewById(R.id.rloFullView);
        lblRcptHeader = (TextView) findViewById(R.id.lblHeaderRcpt);
        lblRcptStoreName = (TextView) findViewById(R.id.lblStoreNameRcpt);
        lblRcptDate = (TextView) findViewById(R.id.lblDateRcpt);
        lblRcptSubTotal = (TextView) findViewById(R.id.lblSubTotalRcpt);
        lblRcptSubTotalTitle = (TextView) findViewById(R.id.lblSubTotalTitleRcpt);
        lblRcptTipTitle = (TextView) findViewById(R.id.lblTipTitleRcpt);
        lblRcptTip = (TextView) findViewById(R.id.lblTipRcpt);
        lblRcptTotal = (TextView) findViewById(R.id.lblTotalRcpt);
        lblRcptConfirmationNumberTitle = (TextView) findViewById(R.id.lblConfirmationNumberTitleRcpt);
        lblRcptConfirmationNumber = (TextView) findViewById(R.id.lblConfirmationNumberRcpt);
        lblRcptCityState = (TextView) findViewById(R.id.lblCityStateRcpt);
        lblReceiptAccNumber = (TextView) findViewById(R.id.lblReceiptAccNumberRcpt);
        lblReceiptTransactionType = (TextView) findViewById(R.id.lblReceiptTransactionTypeRcpt);
        lblReceiptTotalTitle = (TextView) findViewById(R.id.lblReceiptTotalTitleRcpt);
        lblReceiptMessage = (TextView) findViewById(R.id.lblReceiptMessageRcpt);
        lblReceiptWebSite = (TextView) findViewById(R.id.lblReceiptWebSiteRcpt);
        imgvReceiptSignature = (ImageView) findViewById(R.id.imgvReceiptSignatureRcpt);
        setRcptFonts();
        fillRcptData();
        LockableScrollView scrollView = (LockableScrollView) findViewById(R.id.scvPaymentInfo);
        scrollView.setIsScrollable(false);
    }

    /**
     * Titles, totals and both buttons get the bold face from ApplicationData, values get the
     * regular face, and the rotate hint gets italic.
     */
    private void setTypeFace(){

        TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblStoreName.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblConfirmationNumberTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblConfirmationNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblDate.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblCityState.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblSubTotal.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblSubTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblIvuLotoRow1.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblIvuLotoRow2.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblCityTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblCityTaxTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblTaxTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblTipTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblTip.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRotate.setTypeface(ApplicationData.sharedInstance().italicTypeFace(this));
        btnDone.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        btnEmail.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

    }

    /**
     * Fills the on-screen summary plus the receipt's amount and IVU rows from the transaction held
     * in ApplicationData, then switches the screen to sensor rotation.
     */
    private void loadValues(){
        mCurrentTransaction = ApplicationData.sharedInstance().getCurrentTransaction();

        // Only REFUND replaces the header text; every other type keeps the header from the layout.
        if (mCurrentTransaction.getType().equals(Transaction.TransactionType.REFUND))  {
            TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
            lblHeader.setText("Your refund has been approved");
        }
        lblStoreName.setText(mMerchant.getStoreName());
        lblConfirmationNumber.setText("# "+mCurrentTransaction.getConfirmationNumber());
        // The formatted time is saved on the transaction so the receipt, filled later by
        // fillRcptData, shows a date taken from the same clock.
        mCurrentTransaction.setDate(currentDateString());
        lblDate.setText(currentDateString());

        String lCityState = mMerchant.getCity() + ", " + mMerchant.getState();
        lblCityState.setText(lCityState);

        // Amounts use two decimals in the default locale, so a subtotal of 12.5 becomes "$ 12.50";
        // in a locale with a decimal comma it becomes "$ 12,50".
        String lSubTotal = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getSubTotal());
        String lTip = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getTip());
        String lTotal = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getTotal());
        String lCityTax = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getMunicipalTax());
        String lTax = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getStateTax());

        // The IVU lines appear only when the merchant has this option enabled; otherwise all four
        // IVU labels are hidden.
        if(mMerchant.isIvuLotoChecked()){
            // JSONObject.get throws JSONException when a key is absent, so all six keys must be
            // present. If one is missing, the catch below leaves the four IVU labels with their
            // layout text and visibility.
            JSONObject jsonIvu = DataManager.sharedInstance().getCurrentTransaction().getPayment().getIvuLotoInfo();
            try {
                String number = jsonIvu.get("Number").toString();
                String drawDate = jsonIvu.get("DrawDate").toString();
                String drawNumber = jsonIvu.get("DrawNumber").toString();
                String processor = jsonIvu.get("Processor").toString();
                String showNumber = jsonIvu.get("ShowNumber").toString();
                String error = jsonIvu.get("Error").toString();


                // ShowNumber is compared as text, so either a JSON boolean true or the string
                // "true" shows the number.
                if(showNumber.equals("true")){
                    // A ten-character number with an empty error is split five and five, so
                    // "ABCDE12345" shows as "IVULOTO: ABCDE-12345". The second row joins the
                    // processor, " DRAW", the draw number, a space, and the draw date with its
                    // backslashes removed.
                    if((number.length()==10) && (error.equals(""))){
                        lblIvuLotoRow1.setText("IVULOTO: " + number.subSequence(0, 5) + "-" + number.substring(5, number.length()));
                        lblIvuLotoRow1Rcpt.setText("IVULOTO: " + number.subSequence(0, 5) + "-" + number.substring(5, number.length()));
                        String ivuRow2 = "";
                        ivuRow2 += processor + " DRAW";
                        ivuRow2 += drawNumber + " ";
                        ivuRow2 += drawDate.replace("\\", "");

                        lblIvuLotoRow2.setText(ivuRow2);
                        lblIvuLotoRow2Rcpt.setText(ivuRow2);
                    }
                    else{
                        // Any other length, or a non-empty error, shows the number unsplit and
                        // hides both second rows.
                        lblIvuLotoRow1Rcpt.setText("IVULOTO: "+number);
                        lblIvuLotoRow2Rcpt.setVisibility(View.GONE);
                        lblIvuLotoRow1.setText("IVULOTO: "+number);
                        lblIvuLotoRow2.setVisibility(View.GONE);
                    }

                }
                else{
                    // Any ShowNumber value other than "true" hides the IVU rows both on screen and
                    // on the receipt.
                    lblIvuLotoRow1Rcpt.setVisibility(View.GONE);
                    lblIvuLotoRow2Rcpt.setVisibility(View.GONE);
                    lblIvuLotoRow1.setVisibility(View.GONE);
                    lblIvuLotoRow2.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            lblIvuLotoRow1Rcpt.setVisibility(View.GONE);
            lblIvuLotoRow2Rcpt.setVisibility(View.GONE);
            lblIvuLotoRow1.setVisibility(View.GONE);
            lblIvuLotoRow2.setVisibility(View.GONE);
        }

        lblSubTotal.setText(lSubTotal);
        lblTip.setText(lTip);
        lblTotal.setText(lTotal);
        lblCityTax.setText(lCityTax);
        lblTax.setText(lTax);
        // The receipt copies reuse the same strings, so the screen and the emailed image always
        // show identical amounts.
        lblRcptTax.setText(lTax);
        lblRcptSubTotal.setText(lSubTotal);
        lblRcptTip.setText(lTip);
        lblRcptCityTax.setText(lCityTax);

        enableRotate();
    }

    /**
     * The receipt's titles and total get the bold face, and its values and footer text get the
     * regular face. The receipt IVU rows are styled here too, since they were looked up before
     * loadValues.
     */
    private void setRcptFonts(){
        lblRcptHeader.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        lblRcptStoreName.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        lblRcptConfirmationNumberTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));

        lblReceiptTransactionType.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRcptSubTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRcptTipTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRcptTotal.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblReceiptTotalTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRcptTaxTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));
        lblRcptCityTaxTitle.setTypeface(ApplicationData.sharedInstance().boldTypeFace(this));



        lblRcptDate.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblRcptSubTotal.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblRcptTip.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        lblRcptConfirmationNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblRcptCityState.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblReceiptAccNumber.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        lblReceiptMessage.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblReceiptWebSite.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        lblRcptCityTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblRcptTax.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        lblIvuLotoRow1Rcpt.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lblIvuLotoRow2Rcpt.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

    }

    /**
     * Fills the receipt block. It reads the date that loadValues stored on the transaction, so
     * calling it earlier would show whatever date the transaction held before.
     */
    private void fillRcptData(){
        Transaction lTransaction = ApplicationData.sharedInstance().getCurrentTransaction();
        String lStoreName = mMerchant.getStoreName();
        lblRcptStoreName.setText(lStoreName);
        lblReceiptTransactionType.setText(getTransactionType(lTransaction));

        // Card payments show the card type, twelve X's and only the last four digits, so an
        // account ending in 1234 prints the type followed by "XXXXXXXXXXXX1234". Other payment
        // kinds show the full account number after "Account #".
        boolean lIsCC = lTransaction.getPayment() instanceof CCPaymentInfo;
        if (lIsCC) {
            lblReceiptAccNumber.setText(((CCPaymentInfo) lTransaction.getPayment()).getCardType() + " XXXXXXXXXXXX"
                    + lTransaction.getPayment().getAccountNumber().substring(lTransaction.getPayment().getAccountNumber().length() - 4));
        }
        else{
            lblReceiptAccNumber.setText("Account #" + lTransaction.getPayment().getAccountNumber());
        }
        lblRcptConfirmationNumber.setText("# "+ mCurrentTransaction.getConfirmationNumber());
        String lCityState = mMerchant.getCity() + ", " + mMerchant.getState();
        lblRcptCityState.setText(lCityState);
        lblRcptDate.setText(lTransaction.getDate());
        String lTotal = "$ " + String.format("%.2f",mCurrentTransaction.getPayment().getTotal());
        lblRcptTotal.setText(lTotal);
        // The signature bitmap comes from the transaction. The portrait branch of
        // onConfigurationChanged later sets this view to sSignature when sSignature is not null.
        imgvReceiptSignature.setImageBitmap(lTransaction.getSignature());
    }

    private String getTransactionType(Transaction pTrans) {                          // Convenience method to show in the transaction receipt the type of transaction that was performed.
        // Types other than PAYMENT and REFUND produce an empty string, which leaves the receipt
        // label blank.
        StringBuilder lTypeSB = new StringBuilder();
        if(pTrans.getType()==Transaction.TransactionType.PAYMENT){
            lTypeSB.append("Your payment has been approved.");
        }
        else if(pTrans.getType()==Transaction.TransactionType.REFUND){
            lTypeSB.append("Your refund has been approved.");
        }

        return lTypeSB.toString();
    }

    private String currentDateString() {            // Returns a formated date and time string.

        // The pattern uses a 12-hour hour and three spaces, so one space can give way to AM or PM.
        // At 14:05 the format gives "02:05   MM/dd/yyyy"; characters 0 to 5 are "02:05 ",
        // character 6 is dropped, and the rest keeps one leading space, giving "02:05 PM
        // MM/dd/yyyy".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm   MM/dd/yyyy");
        Date date = new Date();
        String dateString = sdf.format(date);
        String am_pm = "";

        // A calendar set to the same hour and minute decides the marker: HOUR_OF_DAY 0 to 11 reads
        // as AM, and 12 to 23 reads as PM.
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, date.getHours());
        datetime.set(Calendar.MINUTE, date.getMinutes());

        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
            am_pm = "PM";

        String preLongStr = dateString.substring(0, 6);
        String postLongStr = dateString.substring(7, dateString.length());

        return preLongStr + am_pm + postLongStr;
    }

    /**
     * Done hands navigation to ScreenManager. If that throws NoParametersException, only the stack
     * trace is printed and no other screen is opened.
     */
    private void loadListeners(){

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ScreenManager.sharedInstance().goToScreen(ApplicationScreens.NEW_TRANSACTION, mSelf, true, null);
                } catch (NoParametersException e) {
                    e.printStackTrace();
                }
            }
        });

        // EMAIL
        btnEmail.setEnabled(true);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is sent only after transformToImage has written image.png, because
                // sendEmail attaches that file by path and never draws it itself.
                if (transformToImage() != null)
                    sendEmail();


            }
        });


    }

    // This screen follows the sensor, so turning the device opens the signature screen, whatever
    // the device's own rotation setting is.
    public void enableRotate() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Writes the system-wide ACCELEROMETER_ROTATION setting as 1 or 0. Changing system settings
     * requires that the app holds the WRITE_SETTINGS permission.
     */
    public static void setAutoOrientationEnabled(ContentResolver resolver,
                                                 boolean enabled) {
        Settings.System.putInt(resolver,
                Settings.System.ACCELEROMETER_ROTATION,
                enabled ? 1 : 0);
    }

        // Handles the screen orientation changes.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android delivers this callback instead of recreating the activity only for the changes
        // the activity declares it handles. Landscape starts CustomerSignatureActivity on top of
        // this screen, and portrait refreshes the signature views.
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Intent intent = new Intent(this,CustomerSignatureActivity.class);
            startActivity(intent);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The holder is looked up lazily and cleared every time, so repeated rotations never
            // stack more than one signature image in it.
            if (rloSignatureHolder == null) {
                rloSignatureHolder = (RelativeLayout) findViewById(R.id.rloSignatureHolder);
            }
            rloSignatureHolder.removeAllViews();
            ImageView imgvReceiptSignatureRcpt = (ImageView) findViewById(R.id.imgvReceiptSignatureRcpt);

            // With a signature, the rotate hint is hidden and the bitmap is shown both in the
            // holder and in the receipt image view. Without one, the receipt image is hidden and
            // the hint is shown again.
            if (sSignature != null) {
                lblRotate.setVisibility(View.INVISIBLE);
                ImageView lView = new ImageView(this);
                lView.setImageBitmap(sSignature);
                imgvReceiptSignatureRcpt.setVisibility(View.VISIBLE);
                imgvReceiptSignatureRcpt.setImageBitmap(sSignature);
                rloSignatureHolder.addView(lView);
            }
            else {
                imgvReceiptSignatureRcpt.setVisibility(View.INVISIBLE);
                lblRotate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent with a subject and a PNG type, attaches the saved receipt, and
     * lets the user pick the app through a chooser.
     */
    private void sendEmail() {
        Log.i("SendEmail", "Trying to send email");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PayPocket Receipt");
        emailIntent.setType("image/png");

        String lDir =
                getCacheDir() + "/" +
                        MYIMGDIR + "/";

        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // FileProvider and the file lies inside one of that provider's configured paths.
        File bitmapFile = new File(lDir, "image.png");

        // The image stays in the app's own cache; the mail app reads it through the provider.
        Uri myUri = FileProvider.getUriForFile(this, "pr.paytech.paypocket.android.fileprovider", bitmapFile);
        emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
    }





// Returns the receipt image, or null when it could not be saved.
private Bitmap transformToImage(){
        Log.d("transformToImage", "run");

        // rloFullView is the receipt layout. A null result from this method is what stops the
        // email button from sending.
        Bitmap lBitmap = convertViewToBitmap(rloFullView);

        if (!saveBitmapAsPNG(lBitmap))
            lBitmap = null;
         return lBitmap;

}


    /**
     * Draws the view at its current laid-out size into an RGB_565 bitmap, which uses two bytes per
     * pixel and has no alpha, so areas the view does not paint stay black. Width and height must
     * be non-zero, which holds once layout has run.
     */
    private Bitmap convertViewToBitmap(View pView){
        Log.i("ConvertViewToBitmap", "width: " + pView.getWidth() + " height: " + pView.getHeight());
        Bitmap lImage = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(lImage);
        pView.draw(canvas);

        return lImage;
    }

    /**
     * Empties the folder first, so only the newly written image remains in it. It then writes the
     * bitmap under the fixed name image.png and returns what compress returned; any file error
     * returns false.
     */
    private boolean saveBitmapAsPNG(Bitmap pBitmap){
        SetUpFileSystem(MYIMGDIR, "image", ".png");


                String lDir =
                        getCacheDir() + "/" +
                                MYIMGDIR + "/";

        File file = new File(lDir, "image.png");

            try (OutputStream fOut = new FileOutputStream(file)) {

                // PNG is lossless, so the quality value 85 does not change the output.
                boolean lSaved = pBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                return lSaved;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }


    /**
     * Builds the folder path under the cache, prepares that folder and returns a random file name
     * such as image0.4213.png. saveBitmapAsPNG calls it only for the folder preparation.
     */
    private String SetUpFileSystem(String pMainFolder, String pBaseFileName, String pExtension) {

        String lDir =
                getCacheDir() + "/" +
                        pMainFolder + "/";

        new ContextWrapper(getApplicationContext());

        String lNewFileName = pBaseFileName + Math.random() + pExtension;

        prepareDirectory(lDir);

        return lNewFileName;
    }

    /**
     * Turns any exception from makedirs into false and prints its stack trace; for example, a
     * NullPointerException arises if listFiles returns null on an I/O error.
     */
    private boolean prepareDirectory(String pTempFolderName){
        boolean lReturnVal = false;

        try {
            if (makedirs(pTempFolderName))
            {lReturnVal= true;}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lReturnVal;
    }

    // Creates the folder if needed and empties it.
    private boolean makedirs(String pTempFolderName){
        // mkdirs also creates missing parent folders; success is reported by the final isDirectory
        // call.
        File tempdir = new File(pTempFolderName);
        if (!tempdir.exists())
            tempdir.mkdirs();

        if (tempdir.isDirectory())
        {
            // Only plain files and empty folders can be deleted. A non-empty subfolder fails to
            // delete, is only reported on standard output, and the method still returns true.
            File[] files = tempdir.listFiles();
            for (File file : files)
            {
                if (!file.delete())
                {
                    System.out.println("Failed to delete "+file);
                }
            }
        }
        return tempdir.isDirectory();
    }

}
