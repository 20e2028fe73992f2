package com.android.americanassist.afiliado.videocall.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.americanassist.afiliado.R;

/**
 * Call screen of the video call of an assistance. The channel is "{country}-{assistance id}";
 * hanging up returns to the assistance detail.
 */
public class CallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        TextView channel = findViewById(R.id.textViewChannelCall);
        channel.setText(getIntent().getStringExtra("key_name_channel"));

        findViewById(R.id.buttonEndCall).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
