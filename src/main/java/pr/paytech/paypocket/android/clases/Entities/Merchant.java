/*
 * Persists merchant settings in the ActiveAndroid table Merchant: PIN, credentials, store and
 * location, tax settings, a status mode and a device id. The row with the lowest Id is treated as
 * the one merchant, read through getMerchant, and removeMerchant deletes every row. String columns
 * default to "" except password, which starts null, and both flags start false.
 */
package pr.paytech.paypocket.android.clases.Entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Merchant")
public class Merchant extends Model {

    /**
     * Compared as text with the typed entry on the unlock screen, which only compares
     * four-character entries, so only a four-character PIN can ever match.
     */
    @Column(name = "Pin")
    private String pin = "";

    /**
     * An empty username sends an unlocked user to merchant setup instead of a new transaction.
     */
    @Column(name = "Username")
    private String username = "";

    @Column(name = "Password")
    private String password;

    @Column(name = "CompanyId")
    private String companyId = "";

    @Column(name = "StoreName")
    private String storeName = "";

    @Column(name = "City")
    private String city = "";

    @Column(name = "State")
    private String state = "";

    @Column(name = "TaxChecked")
    private boolean taxChecked = false;

    @Column(name = "IvuLotoChecked")
    private boolean ivuLotoChecked = false;

    /**
     * Tax values are kept as strings here, while PaymentInfo holds its tax amounts as doubles.
     */
    @Column(name = "MunicipalTax")
    private String municipalTax = "";

    @Column(name = "StateTax")
    private String stateTax = "";

    /**
     * No initialiser, so it reads 0 on a new Merchant.
     */
    @Column(name = "StatusMode")
    private int statusMode;

    @Column(name = "AndroidId")
    private String androidId = "";

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isTaxChecked() {
        return taxChecked;
    }

    public void setTaxChecked(boolean taxChecked) {
        this.taxChecked = taxChecked;
    }

    public boolean isIvuLotoChecked() {
        return ivuLotoChecked;
    }

    public void setIvuLotoChecked(boolean ivuLotoChecked) {
        this.ivuLotoChecked = ivuLotoChecked;
    }

    public String getMunicipalTax() {
        return municipalTax;
    }

    public void setMunicipalTax(String municipalTax) {
        this.municipalTax = municipalTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public void setStateTax(String stateTax) {
        this.stateTax = stateTax;
    }

    public int getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(int statusMode) {
        this.statusMode = statusMode;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Leaves every field at its initialiser; nothing is stored until save is called.
     */
    public Merchant(){

    }

    /**
     * Returns the row with the lowest Id, or null when the table is empty; further rows are
     * ignored.
     */
    public static Merchant getMerchant(){

        List<Merchant> result = new Select().from(Merchant.class)
                .orderBy("Id ASC")
                .execute();

        if (result != null && result.size() > 0){
            return result.get(0);
        }else{
            return null;
        }

    }

    /**
     * Deletes every Merchant row, after which getMerchant returns null.
     */
    public static void removeMerchant(){
        new Delete().from(Merchant.class).execute();
    }
}
