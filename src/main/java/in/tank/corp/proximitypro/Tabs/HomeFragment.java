/*
 * Shows the home tab, where a switch starts or stops MainService and a label shows the last
 * gesture. newInstance must run first, because it stores the static context that onCreateView uses
 * for preferences, resources and the service intent. onCreateView sets the static view fields.
 * Until then, updateLastAction does nothing, and after that it can update the label from any
 * thread by posting to MainActivity.handler. The "offFlag" preference keeps the switch state
 * across launches.
 */
package in.tank.corp.proximitypro.Tabs;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import in.tank.corp.proximitypro.MainActivity;
import in.tank.corp.proximitypro.MainService;
import in.tank.corp.proximitypro.R;

public class HomeFragment extends Fragment {

    // variables
    private static Context GLBContext;
    /**
     * These views are static so that updateLastAction and other classes can reach them without a
     * fragment instance; they stay null until onCreateView has run.
     */
    public static Switch mySwitch;
    /**
     * Shared by the switch listener and the help button, which reassigns both the preferences and
     * the editor.
     */
    static SharedPreferences sharedPref = null;
    static SharedPreferences.Editor editor = null;
    public static ImageView detection = null;
    public static TextView detectionText = null;
    public static TextView lastAction = null;
    ImageView helpBtn;

    //to create new instance of this class
    public static Fragment newInstance(Context context) {
        HomeFragment homeFragment = new HomeFragment();
        // Stored statically and read later from listeners and static code, so a newer call
        // replaces the context for every instance.
        GLBContext = context;
        return homeFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wrapping the activity in AppTheme makes the layout inflate with that theme whatever
        // theme the hosting activity uses.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(ctw);
        View rootView = localInflater.inflate(R.layout.home, container, false);

        detection = rootView.findViewById(R.id.detectionimage);
        detectionText = rootView.findViewById(R.id.detectiontext);
        lastAction = rootView.findViewById(R.id.lastAction);
        mySwitch = rootView.findViewById(R.id.mySwitch);
        helpBtn = rootView.findViewById(R.id.helpBtn);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(GLBContext);
        editor = sharedPref.edit();

        // offFlag true means the user turned detection off; a missing key reads as false, so on
        // first run the switch starts checked. The state is set before the listener is attached,
        // so restoring it starts or stops nothing.
        if (sharedPref.getBoolean("offFlag", false))
            mySwitch.setChecked(false);
        else
            mySwitch.setChecked(true);

        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked starts MainService and stores offFlag false; unchecked calls
                // MainService.stopService() and stores offFlag true, so the next onCreateView
                // shows the same state.
                if (b) {
                    Intent intent = new Intent(HomeFragment.GLBContext, MainService.class);
                    GLBContext.startService(intent);

                    editor.putBoolean("offFlag", false);
                    editor.apply();
                } else {
                    MainService.stopService();
                    editor.putBoolean("offFlag", true);
                    editor.apply();
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sharedPref = PreferenceManager.getDefaultSharedPreferences(GLBContext);
                editor = sharedPref.edit();
                // Clearing isInitialized makes the check below pass, so MainActivity is opened;
                // MyDialogFragment sets the flag back to true when its dialog is dismissed.
                editor.putBoolean("isInitialized", false);
                editor.apply();

                if (!sharedPref.getBoolean("isInitialized", false)) {
                    Intent intent = new Intent(HomeFragment.GLBContext, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    //to update the last performed action (0: hover, 1: wave next, 2: wave previous)
    public static void updateLastAction(final int action) {
        try {
            // Posting through MainActivity.handler runs setText on that handler's thread. If the
            // handler is null, the update is dropped.
            if (MainActivity.handler != null) {
                MainActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lastAction != null) {
                            // Codes outside 0 to 2 leave the label unchanged; for example, action
                            // 1 shows R.string.WaveNext.
                            switch (action) {
                                case 0:
                                    lastAction.setText(GLBContext.getResources().getString(R.string.HoverOn));
                                    break;
                                case 1:
                                    lastAction.setText(GLBContext.getResources().getString(R.string.WaveNext));
                                    break;
                                case 2:
                                    lastAction.setText(GLBContext.getResources().getString(R.string.WavePrev));
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
