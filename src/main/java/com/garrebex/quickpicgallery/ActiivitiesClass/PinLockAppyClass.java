/*
 * Runs first-time setup of the private lock. The PinView in setup mode collects a PIN, and when it
 * reports the entered PIN, the PIN panel is hidden and a bottom panel slides up asking for a
 * security question and an answer. Tapping done with a non-empty answer stores a oneTime flag, the
 * chosen question text and the answer through PrefsUtils. It then opens PrivateFolderClass with
 * the frompinlock extra and finishes. The PIN string passed to the callbacks is not stored by any
 * code here, and the confirm, mismatch and cancel callbacks do nothing.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.SecurityQuestions;
import com.garrebex.quickpicgallery.PrivateLockModule.PinView;
import com.garrebex.quickpicgallery.PrivateLockModule.PinSetupListener;
import com.garrebex.quickpicgallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class PinLockAppyClass extends AppCompatActivity implements PinSetupListener {

    /**
     * Kept as a field so the anonymous listeners can pass this activity as a Context without
     * writing PinLockAppyClass.this.
     */
    Activity activity = this;
    EditText editText;
    LinearLayout linearLayoutBottom, linearLayoutTop,doneBtn;
    RelativeLayout relCircle;
    MaterialSpinner spinner;
    Animation animUp, animDown;
    PinView pinView;
    /**
     * imgPin and pinGrid must stay the same length and in the same order, with the id for digit 0
     * last, because initialization walks both with one index from 0 to 9.
     */
    ImageView[] imgPin = new ImageView[10];
    int[] pinGrid = {R.id.pin1,R.id.pin2,R.id.pin3,R.id.pin4,R.id.pin5,R.id.pin6,R.id.pin7,R.id.pin8,R.id.pin9,R.id.pin0};



    public void onBackPressed() {
        super.onBackPressed();
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.set_pin_lock_layout);
        // initialization must run before the listeners below are attached, since relCircle and
        // doneBtn stay null until it looks them up.
        initialization();
        getToolBar();


        // Tapping the dot layout acts like the back key and leaves setup without saving anything.
        relCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an empty answer is rejected; whitespace-only text passes and is saved as
                // typed.
                if (editText.getText().toString().equals(""))
                {
                    Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
                }
                else{
                    saveAndOpenFolder();
                }
            }
        });


    }


    public void getToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // calls depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);




        TextView title = toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Private");


    }

    private void initialization() {
        editText = findViewById(R.id.editText);
        spinner = findViewById(R.id.spinner);


        linearLayoutBottom = findViewById(R.id.bottomLayout);
        linearLayoutTop = findViewById(R.id.topLayout);
        this.doneBtn = findViewById(R.id.btnDone);
        pinView = findViewById(R.id.pinView);
        // Registers this activity as the PinSetupListener, so PinView reports through onPinEntered
        // and the other callbacks below.
        pinView.setModeSetup(this);

        for (int i=0;i<10;i++)
        {
            imgPin[i] = (ImageView)findViewById(pinGrid[i]);
        }


        this.relCircle = findViewById(R.id.relDot);
        // Both animations are loaded once, but only animUp is used, when the answer panel appears.
        animUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);


        // saveAndOpenFolder reads the same getQuestions list by the spinner's selected index, so
        // the index maps back to this question text.
        spinner.setItems(SecurityQuestions.getQuestions());
    }



    @Override
    public void onPinEntered(String pinCode) {
        // On a completed PIN, the answer panel slides up and the PIN panel is removed from the
        // layout with GONE; pinCode itself is not kept.
        linearLayoutBottom.startAnimation(animUp);
        linearLayoutBottom.setVisibility(View.VISIBLE);
        linearLayoutTop.setVisibility(View.GONE);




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


    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow is handled here, by acting like back and consuming the
        // event; every other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }


    @SuppressLint("WrongConstant")
    public void saveAndOpenFolder() {

        // Writes three preferences: oneTime set to 1, the question text at the spinner's selected
        // index, and the raw answer string.
        PrefsUtils.putPref(this.activity, "oneTime", "1");
        PrefsUtils.putPref(activity, "securityQue", SecurityQuestions.getQuestions().get(spinner.getSelectedIndex()));
        PrefsUtils.putPref(activity, "securityAns", editText.getText().toString());

        Intent i = new Intent(this.activity, PrivateFolderClass.class);
        // finish() removes this setup screen, so going back from PrivateFolderClass does not
        // return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("frompinlock",true);
        startActivity(i);
        finish();
    }

}
