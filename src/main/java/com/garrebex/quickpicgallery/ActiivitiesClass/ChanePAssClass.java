package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrebex.quickpicgallery.PrivateLockModule.PinAuthenticationListener;
import com.garrebex.quickpicgallery.PrivateLockModule.PinSetupListener;
import com.garrebex.quickpicgallery.PrivateLockModule.PinView;
import com.garrebex.quickpicgallery.R;

/**
 * Settings > Change PIN: the current PIN is asked first; once it matches, the pad takes a new PIN,
 * which the PIN view stores under "pinLock", and the screen closes.
 */
public class ChanePAssClass extends AppCompatActivity implements PinAuthenticationListener, PinSetupListener {
    Activity activity = this;
    PinView pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Change PIN");
        findViewById(R.id.relDot).setVisibility(View.INVISIBLE);
        pinView = findViewById(R.id.pinView);
        pinView.setModeAuthenticate(this);
        pinView.setMessage("Enter your current PIN");
    }

    @Override
    public void onAuthenticationSucceeded() {
        pinView.setModeSetup(this);
    }

    @Override
    public void onAuthenticationFailed() {
        pinView.setMessage("Wrong PIN, try again");
    }

    @Override
    public void onPinEntered(String pinCode) {
        Toast.makeText(activity, "PIN changed successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPinConfirmed(String pinCode) {
    }

    @Override
    public void onPinMismatch(String pinCode) {
    }

    @Override
    public void onSetupCancelled() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
