/*
 * Lets the user replace the stored security question and answer. The spinner is filled from
 * SecurityQuestions.getQuestions. Tapping done with a non-empty answer overwrites the securityQue
 * and securityAns preferences with the chosen question text and the typed answer, then closes the
 * screen.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrebex.quickpicgallery.ModelUtils.SecurityQuestions;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class SecurityQueChangeActivity extends AppCompatActivity {
    /**
     * Kept as a field so the anonymous click listener can use this activity as a Context.
     */
    Activity activity = this;
    LinearLayout doneButton;
    EditText answerInput;
    MaterialSpinner questionSpinner;


    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_security_que_layout);

        getToolBar();


        // Must run before the listener below is attached, since doneButton is null until it is
        // looked up here.
        initialization();

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an empty answer is rejected; whitespace-only text passes and is saved as
                // typed.
                if (answerInput.getText().toString().equals(""))
                {
                    Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
                }
                else{
                    saveSecurityChange();
                }
            }
        });


    }


    public void getToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);




        TextView title = toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Security Question");


    }

    private void initialization() {
        this.doneButton = findViewById(R.id.btnDone);
        answerInput = findViewById(R.id.editText);
        questionSpinner = (MaterialSpinner) findViewById(R.id.spinner);

        // saveSecurityChange reads the same list by the selected index, so the index maps back to
        // this question text.
        questionSpinner.setItems(SecurityQuestions.getQuestions());
    }






    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public void saveSecurityChange() {
        // The toast is shown before the writes. The keys are the ones PIN setup writes, so these
        // values overwrite the ones saved then.
        Toast.makeText(activity, "Security question changed successfully", Toast.LENGTH_SHORT).show();
        PrefsUtils.putPref(activity, "securityQue", SecurityQuestions.getQuestions().get(questionSpinner.getSelectedIndex()));
        PrefsUtils.putPref(activity, "securityAns", answerInput.getText().toString());


        finish();
    }
}
