package pr.paytech.paypocket.android;

import com.activeandroid.app.Application;

public class PayPocketApplication extends Application {
// Called when the application is starting, before any activity, service,
	// or receiver objects (excluding content providers) have been created.
	public void onCreate() {
		// Keep super.onCreate: the ActiveAndroid base class does its setup there.
		super.onCreate();
	}
	
}
