/*
 * Checks the payment rules below the screens: the comma-separated request DataManager sends for
 * card and ACH transactions, the card type read from an account number, and which data a
 * transaction needs before it may be sent. The first test saves a merchant and starts a
 * CannedServer before any request. It reads each request back with lastIData and stops the server
 * in finally, so a failed assertion leaves nothing running.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.paytech.paypocket.android.clases.Entities.ACHPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CCPaymentInfo;
import pr.paytech.paypocket.android.clases.Entities.CustomerInfo;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;

/** The rules payments rest on: the request DataManager builds, card types, required data. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

	@Test
	public void dataManagerBuildsTheGatewayRequests() throws Exception {
		// Built and dropped; only its construction matters here.
		new AppDriver();
		Merchant lMerchant = new Merchant();
		lMerchant.save();
		CannedServer lServer = new CannedServer();
		try {
			Transaction lCard = new Transaction(Transaction.TransactionType.PAYMENT);
			CCPaymentInfo lPayment = (CCPaymentInfo) lCard.getPayment();
			lPayment.setCardType("Visa");
			lPayment.setAccountNumber("4111111111111111");
			lPayment.setExpirationDate("12/2030");
			lPayment.setTotal(10.5);
			lPayment.setCvv("123");
			lPayment.setInvoice("INV-1");
			lPayment.setInternalAccountNumber("A-77");
			CustomerInfo lCustomer = lCard.getCustomerInfo();
			lCustomer.setName("John Doe");
			lCustomer.setAddress("1 Calle Sol, Apt 2");
			lCustomer.setCity("Ponce");
			lCustomer.setState("PR");
			lCustomer.setZip("00716");
			lCustomer.setPhone("7875550100");
			DataManager lData = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
			lData.asyncPaymentMethodCC(lCard);
			// The fields in order are CC, the type upper-cased to VISA, number, expiry, total
			// 10.5, Y, CVV, invoice and name. Then comes the address with its comma turned into a
			// space, so 1 Calle Sol, Apt 2 cannot split into two fields. After it come city,
			// state, zip, phone, three empty fields, Debit, the internal account A-77, and 0,3,1
			// with an empty last field for a typed card.
			assertEquals("CC,VISA,4111111111111111,12/2030,10.5,Y,123,INV-1,John Doe,1 Calle Sol  Apt 2,Ponce,PR,00716,7875550100,,,,Debit,A-77,0,3,1,",
					lServer.lastIData());

			// Adding the swiped track to the same payment changes the tail to 0,0,2 followed by
			// the track itself.
			lPayment.setSwipedInfo("%B4111111111111111^DOE/JOHN^3012101?");
			lData.asyncPaymentMethodCC(lCard);
			assertTrue(lServer.lastIData().endsWith(",Debit,A-77,0,0,2,%B4111111111111111^DOE/JOHN^3012101?"));

			Transaction lAch = new Transaction(Transaction.TransactionType.REFUND);
			ACHPaymentInfo lAchPayment = (ACHPaymentInfo) lAch.getPayment();
			lAchPayment.setAbaNumber("021000021");
			lAchPayment.setAccountNumber("123456789");
			lAchPayment.setCheckNumber("1001");
			lAchPayment.setTotal(30);
			lAch.getCustomerInfo().setName("Roe, Jane");
			lData.asyncPaymentMethodACH(lAch);
			// ACH sends CA, then the routing, account and check numbers, the total as 30.0, an
			// empty field, the name with its comma turned into a space, and fourteen empty fields.
			assertEquals("CA,021000021,123456789,1001,30.0,,Roe  Jane," + ",".repeat(14), lServer.lastIData());

			// the named asset, or none
			assertEquals("PR;Puerto Rico", lData.readTextFileFromAssets("States.txt").get(0));
			// A missing asset gives an empty list, not an exception.
			assertTrue(lData.readTextFileFromAssets("Missing.txt").isEmpty());
		} finally {
			lServer.stop();
		}
	}

	@Test
	public void cardTypeComesFromTheNumber() {
		CCPaymentInfo lPayment = new CCPaymentInfo();
		// The prefixes covered are 4 for VISA, 54 for MCRD, 37 for AMEX, 30 and 36 for DINE, and
		// 6011 and 65 for DSVR. An unmatched, empty or non-numeric number, or one as short as 3,
		// 30 or 601, gives an empty string.
		String[][] lCases = { { "4111111111111111", "VISA" }, { "5412750000000001", "MCRD" }, { "371449635398431", "AMEX" },
				{ "30569309025904", "DINE" }, { "36000000000008", "DINE" }, { "6011111111111117", "DSVR" },
				{ "6500000000000002", "DSVR" }, { "7000000000000000", "" }, { "", "" }, { "ab12", "" }, { "3", "" }, { "30", "" },
				{ "601", "" } };
		for (String[] lCase : lCases) {
			// The number is the failure message, so a failing row names itself.
			assertEquals(lCase[0], lCase[1], lPayment.getCreditCardType(lCase[0]));
		}
		lPayment.setAccountNumber("30");
		lPayment.getCardType(); // the first call only turns the unset type into ""
		assertEquals("", lPayment.getCardType());
		// A display name is stored as its code, so Master Card becomes MCRD. An unknown name set
		// afterwards leaves MCRD in place.
		lPayment.setCardType("Master Card");
		assertEquals("MCRD", lPayment.getCardType());
		lPayment.setCardType("Unknown");
		assertEquals("MCRD", lPayment.getCardType());
	}

	@Test
	public void requiredDataForCardsAndAch() {
		Transaction lCard = new Transaction(Transaction.TransactionType.PAYMENT);
		CCPaymentInfo lPayment = (CCPaymentInfo) lCard.getPayment();
		lPayment.setTotal(5);
		lPayment.setAccountNumber("4111111111111111");
		lPayment.setExpirationDate("12/2030");
		lCard.getCustomerInfo().setName("John Doe");
		// With no CVV and no swiped data the typed card fails; the swiped track alone makes it
		// pass.
		assertFalse(lCard.validateRequiredData());
		lPayment.setSwipedInfo("%B4111111111111111^DOE/JOHN^3012101?");
		assertTrue(lCard.validateRequiredData());
		// An empty name or a zero total each makes it fail again.
		lCard.getCustomerInfo().setName("");
		assertFalse(lCard.validateRequiredData());
		lCard.getCustomerInfo().setName("John Doe");
		lPayment.setTotal(0);
		assertFalse(lCard.validateRequiredData());

		Transaction lAch = new Transaction(Transaction.TransactionType.REFUND);
		ACHPaymentInfo lAchPayment = (ACHPaymentInfo) lAch.getPayment();
		lAch.getCustomerInfo().setName("Jane Roe");
		lAchPayment.setTotal(30);
		lAchPayment.setAccountNumber("123456789");
		lAchPayment.setAbaNumber("021000021");
		// Name, total, account and routing numbers are not enough for ACH until a check number is
		// set.
		assertFalse(lAch.validateRequiredData());
		lAchPayment.setCheckNumber("1001");
		assertTrue(lAch.validateRequiredData());
	}
}
