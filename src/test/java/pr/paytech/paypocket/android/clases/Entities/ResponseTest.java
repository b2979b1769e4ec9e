/*
 * Feeds hand-made gateway replies to ResponseCC and ResponseACH and checks the fields they fill.
 */
package pr.paytech.paypocket.android.clases.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

/** The gateway replies as ResponseCC and ResponseACH read them. */
public class ResponseTest {

	@Test
	public void cardReplyIsReadFromTheMapInKeyOrder() {
		HashMap<String, String> lReply = new HashMap<String, String>();
		// Two entries, keyed "0" and "1", make an approval: code 1, confirmation 555 and
		// description APPROVED.
		lReply.put("0", "CC,1111,1,");
		lReply.put("1", "555,APPROVED");
		ResponseCC lApproved = new ResponseCC(lReply);
		assertEquals("1", lApproved.code);
		assertEquals("555", lApproved.confirmationNumber);
		assertEquals("APPROVED", lApproved.description);

		lReply.clear();
		// With only the first entry, at status 5, code must stay null.
		lReply.put("0", "CC,1111,5");
		assertNull(new ResponseCC(lReply).code);
	}

	@Test
	public void achReplyTakesItsStatusField() {
		// Fields are separated by spaces, and the fourth is the status. It is tested as code for
		// the A01 reply and as description for the D12 reply; the D12 reply has no fifth field, so
		// it has no confirmation.
		ResponseACH lApproved = new ResponseACH("CA 021000021 1234 A01-Approved 777".getBytes());
		assertEquals("A01-Approved", lApproved.code);
		assertEquals("777", lApproved.confirmationNumber);

		ResponseACH lRefused = new ResponseACH("CA 021000021 1234 D12-Closed".getBytes());
		assertEquals("D12-Closed", lRefused.description);
		assertNull(lRefused.confirmationNumber);
	}
}
