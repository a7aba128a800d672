/*
 * Handles Firebase Cloud Messaging events and keeps the device's push token in the "ID_PUSH"
 * preference and in the Realtime Database under the stored IMEI. onNewToken and the asynchronous
 * fetch started by each incoming message both end in salvarToken. Each message also starts
 * PromoterService. registradoFCM reports whether a token is stored.
 */
package br.com.cylavo.promoter.firebase.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseFCMService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    public static boolean registradoFCM(Context ctx) {
        // True only when the preference exists and is not empty; a null value short-circuits
        // before equals is called.
        return Utils.getPreferencia(String.class, ctx, "ID_PUSH") != null && !Utils.getPreferencia(String.class, ctx, "ID_PUSH").equals("");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        recuperaTokenAtual(Main.getAppContext());

        // recuperaTokenAtual returns before its listener runs, so this read may still get the
        // token saved earlier rather than the one just requested.
        String token =  Utils.getPreferencia(String.class, Main.getAppContext(), "ID_PUSH");

        Log.i(TAG, "onMessage: "+ token);
        Utils.putPreferencia(String.class, Main.getAppContext(), "ID_PUSH", token);
        startService(new Intent(Main.getAppContext(), PromoterService.class));

        remoteMessage.getNotification();
    }

    /**
     * The token arrives later, on the main thread, and is saved as a new one would be.
     */
    public void recuperaTokenAtual(Context ctx) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(resultado -> salvarToken(resultado.getToken()));
    }

    public void mostrarNotificacao(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, Promoter.class);

        PendingIntent pendingIntent;

        // From API 31 (S) a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used;
        // older versions use FLAG_UPDATE_CURRENT, which replaces the extras of a matching existing
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        Notification notificacao = new NotificationCompat.Builder(this)
                .setContentTitle("CARGA RECEBIDA")
                .setContentText("FCM GOOGLE")
                .setSmallIcon(R.drawable.ic_promoter_notificacao)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed ID 0 makes each call replace the previous notification instead of adding another.
        notificationManager.notify(0, notificacao);
    }

    @Override
    public void onNewToken(String token) {
        // The token is written to the preference here and again inside salvarToken, which also
        // sends it to the database.
        Utils.putPreferencia(String.class, Main.getAppContext(), "ID_PUSH", token);
        salvarToken(token);
    }


    /**
     * Salva o token do Firebase nas preferências e no Realtime Database, indexado pelo IMEI do aparelho
     */
    public void salvarToken(String token) {
        Utils.putPreferencia(String.class, Main.getAppContext(), "ID_PUSH", token);
        String imei = Utils.getPreferencia(String.class, Main.getAppContext(), "IMEI");
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Target path is base-promoter-vendas/token-list/<IMEI>, one entry per device that each
        // new token overwrites; e.g. IMEI 123 with token abc stores abc at token-list/123.
        DatabaseReference refAppToken = firebaseDatabase.getReference("base-promoter-vendas").child("token-list");
        refAppToken.child(imei).setValue(token);
    }

}
