/*
 * Shows a centered logo on a black screen built in code, makes sure the card readers are
 * initialized, and after a fixed delay copies the reader config XML into the app's private files
 * and routes to the next screen. onCreate starts the readers, builds the GUI and schedules the
 * delayed task. That task runs goNext, which picks a destination from the current Mode code and
 * the stored Merchant. onDestroy drops the pending task, so a splash closed early launches
 * nothing. Each destination is opened through ScreenManager, and the active and demo paths also
 * mark ApplicationData as running.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import pr.paytech.paypocket.android.clases.Entities.CardReader;
import pr.paytech.paypocket.android.clases.Entities.Merchant;
import pr.paytech.paypocket.android.clases.Entities.Mode;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.ApplicationScreens;
import pr.paytech.paypocket.android.clases.utils.NoParametersException;
import pr.paytech.paypocket.android.clases.utils.ScreenManager;

public class SplashActivity extends Activity
{
	/**
	 * This activity, set in onCreate and used as the Context for card reader checks and setup.
	 */
	SplashActivity mSelf;
	/**
	 * Delay in milliseconds before the follow-up task runs, so the logo stays up about two
	 * seconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * Taken once in onCreate; goNext and the mode handlers all read this snapshot rather than
	 * fetching the merchant again.
	 */
	private Merchant mMerchant;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSelf = this;
		mMerchant = Merchant.getMerchant();

		// Readers are set up only when not already ready, so showing the splash again doesn't
		// repeat the setup.
		if (!CardReader.readersReady(mSelf)) {
			CardReader.initReaders(mSelf);
		}

		loadGUI();

		// Scheduled after setContentView so the logo is already on screen during the wait.
		waitAndLaunch();

	}

	private void waitAndLaunch()
	{
		// Created on the main thread, so the delayed Runnable also runs there; it is kept in a
		// field so onDestroy can remove it.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The config file is copied before navigating, so it is already in the files
				// folder when the next screen opens.
				initializeUnimagXmlFile();
				try
				{
					// The delayed task already runs on the main thread, so runOnUiThread executes
					// goNext at once, before the sleep below.
					SplashActivity.this.runOnUiThread(new Runnable()
					{
						public void run()
						{
							goNext();
						}
					});

					Thread.sleep(300);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}, SPLASH_DISPLAY_LENGHT);

	}

	// Leaving the splash before the delay ends cancels the launch.
	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void goNext()
	{
		// With no stored merchant the mode is forced to 0, which sends the user to mode selection
		// even if a mode code was set.
		if (mMerchant == null)
		{
			Mode.setCurrentModeCode(0);
		}

		// Code 0 opens mode selection; any other code goes to launchNext, which handles only 1 and
		// 2, so any other value opens no screen.
		if(Mode.getCurrentModeCode() != 0)
		{
			launchNext();
		}
		else
		{
			launchModeSelect();
		}
	}

	private void loadGUI()
	{

		// Creating a layout without using an xml, by using a programatically.
		// This code is to add a image and display it in the center

		getWindow().setBackgroundDrawableResource(R.color.black);
		ImageView lImage = new ImageView(this);
		lImage.setImageResource(R.drawable.logo_splash);

		LinearLayout lLayout = new LinearLayout(this);
		// The image wraps its width and fills the height; with the layout's center gravity, the
		// logo sits in the middle of the screen.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lLayout.addView(lImage, lParams);
		lLayout.setGravity(Gravity.CENTER);
		setContentView(lLayout);
	}

	private void launchModeSelect()
	{
		try
		{
			// A NoParametersException is only printed, and the splash stays as the visible screen.
			ScreenManager.sharedInstance().goToScreen(
					ApplicationScreens.MODE_SELECT, this, true, null);
		} catch (NoParametersException e)
		{
			// TODO NOTIFY USER THERE HAS BEEN A PROBLEM
			e.printStackTrace();
		}
	}

	private void launchNext()
	{
		if(Mode.getCurrentModeCode() == 1)
		{
			goToActiveMode();
		}
		else if(Mode.getCurrentModeCode() == 2)
		{
			goToDemoMode();
		}
	}
	
	/**
	 * The running flag is set after the navigation attempt whether or not goToScreen threw.
	 */
	private void goToActiveMode()
	{
		getSharedPreferences(ApplicationData.sharedInstance().SETTINGS_NAME, MODE_PRIVATE);
		// No merchant, or an empty PIN, sends the user to PIN_SETUP. A merchant with a non-empty
		// PIN goes to UNLOCK.
		Boolean hasRun = mMerchant != null && !mMerchant.getPin().isEmpty();

		if (hasRun == false)
		{
			Bundle lParams = new Bundle();
			// ADMIN_USER_TYPE is passed under the key userType so PIN_SETUP receives it as a
			// screen parameter.
			lParams.putString("userType", ApplicationData.sharedInstance().ADMIN_USER_TYPE);
			
			try
			{
				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.PIN_SETUP,
						this, true, lParams);
			} catch (NoParametersException e)
			{
				e.printStackTrace();
			}

		} else
		{
			try
			{
				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.UNLOCK, this, true,
						null);
			} catch (NoParametersException e)
			{
				e.printStackTrace();
			}
		}
		(ApplicationData.sharedInstance()).setIsRunning(true);
	}
	
	private void goToDemoMode()
	{
		// In demo mode an empty merchant city opens MERCHANTINFO first; otherwise the user goes
		// straight to NEW_TRANSACTION.
		if(mMerchant.getCity().isEmpty())
		{
			try
			{
				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.MERCHANTINFO, this, true, null);
			} catch (NoParametersException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				ScreenManager.sharedInstance().goToScreen(
						ApplicationScreens.NEW_TRANSACTION, this, true, null);
			} catch (NoParametersException e)
			{
				e.printStackTrace();
			}
		}
		
		(ApplicationData.sharedInstance()).setIsRunning(true);
	}

	private void initializeUnimagXmlFile()
	{
		// Copy the UniMag reader config xml file to the app files location

		String fileNameWithPath = "idt_unimagcfg_default.xml";

		try
		{
			InputStream in = getResources().openRawResource(
					R.raw.idt_unimagcfg_default);
			// The whole raw resource is read into one buffer sized from available(), then written
			// out in a single call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			/* delete the file if it exists */
			deleteFile(fileNameWithPath);

			// MODE_PRIVATE writes into the app's files folder, so each launch replaces the copy
			// deleted above with the bundled resource.
			FileOutputStream fout = openFileOutput(fileNameWithPath, MODE_PRIVATE);
			fout.write(buffer);
			fout.close();

			// GET THE PATHS AND NAMES
			File fileDir = getFilesDir();
			String parentPath = fileDir.getParent();
			String fileDirName = fileDir.getName();
			fileNameWithPath = parentPath + File.separator + fileDirName;
			fileNameWithPath += File.separator + "idt_unimagcfg_default.xml";
		} catch (Exception e)
		{
			// Any failure is only printed, and navigation still proceeds afterwards.
			e.printStackTrace();
		}

	}

}
