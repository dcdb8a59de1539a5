/*
 * Loads the first page of the preferred store's user notifications and shows them as a list, as an
 * empty view, or as an error view. The request carries the user's token when one is stored and is
 * sent unauthenticated otherwise. A null SwipeRefreshLayout marks an initial load, where the task
 * shows and hides the full-screen progress view. A non-null layout marks a pull-to-refresh, where
 * the task only stops the layout's spinner. Results are bound to a UserNotificationListAdapter
 * together with messageId.
 */
package io.jalrivik.basic.async.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.UserNotificationListAdapter;
import io.jalrivik.basic.rest.ConnectionRefusedException;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.RestException;
import io.jalrivik.basic.rest.response.UserNotificationResponse;
import io.jalrivik.basic.util.ContextHelper;

public class UserNotificationsAsyncTask extends AsyncTask <String, Activity, Object > {
    private Activity taskActivity;
    private ProgressDialog dialog;
    private ListView taskListView;
    private LinearLayout contentView;
    private LinearLayout error500View;
    private LinearLayout contentEmptyView;
    private LinearLayout progressView;
    private static final String TAG = "UserNotificationsAsyncTask" ;
    private UserNotificationListAdapter userNotificationListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private long messageId;

    /**
     * All views are looked up under notificationListView and are later used without null checks,
     * so each id must exist in that layout.
     */
    public UserNotificationsAsyncTask (Activity taskActivity, View notificationListView, long messageId , SwipeRefreshLayout swipeRefreshLayout){
        this.taskActivity = taskActivity;
        this.taskListView = (ListView) notificationListView.findViewById(R.id.notificationListOrder);
        this.contentView = (LinearLayout) notificationListView.findViewById(R.id.notificationContent);
        this.error500View = (LinearLayout) notificationListView.findViewById(R.id.notificationError500);
        this.contentEmptyView = (LinearLayout) notificationListView.findViewById(R.id.notificationEmpty);
        this.progressView = (LinearLayout) notificationListView.findViewById(R.id.notificationLoadingView);
        this.messageId = messageId;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }


    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // During a refresh the swipe spinner is already showing, so the full-screen progress view
        // is skipped.
        if( this.swipeRefreshLayout == null ) {
            this.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(String... params ) {
        Object response = null;
        try{

            String userToken = ContextHelper.getUserToken( this.taskActivity );
            // Paging is fixed: it always asks for entries starting at 0 with a limit of 20.
            String url = String.format( "/business/%s/notifications/start/0/limit/20" ,
                    ContextHelper.getBusinessPreferredStore(this.taskActivity) );
            Log.d( TAG, "Sending Request To [" + url + "]" );
            RestClient restClient = new RestClient(this.taskActivity);
            // A null or empty token selects the plain request; any other token is sent through
            // getObjectWithAuthorization.
            if( userToken == null || userToken.equals("")  ){
                response =  restClient.getObject( url, UserNotificationResponse.class );
            } else{
                response =  restClient.getObjectWithAuthorization( url, userToken, UserNotificationResponse.class );
            }

        } catch (RestException e) {
            Log.d( TAG, e.getMessage(), e.fillInStackTrace() );
        } catch (ConnectionRefusedException e) {
            Log.d( TAG, e.getMessage(), e.fillInStackTrace() );
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object userNotificationResponse ) {
        super.onPostExecute( userNotificationResponse );
        if( this.swipeRefreshLayout == null ) {
            this.progressView.setVisibility(View.GONE);
        }
        // The spinner is only cleared when it is actually refreshing.
        if( this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing() ){
            this.swipeRefreshLayout.setRefreshing(false);
        }
        // A null result and a result of an unexpected type are handled the same way: show the
        // error view and hide both the list and the empty view.
        if( userNotificationResponse != null ) {
            if( userNotificationResponse instanceof UserNotificationResponse ) {
                UserNotificationResponse notificationResponse = (UserNotificationResponse) userNotificationResponse;
                onResponseSuccess( notificationResponse );
            } else {
                this.error500View.setVisibility( View.VISIBLE );
                this.contentView.setVisibility( View.GONE );
                this.contentEmptyView.setVisibility( View.GONE );
            }
        } else {
            this.error500View.setVisibility( View.VISIBLE );
            this.contentView.setVisibility( View.GONE );
            this.contentEmptyView.setVisibility( View.GONE );
        }

    }

    private void onResponseSuccess( UserNotificationResponse result ) {
        this.error500View.setVisibility( View.GONE );
        // An empty inbox shows the empty view instead of the list.
        if( result.getConsumerInboxEntries().isEmpty() ) {
            this.contentView.setVisibility(View.GONE);
            this.contentEmptyView.setVisibility( View.VISIBLE );
        } else {
            this.contentView.setVisibility( View.VISIBLE );
            this.contentEmptyView.setVisibility( View.GONE );
        }

        // The adapter is replaced even when the entries are empty, so a refresh never leaves the
        // previous list bound.
        this.userNotificationListAdapter = new UserNotificationListAdapter( this.taskActivity, result.getConsumerInboxEntries(), this.messageId );
        this.taskListView.setAdapter(this.userNotificationListAdapter);
    }


}
