/*
 * Lists every picture in the external MediaStore whenever the tab's view is made, and shows one of
 * them in an ImageView. galleryControl is called from gesture threads; it posts a step forward or
 * back through MainActivity.handler and redraws on the main thread. The list, the position and the
 * view are static, so they are shared by every instance and by galleryControl. Each onCreateView
 * resets them, so the display always restarts at the first picture. showPicture decodes the
 * current picture from a content stream.
 */
package in.tank.corp.proximitypro.Tabs;

import android.app.Fragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import in.tank.corp.proximitypro.MainActivity;
import in.tank.corp.proximitypro.R;

/**
 * Gallery tab. It shows the device's pictures one at a time, and galleryControl moves through them
 * from the gesture threads.
 */
public class GalleryFragment extends Fragment {

    // variables
    private static ImageView picture = null;
    /**
     * Content URIs built from each row's _ID, in the order the query returned the rows.
     */
    private static final List<Uri> pictures = new ArrayList<>();
    /**
     * Index into pictures; the modulo in galleryControl keeps it within 0 to size-1.
     */
    private static int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery, container, false);
        picture = rootView.findViewById(R.id.picture);
        TextView noPictures = rootView.findViewById(R.id.noPictures);

        // Clearing first keeps a second view creation from appending the same pictures again.
        pictures.clear();
        position = 0;
        try {
            // Only the _ID column is read; the null selection and sort order take every row in the
            // provider's order.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, null);
            while (cursor.moveToNext()) {
                pictures.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        } catch (Exception e) {
            // no storage permission yet, or no media provider: the tab shows that there are no pictures
            e.printStackTrace();
        }

        // With no pictures, showPicture is never called, since pictures.get(0) would throw on the
        // empty list.
        if (pictures.isEmpty())
            noPictures.setVisibility(View.VISIBLE);
        else
            showPicture();
        return rootView;
    }

    private static void showPicture() {
        try {
            // An exception while opening or decoding is printed and leaves the ImageView as it
            // was.
            InputStream stream = picture.getContext().getContentResolver().openInputStream(pictures.get(position));
            picture.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //to move through the pictures (1: wave next, 2: wave previous), called from the gesture threads
    public static void galleryControl(final int action) {
        // Posting keeps every change to the list, the position and the view on the main thread,
        // even though callers run on other threads.
        MainActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Action 0 or an empty list does nothing; any action other than 0 or 1 steps back.
                // With three pictures, action 2 at position 0 gives (0+2)%3 = 2, the last picture,
                // and action 1 at position 2 gives 3%3 = 0. Adding size-1 instead of subtracting 1
                // keeps the sum from going negative.
                if (pictures.isEmpty() || action == 0)
                    return;
                // Wraps around at both ends.
                position = (position + (action == 1 ? 1 : pictures.size() - 1)) % pictures.size();
                showPicture();
            }
        });
    }
}
