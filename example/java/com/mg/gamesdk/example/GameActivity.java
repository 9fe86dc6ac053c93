package com.mg.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.mg.gamesdk.MGGameSDK;

/**
 * The game's main activity: calls the SDK as a game does.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button start = new Button(this);
        start.setText("开始游戏");
        start.setOnClickListener(v -> login());
        setContentView(start);
        MGGameSDK.getInstance().init(this);
        MGGameSDK.getInstance().setOnLogoutCallback(this::login);
    }

    /** The player starts: the SDK shows its account dialogs and hands back the account. */
    private void login() {
        MGGameSDK.getInstance().login(this, data -> Log.i("Game", "logged in: " + data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MGGameSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MGGameSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MGGameSDK.getInstance().onPause();
    }
}
