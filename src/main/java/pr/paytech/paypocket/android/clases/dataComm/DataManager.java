/*
 * Holds one shared store of merchant settings, tax settings, the app's user list and the current
 * user and transaction, and submits card and bank payments. Merchant and tax fields live in
 * SharedPreferences: the first call to sharedInstance either loads them or writes the defaults.
 * Users are kept as one Java-serialized list in a file in the app's files directory, and that file
 * is reloaded before every read or save. The payment methods turn a Transaction and its
 * CustomerInfo into a comma-separated record and pass it to BaseServiceClient.execMethod. They
 * then copy the transaction number, response code and error into fields that the getters expose.
 * Only the Context constructor sets the files directory, so sharedInstance(Context) must create
 * the instance before any user-file method runs.
 */
package pr.paytech.paypocket.android.clases.dataComm;

import android.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pr.paytech.paypocket.android.clases.Entities.ACHPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.Entities.User;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;

public class DataManager {
    
    /**
     * Name of the SharedPreferences file that holds the merchant and tax keys read by initialize
     * and loadMerchantInfo.
     */
    public static final String PREFS_NAME = "merchant_prefs";
    
    /**
     * The single instance, created lazily by whichever sharedInstance overload runs first. Later
     * calls return it unchanged and ignore any context passed in.
     */
    private static DataManager mInstance;
    
    /**
     * Created empty by both constructors and returned by reference from getResponseDict, so every
     * caller shares and can modify the same map.
     */
    HashMap<Object, String> mResponseDict;
    /**
     * Result of the most recent payment request that reached BaseServiceClient. These stay null
     * until such a call and are overwritten by each later one.
     */
    private String mTransactionNumber;
    private String mResponseCode;
    private String mRequestError;
    
    private String merchantCompanyId;
    private String merchantCity;    
    private String merchantState;
    private String merchantUsername;
    private String merchantPassword;
    private String merchantStoreName;
     
	/**
	 * Tax checkbox states. They start false in initialize and are then replaced from the
	 * preferences when merchant info is already stored there.
	 */
	private boolean calculateTaxCheckButton;
	private boolean ivulotoCheckButton;
	/**
	 * Tax rates are kept as strings. initialize defaults them to "0", but a key missing in
	 * loadMerchantInfo yields "".
	 */
	private String stateTaxes;
	private String municipalTaxes;
	
	private String androidId;
	private String mPin;

	/**
	 * Cache of the user file. It is null until the first load and is replaced, not merged, by
	 * every getUsers or saveUser call.
	 */
	private ArrayList<User> users;
	private String lastLoginUsername;
    private String printerDriver;
    private R.bool firstTime;
    private User currentUser;
    private Transaction currentTrx;
    /**
     * Context used to reach SharedPreferences and the assets folder.
     */
    private Context mCaller;
    private SharedPreferences mPreferences;
    
    /**
     * Files directory with a trailing separator, so the users file path is simply this value plus
     * "users.txt".
     */
    private String mFilesDir;
    private String mUsersFileName;
    
    private Map<String, String> states;
    private Map<String, String> creditCardTypes;
    
    /**
     * Leaves mFilesDir and mUsersFileName null, so the user-file methods depend on the Context
     * constructor having been used instead.
     */
    private DataManager() {
    	this.states = new HashMap<String, String>();
    	this.creditCardTypes = new HashMap<String, String>();
    	this.mResponseDict = new HashMap<Object, String>();
    	mCaller = new Activity();
    	initialize();
	}
    
    /**
     * The maps, caller and file paths are set before initialize, because initialize reads
     * preferences through mCaller.
     */
    private DataManager(Context pContext) {
    	this.states = new HashMap<String, String>();
    	this.creditCardTypes = new HashMap<String, String>();
    	this.mResponseDict = new HashMap<Object, String>();
    	mCaller = pContext;
    	this.mFilesDir = pContext.getFilesDir() + File.separator;
    	this.mUsersFileName = this.mFilesDir + "users.txt";    	
		initialize();
	}

    public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
    
	/**
	 * Only keeps the PIN in memory. persistPin is what writes it out.
	 */
	public void setPin(String pPin){
		this.mPin = pPin;
	}
	
	/**
	 * Writes to the settings file named by ApplicationData, not to PREFS_NAME. hasAdminPin is set
	 * to true whatever mPin holds, and commit writes synchronously before returning.
	 */
	public void persistPin(Context pContext){
		SharedPreferences lSettings = pContext.getSharedPreferences(ApplicationData.sharedInstance().SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor lEdit = lSettings.edit();
	    lEdit.putBoolean("hasAdminPin", true);
	    lEdit.putString(ApplicationData.sharedInstance().PIN_SETTINGS_LOCATION, this.mPin);
	    lEdit.commit();
	}
    
	/**
	 * Returns the live map rather than a copy.
	 */
	public HashMap<Object, String> getResponseDict() {
		return mResponseDict;
	}
	
	public String getRequestError() {
		return mRequestError;
	}
	
	public String getResponseCode() {
		return mResponseCode;
	}
	
	public String getTransactionNumber() {
		return mTransactionNumber;
	}

	public String getMerchantUsername() {
		return merchantUsername;
	}
	
	public String getStateTaxes() {
		return stateTaxes;
	}

	public String getMunicipalTaxes() {
		return municipalTaxes;
	}

	public void setMerchantUsername(String merchantUsername) {
		this.merchantUsername = merchantUsername;
	}

	public String getMerchantPassword() {
		return merchantPassword;
	}

	public void setMerchantPassword(String merchantPassword) {
		this.merchantPassword = merchantPassword;
	}

	public String getMerchantCompanyId() {
		return merchantCompanyId;
	}

	public void setMerchantCompanyId(String merchantCompanyId) {
		this.merchantCompanyId = merchantCompanyId;
	}

	public String getMerchantStoreName() {
		return merchantStoreName;
	}

	public void setMerchantStoreName(String merchantStoreName) {
		this.merchantStoreName = merchantStoreName;
	}

	public String getMerchantCity() {
		return merchantCity;
	}

	public void setMerchantCity(String merchantCity) {
		this.merchantCity = merchantCity;
	}

	public String getMerchantState() {
		return merchantState;
	}

	public void setMerchantState(String merchantState) {
		this.merchantState = merchantState;
	}

	public String getLastLoginUsername() {
        return lastLoginUsername;
    }

    public void setLastLoginUsername(String lastLoginUsername) {
        this.lastLoginUsername = lastLoginUsername;
    }

    /**
     * Rereads the file on every call and replaces the cached list, so a list obtained earlier does
     * not see later changes.
     */
    public ArrayList<User> getUsers() {
        loadUsers();
        return users;
    }    

    public String getPrinterDriver() {
        return printerDriver;
    }

    public void setPrinterDriver(String printerDriver) {
        this.printerDriver = printerDriver;
    }

    public R.bool getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(R.bool firstTime) {
        this.firstTime = firstTime;
    }

    public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User pUser) {
		this.currentUser = pUser;
	}
    
	public Transaction getCurrentTransaction(){
		return this.currentTrx;
	}
	
	public void setCurrentTransaction(Transaction pTransaction){
		this.currentTrx = pTransaction;
	}
	
	public void setMunicipalTaxes(String mTax){
		this.municipalTaxes = mTax;
	}
	
	public void setStateTaxes(String sTax){
		this.stateTaxes = sTax;
	}
	
	public boolean getCalculateTaxCheckedButton(){
		return this.calculateTaxCheckButton;
	}
	
	public void setCalculateTaxCheckedButton(boolean checked){
		this.calculateTaxCheckButton = checked;
	}
	
	public boolean getIvulotoCheckedButton(){
		return this.ivulotoCheckButton;
	}
	
	public void setIvulotoCheckedButton(boolean checked){
		this.ivulotoCheckButton = checked;
	}
	
    /**
     * The first call fixes the context for the whole process. For example, a later call from
     * another Activity still gets the instance bound to the first context.
     */
    public static DataManager sharedInstance(Context pContext) {
        
        if (mInstance == null) {
            mInstance = new DataManager(pContext);
        }
        
        return mInstance;
    }
    
    /**
     * Returns any existing instance, whichever constructor made it. It builds one only when none
     * exists, and that one has no files directory.
     */
    public static DataManager sharedInstance() {
        
        if (mInstance == null) {
        	mInstance = new DataManager();
        }
        
        return mInstance;
    }
    
    /**
     * Sets the defaults first, then either replaces them from preferences or stores them. The
     * merchantUsername key serves as the marker because saveMerchantInfoPrefs always writes all
     * ten keys together. On a first launch the defaults, with taxes of "0", are written; on the
     * next launch they are loaded back.
     */
    private void initialize() {
    	
    	merchantUsername = "";
    	merchantPassword = "";
    	merchantStoreName = "";
    	merchantCompanyId = "";
    	merchantCity = "";
    	merchantState = "";
    	stateTaxes = "0";
    	municipalTaxes = "0";
    	
		mPreferences = mCaller.getSharedPreferences(DataManager.PREFS_NAME, Context.MODE_PRIVATE);
		calculateTaxCheckButton = false;
		ivulotoCheckButton = false;
		
	    boolean lHasMerchInfo = mPreferences.contains("merchantUsername");
	    if (lHasMerchInfo)  {
//	    	Select all the merchant info.	    	
	    	loadMerchantInfo();
	    } else {
//	    	Stores the default values
	    	saveMerchantInfoPrefs();
	    }    	    
    }
    
    /**
     * Replaces the cached list with a fresh copy from disk.
     */
    private void loadUsers(){
    	this.users = getUsersFromFile();
	}
    
    /**
     * Reloads first so that the file, not a stale cache, decides duplicates. Usernames are
     * compared with case-sensitive equals, so "ana" and "Ana" count as different users. Returns
     * true only when the user was new and the whole list was written; a duplicate changes nothing
     * and returns false.
     */
    public boolean saveUser(User pUser) {
    	
    	boolean lReturn = false;
    	boolean lExists = false;
    	
    	this.loadUsers();
    	
    	for (User lUser : this.users) {
    		if (lUser.getUserName().equals(pUser.getUserName())) {
    			lExists = true;
    		}
    		
    		// Stops scanning at the first matching username.
    		if (lExists) {
    			break;
    		}
		}
    	
    	if (!lExists) {
    		this.users.add(pUser);
    		// If this write fails, the user still stays in the in-memory list even though the
    		// method returns false.
    		lReturn = this.saveUsersToFile();
    	}
    	
    	return (lReturn && !lExists);
    }
    
    /**
     * Serializes the whole list into memory and then writes it, replacing the file's previous
     * contents because the stream is opened without append. Returns true only when every step
     * finished without an IOException.
     */
    public boolean saveUsersToFile() {    	
        boolean lReturn = false;
        byte[] lUserBytes = DataManager.serializeObject(this.users);
    	
    	try {
    		// Creates the directory and an empty file first, so the output stream opens on an
    		// existing path.
    		File lFilesDir = new File(this.mFilesDir);
    		if (!lFilesDir.exists()) {
    			lFilesDir.mkdir();
    		}
			File lUsersFile = new File(this.mUsersFileName);
			if (!lUsersFile.getParentFile().exists()) {
				lUsersFile.getParentFile().mkdirs();
        	}
			if (!lUsersFile.exists()) {
				lUsersFile.createNewFile();
        	}
			FileOutputStream lFoS = new FileOutputStream(lUsersFile);
			lFoS.write(lUserBytes);
			
			lFoS.close();
			
			lReturn = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    	
    	return lReturn;
    }
    
    /**
     * Reads the whole file into a byte buffer, then deserializes it as one list. On a first run
     * the file is created with zero bytes. deserializeObject then hits an EOFException, logs it
     * and returns null, and the null check below turns that into an empty list.
     */
    private ArrayList<User> getUsersFromFile() {
    	ArrayList<User> lUsersListFromFile = new ArrayList<User>();
    	ByteArrayOutputStream lByteConverter = null;
    	byte[] lUsersBytes = null;
    	    	
        try {
        	File lAppFolder = new File(this.mFilesDir);
            lAppFolder.mkdirs();
            File lUserListFile = new File(this.mUsersFileName);
            
            if (!lUserListFile.getParentFile().exists()) {
            	lUserListFile.getParentFile().mkdirs();
        	}
            if (!lUserListFile.exists()) {
            	lUserListFile.createNewFile();
        	}
        	
            FileInputStream lFileIS = new FileInputStream(lUserListFile);

            lByteConverter = new ByteArrayOutputStream();
            // read returns -1 at end of stream. Every other value is one byte, copied into the
            // buffer.
            for (int lByte = lFileIS.read(); lByte != -1; lByte = lFileIS.read()) {
            	lByteConverter.write(lByte);
            }
            lFileIS.close();
            lUsersBytes = lByteConverter.toByteArray();
            lUsersListFromFile = (ArrayList<User>) DataManager.deserializeObject(lUsersBytes);            
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
        
        // Guarantees callers never receive null, even after an I/O or deserialization failure.
        if (lUsersListFromFile == null) {
        	lUsersListFromFile = new ArrayList<User>();
		}
        
    	return lUsersListFromFile;
    }

    /**
     * Writes the list straight through an ObjectOutputStream. This produces the same stream format
     * as serializeObject, so either reader can load the result.
     */
    public boolean streamUsersToFile() {    	
        boolean lReturn = false;
        
    	try {
    		File lFilesDir = new File(this.mFilesDir);
    		if (!lFilesDir.exists()) {
    			lFilesDir.mkdir();
    		}
			File lUsersFile = new File(this.mUsersFileName);
			if (!lUsersFile.getParentFile().exists()) {
				lUsersFile.getParentFile().mkdirs();
        	}
			if (!lUsersFile.exists()) {
				lUsersFile.createNewFile();
        	}
			FileOutputStream lFoS = new FileOutputStream(lUsersFile);
			ObjectOutputStream lObjectOutput = new ObjectOutputStream(lFoS);
			lObjectOutput.writeObject(this.users);
			lObjectOutput.close();
			
			lReturn = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    	
    	return lReturn;
    }

    /**
     * Reads the list directly with an ObjectInputStream. On an empty, newly created file the
     * stream constructor throws EOFException, which is caught here, and an empty list is returned.
     */
    private ArrayList<User> streamUsersFromFile() {
    	ArrayList<User> lUsersListFromFile = new ArrayList<User>();
    	    	
        try {
        	File lAppFolder = new File(this.mFilesDir);
            lAppFolder.mkdirs();
            File lUserListFile = new File(this.mUsersFileName);
            
            if (!lUserListFile.getParentFile().exists()) {
            	lUserListFile.getParentFile().mkdirs();
        	}
            if (!lUserListFile.exists()) {
            	lUserListFile.createNewFile();
        	}
        	
            FileInputStream lFileIS = new FileInputStream(lUserListFile);
            ObjectInputStream lOInStream = new ObjectInputStream(lFileIS);

            lUsersListFromFile = (ArrayList<User>) lOInStream.readObject();

            lOInStream.close();
        } catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
        
        if (lUsersListFromFile == null) {
        	lUsersListFromFile = new ArrayList<User>();
		}
        
    	return lUsersListFromFile;
    }
    
    /**
     * Missing string keys become "" (taxes included, unlike the "0" defaults in initialize), and
     * missing flags become false.
     */
    private void loadMerchantInfo() {
    	
		merchantUsername = mPreferences.getString("merchantUsername", "");
		merchantPassword = mPreferences.getString("merchantPassword", "");
		merchantStoreName = mPreferences.getString("merchantStoreName", "");
		merchantCompanyId = mPreferences.getString("merchantCompanyId", "");
		merchantCity = mPreferences.getString("merchantCity", "");
		merchantState = mPreferences.getString("merchantState", "");
		stateTaxes = mPreferences.getString("stateTaxes", "");
		municipalTaxes = mPreferences.getString("municipalTaxes", "");
		
		calculateTaxCheckButton = mPreferences.getBoolean("calculateTaxCheckButton", false);
		ivulotoCheckButton = mPreferences.getBoolean("ivulotoCheckButton", false); 
		
    }
    
    /**
     * The setters only change memory, so callers must call this to persist them. It writes every
     * field under the same keys that loadMerchantInfo reads, and commit finishes before returning.
     */
    public void saveMerchantInfoPrefs(){

		SharedPreferences.Editor lEdit = this.mPreferences.edit();
		
		lEdit.putString("merchantUsername", merchantUsername);
		lEdit.putString("merchantPassword", merchantPassword);
		lEdit.putString("merchantStoreName", merchantStoreName);
		lEdit.putString("merchantCompanyId", merchantCompanyId);
		lEdit.putString("merchantCity", merchantCity);
		lEdit.putString("merchantState", merchantState);
		lEdit.putString("stateTaxes", stateTaxes);
		lEdit.putString("municipalTaxes", municipalTaxes);
		
		lEdit.putBoolean("calculateTaxCheckButton", calculateTaxCheckButton);
		lEdit.putBoolean("ivulotoCheckButton", ivulotoCheckButton);
			
		lEdit.commit();
    }
    
    
    /**
     * Uses the "...Setting" keys, which are separate from the stateTaxes and municipalTaxes keys
     * written by saveMerchantInfoPrefs, so the two pairs can hold different values.
     */
    private void loadTaxesSettings(){
    	stateTaxes = mPreferences.getString("stateTaxesSetting", "");
		municipalTaxes = mPreferences.getString("municipalTaxesSetting", "");
    }
    
    private void saveTaxesSettings(){
    	SharedPreferences.Editor lEdit = mPreferences.edit();
		
		lEdit.putString("stateTaxesSetting", stateTaxes);		
		lEdit.putString("municipalTaxesSetting", municipalTaxes);
			
		lEdit.commit();		
    }
    
    /**
     * True only when username, password and company id are all non-empty. For example, username
     * "m1", password "p" and company id "" gives false. Store name, city and state are not
     * checked.
     */
    public boolean checkMerchantInfo() {
    	boolean lReturn = false;
    	
    	if ((merchantUsername.length() > 0) 
		&& (merchantPassword.length() > 0) 
		&& (merchantCompanyId.length() > 0)) {
    		
    		lReturn = true;
		}
    	
    	return lReturn;
    }
    
    /**
     * Clears memory only. Taxes and flags are untouched, and the preferences keep the old values
     * until saveMerchantInfoPrefs is called.
     */
    public void resetMerchantInfo() {

    	this.merchantUsername = "";
    	this.merchantPassword = "";
    	this.merchantStoreName = "";
    	this.merchantCompanyId = "";
    	this.merchantCity = "";
    	this.merchantState = "";
    }
    
    /**
     * pPath and pFileName are joined with no separator, so pPath must end with one. The data is
     * appended followed by a line separator, and parent directories and the file are created
     * first. Any exception is printed and gives false.
     */
    private boolean writeStringToFile(String pPath, String pFileName, String pData) {
    	boolean lResult = false;
    	
    	String lFilePath = pPath + pFileName;
    	File file = new File(lFilePath);
    	
    	try {					
            if (!file.exists()) {
            	file.getParentFile().mkdirs();
            	file.createNewFile();
            	
            	System.out.println("file != null");
            }
             
            if (file.exists()) {
            	BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            	writer.write(pData);
            	writer.newLine();
            	writer.flush();
            	writer.close();
            	
            	lResult = true;
            } 
            
        } catch(Exception e) {
            System.out.println(e.getMessage());
        }
    	    	
    	return lResult;
    }
    
    /**
     * Returns one entry per line with the line terminators removed. A missing file raises
     * FileNotFoundException, which is caught, giving an empty list. An error partway through
     * returns the lines read so far.
     */
    private ArrayList<String> readStringFromFile(String pPath, String pFilename) {
    	ArrayList<String> lResult = new ArrayList<String>();
    	BufferedReader lReader = null;
    	
    	try {
    		lReader = new BufferedReader(new FileReader(pPath + pFilename));

            String sCurrentLine;
            while ((sCurrentLine = lReader.readLine()) != null) {
            	lResult.add(sCurrentLine);
            }

        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
                if (lReader != null) lReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
    	return lResult;
    }

    /**
     * Opens the file under "AppResources/" in the app's assets through mCaller. It returns one
     * entry per line, and an empty list if the asset cannot be opened.
     */
    public ArrayList<String> readTextFileFromAssets(String pFileName) {    
    	ArrayList<String> lResult = new ArrayList<String>();
    	
        try {
            InputStream is = mCaller.getAssets().open("AppResources/" + pFileName);
             
            BufferedReader r = new BufferedReader(new InputStreamReader(is));  
            String lLine = r.readLine();
            
            while(lLine != null) {
            	lResult.add(lLine);
            	
            	lLine = r.readLine();
            }
            r.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return lResult;
    }

    /**
     * Uses Java serialization into memory, so the whole object graph must be Serializable.
     * Otherwise an IOException is logged and null is returned.
     */
    public static byte[] serializeObject(Object o) {
        ByteArrayOutputStream lOs = new ByteArrayOutputStream();
        try {
            ObjectOutput lOutput = new ObjectOutputStream(lOs);
            lOutput.writeObject(o);
            lOutput.close();
            return lOs.toByteArray();
        }
        catch (IOException ioe) {
            Log.e("serializeObject", "error", ioe);

            return null;
        }

    }

    /**
     * Reverses serializeObject. Any failure, including an empty array (which raises EOFException),
     * is logged and gives null.
     */
    public static Object deserializeObject(byte[] pBytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(pBytes));
            Object o = in.readObject();
            in.close();

            return o;
        }
        catch (ClassNotFoundException cnfe) {
            Log.e("deserializeObject", "class not found error", cnfe);

            return null;
        }
        catch (IOException ioe) {
            Log.e("deserializeObject", "io error", ioe);

            return null;
        } 
    }
    
    /**
     * Acts only when the payment is a CCPaymentInfo; otherwise it sends nothing and leaves the
     * previous result fields as they were. Each value is followed by a comma, and an empty value
     * still leaves its slot, so every field keeps a fixed position. The order is "CC", card type,
     * account, expiry, total, "Y", cvv, invoice, name, address, city, state, zip, phone, three
     * blanks, Debit or Credit, internal account, "0", two swipe codes, then the swiped data.
     */
    public void asyncPaymentMethodCC(Transaction pTransaction) {
    	CCPaymentInfo lPayment = null;

    	if (pTransaction.getPayment() != null) {
			if (pTransaction.getPayment() instanceof CCPaymentInfo) {
				lPayment = (CCPaymentInfo) pTransaction.getPayment();
			}
		}
    	
    	if (lPayment != null) {
    		StringBuilder lRequest;
    		lRequest = new StringBuilder();
    		
    		lRequest.append("CC,");
    		
    		if (!lPayment.getCardType().equals("")) {
				lRequest.append(lPayment.getCardType() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lPayment.getAccountNumber().equals("")) {
				lRequest.append(lPayment.getAccountNumber() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lPayment.getExpirationDate().equals("")) {
				lRequest.append(lPayment.getExpirationDate() + ",");
			} else {
	    		lRequest.append(",");
			}

    		// A positive total is appended in its default string form plus a comma. Zero or a
    		// negative total leaves the slot empty, so the field count is unchanged.
    		if (lPayment.getTotal() > 0) {
				lRequest.append(lPayment.getTotal() + ",");
			} else {
	    		lRequest.append(",");
			}

    		lRequest.append("Y,");

    		if (!lPayment.getCvv().equals("")) {
				lRequest.append(lPayment.getCvv() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lPayment.getInvoice().equals("")) {
				lRequest.append(lPayment.getInvoice() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		// iData is comma-separated, so a comma in the name, address or city becomes a space.
    		CustomerInfo lCustomer = pTransaction.getCustomerInfo();

    		if (!lCustomer.getName().equals("")) {
				lRequest.append(lCustomer.getName().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getAddress().equals("")) {
				lRequest.append(lCustomer.getAddress().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getCity().equals("")) {
				lRequest.append(lCustomer.getCity().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lCustomer.getState().equals("")) {
				lRequest.append(lCustomer.getState() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getZip().equals("")) {
				lRequest.append(lCustomer.getZip() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getPhone().equals("")) {
				lRequest.append(lCustomer.getPhone() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		// Three fixed empty slots that keep the following fields in place.
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		
    		// PAYMENT maps to "Debit" and every other type to "Credit". A null type leaves the
    		// slot empty.
    		if (pTransaction.getType() != null) {
    			String lType = "";
        		if (pTransaction.getType() == Transaction.TransactionType.PAYMENT) {
    				lType = "Debit";
    			} else {
    				lType = "Credit";
    			}
				lRequest.append(lType + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lPayment.getInternalAccountNumber().equals("")) {
				lRequest.append(lPayment.getInternalAccountNumber() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		lRequest.append("0,");
    		
    		// Both codes depend on the same test. When swipe data is present the record gets
    		// "0,2,", and for keyed entry it gets "3,1,".
    		String lTermCap = "";
    		if (lPayment.getSwipedInfo() != null && !lPayment.getSwipedInfo().equals("")) {
				lTermCap = "0";
				lRequest.append(lTermCap + ",");
			} else {
				lTermCap = "3";
				lRequest.append(lTermCap + ",");
			}
    		
    		lTermCap = "";
    		if (lPayment.getSwipedInfo() != null && !lPayment.getSwipedInfo().equals("")) {
				lTermCap = "2";
				lRequest.append(lTermCap + ",");
			} else {
				lTermCap = "1";
				lRequest.append(lTermCap + ",");
			}
    		
    		// Swipe data is trimmed and appended as the last field with no trailing comma. For a
    		// keyed entry the record therefore ends right after "1,".
    		if (lPayment.getSwipedInfo() != null && !lPayment.getSwipedInfo().equals("")) {
    			String lTrimmedInfo = lPayment.getSwipedInfo().trim();
    			lRequest.append(lTrimmedInfo);
			} else {
				lRequest.append("");
			}
        	
        	// Each request gets a new client, and its results are copied into this instance's
        	// fields after execMethod returns.
        	BaseServiceClient lBaseClient = new BaseServiceClient();
        	lBaseClient.execMethod(lRequest.toString());
        	
        	this.mTransactionNumber = lBaseClient.getTransactionNumber();
        	this.mResponseCode = lBaseClient.getResponseCode();
        	this.mRequestError = lBaseClient.getLastError();
		}
    }

    /**
     * Acts only when the payment is an ACHPaymentInfo. It builds "CA", ABA number, account, check
     * number, total, invoice and the six customer fields, each followed by a comma, with empty
     * values leaving their slots.
     */
    public void asyncPaymentMethodACH(Transaction pTransaction) {
    	ACHPaymentInfo lPayment = null;

    	if (pTransaction.getPayment() != null) {
			if (pTransaction.getPayment() instanceof ACHPaymentInfo) {
				lPayment = (ACHPaymentInfo) pTransaction.getPayment();
			}
		}
    	
    	if (lPayment != null) {
    		StringBuilder lRequest;
    		lRequest = new StringBuilder();
    		
			lRequest.append("CA,");
			
    		if (!lPayment.getAbaNumber().equals("")) {
				lRequest.append(lPayment.getAbaNumber() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lPayment.getAccountNumber().equals("")) {
				lRequest.append(lPayment.getAccountNumber() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lPayment.getCheckNumber().equals("")) {
				lRequest.append(lPayment.getCheckNumber() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		// Same rule as the card record: only a positive total is written, otherwise the slot
    		// stays empty.
    		if (lPayment.getTotal() > 0) {
				lRequest.append(lPayment.getTotal() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		if (!lPayment.getInvoice().equals("")) {
				lRequest.append(lPayment.getInvoice() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		// iData is comma-separated, so a comma in the name, address or city becomes a space.
    		CustomerInfo lCustomer = pTransaction.getCustomerInfo();

    		if (!lCustomer.getName().equals("")) {
				lRequest.append(lCustomer.getName().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getAddress().equals("")) {
				lRequest.append(lCustomer.getAddress().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getCity().equals("")) {
				lRequest.append(lCustomer.getCity().replace(",", " ") + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getState().equals("")) {
				lRequest.append(lCustomer.getState() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getZip().equals("")) {
				lRequest.append(lCustomer.getZip() + ",");
			} else {
	    		lRequest.append(",");
			}

    		if (!lCustomer.getPhone().equals("")) {
				lRequest.append(lCustomer.getPhone() + ",");
			} else {
	    		lRequest.append(",");
			}
    		
    		// Eight fixed empty slots between the customer fields and the internal account number.
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		lRequest.append(",");
    		
    		// Here null is treated like empty. A present value is appended with no trailing comma,
    		// while an absent one appends a single comma instead.
    		if (lPayment.getInternalAccountNumber() != null && !lPayment.getInternalAccountNumber().equals("")) {
				lRequest.append(lPayment.getInternalAccountNumber());
			} else {
	    		lRequest.append(",");
			}
    		
        	// Same submission step as the card method: a new client, then the transaction number,
        	// response code and error are copied over.
        	BaseServiceClient lBaseClient = new BaseServiceClient();
        	lBaseClient.execMethod(lRequest.toString());
        	
        	this.mTransactionNumber = lBaseClient.getTransactionNumber();
        	this.mResponseCode = lBaseClient.getResponseCode();
        	this.mRequestError = lBaseClient.getLastError();
		}
    }
}
