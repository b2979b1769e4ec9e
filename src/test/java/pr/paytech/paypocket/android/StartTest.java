/*
 * Checks a fresh start: AppDriver.start must end on ModeSelectActivity, two card readers must
 * exist and be ready, idt_unimagcfg_default.xml must hold content in the files directory, and the
 * activate button must read Activate.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.paytech.paypocket.android.clases.Entities.CardReader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsSplashThenModeSelect() {
		AppDriver lApp = new AppDriver();
		assertTrue(lApp.start() instanceof ModeSelectActivity);
		assertEquals(2, CardReader.getCardReaders().size());
		assertTrue(CardReader.readersReady(RuntimeEnvironment.getApplication()));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "idt_unimagcfg_default.xml").length() > 0);
		assertEquals("Activate", lApp.text(R.id.btnActivate));
	}
}
