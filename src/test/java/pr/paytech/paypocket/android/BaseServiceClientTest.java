/*
 * Points the client at a CannedServer on loopback and stores a merchant whose company, user name
 * and password go into every form. The tests then check what the client sends and how it reads
 * each canned reply. A reply is lines of text: a result code, a second line, then a
 * comma-separated record whose layout depends on the payment kind.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Transaction;
import pr.paytech.paypocket.android.clases.dataComm.BaseServiceClient;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;

/** The gateway client: its form, its reading of the gateway's replies, and the IVU Loto request. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceClientTest {

	private CannedServer mServer;
	private Merchant mMerchant;

	@Before
	public void setUp() throws Exception {
		// Creating a driver resets the app's singletons, so a merchant saved by an earlier test is
		// gone.
		new AppDriver();
		mServer = new CannedServer();
		mMerchant = new Merchant();
		mMerchant.setUsername("demotest");
		mMerchant.setPassword("DEMO_PASSWORD");
		mMerchant.setCompanyId("pgs");
		mMerchant.save();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private BaseServiceClient send(String pReply) {
		mServer.mReply = pReply;
		BaseServiceClient lClient = new BaseServiceClient();
		// Assertions follow the call directly, so execMethod completes the request before
		// returning.
		lClient.execMethod("CC,VISA,4111111111111111");
		return lClient;
	}

	@Test
	public void cardRepliesGiveNumberOrMessage() {
		// Approved card record: type, last four digits, code 1, transaction number 555, message.
		// The message is reported through getLastError even on approval.
		BaseServiceClient lClient = send("0\n12/16/2026\nCC,1111,1,555,APPROVED\n");
		assertEquals("555", lClient.getTransactionNumber());
		assertEquals("1", lClient.getResponseCode());
		assertEquals("APPROVED", lClient.getLastError());

		// On a decline the number is absent, so the fourth field is read as the message and the
		// transaction number stays null.
		lClient = send("0\n12/16/2026\nCC,1111,5,Invalid card number\n");
		assertNull(lClient.getTransactionNumber());
		assertEquals("5", lClient.getResponseCode());
		assertEquals("Invalid card number", lClient.getLastError());
	}

	@Test
	public void achRepliesGiveNumberOrMessage() {
		// For ACH the fourth field joins code and message with a dash; an approval carries the
		// number in a fifth field and leaves no error.
		BaseServiceClient lClient = send("0\nx\nCA,021000021,1234,A01-Approved,777\n");
		assertEquals("777", lClient.getTransactionNumber());
		assertNull(lClient.getLastError());

		lClient = send("0\nx\nCA,021000021,1234,D12-Closed\n");
		assertNull(lClient.getTransactionNumber());
		assertEquals("D12", lClient.getResponseCode());
		assertEquals("Closed", lClient.getLastError());

		// Without a dash there is no message to split off, so the client's generic text comes
		// back.
		assertEquals("Unkown error.", send("0\nx\nCA,021000021,1234,X12\n").getLastError());
	}

	@Test
	public void merchantErrorShortAndEmptyReplies() {
		// A first line of 9999 gives the merchant error whether or not further lines follow.
		for (String lReply : new String[] { "9999\n\n\n", "9999\n" }) {
			BaseServiceClient lClient = send(lReply);
			assertEquals("9999", lClient.getResponseCode());
			assertNull(lClient.getTransactionNumber());
			assertEquals("Merchant Info Error, please check your merchant info.", lClient.getLastError());
		}
		// Two lines with no record leave code and error unset.
		BaseServiceClient lShort = send("0\nx\n");
		assertNull(lShort.getResponseCode());
		assertNull(lShort.getLastError());

		// An empty reply, which CannedServer sends with no body at all, gives code 8888.
		BaseServiceClient lEmpty = send("");
		assertEquals("8888", lEmpty.getResponseCode());
		assertEquals("Service Error. Please verify your connection", lEmpty.getLastError());
	}

	@Test
	public void formFieldsAreSeparatedInBothForms() {
		// Requests are recorded in order: index 0 is the string form from send and index 1 the map
		// form. Commas in iData travel as %2C.
		send("9999\n");
		HashMap<String, String> lParameters = new HashMap<String, String>();
		lParameters.put("iData", "CC,VISA");
		new BaseServiceClient().execMethod(lParameters);
		assertEquals("/swspost.asp company=pgs&username=demotest&password=DEMO_PASSWORD&iData=CC%2CVISA%2C4111111111111111",
				mServer.mRequests.get(0));
		assertEquals("/swspost.asp company=pgs&username=demotest&password=DEMO_PASSWORD&iData=CC%2CVISA", mServer.mRequests.get(1));
		// the log keeps no credentials and no card data
		assertEquals("company=pgs&iData=CC", ShadowLog.getLogsForTag("RequestContent").get(0).msg);
	}

	@Test
	public void ivuLotoRequestCarriesTheConfirmationNumber() throws Exception {
		mMerchant.setIvuLotoChecked(true);
		mMerchant.save();
		Transaction lTransaction = new Transaction(Transaction.TransactionType.PAYMENT);
		lTransaction.getPayment().setAccountNumber("4111111111111111");
		lTransaction.getPayment().setTotal(10.5);
		DataManager.sharedInstance(RuntimeEnvironment.getApplication()).setCurrentTransaction(lTransaction);
		// After the approval, a second request goes to the IVU Loto service carrying 555 from the
		// reply, the last four card digits 1111, and the total written as 10.50.
		send("0\nx\nCC,1111,1,555,APPROVED\n");
		String lIvuRequest = mServer.mRequests.get(1);
		assertTrue(lIvuRequest, lIvuRequest.startsWith("/IvulotoWebApi/api/number/Get?"));
		assertTrue(lIvuRequest, lIvuRequest.contains("&ConfirmationNumber=555&CardNumber=1111&"));
		assertTrue(lIvuRequest, lIvuRequest.contains("&SaleAmount=10.50&PaymentType=DEBT&PosEntryMode=S&"));
	}
}
