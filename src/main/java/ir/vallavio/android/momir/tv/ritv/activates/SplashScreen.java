/*
 * Shows the splash layout for three seconds, then opens MainActivity and finishes itself so that
 * Back does not return to the splash.
 */
package ir.vallavio.android.momir.tv.ritv.activates;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ir.vallavio.android.momir.tv.ritv.R;

public class SplashScreen extends AppCompatActivity {

    public Handler handler;

    /**
     * The 3000 ms delay is posted to a Handler on the main thread. The handler is kept in a field
     * so onDestroy can cancel the delayed launch.
     */
    private void openMainDelayed() {

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this , MainActivity.class));
                finish();
            }
        },3000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        openMainDelayed();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks stops the launch if the splash is destroyed before the
        // three seconds pass.
        handler.removeCallbacksAndMessages(null);
    }
}
