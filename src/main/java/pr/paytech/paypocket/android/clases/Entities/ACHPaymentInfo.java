/*
 * PaymentInfo with an ABA number and a check number added, tagged with record key "CA".
 */
package pr.paytech.paypocket.android.clases.Entities;

public class ACHPaymentInfo extends PaymentInfo {

    String abaNumber;
    String checkNumber;

    public String getAbaNumber() {
        return abaNumber;
    }

    public void setAbaNumber(String abaNumber) {
        this.abaNumber = abaNumber;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public ACHPaymentInfo() {
        recordKey = "CA";
        total = 0.00;
        accountNumber = "";
        internalAccountNumber = "";
        abaNumber = "";
        checkNumber = "";
        invoice = "";
    }

    /**
     * Valid only when the base checks pass (positive total, non-empty account number) and both the
     * ABA and check numbers are non-empty.
     */
    public boolean validateRequiredData() {
        return (super.validateRequiredData() &&
                accountNumber.length() > 0 &&
                abaNumber.length() > 0 &&
                checkNumber.length() > 0);
    }
}
