/*
 * Turns incoming push data messages into system notifications and saves each refreshed push token.
 * A message's title, body and link come from its data map, with defaults for missing keys. The
 * link passes through trustedTarget before it becomes the data of the intent that opens
 * MainActivity on tap. The channel is set up before the permission check, so it exists even when
 * the notification is then dropped.
 */
package ru.zendenex.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ZendeNexMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "zendenex_updates";

    @Override
    public void onNewToken(@NonNull String token) {
        // Removing the stored fingerprint together with saving the new token means no old
        // fingerprint stays paired with a replaced token.
        getSharedPreferences("zendenex_push", MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .remove("registration_fingerprint")
                .apply();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        // getOrDefault substitutes only for an absent key, so a key sent with an empty value gives
        // an empty title.
        String title = data.getOrDefault("title", "СПРОС GO");
        String body = data.getOrDefault("body", "У вас новое уведомление");
        String kind = data.getOrDefault("kind", "");
        // Never null: trustedTarget returns either the fallback, a rebuilt relative link or the
        // accepted input.
        String target = trustedTarget(data.get("url"));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and creating one with an existing ID adds
        // no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Заказы и сообщения",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Новые заказы, сообщения и изменения сделок");
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        // From API 33, without the notification permission the message is dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent tap = new Intent(this, MainActivity.class)
                .setData(Uri.parse(target))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(
                this,
                target.hashCode(),
                tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(Color.rgb(255, 90, 54))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build();
        // Masking clears the sign bit so the ID is non-negative, and a new ID per message keeps
        // earlier notifications from being replaced.
        manager.notify((int) (System.currentTimeMillis() & Integer.MAX_VALUE), notification);
    }

    private String trustedTarget(String rawUrl) {
        String fallback = "https://service.example/";
        if (rawUrl == null || rawUrl.isBlank()) {
            return fallback;
        }
        Uri uri = Uri.parse(rawUrl);
        if (uri.isRelative()) {
            return "https://service.example" + (rawUrl.startsWith("/") ? rawUrl : "/" + rawUrl);
        }
        String host = uri.getHost();
        boolean trusted = "https".equalsIgnoreCase(uri.getScheme())
                && host != null
                && (host.equals("service.example") || host.endsWith(".service.example"));
        return trusted ? rawUrl : fallback;
    }
}
