/*
 * Each test builds app state through AppDriver, either demo mode or activated with merchant info,
 * then opens the options menu and checks the screen, web page, alert or intent each entry leads
 * to. JUnit makes a new instance per test, so every test gets its own driver with reset
 * singletons.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

/** Jobs 15 to 18: the options menu, transaction history, support and the settings list. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final AppDriver mApp = new AppDriver();
	/**
	 * The default locale is JVM-wide, so it is saved here and restored after each test.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	private void activeMenu() {
		mApp.activated();
		// The user name holds a space and the password & and =, so the portal login form shows its
		// encoding.
		mApp.merchantInfo("merchant 1", "p&ss=1", "acme", null, null);
		mApp.tap(R.id.btnMenu);
	}

	private static void goOffline() {
		ConnectivityManager lManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app finds no connection.
		shadowOf(lManager).setActiveNetworkInfo(null);
	}

	@Test
	public void menuOpensFromButtonAndKeyAndGoesBack() {
		mApp.demoAtTransactionEntry();
		android.app.Activity lMenu = mApp.tap(R.id.btnMenu);
		assertTrue(lMenu instanceof OptionMenuActivity);
		mApp.tap(R.id.btnGoBack);
		// Go Back finishes the menu; settle then destroys it and resumes the entry screen beneath.
		assertTrue(lMenu.isFinishing());
		assertTrue(mApp.settle() instanceof TransactionEntryActivity);
		// The hardware menu key, sent as a key-up, opens the same menu.
		mApp.current().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(mApp.settle() instanceof OptionMenuActivity);
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void transactionsLogIntoThePortalWithEncodedCredentials() {
		activeMenu();
		assertTrue(mApp.tap(R.id.btnTransactions) instanceof TransactionHistoryActivity);
		WebView lWebView = (WebView) mApp.view(R.id.wvTransactionHistory);
		PostingWebView lShadow = (PostingWebView) shadowOf(lWebView);
		assertEquals("https://portal.example/remoteLogin.asp", lShadow.mPostedUrl);
		// In the posted form the space becomes +, & becomes %26 and = becomes %3D.
		// getLastLoadedUrl stays null because the page is posted, not loaded.
		assertEquals("user=merchant+1&scac=acme&pass=p%26ss%3D1&szNextPage=API/main.asp", lShadow.mPostedForm);
		assertNull(lShadow.getLastLoadedUrl());
		assertNull(AppDriver.alert());
	}

	@Test
	public void supportOpensTheHelpDesk() {
		activeMenu();
		assertTrue(mApp.tap(R.id.btnSupport) instanceof SupportActivity);
		assertEquals("http://helpdesk.example", shadowOf((WebView) mApp.view(R.id.wvSupport)).getLastLoadedUrl());
	}

	@Test
	public void offlineHistoryAndSupportCannotConnect() {
		activeMenu();
		goOffline();
		mApp.tap(R.id.btnTransactions);
		assertEquals("Unable to connect", AppDriver.alert());
		// The history screen still opens but loads no page.
		assertNull(shadowOf((WebView) mApp.view(R.id.wvTransactionHistory)).getLastLoadedUrl());
		// Back leaves the history screen so the menu's Support entry can be tapped.
		mApp.back();
		mApp.tap(R.id.btnSupport);
		// Support still opens its screen offline and shows the same alert there.
		assertTrue(mApp.current() instanceof SupportActivity);
		assertEquals("Unable to connect", AppDriver.alert());
	}

	@Test
	public void merchantInfoAndChangePinOpenTheirScreens() {
		activeMenu();
		assertTrue(mApp.tap(R.id.btnMerchantInfo) instanceof MerchantInfoActivity);
		// Back leaves a screen with the menu button, so the menu is opened again for the PIN
		// entry.
		mApp.back();
		mApp.tap(R.id.btnMenu);
		assertTrue(mApp.tap(R.id.btnChangePIN) instanceof PinSetupActivity);
		// The PIN is entered twice, the second time as confirmation, and the new PIN is then saved
		// on the merchant.
		mApp.type(0, "5678").type(0, "5678");
		assertEquals("5678", Merchant.getMerchant().getPin());
	}

	@Test
	public void lockInActiveModeOpensUnlock() {
		activeMenu();
		assertEquals("Lock", ((Button) mApp.view(R.id.btnLock)).getText().toString());
		assertTrue(mApp.tap(R.id.btnLock) instanceof UnlockActivity);
		// Locking both opens the unlock screen and sets the shared lock flag.
		assertTrue(ApplicationData.sharedInstance().getIsAppLocked());
	}

	@Test
	public void endDemoLeadsToPinSetupAndActiveMode() {
		mApp.demoAtTransactionEntry();
		mApp.tap(R.id.btnMenu);
		assertEquals("End Demo", ((Button) mApp.view(R.id.btnLock)).getText().toString());
		// In demo mode the lock button reads End Demo, and the PIN and support entries are hidden.
		assertEquals(View.GONE, mApp.view(R.id.btnChangePIN).getVisibility());
		assertEquals(View.GONE, mApp.view(R.id.btnSupport).getVisibility());
		assertTrue(mApp.tap(R.id.btnLock) instanceof PinSetupActivity);
		mApp.type(0, "2468").type(0, "2468");
		assertEquals(1, Mode.getCurrentModeCode());
		assertEquals("2468", Merchant.getMerchant().getPin());
		// The user name is still empty after leaving demo mode, and the app goes on to Merchant
		// Info.
		assertEquals("", Merchant.getMerchant().getUsername());
		assertTrue(mApp.current() instanceof MerchantInfoActivity);
	}

	private Intent report() {
		mApp.tap(R.id.btnReport);
		// The mail intent names no component, so AppDriver keeps it in mOtherIntents instead of
		// starting it; the newest entry is this report.
		Intent lMail = mApp.mOtherIntents.get(mApp.mOtherIntents.size() - 1);
		assertEquals(Intent.ACTION_SEND, lMail.getAction());
		assertEquals("message/rfc822", lMail.getType());
		assertEquals("support@support.example", lMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		return lMail;
	}

	@Test
	public void reportMailsFeedbackInTheDefaultLanguage() {
		Locale.setDefault(Locale.US);
		activeMenu();
		Intent lMail = report();
		assertEquals("Paypocket Android - User Feedback", lMail.getStringExtra(Intent.EXTRA_SUBJECT));
		String lText = lMail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(lText, lText.contains("App Version: 1.0"));
		assertFalse(lText, lText.contains("Dispositivo"));

		// The locale changes without restarting the app, so the second report shows the text
		// follows the default locale at the time of the tap.
		Locale.setDefault(new Locale("es", "PR"));
		lMail = report();
		assertEquals("Paypocket Android - Sugerencias de Usuario", lMail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(lMail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Dispositivo:"));
	}

	@Test
	public void settingsListOffersMerchantInfoAndAdminPin() throws Exception {
		mApp.demoAtTransactionEntry();
		// Opened through ScreenManager because no button is tapped for it here; settle builds the
		// screen the call started.
		ScreenManager.sharedInstance().goToScreen(ApplicationScreens.SETTINGS, mApp.current(), false, null);
		assertTrue(mApp.settle() instanceof OptionsListActivity);
		// tapText finds list rows by their text, ignoring case.
		assertTrue(mApp.tapText("Merchant Info") instanceof MerchantInfoActivity);
		mApp.back();
		assertTrue(mApp.tapText("Change Admin PIN") instanceof PinSetupActivity);
	}
}
