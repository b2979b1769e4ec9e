/*
 * Each test gets its own PaymentGateway, which also knows one extra merchant account, with its
 * address in paypocket.payments. Afterwards the server stops and both that property and
 * unimag.swipe are cleared, so nothing carries into the next test.
 */
package pr.paytech.paypocket.android;

import org.junit.After;
import org.junit.Before;

import gateway.PaymentGateway;

/** Tests through the real screens against the gateway stand-in on a free loopback port. */
public abstract class WithGateway {

	protected final AppDriver mApp = new AppDriver();
	protected PaymentGateway mGateway;

	@Before
	public void startGateway() throws Exception {
		mGateway = new PaymentGateway(0, "acme:merchant1:secret");
		System.setProperty("paypocket.payments", mGateway.url());
	}

	@After
	public void stopGateway() {
		mGateway.stop();
		System.clearProperty("paypocket.payments");
		System.clearProperty("unimag.swipe");
	}
}
