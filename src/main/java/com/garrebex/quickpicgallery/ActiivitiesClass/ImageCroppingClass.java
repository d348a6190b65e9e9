/*
 * Crop screen that loads the picture named by a file path extra and lets the user flip, rotate and
 * crop it, then returns the cut-out. Glide delivers a bitmap of at most about 900 by 900 into the
 * shared bitmap field, which the flip button replaces and the crop result finally overwrites. A
 * horizontal list of crop options switches the crop window between a free and a fixed aspect
 * ratio, and the row highlight is tracked in selectedOption. Tapping Done asks CropImageView for
 * an asynchronous crop. onCropImageComplete stores the result in the static
 * AppConstants.croppedBitmap and finishes with RESULT_OK.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garrebex.quickpicgallery.ModelUtils.SecurityQuestions;
import com.garrebex.quickpicgallery.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import constants.AppConstants;

import java.io.File;
import java.util.ArrayList;

import me.angrybyte.numberpicker.view.ActualNumberPicker;

import model.CropOption;

public class ImageCroppingClass extends AppCompatActivity implements me.angrybyte.numberpicker.listener.OnValueChangeListener,
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Kept as a Context for the anonymous listeners and the Glide request, where this would refer
     * to the inner object.
     */
    private Activity activity = this;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CropImageView cropImageView;
    /**
     * Null until Glide delivers the decoded picture, so the flip handler checks it; later replaced
     * by each flip and by the crop result.
     */
    private Bitmap bitmap;
    private File sourceFile;
    private CropOptionAdapter adapter;
    private ArrayList<CropOption> cropOptions = new ArrayList<>();
    /**
     * Row index of the highlighted crop option, stored as text. "0" highlights the first row,
     * which matches the free ratio set in initViews.
     */
    private String selectedOption = "0";

    private LinearLayout flipLayout, rotateLayout;
    private ActualNumberPicker anglePicker;

    /**
     * Both the system back key and the toolbar home arrow end here; the activity closes without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);

        // Drawing the system bar backgrounds without translucency is what lets the colour below
        // show; setStatusBarColor exists only from Lollipop, hence the version check.
        Window window = activity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        // The launching intent must carry the path under AppConstants.sourcePathKey; with no
        // extras bundle or no path this line throws.
        sourceFile = new File(getIntent().getExtras().getString(AppConstants.sourcePathKey));

        // Cleared first so that backing out leaves it null rather than holding an earlier crop;
        // only onCropImageComplete sets it again.
        AppConstants.croppedBitmap = null;

        // initViews must run before setupClickListeners and loadCropOptions, which use the views
        // and the RecyclerView it looks up.
        setupToolbar();
        initViews();
        setupClickListeners();

        RequestBuilder<Bitmap> bitmapRequest = Glide.with(activity).asBitmap();
        bitmapRequest.load(sourceFile);
        // The 900 by 900 target bounds the decoded size. The callback arrives later on the main
        // thread, so a tap that comes first finds bitmap still null.
        bitmapRequest.into(new SimpleTarget<Bitmap>(900, 900) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bitmap = resource;
                cropImageView.setImageBitmap(bitmap);
            }
        });

        loadCropOptions();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerViewCrop);
        // Options scroll sideways in one row.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        // Starts with a free ratio, matching the preselected row 0.
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAutoZoomEnabled(false);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        // Registers this activity for the load-error dialog and for the asynchronous crop started
        // from the Done menu item.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        flipLayout = findViewById(R.id.flipImage);
        rotateLayout = findViewById(R.id.rotateImage);

        anglePicker = findViewById(R.id.angleImage);
        // Picker changes go to onValueChanged, which sets the image angle.
        anglePicker.setListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView textView = toolbar.findViewById(R.id.txtToolbarTitle);
        textView.setText("Crop Image");
    }

    private void setupClickListeners() {
        flipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap mirrors the held bitmap again and reloads it, so two taps restore the
                // original orientation. Before the picture has loaded there is nothing to flip.
                if (bitmap != null) {
                    bitmap = flipHorizontally(bitmap);
                    cropImageView.setImageBitmap(bitmap);
                }
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image a further 90 degrees within the view; the held bitmap
                // itself is not rotated.
                cropImageView.rotateImage(90);
            }
        });
    }

    private void loadCropOptions() {
        cropOptions.clear();
        // The adapter shares this list. Row position doubles as the option index, and the click
        // handler treats position 0 as the free-ratio option.
        cropOptions = SecurityQuestions.getCropOptions();

        adapter = new CropOptionAdapter(activity, cropOptions);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onValueChanged(int previousValue, int currentValue) {
        // The picker value is applied as an absolute angle: a change to 45 shows the image at 45
        // degrees, whatever the previous value was.
        cropImageView.setRotatedDegrees(currentValue);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // The dialog cannot be cancelled, and its only button finishes the activity, so the user
        // leaves the screen once they dismiss it.
        if (error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null getError() is treated as success; anything else shows a toast and keeps the screen open
        // for another try.
        if (result.getError() == null) {

           // For an oval crop shape the rectangular result is masked to an oval; otherwise the
           // cut-out is used as returned.
           if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                bitmap = com.theartofdev.edmodo.cropper.CropImage.toOvalBitmap(result.getBitmap());
            } else {
                bitmap = result.getBitmap();
            }
            // The bitmap goes back through this static field, not the result intent, because
            // setResult passes only the code.
            AppConstants.croppedBitmap = bitmap;

            setResult(RESULT_OK);
            finish();
            System.gc();
        } else {
            Toast.makeText(ImageCroppingClass.this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scaling x by -1 mirrors the image, so in a 100-pixel-wide bitmap column 0 ends at column 99.
     * The result also replaces the field bitmap, whatever source was.
     */
    private Bitmap flipHorizontally(Bitmap source) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.done_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done starts the asynchronous crop, which ends in onCropImageComplete. The home arrow
        // behaves like back. Unhandled items return false so the framework keeps looking for a
        // handler.
        switch (item.getItemId()) {
            case R.id.menu_done:
                cropImageView.getCroppedImageAsync();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Inner adapter that draws one row per crop option and writes the outer selectedOption and
     * cropImageView when a row is tapped.
     */
    public class CropOptionAdapter extends RecyclerView.Adapter<CropOptionAdapter.CropOptionViewHolder> {

        ArrayList<CropOption> options;
        Context context;

        public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
            this.options = options;
            this.context = context;
        }

        @Override
        public CropOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CropOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.crop_adapter, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CropOptionViewHolder holder, final int position) {

            // Both branches set the colours because recycled rows keep their previous filter. With
            // selectedOption "2", row 2 is tinted colorSelected and every other row colorDefault.
            if (!selectedOption.equals("") && position == Integer.parseInt(selectedOption)) {
                holder.image.setColorFilter(ContextCompat.getColor(getApplicationContext(),AppConstants.colorSelected));
                holder.label.setTextColor(ContextCompat.getColor(getApplicationContext(),AppConstants.colorSelected));
            } else {
                holder.image.setColorFilter(ContextCompat.getColor(getApplicationContext(),AppConstants.colorDefault));
                holder.label.setTextColor(ContextCompat.getColor(getApplicationContext(),AppConstants.colorDefault));
            }

            holder.image.setImageResource(options.get(position).getImageResource());
            holder.label.setText(options.get(position).getTitle());

            holder.border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every row, so the old highlight is cleared and
                    // the new one is drawn.
                    selectedOption = String.valueOf(position);
                    notifyDataSetChanged();
                    // Row 0 frees the crop window. Any other row locks it to that option's ratio;
                    // aspectX 16 and aspectY 9, for example, hold the window at 16:9.
                    if (position == 0){
                        cropImageView.setFixedAspectRatio(false);
                    }else {
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(options.get(position).getAspectX(),options.get(position).getAspectY());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        /**
         * Holds the icon, the label and the tappable border of one option row.
         */
        public class CropOptionViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView label;
            LinearLayout border;
            public CropOptionViewHolder(View view) {
                super(view);

                image = view.findViewById(R.id.cropImage);
                label = view.findViewById(R.id.cropText);
                border = view.findViewById(R.id.border);
            }
        }
    }
}
