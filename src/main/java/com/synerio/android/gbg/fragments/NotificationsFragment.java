/*
 * Shows the teacher's push notifications in a list. When the activity is created, the fragment
 * binds its views and requests the notifications with the stored teacher credentials. Each
 * callback acts only while the fragment is still added: it hides the loading indicator and either
 * shows a toast or fills the list. Tapping a row opens the push dialog for that item.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.PushModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.adapters.PushAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.PushCallback;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class NotificationsFragment extends Fragment {
    private static final String TAG = NotificationsFragment.class.getSimpleName();
    private RecyclerView pushesList;
    private ProgressBar loadingIndicator;
    private TextView noNotificationsText;

    public NotificationsFragment() {
    }

    /**
     * The loading indicator is shown while the request runs, and each callback turns it off. The
     * error callback shows the reason string passed to it as the toast text.
     */
    private void loadNotifications() {
        setLoading(true);
        ApiCalls.getNotifications(getActivity(), PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), new PushCallback() {
            @Override
            public void onPushError(String reason) {
                if (NotificationsFragment.this.isAdded()) {
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
                    setLoading(false);
                }
            }

            @Override
            public void onPushesLoaded(List<PushModel> pushes) {
                Log.d(TAG, "getNotifications onSuccess");
                if (NotificationsFragment.this.isAdded()) {
                    setLoading(false);
                    showPushes(pushes);
                }
            }

            @Override
            public void onNoConnection() {
                if (NotificationsFragment.this.isAdded()) {
                    Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                    setLoading(false);
                }
            }

            @Override
            public void onFailure() {
                if (NotificationsFragment.this.isAdded()) {
                    Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                    setLoading(false);
                }
            }
        });
        setLoading(true);
    }

    /**
     * The adapter position indexes straight into the list given to the adapter, so the row and the
     * push stay aligned.
     */
    private void onPushClicked(List<PushModel> pushes, View view) {
        int position = pushesList.getChildAdapterPosition(view);
        PushModel push = pushes.get(position);
        MainActivity.showPushDialog(getActivity(), push);
    }

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new adapter is built for each load. The "no notifications" text is visible only when the
     * list is empty.
     */
    private void showPushes(final List<PushModel> pushes) {
        PushAdapter adapter = new PushAdapter(getActivity(), pushes, view -> onPushClicked(pushes, view));
        pushesList.setAdapter(adapter);
        noNotificationsText.setVisibility(pushes.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are looked up here because getView is available by this point. Loading starts whenever
     * this callback runs, so recreating the activity reloads the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        pushesList = rootView.findViewById(R.id.pushes_recycler_view);
        pushesList.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        pushesList.setLayoutManager(llm);

        loadingIndicator = rootView.findViewById(R.id.login_progress);
        noNotificationsText = rootView.findViewById(R.id.tvNoTeachers);
        loadNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help) {
            showHelp();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().sendScreen("Notifications");
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Notifications");
        View rootView = getView();
        final View helpLayer = rootView.findViewById(R.id.helpLayer);
        final View helpText = rootView.findViewById(R.id.helpText);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(view -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    /**
     * Visibility is set before the fade and set again when it ends, so the indicator's final state
     * matches loading even if the fade is interrupted. The alpha runs to 1 or 0 over the
     * platform's short animation time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setLoading(final boolean loading) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingIndicator.animate().setDuration(shortAnimTime).alpha(loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }
}
