// Plain stand-in for the game-center SDK's screen host: for function code 2050 it shows a quit
// screen with two buttons and hands the choice, as {"which":…,"label":…}, to the callback kept by
// Matrix.invokeActivity. It hosts no other SDK screen.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerActivity extends Activity {
    public static final int FUNCTION_CODE_QUIT = 2050;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getInt("function_code") != FUNCTION_CODE_QUIT) {
            finish();
            return;
        }
        if (extras.getBoolean("screen_orientation")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(button(0, "继续游戏"));
        layout.addView(button(1, "退出游戏"));
        setContentView(layout);
    }

    private Button button(final int which, final String label) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDispatcherCallback callback = Matrix.getDispatcherCallback();
                if (callback != null) {
                    try {
                        callback.onFinished(new JSONObject().put("which", which).put("label", label).toString());
                    } catch (JSONException ignored) {
                    }
                }
                finish();
            }
        });
        return button;
    }
}
