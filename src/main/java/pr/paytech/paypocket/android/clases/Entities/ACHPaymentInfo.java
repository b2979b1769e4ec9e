package pr.paytech.paypocket.android.clases.Entities;

/**
 * ACH payment record with key "CA". It adds ABA and check numbers to the base fields.
 */
public class ACHPaymentInfo extends PaymentInfo {

    String abaNumber;
    String checkingNumber;

    public String getAbaNumber() {
        return abaNumber;
    }

    public void setAbaNumber(String abaNumber) {
        this.abaNumber = abaNumber;
    }

    public String getCheckNumber() {
        return checkingNumber;
    }

    public void setCheckNumber(String checkingNumber) {
        this.checkingNumber = checkingNumber;
    }

    public ACHPaymentInfo() {
        recordKey = "CA";
        total = 0.00;
        accountNumber = "";
        internalAccountNumber = "";
        abaNumber = "";
        checkingNumber = "";
        invoice = "";
    }

    /**
     * The base checks, plus non-empty account, ABA and check numbers. All of these start as "", so
     * a new object fails.
     */
    public boolean validateRequiredData() {
        return (super.validateRequiredData() &&
                accountNumber.length() > 0 &&
                abaNumber.length() > 0 &&
                checkingNumber.length() > 0);
    }
}
