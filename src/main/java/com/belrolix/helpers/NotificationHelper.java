package com.belrolix.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrolix.novotaxi.R;

/**
 * Notificaciones del sistema: la notificación permanente de los servicios en primer plano y las
 * notificaciones de carreras que abren una actividad.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    /**
     * Canal de la notificación permanente. Importancia baja, para que cada actualización del texto
     * no suene ni se muestre como aviso emergente.
     */
    private static final String CHANNEL_SERVICIO = "not_chann_servicio";

    /**
     * Prefijo del canal de las notificaciones con sonido. Desde Android 8.0 el sonido pertenece al
     * canal, así que cada sonido tiene su propio canal.
     */
    private static final String CHANNEL_CARRERAS = "not_chann_carreras_";

    private Context context = null;
    private NotificationManager notificationManager = null;

    public NotificationHelper(Context context) {

        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Construye la notificación permanente que el servicio pasa a startForeground.
     *
     * @param id   identificador con el que luego se actualiza o se cierra
     * @param text texto de la notificación
     * @return la notificación construida
     */
    public Notification getNotification(int id, String text) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_SERVICIO,
                    context.getString(R.string.notification_channel_servicio), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);

        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_SERVICIO);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(text);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setSound(null);

        return mBuilder.build();

    }

    /**
     * Reemplaza el texto de la notificación permanente id.
     */
    public void updateNotificationMessage(int id, String text) {

        // getNotification registra el canal, que debe existir antes de notify.
        notificationManager.notify(id, getNotification(id, text));

    }

    public void closeNotification(int id) {

        notificationManager.cancel(id);

    }

    /**
     * Publica la notificación id que al tocarla abre activity.
     *
     * @param res recurso raw que suena con la notificación
     */
    public void showNotificationIntent(Integer id, String title, String body, Class<?> activity, int res) {

        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + res);
        String channelId = CHANNEL_CARRERAS + res;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(channelId,
                    context.getString(R.string.notification_channel_carreras), NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setSound(sound, audioAttributes);
            notificationManager.createNotificationChannel(mChannel);

        }

        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSound(sound);

        LogHelper.i(TAG, "Notificacion " + id + ": " + title);

        notificationManager.notify(id, mBuilder.build());

    }

}
