/*
 * Checks users both through the screens and through storage. It covers the list and add screens
 * with the PIN screen between them, the order of the missing-field alerts, and DataManager
 * refusing a repeated username while keeping users across a new AppDriver. It also checks
 * OAXmlHandler writing, extending and reading Users.xml.
 */
package pr.paytech.paypocket.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.paytech.paypocket.android.clases.Entities.User;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.OAXmlHandler;

/** Job 19: the user list, adding a user with a PIN, and Users.xml. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	private final AppDriver mApp = new AppDriver();

	@Test
	public void addedUserIsListedAndOpensWhenTapped() {
		mApp.start();
		mApp.open(UserListActivity.class);
		ListView lList = (ListView) mApp.view(R.id.lstUsers);
		assertEquals(0, lList.getCount());
		assertEquals("You haven't added any users yet", ((TextView) lList.getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, lList.getEmptyView().getVisibility());

		assertTrue(mApp.tap(R.id.btnAdd) instanceof AddUserActivity);
		mApp.type(R.id.txtName, "Ana Ruiz").type(R.id.txtUsername, "ana");
		assertTrue(mApp.tap(R.id.btnPIN) instanceof PinSetupActivity);
		// The PIN goes in twice, with id 0 rather than a field id. After settling, the PIN screen
		// has returned to AddUserActivity without a further tap.
		mApp.type(0, "4321").type(0, "4321");
		assertTrue(mApp.settle() instanceof AddUserActivity);
		mApp.tap(R.id.btnDone);
		// Done stores the user, and the PIN is read back from DataManager's first user.
		assertEquals("4321", DataManager.sharedInstance().getUsers().get(0).getPin());

		mApp.open(UserListActivity.class);
		lList = (ListView) mApp.view(R.id.lstUsers);
		assertEquals(1, lList.getCount());
		assertEquals("Ana Ruiz", lList.getItemAtPosition(0));
		// A null view at position 0 is enough to open the saved user in AddUserActivity with its
		// fields filled.
		lList.performItemClick(null, 0, 0);
		assertTrue(mApp.settle() instanceof AddUserActivity);
		assertEquals("Ana Ruiz", mApp.text(R.id.txtName));
		assertEquals("ana", mApp.text(R.id.txtUsername));
	}

	@Test
	public void missingNameUsernameOrPinAlerts() {
		mApp.start();
		mApp.open(AddUserActivity.class);
		// Each tap with one more field filled brings up the next alert, which fixes the order as
		// name, username, PIN; nothing is stored meanwhile.
		mApp.tap(R.id.btnDone);
		assertEquals("You must enter a Name", AppDriver.alert());
		mApp.type(R.id.txtName, "Ana Ruiz").tap(R.id.btnDone);
		assertEquals("You must enter a Username", AppDriver.alert());
		mApp.type(R.id.txtUsername, "ana").tap(R.id.btnDone);
		assertEquals("You must enter a PIN for the new user", AppDriver.alert());
		assertTrue(DataManager.sharedInstance(RuntimeEnvironment.getApplication()).getUsers().isEmpty());
	}

	@Test
	public void usersFileRefusesRepeatedUsernamesAndOutlivesTheProcess() {
		mApp.start();
		User lUser = new User();
		lUser.setName("Ana Ruiz");
		lUser.setUserName("ana");
		lUser.setPin("4321");
		assertTrue(DataManager.sharedInstance(RuntimeEnvironment.getApplication()).saveUser(lUser));
		User lSame = new User();
		lSame.setUserName("ana");
		// Refused on the repeated username, even though this user has neither a name nor a PIN.
		assertFalse(DataManager.sharedInstance().saveUser(lSame));

		// The new AppDriver isn't kept. A DataManager fetched afterwards still holds exactly one
		// user, the first.
		new AppDriver();
		DataManager lData = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, lData.getUsers().size());
		assertEquals("Ana Ruiz", lData.getUsers().get(0).getName());
	}

	@Test
	public void usersXmlIsWrittenExtendedAndRead() throws Exception {
		String lDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		OAXmlHandler lHandler = new OAXmlHandler(lDir);
		// Three empty strings give a Users.xml with no user yet, since the expected text has Ana's
		// entry right after <users>.
		assertTrue(lHandler.createUserXml("", "", ""));
		assertTrue(lHandler.addXmlNode("Ana Ruiz", "ana", "4321"));
		assertTrue(lHandler.addXmlNode("Luis Paz", "luis", "1357"));
		// For a directory that doesn't exist, addXmlNode gives false.
		assertFalse(new OAXmlHandler(lDir + "/missing").addXmlNode("Eva Sol", "eva", "2468"));
		String lXml = new String(Files.readAllBytes(new java.io.File(lDir, "Users.xml").toPath()), "UTF-8");
		assertTrue(lXml, lXml.contains("<users><user><name>Ana Ruiz</name><username>ana</username><pin>4321</pin></user><user>"));

		// The parser reports on System.out, so stdout is swapped for a UTF-8 buffer and restored
		// in finally, even if parsing throws.
		PrintStream lOut = System.out;
		ByteArrayOutputStream lPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lPrinted, true, "UTF-8"));
		try {
			lHandler.parseXmlToUserList(lDir + "/Users.xml");
		} finally {
			System.setOut(lOut);
		}
		String lRead = lPrinted.toString("UTF-8");
		assertTrue(lRead, lRead.contains("Name : Ana Ruiz\n") && lRead.contains("Username : ana") && lRead.contains("Pin : 1357"));
	}
}
