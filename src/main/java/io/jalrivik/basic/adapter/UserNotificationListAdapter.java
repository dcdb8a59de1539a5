/*
 * Backs a ListView of a user's notifications. Each row shows the message, an event-specific title
 * and icon and a short received date, and tapping a row opens a dialog with the full scrollable
 * text. The dialog's redirect button is hidden for custom sales-order and broadcast events. For
 * other events it sends the user to the screen the event points at: a product, a category's
 * products, the purchase history for an order, or the starter screen. A messageId other than -1
 * marks one notification to open automatically: the first time its row is bound the dialog is
 * shown and the id is reset to -1, so later rebinds do not reopen it.
 */
package io.jalrivik.basic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.fcm.EventType;
import io.jalrivik.basic.fragment.main.PurchaseHistoryFragment;
import io.jalrivik.basic.rest.domain.UserNotification;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.Property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserNotificationListAdapter extends BaseAdapter {

    private Context ctx;
    private List<UserNotification> userNotifications;
    private LayoutInflater lInflater;
    private LinearLayout itemArea;
    private TextView userNotificationMessage;
    private TextView notificationDate;
    /**
     * These row views are reassigned on every getView call, so outside getView they refer to
     * whichever row was bound last.
     */
    private TextView notificationHeader;
    /**
     * Public so a caller can supply it. If it is still null at the first redirect, it is taken
     * from ctx when ctx is the main screen.
     */
    public FragmentManager fragmentManager;
    ImageView notificationIcon;
    private long messageId;

    public UserNotificationListAdapter(Context context, List<UserNotification> userNotifications, long messageId) {
        ctx = context;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userNotifications = userNotifications;
        this.messageId = messageId;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor, so changes to it appear once the owner calls
        // notifyDataSetChanged.
        return userNotifications.size();
    }

    @Override
    public UserNotification getItem(int position) {
        return userNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not stay with a notification when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.notification_list_item, parent, false);
        }

        final UserNotification userNotification = getItem(position);

        itemArea = (LinearLayout) view.findViewById(R.id.notificationListArea);
        userNotificationMessage = (TextView)  view.findViewById(R.id.notification_message);
        notificationDate = (TextView) view.findViewById(R.id.notificationDate);
        notificationHeader = (TextView) view.findViewById(R.id.notificationTitle);
        notificationIcon = (ImageView) view.findViewById(R.id.notificationIcon);

        // A null entry keeps its row slot but collapses its content area.
        if (userNotification == null) {
            itemArea.setVisibility(View.GONE);
        } else {
            itemArea.setVisibility(View.VISIBLE);
            userNotificationMessage.setText(userNotification.getMessage());
            updateNotificationHeader(notificationHeader, notificationIcon, userNotification);
            notificationDate.setText(formatNotificationDate(userNotification.getReceivedDate()));
        }

        itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationViewDialog(userNotification);
            }
        });

        // Checked on every bind, so the auto-open happens only once the target row is actually
        // bound, which in a long list means scrolled into view. Until then messageId stays set.
        if(messageId != -1 && userNotification != null){
            if(userNotification.getMessageId() == messageId){
                notificationViewDialog(userNotification);
                messageId = -1;
            }
        }

        return view;
    }

    /**
     * Builds a new dialog from notification_view_dialog_box on each call. The full message view
     * scrolls, so long text fits inside the box.
     */
    private void notificationViewDialog(final UserNotification userNotification){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);

        View _view = lInflater.inflate(R.layout.notification_view_dialog_box, null);
        dialogBuilder.setView(_view);
        final AlertDialog notificationDialogBox =  dialogBuilder.create();

        ImageView dialogCloseButton = (ImageView)_view.findViewById(R.id.removeItemNotificationClose);
        TextView messageFullContent = (TextView) _view.findViewById(R.id.fullmessageContent);
        TextView dialogTitle = (TextView) _view.findViewById(R.id.dialogTitle);
        Button redirectButton = (Button) _view.findViewById(R.id.redirectButton);

        messageFullContent.setText(userNotification.getMessage());
        messageFullContent.setMovementMethod(new ScrollingMovementMethod());

        updateDialogHeader(dialogTitle, userNotification);

        // Custom sales-order and broadcast events have no destination, so the redirect button is
        // removed from the dialog.
        if(userNotification.getEvent().equals(EventType.SALES_ORDER_CUSTOM.toString()) || userNotification.getEvent().equals(EventType.BROADCAST.toString())){
            redirectButton.setVisibility(View.GONE);
        }

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialogBox.dismiss();
            }
        });

        redirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same event test so a redirect only runs for events that have a
                // destination; the dialog is dismissed either way.
                if(!userNotification.getEvent().equals(EventType.SALES_ORDER_CUSTOM.toString()) && !userNotification.getEvent().equals(EventType.BROADCAST.toString())) {
                    redirectPage(userNotification.getCorrelationId(), userNotification.getEvent());
                }
                notificationDialogBox.dismiss();
            }
        });

        notificationDialogBox.show();
    }

    /**
     * Uses the same event-to-title mapping as the row header but sets no icon. It reads the
     * resource with getText, which keeps any styled spans the string carries, and unmatched events
     * get the default title.
     */
    private void updateDialogHeader(TextView notificationHeader, UserNotification userNotification) {
        if(userNotification.getEvent().equals(EventType.SALES_ORDER_READY.name())){
            notificationHeader.setText(ctx.getResources().getText(R.string.my_purchases_screen_order_status_ready));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_REJECTED.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_order_status_reject));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_COMPLETED.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_order_status_completed));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_ACCEPTED.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_order_status_accept));
        }else if(userNotification.getEvent().equals(EventType.PRODUCT_PROMO.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_product_promo));
        }else if(userNotification.getEvent().equals(EventType.CATEGORY_PROMO.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_category_promo));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_VOID.name())) {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_order_status_void));
        }else {
            notificationHeader.setText(ctx.getResources().getText(R.string.user_notifications_screen_default));
        }
    }


    /**
     * Parses the stored timestamp with Property.PO_DATE_TIME_FORMAT and rebuilds it as month, day
     * and time in the default locale. For example, 14:30 on the 5th of March gives "Mar 05 14:30
     * PM", since HH is 24-hour while a still adds the marker. No year is shown. A parse failure is
     * only logged, and the method then returns a single space.
     */
    private String formatNotificationDate(String date){

        SimpleDateFormat poDateFormat = new SimpleDateFormat(Property.PO_DATE_TIME_FORMAT);
        SimpleDateFormat outPutFormat = new SimpleDateFormat("dd HH:mm a");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        String dateAsString = "";
        String monthName = "";
        try {
            Date convertedDate = poDateFormat.parse(date);
            monthName =  monthFormat.format(convertedDate);
            dateAsString = outPutFormat.format(convertedDate);

        } catch (ParseException e) {
            Log.d("UserNotificationListAdapter", "Error Occurred while converting date");
        }

        return monthName + " " + dateAsString;
    }
    /**
     * Maps the event name to a row title and icon. Ready, accepted and completed orders share the
     * order-ready icon, and rejected and void orders share the rejected icon. Promotions and
     * anything unmatched get the default icon.
     */
    private void updateNotificationHeader(TextView notificationHeader, ImageView notificationIcon, UserNotification userNotification) {


        if(userNotification.getEvent().equals(EventType.SALES_ORDER_READY.name())){
            notificationHeader.setText(ctx.getString(R.string.my_purchases_screen_order_status_ready));
            notificationIcon.setImageResource(R.drawable.ic_notification_order_ready);
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_REJECTED.name())) {
            notificationIcon.setImageResource(R.drawable.ic_notification_order_rejected);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_order_status_reject));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_ACCEPTED.name())){
            notificationIcon.setImageResource(R.drawable.ic_notification_order_ready);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_order_status_accept));
        }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_COMPLETED.name())) {
            notificationIcon.setImageResource(R.drawable.ic_notification_order_ready);
         notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_order_status_completed));
    }else if(userNotification.getEvent().equals(EventType.PRODUCT_PROMO.name())) {
            notificationIcon.setImageResource(R.drawable.ic_notification_default);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_product_promo));
    }else if(userNotification.getEvent().equals(EventType.CATEGORY_PROMO.name())) {
            notificationIcon.setImageResource(R.drawable.ic_notification_default);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_category_promo));
    }else if(userNotification.getEvent().equals(EventType.SALES_ORDER_VOID.name())) {
            notificationIcon.setImageResource(R.drawable.ic_notification_order_rejected);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_order_status_void));
    }else {
            notificationIcon.setImageResource(R.drawable.ic_notification_default);
            notificationHeader.setText(ctx.getString(R.string.user_notifications_screen_default));
        }
    }

    /**
     * Chooses the destination from the event: product promos open the product detail, and category
     * promos open the category's product list. The five sales-order events show the purchase
     * history for that order. Any other event, or a missing event or id, opens the starter screen.
     */
    private void redirectPage(String correlationId, String eventType) {
        if(fragmentManager == null && ctx instanceof MainActivity){
            // Only the main screen holds the content an order event replaces; from any other
            // screen the manager stays null and the order opens in a new main screen.
            fragmentManager = (((FragmentActivity) ctx).getSupportFragmentManager());
        }

        if(eventType != null && correlationId != null) {
            // The correlation id carries what the event refers to: a product id here, an order
            // transaction id or a category id in the branches below.
            if (eventType.equals(EventType.PRODUCT_PROMO.name())) {
                Intent intent = new Intent(ctx, ProductDetailActivity.class);
                intent.putExtra(ContextHelper.PRODUCT_ID_INTENT, correlationId);
                ctx.startActivity(intent);

            } else if (eventType.equals(EventType.SALES_ORDER_ACCEPTED.name()) | eventType.equals(EventType.SALES_ORDER_READY.name()) | eventType.equals(EventType.SALES_ORDER_REJECTED.name()) |
                    eventType.equals(EventType.SALES_ORDER_COMPLETED.name()) | eventType.equals(EventType.SALES_ORDER_VOID.name())) {

                // The order id travels in the fragment's arguments under ORDER_TRX_ID_INTENT.
                PurchaseHistoryFragment fragment = new PurchaseHistoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ContextHelper.ORDER_TRX_ID_INTENT, correlationId);
                fragment.setArguments(bundle);

                if(fragmentManager != null){
                    // The fragment replaces the main content and is not added to the back stack.
                    fragmentManager.beginTransaction().replace(R.id.main_content_layout, fragment).commit();
                }else {
                    // A new main screen receives the order id under the same key the fragment
                    // bundle uses.
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.putExtra(ContextHelper.ORDER_TRX_ID_INTENT, correlationId);
                    ctx.startActivity(intent);
                }

            } else if (eventType.equals(EventType.CATEGORY_PROMO.name())) {

                Intent intent = new Intent(ctx, ProductsActivity.class);
                intent.putExtra(ContextHelper.CATEGORY_ID_INTENT, correlationId);
                ctx.startActivity(intent);
            }else {
                Intent intent = new Intent(ctx, StarterActivity.class);
                ctx.startActivity(intent);
            }
        }else {
            Intent intent = new Intent(ctx, StarterActivity.class);
            ctx.startActivity(intent);
        }
    }
}
