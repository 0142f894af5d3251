// Stand-in for the exit ad wall: an empty screen that closes when tapped.
package com.dexati.adclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class EndWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
    }
}
