package pr.paytech.paypocket.android.clases.utils;

import IDTech.MSR.uniMag.uniMagReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Timer;
import java.util.TimerTask;

import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.Entities.User;

/**
 * Process-wide holder for the current session: transaction, customer data, signature, card reader
 * and lock state. Fields keep their values until a setter replaces them or the process ends.
 */
public class ApplicationData {
	
	//Shared instance
	
	/***
	 * Application Shared Instance 
	 */
	private static ApplicationData mInstance = null;
	
	
	//Fonts
	
	/***
	 * Regular Font
	 */
	private Typeface mRegularTypeFace;
	
	/***
	 * Bold Font
	 */
	private Typeface mBoldTypeFace;
	
	/***
	 * Italic Font
	 */
	private Typeface mItalicTypeFace;
	
	
	//User Data
	
	
	/*** 
	 * Application Context
	 */
	Context mAppContext;
	
	
	/***
	 * Current New Transaction Data
	 */
	private Transaction mCurrentTransaction;
	
	
	/***
	 * Current New Customer Information
	 */
	private CustomerInfo mCustomerInfo;
	
	/***
	 * Current Path used to store the User's Signature
	 */
	Path mSignaturePath;
	
	/***
	 * Current Signature in an image
	 */
	Bitmap mCustomerSignature;
	
	//Admin User Types
	
	/***
	 * Admin User Type
	 */
	public final String ADMIN_USER_TYPE = "Administration";

	/***
	 * Normal User Type
	 */
	public final String NORMAL_USER_TYPE = "User";
	
	
	//Users Data
	
	/***
	 * Flag for validating if User Information has already been created
	 */
	public final String SETTINGS_NAME = "hasRunBefore";
	
	/***
	 * Admin PIN settings location for sharedPreferences 
	 */
	public final String PIN_SETTINGS_LOCATION = "adminPIN";
	
	/***
	 * Mode settings location
	 */
	public final String MODE_SETTINGS_LOCATION = "mode";
	
	//uniMag Reader
	
	/***
	 * Reader used to for the Credit Card Swipe Feature
	 */
	private uniMagReader mUniMagReader = null;
	
	/***
	 * Flag to indicate if the app has not been used for the max amount of time
	 */
	private boolean mIsAppLocked;
	
	
	//Timer
	
	/***
	 * Max amount of time the app will be in the background before being locked again
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 30000;
	
	/***
	 * Timer Instance object
	 */
	private Timer mActivityTransitionTimer;
	
	/***
	 * Task to be executed when the timer expires
	 */
	private TimerTask mActivityTransitionTimerTask;
	
	/***
	 * Setter for the uniMagReader instance
	 * @param pUniMag - Instance of the uniMagReader Object
	 */
	public void setUniMag(uniMagReader pUniMag)
	{
		this.mUniMagReader = pUniMag;
	}
	
	/***
	 * Getter method for the uniMag Reader
	 * @return uniMagReader
	 */
	public uniMagReader getUniMag()
	{
		return this.mUniMagReader;
	}
	
	/***
	 * Method used to check if the App Lock is active
	 * @return  Boolean flag indicating if the app has been locked
	 */
	public boolean getIsAppLocked()
	{
		return this.mIsAppLocked;
	}
	
	/***
	 * Setter method for updating the IsAppLocked flag
	 * @param pIsAppLocked - Boolean flag
	 */
	public void setIsAppLocked(boolean pIsAppLocked)
	{
		this.mIsAppLocked = pIsAppLocked;
	}
	
	/***
	 * Getter method for the Signature Path
	 * @return Path 
	 */
	public Path getSignaturePath()
	{
		return this.mSignaturePath;
	}
	
	/***
	 * Setter method for updating the current Signature Path
	 * @param pPath - Signature Path
	 */
	public void setSignaturePath(Path pPath)
	{
		this.mSignaturePath = pPath;
	}
	
	/***
	 * Getter method for the customer signature image
	 * @return - Bitmap with the Customer's Signature Image
	 */
	public Bitmap getCustomerSignature()
	{
		return this.mCustomerSignature;
	}
	
	/***
	 * Setter method for the customer signature image
	 * @param pSignature - Bitmap with the Customer's Signature Image
	 */
	public void setCustomerSignature(Bitmap pSignature)
	{
		this.mCustomerSignature = pSignature;
	}
	
	/***
	 * Getter method for the customer info for the current transaction,
	 * created on first use
	 */
	public CustomerInfo getCurrentCustomerInfo()
	{
		// Created on first use so callers never get null. Passing null to the setter makes the
		// next call create a fresh, empty CustomerInfo.
		if(this.mCustomerInfo == null)
		{
			this.mCustomerInfo = new CustomerInfo();
		}
		
		return this.mCustomerInfo;
	}
	
	/***
	 * Setter method for the current Customer Information
	 * @param pInfo - CustomerInfo data object
	 */
	public void setCurrentCustomerInfo(CustomerInfo pInfo)
	{
		this.mCustomerInfo = pInfo;
	}
	
	/***
	 * Getter method for the current transactions information
	 * @return Transaction object
	 */
	public Transaction getCurrentTransaction()
	{
		return this.mCurrentTransaction;
	}
	
	/***
	 * Setter method for the current transaction object
	 * @param pTransaction - Transaction object
	 */
	public void setCurrentTransaction(Transaction pTransaction)
	{
		this.mCurrentTransaction = pTransaction;	
	}
	
	/***
	 * Getter method for the isRunning Flag
	 * @return isRunning Flag
	 */
	public boolean getIsRunning()
	{
		return this.mIsRunning;
	}
	
	/***
	 * Setter method for the isRunning Flag
	 * @param pIsRunning - Boolean flag indicating if User information has already been created
	 */
	public void setIsRunning(boolean pIsRunning)
	{
		this.mIsRunning = pIsRunning;
	}
	
	/***
	 * Getter method for the editable user instance
	 * @return User object
	 */
	public User getEditableUser()
	{
		return this.mEditableUser;
	}
	
	/***
	 * Setter method for the editable user instance
	 * @param pUser - User object
	 */
	public void setEditableUser(User pUser)
	{
		this.mEditableUser = pUser;
	}
	
	/***
	 * Method to obtain the regular text font existing in assets 
	 * @return Typeface
	 */
	public Typeface regularTypeFace(Context pAppContext){
		if(mRegularTypeFace == null){
			// The font is loaded from assets once and cached. Only the first caller's context is
			// used; later contexts are ignored.
			mRegularTypeFace = Typeface.createFromAsset(pAppContext.getAssets(),"fonts/helvetica_bq-roman.otf");
		}  
	return mRegularTypeFace;
	}
	
	
	/***
	 * Method to obtain the Bold text font existing in assets 
	 * @return Typeface
	 */
	public Typeface boldTypeFace(Context pAppContext){
		if(mBoldTypeFace == null){
			mBoldTypeFace = Typeface.createFromAsset(pAppContext.getAssets(),"fonts/helvetica_bold.ttf");
		} 
	return mBoldTypeFace;
	}
	
	
	/***
	 * Method to obtain the Italic text font existing in assets 
	 * @return Typeface
	 */
	public Typeface italicTypeFace(Context pAppContext){
		if(mItalicTypeFace == null){
			mItalicTypeFace = Typeface.createFromAsset(pAppContext.getAssets(),"fonts/helvetica_italic.otf");
		}  
	return mItalicTypeFace;
	}
	

    /***
     * Shared instance retriever
     * @return ApplicationData
     */
    public static ApplicationData sharedInstance() {
        //check if instance exists
        if (mInstance == null) {
            //assign a new instance to class
            mInstance = new ApplicationData();
        }
        // The check and the creation are not synchronized, so the first call must come from a
        // single thread.
        return (mInstance);
    }
    
    
    
    /***
     * Method used to start the Transition Activity Timer
     */
    public void startActivityTransitionTimer(){
    	//in case this is not a demo transition if so, skip this step
		if(!mIsDemoMode){
    		// A new Timer is built on every start because a cancelled Timer cannot be scheduled
    		// again. Each Timer runs its task on its own background thread.
    		this.mActivityTransitionTimer = new Timer();
        	this.mActivityTransitionTimerTask = new TimerTask() {
        	   @Override
		       public void run() {
        		   // This runs on the timer thread once MAX_ACTIVITY_TRANSITION_TIME_MS (30000 ms,
        		   // i.e. 30 s) passes without a stop call. PayPocketActivity.onResume reads the
        		   // flag later.
        		   ApplicationData.this.mIsAppLocked = true;
		       }
        	};

        	// This is a one-shot schedule; the task fires at most once per start.
        	this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    	}
    }
    
    
    /***
     * Method used to cancel the Transition Activity Timer and unlock the app
      */
    public void stopActivityTransitionTimer()
    {
    	if(!mIsDemoMode){
    		if(this.mActivityTransitionTimerTask != null)
    		{
    			// Both the task and the timer are cancelled, which ends the timer thread.
    			// Cancelling an already-fired task does no harm.
    			this.mActivityTransitionTimerTask.cancel();
    		}
    		if(this.mActivityTransitionTimer != null)
    		{
    			this.mActivityTransitionTimer.cancel();
    		}
    		// The flag is cleared whether or not the task fired, so callers must read
    		// getIsAppLocked before calling stop. In demo mode neither start nor stop has any
    		// effect, and the flag keeps its value.
    		this.mIsAppLocked = false;
    	}
    }
    
    /***
	 * Flag to indicate only demo app use
	 */
	private boolean mIsDemoMode;

    /***
	 * Flag to indicate the mode is selected
	 */
	private boolean mIsModeSelected;

	/***
	 * Flag for validating if User Information has already been created
	 */
	private boolean mIsRunning;

	/***
	 * Default new clean Users object
	 */
	private User mEditableUser;
	
	/***
	 * Constructor
	 */
	private ApplicationData() {
		super();
		// Starts with an empty User for editing. mIsDemoMode and mIsAppLocked start false by Java
		// default, so the lock timer is active.
		mEditableUser = new User();
		mIsRunning = false;
		
	}
}
