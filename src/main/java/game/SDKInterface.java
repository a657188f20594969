/*
 * Contract for a platform SDK adapter: Init with the application context, activity lifecycle
 * forwarding, listener and ad setup, login, logout and pay, event reporting, a shared values
 * object and ID-card view checks. JKSDKInterface implements it.
 */
package game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public interface SDKInterface {

	void Init(Context applicationContext);



	void onActivityCreate(Activity activity, Bundle savedInstanceState);
	void SetListeners();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onActivityPause();
	void onActivityResume();
	void onActivityDestroy();

	void onActivityRestart();

	void onActivityStop();

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void InitAd();

	void Login();

	void Logout();

	JSONObject GetValues();

	void Pay(JSONObject json);

	void Report(JSONObject data);

	boolean isShowIDCardView();

	void showIDCardView();
}
