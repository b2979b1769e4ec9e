// Stand-in for the ActiveAndroid ORM (not served by any registry here): the Application base
// class, which opens the app's SQLite database when the app starts.
package com.activeandroid.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.Model;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Fixed here; ActiveAndroid takes the name and version from manifest meta-data.
		SQLiteOpenHelper lHelper = new SQLiteOpenHelper(this, "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		Model.open(lHelper.getWritableDatabase());
	}
}
