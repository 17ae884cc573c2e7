/*
 * Hosts the teacher app's main screen: a navigation drawer around a single content_frame into
 * which every screen fragment is swapped with replace plus a back-stack entry. Registration is the
 * integer preference TEACHER_REGISTERED, where non-zero means logged in; it controls the logout
 * link, the drawer lock and whether onCreate opens the home screen or the login screen. A
 * ScreenMode set by fragments through onSelected locks the drawer while a focused screen such as a
 * game or timer is open. The lifecycle methods drive data sync, the stored-login check, the
 * unread-notes badge, the socket connection and its reconnect window, with EventBus subscriptions
 * linking background results back to the drawer's views.
 */
package com.synerio.android.gbg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.onesignal.OneSignal;
import com.onesignal.shortcutbadger.ShortcutBadger;
import com.synerio.android.gbg.Activities.GuideActivity;
import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.CustomClasses.BaseActivity;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.Helpers.NetworkUtils;
import com.synerio.android.gbg.Models.PushModel;
import com.synerio.android.gbg.Models.SongModel;
import com.synerio.android.gbg.Models.TeacherModel;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.AuthCallback;
import com.synerio.android.gbg.callbacks.TeacherCallback;
import com.synerio.android.gbg.dialogs.PartnerVisitDialogFragment;
import com.synerio.android.gbg.fragments.ClassFragment;
import com.synerio.android.gbg.fragments.ClassesFragment;
import com.synerio.android.gbg.fragments.ConversationFragment;
import com.synerio.android.gbg.fragments.ConversationInfoFragment;
import com.synerio.android.gbg.fragments.ConversationsFragment;
import com.synerio.android.gbg.fragments.GameFragment;
import com.synerio.android.gbg.fragments.GrannyPrizeFragment;
import com.synerio.android.gbg.fragments.NewConversationRecipientsFragment;
import com.synerio.android.gbg.fragments.NotificationsFragment;
import com.synerio.android.gbg.fragments.PrizesFragment;
import com.synerio.android.gbg.fragments.RegisterFragment;
import com.synerio.android.gbg.fragments.ReportsFragment;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.android.gbg.fragments.SongFragment;
import com.synerio.android.gbg.fragments.SongsFragment;
import com.synerio.android.gbg.fragments.SpleemCounterFragment;
import com.synerio.android.gbg.fragments.StixFragment;
import com.synerio.android.gbg.fragments.SubmitPrizeFragment;
import com.synerio.android.gbg.fragments.SurveyFragment;
import com.synerio.android.gbg.fragments.TeachersFragment;
import com.synerio.android.gbg.fragments.TimerFragment;
import com.synerio.android.gbg.fragments.PartnersVisitsFragment;
import com.synerio.gbg.teachers.R;

import java.util.Arrays;
import java.util.Date;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

/**
 * Each fragment listener callback implemented here does the same thing: it builds the target
 * fragment, replaces content_frame with it and adds the transaction to the back stack, so Back
 * returns to the previous screen.
 */
public class MainActivity extends BaseActivity implements
        SelectionListener,
        ViewCallbacks,
        NavigationView.OnNavigationItemSelectedListener,
        ClassesFragment.ClassesListener,
        RegisterFragment.RegisterListener,
        GrannyPrizeFragment.GrannyListener,
        PrizesFragment.PrizesFragmentListener,
        SongsFragment.SongsListener,
        View.OnClickListener {
    //region Variables
    private final static String logTag = MainActivity.class.getSimpleName();

    /**
     * Assigned in setupDrawer. Most drawer and menu methods below dereference these without
     * checks, so setupDrawer must run before them.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private ProgressBar progressBar;

    /**
     * Kept only so setTitle can pass it on to the action bar.
     */
    private CharSequence title;
    /**
     * Shown only while registered. updateRegisteredState sets its visibility each time it runs.
     */
    private TextView logoutView;
    private TextView impersonatingView;
    private TextView surveyView;
    /**
     * Changed only by onSelected. updateRegisteredState reads it to decide the drawer lock, and
     * onOptionsItemSelected reads it to explain why the drawer will not open.
     */
    private ScreenMode screenMode = ScreenMode.None;
    /**
     * The socket switch and icon are looked up at the end of onCreate. The socket control methods
     * and storeSocketState rely on them being set, which holds from onStart onward.
     */
    private Switch socketSwitch;
    private ImageView socketIcon;
    //endregion

    //region Setup

    private void setupCrashReporting() {
        // Every crash report gets a text attachment named description.txt holding the teacher's
        // e-mail. shouldProcess returns true, so no report is filtered out.
        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                return Arrays.asList(
                        ErrorAttachmentLog.attachmentWithText(
                                String.format("username: %s", PaxisApplication.dataModel.getTeacher().geteMail()), // input as string
                                "description.txt" // filename
                        )
                );
            }

            @Override
            public boolean shouldProcess(ErrorReport report) {
                return true;
            }
        });
    }

    /**
     * Must run after setContentView and before updateRegisteredState, showHomeScreen or
     * hideTeachersMenu, because it assigns drawerLayout and navigationView, which those methods
     * use.
     */
    private void setupDrawer(){
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Invalidating on both open and close makes the options menu rebuild for the new
                // drawer state. Closing also hides the soft keyboard left open by a drawer field.
                invalidateOptionsMenu();
                PaxisUtils.hideKeyboard(MainActivity.this);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }
        };

        // The toggle doubles as the drawer listener, which is how the open and close overrides
        // above are called.
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The teachers item starts hidden and is hidden again after registration, so showScreen's
        // teachers branch is not reachable from the drawer.
        hideTeachersMenu();
    }
    //endregion

    //region Generic functions
    public static void openSupport(final Context context){

        if(PreferenceStore.getInteger(context, "TEACHER_REGISTERED",0) != 0) {
            Identity identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(PaxisApplication.dataModel.getTeacher().getActualName())
                    .withEmailIdentifier(PaxisApplication.dataModel.getTeacher().geteMail())
                    .build();

            Zendesk.INSTANCE.setIdentity(identity);
        } else {
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
        }

        RequestActivity.builder().withTags(Arrays.asList("Android", "APPLICATION_ID_com.synerio.gbg.teachers", "BRAND_" + Build.BRAND, "DEVICE_" + Build.DEVICE,
                "MANUFACTURER_" + Build.MANUFACTURER, "MODEL_" + Build.MODEL, "RELEASE_" + Build.VERSION.RELEASE,
                "SDK_INT_" + Build.VERSION.SDK_INT, "VERSION_CODE_114", "VERSION_NAME_7.2")).show(context);
    }

    /**
     * Returns the registration flag, and onCreate uses it to choose between the home and login
     * screens. The drawer is unlocked only when registered and screenMode is None. For example, a
     * registered teacher in ScreenMode.Game gets LOCK_MODE_LOCKED_CLOSED, and an unregistered user
     * is always locked closed, so the drawer cannot be used before login.
     */
    private boolean updateRegisteredState(){
        boolean registered = (PreferenceStore.getInteger(getApplication(), "TEACHER_REGISTERED",0) != 0);
        logoutView.setVisibility(registered ? View.VISIBLE : View.GONE);

        // disable drawer
        drawerLayout.setDrawerLockMode((registered && screenMode == ScreenMode.None) ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        hideImpersonating();
        return registered;
    }

    /**
     * With false, the hamburger indicator and the home/up button both disappear; onSelected passes
     * false only for TeacherChoice.
     */
    private void setActionBarState(boolean enabled){
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        getSupportActionBar().setHomeButtonEnabled(enabled);
    }

    /**
     * Visibility is set at once so a fade-in is seen from alpha 0 to 1. The listener sets the same
     * visibility again when the short animation ends. The visible flag captured by the listener is
     * the argument of this call, so a later call with the opposite value installs its own listener
     * in its place.
     */
    private void setProgressVisible(boolean visible) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(duration).alpha(visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
    //endregion

    //region UI
    private void showScreen(int menuItem){
        androidx.fragment.app.Fragment fragment = null;

        if (menuItem == R.id.classes) {
            fragment = ClassesFragment.newInstance();
        } else if (menuItem == R.id.game) {
            if(PaxisApplication.dataModel.getClasses().size() > 0) {
                fragment = GameFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.prizes) {
            fragment = GrannyPrizeFragment.newInstance();
        } else if (menuItem == R.id.songs) {
            fragment = SongsFragment.newInstance();
        } else if (menuItem == R.id.stix) {
            if(PaxisApplication.dataModel.getClasses().size() > 0) {
                fragment = StixFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.reports) {
            if(PaxisApplication.dataModel.getClasses().size() > 0) {
                fragment = ReportsFragment2.newInstance();
            } else {
                Toast.makeText(this, R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.surveyReports) {
            fragment = ReportsFragment.newInstance();
        } else if (menuItem == R.id.spleemCounter) {
            if(PaxisApplication.dataModel.getClasses().size() > 0) {
                fragment = SpleemCounterFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.timer) {
            if(PaxisApplication.dataModel.getClasses().size() > 0) {
                fragment = TimerFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.notifications) {
            fragment = NotificationsFragment.newInstance();
        } else if (menuItem == R.id.notes) {
            fragment = ConversationsFragment.newInstance();
        } else if (menuItem == R.id.teachers) {
            fragment = TeachersFragment.newInstance();
        } else if (menuItem == R.id.implementationSurvey) {
            if(NetworkUtils.isConnected(this)) {
                fragment = SurveyFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
            }
        } else if (menuItem == R.id.visits) {
            if(NetworkUtils.isConnected(this)) {
                fragment = PartnersVisitsFragment.newInstance();
            } else {
                Toast.makeText(this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
            }
        }

        // Only a created fragment is committed, so a refused item neither changes the screen nor
        // adds a back-stack entry.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Sends the stored e-mail and password to accept the terms. Only onAuthSuccess marks the terms
     * accepted locally and saves the data model; every one of the four callbacks shows a toast and
     * hides the progress bar shown here.
     */
    private void setTermsAccepted() {
        String userName = PaxisApplication.dataModel.getTeacher().geteMail();
        String password = PaxisApplication.dataModel.getTeacher().getPassword();
        setProgressVisible(true);

        ApiCalls.acceptTermsOfUse(this, userName, password, false, new AuthCallback() {
            @Override
            public void onAuthSuccess(String message) {
                Toast.makeText(MainActivity.this,  message, Toast.LENGTH_LONG).show();

                PaxisApplication.dataModel.getTeacher().setTOUAccepted();

                PaxisUtils.savePaxisData(MainActivity.this, PaxisApplication.dataModel);
                setProgressVisible(false);
            }

            @Override
            public void onAuthError(String errorMessage) {
                Toast.makeText(MainActivity.this,  errorMessage, Toast.LENGTH_LONG).show();
                setProgressVisible(false);
            }

            @Override
            public void onNoConnection() {
                Toast.makeText(MainActivity.this,  R.string.service_noConnection, Toast.LENGTH_LONG).show();
                setProgressVisible(false);
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this,  R.string.service_failure, Toast.LENGTH_LONG).show();
                setProgressVisible(false);
            }
        });
    }

    /**
     * Shown only when the teacher is registered and has not accepted the terms. The dialog cannot
     * be cancelled, so one of the two buttons must be pressed. View opens the terms URL without
     * changing the flag, so onResume, which calls this method, shows the dialog again when the
     * user comes back.
     */
    private void showTermsDialog(){
        boolean termsAccepted = PaxisApplication.dataModel.getTeacher().isTOUAccepted();
        boolean isRegistered = (PreferenceStore.getInteger(getApplication(), "TEACHER_REGISTERED",0) != 0);

        if(!termsAccepted && isRegistered){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.mustAcceptTOU)
                    .setPositiveButton(R.string.dialog_Accept, (dialog, which) -> setTermsAccepted())
                    .setNegativeButton(R.string.dialog_View, (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.url_TOU)));
                        startActivity(intent);
                    });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
    //endregion

    // RegisterFragment.RegisterListener
    @Override
    public void onRegistered() {
        // The order matters. The screen mode is reset to None before updateRegisteredState reads
        // it, so the drawer unlocks for the newly registered teacher. Then the home screen
        // replaces the registration fragment.
        hideTeachersMenu();
        onSelected(ScreenMode.None);
        updateRegisteredState();
        showHomeScreen();

        // Prizes and tags are fetched at once for the new account rather than waiting for the next
        // onResume.
        DataSyncManager.getInstance().fetchPrizesAndTags();
    }

    // GrannyPrizeFragment.GrannyListener
    @Override
    public void onAddRequested() {
        // Opens the prize submission form over the prize screen; Back returns to it.
        Log.d(logTag, "onAddPrize");
        SubmitPrizeFragment fragment = SubmitPrizeFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void openCustomizer() {
        // Opens the prize list from the prize screen's customize action.
        Log.d(logTag, "onPrizes");
        PrizesFragment fragment = PrizesFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // SongsFragment.SongsListener
    /**
     * Opens the selected song.
     *
     * @param model A song model
     */
    @Override
    public void onSongChosen(SongModel model) {
        Log.d(logTag, "onOpenSong: " + model);
        // The fragment receives the song's fields separately instead of the model, so it only sees
        // the id, filename, title and lyrics taken here.
        SongFragment fragment = SongFragment.newInstance(model.getId(), model.getFilename(), model.getTitle(), model.getLyrics());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // ClassesFragment.ClassesListener
    @Override
    public void onClassChosen(String classGuid) {
        Log.d(logTag, "onOpenClass " + classGuid);
        // Only the class GUID is handed over; the class fragment works from that identifier.
        ClassFragment fragment = ClassFragment.newInstance(classGuid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // ViewCallbacks
    /**
     * Opens the recipients screen for a new conversation.
     *
     * @param classGuid GUID of the selected class
     */
    @Override
    public void onNewConversation(String classGuid) {
        Log.d(logTag, "onNewConversation: " + classGuid);
        NewConversationRecipientsFragment fragment = NewConversationRecipientsFragment.newInstance(classGuid);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opens the selected conversation.
     *
     * @param conversationId  id of the selected conversation
     */
    @Override
    public void onOpenConversation(int conversationId) {
        Log.d(logTag, "onOpenConversation " + conversationId);
        ConversationFragment fragment = ConversationFragment.newInstance(conversationId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opens the info screen of a conversation.
     *
     * @param conversationId  id of the conversation
     */
    @Override
    public void onConversationInfo(int conversationId) {
        Log.d(logTag, "onConversationInfo " + conversationId);
        ConversationInfoFragment fragment = ConversationInfoFragment.newInstance(conversationId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // SelectionListener
    @Override
    public void onSelected(final ScreenMode mode) {
        // Any mode other than None locks the drawer closed. Only TeacherChoice also hides the
        // drawer indicator and home button. screenMode is stored last, and later calls to
        // updateRegisteredState and onOptionsItemSelected read it.
        drawerLayout.setDrawerLockMode(mode != ScreenMode.None ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        setActionBarState(mode != ScreenMode.TeacherChoice);
        screenMode = mode;
    }

    /**
     * Handles a tap on a drawer item
     *
     * @param menuItem item clicked in the drawer
     * @return boolean for handled (true) or not handled (false)
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Each drawer tap, including the harmonica, asks for sensor portrait orientation before
        // the screen changes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The harmonica item plays a sound in place of navigating. The player is never stored; it
        // releases itself once the sound has played.
        if (menuItem.getItemId() == R.id.harmonica) {
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.harmonica_final);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } else {
            showScreen(menuItem.getItemId());
        }

        // close drawer when item is tapped
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true;
    }

    //region Management
    private void showLoginScreen(){
        // Opening the login screen also clears the push-notification identity: the user_id tag,
        // the e-mail and the external user id. checkStoredLogin sets these again after a
        // successful login.
        RegisterFragment fragment = RegisterFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

        OneSignal.deleteTag("user_id");
        OneSignal.logoutEmail();
        OneSignal.removeExternalUserId();
    }

    /**
     * A teacher with classes lands on the game; one with none lands on the class list so a class
     * can be added first. The game item is checked in the drawer in both cases.
     */
    private void showHomeScreen(){
        if(PaxisApplication.dataModel.getClasses().size() > 0) {
            showScreen(R.id.game);
        } else {
            showScreen(R.id.classes);
        }

        navigationView.getMenu().findItem(R.id.game).setChecked(true);
    }

    /**
     * Pops one back-stack entry only when more than one exists, then checks the drawer item
     * matching the fragment now in content_frame. For example, a stack of Game then Timer pops
     * Timer, finds GameFragment and checks the game item. Fragments without a branch, such as
     * songs, leave the checked item unchanged.
     */
    private void syncMenuWithBackStack(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        MenuItem selected = null;

        if(fragmentManager.getBackStackEntryCount() > 1) {
            // The top entry is popped first; the screen that becomes visible is then the one in
            // content_frame, and its drawer item is marked.
            if (fragmentManager.popBackStackImmediate()) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);

                if (fragment instanceof ClassesFragment) {
                    selected = navigationView.getMenu().findItem(R.id.classes);
                } else if (fragment instanceof GameFragment) {
                    selected = navigationView.getMenu().findItem(R.id.game);
                } else if (fragment instanceof SpleemCounterFragment) {
                    selected = navigationView.getMenu().findItem(R.id.spleemCounter);
                } else if (fragment instanceof TimerFragment) {
                    selected = navigationView.getMenu().findItem(R.id.timer);
                } else if (fragment instanceof GrannyPrizeFragment) {
                    selected = navigationView.getMenu().findItem(R.id.prizes);
                } else if (fragment instanceof ReportsFragment2) {
                    selected = navigationView.getMenu().findItem(R.id.reports);
                }

                if (selected != null) {
                    selected.setChecked(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }
    //endregion

    //region Session
    private void checkStoredLogin() {
        // Unregistered users are never checked against the server.
        if(PreferenceStore.getInteger(this, "TEACHER_REGISTERED",0) == 0) return;

        String email = PaxisApplication.dataModel.getTeacher().geteMail();
        String password = PaxisApplication.dataModel.getTeacher().getPassword();

        // The call is skipped only when both fields are empty. An e-mail with an empty password is
        // still sent.
        if(email.isEmpty() && password.isEmpty()) return;

        // Removed, error, updated and toggled results all go to showSessionError, whose OK button
        // ends the session. A saved result re-registers the push identity by e-mail. No connection
        // and failure do nothing, so the stored session stays active offline.
        ApiCalls.loginTeacher(this, email, password, false, new TeacherCallback() {
            @Override
            public void onTeacherRemoved(String errorMessage) {
                showSessionError(errorMessage);
            }

            @Override
            public void onTeacherError(String errorMessage) {
                showSessionError(errorMessage);
            }

            @Override
            public void onTeacherUpdated(String message) {
                showSessionError(message);
            }

            @Override
            public void onTeacherToggled(String message, boolean isWebApp) {
                showSessionError(message);
            }

            @Override
            public void onTeacherSaved(String message, String mailTo, String mailSubject, String mailBody, TeacherModel model, String lastAppGuid) {
                OneSignal.sendTag("user_id", model.geteMail());
                OneSignal.setEmail(model.geteMail());

                OneSignal.setExternalUserId(model.geteMail());
            }

            @Override
            public void onNoConnection() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Shows the message of a failed session check; confirming it logs the teacher out.
     */
    private void showSessionError(String errorMessage) {
        // Pending transactions are synced before the dialog appears, so work done in this session
        // is sent before the teacher is logged out.
        DataSyncManager.getInstance().syncTransactions(null);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(errorMessage)
                .setPositiveButton(R.string.dialog_OK, (dialog, which) -> endSession(dialog, which));

        // The dialog cannot be cancelled, so the session ends only through its OK button, and OK
        // always ends it.
        Dialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The flag must be cleared before updateRegisteredState runs, so it then hides the logout link
     * and locks the drawer closed. Alarms are cancelled for every class in the data model.
     */
    private void endSession(DialogInterface dialogInterface, int i) {
        PreferenceStore.putInteger(getApplication(), "TEACHER_REGISTERED", 0);
        AlarmReceiver.cancelClassAlarms(getApplicationContext(), PaxisApplication.dataModel.getClasses());
        showLoginScreen();
        updateRegisteredState();
    }
    //endregion

    //region Unread badges
    private void refreshUnreadBadge() {
        // The count comes from the UNREAD_COUNT preference written by saveUnreadCount; it defaults
        // to 0. The menu title change is posted to the UI thread. The launcher badge gets the same
        // number.
        int unreadCount = PreferenceStore.getInteger(getApplicationContext(), "UNREAD_COUNT", 0);
        runOnUiThread(() -> updateNotesCount(unreadCount));

        // Update the launcher badge
        ShortcutBadger.applyCount(getApplicationContext(), unreadCount);
    }

    private void updateNotesCount(int count){
        MenuItem item = navigationView.getMenu().findItem(R.id.notes);
        // With 0 the plain notes title is used. With 3, the notes_number format string is filled
        // with 3, so the count shows in the drawer.
        item.setTitle(count == 0 ? getString(R.string.sidemenu_notes) : String.format(getString(R.string.notes_number), count));
    }

    /**
     * Sends the stored credentials and hands the result to saveUnreadCount. That method stores the
     * count and posts UPDATE_UNREAD_COUNT, which onStart subscribed to refreshUnreadBadge, so the
     * fetch ends with the drawer and badge updated.
     */
    private void fetchUnreadCount() {
        ApiCalls.fetchUnreadCount(getApplicationContext(), PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(), this::saveUnreadCount);
    }

    private void saveUnreadCount(int count) {
        PreferenceStore.putInteger(getApplicationContext(), "UNREAD_COUNT", count);
        EventBus.getInstance().postEvent("UPDATE_UNREAD_COUNT");
    }

    //endregion

    //region Events
    /// Reconnect to the socket automatically if the app went to background less than 5 minutes ago,
    /// or ask the user first if it went to background less than 30 minutes ago.
    private void reconnectSocketIfNeeded() {
        final long nCurrDate = (new Date()).getTime();
        final long lastBackgroundTime = PreferenceStore.getLong(this, "LAST_SOCKET_BACKGROUND", 0L);

        // The windows are in milliseconds: 5 * 60 * 1000 is 300000. For example, a background time
        // 2 minutes ago reconnects silently, 10 minutes ago asks first, and 40 minutes ago, or a
        // stored 0 meaning the socket was not connected when the app stopped, does nothing.
        if (lastBackgroundTime > (nCurrDate - 5 * 60 * 1000)) {
            SocketClient.getInstance().connect(PaxisApplication.dataModel.getTeacher().geteMail(),
                    PaxisApplication.dataModel.getTeacher().getPassword());
        } else {
            // Otherwise show Dialog and ask for reconnect
            if (lastBackgroundTime > (nCurrDate - 30 * 60 * 1000)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.socket_ReconnectConfirmMessage)
                        .setPositiveButton(R.string.dialog_OK, (dialog, which) -> SocketClient.getInstance().connect(PaxisApplication.dataModel.getTeacher().geteMail(),
                                PaxisApplication.dataModel.getTeacher().getPassword()))
                        .setNegativeButton(R.string.dialog_Cancel, null);
                builder.create().show();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * When the toggle consumes a tap while the drawer is locked, a toast names the screen that
     * keeps it locked. In Survey mode the user is asked whether to leave instead. None and Anonim
     * fall to default and return true with no message.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            int messageId = 0;

            switch(screenMode){
                case Game:
                    messageId = R.string.mainActivity_DrawerLocked_Game;
                    break;
                case Spleem:
                    messageId = R.string.mainActivity_DrawerLocked_Spleem;
                    break;
                case Timer:
                    messageId = R.string.mainActivity_DrawerLocked_Timer;
                    break;
                case ClassEdit:
                    messageId = R.string.mainActivity_DrawerLocked_ClassEdit;
                    break;
                case TeacherChoice:
                    messageId = R.string.mainActivity_DrawerLocked_TeacherChoice;
                    break;
                case Survey:
                    confirmLeaveSurvey();
                    return true;
                default:
                    return true;
            }

            // Only the five modes that set messageId reach this toast; every other mode has
            // returned above.
            Toast.makeText(getApplication(), messageId, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The last fragment in the manager's list is taken as the current screen. If it implements
        // SyncStatus and reports unsynced content, Back is ignored completely, including the
        // drawer refresh below.
        Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);

        // Check if currently is a fragment that checks for sync status
        if(fragment instanceof SyncStatus) {
            // Proceed with back only if the fragment content is already synced
            if(!((SyncStatus) fragment).isSynced()) return;
        }

        if(fragmentManager.getBackStackEntryCount() > 0) {
            // The pop is done by syncMenuWithBackStack, which pops only when more than one entry
            // exists. With a single entry nothing is popped here, so the first screen stays shown.
            syncMenuWithBackStack();
        } else {
            super.onBackPressed();
        }

        // Runs after the pop so the drawer lock and logout link match the screen now showing.
        updateRegisteredState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // The resource entry name is used only in the log line.
        String tag = getResources().getResourceEntryName(view.getId());
        Log.d(logTag, "onClick " + tag);
        // Only the visits and survey entries open a screen; each other case clears this flag, so
        // only those two close the drawer and clear the checked item below.
        boolean screenOpened = true;

        switch(view.getId()){
            //Sync transactions
            case R.id.logout:
            case R.id.ivLogOut:
                // Pending transactions are synced before the logout question, whatever the answer
                // turns out to be.
                DataSyncManager.getInstance().syncTransactions(null);
                confirmLogout();
                screenOpened = false;
                break;

            case R.id.support:
            case R.id.ivSupport:
                openSupport(MainActivity.this);
                screenOpened = false;
                break;

            case R.id.help:
            case R.id.ivHelp:
                showGuide();
                screenOpened = false;
                break;

            case R.id.visits:
            case R.id.ivVisits:
                showScreen(R.id.visits);
                break;

            case R.id.implementationSurvey:
                showScreen(R.id.implementationSurvey);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case R.id.ivVisitsAdd:
                // Shows the new-visit dialog, closes the drawer and shows the progress bar. In
                // this class, the REFRESH_PARTNERS_VISITS and CLEAR_PROGRESS handlers registered
                // in onStart are what hide the bar again.
                PartnerVisitDialogFragment dialogFragment = PartnerVisitDialogFragment.newVisitInstance();
                dialogFragment.show(getSupportFragmentManager(), "PartnersVisitsDialogFragment");
                screenOpened = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                setProgressVisible(true);
                break;

            case R.id.swSocket:
                // Connect or Disconnect
                if ( socketSwitch.isChecked()) {
                    // The switch stays disabled while connecting. It is enabled again by
                    // enableSocketControls or disableSocketControls when a SOCKET_CONNECTED or
                    // SOCKET_DISCONNECTED event arrives.
                    SocketClient.getInstance().connect(PaxisApplication.dataModel.getTeacher().geteMail(),
                            PaxisApplication.dataModel.getTeacher().getPassword());
                    // Disable switch while connecting
                    socketSwitch.setEnabled(false);
                } else {
                    // A manual disconnect goes through storeSocketState(false), which stores 0, so
                    // the next onStart will not reconnect.
                    disconnectSocket();
                    socketIcon.setEnabled(false);
                }
                screenOpened = false;
                break;

            default:
                screenOpened = false;
                break;
        }

        // close drawer when item is tapped
        if(screenOpened) {
            drawerLayout.closeDrawer(GravityCompat.START);
            navigationView.setCheckedItem(R.id.menu_none);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsTracker.getInstance().sendEvent("Application Events", "Start");

        // The preference defaults to true, so the guide opens on every launch until something
        // stores false.
        if(PreferenceStore.getBoolean(this, "GUIDE_SHOW", true)) {
            showGuide();
        }

        // A push message waiting in the application is shown once its buttons are pressed;
        // showPushDialog's buttons clear it.
        if(PaxisApplication.pushModel != null){
            showPushDialog(this, PaxisApplication.pushModel);
        }

        String APPCENTERKEY = "<APP_CENTER_SECRET>";

        progressBar = findViewById(R.id.progress);

        logoutView = findViewById(R.id.logout);
        logoutView.setOnClickListener(this);

        View tView = findViewById(R.id.ivLogOut);
        tView.setOnClickListener(this);

        tView = findViewById(R.id.help);
        tView.setOnClickListener(this);

        tView = findViewById(R.id.ivHelp);
        tView.setOnClickListener(this);

        tView = findViewById(R.id.support);
        tView.setOnClickListener(this);

        impersonatingView = findViewById(R.id.impersonating);

        surveyView = findViewById(R.id.implementationSurvey);
        surveyView.setOnClickListener(this);

        View ivVisits = findViewById(R.id.ivVisits);
        View visits = findViewById(R.id.visits);
        View ivVisitsAdd = findViewById(R.id.ivVisitsAdd);

        ivVisits.setOnClickListener(this);
        visits.setOnClickListener(this);
        ivVisitsAdd.setOnClickListener(this);

        // The visit entries and their add button start hidden; they still get this activity as
        // click listener.
        ivVisits.setVisibility(View.GONE);
        visits.setVisibility(View.GONE);
        ivVisitsAdd.setVisibility(View.GONE);

        //drawer setup
        setupDrawer();

        // On a fresh start the registration flag chooses the home or login screen. On recreation
        // only the drawer state is refreshed, because the fragment manager restores the screens
        // already on the back stack.
        if(savedInstanceState == null) {
            if (updateRegisteredState()) {
                showHomeScreen();
            } else {
                showLoginScreen();
            }
        } else {
            updateRegisteredState();
        }

        // The crash listener is set before AppCenter.start so it is in place when crash reporting
        // starts.
        setupCrashReporting();

        AppCenter.start(getApplication(), APPCENTERKEY,
                Analytics.class,
                Crashes.class);

        refreshUnreadBadge();

        // These views are looked up last in onCreate; nothing earlier in onCreate touches the
        // socket controls.
        socketSwitch = findViewById(R.id.swSocket);
        socketSwitch.setOnClickListener(this);

        socketIcon = findViewById(R.id.ivSocket);
        // The icon starts disabled and is enabled only when a SOCKET_CONNECTED event arrives.
        socketIcon.setEnabled(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        // Each pause pushes pending transactions, so work is sent whenever the activity leaves the
        // foreground.
        super.onPause();

        // DataSync
        DataSyncManager.getInstance().syncTransactions(null);

        AnalyticsTracker.getInstance().sendEvent("Application Events", "Suspend");
    }

    @Override
    public void onResume() {
        // On every resume this syncs app data, fetches prizes and tags, checks the stored login,
        // fetches the unread count and re-shows the terms dialog if still needed.
        super.onResume();

        // Try to sync all data
        DataSyncManager.getInstance().syncAppData(null);

        // Fetch Prizes and Tags
        DataSyncManager.getInstance().fetchPrizesAndTags();

        // If registered, check the stored credentials
        checkStoredLogin();

        // Check for unread notifications
        fetchUnreadCount();

        AnalyticsTracker.getInstance().sendEvent("Application Events", "Resume");
        // Runs after the login check has been started, so the terms prompt is shown on top of
        // whatever screen is current.
        showTermsDialog();
    }

    @Override
    public void onStart(){
        // The reconnect runs after the subscriptions below are in place, so the socket events it
        // leads to can reach their handlers.
        super.onStart();

        // Subscriptions are registered each time the activity starts and are held through
        // disposables.
        disposables.add(EventBus.getInstance().subscribeEvent("GET_UNREAD_COUNT", () -> {
            fetchUnreadCount();
        }));

        disposables.add(EventBus.getInstance().subscribeEvent("UPDATE_UNREAD_COUNT", () -> {
            refreshUnreadBadge();
        }));

        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED", () -> {
            enableSocketControls();
        }));

        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_DISCONNECTED", () -> {
            disableSocketControls();
        }));

        // The SOCKET_DISCONNECT event takes the same path as a manual switch-off, storing 0 for
        // the background time.
        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_DISCONNECT", this::disconnectSocket));

        disposables.add(EventBus.getInstance().subscribeIntEvent("SOCKET_COUNT_CLIENTS", countClients -> {
            updateSocketIcon(countClients);
        }));

        // Both pair events end in a hidden progress bar. The visits refresh always toasts its
        // message, while CLEAR_PROGRESS toasts only a non-empty one.
        disposables.add(EventBus.getInstance().subscribePairEvent("REFRESH_PARTNERS_VISITS", errorMessage -> {
            showErrorToast(errorMessage);
        }));

        disposables.add(EventBus.getInstance().subscribePairEvent("CLEAR_PROGRESS", errorMessage -> {
            showMessageAndHideProgress(errorMessage);
        }));

        // Try to reconnect if needed
        reconnectSocketIfNeeded();
    }

    /**
     * Passing false stores 0 as the background time, so a deliberate disconnect is never resumed
     * automatically.
     */
    private void disconnectSocket(){
        storeSocketState(false);
    }

    private void showErrorToast(String errorMessage){
        setProgressVisible(false);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty message only hides the progress bar.
     */
    private void showMessageAndHideProgress(String message){
        setProgressVisible(false);
        if(message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Going to the background records the time only if the socket is connected, then
        // disconnects. reconnectSocketIfNeeded compares against that stored time.
        storeSocketState(true);
    }

    /**
     * The stored time is now only when the socket is connected and isAppClosing is true; otherwise
     * it is 0. For example, stopping with a live socket stores the current millisecond time, and a
     * restart within 5 minutes reconnects. In every case the socket is then disconnected and the
     * controls reset.
     */
    private void storeSocketState(boolean isAppClosing){
        // Store app to background time
        long currentDate = SocketClient.getInstance().isConnected() && isAppClosing ?
                (new Date()).getTime() : 0L;
        PreferenceStore.putLong(this, "LAST_SOCKET_BACKGROUND", currentDate);

        // Disconnect and disable socket
        SocketClient.getInstance().disconnect();
        disableSocketControls();
    }

    /**
     * Both methods re-enable the switch, which undoes the disable applied while a connect was
     * pending; they differ only in the checked state and the icon.
     */
    private void disableSocketControls(){
        socketSwitch.setEnabled(true);
        socketSwitch.setChecked(false);
        socketIcon.setEnabled(false);
    }

    private void enableSocketControls(){
        socketSwitch.setEnabled(true);
        socketSwitch.setChecked(true);
        socketIcon.setEnabled(true);
    }

    /**
     * The icon shows socket_on when at least one other client is counted and socket_off when the
     * count is 0.
     */
    private void updateSocketIcon(Integer socketCountClients){
        Log.d(logTag, "socketCountClients: " + socketCountClients);
        socketIcon.setImageResource(socketCountClients > 0 ? R.drawable.socket_on : R.drawable.socket_off);
    }
    //endregion

    //region Dialogs
    public static void showPushDialog(Context context, PushModel model) {
        AnalyticsTracker.getInstance().sendEvent("Push", "Open App");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(model.getTitle())
                .setMessage(model.getBody())
                .setPositiveButton(R.string.dialog_OK, (dialog, which) -> PaxisApplication.pushModel = null)
                .setCancelable(false);
        if (model.getUrl().length() > 0) {
            builder.setNeutralButton(R.string.dialog_More, (dialog, which) -> {
                AnalyticsTracker.getInstance().sendEvent("URL", "Open");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(model.getUrl()));
                context.startActivity(intent);
                PaxisApplication.pushModel = null;
            });
        }

        builder.create().show();
    }
    /**
     * Show a logout confirmation dialog
     */
    private void confirmLogout() {
        // The logout message is filled with the teacher's name first and the e-mail second,
        // matching the order of the format string's arguments.
        String userName = PaxisApplication.dataModel.getTeacher().geteMail();
        String actualName = PaxisApplication.dataModel.getTeacher().getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(String.format(getString(R.string.logoutMessage), actualName, userName))
                .setPositiveButton(R.string.dialog_OK, (dialog, which) -> logoutAccount(dialog, which))
                .setNeutralButton(R.string.dialog_Cancel, null);

        Dialog alert = builder.create();
        alert.show();
    }

    private void showGuide(){
        Intent showGuide = new Intent(this, GuideActivity.class);
        startActivity(showGuide);
    }

    /**
     * Leaving the survey needs confirmation; Cancel keeps Survey mode and the locked drawer.
     */
    private void confirmLeaveSurvey() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.survey_leave)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.dialog_OK, (dialog, which) -> leaveSurvey(dialog, which));

        builder.create().show();
    }

    /**
     * Does the same as endSession and then storeSocketState(true). That stores the current time if
     * the socket was connected and disconnects it, so the flag is already cleared when the socket
     * is closed.
     */
    private void logoutAccount(DialogInterface dialogInterface, int i) {
        PreferenceStore.putInteger(getApplication(), "TEACHER_REGISTERED", 0);
        AlarmReceiver.cancelClassAlarms(getApplicationContext(), PaxisApplication.dataModel.getClasses());
        showLoginScreen();
        updateRegisteredState();

        // Store the socket state and disconnect
        storeSocketState(true);
    }

    private void leaveSurvey(DialogInterface dialogInterface, int i) {
        // The mode is reset to None first, which unlocks the drawer; only then can it be opened.
        onSelected(ScreenMode.None);
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private boolean hideImpersonating(){
        boolean isImpersonating = false;

        impersonatingView.setVisibility(isImpersonating ? View.VISIBLE : View.GONE);
        return isImpersonating;
    }

    private void hideTeachersMenu(){
        // The item stays in the menu but is hidden; the teachers branch of showScreen runs only if
        // this item is made visible again.
        MenuItem item = navigationView.getMenu().findItem(R.id.teachers);
        item.setVisible(false);
    }

    /**
     * Keeps the title in the field and shows it in the action bar, which setupDrawer configures.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
    //endregion

    public enum ScreenMode {
        /**
         * None is the only mode that leaves the drawer unlocked. Every other value locks it
         * through onSelected, and TeacherChoice also hides the drawer indicator.
         */
        None,
        Anonim,
        Game,
        Spleem,
        Timer,
        ClassEdit,
        Survey,
        TeacherChoice
    }
}
