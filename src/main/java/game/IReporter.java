/*
 * Contract for an analytics reporter: initialised with a Context, then handed login, logout, pay
 * and general events as JSONObjects.
 */
package game;

import android.content.Context;

import org.json.JSONObject;

public interface IReporter {

    void Init(Context context);

    void OnLogin(JSONObject values);

    void OnLogout(JSONObject values);

    void OnPay(JSONObject values);

    void Report(JSONObject values);

}
