/*
 * Shows the app's private media in a grid behind a PIN screen, keeping the entries in the shared
 * static list AppConstants.hiddenItems and drawing them with PrivateImageAdapter. On the first
 * visit (firstTimeKey is "0") the PIN step is skipped; otherwise PinView reports back through
 * onAuthenticationSucceeded, which hides the PIN layout and starts LoadImagesTask. LoadImagesTask
 * reads the hidden entries from GalleryDatabase, sorts them, then attaches the adapter and the
 * grid's click and multi-choice listeners. The selection lives in the adapter's selected array and
 * selectedSet, both indexed by position in hiddenItems. UnhideTask and DeleteTask walk that array,
 * and the popup menu actions use selectedPosition.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.PrivateLockModule.PinView;
import com.garrebex.quickpicgallery.PrivateLockModule.PinAuthenticationListener;

import editor.EditorConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.FileEntry;

public class PrivateFolderClass extends AppCompatActivity implements PinAuthenticationListener, PopupMenu.OnMenuItemClickListener,
        View.OnClickListener {
    /**
     * Set by the Rename, Detail and SetAs actions from the entry at selectedPosition. The rename
     * confirm listener reads its name again later to keep the original extension.
     */
    private File currentFile;
    MenuItem slideShowItem;
    MenuItem editItem;
    private boolean actionModeActive;
    private PopupWindow sortPopup;
    /**
     * Non-null only while the multi-choice action mode is open. getView shows selection overlays
     * only then, and onPause and both background tasks finish the mode through this reference.
     */
    private ActionMode actionMode;
    private TextView forgotPassText;
    private LinearLayout forgotPassLayout;
    private LinearLayout doneButton;
    private ImageView backButton;
    private EditText answerEdit;
    private TextView securityQuestionText;
    private InputMethodManager inputMethodManager;
    private LinearLayout noMediaLayout;
    private GridView gridView;
    private PrivateImageAdapter adapter;
    /**
     * Holds the popup menu built in onActionItemClicked, so the select_all case in onMenuItemClick
     * can read the title that was chosen there.
     */
    Menu menu;
    /**
     * Counts failed PIN entries for this activity instance. The forgot-password link appears when
     * the count reaches exactly 3, and nothing here resets it.
     */
    private int wrongAttempts = 0;
    /**
     * Same object as this; used as the Context inside anonymous listeners and inner tasks, where a
     * bare this would be the inner object.
     */
    PrivateFolderClass activity = this;
    /**
     * Formats the millisecond getDateTaken value for the details dialog, using English month names
     * and a 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private RelativeLayout pinLayout;
    /**
     * Set by the edit toolbar item. The next grid tap is turned into a long press that opens the
     * action mode, and then the flag is cleared.
     */
    boolean editMode = false;
    private LinearLayout lockLayout;
    private PinView pinView;
    private RelativeLayout dotLayout;
    private TextView passwordText;
    /**
     * Recomputed each time the action-mode icon menu opens; compared with selectedCount to choose
     * the "Select All" or "DeSelect" title.
     */
    int totalCount;
    private PopupWindow settingsPopup;
    MenuItem iconMenuItem;
    /**
     * Copied from the "frompinlock" intent extra. It decides whether the slide show, edit and icon
     * menu items are visible before the PIN is entered.
     */
    boolean fromPinLock = false;

    PopupMenu popupMenu;
    int selectedCount;
    /**
     * Position that the single-item popup actions (rename, edit, details, set as) act on. It is
     * kept up to date by onItemCheckedStateChanged.
     */
    int selectedPosition;

    /**
     * Filled in initViews in the same order as pinIds, so pinDots[9] is the view for digit 0.
     */
    private ImageView[] pinDots;
    // Resource IDs of the ten PIN image views (1..9, 0)
    private int[] pinIds = {
            R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
            R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0
    };

    /**
     * Makes the answer field inert and hides the keyboard. It is used when going back from the
     * forgot-password view. The keyboard is hidden through the field's window token before focus
     * is cleared.
     */
    public void disableEditing(InputMethodManager inputMethodManager, EditText editPassword) {
        editPassword.setFocusable(false);
        editPassword.setEnabled(false);
        editPassword.setFocusableInTouchMode(false);
        editPassword.setClickable(false);
        inputMethodManager.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
        editPassword.clearFocus();
    }

    /**
     * Reverse of disableEditing. SHOW_FORCED makes the keyboard appear without a tap, and
     * requestFocus comes last so typing goes straight into the field.
     */
    public void enableEditing(InputMethodManager inputMethodManager, EditText editPassword) {
        editPassword.setFocusable(true);
        editPassword.setEnabled(true);
        editPassword.setFocusableInTouchMode(true);
        editPassword.setClickable(true);
        inputMethodManager.toggleSoftInputFromWindow(
                editPassword.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);

        editPassword.requestFocus();
    }


    /**
     * Looks up the views, picks the column count from the "gridColumn" preference, and registers
     * for PIN callbacks. It must run before setupListeners and the tasks, which use these fields.
     */
    private void initViews() {
        // Initialize GridView and layouts
        gridView = findViewById(R.id.gvPrivate);
        int orientation = getResources().getConfiguration().orientation;
        String selectedColumns = PrefsUtils.getPref(activity, "gridColumn");
        // The label is mapped to a case number first. For example, "3 in portrait(5 in landscape)"
        // becomes case 1, which gives 3 columns in portrait and 5 in landscape. A label that
        // matches nothing leaves 0, no case below runs, and the grid keeps the column count from
        // its layout.
        int columnCase = 0;
        switch (selectedColumns) {
            case "3 in portrait(5 in landscape)":
                columnCase = 1;
                break;
            case "2 in portrait(4 in landscape)":
                columnCase = 2;
                break;
            case "4 in portrait(6 in landscape)":
                columnCase = 3;
                break;
            case "1(List)":
                columnCase = 4;
                break;
        }

        switch (columnCase) {
            case 1: // 3 portrait / 5 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;

            case 2: // 2 portrait / 4 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;


            case 3: // 4 portrait / 6 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;


            case 4: // 1 column (list)
                gridView.setNumColumns(1);
                break;
        }

        // Modal multiple choice makes a long press start an ActionMode. The real listener is
        // attached in LoadImagesTask.onPostExecute, once an adapter exists.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        // setNestedScrollingEnabled exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        noMediaLayout = findViewById(R.id.rlNoMedia);

        pinLayout = findViewById(R.id.rlPin);
        lockLayout = findViewById(R.id.layoutLock);
        pinView = findViewById(R.id.pinView);
        dotLayout = findViewById(R.id.relDot);

        // Registers this activity as the PinAuthenticationListener, so PinView calls
        // onAuthenticationSucceeded or onAuthenticationFailed after each entry.
        pinView.setModeAuthenticate(this);

        forgotPassText = findViewById(R.id.txtForgetPass);
        forgotPassLayout = findViewById(R.id.layoutForgotPass);
        doneButton = findViewById(R.id.btnDone);
        backButton = findViewById(R.id.btnBack);
        answerEdit = findViewById(R.id.edtPass);
        securityQuestionText = findViewById(R.id.edtQue);
        passwordText = findViewById(R.id.txtPass);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The question comes from the "securityQue" preference. The typed answer is checked
        // against "securityAns" in the done button listener.
        securityQuestionText.setText(PrefsUtils.getPref(activity,"securityQue"));
        //set image views
        pinDots = new ImageView[10];
        for (int i = 0; i < 10; i++) {
            pinDots[i] = findViewById(pinIds[i]);
        }

    }
    /**
     * Sets the title to "Private" and shows a back arrow. Taps on the arrow arrive in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar(){
        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Private");
    }
    /**
     * Wires the forgot-password flow. The link swaps the PIN view for the security question view,
     * back swaps it back, and done checks the answer.
     */
    private void setupListeners(){
        // The dot row starts invisible. Only PinView's own input is shown at first.
        dotLayout.setVisibility(View.INVISIBLE);
        forgotPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                forgotPassText.setVisibility(View.GONE);
                enableEditing(inputMethodManager, answerEdit);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);
                forgotPassText.setVisibility(View.VISIBLE);
                disableEditing(inputMethodManager, answerEdit);
            }
        });
        // The comparison is exact and case-sensitive. On a match the stored "pinLock" value is
        // shown in passwordText. The field is cleared in both cases, so a wrong answer must be
        // typed again.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = PrefsUtils.getPref(activity,"pinLock");
                if(answerEdit.getText().toString().equals(PrefsUtils.getPref(activity,"securityAns"))){
                    passwordText.setText("Your password is :- "+password);
                    answerEdit.setText("");
                } else {
                    answerEdit.setText("");
                    Toast.makeText(activity, "Enter ", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * Recomputes the column count for the new orientation from the same preference. Its case
     * numbers differ from initViews (0 is the list, 1 is 2/4, 2 is 3/5), but each label gives the
     * same column counts in both places. An unknown label leaves -1, and the grid is left
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        String selectedColumns = PrefsUtils.getPref(activity, "gridColumn");
        int columnCase = -1;
        switch (selectedColumns) {
            case "2 in portrait(4 in landscape)":
                columnCase = 1;
                break;
            case "3 in portrait(5 in landscape)":
                columnCase = 2;
                break;
            case "4 in portrait(6 in landscape)":
                columnCase = 3;
                break;
            case "1(List)":
                columnCase = 0;
                break;
        }

        switch (columnCase) {
            case 1: // 2 portrait / 4 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;

            case 2: // 3 portrait / 5 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;


            case 3: // 4 portrait / 6 landscape
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;


            case 0: // 1 column (list)
                gridView.setNumColumns(1);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.private_layout);
        // The "frompinlock" extra controls the toolbar items through fromPinLock; a missing key
        // reads as false.
        Bundle extras = getIntent().getExtras();
        boolean frompinlock = extras.getBoolean("frompinlock");
        if (frompinlock) {
            fromPinLock = true;
        } else {
            fromPinLock = false;
        }

        // Initialize views
        initViews();

        // Setup Toolbar
       setupToolbar();
        // Setup listeners
        setupListeners();
        //Native Ad
        initNativeAd();
    // "0" marks the first visit. The PIN screen is skipped, the flag is set to "1" so later visits
    // show the PIN, and images load right away. Otherwise loading waits for
    // onAuthenticationSucceeded.
    if(PrefsUtils.getPref(activity, AppConstants.firstTimeKey).equals("0")){
        pinLayout.setVisibility(View.GONE);
        PrefsUtils.putPref(activity,AppConstants.firstTimeKey,"1");
        loadPrivateImages();
    }else {
        pinLayout.setVisibility(View.VISIBLE);
    }

    }

    /**
     * Each call starts a new LoadImagesTask, which clears and then replaces the shared hiddenItems
     * list.
     */
    private void loadPrivateImages() {
        Log.i("Gallery", "PrivateFragment Loading");
        new LoadImagesTask().execute();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Handled ids other than home break out and fall through to super. Unknown ids return false
     * without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_edit:
                // The next tap on a grid item is turned into a long press, which enters selection
                // mode; see the item click listener in LoadImagesTask.
                editMode = true;
                break;
            case R.id.menu_slide_show:

                // The slide show always starts from position 0 of the shared list.
                Intent i = new Intent(activity, SlideShowPrivateImageActivity.class);
                i.putExtra(AppConstants.positionKey, 0);
                startActivity(i);
                break;
            // Builds a popup whose Sort and Setting rows are routed to this activity's onClick.
            // While it is shown, the window alpha is lowered to 0.7, and the dismiss listener sets
            // it back to 1.0.
            case R.id.icon_menu:
                View anchorView = activity.findViewById(R.id.icon_menu);
                LayoutInflater inflater = LayoutInflater.from(activity);

                View menuView = inflater.inflate(R.layout.menu_setting_dialog, null);
                View sortTextView = menuView.findViewById(R.id.Sort);

                sortTextView.setOnClickListener(this);

                View settingTextView = menuView.findViewById(R.id.Setting);
                settingTextView.setOnClickListener(this);

                Window window = activity.getWindow();

                settingsPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f; // Reset alpha to 1.0
                        window.setAttributes(params);
                    }
                });

               // GalleryUtils.calculatePopupPosition returns x and y for the popup next to the
               // icon. With TOP | START gravity they are offsets from the window's top-left
               // corner.
               int[] popupPosition = GalleryUtils.calculatePopupPosition(anchorView.findViewById(R.id.icon_menu),menuView);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f; // Set alpha to make the background dim
                window.setAttributes(params);
                settingsPopup.showAtLocation(menuView, Gravity.TOP | Gravity.START, popupPosition[0], popupPosition[1]);
               break;
            default:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sort_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Caches the three items so onAuthenticationSucceeded can show them later. That callback
     * therefore relies on this method having run first. The items start hidden unless the activity
     * was opened with frompinlock.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        slideShowItem = menu.findItem(R.id.menu_slide_show);
        editItem = menu.findItem(R.id.menu_edit);
        iconMenuItem = menu.findItem(R.id.icon_menu);

        if (fromPinLock) {
            slideShowItem.setVisible(true);
            editItem.setVisible(true);
            iconMenuItem.setVisible(true);

        } else {
            slideShowItem.setVisible(false);
            editItem.setVisible(false);
            iconMenuItem.setVisible(false);
        }


        return true;
    }

    /**
     * hiddenItems is a shared static list, so changes made while this activity was paused show up
     * here through notifyDataSetChanged. An empty list only shows the no-media layout; this method
     * never hides it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppConstants.hiddenItems.size() <= 0) {
            noMediaLayout.setVisibility(View.VISIBLE);
        } else {
            if (adapter != null) {


                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets PinView for the next use, reveals the toolbar items cached in onPrepareOptionsMenu,
     * and only then loads the private images.
     */
    @Override
    public void onAuthenticationSucceeded() {
        pinView.reset();
        pinLayout.setVisibility(View.GONE);
        slideShowItem.setVisible(true);
        editItem.setVisible(true);
        iconMenuItem.setVisible(true);
        loadPrivateImages();
    }

    @Override
    public void onAuthenticationFailed() {
        wrongAttempts++;
        // The test is == rather than >=, so the link is shown once, on the third failure, and
        // stays visible after that.
        if (wrongAttempts == 3) {
            forgotPassText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the private entries off the UI thread, then creates the adapter and attaches the
     * grid listeners on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work, so the grid sees an empty list
            // until the reload finishes.
            AppConstants.hiddenItems.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                GalleryDatabase dbHelper = new GalleryDatabase(activity);
                // Replaces the shared list reference with the database result, then sorts it by
                // the stored "privatesortType". Any exception is only printed, so onPostExecute
                // still runs with whatever list is there.
                AppConstants.hiddenItems = dbHelper.getHidden();
                dbHelper.close();
                GalleryUtils.sortPrivate(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null result falls back to an empty list and the no-media view. Otherwise a fresh
            // adapter is created on every load and the listeners are attached again.
            if (AppConstants.hiddenItems != null) {

                adapter = new PrivateImageAdapter(activity);
                gridView.setAdapter(adapter);
                noMediaLayout.setVisibility(AppConstants.hiddenItems.size() > 0 ? View.GONE : View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In edit mode the tap is replayed as a long press through AbsListView's
                        // non-public performLongPress, which starts the modal action mode on this
                        // item. adapter.getItem returns the position itself, so the position is
                        // passed as the id. Reflection failures are only printed, and editMode is
                        // cleared either way, so each edit request converts exactly one tap.
                        if (editMode) {
                            try {
                                // Use reflection to call the private performLongPress method
                                Method performLongPressMethod = AbsListView.class.getDeclaredMethod(
                                        "performLongPress", View.class, int.class, long.class);
                                performLongPressMethod.setAccessible(true);
                                performLongPressMethod.invoke(gridView, view, position,
                                        adapter.getItem(position)); // Pass item ID

                                // Reset touch mode and pressed states
                                Field mTouchModeField = AbsListView.class.getDeclaredField("mTouchMode");
                                mTouchModeField.setAccessible(true);
                                mTouchModeField.setInt(gridView, -1); // AbsListView.TOUCH_MODE_REST
                                gridView.setPressed(false);
                                view.setPressed(false);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            editMode = false;
                        } else {
                            // Outside edit mode a tap opens the full-screen viewer at the tapped
                            // position in hiddenItems.
                            Intent i = new Intent(activity, PrivateImageShowClass.class);
                            i.putExtra(AppConstants.positionKey, position);
                            startActivity(i);
                        }
                    }
                });

                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.icon_menu:
                                final View anchorView = activity.findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(activity, anchorView);
                                popupMenu.setOnMenuItemClickListener(PrivateFolderClass.this);
                                popupMenu.inflate(R.menu.private_menu_list);
                                // The title is chosen from the counts. For example, with 5 items
                                // and 3 selected it reads "Select All"; with 5 of 5 selected it
                                // reads "DeSelect". onMenuItemClick reads this title to decide
                                // what select_all does.
                                totalCount = adapter.getCount();
                                selectedCount = adapter.selectedSet.size();
                                menu = popupMenu.getMenu();
                                if (selectedCount < totalCount) {
                                    menu.findItem(R.id.select_all).setTitle("Select All");
                                } else if (selectedCount == totalCount) {
                                    menu.findItem(R.id.select_all).setTitle("DeSelect");
                                }

                                // Rename, edit, details and set-as act on the single
                                // selectedPosition, so they are hidden when more than one item is
                                // checked.
                                if (gridView.getCheckedItemCount() > 1) {
                                    menu.findItem(R.id.Edit_item).setVisible(false);
                                    menu.findItem(R.id.Detail).setVisible(false);
                                    menu.findItem(R.id.Rename).setVisible(false);
                                    menu.findItem(R.id.SetAs).setVisible(false);
                                }
                                popupMenu.show();
                                break;


                            case R.id.menu_public:
                                (new UnhideTask()).execute();
                                break;

                            case R.id.menu_delete:
                                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                                deleteDialog.setContentView(R.layout.delete_dialog);

                                TextView cancelDeleteBtn = deleteDialog.findViewById(R.id.txtDialogCancel);
                                TextView okDeleteBtn = deleteDialog.findViewById(R.id.txtDialogConfirm);
                                TextView deleteTitle = deleteDialog.findViewById(R.id.txtWarning);
                                // The count comes from the grid's checked items. The OK button
                                // dismisses the dialog before starting DeleteTask, which shows its
                                // own progress dialog.
                                deleteTitle.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");
                                cancelDeleteBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialogSafely(deleteDialog);
                                    }
                                });

                                okDeleteBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtils.dismissDialogSafely(deleteDialog);
                                        (new DeleteTask()).execute();
                                    }
                                });

                                deleteDialog.show();
                                break;

                            default:
                                return false;
                        }

                        return true;
                    }


                    // initSelection sizes the selected array to the current list length. It must
                    // run here because onItemCheckedStateChanged and getView index into that array
                    // as soon as the mode is open.
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        actionMode = mode;
                        actionModeActive = true;
                        adapter.initSelection();
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.private_options, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false reports that the menu was not changed.
                        return false;
                    }

                    // Clears both selection structures and drops the mode reference. getView then
                    // draws no overlays, and onPause and the tasks see no mode to finish.
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        for (int i = 0; i < adapter.selected.length; i++) {
                            adapter.selected[i] = false;
                        }
                        adapter.clearSelection();
                        actionMode = null;

                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                        // The title shows checked over total, for example "2 / 10".
                        mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                        adapter.setItemSelected(position, checked);
                        // On a check the new position becomes current. On an uncheck the lowest
                        // still-selected position is used, because SparseBooleanArray keeps its
                        // keys in ascending order. For example, with 4 and 7 checked, unchecking 7
                        // gives keyAt(0) = 4. If nothing is left, the unchecked position is kept.
                        selectedPosition = checked || adapter.selectedSet.size() == 0 ? position : adapter.selectedSet.keyAt(0);
                    }
                });
            } else {
                AppConstants.hiddenItems = new ArrayList<>();
                AppConstants.hiddenItems.clear();
                noMediaLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Moves the selected entries back to their original locations. It copies each one, and only
     * after the copy is confirmed does it drop the database row, rescan the restored file and
     * delete the hidden copy.
     */
    private class UnhideTask extends AsyncTask<Void, Void, String> {

        Dialog progressDialog;
        GalleryDatabase dbHelper;
        /**
         * Entries are collected here and removed from hiddenItems only in onPostExecute. The list
         * is not shrunk during the loop, so the selected indices stay aligned with it.
         */
        ArrayList<FileEntry> removedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database helper and the non-cancelable progress dialog are created on the UI
            // thread before the loop starts.
            dbHelper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Walks the selected array from the end. Each index refers to hiddenItems as it
                // was when the action mode opened.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {

                    if (adapter.selected[i]) {
                        try {
                            FileEntry entry = AppConstants.hiddenItems.get(i);
                            File currentFile = new File(entry.getPath());
                            File newFile = new File(entry.getOriginalPath());

                            // An entry counts as restored only if copyFile reports success and the
                            // target file exists. Otherwise its row and hidden copy are left as
                            // they are.
                            if (GalleryUtils.copyFile(currentFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                                if (newFile.exists()) {

                                    dbHelper.removeHidden(entry.getId());
                                    GalleryUtils.scanMediaFile(activity, newFile);
                                    GalleryUtils.deleteFile(activity, entry);
                                    removedItems.add(entry);

                                }
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dbHelper.close();
            // removeAll runs even when the result is null, so entries already handled before an
            // abort still leave the list. Finishing the action mode then clears the selection
            // through onDestroyActionMode.
            AppConstants.hiddenItems.removeAll(removedItems);
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }

            if ("success".equalsIgnoreCase(result)) {
                try {
                    if (AppConstants.hiddenItems.size() <= 0) {
                        noMediaLayout.setVisibility(View.VISIBLE);
                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }

    }

    /**
     * Permanently removes the selected entries. The database row is dropped only when
     * GalleryUtils.deleteFile reports success for that entry.
     */
    private class DeleteTask extends AsyncTask<Void, Void, String> {

        Dialog progressDialog;
        GalleryDatabase dbHelper;
        ArrayList<FileEntry> removedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Same reverse walk over the selected array as UnhideTask. It relies on
                // hiddenItems keeping its order until onPostExecute removes the entries.
                for (int i = adapter.selected.length - 1; i >= 0; i--) {

                    if (adapter.selected[i]) {
                        try {
                            FileEntry entry = AppConstants.hiddenItems.get(i);
                            if (GalleryUtils.deleteFile(activity, entry)) {
                                dbHelper.removeHidden(entry.getId());
                                removedItems.add(entry);
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }

                    }
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dbHelper.close();
            // Successful deletions leave the shared list even when a later exception makes the
            // result null. The action mode is finished after the progress dialog is dismissed.
            AppConstants.hiddenItems.removeAll(removedItems);
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }

            if ("success".equalsIgnoreCase(result)) {
                try {
                    if (AppConstants.hiddenItems.size() <= 0) {
                        noMediaLayout.setVisibility(View.VISIBLE);
                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws hiddenItems and tracks the selection twice: selected is a boolean per position, read
     * by the tasks and getView, while selectedSet holds only the checked positions, for counting
     * and for finding the first one.
     */
    private class PrivateImageAdapter extends BaseAdapter {

        Context context;
        public boolean[] selected;
        /**
         * Created in initSelection, so clearSelection and setItemSelected must not be called
         * before the action mode has opened once.
         */
        private SparseBooleanArray selectedSet;

        public PrivateImageAdapter(Context c) {
            context = c;
        }

        public void clearSelection() {
            selectedSet.clear();
            notifyDataSetChanged();
        }

        /**
         * The id argument is a list position. A check is put into selectedSet and an uncheck is
         * deleted from it, so its size always equals the number checked.
         */
        public void setItemSelected(int id, boolean selected) {
            this.selected[id] = selected;
            if (selected)
                selectedSet.put(id, selected);
            else
                selectedSet.delete(id);
            notifyDataSetChanged();
        }

        /**
         * Creates new structures sized to the current list, so a selection from an earlier mode
         * does not carry over.
         */
        public void initSelection() {
            selected = new boolean[AppConstants.hiddenItems.size()];
            selectedSet = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppConstants.hiddenItems.size();
        }

        /**
         * Returns the position itself. The item click listener passes it as the long-press id.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses rows through ViewHolder, showing a selection overlay and, for videos, a play icon
         * over a 250 by 250 Glide thumbnail of the hidden file.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {

                // Inflating with a null parent means the row's root layout parameters from XML are
                // not applied.
                view = LayoutInflater.from(context).inflate(R.layout.image_private_adapter, null);

                holder = new ViewHolder();
                holder.thumbnail = view.findViewById(R.id.imgView);
                holder.videoIcon = view.findViewById(R.id.imgVideo);
                holder.selectedOverlay = view.findViewById(R.id.llSelected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // With an empty list nothing is bound, and the recycled view is returned as it is.
            if (AppConstants.hiddenItems.size() > 0) {


                // selected is read only while actionMode is set, and that is the case only after
                // initSelection has created the array.
                if (actionMode != null && selected[pos]) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
                // Media type 3 is a video
                if (AppConstants.hiddenItems.get(pos).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(AppConstants.hiddenItems.get(pos).getPath()).apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250)).into(holder.thumbnail);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);


                    Glide.with(context).load(AppConstants.hiddenItems.get(pos).getPath()).apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250)).into(holder.thumbnail);
                }
            }
            return view;
        }

        public class ViewHolder {

            ImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
        }
    }

    /**
     * Always returns false after handling the item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handle popup menu item clicks here
        switch (item.getItemId()) {
            // Prefills the dialog with the original file name without its extension. For example,
            // "IMG_01.jpg" shows "IMG_01", and "a.b.png" shows "a.b" because only the last dot
            // counts. A name with no dot is shown whole, and the cursor is placed at the end.
            case R.id.Rename:
                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView cancelRenameBtn = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                TextView okRenameBtn = renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText imgName = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppConstants.hiddenItems.get(selectedPosition).getOriginalPath());
                    final String filenameWithoutExtension = currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(0, currentFile.getName().lastIndexOf(".")) : currentFile.getName();
                    imgName.setText(filenameWithoutExtension);
                    imgName.setSelection(filenameWithoutExtension.length());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelRenameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(renameDialog);
                    }
                });

                // An empty name shows an error on the field. Otherwise the old extension is
                // appended, so "Beach" becomes "Beach.jpg". On a non-null path the entry's
                // original path is updated, so unhiding it later restores the new name. A null
                // path asks for a different name.
                okRenameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String newName = imgName.getText().toString();
                            if (newName.isEmpty()) {
                                imgName.requestFocus();
                                imgName.setError("Image name can not be empty!");
                            } else {
                                String newFilePath = GalleryUtils.copyMediaFile(activity, AppConstants.hiddenItems.get(selectedPosition), newName + (currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()) : ""));
                                if (newFilePath != null) {
                                    AppConstants.hiddenItems.get(selectedPosition).setOriginalPath(newFilePath);
                                    imgName.setText(new File(newFilePath).getName());
                                    DialogUtils.dismissDialogSafely(renameDialog);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                renameDialog.show();
                break;
            // Only non-video entries are opened in the editor, which receives the hidden file's
            // path.
            case R.id.Edit_item:
                if (AppConstants.hiddenItems.get(selectedPosition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    try {
                        Intent i = new Intent(activity, PhotoEditingClass.class);
                        i.putExtra(EditorConstants.IMAGE_PATH, AppConstants.hiddenItems.get(selectedPosition).getPath());
                        startActivity(i);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("Editmessage", e.getMessage());
                    }
                } else {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                }
                break;
            // Shows the name from the original path, and the date, size, pixel size and location
            // of the hidden file.
            case R.id.Detail:
                final Dialog detailsDialog = new Dialog(activity, R.style.CustomDialog);
                detailsDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    currentFile = new File(AppConstants.hiddenItems.get(selectedPosition).getPath());
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                    // and allocates no bitmap.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(AppConstants.hiddenItems.get(selectedPosition).getPath(), bmOptions);


                    TextView imgNameInfo = (TextView) detailsDialog.findViewById(R.id.txtTitle);
                    File f = new File(AppConstants.hiddenItems.get(selectedPosition).getOriginalPath());
                    String fName = f.getName();
                    imgNameInfo.setText(fName);
                    TextView imgDate = (TextView) detailsDialog.findViewById(R.id.txtTime);
                    Date currentDate = new Date(AppConstants.hiddenItems.get(selectedPosition).getDateTaken());
                    String lastModified = dateFormat.format(currentDate);
                    imgDate.setText(lastModified);


                    TextView imgSize = detailsDialog.findViewById(R.id.txtSize);
                    imgSize.setText(GalleryUtils.formatFileSize(currentFile.length()));

                    TextView imgWidth = detailsDialog.findViewById(R.id.txtWidth);
                    imgWidth.setText("" + bmOptions.outWidth);

                    TextView imgHeight = detailsDialog.findViewById(R.id.txtHeight);
                    imgHeight.setText("" + bmOptions.outHeight);

                    TextView imgPath = detailsDialog.findViewById(R.id.txtPath);
                    imgPath.setText(currentFile.getAbsolutePath());

                    // The width and height rows are hidden for videos, since their pixel size is
                    // not shown.
                    if (AppConstants.hiddenItems.get(selectedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailsDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailsDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                detailsDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(detailsDialog);
                    }
                });

                detailsDialog.show();
                break;
            // Offers the hidden file to other apps as an image, through a content URI from the
            // FileProvider whose authority is the package name plus ".provider". Read permission
            // on that URI is granted to the receiving app.
            case R.id.SetAs:
                try {
                    currentFile = new File(AppConstants.hiddenItems.get(selectedPosition).getPath());
                    Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    shareIntent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", currentFile), "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(shareIntent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Relies on the title set when the popup was built: "DeSelect" unchecks every
            // position, and any other title checks them all. setItemChecked goes through
            // onItemCheckedStateChanged, which keeps selectedSet and the title count in step.
            case R.id.select_all:
                if (menu.findItem(R.id.select_all).getTitle() != "Select All"
                        && menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < adapter.selected.length; i++) {
                        adapter.selected[i] = false;
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < adapter.selected.length; i++) {
                        adapter.selected[i] = true;
                        gridView.setItemChecked(i, true);
                    }
                }

        }
        return false;
    }

    /**
     * Loads a banner into native_ad_container, passing the application context rather than the
     * activity.
     */
    public void initNativeAd() {
        GalleryUtils.loadBannerAd(getApplicationContext(), (LinearLayout) findViewById(R.id.native_ad_container));

    }

    /**
     * Handles the two rows of the settings popup; settingsPopup exists by then because this
     * listener is attached only when that popup is built.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Setting) {
            startActivity(new Intent(activity,SettingsClass.class));
            if (settingsPopup.isShowing()) {
                settingsPopup.dismiss();
            }
        } else if (id == R.id.Sort) {
            // Closes the settings popup and opens the sort popup below the icon, with the same
            // dim-and-restore of window alpha.
            View anchorView = activity.findViewById(R.id.icon_menu);
            LayoutInflater inflater = LayoutInflater.from(activity);

            View popupView = inflater.inflate(R.layout.menu_sorting_popup_dialog, null);

            if (settingsPopup.isShowing()) {
                settingsPopup.dismiss();  // Dismiss the first PopupWindow
            }

            final Window window = activity.getWindow();

             sortPopup = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            sortPopup.setFocusable(true);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sortPopup.showAsDropDown(anchorView, -5,0);
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.alpha = 1.0f; // Reset alpha to 1.0
                    window.setAttributes(params);
                }
            });

            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.7f; // Set alpha to make the background dim
            window.setAttributes(params);

            RadioGroup rg = popupView.findViewById(R.id.rgSortType);
            // Pre-checks the radio button whose label matches the stored "privatesortType". The
            // strings must match the button labels exactly, ignoring case, including "Time
            // desc(Z-A)" without a space.
            String sortType = PrefsUtils.getPref(activity, "privatesortType");
            if (sortType.equalsIgnoreCase("Name asc (A-Z)")) {
                rg.check(R.id.rbTitleasc);
            } else if (sortType.equalsIgnoreCase("Name desc (Z-A)")) {
                rg.check(R.id.rbTitledesc);
            } else if (sortType.equalsIgnoreCase("Time asc (A-Z)")) {
                rg.check(R.id.rbTimeasc);
            } else if (sortType.equalsIgnoreCase("Time desc(Z-A)")) {
                rg.check(R.id.rbTimedesc);
            } else if (sortType.equalsIgnoreCase("Size asc (A-Z)")) {
                rg.check(R.id.rbsizeasc);
            } else if (sortType.equalsIgnoreCase("Size desc (Z-A)")) {
                rg.check(R.id.rbsizedesc);
            }

            RadioButton rbTitleasc = (RadioButton) popupView.findViewById(R.id.rbTitleasc);
            RadioButton rbTitledesc = (RadioButton) popupView.findViewById(R.id.rbTitledesc);
            RadioButton rbTimeasc = (RadioButton) popupView.findViewById(R.id.rbTimeasc);
            RadioButton rbTimedesc = (RadioButton) popupView.findViewById(R.id.rbTimedesc);
            RadioButton rbsizeasc = (RadioButton) popupView.findViewById(R.id.rbsizeasc);
            RadioButton rbsizedesc = (RadioButton) popupView.findViewById(R.id.rbsizedesc);

            // Each button stores its own label as the sort preference, re-sorts the shared list
            // through GalleryUtils.sortPrivate, closes the popup and redraws the grid.
            rbTitleasc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbTitleasc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            rbTitledesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbTitledesc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            rbTimeasc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbTimeasc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            rbTimedesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbTimedesc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            rbsizeasc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbsizeasc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            rbsizedesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putPref(activity, "privatesortType", String.valueOf(rbsizedesc.getText()));
                    GalleryUtils.sortPrivate(activity);
                    sortPopup.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Finishing the action mode here clears the selection, so the position indices are not reused
     * after the shared list may have changed while away.
     */
    @Override
    public void onPause() {
        super.onPause();


        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
