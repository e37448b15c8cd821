/*
 * Shows a full-screen splash and, two seconds after its first resume, opens LoginActivity and
 * finishes itself. The timer is created only once, and onDestroy cancels it.
 */
package com.bribevo.oceannet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends AppCompatActivity {

    private boolean didStart;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window calls come before setContentView, because requestWindowFeature must run
        // before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launch);
    }

    @Override
    public void onResume(){
        super.onResume();

        // didStart stops later resumes, such as returning from the background, from scheduling a
        // second timer.
        if(!didStart) {
            didStart = true;
            timer = new Timer();
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // Runs on the Timer's background thread and builds the intent from the
                    // application context.
                    Intent i=new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 2000L);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash that is gone, or recreated with a timer of its own, opens nothing.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
