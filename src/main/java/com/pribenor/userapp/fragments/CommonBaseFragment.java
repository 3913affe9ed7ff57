/*
 * Base for the app's fragments: ties each one to its host activity through ChangeFragmentListener,
 * inflates layouts with the shared AppHeader and offers helpers for navigation, toasts, the
 * header's red button text and logout. onAttach must run first, since prefs and myCallback are set
 * there and used by onResume, userLogout and the alarm helpers. It keeps the OpenVpnService handed
 * over through mConnection so StopVpn can stop it. It also starts and cancels repeating
 * location-update alarms, guarded by a preference flag and static fields shared by every fragment
 * instance. processResponse is an empty hook that subclasses override to handle web replies.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusClient;
import com.pribenor.userapp.LoginActivity;
import com.pribenor.userapp.entity.GoogleUser;
import com.pribenor.userapp.facebook.FacebookConnector;
import com.pribenor.userapp.facebook.FacebookUser;
import com.pribenor.userapp.ui.AppHeader;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class CommonBaseFragment extends Fragment {

    private static final String TAG = CommonBaseFragment.class.getSimpleName();
    private AppHeader headerView;
    public EditText phoneEmailEditText, passwordEditText;
    ChangeFragmentListener myCallback;
    /**
     * These statics are shared by every fragment instance, so a value set by one fragment is seen
     * by all the others.
     */
    public static FacebookConnector fbConnector;
    public static PlusClient googlePlusClient;
    public static ProgressDialog mConnectionProgressDialog;
    public AppPreferences prefs;
    public static GoogleUser googleUser;
    public static FacebookUser facebookUser;
    protected boolean isMessagePostOnFbWall;
    protected boolean orderIsNotAvailable = false;
    public static AlarmManager updateLocationAlarmManager;
    public static PendingIntent updateLocationPendingIntent;

    List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // prefs and myCallback stay null until this runs, so every helper that uses them needs
            // the fragment attached.
            prefs = new AppPreferences(getActivity());
            myCallback = (ChangeFragmentListener) activity;
        } catch (ClassCastException e) {
            // The cast is to ChangeFragmentListener; a host that does not implement it fails here
            // with the activity named in the message.
            throw new ClassCastException(activity.toString() + " must implement CommonBaseFragment");
        }

    }

    /**
     * Inflates without attaching to the container and builds the AppHeader on headerRootContainer.
     * If inflation throws, null is returned. If only the header step throws, the view is returned
     * but headerView is not replaced. Either way the exception is just printed.
     */
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {
        Log.e(TAG, "layoutId = " + layoutId);
        View view = null;
        try {
            view = inflater.inflate(layoutId, container, false);
            LinearLayout rootContainer = (LinearLayout) view.findViewById(R.id.headerRootContainer);
            headerView = new AppHeader(getActivity(), rootContainer);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a pending location share when the saved action is ACTION_VIEW and the receive
        // flag is set. If ShareMyLocationFragment is already in the container, the top of the back
        // stack is popped; otherwise that fragment is opened and the flag cleared. Only the second
        // branch clears the flag.
        if (Intent.ACTION_VIEW.equals(prefs.getAction())) {
            if (prefs.isUserReceiveLocation()) {
                if (getCurrentfragment().getClass() == ShareMyLocationFragment.class) {
                    removeCurrentFragementFromStack();
                } else {
                    myCallback.changeFragment(R.id.container, new ShareMyLocationFragment(), "ShareMyLocationFragment");
                    prefs.setLocationReceiveStatus(false);
                }
            }
        }
    }


    /**
     * Set when mConnection is bound and reset to null on disconnect; StopVpn only reaches the
     * service while it is set.
     */
    protected OpenVpnService mService;

    public void StopVpn() {
        // Below API 14 nothing happens. From 14 up, the connected profile is marked disconnected
        // even when no service is bound.
        if (versionICE_CREAM_SANDWICH_OR_GREATER()) {
            ProfileManager.setConntectedVpnProfileDisconnected(getActivity());
            if (mService != null && mService.getManagement() != null)
                mService.getManagement().stopVPN();
        }
    }

    /**
     * Works only once it is passed to a bindService call. The cast means the binder must come from
     * OpenVpnService.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to OpenVpnService: keep a reference to the service instance
            OpenVpnService.LocalBinder binder = (OpenVpnService.LocalBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;

        }

    };

    public OpenVpnService getmService() {
        return mService;
    }

    public void setmService(OpenVpnService mService) {
        this.mService = mService;
    }

    /**
     * True from API 14 upward.
     */
    public boolean versionICE_CREAM_SANDWICH_OR_GREATER() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }


    public void userLogout(Activity context) {
        // The login flags are cleared first. stopWatcherAlarmService reads its own separate flag,
        // so it still cancels the alarm. After that come the activity callback, the VPN stop and
        // the switch to LoginActivity.
        prefs.setUserSafeStatus(true);
        prefs.setUserLoginStatus(false);
        prefs.setSharingLocationStatus(false);
        prefs.setFragmentName("");
        Util.setUserDetails(null);
        LocationUtil.disableLocationService();
        stopWatcherAlarmService(context);
        Util.clearLoginStatusNotification(context, Util.LOGIN_STATUS_NOTIFICATION_ID);
        myCallback.onLogout();
        StopVpn();
        // The extra marks this as a forced logout for LoginActivity; the passed activity is then
        // finished.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("invalid_user_logout", "invalid_user_logout");
        startActivity(intent);
        context.finish();
    }


    /**
     * Uses the application context, so this overload does not depend on the fragment's host.
     */
    public void showMessage(String message) {
        Toast.makeText(TaxiUserApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int messageId) {
        // Looks the string up through the fragment's resources, which needs the fragment attached.
        Toast.makeText(TaxiUserApplication.getAppContext(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing here; subclasses override it to handle replies sent to them.
     */
    public <T> void processResponse(T response) {
    }

    /**
     * Pops the activity's back stack, not a child fragment manager's.
     */
    public void removeCurrentFragementFromStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * What every host activity must implement; onAttach enforces it.
     */
    public interface ChangeFragmentListener {
        void onLogout();

        void changeFragment(int containerId, Fragment fragmentToBeOpen, String tag);

        void changeFragmentWithoutStack(int containerId, Fragment fragmentToBeOpen, String tag);

        void popBackStack();
    }

    public AppHeader getHeaderContext() {
        return headerView;
    }

    public void exitFromApp() {
        getActivity().finish();
    }

    public Fragment getCurrentfragment() {
        // Returns whatever fragment currently fills R.id.container.
        return getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
    }
    public Fragment getCurrentfragment(String fragmentName) {
        // Looks the fragment up by tag in the fragment's own manager.
        Fragment myFragment = getFragmentManager()
                .findFragmentByTag(fragmentName);
        return myFragment;
    }
    /**
     * Text with whitespace goes on two rows: "book now" puts "book" and "now" in the two holders.
     * Any other word count blanks both holders, and "book  now" with two spaces splits into three
     * parts, so it is blanked too. Without whitespace, text longer than 5 characters uses the
     * bigger holder and anything shorter uses the single one.
     */
    public void setRedButtonText(String buttonText) {

        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(buttonText);
        boolean isWhitespace = matcher.find();

        if (isWhitespace) {
            textContainerToVisible(isWhitespace, buttonText.length());
            String[] split = buttonText.split("\\s");
            if (split != null && split.length == 2) {
                ((TextView) getHeaderContext().findViewById(R.id.firstTextHolder)).setText(split[0]);
                ((TextView) getHeaderContext().findViewById(R.id.secondTextHolder)).setText(split[1]);
            } else {
                ((TextView) getHeaderContext().findViewById(R.id.firstTextHolder)).setText("");
                ((TextView) getHeaderContext().findViewById(R.id.secondTextHolder)).setText("");
            }

        } else {
            textContainerToVisible(isWhitespace, buttonText.length());
            // This branch sets the final visibility, overriding textContainerToVisible's threshold
            // of 4. A 5-character word such as "hello" first shows the bigger container and then
            // ends in the single one.
            if (buttonText.length() > 5) {
                getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
                getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
                getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.VISIBLE);
                ((TextView) getHeaderContext().findViewById(R.id.biggerTextHolder)).setText(buttonText);
            } else {
                getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
                getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
                getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.VISIBLE);
                ((TextView) getHeaderContext().findViewById(R.id.textHolder)).setText(buttonText);
            }

        }
    }

    /**
     * Shows exactly one of the three containers: dual for text with whitespace, bigger above 4
     * characters, single otherwise.
     */
    private void textContainerToVisible(boolean isDualtextVisible, int textLength) {
        if (isDualtextVisible) {
            getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
            getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
            getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.VISIBLE);
        } else if (textLength > 4) {
            getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.VISIBLE);
            getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
            getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);

        } else {
            getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.VISIBLE);
            getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
            getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any failure, such as nothing found for the id, is logged and otherwise ignored.
     */
    public void removeNestedMapFragment(int mapfragment) {
        try {
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.remove(getActivity().getSupportFragmentManager().findFragmentById(mapfragment));
            t.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error while removing nested map fragment");
        }
    }

    /**
     * Fires a broadcast right away and then every 2000 ms. Calling again with the same action and
     * request code replaces the earlier alarm instead of adding one.
     */
    public void setAlarmForScheduleOrder(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarm = new Intent("com.pribenor.userapp.UPDATE_LOCATION");
            // The action and request code 1111 must match stopScheduleOrderAlarmService, or its
            // cancel will not find this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1111, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 2 * 1000, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScheduleOrderAlarmService(Context context) {

        try {
            PackageManager pm = context.getPackageManager();
            // Puts the receiver back to its manifest-declared enabled state without killing the
            // app.
            pm.setComponentEnabledSetting(new ComponentName(context,
                            CountDownTimerFragmentNew.AlarmManagerReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);

            AlarmManager manager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);


            Intent intent = new Intent("com.pribenor.userapp.UPDATE_LOCATION");

            // Matches the PendingIntent that setAlarmForScheduleOrder registered, since matching
            // uses the intent and request code and not the flags, so the cancel hits that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    1111, intent, 0);
            manager.cancel(pendingIntent);

        } catch (Exception e) {
            Log.d(TAG, "StopAlarmService " + e);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The preference flag keeps repeated calls from re-arming the alarm. It fires every 15000 ms,
     * and the manager and PendingIntent are kept in statics.
     */
    public void setWatcherAlarmService(Context context) {

        try {

            // The flag is set only after the alarm is armed, so a failure before that leaves it
            // false and a later call tries again.
            if (!prefs.isWatchUserLocationAlarmStarted()) {
                updateLocationAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intentAlarm = new Intent("com.pribenor.userapp.UPDATE_LOCATION_ACTION");

                updateLocationPendingIntent = PendingIntent.getBroadcast(context, 12345, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                // The first broadcast goes out at once, then every 15 seconds.
                updateLocationAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 15000L, updateLocationPendingIntent);
                prefs.setWatchUserLocationAlarmStatus(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the flag says the alarm was started. The flag is cleared before cancelling
     * with a PendingIntent built as setWatcherAlarmService builds it, so this also works after a
     * process restart left the statics null. A failure there is only printed.
     */
    public void stopWatcherAlarmService(Context context) {
        try {
            if (prefs.isWatchUserLocationAlarmStarted()) {
                ComponentName receiver = new ComponentName(context,
                        ShareMyLocationFragment.WatchMeLocationReceiver.class);
                PackageManager pm = context.getPackageManager();

                // Puts ShareMyLocationFragment's location receiver back to its manifest-declared
                // state without killing the app.
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP);

                prefs.setWatchUserLocationAlarmStatus(false);

                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // A fresh PendingIntent with the same action and request code 12345 is equal to
                // the stored one, so the cancel does not need the static fields.
                manager.cancel(PendingIntent.getBroadcast(context, 12345,
                        new Intent("com.pribenor.userapp.UPDATE_LOCATION_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
