package co.dravilio.club;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity. It owns BraintreeAPI.instance and hands every resume, with the intent
 * that the PayPal or Venmo return link arrived in, to BraintreeAPI.onResume.
 */
public class ClubUnityPlayerActivity extends UnityPlayerActivity {
    public static ClubUnityPlayerActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        BraintreeAPI.instance = new BraintreeAPI();
        BraintreeAPI.instance.onCreate();
    }

    /**
     * Keeps the new intent, so the resume that follows passes the return link on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BraintreeAPI.instance.onResume(getIntent());
    }
}
