/*
 * Shows the user's notifications. On view creation it reads an optional message id from the
 * arguments and starts an initial load that passes no refresh layout, so the task drives the
 * full-screen progress view. Each swipe starts a fresh task that is given the SwipeRefreshLayout,
 * so only its spinner is used.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.jalrivik.basic.R;
import io.jalrivik.basic.async.task.UserNotificationsAsyncTask;
import io.jalrivik.basic.util.ContextHelper;

public class NotificationsFragment extends Fragment {

    /**
     * -1 remains when the fragment has no arguments.
     */
    long messageId = -1l;

    public NotificationsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.notification_list_view, container, false);
        if( getArguments() != null ) {
            // If arguments exist but lack this key, Bundle.getLong yields 0 instead of -1.
            this.messageId = getArguments().getLong( ContextHelper.GCM_MESSAGE_ID );
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshPage);
        swipeRefreshLayout.setColorSchemeColors( getActivity().getResources().getColor(R.color.theme_main_color),
                getActivity().getResources().getColor(R.color.theme_main_color_dark));
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created for every refresh because an AsyncTask instance can be
                // executed only once.
                UserNotificationsAsyncTask refreshTask = new UserNotificationsAsyncTask( getActivity(), rootView,
                        messageId, swipeRefreshLayout );
                refreshTask.execute("");
            }
        }
        );
        // Passing null for the refresh layout makes the task show and hide the full-screen
        // progress view.
        UserNotificationsAsyncTask userNotificationsAsyncTask = new UserNotificationsAsyncTask( getActivity(), rootView, this.messageId, null );
        userNotificationsAsyncTask.execute( "" );
        return rootView;

    }

    @Override
    public void onResume(){
        super.onResume();
        getActivity().setTitle( R.string.user_notifications_screen_title );
    }

}
