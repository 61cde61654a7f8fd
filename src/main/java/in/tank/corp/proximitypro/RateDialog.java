/*
 * Shows a rating dialog. It inflates the rate layout, hands its prompt view to Amplify, which
 * shows the prompt only when its own conditions are met, and removes the dialog's title bar. It
 * also sends a screen view through the tracker taken from the MainApplication instance. The title
 * must be removed here, before the dialog's content is shown.
 */
package in.tank.corp.proximitypro;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;
import com.github.stkent.amplify.tracking.Amplify;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class RateDialog extends DialogFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.rate,container);
        DefaultLayoutPromptView promptView=view.findViewById(R.id.prompt_view);
        Amplify.getSharedInstance().promptIfReady(promptView);

        //hide the title bar of the dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~RateActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }
}
