/*
 * Drives the settings screen and the two screens it opens under Robolectric, checking that each
 * switch, dialog and PIN or question form writes the expected prefs through PrefsUtils. Rows are
 * found by their visible text, and the intent each click starts is used to build the next
 * activity, so that activity gets the same extras. Where a screen reads a pref when it starts, the
 * pref is written before that screen is built. After clicks that post work, the paused main looper
 * is run so that the work lands before the asserts.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.SecurityQuestions;
import com.garrebex.quickpicgallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsClassTest {

    private static void idle() {
        // In paused looper mode, anything a click posts stays queued until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsClass settings() {
        // setup() drives the activity through create, start and resume, so its views are laid out
        // and listeners set before the test touches them.
        return Robolectric.buildActivity(SettingsClass.class).setup().get();
    }

    /** Clicks the settings row that holds the given words. */
    private static void clickRow(Activity activity, String words) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the words, ignoring case. The
        // first match is used, and an empty result throws IndexOutOfBoundsException on the next
        // line.
        activity.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    private static <T extends Activity> T open(Activity from, String words, Class<T> type) {
        clickRow(from, words);
        // This takes the intent off the shadow's queue of started activities. If the click started
        // nothing it is null, and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            // Keys are clicked in order with no looper run in between, so any posted work runs
            // once, after the whole sequence.
            activity.findViewById(key).performClick();
        }
        idle();
    }

    private static View dot(Activity activity, int index) {
        ViewGroup input = activity.findViewById(R.id.pinEntryView);
        // The PIN view holds the message text at child 0 (see the wrong-PIN check below) and the
        // row of dots at child 1. index picks a dot, counted from 0.
        return ((ViewGroup) input.getChildAt(1)).getChildAt(index);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesShowAndWriteTheirPrefs() {
        // Vibrate is set to "0" before the screen is built, so its switch starts unchecked. The
        // other two keys are left unset and their switches start checked.
        PrefsUtils.putPref(RuntimeEnvironment.getApplication(), "vibrate", "0");
        SettingsClass activity = settings();
        assertEquals("2seconds", text(activity, R.id.txtintervaltime));
        assertEquals("2 in portrait(4 in landscape)", text(activity, R.id.txtSecondThumbnail));
        int[] ids = {R.id.switchVibrate, R.id.ScMaxbrightness, R.id.switchplayvideo};
        String[] keys = {"vibrate", "brightness", "PlayVideoImd"};
        String[] after = {"1", "0", "0"};
        for (int i = 0; i < ids.length; i++) {
            View toggle = activity.findViewById(ids[i]);
            // Each switch starts in the opposite state to the value it stores after one click. For
            // example, vibrate starts unchecked with "0" and stores "1"; brightness starts checked
            // and stores "0".
            assertEquals(after[i].equals("0"), ((Checkable) toggle).isChecked());
            toggle.performClick();
            assertEquals(after[i], PrefsUtils.getPref(activity, keys[i]));
        }
    }

    @Test
    public void slideIntervalAndThumbnailDialogsStoreTheChoice() {
        SettingsClass activity = settings();
        clickRow(activity, "Slideshow interval");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.rbgroup);
        // With no stored interval, rb2 is preselected, which matches the "2seconds" label shown
        // when the screen opens.
        assertEquals(R.id.rb2, group.getCheckedRadioButtonId());
        dialog.findViewById(R.id.rb5).performClick();
        dialog.findViewById(R.id.txtOk).performClick();
        idle();
        assertEquals("5", PrefsUtils.getPref(activity, "slideintervalTime"));
        assertEquals("5second", text(activity, R.id.txtintervaltime));
        assertFalse(dialog.isShowing());

        // The thumbnail dialog has no OK step: choosing rbt4 alone stores the full label text as
        // the pref, updates the row and closes the dialog.
        clickRow(activity, "Thumbnail columns");
        dialog = ShadowDialog.getLatestDialog();
        group = dialog.findViewById(R.id.rbTgroup);
        assertEquals(R.id.rbt2, group.getCheckedRadioButtonId());
        dialog.findViewById(R.id.rbt4).performClick();
        idle();
        assertEquals("4 in portrait(6 in landscape)", PrefsUtils.getPref(activity, "gridColumn"));
        assertEquals("4 in portrait(6 in landscape)", text(activity, R.id.txtSecondThumbnail));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void securityQuestionNeedsAnAnswerThenStoresBoth() {
        SecurityQueChangeActivity activity = open(settings(), "Change security question",
                SecurityQueChangeActivity.class);
        // Pressing Done with the answer left empty only shows a toast; the screen stays open and
        // nothing is stored.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(2);
        ((EditText) activity.findViewById(R.id.editText)).setText("Lyon");
        activity.findViewById(R.id.btnDone).performClick();
        // The stored question is the text at the spinner's index in
        // SecurityQuestions.getQuestions(), not the index itself.
        assertEquals(SecurityQuestions.getQuestions().get(2), PrefsUtils.getPref(activity, "securityQue"));
        assertEquals("Lyon", PrefsUtils.getPref(activity, "securityAns"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePinRefusesAWrongPinThenStoresTheNewOne() {
        SettingsClass settings = settings();
        // Stored on the settings screen before the PIN screen is built, so that screen checks
        // against "1234".
        PrefsUtils.putPref(settings, "pinLock", "1234");
        ChanePAssClass activity = open(settings, "Change PIN", ChanePAssClass.class);
        press(activity, R.id.rel1, R.id.rel1, R.id.rel1);
        // The fourth key is pressed without running the looper, so the shake animation can be seen
        // while it is still running.
        activity.findViewById(R.id.rel1).performClick();
        // The shake has started: the first key frame moves the dots off their place.
        assertNotEquals(0f, dot(activity, 0).getTranslationX());
        // Running the looper finishes the shake and clears the dots, so the fourth dot is no
        // longer selected.
        idle();
        assertFalse(dot(activity, 3).isSelected());
        ViewGroup input = activity.findViewById(R.id.pinEntryView);
        assertEquals("Wrong PIN, try again", ((TextView) input.getChildAt(0)).getText().toString());
        assertEquals("1234", PrefsUtils.getPref(activity, "pinLock"));

        // The right old PIN moves the screen on to taking a new PIN instead of closing it. The
        // next four digits are stored as the new PIN with no separate confirm step.
        press(activity, R.id.rel1, R.id.rel2, R.id.rel3, R.id.rel4);
        assertFalse(activity.isFinishing());
        press(activity, R.id.rel5, R.id.rel6, R.id.rel7, R.id.rel8);
        assertEquals("5678", PrefsUtils.getPref(activity, "pinLock"));
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinPadFillsDotsDeletesAndVibratesOnlyWhilePrefIsOne() {
        SettingsClass settings = settings();
        // Vibrate starts at "0", so the first key presses must not vibrate.
        PrefsUtils.putPref(settings, "vibrate", "0");
        ChanePAssClass activity = open(settings, "Change PIN", ChanePAssClass.class);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        press(activity, R.id.rel7, R.id.rel8);
        assertTrue(dot(activity, 1).isSelected());
        assertFalse(dot(activity, 2).isSelected());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        press(activity, R.id.relDelete);
        // Delete clears only the last filled dot: two digits down to one.
        assertTrue(dot(activity, 0).isSelected());
        assertFalse(dot(activity, 1).isSelected());

        // The pref is changed while this screen is open, and the next key press vibrates, so the
        // value is read when a key is pressed.
        PrefsUtils.putPref(activity, "vibrate", "1");
        press(activity, R.id.rel9);
        // The shadow reports the length of the last vibration: 50 ms for one key press.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertTrue(dot(activity, 1).isSelected());
    }
}
