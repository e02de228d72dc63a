/*
 * Shows and removes an ongoing notification whose custom layout has three tappable areas. Each
 * area opens MainActivity carrying a different "notificationIndex" extra. notify chooses the
 * framework builder with a channel on API 26 and later, or NotificationCompat below it; both paths
 * build the same RemoteViews and mark the result ongoing and public. cancel removes the
 * notification and, on API 26 and later, also deletes the channel. restartNotification runs cancel
 * and then notify, but only when the stored IS_SHOW_NOTIFICATION preference is true.
 */
package com.ralsalia.calculator.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;

public class NotificationUtil {

  /**
   * The id that restartNotification passes to both cancel and notify, so the new notification
   * replaces the old one.
   */
  public static final int NOTIFICATION_ID_BASE = 3;
  /**
   * A single channel id is shared by notify and cancel; cancel deletes the channel and the next
   * notifyO recreates it.
   */
  private static final String NOTIFICATION_CHANNEL_ID_BASE = "calculator_notification";

  public static void notify(int notificationId, Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notifyO(notificationId, NOTIFICATION_CHANNEL_ID_BASE, context);
    } else {
      notifyNormal(notificationId, NOTIFICATION_CHANNEL_ID_BASE, context);
    }
  }

  private static void notifyNormal(int notificationId, String channelId, Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Below API 26 the compat builder ignores the channel id.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification);
    // Request codes 0, 1, 2 and 3 keep the four PendingIntents distinct, so FLAG_CANCEL_CURRENT on
    // one does not replace another; the calculator area and the body tap both send index 1 but use
    // codes 0 and 3.
    remoteViews.setOnClickPendingIntent(R.id.ll_calculator, getDefaultIntent(1, 0, context));
    remoteViews.setOnClickPendingIntent(R.id.ll_convert_currency, getDefaultIntent(2, 1, context));
    remoteViews.setOnClickPendingIntent(R.id.ll_convert_unit, getDefaultIntent(3, 2, context));
    builder.setContent(remoteViews)
        .setContentIntent(getDefaultIntent(1, 3, context))
        .setPriority(NotificationCompat.PRIORITY_HIGH)//通知重要程度
        .setWhen(System.currentTimeMillis()) //设置通知时间
        .setSmallIcon(R.drawable.ic_logo_white); //设置小图标;
    Notification notification = builder.build();
    // Assigning replaces any flags set by build(); FLAG_ONGOING_EVENT keeps the user from swiping
    // the notification away.
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    // The visibility field exists only from Lollipop on, hence the version check on this path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      notification.visibility = Notification.VISIBILITY_PUBLIC;
    }
    if (notificationManager != null) {
      notificationManager.notify(notificationId, notification);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  private static void notifyO(int notificationId, String channelId, Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // IMPORTANCE_HIGH on the channel takes the place of PRIORITY_HIGH on the pre-26 path; creating
    // a channel whose id already exists updates it instead of adding a second one.
    NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(notificationChannel);
    }

    Notification.Builder builder = new Notification.Builder(context, channelId);


    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification);

    remoteViews.setOnClickPendingIntent(R.id.ll_calculator, getDefaultIntent(1, 0, context));
    remoteViews.setOnClickPendingIntent(R.id.ll_convert_currency, getDefaultIntent(2, 1, context));
    remoteViews.setOnClickPendingIntent(R.id.ll_convert_unit, getDefaultIntent(3, 2, context));
    builder.setCustomContentView(remoteViews)
        .setContentIntent(getDefaultIntent(1, 3, context))
        .setWhen(System.currentTimeMillis()) //设置通知时间
        .setSmallIcon(R.drawable.ic_logo_white);
    Notification notification = builder.build();
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    notification.visibility = Notification.VISIBILITY_PUBLIC;
    if (notificationManager != null) {
      notificationManager.notify(notificationId, notification);
    }
  }

  private static PendingIntent getDefaultIntent(int index, int requestCode, Context context) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra("notificationIndex", index);
    // FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code, so the new
    // index extra is the one that gets delivered.
    return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static void cancel(int id, Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancel(id);
    }
    // The channel can only be deleted on API 26 and later, and only when the manager was obtained.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
      notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID_BASE);
    }
  }

  public static void restartNotification() {
    // The application instance is used as the context, so this can be called from anywhere once
    // the application exists.
    if (SPUtils.getInstance().getBoolean(SPConstant.IS_SHOW_NOTIFICATION)) {
      NotificationUtil.cancel(NOTIFICATION_ID_BASE, CalculatorApplication.getInstance());
      NotificationUtil.notify(NOTIFICATION_ID_BASE, CalculatorApplication.getInstance());
    }

  }

}
