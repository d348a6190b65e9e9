/*
 * Shows the gallery's settings screen and keeps each control in step with string values stored
 * through PrefsUtils. onCreate reads the stored values to fill the two labels and set the three
 * switches. It then attaches listeners that write "1" or "0" back whenever a switch changes. The
 * slide interval and thumbnail layout are changed through dialogs that preselect the stored choice
 * and save the chosen radio button's text as the new value, refreshing the matching label. Two
 * other button methods open the PIN and security question screens, and every button method takes a
 * View, the form layout onClick handlers require.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

public class SettingsClass extends AppCompatActivity {

    TextView intervalText;
    TextView thumbnailText;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat brightnessSwitch;
    private SwitchCompat playVideoSwitch;

    /**
     * Holds this activity so the anonymous listeners can pass it as the Context to PrefsUtils,
     * Dialog and Intent without writing SettingsClass.this.
     */
    private Activity activity = this;

    /**
     * Installs the layout's toolbar as the action bar with a custom back icon, and the up button
     * it enables is handled in onOptionsItemSelected. The title goes into the layout's own
     * TextView rather than the action bar title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText("Setting");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        vibrateSwitch = findViewById(R.id.switchVibrate);
        intervalText = findViewById(R.id.txtintervaltime);
        thumbnailText = findViewById(R.id.txtSecondThumbnail);
        brightnessSwitch = findViewById(R.id.ScMaxbrightness);
        playVideoSwitch = findViewById(R.id.switchplayvideo);
        // Labels show the stored strings directly, so the interval must be stored as a bare
        // number, e.g. "5" is shown as "5seconds".
        intervalText.setText(PrefsUtils.getPref(activity, "slideintervalTime") + "seconds");
        // The grid column value is stored as the full radio button label, such as "3 in portrait(5
        // in landscape)", so it can be shown as it is.
        thumbnailText.setText((PrefsUtils.getPref(activity, "gridColumn")));
        // Switch state is restored before its listener is attached, so setting it here does not
        // write the preference back. Only "1" turns it on, and any other stored value leaves the
        // switch off.
        if (PrefsUtils.getPref(activity, "vibrate").equals("1")) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }
        // Each change is saved at once, using the same "1"/"0" encoding that is read above.
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtils.putPref(activity, "vibrate", "1");
                } else {
                    PrefsUtils.putPref(activity, "vibrate", "0");
                }

            }
        });
        // Same read-then-listen order as the vibrate switch, under the key "brightness".
        if (PrefsUtils.getPref(activity, "brightness").equals("1")) {
            brightnessSwitch.setChecked(true);
        } else {
            brightnessSwitch.setChecked(false);
        }
        brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtils.putPref(activity, "brightness", "1");
                } else
                    PrefsUtils.putPref(activity, "brightness", "0");

            }
        });
        // Same pattern again, under the key "PlayVideoImd".
        if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
            playVideoSwitch.setChecked(true);
        } else {
            playVideoSwitch.setChecked(false);
        }
        playVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtils.putPref(activity, "PlayVideoImd", "1");
                } else
                    PrefsUtils.putPref(activity, "PlayVideoImd", "0");

            }
        });
        setupToolbar();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow arrives with the framework id android.R.id.home and is treated
        // like the back key; every item is still passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the PIN change screen; no result is awaited, so nothing on this screen is refreshed
     * when it returns.
     */
    public void btnChangePin(View view) {
        Intent intent = new Intent(activity, ChanePAssClass.class);
        startActivity(intent);
    }


    /**
     * Opens the security question screen the same way, with no result awaited.
     */
    public void btnChangeQuestion(View view) {

        Intent intent = new Intent(activity, SecurityQueChangeActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a dialog of ten radio buttons for the slide delay in seconds and preselects the stored
     * value, e.g. "4" checks rb4. A value outside "1" to "10" matches no case and leaves the
     * layout's default selection.
     */
    public void btnChangeSlideDelay(View view) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.slide_interval_dialog);
        dialog.show();
        final RadioGroup group = dialog.findViewById(R.id.rbgroup);
        switch (PrefsUtils.getPref(activity, "slideintervalTime")) {
            case "1":
                group.check(R.id.rb1);
                break;
            case "2":
                group.check(R.id.rb2);
                break;
            case "3":
                group.check(R.id.rb3);
                break;
            case "4":
                group.check(R.id.rb4);
                break;
            case "5":
                group.check(R.id.rb5);
                break;
            case "6":
                group.check(R.id.rb6);
                break;
            case "7":
                group.check(R.id.rb7);
                break;
            case "8":
                group.check(R.id.rb8);
                break;
            case "9":
                group.check(R.id.rb9);
                break;
            case "10":
                group.check(R.id.rb10);
                break;
        }
        dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved value is the checked button's text, so each button's label must be the
                // bare number that SlideShowPrivateImageActivity parses with Integer.parseInt.
                int checkedId = group.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioButton = group.findViewById(checkedId);
                PrefsUtils.putPref(activity, "slideintervalTime", String.valueOf(radioButton.getText()));
                // The label is refreshed from the stored value just written, so it matches what
                // onCreate would show next time.
                intervalText.setText(PrefsUtils.getPref(activity, "slideintervalTime") + "second");
                DialogUtils.dismissDialogSafely(dialog);
            }
        });
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without saving, so the stored interval and its label stay as they
                // were.
                DialogUtils.dismissDialogSafely(dialog);
            }
        });
    }

    /**
     * Shows the thumbnail layout dialog and preselects by exact label text. There is no OK button
     * here: tapping any of the four options saves it and closes the dialog at once.
     */
    public void SetThumbnail(View view) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.set_thumbnail_dialog);
        dialog.show();
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rbTgroup);

        // The cases must match the radio button labels character for character, since those labels
        // are what gets stored. Any other value leaves the layout's default selection.
        switch (PrefsUtils.getPref(activity, "gridColumn")) {
            case "1(List)":
                group.check(R.id.rbt1);
                break;
            case "2 in portrait(4 in landscape)":
                group.check(R.id.rbt2);
                break;
            case "3 in portrait(5 in landscape)":
                group.check(R.id.rbt3);
                break;
            case "4 in portrait(6 in landscape)":
                group.check(R.id.rbt4);
                break;
        }

        // The four options have identical listeners. A radio button is checked before its click
        // listener runs, so the group's checked id is always the option just tapped.
        dialog.findViewById(R.id.rbt1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // get selected radio button from radioGroup
                int selectedId = group.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) group.findViewById(selectedId);

                // Both the stored value and the label take the button text, keeping them equal for
                // the preselect switch above.
                PrefsUtils.putPref(activity, "gridColumn", String.valueOf(radioButton.getText()));
                thumbnailText.setText(String.valueOf(radioButton.getText()));
                DialogUtils.dismissDialogSafely(dialog);
            }


        });
        dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // get selected radio button from radioGroup
                int selectedId = group.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) group.findViewById(selectedId);

                PrefsUtils.putPref(activity, "gridColumn", String.valueOf(radioButton.getText()));
                thumbnailText.setText(String.valueOf(radioButton.getText()));
                DialogUtils.dismissDialogSafely(dialog);
            }


        });
        dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // get selected radio button from radioGroup
                int selectedId = group.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) group.findViewById(selectedId);

                PrefsUtils.putPref(activity, "gridColumn", String.valueOf(radioButton.getText()));
                thumbnailText.setText(String.valueOf(radioButton.getText()));
                DialogUtils.dismissDialogSafely(dialog);
            }


        });
        dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // get selected radio button from radioGroup
                int selectedId = group.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) group.findViewById(selectedId);

                PrefsUtils.putPref(activity, "gridColumn", String.valueOf(radioButton.getText()));
                thumbnailText.setText(String.valueOf(radioButton.getText()));
                DialogUtils.dismissDialogSafely(dialog);
            }


        });
        // Cancel closes without saving, leaving the stored layout and label unchanged.
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
            }
        });

    }


}
