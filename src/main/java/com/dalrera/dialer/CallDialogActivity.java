/*
 * Shows the number passed in the "dialnumber" extra and offers two ways to call it. Tapping the
 * first row opens InCallActivity with the number marked as outgoing. Tapping the second row
 * disables the OutgoingCallHandler receiver component and then sends ACTION_CALL with a tel: URI
 * to the system. When the activity stops, it re-enables that receiver and finishes, so the disable
 * lasts only until this screen leaves view.
 */
package com.dalrera.dialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dialer.acitivites.InCallActivity;
import com.dalrera.dialer.service.OutgoingCallHandler;

public class CallDialogActivity extends Activity {
    TextView etDailNumber, etDial;
    LinearLayout etWantel, etPhone;
    NumpadFragment numpadFragment;
    String number, strMakecall;
    OutgoingCallHandler broadCastReceiver;
    Button btn_call_org,btn_call_make,btn_call_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calldaillog);
        broadCastReceiver = new OutgoingCallHandler();
        number = getIntent().getStringExtra("dialnumber");
        // strMakecall is the value that both call paths read.
        strMakecall = number;
        etDailNumber = (TextView) findViewById(R.id.etDailNumber);
        etDial = (TextView) findViewById(R.id.etDailNumber1);
        etWantel = (LinearLayout) findViewById(R.id.linear1);
        etPhone = (LinearLayout) findViewById(R.id.linear2);

        etDailNumber.setText(number);
        etDial.setText(number);


        etWantel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        etPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              callMake();
            }
        });
    }


    private void callMake() {
        try {
            // Stop our own outgoing-call interception so the system dialer handles this call
            disableBroadcastReceiver();
            // Uri.encode escapes characters such as '#' so they are not lost in the URI; for
            // example "*123#" becomes "tel:*123%23". ACTION_CALL needs the CALL_PHONE permission,
            // which is why SecurityException is caught.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(strMakecall)));
            startActivity(callIntent);
        } catch (ActivityNotFoundException | SecurityException e) {

        }
    }


    /**
     * This path leaves OutgoingCallHandler enabled, because only callMake disables it.
     */
    private void call() {
        try {
           Intent intent = new Intent(getApplicationContext(),
                    InCallActivity.class);
            intent.putExtra("number", strMakecall);
            intent.putExtra("type", "outgoing");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs once the system call screen covers this activity, restoring the receiver that
        // callMake disabled. finish() keeps the dialog out of the back stack.
        enableBroadcastReceiver();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void disableBroadcastReceiver() {
        ComponentName receiver = new ComponentName(this,
                OutgoingCallHandler.class);

        PackageManager pm = getPackageManager();

        // DONT_KILL_APP keeps the app's process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void enableBroadcastReceiver() {
        ComponentName receiver = new ComponentName(this,
                OutgoingCallHandler.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
