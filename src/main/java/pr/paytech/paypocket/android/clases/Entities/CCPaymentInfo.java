/*
 * Card payment data on top of PaymentInfo, tagged "CC", with expiration, CVV, swipe data and a
 * card-presence flag. The card type is kept as a short code: setCardType maps display names to
 * codes, and getCardType, when the code is empty, derives one from the leading digits of the
 * account number using the same prefix rules as getCreditCardType. validateRequiredData accepts
 * either a CVV or swiped data.
 */
package pr.paytech.paypocket.android.clases.Entities;

import android.util.Log;

public class CCPaymentInfo extends PaymentInfo {

    /**
     * Holds "VISA", "MCRD", "AMEX", "DINE", "DSVR" or ""; the constructor leaves it null.
     */
    private String cardType;
    private String expirationDate;
    private String cvv;
    private boolean isCardPresent;
    private String swipedInfo;
    private String mCreditCardNumber;

    public String getCardType() {
        String lCardNumber;
        if (cardType != null)
        {
            // An empty code means derive it from the account number: prefix checks run from one to
            // four digits and stop at the first match.
            if (cardType.equals(""))
            {
                lCardNumber = getAccountNumber();
                if (lCardNumber == null) {
                    return "";
                } else {
                    try {
                        // A number shorter than the prefix being read throws
                        // StringIndexOutOfBoundsException, caught below like NumberFormatException.
                        if (lCardNumber.substring(0, 1).equals("4")) {
                            return "VISA";
                        } else {
                            int lCheckRange = Integer.parseInt(lCardNumber.substring(0, 2));
                            if (51 <= lCheckRange && lCheckRange <= 55) {
                                return "MCRD";
                            } else if (lCheckRange == 34 || lCheckRange == 37) {
                                return "AMEX";
                            } else {
                                // Reached for prefixes other than 4, 51 to 55, 34 and 37;
                                // "6011..." reads 60 and 601 here, fails the Diners test, then
                                // matches 6011 as Discover.
                                int lLongCheckRange = Integer.parseInt(lCardNumber.substring(0, 3));
                                // Diners is a three-digit prefix of 300 to 305 or a two-digit 36
                                // or 38; "3056..." reads 305 and returns "DINE".
                                if ((300 <= lLongCheckRange && lLongCheckRange <= 305) ||
                                        lCheckRange == 36 || lCheckRange == 38) {
                                    return "DINE";
                                } else {
                                    lLongCheckRange = Integer.parseInt(lCardNumber.substring(0, 4));
                                    if (lCheckRange == 65 || lLongCheckRange == 6011) {
                                        return "DSVR";
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // A non-numeric or too short prefix is only logged, and the result is "".
                        Log.d("CCPaymentInfo", "Bad Card Number");
                    }
                }
                // Reached for a number matching no prefix, such as "7000...", or after a caught
                // parse error.
                return "";
            }
            else
            {
                return cardType;
            }
        } else
            cardType = "";
        // A null code is replaced with "" and returned without derivation; the next call then
        // derives from the account number.
        return cardType;
    }

    public void setCardType(String pCardType)
    {
        // Unrecognised names and null leave the current code unchanged; names must match exactly,
        // including case and spacing.
        if (pCardType != null) {
            if (pCardType.equals("American Express")) {
                cardType = "AMEX";
            } else if (pCardType.equals("Diners Club")) {
                cardType = "DINE";
            } else if (pCardType.equals("Discover")) {
                cardType = "DSVR";
            } else if (pCardType.equals("Master Card")) {
                cardType = "MCRD";
            } else if (pCardType.equals("Visa")) {
                cardType = "VISA";
            }
        }
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public boolean isCardPresent() {
        return isCardPresent;
    }

    public void setCardPresent(boolean isCardPresent) {
        this.isCardPresent = isCardPresent;
    }

    public String getSwipedInfo() {
        return swipedInfo;
    }

    public void setSwipedInfo(String swipedInfo) {
        this.swipedInfo = swipedInfo;
    }

    /**
     * The superclass constructor has already set subtotal, tip, internal account number, invoice
     * and the IVU Loto object; cardType and the taxes keep their defaults.
     */
    public CCPaymentInfo() {
        recordKey = "CC";
        total = 0.00;
        accountNumber = "";
        expirationDate = "";
        cvv = "";
        isCardPresent = false;
        swipedInfo = "";
        mCreditCardNumber = "";
    }

    /**
     * Same prefix rules as getCardType but on the given number, without touching the stored code;
     * null or "" gives "", and a too-short or non-numeric prefix is logged and gives "", e.g. "3"
     * fails when two digits are read.
     */
    public String getCreditCardType(String pCreditCardNumber)
    {
        if (pCreditCardNumber == null || pCreditCardNumber.equals(""))
        {
            return "";
        } else {
            try {
                if (pCreditCardNumber.substring(0, 1).equals("4")) {
                    return "VISA";
                } else {
                    int lCheckRange = Integer.parseInt(pCreditCardNumber.substring(0, 2));
                    if (51 <= lCheckRange && lCheckRange <= 55) {
                        return "MCRD";
                    } else if (lCheckRange == 34 || lCheckRange == 37) {
                        return "AMEX";
                    } else {
                        int lLongCheckRange = Integer.parseInt(pCreditCardNumber.substring(0, 3));
                        if ((300 <= lLongCheckRange && lLongCheckRange <= 305) ||
                                lCheckRange == 36 || lCheckRange == 38) {
                            return "DINE";
                        } else {
                            lLongCheckRange = Integer.parseInt(pCreditCardNumber.substring(0, 4));
                            if (lCheckRange == 65 || lLongCheckRange == 6011) {
                                return "DSVR";
                            }
                        }
                    }
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                Log.d("CCPaymentInfo", "Bad Card Number");
            }
        }
        return "";
    }

    /**
     * Needs the base checks, an expiration date, and either a CVV or swiped data, so a swiped card
     * with an empty CVV still passes.
     */
    public boolean validateRequiredData() {
        return (super.validateRequiredData() &&
                accountNumber.length() > 0 &&
                expirationDate.length() > 0 &&
                (cvv.length() > 0 || swipedInfo.length() > 0));
    }
}
