/*
 * Holds the data of one payment or refund while it is entered, including customer info, payment
 * info, a signature bitmap and whether the card was keyed in by hand. The constructor ties the
 * payment subtype to the type: CCPaymentInfo for PAYMENT and ACHPaymentInfo for REFUND.
 * validateRequiredData passes only when both the customer part and the payment part pass their own
 * checks.
 */
package pr.paytech.paypocket.android.clases.Entities;

import android.graphics.Bitmap;

public class Transaction 
{
	public boolean isManualEntry() {
		return manualEntry;
	}
	public void setManualEntry(boolean manualEntry) {
		this.manualEntry = manualEntry;
	}
	public void setConfirmationNumber(String pNumber) {
		this.confirmationNumber = pNumber;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String pDate) {
		this.date = pDate;
	}

	public enum TransactionType
	{
		PAYMENT,
		REFUND
	}
	/**
	 * Read by BaseServiceClient.execMethodIvuloto, which sends entry mode M when this is true and
	 * S when it is false.
	 */
	private boolean manualEntry;
	private CustomerInfo customerInfo;
	private PaymentInfo payment;
	private TransactionType type;
	private Bitmap signature;
	private String confirmationNumber;
	private String date;
	
	
	
	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}
	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}
	public PaymentInfo getPayment() {
		return payment;
	}
	public void setPayment(PaymentInfo payment) {
		this.payment = payment;
	}
	public TransactionType getType() {
		return type;
	}
	public void setType(TransactionType type) {
		this.type = type;
	}
	public Bitmap getSignature() {
		return signature;
	}
	public void setSignature(Bitmap signature) {
		this.signature = signature;
	}
	
	/**
	 * A null type throws NullPointerException at the switch, because switching on an enum
	 * dereferences it.
	 */
	public Transaction(TransactionType pType)
	{
		this.type = pType;
		customerInfo = new CustomerInfo();
		
		switch (pType) {
		case PAYMENT:
			payment = new CCPaymentInfo();
			break;
		case REFUND:
			payment = new ACHPaymentInfo();
			break;
		default:
			break;
		}
	}
	public boolean validateRequiredData() 
	{
		// Short-circuits, so the payment is checked only after the customer info passes.
		return customerInfo.validateRequiredData() && payment.validateRequiredData();
	}
	
	
	
}
