/*
 * Posts a system notification with the app name as title and the given message as text. An empty
 * or null message is logged as an error and nothing is shown. Every call uses id 0, so a new
 * notification replaces one still showing instead of stacking.
 */
package com.aldabex.viewer2.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.aldabex.viewer2.R;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    public static void send(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            LogUtils.LOGE(TAG, "sendNotification content == null");
            return;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.noti_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setContentIntent(null)
                .setFullScreenIntent(null, true)
                .setTicker(message);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes notify update the existing entry rather than adding a new one.
        int id = 0;
        mNotifyMgr.notify(id, notificationBuilder.build());
    }
}
