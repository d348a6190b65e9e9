/*
 * Runs the photo editor and its crop screen on a real 40x30 JPEG and checks pixels, not just
 * views. setUp resets Fixtures and Glide and writes the two-colour picture, and editor() opens
 * PhotoEditingClass on it and waits for the image. openCrop() taps the Crop control and builds
 * ImageCroppingClass from the intent it sent. done() presses Done there and returnCrop() hands the
 * result back to the editor. The cropped picture travels through the static
 * AppConstants.croppedBitmap, and NATIVE graphics mode makes drawing, encoding and decoding
 * produce real pixels.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static com.garrebex.quickpicgallery.Fixtures.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import constants.AppConstants;
import editor.EditorConstants;
import me.angrybyte.numberpicker.view.ActualNumberPicker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditingClassTest {
    private File picture;

    /** A 40x30 JPEG, red on the left half and blue on the right. */
    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // Glide keeps one instance per process, so tearing it down drops anything an earlier test
        // left in it.
        Glide.tearDown();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap first. The clip then limits the red fill to x 0 to 19, so
        // the left half is red and the right half blue.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 20, 30);
        canvas.drawColor(Color.RED);
        picture = new File(Fixtures.folder("Camera"), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 keeps JPEG losses small enough for assertNear's tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Equal colours but for JPEG's small losses. */
    private static void assertNear(int expected, int actual) {
        // Checks the blue, green and red bytes (shifts 0, 8, 16), each within 40; alpha is not
        // compared. For example, expected red 0xFFFF0000 accepts 0xFFF80A05, since every channel
        // is within 40.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(String.format("%08x", actual), expected >> shift & 0xFF, actual >> shift & 0xFF, 40);
        }
    }

    private PhotoEditingClass editor() throws InterruptedException {
        Intent intent = new Intent().putExtra(EditorConstants.IMAGE_PATH, picture.getAbsolutePath());
        PhotoEditingClass editor = Robolectric.buildActivity(PhotoEditingClass.class, intent).setup().get();
        // The picture loads off the main thread, so the editor is usable only once imgEditing
        // holds a drawable.
        waitFor(() -> shown(editor) != null);
        return editor;
    }

    private static Bitmap shown(Activity editor) {
        // Null until the picture is set; otherwise the cast takes the drawable as a
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgEditing)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // Works only for laid-out positions, since findViewHolderForAdapterPosition returns null
        // for the others.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted, such as a redraw of the picture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Crop in the control strip and opens the crop screen it asked for, with the picture loaded. */
    private ImageCroppingClass openCrop(PhotoEditingClass editor) throws InterruptedException {
        // A second tap within the double-tap time would count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Control 0 is Crop. The tap is sent as down and up touch events 50 ms apart at its
        // centre, through the RecyclerView.
        View control = row(editor, R.id.recyclerViewControl, 0);
        float x = control.getLeft() + control.getWidth() / 2f, y = control.getTop() + control.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        RecyclerView controls = editor.findViewById(R.id.recyclerViewControl);
        controls.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        controls.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The editor asks for a result, and the intent names the picture's path as the source.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(picture.getAbsolutePath(), intent.getStringExtra(AppConstants.sourcePathKey));
        ImageCroppingClass crop = Robolectric.buildActivity(ImageCroppingClass.class, intent).setup().get();
        View view = crop.findViewById(R.id.cropImageView);
        // The crop view is drawn into a bitmap until its centre pixel is no longer 0, fully
        // transparent, which shows that the picture has loaded.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            view.draw(new Canvas(drawn));
            return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2) != 0;
        });
        return crop;
    }

    /** Presses Done on the crop screen; the cropped picture, or null when none came back. */
    private static Bitmap done(ImageCroppingClass crop) {
        shadowOf(crop).clickMenuItem(R.id.menu_done);
        shadowOf(Looper.getMainLooper()).idle();
        // Requires both finishing and RESULT_OK, so a failed crop returns null even if
        // croppedBitmap still holds an earlier result.
        return crop.isFinishing() && shadowOf(crop).getResultCode() == Activity.RESULT_OK ? AppConstants.croppedBitmap : null;
    }

    private static void returnCrop(PhotoEditingClass editor, ImageCroppingClass crop) {
        // Delivers the crop screen's result code to the editor with no data intent; the picture
        // itself comes through croppedBitmap.
        shadowOf(editor).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPictureFiltersAndControls() throws Exception {
        PhotoEditingClass editor = editor();
        assertEquals(40, shown(editor).getWidth());
        // Pixel (5,15) lies in the red half and (35,15) in the blue half.
        assertNear(Color.RED, shown(editor).getPixel(5, 15));
        assertNear(Color.BLUE, shown(editor).getPixel(35, 15));
        RecyclerView filters = editor.findViewById(R.id.recyclerViewFilter);
        // Six filters with Normal first, while the control strip starts with Crop.
        assertEquals(6, filters.getAdapter().getItemCount());
        assertEquals("Normal", ((TextView) row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.txtName)).getText());
        assertEquals("Crop", ((TextView) row(editor, R.id.recyclerViewControl, 0).findViewById(R.id.txtName)).getText());
    }

    @Test
    public void filterChangesPixelsAndMovesHighlightNormalRestores() throws Exception {
        PhotoEditingClass editor = editor();
        Bitmap original = shown(editor);
        // Filter 3 maps red to cyan and blue to yellow, each channel becoming 255 minus itself.
        // The chosen filter's border shows and Normal's is hidden.
        click(row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.imgFilter));
        assertNear(Color.CYAN, shown(editor).getPixel(5, 15));
        assertNear(Color.YELLOW, shown(editor).getPixel(35, 15));
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.border).getVisibility());
        assertEquals(View.INVISIBLE, row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.border).getVisibility());

        // Normal brings back exactly the first bitmap, compared with sameAs.
        click(row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.imgFilter));
        assertTrue(original.sameAs(shown(editor)));
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.border).getVisibility());
    }

    @Test
    public void cropRatiosFlipRotateAngleDoneAndBack() throws Exception {
        PhotoEditingClass editor = editor();
        ImageCroppingClass crop = openCrop(editor);
        // Ratio 1 gives a square crop and ratio 4 a 16:9 one, within 0.01.
        click(row(crop, R.id.recyclerViewCrop, 1).findViewById(R.id.border));
        Bitmap square = done(crop);
        assertEquals(square.getWidth(), square.getHeight());
        click(row(crop, R.id.recyclerViewCrop, 4).findViewById(R.id.border));
        Bitmap wide = done(crop);
        assertEquals(16 / 9f, wide.getWidth() / (float) wide.getHeight(), 0.01);

        // Free (ratio 0) keeps the picture's own 4:3 shape, as in 40 by 30, and its left edge
        // stays red.
        click(row(crop, R.id.recyclerViewCrop, 0).findViewById(R.id.border));
        Bitmap free = done(crop);
        assertEquals(4 / 3f, free.getWidth() / (float) free.getHeight(), 0.01);
        assertNear(Color.RED, free.getPixel(1, free.getHeight() / 2));

        // Flip mirrors left and right, so blue now sits at the left edge and red at the right.
        click(crop.findViewById(R.id.flipImage));
        Bitmap flipped = done(crop);
        assertNear(Color.BLUE, flipped.getPixel(1, flipped.getHeight() / 2));
        assertNear(Color.RED, flipped.getPixel(flipped.getWidth() - 2, flipped.getHeight() / 2));

        // Rotate turns the flipped picture a quarter turn, swapping width and height and putting
        // blue along the top.
        click(crop.findViewById(R.id.rotateImage));
        Bitmap turned = done(crop);
        assertEquals(free.getWidth(), turned.getHeight());
        assertEquals(free.getHeight(), turned.getWidth());
        assertNear(Color.BLUE, turned.getPixel(turned.getWidth() / 2, 1));

        ((ActualNumberPicker) crop.findViewById(R.id.angleImage)).setValue(45);
        Bitmap tilted = done(crop);
        assertEquals((free.getWidth() + free.getHeight()) / Math.sqrt(2), tilted.getWidth(), 2);

        returnCrop(editor, crop);
        assertTrue(tilted.sameAs(shown(editor)));

        // Back instead of Done cancels and clears croppedBitmap, and the editor keeps showing the
        // tilted picture.
        ImageCroppingClass back = openCrop(editor);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(AppConstants.croppedBitmap);
        returnCrop(editor, back);
        assertTrue(tilted.sameAs(shown(editor)));
    }

    @Test
    public void doneSavesEditedPictureAsNewJpegAndKeepsOriginal() throws Exception {
        // The original bytes are kept to show that the source file is left untouched.
        byte[] before = Files.readAllBytes(picture.toPath());
        PhotoEditingClass editor = editor();
        click(row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.imgFilter));
        ImageCroppingClass crop = openCrop(editor);
        click(row(crop, R.id.recyclerViewCrop, 1).findViewById(R.id.border));
        done(crop);
        returnCrop(editor, crop);

        // Done saves one new JPEG in the gallery directory with both the filter and the square
        // crop, then finishes the editor.
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        File[] saved = GalleryUtils.getGalleryDirectory().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        assertNear(Color.CYAN, bitmap.getPixel(2, bitmap.getHeight() / 2));
        assertNear(Color.YELLOW, bitmap.getPixel(bitmap.getWidth() - 3, bitmap.getHeight() / 2));
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
        assertTrue(editor.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // After a reload, the saved file is the newest media item. ModelUtils.AppConstants is
        // named in full because constants.AppConstants is the one imported here.
        GalleryUtils.loadMedia(editor);
        assertEquals(saved[0].getPath(), com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(0).getPath());
    }

    @Test
    public void failedCropSaysSoAndStays() throws Exception {
        // A path with no file behind it, so flip and Done fail, show a toast and leave the screen
        // open.
        picture = new File(picture.getParent(), "missing.jpg");
        Intent intent = new Intent().putExtra(AppConstants.sourcePathKey, picture.getAbsolutePath());
        ImageCroppingClass crop = Robolectric.buildActivity(ImageCroppingClass.class, intent).setup().get();
        click(crop.findViewById(R.id.flipImage));
        assertNull(done(crop));
        assertEquals("Image crop failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }
}
