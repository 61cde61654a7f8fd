/*
 * Replaces MediaStore with a provider of three picture ids and gives each id's content URI a PNG
 * 10, 20 or 30 pixels wide, so the ImageView's bitmap width shows which picture is on screen. With
 * galleryKey on, waves must step through the pictures while the Gallery tab shows. On the Home tab
 * a wave must be recognised but leave the picture where it was.
 */
package in.tank.corp.proximitypro.Tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import in.tank.corp.proximitypro.AppTestBase;
import in.tank.corp.proximitypro.R;

public class GalleryTest extends AppTestBase {

    /** MediaStore with three pictures, 10, 20 and 30 pixels wide. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (int id = 1; id <= 3; id++) cursor.addRow(new Object[]{id});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void waveMovesThroughThePicturesOnlyWhileTheGalleryTabShows() throws Exception {
        // Registered under MediaStore.AUTHORITY, so GalleryFragment's query on
        // EXTERNAL_CONTENT_URI reaches this provider.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        for (int id = 1; id <= 3; id++) {
            byte[] png = png(10 * id);
            // The supplier returns a new stream for each open, because showPicture closes every
            // stream it reads.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> new ByteArrayInputStream(png));
        }
        // galleryKey must be stored before the service hears the waves.
        prefs.edit().putBoolean("galleryKey", true).commit();
        startService();
        ActionBar tabs = activity.getActionBar();
        // Selecting tab 1 sets galleryTab; executePendingTransactions performs the replace now, so
        // the picture view exists when it is looked up.
        tabs.selectTab(tabs.getTabAt(1));
        activity.getFragmentManager().executePendingTransactions();
        ImageView picture = activity.findViewById(R.id.picture);
        // The tab opens on the first picture, id 1, which is 10 pixels wide.
        assertEquals(10, width(picture));

        wave();
        // One wave steps to id 2, 20 wide, and two quick waves step back to id 1; the sleep then
        // outlasts the wave window.
        waitFor(() -> width(picture) == 20);
        wave();
        wave();
        waitFor(() -> width(picture) == 10);
        Thread.sleep(450);

        tabs.selectTab(tabs.getTabAt(0));
        activity.getFragmentManager().executePendingTransactions();
        TextView lastAction = activity.findViewById(R.id.lastAction);
        // On the Home tab the wave is reported as WaveNext, yet the detached picture view keeps
        // showing the 10-pixel bitmap.
        wave();
        waitFor(() -> lastAction.getText().toString().equals(app.getString(R.string.WaveNext)));
        assertEquals(10, width(picture));
    }

    private static int width(ImageView picture) {
        // Returns 0 when the view has no drawable, so a wait can poll before any picture has
        // loaded.
        return picture.getDrawable() == null ? 0 : ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 10-pixel-tall RGB image of the given width, encoded as PNG by the JVM's ImageIO.
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
