/*
 * Provides a preference dialog for choosing one of five notification icons, stored as the int 1 to
 * 5 under "notificationIcon"; MainService reads this when it builds its foreground notification.
 * The constructor sets the layout and the OK button and sends a screen view to the analytics
 * tracker. onBindDialogView checks the radio button for the stored value, then saves each new
 * choice at once and sends an analytics event with its number. Because saving happens on
 * selection, the choice stays even if the dialog is closed without OK.
 */
package in.tank.corp.proximitypro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class NotificationIcon extends DialogPreference {

    /**
     * Static and reassigned at every bind, so it refers to the preferences of the most recently
     * opened dialog.
     */
    public static SharedPreferences sharedPref;
    private Tracker mTracker;

    public NotificationIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setDialogLayoutResource(R.layout.notification_icon);

        setPositiveButtonText(android.R.string.ok);

        setDialogIcon(null);

        // The screen view is sent when this preference object is constructed, not each time the
        // dialog opens.
        mTracker = MainActivity.getApplicationInstance().getDefaultTracker();
        mTracker.setScreenName("Image~NotificationIconDialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onBindDialogView(View view)
    {
        sharedPref = getSharedPreferences();
        final SharedPreferences.Editor editor = getEditor();

        RadioGroup radioGroupNotificationIcon=view.findViewById(R.id.radioGroupNotificationIcon);

        // The default of 5 matches the default MainService uses, so both show the same icon before
        // any choice is made.
        int val = sharedPref.getInt("notificationIcon", 5);

        // A stored value outside 1 to 5 leaves no radio button checked.
        switch(val)
        {
            case 1:
                radioGroupNotificationIcon.check(R.id.icon1);
                break;
            case 2:
                radioGroupNotificationIcon.check(R.id.icon2);
                break;
            case 3:
                radioGroupNotificationIcon.check(R.id.icon3);
                break;
            case 4:
                radioGroupNotificationIcon.check(R.id.icon4);
                break;
            case 5:
                radioGroupNotificationIcon.check(R.id.icon5);
                break;
        }

        // The listener is attached after the initial check, so selecting the stored button does
        // not write it back or send an event.
        radioGroupNotificationIcon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.icon1:
                        // apply saves the choice asynchronously at the moment of selection,
                        // independent of how the dialog is closed.
                        editor.putInt("notificationIcon", 1);
                        editor.apply();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Notification icon selected")
                                .setAction("1")
                                .build());

                        break;
                    case R.id.icon2:
                        editor.putInt("notificationIcon", 2);
                        editor.apply();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Notification icon selected")
                                .setAction("2")
                                .build());

                        break;
                    case R.id.icon3:
                        editor.putInt("notificationIcon", 3);
                        editor.apply();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Notification icon selected")
                                .setAction("3")
                                .build());

                        break;
                    case R.id.icon4:
                        editor.putInt("notificationIcon", 4);
                        editor.apply();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Notification icon selected")
                                .setAction("4")
                                .build());

                        break;
                    case R.id.icon5:
                        editor.putInt("notificationIcon", 5);
                        editor.apply();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Notification icon selected")
                                .setAction("5")
                                .build());

                        break;
                }
            }
        });
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // A negative close skips the superclass call, but any choice made in the dialog has
        // already been saved by the listener.
        if(positiveResult)
        {
            super.onDialogClosed(true);
        }
    }
}
