/*
 * Shows the instructions layout as a dialog without a title bar, closed by its OK button.
 * Dismissal by OK or by cancel reaches onDismiss. There it sets "isInitialized" to true in the
 * default preferences, so code that reads the flag sees the instructions as done.
 */
package in.tank.corp.proximitypro.Tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import in.tank.corp.proximitypro.R;

public class MyDialogFragment extends DialogFragment {

    // variables
    private static  Context context;

    //to create new instance of this class
    public static MyDialogFragment newInstance(Context mContext) {
        MyDialogFragment dFrag = new MyDialogFragment();
        // Static context read later in onDismiss. onCreateView sets it again for a dialog that the
        // framework restores without newInstance.
        context = mContext;
        return dFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity replaces the context from newInstance, so onDismiss reads preferences
        // through a live context.
        context = getActivity();
        View view = inflater.inflate(R.layout.instructions, container);
        Button button = view.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        //to remove title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing here also leads to onDismiss, which sets the flag after a back press or
        // outside touch.
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is written only when it is not already true, which avoids a needless preference
        // write.
        if (!sharedPref.getBoolean("isInitialized", false)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isInitialized", true);
            editor.apply();
        }
    }
}
