package br.com.cylavo.promoter.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.ui.ToastExpander;
import br.com.cylavo.promoterandroid.R;

import java.util.Random;

/**
 * Classe utilitária de controles
 */
public class UIUtils {

    private static String retorno;

    /**
     * Cria uma caixa de diálogo de validação modal a partir dos parâmetros
     * passados.<br>
     * O tipo determinará o ícone e os botões, enquanto que o título é um título
     * customizável que se sobrepõe ao texto default do tipo
     *
     * @param context
     *            Contexto de onde a caixa de diálogo será exibida
     *
     * @param tipo
     *            Tipo da caixa de diálogo a ser criada
     *
     * @param mensagem
     *            Mensagem da caixa de diálogo
     *
     * @param neutralListener
     *            listener para o botão neutro, sendo o texto OK
     *            para os tipos ERRO, SUCESSO e AVISO
     *
     * @param positiveListener
     *            listener para o botão positivo, sendo o texto SIM
     *            para o tipo SIM_NAO e o OK para o tipo PERGUNTA
     *
     * @param negativeListener
     *            listener para o botão negativo, sendo o texto NÃO
     *            para o tipo SIM_NAO e o CANCELAR para o tipo PERGUNTA
     *
     * @param titulo
     *            Títulos customizados da caixa de diálogo (se não forem
     *            definidos o título será o texto do tipo)
     * @return caixa de diálogo criada
     */
    public static AlertDialog createAlertDialog(Context context,
                                                TipoAlerta tipo, String mensagem, OnClickListener neutralListener,
                                                OnClickListener positiveListener,
                                                OnClickListener negativeListener, String... titulo) {

        if (context == null || tipo == null || mensagem == null) {
            throw new IllegalArgumentException("Parametros inválidos");
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        // título customizável sobrepõe o default do tipo
        dialog.setTitle(tipo.getDescricao());
        // Only titulo[0] is used, and any extra titles are ignored. The second setTitle replaces
        // the type's default.
        if ((titulo != null) && (titulo.length > 0)) {
            dialog.setTitle(titulo[0]);
        }

        dialog.setMessage(mensagem);

        // Each type gets either a single neutral button or a positive/negative pair. Listeners
        // that do not match the type are never attached. ERRO and AVISO use the alert icon, and
        // the others use the info icon.
        switch (tipo) {
            case ERRO:
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setNeutralButton(R.string.bt_ok, neutralListener);
                break;

            case SUCESSO:
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setNeutralButton(R.string.bt_ok, neutralListener);
                break;

            case AVISO:
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setNeutralButton(R.string.bt_ok, neutralListener);
                break;

            case PERGUNTA:
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setPositiveButton(R.string.bt_ok, positiveListener);
                dialog.setNegativeButton(R.string.bt_cancelar, negativeListener);
                break;

            case SIM_NAO:
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setPositiveButton(R.string.bt_sim, positiveListener);
                dialog.setNegativeButton(R.string.bt_nao,
                        negativeListener);
                break;
        }

        return dialog.create();
    }

    /*
     * Exibe uma mensagem do tipo toast por um determinado tempo, em uma posição fixa.
     */
    public static void exibirDica(Activity activity, String message, long duracao){
        // The toast_dica_layout view is found in the activity and passed as the inflation root.
        View layout = activity.getLayoutInflater().inflate(R.layout.toast_dica,
                (ViewGroup) activity.findViewById(R.id.toast_dica_layout));
        TextView text = (TextView) layout.findViewById(R.id.toast_dica_texto);
        text.setText(message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        // Display time is handled by ToastExpander.showFor rather than the standard Toast length
        // constants.
        ToastExpander.showFor(toast, duracao);
    }

    /**
     * Exibe uma caixa de diálogo com uma caixa de edição para
     * o usuário digitar valores
     *
     * @param context
     *            Contexto de onde a caixa de diálogo será exibida
     * @param tipo
     *            tipo do diálogo (para obtenção do título)
     * @param mensagem
     *            mensagem da caixa de diálogo
     * @param edittext
     *            instancia da caixa de edição cujo valor será informado pelo
     *            usuário
     * @param listener
     *            listener dos botões OK e CANCELAR
     * @return caixa de diálogo criada
     */
    public static AlertDialog inputDialog(Context context, TipoAlerta tipo,
                                          String mensagem, EditText edittext, OnClickListener listener) {

        if (context == null || tipo == null || mensagem == null) {
            throw new IllegalArgumentException("Parametros inválidos");
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(tipo.getDescricao());
        dialog.setMessage(mensagem);
        dialog.setView(edittext);
        dialog.setIcon(android.R.drawable.ic_dialog_info);

        // One listener serves both buttons, so it must tell them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        dialog.setNegativeButton(R.string.bt_cancelar, listener);
        dialog.setPositiveButton(R.string.bt_ok, listener);

        return dialog.create();
    }

    /**
     * Exibe uma caixa de diálogo não cancelável somente com o botão OK com
     * uma caixa de edição para o usuário digitar valores
     *
     * @param context
     *            Contexto de onde a caixa de diálogo será exibida
     * @param tipo
     *            tipo do diálogo (para obtenção do título)
     * @param mensagem
     *            mensagem da caixa de diálogo
     * @param edittext
     *            instancia da caixa de edição cujo valor será informado pelo
     *            usuário
     * @param listener
     *            listener do botão OK
     * @return caixa de diálogo criada
     */
    public static AlertDialog inputDialogObrigatorio(Context context,
                                                     TipoAlerta tipo, String mensagem, EditText edittext,
                                                     OnClickListener listener) {

        if (context == null || tipo == null || mensagem == null) {
            throw new IllegalArgumentException("Parametros inválidos");
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(tipo.getDescricao());
        dialog.setMessage(mensagem);
        // Back and outside taps do not close the dialog, so OK is the only way out.
        dialog.setCancelable(false);
        dialog.setView(edittext);
        dialog.setIcon(android.R.drawable.ic_dialog_info);

        dialog.setPositiveButton(R.string.bt_ok, listener);

        return dialog.create();
    }

    /**
     * Cria uma caixa de diálogo com uma lista de itens de escolha única
     *
     * @param context
     *            contexto sob o qual a caixa de diálogo será criada
     * @param titulo
     *            título da caixa de diálogo
     * @param listener
     *            interceptador que definirá e realizará ações, cada item
     *            selecionado da lista de itens será capturado.
     * @param listener_cancel
     *            interceptador que definirá e realizará ações, caso cancele o
     *            item selecionado.
     * @param navadapter
     *            adapter contendo a lista dos itens.
     * @return caixa de diálogo criada
     */
    public static AlertDialog createOptionDialog(Context context,
                                                 String titulo, OnClickListener listener,
                                                 OnCancelListener listener_cancel, ArrayAdapter<?> navadapter) {

        // titulo and listener_cancel may be null, while listener and navadapter may not.
        if (context == null || listener == null || navadapter == null) {
            throw new IllegalArgumentException("Parametros inválidos");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);

        // Item 0 starts selected. The listener fires with the item index on each tap, and
        // selecting an item does not dismiss the dialog by itself.
        builder.setSingleChoiceItems(navadapter, 0, listener);
        builder.setOnCancelListener(listener_cancel);

        return builder.create();
    }

    /**
     * Posts a notification with a new random id. When acao is false, the given intent is ignored
     * and a tap targets an empty Intent.
     */
    public static void criaNotificacao(Context context, String title, String message, Intent intent, boolean acao) {

        if (acao && intent == null) throw new IllegalArgumentException("Se botão é 'true' o intent não pode ser nulo");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 a channel is required. Creating a channel whose id already exists does
        // not change its importance, lights or vibration after the first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_carga_recebida";
            CharSequence name = "appchannel";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);


            PendingIntent pendingIntent;

            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Each call uses its own random request code, so an intent equal to an earlier one
                // (extras are not compared) gets its own PendingIntent with its own extras.
                pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), !acao ? new Intent() : intent, 0);
            } else {
                pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), !acao ? new Intent() : intent, PendingIntent.FLAG_IMMUTABLE);
            }

            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_promoter_notificacao)
                    .setContentTitle(title).setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false);

            // A random id makes each call a separate notification instead of replacing the
            // previous one. A repeated id replaces the older notification.
            notificationManager.notify(new Random().nextInt(), builder.build());

        } else {

            // Before Android 8 there is no channel. The empty-Intent content intent is the default
            // and is replaced only when acao is true.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_promoter_notificacao)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));

            if (acao) {
                // Its own random request code keeps this notification's extras, as above.
                builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(), intent, 0));
            }

            notificationManager.notify(new Random().nextInt(), builder.build());
        }
    }
}
