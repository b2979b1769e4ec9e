/*
 * Holds the amounts and identifiers shared by the payment kinds: a record key, total, subtotal,
 * tip, state and municipal taxes, account numbers, invoice and an IVU Loto JSON object. Subclasses
 * set their own record key, add their fields and extend validateRequiredData, the base check.
 */
package pr.paytech.paypocket.android.clases.Entities;

import org.json.JSONObject;

public class PaymentInfo{
    /**
     * Package-private so the subclass constructors in this package write these fields directly.
     */
    String recordKey;
    double total;
    double subTotal;
    double tip;
    double stateTax;
    double municipalTax;
    String accountNumber;
    String internalAccountNumber;
    String invoice;
    JSONObject ivuLotoInfo;

    public JSONObject getIvuLotoInfo() {
        return ivuLotoInfo;
    }

    public void setIvuLotoInfo(JSONObject ivuLotoInfo) {
        this.ivuLotoInfo = ivuLotoInfo;
    }

    /**
     * stateTax and municipalTax are not set here and keep Java's default 0.0; the IVU Loto object
     * starts empty rather than null.
     */
    public PaymentInfo() {
        recordKey = "";
        total = 0.00;
        subTotal = 0.00;
        tip = 0.00;
        accountNumber = "";
        internalAccountNumber = "";
        invoice = "";
        ivuLotoInfo = new JSONObject();
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getStateTax() {
        return stateTax;
    }

    public void setStateTax(double stateTax) {
        this.stateTax = stateTax;
    }

    public double getMunicipalTax() {
        return municipalTax;
    }

    public void setMunicipalTax(double municipalTax) {
        this.municipalTax = municipalTax;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getInternalAccountNumber() {
        return internalAccountNumber;
    }

    public void setInternalAccountNumber(String internalAccountNumber) {
        this.internalAccountNumber = internalAccountNumber;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * A payment passes only with a total above zero and a non-empty account number, so a total of
     * 0.00 fails whatever the account.
     */
    public boolean validateRequiredData() {
        return (total > 0 && accountNumber.length() > 0);
    }
}
