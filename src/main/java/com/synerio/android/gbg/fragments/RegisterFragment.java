/*
 * Runs the teacher sign-in screen. It validates the entered email, logs in through ApiCalls, then
 * loads the account's app data and asks the teacher to confirm it in a dialog. Confirming marks
 * the teacher as registered and hands control to the host activity through RegisterListener. A
 * second "reset" mode swaps the login controls for a password request, which finishes the activity
 * after success. View fields are bound in onActivityCreated, and showProgress toggles one shared
 * spinner around each network call.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;
import com.synerio.android.gbg.Activities.WebViewActivity;
import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.StateModel;
import com.synerio.android.gbg.Models.TeacherModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.AppDataLoadCallback;
import com.synerio.android.gbg.callbacks.AuthCallback;
import com.synerio.android.gbg.callbacks.GamesCallback;
import com.synerio.android.gbg.callbacks.TeacherCallback;
import com.synerio.gbg.teachers.R;

import java.util.List;

/**
 * Every clickable view on the screen routes to the single onClick below, which dispatches on view
 * id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private RegisterListener listener;

    private ProgressBar progressBar;

    /**
     * These view fields are all bound in onActivityCreated and are null before it runs.
     */
    private EditText teacherMailField;
    private EditText passwordField;
    private Button loginButton;
    private Button requestPasswordButton;
    private TextView havePasswordButton;
    private TextView resetPasswordButton;

    private TextInputLayout mailInputLayout;
    private TextInputLayout passwordInputLayout;

    /**
     * Sends the email and password text exactly as typed; onClick has already checked the email's
     * format, but the password is not checked here. Each callback either shows a message or a
     * dialog and hides the spinner.
     */
    private void attemptLogin() {
        ApiCalls.loginTeacher(getActivity(), teacherMailField.getText().toString(), passwordField.getText().toString(),
                false, new TeacherCallback() {
                    @Override
                    public void onTeacherRemoved(String message) {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }

                    @Override
                    public void onTeacherError(String error) {
                        Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }

                    @Override
                    public void onTeacherUpdated(String message) {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }

                    @Override
                    public void onTeacherToggled(String message, boolean isPAXIS) {
                        // A toggled account gets the upgrade dialog, with its store or web-app
                        // button, instead of a plain toast.
                        showUpgradeDialog(message, isPAXIS);
                        showProgress(false);
                    }

                    @Override
                    public void onNoConnection() {
                        Toast.makeText(getActivity(),R.string.service_noConnection,Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(getActivity(),R.string.service_failure,Toast.LENGTH_LONG).show();
                        showProgress(false);

                    }

                    @Override
                    public void onTeacherSaved(String message, String supportEmail, String mailSubject, String mailBody, final TeacherModel teacher, String lastAppGuid) {
                        // A saved teacher goes on to load the account's app data, and its email is
                        // registered with OneSignal as the user_id tag, the email and the external
                        // user id.
                        loadAccount(message, supportEmail, mailSubject, mailBody, teacher);
                        OneSignal.sendTag("user_id", teacher.geteMail());
                        OneSignal.setEmail(teacher.geteMail());
                        OneSignal.setExternalUserId(teacher.geteMail());
                        showProgress(false);
                    }
                });
        // The spinner is shown and the keyboard hidden once the login request has been issued.
        showProgress(true);
        PaxisUtils.hideKeyboard(getActivity());
    }
    /**
     * OK sends the reset request through onResetConfirmed; Cancel only closes the dialog.
     */
    private void showResetPasswordDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.register_ResetTitle);
        dialog.setMessage(R.string.register_ResetMessage);
        dialog.setPositiveButton(R.string.dialog_OK, RegisterFragment.this::onResetConfirmed);
        dialog.setNegativeButton(R.string.dialog_Cancel, null);
        dialog.create().show();
    }

    /**
     * Issues two separate requests with the teacher's credentials. Only the app-data request
     * drives the UI: on success it replaces the four models both in PaxisApplication's static
     * fields and in storage, empties TransactionStore, then shows the confirmation dialog. The
     * shown code does not order the two requests against each other.
     */
    private void loadAccount(final String message, final String supportEmail, final String mailSubject, final String mailBody, final TeacherModel teacher){


        ApiCalls.getAppData(getActivity(), teacher.geteMail(), teacher.getPassword(), AppGuid.getInstance().getGuid(), new AppDataLoadCallback() {
            @Override
            public void onLoadError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onNoConnection() {
                Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onAppDataLoaded(PaxisDataModel dataModel, PaxisGamesModel gamesModel, ConversationsTemplatesModel templatesModel, StateModel stateModel) {
                PaxisApplication.dataModel = dataModel;
                PaxisUtils.savePaxisData(getActivity(), dataModel);

                PaxisApplication.gamesModel = gamesModel;
                PaxisUtils.savePaxisGames(getActivity(), gamesModel);

                ConversationStore.saveTemplates(getActivity(), templatesModel);

                PaxisApplication.stateModel = stateModel;
                PaxisUtils.savePaxisState(getActivity(), stateModel);

                TransactionStore.getInstance().clear();
                showProgress(false);
                showRegisteredDialog(message, supportEmail, mailSubject, mailBody, teacher);
            }
        });

        // The games list is stored in memory and in shared storage on success; every error
        // callback is empty, so a failure leaves gameModels as it was.
        ApiCalls.getAppDataGames(getActivity(), teacher.geteMail(), teacher.getPassword(), new GamesCallback() {
            @Override
            public void onGamesLoaded(List<GameModel> games) {
                PaxisApplication.gameModels = games;
                PaxisUtils.savePaxisGamesShared(getActivity(), new PaxisGamesModel(games));
            }

            @Override
            public void onGamesError(String error) {

            }

            @Override
            public void onNoConnection() {

            }

            @Override
            public void onFailure() {

            }
        });

        showProgress(true);
    }

    /**
     * The dialog arguments are unused; the request uses whatever is currently in the email field.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        ApiCalls.requestPassword(getActivity(), teacherMailField.getText().toString(), false, new AuthCallback() {
            @Override
            public void onAuthSuccess(String message) {
                Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                showProgress(false);

                // Clearing this flag makes the next onActivityCreated open in login mode, because
                // setResetMode reads it with a default of true.
                PreferenceStore.putBoolean(getActivity(), "TEACHER_IS_FIRST_PASSOWRD", false);

                // The success toast is shown first, and the activity finishes 4000 ms later.
                new Handler().postDelayed(this::finishActivity, 4000);
            }

            private void finishActivity() {
                // The user may have left the screen in the meantime.
                if (isAdded()) getActivity().finish();
            }

            @Override
            public void onAuthError(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onNoConnection() {
                Toast.makeText(getActivity(),R.string.service_noConnection,Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(),R.string.service_failure,Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });

        showProgress(true);
        PaxisUtils.hideKeyboard(getActivity());
    }

    private void showKeyboard() {
        PaxisUtils.showKeyboard(getActivity());
    }
    /**
     * Stores the confirmed teacher and sets TEACHER_REGISTERED to 1, so a later onActivityCreated
     * skips the welcome dialog. It then reschedules alarms for the classes of the freshly loaded
     * data model and only then notifies the host.
     */
    private void onTeacherConfirmed(TeacherModel teacher, DialogInterface dialogInterface, int i) {
        PaxisApplication.dataModel.setTeacher(teacher);
        PreferenceStore.putInteger(getActivity(), "TEACHER_REGISTERED", 1);
        AlarmReceiver.rescheduleClassAlarms(getActivity(), PaxisApplication.dataModel.getClasses());
        listener.onRegistered();
    }

    /**
     * ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email. The chooser
     * title is the mail_chooser text followed by a space and the support address.
     */
    private void contactSupport(String email, final String mailSubject, final String mailBody, DialogInterface dialogInterface, int i) {
        startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:" + email))
                        .putExtra(Intent.EXTRA_SUBJECT, mailSubject)
                        .putExtra(Intent.EXTRA_TEXT, mailBody),
                getString(R.string.mail_chooser) + " " + email));
    }

    private void onDismissed(DialogInterface dialogInterface, int i) {
        focusMailField();
    }

    /**
     * Installed as the welcome dialog's cancel listener, so dismissing that dialog with Back
     * closes the whole activity.
     */
    private void closeActivity(DialogInterface dialog) {
        getActivity().finish();
    }

    /**
     * A PAXIS account always goes to the web app URL. Otherwise GooglePlay maps to the Play Store
     * URL and any other source maps to the Amazon store URL.
     */
    private void openStore(boolean isPaxis, PaxisUtils.StoreSource storeSource, DialogInterface dialogInterface, int i) {
        final int urlId;
        if (isPaxis) {
            urlId = R.string.urlWebApp;
        } else {
            urlId = storeSource == PaxisUtils.StoreSource.GooglePlay ? R.string.urlPlayStore : R.string.urlAmazonStore;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlId))));
    }

    /**
     * Returns a fragment with an empty arguments bundle; no arguments are read anywhere in this
     * class.
     */
    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment after process or
     * configuration changes.
     */
    public RegisterFragment() {

    }

    /**
     * Opens the page inside the app's WebViewActivity rather than in an external browser.
     */
    private void openWebPage(String url) {
        Intent intent = WebViewActivity.newWebViewIntent(getActivity(), url);
        startActivity(intent);
    }

    /**
     * Reset mode hides the login button, the reset link, the password field and its layout, and
     * shows the request button and the "have password" link. false does the reverse, so only one
     * of the two control sets is visible at a time.
     */
    private void setResetMode(boolean isReset) {
        loginButton.setVisibility(isReset ? View.GONE : View.VISIBLE);
        resetPasswordButton.setVisibility(isReset ? View.GONE : View.VISIBLE);
        passwordField.setVisibility(isReset ? View.GONE : View.VISIBLE);
        passwordInputLayout.setVisibility(isReset ? View.GONE : View.VISIBLE);
        requestPasswordButton.setVisibility(isReset ? View.VISIBLE : View.GONE);
        havePasswordButton.setVisibility(isReset ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when the welcome dialog's OK is tapped, and directly on start-up when the teacher is
     * already registered.
     */
    private void focusMailField() {
        teacherMailField.requestFocus();
        // Shows the keyboard 100 ms after focus is requested, so the field has focus when
        // showKeyboard runs.
        teacherMailField.postDelayed(this::showKeyboard, 100);
    }

    /**
     * The dialog cannot be cancelled, so the teacher must tap a button. OK confirms the account,
     * while "not my school" opens a support email; the AlertDialog closes on either tap, so
     * choosing support leaves the teacher unconfirmed.
     */
    private void showRegisteredDialog(String message, final String supportEmail, final String mailSubject, final String mailBody, final TeacherModel teacher) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_OK, (dialogInterface, i) -> onTeacherConfirmed(teacher, dialogInterface, i));
        dialog.setNeutralButton(R.string.register_notMySchool, (dialogInterface, i) -> contactSupport(supportEmail, mailSubject, mailBody, dialogInterface, i));

        Dialog dialog1 = dialog.create();
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * Touches outside do not cancel this dialog, but Back still does, which triggers
     * closeActivity.
     */
    private void showWelcomeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.register_Title);
        dialog.setMessage(R.string.register_Message);
        dialog.setPositiveButton(R.string.dialog_OK, (dialogInterface, i) -> onDismissed(dialogInterface, i));
        dialog.setOnCancelListener(dialogInterface -> closeActivity(dialogInterface));

        Dialog dialog1 = dialog.create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Uses the ViewPropertyAnimator APIs to fade the progress spinner
        // in or out.

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Making the bar visible before the fade lets the fade-in be seen. The listener re-applies
        // the requested visibility when the fade ends, and because setListener replaces any
        // earlier listener, the most recent call decides the final state.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Cancel is always offered. The extra button appears only when the installer source is known
     * or the account is PAXIS. For example, isPaxis false with a GooglePlay source shows "Go to
     * Play Store" and opens urlPlayStore, while any other known source shows the app-store label
     * but opens urlAmazonStore.
     */
    private void showUpgradeDialog(String message, boolean isPaxis) {
        final PaxisUtils.StoreSource storeSource = PaxisUtils.getInstallerSource(getContext());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message);
        dialog.setNegativeButton(R.string.dialog_Cancel, null);
        if (storeSource != PaxisUtils.StoreSource.Unknown || isPaxis) {
            final int resourceIdPositive;

            if (isPaxis) {
                resourceIdPositive = R.string.dialog_GoToWebApp;
            } else {
                resourceIdPositive = storeSource == PaxisUtils.StoreSource.GooglePlay ? R.string.dialog_GoToPlayStore : R.string.dialog_GoToAppStore;
            }
            dialog.setNeutralButton(resourceIdPositive, (dialogInterface, i) -> openStore(isPaxis, storeSource, dialogInterface, i));
        }
        Dialog dialog1 = dialog.create();
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * getView is non-null here because onCreateView has already inflated the layout. This binds
     * every view and click listener, then picks the welcome dialog or email focus from the
     * registration flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);

        View rootView = getView();

        teacherMailField = rootView.findViewById(R.id.teacherMail);
        passwordField = rootView.findViewById(R.id.password);

        mailInputLayout = rootView.findViewById(R.id.tilTeacherMail);
        passwordInputLayout = rootView.findViewById(R.id.tilPassword);

        progressBar = rootView.findViewById(R.id.login_progress);

        loginButton = rootView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        resetPasswordButton = rootView.findViewById(R.id.button_resetPassword);
        resetPasswordButton.setOnClickListener(this);

        requestPasswordButton = rootView.findViewById(R.id.button_requestPassword);
        requestPasswordButton.setOnClickListener(this);

        havePasswordButton = rootView.findViewById(R.id.button_havePassword);
        havePasswordButton.setOnClickListener(this);

        rootView.findViewById(R.id.button_Support).setOnClickListener(this);

        rootView.findViewById(R.id.TOU).setOnClickListener(this);
        rootView.findViewById(R.id.PP).setOnClickListener(this);

        int isRegistered = PreferenceStore.getInteger(getActivity(), "TEACHER_REGISTERED", 0);
        if (isRegistered == 0) {
            showWelcomeDialog();
        } else {
            focusMailField();
        }

        // With no stored flag the default is true, so a first launch opens in password-request
        // mode.
        setResetMode(PreferenceStore.getBoolean(getActivity(), "TEACHER_IS_FIRST_PASSOWRD", true));

        // Pre-fills both fields from the in-memory teacher, overwriting any text already in them;
        // this requires PaxisApplication.dataModel and its teacher to be non-null.
        String teacherMail = PaxisApplication.dataModel.getTeacher().geteMail();
        String password = PaxisApplication.dataModel.getTeacher().getPassword();
        teacherMailField.setText(teacherMail);
        passwordField.setText(password);
    }


    /**
     * The host activity must implement RegisterListener, otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterListener) {
            listener = (RegisterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RegisterListener");
        }
    }

    /**
     * For the request and login buttons, the previous error is cleared first. The email is
     * lowercased only for the format check, while the unmodified text is what gets sent. An
     * invalid address shows register_invalidMail on the email layout instead of calling the
     * server.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.button_Support:
                MainActivity.openSupport(getActivity());
                break;
            case R.id.button_resetPassword:
                setResetMode(true);
                return;
            case R.id.button_havePassword:
                setResetMode(false);
                return;
            case R.id.button_requestPassword:
                mailInputLayout.setError(null);
                if (PaxisUtils.isValidEmail(teacherMailField.getText().toString().toLowerCase()))
                    showResetPasswordDialog();
                else
                    mailInputLayout.setError(getString(R.string.register_invalidMail));
                break;

            case R.id.button_login:
                mailInputLayout.setError(null);
                if (PaxisUtils.isValidEmail(teacherMailField.getText().toString().toLowerCase()))
                    attemptLogin();
                else
                    mailInputLayout.setError(getString(R.string.register_invalidMail));
                break;
            case R.id.TOU:
                openWebPage(getString(R.string.url_TOU));
                break;
            case R.id.PP:
                openWebPage(getString(R.string.url_PP));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held and called through
        // the listener.
        listener = null;
    }

    public interface RegisterListener {
        void onRegistered();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment starts, it asks DataSyncManager to sync queued transactions,
        // passing no callback.
        DataSyncManager.getInstance().syncTransactions(null);
    }
}
