/*
 * Hosts a native game inside a NativeActivity and gives it static helpers for alerts, a progress
 * dialog, the soft keyboard, screen orientation, locale, string resources, shared preferences, OBB
 * file checks and fullscreen handling. Every helper reaches the activity through the static
 * m_Instance, and the keyboard helpers through m_View and m_Handler; onCreate sets all three, so
 * none of the helpers may run before it. onCreate loads the native libraries, runs the permission
 * sequence, builds the view, keyboard handler and store, locks the orientation and hides the
 * system bars. The permission outcome reaches native code through
 * nativeNotifyPermissionsRequestResult: true when nothing is missing or everything is granted,
 * false once the user leaves an error dialog without retrying. Activity results go to Facebook,
 * the store and native code in that order.
 */
package com.bravilor.sonya;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Only one live instance is expected: onCreate overwrites the static m_Instance, and the static
 * helpers act on whichever activity set it last.
 */
public class MainActivity extends NativeActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "[Sonya MainActivity]";
    /**
     * Set first thing in onCreate and never cleared, so static calls after destruction still see
     * the old activity.
     */
    protected static MainActivity m_Instance;
    protected static SBView m_View;
    private static final boolean m_AvoidWriteSettings = true;
    /**
     * Holds the length of the last permission request, so onRequestPermissionsResult can check
     * that the result array has the same length.
     */
    private static int m_RequestedPermissionsCount = 0;
    /**
     * Records which button closed the permission error dialog. It is reset to 0 before each
     * dialog, and 0 matches neither DialogInterface.BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2),
     * so closing the dialog any other way counts as no choice.
     */
    private static int m_PermissionAlertBtnPressed = 0;

    /**
     * One preferences file holds both the per-permission ask counters, keyed by the permission
     * name, and the ints from GetSharedPrefsInt/SetSharedPrefsInt, so all of these keys share one
     * namespace.
     */
    private static final String PREFS_FILE_NAME = "prefs";
    /**
     * Set in onCreate from the package name; it stays false until then.
     */
    private static boolean m_IsOemBuild = false;
    /**
     * True on KitKat and later; it chooses between immersive sticky flags and the low-profile
     * fallback wherever fullscreen is reapplied.
     */
    private static boolean m_IsImmersiveModeAvailable = false;
    private static boolean m_IsWriteSettingsPermissionAsked = false;
    private static MainActivity m_PushwooshContext;
    /**
     * Created in onCreate on the main thread, so delayed fullscreen restores run on the UI thread;
     * RestoreFullscreenModeDelayed fails if called earlier.
     */
    private static Handler m_RestoreFullscreenModeHandler;
    // Hides the navigation and status bars, with the layout kept stable under them.
    private static final int HIDE_SYSTEM_BARS_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Permissions that StartRequestPermissionsSequence checks. With no entries, the loop finds
     * nothing to request and native code is told at once that permissions are granted.
     */
    private static final String[] m_AppPermissionsList = {
    };
    private static final int PERMISSION_REQUEST_CODE_WRITE_SETTINGS = 200;
    /**
     * Request code shared by every runtime permission request; only this code is handled in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_ALL = 1;

    /**
     * Source-only retention makes this a compile-time marker for the int mode given to
     * ShowPermissionsErrAlert. NEVERASKED shows a single-button prompt, DENIED shows retry and
     * cancel, and BLOCKED offers a button to the app settings screen.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermDlgMode {
        int NEVERASKED = 0;
        int DENIED = 1;
        int BLOCKED = 2;
    }

    public native static void nativeNotifyPermissionsRequestResult(boolean permissionsAreGranted );
    public native static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    protected SBFacebook m_Facebook;

    /**
     * Keeps the created instance so onActivityResult can forward results to it; until this is
     * called, forwarding to Facebook is skipped.
     */
    public SBFacebook CreateFacebook(String appId) {
        m_Facebook = new SBFacebook(appId);
        return m_Facebook;
    }

    protected SBStore m_Store;

    /**
     * Creates nothing: it returns the store built in onCreate, which is null before onCreate has
     * run.
     */
    public SBStore CreateStore() {
        Log.d("[MainActivity]", "CreateStore");
        return m_Store;
    }

    public SBStore GetStore() {
        return m_Store;
    }

    protected ProgressDialog m_ProgressDialog;

    protected static Handler m_Handler;
    private static final int HIDE_KEYBOARD = 0;
    private static final int SHOW_KEYBOARD = 1;
    protected static boolean m_IsKeyboardActive;
    protected static ResultReceiver m_SoftKeyboardStateResultReceiver;

    /**
     * Always false when there is no instance, and for the WRITE_SETTINGS constant passed from this
     * class. Any other permission goes through ContextCompat.checkSelfPermission.
     */
    private static boolean IsPermissionGranted( final String _PermWanted ) {
        if( null == GetInstance() ) {
            Log.e(TAG, "IsPermissionGranted(" + _PermWanted + "): GetInstance() is null" );
            return false;
        }

        // WRITE_SETTINGS is never requested
        if( Manifest.permission.WRITE_SETTINGS == _PermWanted )
            return false;

        return ( PackageManager.PERMISSION_GRANTED ==  ContextCompat.checkSelfPermission( GetInstance(), _PermWanted ) );
    }

    /**
     * Returns how many times RequestPermissions has asked for this permission, or 0 if it never
     * has. StartRequestPermissionsSequence uses a non-zero count to tell a blocked permission from
     * one that was never asked.
     */
    private static int GetPermissionAskCounter( final Context _Cntx, final String _PermWanted ) {
        final SharedPreferences Prefs = _Cntx.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );
        return Prefs.getInt( _PermWanted, 0 );
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences change at once, so a read right
     * afterwards already sees the new count.
     */
    private static void IncrementPermissionAskCounter( final Context _Cntx, final String _PermWanted ) {
        final SharedPreferences Prefs = _Cntx.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        int CurrCount = Prefs.getInt( _PermWanted, 0 );
        Prefs.edit().putInt( _PermWanted, ( CurrCount + 1 ) ).apply();
    }

    private static void RequestWriteSettingsPermission() {
        if( null == GetInstance() ) {
            Log.e(TAG, "RequestWriteSettingsPermission(): GetInstance() is null" );
        }
    }

    /**
     * Bumps the ask counter of each permission before the system dialog appears, so a later pass
     * of StartRequestPermissionsSequence can classify a denial that has no rationale as BLOCKED.
     */
    private static void RequestPermissions( List< String > _PermList ) {
        String[] PermsToRequest = _PermList.toArray( new String[ _PermList.size() ] );
        // Stored for the length check in onRequestPermissionsResult.
        m_RequestedPermissionsCount = PermsToRequest.length;

        for( int idx = 0; idx < PermsToRequest.length; idx++ )
            IncrementPermissionAskCounter( GetInstance(), PermsToRequest[ idx ] );

        ActivityCompat.requestPermissions( GetInstance(), PermsToRequest, PERMISSION_REQUEST_CODE_ALL );
    }

    /**
     * Looks a string resource up by name at run time. When no resource has that name, the key
     * itself is returned: GetString("foo") gives "foo" if R.string.foo does not exist.
     */
    public static String GetString( String key ) {
        String packageName = m_Instance.getPackageName();
        int resId = m_Instance.getResources().getIdentifier( key, "string", packageName );
        if ( 0 == resId)
            return key;
        return m_Instance.getString( resId );
    }

    /**
     * Posts to the main-thread handler, so it may be called from any thread once onCreate has
     * created m_Handler.
     */
    public static void HideKeyboard() {
        m_Handler.sendEmptyMessage( HIDE_KEYBOARD );
    }

    public static String GetLocale() {
        Locale current = Locale.getDefault();
        return current.toString();
    }

    /**
     * Maps the current rotation to an ActivityInfo orientation, allowing for whether the device is
     * naturally portrait or landscape.
     */
    public static int GetDeviceScreenOrientation() {
        final Display Display = m_Instance.getWindowManager().getDefaultDisplay();
        final DisplayMetrics Metrics = new DisplayMetrics();
        final int Rotation = Display.getRotation();

        Display.getMetrics( Metrics );
        final int DisplayWidth = Metrics.widthPixels;
        final int DisplayHeight = Metrics.heightPixels;

        // the natural orientation of the device is portrait
        if(  ( ( ( Surface.ROTATION_0 == Rotation ) || ( Surface.ROTATION_180 == Rotation ) )
               && ( DisplayHeight > DisplayWidth ) )
          || ( ( ( Surface.ROTATION_90 == Rotation ) || ( Surface.ROTATION_270 == Rotation ) )
               && ( DisplayWidth > DisplayHeight ) ) ) {
            if ( Surface.ROTATION_0 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if ( Surface.ROTATION_90 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if ( Surface.ROTATION_180 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            else if ( Surface.ROTATION_270 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        else {
            if ( Surface.ROTATION_0 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else if ( Surface.ROTATION_90 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else if ( Surface.ROTATION_180 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            else if ( Surface.ROTATION_270 == Rotation )
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        // Reached only for a rotation value outside the four Surface constants.
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static void OpenURL( String Url ) {
        m_Instance.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( Url ) ) );
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the OK button has no listener
     * and only closes the dialog.
     */
    public static void ShowAlert( final String title, final String message ) {
        m_Instance.runOnUiThread( new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder( m_Instance );
                builder.setTitle( title );
                builder.setMessage( message );
                builder.setNeutralButton( "OK", null );
                builder.create().show();
            }
        } );
    }

    public static void ShowAlert2(final String message ) {
        m_Instance.runOnUiThread( new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder( GetInstance() );
                builder.setMessage( message );
                builder.setNeutralButton( "OK", null );
                builder.create().show();
            }
        } );
    }

    public static void ShowKeyboard() {
        m_Handler.sendEmptyMessage( SHOW_KEYBOARD );
    }

    /**
     * Shows one or two buttons on the UI thread. A count outside 1..2 is logged and nothing is
     * shown. A null or blank button text becomes "Ok" or "No", and a null title leaves the dialog
     * without one.
     */
    public static void ShowAlertWithListeners( final String _Title,
                                               final String _Message,
                                               /* 1 or 2 */final int _NumberOfButtons,
                                               final String _ButtonText1,
                                               final String _ButtonText2,
                                               final DialogInterface.OnClickListener _ClickListener1,
                                               final DialogInterface.OnClickListener _ClickListener2,
                                               final DialogInterface.OnDismissListener _DismissListener ) {

        if( ( 1 > _NumberOfButtons ) || ( 2 < _NumberOfButtons ) ) {
            Log.e(TAG, "ShowAlertWithListeners(): wrong NumberOfButtons passed: " + _NumberOfButtons );
            return;
        }

        GetInstance().runOnUiThread( new Runnable() {
            public void run() {
                String ActualButtonText1 = ( ( ( null != _ButtonText1 ) && ( 0 < _ButtonText1.trim().length() ) )
                                            ? _ButtonText1 : "Ok" );
                String ActualButtonText2 = ( ( ( null != _ButtonText2 ) && ( 0 < _ButtonText2.trim().length() ) )
                                            ? _ButtonText2 : "No" );

                AlertDialog.Builder Builder = new AlertDialog.Builder( MainActivity.GetInstance() );

                if( null != _Title )
                    Builder.setTitle( _Title );

                Builder.setMessage( _Message );
                if( 1 == _NumberOfButtons )
                    Builder.setPositiveButton( ActualButtonText1, _ClickListener1 );
                else {
                    Builder.setPositiveButton( ActualButtonText1, _ClickListener1 );
                    Builder.setNegativeButton( ActualButtonText2, _ClickListener2 );
                }
                Dialog DialogToShow = Builder.create();
                // The dismiss listener runs however the dialog closes, after any click listener.
                // The permission dialogs rely on this order to read the button that was pressed.
                DialogToShow.setOnDismissListener( _DismissListener );
                DialogToShow.show();
            }
        } );
    }

    /**
     * The click listeners only record the pressed button; the dismiss listener acts on it
     * afterwards. That split lets one place decide what happens on a button press, back press or
     * any other dismissal.
     */
    private static void ShowPermissionsErrAlert( final @PermDlgMode int _DlgMode, final List< String > _PermissionList ) {
        m_PermissionAlertBtnPressed = 0;

        // Used for the positive button in NEVERASKED and DENIED modes; it records only
        // BUTTON_POSITIVE.
        final DialogInterface.OnClickListener DlgOnClickListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface _Dialog, final int _WhichButton ) {

                if( Dialog.BUTTON_POSITIVE == _WhichButton )
                    m_PermissionAlertBtnPressed = _WhichButton;
            }
        };
        // Cancel button of the DENIED and BLOCKED dialogs. Recording BUTTON_NEGATIVE makes the
        // dismiss listener fall through to the failure report.
        final DialogInterface.OnClickListener DlgOnClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface _Dialog, final int _WhichButton ) {

                if( Dialog.BUTTON_NEGATIVE == _WhichButton )
                    m_PermissionAlertBtnPressed = _WhichButton;

                // ... else  nop
            }
        };
        // Positive "settings" button of the BLOCKED dialog; it behaves the same as the first
        // listener.
        final DialogInterface.OnClickListener DlgOnClickListener3 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface _Dialog, final int _WhichButton ) {

                if( Dialog.BUTTON_POSITIVE == _WhichButton )
                    m_PermissionAlertBtnPressed = _WhichButton;
            }
        };
        final DialogInterface.OnDismissListener DismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( final DialogInterface _Dialog ) {

                // NEVERASKED and DENIED with a positive press request the permissions again and
                // return, so native code is not notified yet. Every other case reaches the failure
                // report below.
                switch( _DlgMode ) {
                    case PermDlgMode.NEVERASKED:
                        if( Dialog.BUTTON_POSITIVE == m_PermissionAlertBtnPressed ) {
                            RequestPermissions( _PermissionList );
                            return;
                        }
                        break;

                    case PermDlgMode.DENIED:
                        if( Dialog.BUTTON_POSITIVE == m_PermissionAlertBtnPressed ) {
                            RequestPermissions( _PermissionList );
                            return;
                        }
                        break;

                    // Even after the settings screen is opened, the break falls through, so native
                    // code is still told that permissions failed.
                    case PermDlgMode.BLOCKED:
                        if( Dialog.BUTTON_POSITIVE == m_PermissionAlertBtnPressed ) {
                            final Intent AppSettingIntent = new Intent();
                            {
                                AppSettingIntent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                                AppSettingIntent.addCategory( android.content.Intent.CATEGORY_DEFAULT );
                                AppSettingIntent.setData( Uri.parse( "package:" + MainActivity.GetInstance().getPackageName() ) );
                                AppSettingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                AppSettingIntent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                                AppSettingIntent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                                MainActivity.GetInstance().startActivity( AppSettingIntent );
                            }
                        }
                        break;
                }

                // Reached on cancel, on a dismissal without a button, and after opening settings
                // in BLOCKED mode.
                Log.i( TAG, "PermissionsErrAlert; onDismiss: terminating application" );
                nativeNotifyPermissionsRequestResult( false );
            }
        };

        // BLOCKED gets its own message and a settings button, because asking again would not bring
        // the system dialog back.
        if( PermDlgMode.BLOCKED == _DlgMode ) {
            ShowAlertWithListeners( GetString( "app_name" ),
                                    GetString( "permissions_err_alert_msg1" ),
                                    2,
                                    GetString( "permissions_err_alert_btn_settings" ),
                                    GetString( "permissions_err_alert_btn_cancel" ),
                                    DlgOnClickListener3,
                                    DlgOnClickListener2,
                                    DismissListener );
            return;
        }

        // NEVERASKED gives a single OK button with no cancel, so its only choices are to request
        // or to dismiss. DENIED gives retry and cancel.
        ShowAlertWithListeners( GetString( "app_name" ),
                                GetString( "permissions_err_alert_msg0" ),
                                ( PermDlgMode.NEVERASKED == _DlgMode ? 1 : 2 ),
                                ( PermDlgMode.NEVERASKED == _DlgMode ? GetString( "permissions_err_alert_btn_ok" ) : GetString( "permissions_err_alert_btn_retry" ) ),
                                ( PermDlgMode.NEVERASKED == _DlgMode ? null : GetString( "permissions_err_alert_btn_cancel" ) ),
                                DlgOnClickListener1,
                                ( PermDlgMode.NEVERASKED == _DlgMode ? null : DlgOnClickListener2 ),
                                DismissListener );
    }

    /**
     * Blocks the calling thread for up to 10 seconds, until the UI thread has shown the dialog or
     * found one already showing. Called on the UI thread itself, runOnUiThread runs the action at
     * once, so the latch is already released when await is reached.
     */
    public static void ShowProgressDialog( final String message ) {
        final CountDownLatch SignalDone = new CountDownLatch( 1 );

        if( Looper.getMainLooper().getThread() == Thread.currentThread() ) {
            Log.i( "ProgressDialog", "ShowProgressDialog called on UIthread" );
        }

        m_Instance.runOnUiThread( new Runnable() {
            public void run() {
                // Reuses a dialog that is already visible rather than stacking a second one; the
                // new message is then ignored.
                if( m_Instance.m_ProgressDialog != null && m_Instance.m_ProgressDialog.isShowing() ) {
                    Log.i("ProgressDialog", "already showing");
                }
                else {
                    m_Instance.m_ProgressDialog = new ProgressDialog( m_Instance );
                    m_Instance.m_ProgressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                    m_Instance.m_ProgressDialog.setMessage( message );
                    // Back can cancel the dialog, but touches outside it cannot.
                    m_Instance.m_ProgressDialog.setCancelable( true );
                    m_Instance.m_ProgressDialog.setCanceledOnTouchOutside( false );
                    m_Instance.m_ProgressDialog.show();
                }
                SignalDone.countDown();
            }
        });

        try {
            if( !SignalDone.await( /* 10 sec. */10000L, TimeUnit.MILLISECONDS ) )
                Log.e( "ProgressDialog", "show :: timeout elapsed" );
        }
        catch( InterruptedException e ) {
            Log.e( "ProgressDialog", "await interrupted" );
        }
    }

    /**
     * Keeps the game in landscape. With auto-rotation on, it asks for sensor landscape so the
     * display can flip between both landscape sides. With auto-rotation off, it locks to the
     * landscape side the device currently shows, or to plain landscape.
     */
    public static void SetOrientation() {
        final int CurrOrient     = m_Instance.getRequestedOrientation();
        final int DevScreenOrien = GetDeviceScreenOrientation();  // ScreenOrientation
        // The setting is read with a default of 1, so a missing value counts as auto-rotation on.
        final int AutoRotation   = Settings.System.getInt( m_Instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1 );

        if( 0 != AutoRotation ) {
            if( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == CurrOrient )
                return;

            m_Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
            return;
        }
        else {
            // Already locked to either landscape side, so nothing changes.
            if( ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == CurrOrient ) || ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == CurrOrient ) )
                return;

            // Example: the device is held upright and DevScreenOrien is PORTRAIT, so the screen is
            // forced to LANDSCAPE. If it is REVERSE_LANDSCAPE, the code falls through and locks to
            // that side.
            if( ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != DevScreenOrien ) && ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != DevScreenOrien ) ) {
                m_Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                return;
            }
        }

        m_Instance.setRequestedOrientation( DevScreenOrien );
    }

    /**
     * Works out which listed permissions are still missing and chooses the dialog mode from their
     * history. Storage permissions count only for an OBB build whose expansion file cannot already
     * be read or written; every other permission counts whenever it is not granted.
     */
    private static void StartRequestPermissionsSequence() {

        final List< String > PermissionsToRequest = new ArrayList<>();
        int  TimesAskedCounter   = 0;
        int  AskableCounter      = 0;

        for( int idx = 0; idx < m_AppPermissionsList.length; idx++ ) {
            final int Result = ContextCompat.checkSelfPermission( GetInstance(), m_AppPermissionsList[ idx ] );

            Log.i( TAG, "RequestPermissions(): permission " + m_AppPermissionsList[ idx ]
                    + ( PackageManager.PERMISSION_GRANTED == Result ? ": already GRANTED"
                        : ": DENIED, will be Requested if required." ) );

            if( PackageManager.PERMISSION_GRANTED == Result )
                continue;

            boolean IsRequiredPermission = false;

            if( Manifest.permission.WRITE_EXTERNAL_STORAGE.equals( m_AppPermissionsList[ idx ] ) ) {

                if(  IsObbBuild()
                  && !CheckObbDirForWritting() ) {
                    IsRequiredPermission = true;
                    PermissionsToRequest.add( m_AppPermissionsList[ idx ] );
                } else
                    Log.i( TAG, "RequestPermissions(): permission " + m_AppPermissionsList[ idx ] + " is not required; " +
                            "the necessary data is already writable." );

            } else if( Manifest.permission.READ_EXTERNAL_STORAGE.equals( m_AppPermissionsList[ idx ] ) ) {

                if(  IsObbBuild()
                  && !CheckObbForReading() ) {
                    IsRequiredPermission = true;
                    PermissionsToRequest.add( m_AppPermissionsList[ idx ] );
                } else
                    Log.i( TAG, "RequestPermissions(): permission " + m_AppPermissionsList[ idx ] + " is not required; " +
                            "the necessary data is already readable." );

            } else {
                IsRequiredPermission = true;
                PermissionsToRequest.add( m_AppPermissionsList[ idx ] );
            }

            if( IsRequiredPermission ) {

                // A true rationale means the user denied once and may be asked again (DENIED). No
                // rationale after a recorded ask means the system will not show the dialog again
                // (BLOCKED). No rationale and no ask means it was never asked (NEVERASKED).
                if( ActivityCompat.shouldShowRequestPermissionRationale( GetInstance(), m_AppPermissionsList[ idx ] ) )
                    AskableCounter++;
                else if( GetPermissionAskCounter( GetInstance(), m_AppPermissionsList[ idx ] ) > 0 )
                    TimesAskedCounter++;
            }
        } // for( int idx = 0; idx < m_AppPermissionsList.length; idx++ )

        if( PermissionsToRequest.size() < 1 ) {
            Log.i(TAG, "RequestPermissions(): all required permissions are already GRANTED.");
            nativeNotifyPermissionsRequestResult( true );
            return;
        }

        // BLOCKED outranks DENIED, which outranks NEVERASKED. One blocked permission therefore
        // sends the user to settings, even if the others could still be asked for.
        if( TimesAskedCounter > 0 )
            ShowPermissionsErrAlert( PermDlgMode.BLOCKED, PermissionsToRequest );
        else if( AskableCounter > 0 )
            ShowPermissionsErrAlert( PermDlgMode.DENIED, PermissionsToRequest );
        else
            ShowPermissionsErrAlert( PermDlgMode.NEVERASKED, PermissionsToRequest );
    }

    /**
     * Dismisses on the calling thread rather than posting to the UI thread. The field is cleared
     * so that the next ShowProgressDialog builds a new dialog.
     */
    public static void HideProgressDialog() {
        if( Looper.getMainLooper().getThread() == Thread.currentThread() ) {
            Log.i( "ProgressDialog", "HideProgressDialog called on UIthread" );
        }
        if( null != m_Instance.m_ProgressDialog ) {
            m_Instance.m_ProgressDialog.dismiss();
            m_Instance.m_ProgressDialog = null;
        } else {
            Log.i("ProgressDialog", "is NULL");
        }
    }

    /**
     * Works out the diagonal in inches from pixels and dpi and rounds it to the nearest inch.
     * Example: 1920x1200 at 240x240 dpi gives sqrt(5126400/57600), about 9.43, rounded to 9, so
     * the device is a tablet. A 6.5-inch screen rounds to 7 and also counts.
     */
    public static boolean IsTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager  wm = (WindowManager)  m_Instance.getSystemService( Context.WINDOW_SERVICE );
        Display         d = wm.getDefaultDisplay();

        d.getMetrics( dm );

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double screenInches = Math.sqrt( ( height * height + width * width ) / ( dm.xdpi * dm.ydpi ) );
        final int inches = (int) Math.floor( screenInches + 0.5 );

        if( inches >= 7.0 ) {
            return true;
        }

        return false;
    }

    /**
     * Reads FLAG_EXTERNAL_STORAGE from the package's own ApplicationInfo. It gives false when
     * there is no instance or the package lookup fails. onCreate calls it only to log the result.
     */
    public static boolean IsInstalledOnExternalStorage() {

        if( null != GetInstance() ) {
            Context         cntx = GetInstance();
            PackageManager   pm  = cntx.getPackageManager();
            PackageInfo      pi  = null;

            try {
                pi = pm.getPackageInfo( cntx.getPackageName(), 0 );
            } catch( PackageManager.NameNotFoundException ex ) {
                Log.e( TAG, "IsInstalledOnExternalStorage(): failed with NameNotFoundException" );
                return false;
            }

            final boolean IsOnExternalStorage =
                    ( ( pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE ) == ApplicationInfo.FLAG_EXTERNAL_STORAGE );
            Log.i( TAG, "IsInstalledOnExternalStorage(): " + String.valueOf( IsOnExternalStorage ) );
            return IsOnExternalStorage;
        } else
            Log.e( TAG, "IsInstalledOnExternalStorage(): GetInstance() is null" );

        return false;
    }

    public static void sendTag( String key, Object value ) {
    }

    public static MainActivity GetInstance() {
        return m_Instance;
    }

    /**
     * Returns 0 for a missing key; it shares the preferences file with the permission ask
     * counters.
     */
    public static int GetSharedPrefsInt( final String _Key ) {
        final SharedPreferences Prefs = GetInstance().getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        return Prefs.getInt( _Key, 0 );
    }

    public static void SetSharedPrefsInt( final String _Key, final int _Val ) {
        final SharedPreferences Prefs = GetInstance().getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        Prefs.edit().putInt( _Key, _Val ).apply();
    }

    public static boolean IsOemBuild() {
        return m_IsOemBuild;
    }

    /**
     * Looks up the framework boolean config_enableTranslucentDecor by name. A missing resource or
     * any exception counts as unavailable.
     */
    public boolean IsTranslucentBarsAvailable() {
        try {
            int resId = getResources().getIdentifier( "config_enableTranslucentDecor", "bool", "android" );
            if( resId == 0 )
                return false;

            return getResources().getBoolean( resId );
        } catch( Exception ex ) {}

        return false;
    }

    /**
     * The last setSystemUiVisibility call wins. The decor ends up with the hide-bars flags plus
     * IMMERSIVE_STICKY when immersive mode is available, and with low-profile fullscreen
     * otherwise. Exceptions are swallowed so a failing call cannot break the caller.
     */
    public void RestoreFullscreenMode() {
        try {
            if( m_IsImmersiveModeAvailable )
                getWindow().getDecorView().setSystemUiVisibility( HIDE_SYSTEM_BARS_FLAGS );

            if( m_IsImmersiveModeAvailable )
                getWindow().getDecorView().setSystemUiVisibility( HIDE_SYSTEM_BARS_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
            else
                getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN );
        } catch( Exception ex ) {}
    }

    /**
     * With immersive mode it applies the flags at once and again after 1.5 seconds; without it,
     * only the delayed pass runs. The second pass covers bars that the system shows again shortly
     * after a focus, keyboard or key event.
     */
    public void RestoreFullscreenModeDelayed() {
        if( m_IsImmersiveModeAvailable )
            RestoreFullscreenMode();

        m_RestoreFullscreenModeHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                RestoreFullscreenMode();
            }
        }, 1500L );
    }

    public static boolean IsKeyboardActive() {
        return m_IsKeyboardActive;
    }

    /**
     * Treats an APK of at most 70 MiB (73,400,320 bytes) as one whose data ships in an OBB
     * expansion file. A missing or empty path, or a missing file, gives false.
     */
    public static boolean IsObbBuild() {
        final String   APKPath = GetApkPath();

        if( ( null != APKPath ) && !APKPath.isEmpty() ) {

            final File APKFile = new File( APKPath );

            if( !APKFile.exists() )
                return false;

            final long APKFileSizeLimit = 70L * 1024L * 1024L;
            final long FileSize = APKFile.length();

            boolean IsObbBuild = ( FileSize <= APKFileSizeLimit );

            Log.i(TAG, "IsObbBuild(): " + String.valueOf( IsObbBuild ) + "; "
                     + "(.apk size, bytes: " + String.valueOf( FileSize) + ")" );
            return IsObbBuild;
        }

        return false;
    }

    public static String GetApkPath() {
       return m_Instance.getApplicationInfo().sourceDir;
    }

    /**
     * On Android P and later the long version code is cast to int, which keeps only its low 32
     * bits. It returns 0 if the lookup fails.
     */
    public static int GetPackageVersionCode() {
        int VersionCode = 0;

        try {
            PackageInfo packageInfo = m_Instance.getPackageManager().getPackageInfo( m_Instance.getPackageName(), 0 );

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
                VersionCode = (int) packageInfo.getLongVersionCode();
            else
                VersionCode = packageInfo.versionCode;
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return VersionCode;
    }

    public static String GetObbPath() {

        final File ObbDir = m_Instance.getObbDir();

        if( null == ObbDir ) {
            Log.e( TAG, "getObbDir() failed." );
            return "";
        }

        // Example: version code 42 and package com.bravilor.sonya give
        // "<obbDir>/main.42.com.bravilor.sonya.obb". Returns "" when there is no OBB directory.
        return (ObbDir.getPath() + "/main." + Integer.toString( GetPackageVersionCode() ) + "." + m_Instance.getPackageName() + ".obb");
    }

    /**
     * Writable here means two things: the OBB file can be read, and a two-byte probe file can be
     * created and written in the OBB directory. The finally block closes the stream and deletes
     * the probe even if the write fails. Only an exception during the probe makes the result
     * false.
     */
    public static boolean CheckObbDirForWritting() {

        if( !CheckObbForReading() )
            return false;

        final File ObbDir = m_Instance.getObbDir();

        if( null == ObbDir )
            return false;

        FileOutputStream FOut  = null;
        File             OutFile = null;

        try {
            OutFile = new File( ObbDir.getPath(), "write.out" );  // CheckWriteFlag

            OutFile.createNewFile();
            FOut = new FileOutputStream( OutFile );
            FOut.write( new byte[] { ( byte )' ', ( byte )' ' } );
        } catch( Exception ExcObb ) {
            ExcObb.printStackTrace();
            return false;
        }
        finally {

            try {
                if( null != FOut )
                    FOut.close();

                if( ( null != OutFile ) && OutFile.exists() )
                    OutFile.delete();
            } catch( Exception ExcIO ) {
                ExcIO.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Readable means the expected main OBB file exists and gives at least one byte. An empty file,
     * an empty path or any exception gives false, and the stream is always closed.
     */
    public static boolean CheckObbForReading() {

        final String ObbPath = GetObbPath();

        if( ( null == ObbPath ) || ObbPath.isEmpty() )
            return false;

        FileInputStream FIn = null;

        try {
            final File ObbFile = new File( ObbPath );

            if( !ObbFile.exists() )
                return false;

            FIn = new FileInputStream( ObbFile );
            if( FIn.read() == -1 )
                return false;

        } catch( Exception ExcObb ) {
            ExcObb.printStackTrace();
            return false;
        }
        finally {

            if( null != FIn ) {
                try {
                    FIn.close();
                } catch( Exception ExcIO ) {
                    ExcIO.printStackTrace();
                }
            }
        }

        return true;
    }

    public static int GetScreenOffTimeout() {
        // Returns -1 when the setting cannot be read.
        return Settings.System.getInt( m_Instance.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1 );
    }

    /**
     * Because IsPermissionGranted answers false for WRITE_SETTINGS, the put is skipped and the log
     * shows DENIED.
     */
    public static void SetScreenOffTimeout( final int _Timeout ) {
        final boolean IsAllowedToWriteSettings = IsPermissionGranted( Manifest.permission.WRITE_SETTINGS );

        Log.i(TAG, "Set SCREEN_OFF_TIMEOUT: " + _Timeout + "  (" + ( IsAllowedToWriteSettings ? "Ok" : "DENIED" ) + ")" );

        if( IsAllowedToWriteSettings )
            Settings.System.putInt( m_Instance.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, _Timeout );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // OEM builds are recognised only by the package name: a ".oem.full" suffix, or the pattern
        // on this line, which needs at least one character before the dot.
        m_IsOemBuild = ( getPackageName().endsWith( ".oem.full" ) || getPackageName().matches( "(.+)\\.mobowl(.*)" ) );
        Log.i( "[OEM]", String.valueOf( m_IsOemBuild ) );

        // Must come before anything that calls GetInstance, including the storage check, the
        // permission sequence and SetOrientation.
        m_Instance = this;
        IsInstalledOnExternalStorage();

        // Window features have to be requested before any content is set, which here happens after
        // super.onCreate.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFormat( PixelFormat.RGBA_8888 );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
            m_IsImmersiveModeAvailable = false;
        else
            m_IsImmersiveModeAvailable = true;

        m_RestoreFullscreenModeHandler = new Handler();

        if( IsTranslucentBarsAvailable() )
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );

        Log.i( "[FILESDIR]", "\"" + getFilesDir().getPath() + "\"" );

        // The libraries must load before the permission sequence, which can call native methods
        // straight away. A link error is only printed, and the first native call then fails.
        try {
            System.loadLibrary( "bass" );
            System.loadLibrary( "game" );
            System.out.println();
        } catch( UnsatisfiedLinkError ule ) {
            ule.printStackTrace();
        }

        RequestWriteSettingsPermission();
        // Runs before super.onCreate and before the view exists. When nothing is missing, native
        // code is notified during this call.
        StartRequestPermissionsSequence();

        m_View = new SBView( this );
        m_View.setLayoutParams(

                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        super.onCreate( savedInstanceState );
        // Replaces the content that NativeActivity set up with the game view, so the view receives
        // input and focus.
        getWindow().setContentView( m_View );

        // Built after super.onCreate on the main thread and bound to its looper. SHOW_KEYBOARD
        // makes the view focusable and forces the keyboard up. Any other message hides the
        // keyboard and takes focus back from the view.
        m_Handler = new Handler() {
            @Override
            public void handleMessage( Message msg ) {
                InputMethodManager imm = (InputMethodManager) m_Instance.getSystemService( Context.INPUT_METHOD_SERVICE );
                if( msg.what == SHOW_KEYBOARD ) {
                    m_View.setEnabled( true );
                    m_View.setFocusable( true );
                    m_View.setFocusableInTouchMode( true );
                    m_View.requestFocus();
                    imm.showSoftInput( m_View, InputMethodManager.SHOW_FORCED, m_SoftKeyboardStateResultReceiver );
                } else {
                    imm.hideSoftInputFromWindow( m_View.getWindowToken(), 0, m_SoftKeyboardStateResultReceiver );
                    m_View.setFocusable( false );
                    m_View.setFocusableInTouchMode( false );
                    m_View.setEnabled( false );
                }
            }
        };

        // Delivered through m_Handler, so results arrive on the main thread. It must exist before
        // the first keyboard message, because the handler passes it to the input method manager.
        m_SoftKeyboardStateResultReceiver = new ResultReceiver( m_Handler ) {
            @Override
            public void onReceiveResult( int resultCode, Bundle resultData ) {
                // RESULT_SHOWN and RESULT_UNCHANGED_SHOWN mean the keyboard is visible; every
                // other code counts as hidden, and fullscreen is then reapplied.
                m_IsKeyboardActive = ( ( InputMethodManager.RESULT_SHOWN == resultCode ) || ( InputMethodManager.RESULT_UNCHANGED_SHOWN == resultCode ) );
                if( !m_IsKeyboardActive )
                    RestoreFullscreenModeDelayed();

                String KbdState = "Unknown";
                switch( resultCode ) {
                    case InputMethodManager.RESULT_SHOWN:
                        KbdState = "RESULT_SHOWN";
                        break;

                    case InputMethodManager.RESULT_HIDDEN:
                        KbdState = "RESULT_HIDDEN";
                        break;

                    case InputMethodManager.RESULT_UNCHANGED_SHOWN:
                        KbdState = "RESULT_UNCHANGED_SHOWN";
                        break;

                    case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
                        KbdState = "RESULT_UNCHANGED_HIDDEN";
                        break;
                }
                Log.i( "SoftKeyboardStateResultReceiver", "onReceiveResult(" + KbdState  + ")" );
            }
        };

        m_IsKeyboardActive = false;

        m_Store = new SBStore();

        // Runs after the view is set so that the display metrics used by
        // GetDeviceScreenOrientation reflect the window.
        SetOrientation();

        final View DecorView = getWindow().getDecorView();
        // Without immersive mode, any change reapplies fullscreen. With it, a cleared FULLSCREEN
        // bit means the bars are visible, so the action bar is shown too. A set bit reapplies the
        // sticky flags and hides the action bar.
        DecorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange( int visibility ) {

                if( !m_IsImmersiveModeAvailable ) {
                    RestoreFullscreenModeDelayed();
                    Log.i( "onSystemUiVisibilityChange(" + visibility + ")", "Immersive mode is not available" );
                    return;
                }
                final android.app.ActionBar ActionBar = getActionBar();
                if( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 ) {
                    if( null != ActionBar )
                        ActionBar.show();
                    Log.i( "onSystemUiVisibilityChange(" + visibility + ")", "FULLSCREEN OFF" );
                }
                else {
                    RestoreFullscreenModeDelayed();
                    if( null != ActionBar )
                        ActionBar.hide();
                    Log.i( "onSystemUiVisibilityChange(" + visibility + ")", "FULLSCREEN ON" );
                }
            }
        } );

        DecorView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                if( hasFocus ) {
                    RestoreFullscreenModeDelayed();
                }
            }
        } );

        // Sets the first fullscreen state directly; later changes go through the listeners above.
        if( m_IsImmersiveModeAvailable )
            DecorView.setSystemUiVisibility( HIDE_SYSTEM_BARS_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        else
            DecorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN );

        GooglePlayLicenseV2Checker.CheckLicense();

        IsOemBuild();
    }

    @Override
    public void onResume() {
        super.onResume();

        if( null != m_Store )
            m_Store.onResume();

        RestoreFullscreenModeDelayed();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        if( hasFocus ) {
            RestoreFullscreenModeDelayed();
        }
    }

    /**
     * The license checker is shut down before the activity ends, and System.exit then ends the
     * whole process, native state included, rather than leaving it for a later restart.
     */
    @Override
    public void onDestroy() {
        GooglePlayLicenseV2Checker.Fini();

        super.onDestroy();

        System.exit(0);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        // Back and the volume keys can bring the system bars back, so fullscreen is reapplied
        // while the key is still passed on to super.
        if( keyCode == KeyEvent.KEYCODE_BACK
        ||  keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        ||  keyCode == KeyEvent.KEYCODE_VOLUME_UP )
            RestoreFullscreenModeDelayed();

        return super.onKeyDown( keyCode, event );
    }

    /**
     * Each result is forwarded to Facebook (if it was created), then the store, then native code,
     * then super. The WRITE_SETTINGS request code is only logged afterwards.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        if( null != m_Facebook )
            m_Facebook.onActivityResult( requestCode, resultCode, data );

        if( null != m_Store )
            m_Store.onActivityResult( requestCode, resultCode, data );

        nativeOnActivityResult( this, requestCode, resultCode, data );
        super.onActivityResult( requestCode, resultCode, data );

        if( PERMISSION_REQUEST_CODE_WRITE_SETTINGS == requestCode ) {
            final boolean IsPermissionGranted = IsPermissionGranted( Manifest.permission.WRITE_SETTINGS );

            Log.d( TAG, "onActivityResult(): Permission " + Manifest.permission.WRITE_SETTINGS + ( IsPermissionGranted ? ": GRANTED" : ": DENIED" ) );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

        // Shared by the length-mismatch alert: closing it reports failure to native code.
        final DialogInterface.OnDismissListener DismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( final DialogInterface _Dialog ) {
                Log.i( TAG, "onDismiss: terminating application" );
                nativeNotifyPermissionsRequestResult( false );
            }
        };

        Log.i( TAG, "onRequestPermissionsResult(): RequestCode = " + requestCode );

        switch( requestCode ) {
            case PERMISSION_REQUEST_CODE_ALL:
                // A result array of a different length than the request cannot be matched to the
                // asked permissions, so the user is told and native code is notified of failure on
                // dismiss.
                if( grantResults.length != m_RequestedPermissionsCount ) {
                    Log.e( TAG, "onRequestPermissionsResult(): Unexpected Results length: " + grantResults.length + " (expecting: " + m_RequestedPermissionsCount + ")" );
                    ShowAlertWithListeners( GetString( "app_name" ),
                                            "Unexpected Results length: " + grantResults.length + " (expecting: " + m_RequestedPermissionsCount + ")" + " when requesting permissions.\nApplication will terminate now.",
                                            1,
                                            GetString( "permissions_err_alert_btn_ok" ),
                                            null,
                                            null,
                                            null,
                                            DismissListener );
                    return;
                }

                boolean IsAllGranted = true;
                for( int idx = 0; idx < grantResults.length; idx++ ) {
                    boolean IsGranted = ( PackageManager.PERMISSION_GRANTED == grantResults[ idx ] );
                    Log.i( TAG, "onRequestPermissionsResult(): " + permissions[ idx ] + ( IsGranted ? ": GRANTED" : ": DENIED" ) );
                    IsAllGranted &= IsGranted;
                }

                // Any denial reruns the sequence. The ask counters were bumped, so this time it
                // shows a DENIED or BLOCKED dialog rather than failing at once.
                if( !IsAllGranted ) {
                    StartRequestPermissionsSequence();
                    return;
                }

                // Reached only when every requested permission was granted, so this always passes
                // true.
                nativeNotifyPermissionsRequestResult( IsAllGranted );
                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }
}
