/*
 * Builds file paths for the app's photos and shrinks saved JPEG files in place. getCaminho picks a
 * storage folder from the type of the owning object, and montarCaminho names the file with a
 * one-letter type prefix and a timestamp to the second. reduzirFoto takes a saved file and scales
 * it. It applies the EXIF rotation, can stamp a logo and caption text, and overwrites the same
 * path. reduzirFotoSenha is a smaller variant with no rotation and no watermark, and it also
 * rejects images of a single colour.
 */
package br.com.cylavo.promoter.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Foto.TipoFoto;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FotoUtils {

    /**
     * Dispatches on the runtime type of o; each branch only picks the folder, and montarCaminho
     * does the naming. Roteiro, Atividade and RoteiroRotina get a folder per instance, while each
     * other accepted type shares one fixed folder. A null o matches no instanceof test, and
     * neither does any other type, so both end in IllegalArgumentException.
     */
    public static String getCaminho(Object o, Foto.TipoFoto tipo, Date date) {
        if (o instanceof Roteiro) {
            File fAtividade = SDCardUtils.getRepositorio((Roteiro) o);
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof Atividade) {
            File fAtividade = SDCardUtils.getRepositorio((Atividade) o);
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof Notificacao) {
            File fAtividade = SDCardUtils.getRepositorioNotificacao();
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof Despesa) {
            File fAtividade = SDCardUtils.getRepositorioDespesa();
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof MovimentacaoMaterial) {
            File fAtividade = SDCardUtils.getRepositorioMaterialMerchandising();
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof ModeloChecklist) {
            File fAtividade = SDCardUtils.getRepositorioModeloChecklist();
            return montarCaminho(fAtividade, tipo, date);
        } else if (o instanceof RoteiroRotina) {
            File fAtividade = SDCardUtils.getRepositorio((RoteiroRotina) o);
            return montarCaminho(fAtividade, tipo, date);
        }
        throw new IllegalArgumentException("Não é um objeto válido");
    }

    /**
     * Uses the same naming as montarCaminho but with no type prefix, so the name is only the
     * 14-digit yyyyMMddHHmmss timestamp plus .jpg. Two attachments made in the same second get the
     * same path.
     */
    public static String getCaminhoAnexoMensagem(Date date) {
        File fAtividade = SDCardUtils.getPastaAnexoMensagem();
        // Creates the folder tree on demand so that the returned path can be opened for writing.
        if (!fAtividade.exists()) {
            fAtividade.mkdirs();
        }
        StringBuilder reposit = new StringBuilder(fAtividade.getAbsolutePath());
        reposit.append(File.separator);
        reposit.append(Utils.formatarDate(date, "yyyyMMddHHmmss"));
        reposit.append(".jpg");
        return reposit.toString();
    }

    /**
     * The path is folder + separator + prefix letter + timestamp + .jpg; for example, an ANTES
     * photo gets "a" followed by 14 timestamp digits. The timestamp stops at seconds, so two
     * photos of the same type in the same folder and second share a name. A null tipo throws
     * NullPointerException at the first equals, and a TipoFoto with no branch here gets no prefix
     * letter.
     */
    private static String montarCaminho(File fAtividade, Foto.TipoFoto tipo, Date date) {
        if (!fAtividade.exists()) {
            fAtividade.mkdirs();
        }
        StringBuilder reposit = new StringBuilder(fAtividade.getAbsolutePath());
        reposit.append(File.separator);
        if (tipo.equals(TipoFoto.FACHADA)) {
            reposit.append("f");
        } else if (tipo.equals(TipoFoto.ANTES)) {
            reposit.append("a");
        } else if (tipo.equals(TipoFoto.DEPOIS)) {
            reposit.append("d");
        } else if (tipo.equals(TipoFoto.NOTIFICACAO)) {
            reposit.append("n");
        } else if (tipo.equals(TipoFoto.JUSTIFICATIVA)) {
            reposit.append("j");
        } else if (tipo.equals(TipoFoto.RUPTURA)) {
            reposit.append("r");
        } else if (tipo.equals(TipoFoto.CONCORRENCIA)) {
            reposit.append("c");
        } else if (tipo.equals(TipoFoto.SAIDA_LOJA)) {
            reposit.append("s");
        } else if (tipo.equals(TipoFoto.DESPESA)) {
            reposit.append("p");
        } else if (tipo.equals(TipoFoto.MATERIAL_MERCHANDISING)) {
            reposit.append("m");
        } else if (tipo.equals(TipoFoto.PERGUNTA)) {
            reposit.append("g");
        } else if (tipo.equals(TipoFoto.PESQUISA_VALIDADE)) {
            reposit.append("v");
        } else if (tipo.equals(TipoFoto.PESQUISA_PRECO)) {
            reposit.append("z");
        }
        reposit.append(Utils.formatarDate(date, "yyyyMMddHHmmss"));
        reposit.append(".jpg");
        return reposit.toString();
    }

    /**
     * Convenience overload that keeps the device-model check on by passing validarMoto as true.
     */
    @SuppressLint("NewApi")
    public static boolean reduzirFoto(File file, boolean marcaDagua, Date date, String texto, String revendaFantasia, boolean realizandoImportacaoAntiga) throws IOException {
        return reduzirFoto(file, marcaDagua, date, texto, true, revendaFantasia, realizandoImportacaoAntiga);
    }

    /**
     * Returns true when the photo was skipped on purpose or was reduced and rewritten. Returns
     * false when the file is missing or cannot be decoded or written. The skip checks run before
     * any file access, and the original file is deleted only after the new bitmap and its
     * watermark are complete in memory.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static boolean reduzirFoto(File file, boolean marcaDagua, Date date, String texto, boolean validarMoto,
                                      String revendaFantasia, boolean realizandoImportacaoAntiga) throws IOException {
        // On one device model, identified by Build.MODEL, reduction is bypassed: the file is left
        // untouched and the method still reports success.
        if (validarMoto && Build.MODEL.equals("Moto C Plus")) {
            return true;
        }

        // Files from an older import are also accepted unchanged.
        if(realizandoImportacaoAntiga) {
            return true;
        }

        // These two fixed file names are left unprocessed and count as success.
        if (file.getName().equals("a-foto-atividade.jpg") || file.getName().equals("d-foto-atividade.jpg")) {
            return true;
        }
        // A missing date falls back to the current time; the date is only used for the timestamp
        // printed in the watermark.
        if (date == null) {
            date = new Date();
        }
        if (!file.exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Verificar dimensões da imagem
        options.inJustDecodeBounds = true;
        FileInputStream stream = new FileInputStream(file);
        // With inJustDecodeBounds set, decodeStream reads only the header into outWidth and
        // outHeight and returns no bitmap. So bitmapOriginal is null here, and the file must be
        // opened a second time for the real decode.
        Bitmap bitmapOriginal = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        int width = options.outWidth;
        int height = options.outHeight;

        // Calcular novo tamanho
        int constante = 960;
        // Landscape images get a target width of 1280 px, portrait and square ones 960 px. The
        // image is scaled to that width whatever its size, so small images are enlarged.
        if (width > height) {
            constante = 1280;
        }
        // Height keeps the aspect ratio. For 4000x3000, percent is 32 and height is 3000 -
        // 68*3000/100 = 960, giving 1280x960. For 3000x4000, percent is also 32 and height is
        // 1280, giving 960x1280.
        double percent = ((double) constante / (double) width) * 100;
        height = Double.valueOf(height - (((100 - percent) * height) / 100)).intValue();
        width = constante;

        // Setar novo tamanho
        Matrix matrix = new Matrix();
        // The scale is set before the rotation, so the target size refers to the stored, unrotated
        // orientation; a 90 or 270 degree rotation then swaps the final width and height.
        matrix.postScale(((float) width / options.outWidth), ((float) height / options.outHeight));

        // Rotacionar imagem de acordo com a orientacao do smartphone
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the three pure rotations are handled; mirrored orientations and unknown values fall
        // through and leave the image unrotated.
        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        // Aplicar reducao
        options.inJustDecodeBounds = false;
        // inMutable asks for a writable bitmap; inPurgeable is deprecated, which is why the method
        // suppresses deprecation warnings.
        options.inPurgeable = true;
        options.inMutable = true;
        stream.close();
        stream = new FileInputStream(file);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        // A corrupt or truncated photo does not decode: false is returned and the file is kept.
        if (bitmap == null) {
            return false;
        }
        // Builds the final bitmap from the whole decoded image through the scale-and-rotate
        // matrix, with filtering turned on for smoother resampling.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

        if (marcaDagua) {
            // Inserir marca d'água
            Canvas canvas = new Canvas(newBitmap);
            // The logo is a drawable resource whose id is stored in the LOGO_MARCA_DAGUA
            // preference. It is drawn flush with the bottom-right corner at alpha 50 out of 255,
            // so it is mostly transparent.
            Bitmap logotipo = BitmapFactory.decodeResource(Main.getAppContext().getResources(), Utils.getPreferencia(Integer.class, Main.getAppContext(), "LOGO_MARCA_DAGUA"));
            Paint paint = new Paint();
            paint.setAlpha(50);
            canvas.drawBitmap(logotipo, newBitmap.getWidth() - logotipo.getWidth(), newBitmap.getHeight() - logotipo.getHeight(), paint);
            logotipo.recycle();
            // When revendaFantasia contains senha_foto, it is treated as a file name in the public
            // Downloads folder rather than as text, and the name itself is not printed. That image
            // is drawn near the bottom-right corner, inset by a tenth of its own size. A missing
            // file is skipped without error.
            if(revendaFantasia != null && revendaFantasia.contains("senha_foto")) {
                File fileLogo = null;
                fileLogo = SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, revendaFantasia);
                if(fileLogo.exists()) {
                    FileInputStream streamLogo = new FileInputStream(fileLogo);
                    Bitmap bitmapLogo = BitmapFactory.decodeStream(streamLogo);
                    Paint paintSenha = new Paint();
                    paintSenha.setAlpha(50);
                    Double larguraLogo = bitmapLogo.getWidth() * 1.1;
                    Double alturaLogo = bitmapLogo.getHeight() * 1.1;

                    canvas.drawBitmap(bitmapLogo, newBitmap.getWidth() - larguraLogo.intValue(), newBitmap.getHeight() - alturaLogo.intValue(), paintSenha);
                    bitmapLogo.recycle();
                    streamLogo.close();
                }
            }
            // The font size comes from a preference. Size 28 gets its own spacing (30 px per line,
            // 25 px steps), and every other size uses 20 and 18.
            int tamanhoCorpo = Utils.getPreferencia(Integer.class, Main.getAppContext(), "TAMANHO_FONTE_MARCA_DAGUA");

            // paintBlack strokes a 2 px black outline, then paintWhite fills yellow over it at the
            // same spot, so the text stays readable on both light and dark photos.
            Paint paintWhite = new Paint();
            paintWhite.setColor(Color.YELLOW);
            paintWhite.setTextSize(tamanhoCorpo);
            paintWhite.setTypeface(Typeface.DEFAULT_BOLD);

            Paint paintBlack = new Paint();
            paintBlack.setARGB(255, 0, 0, 0);
            paintBlack.setTextSize(tamanhoCorpo);
            paintBlack.setTypeface(Typeface.DEFAULT_BOLD);
            paintBlack.setStyle(Paint.Style.STROKE);
            paintBlack.setStrokeWidth(2);
            int heigh = 5;
            String[] textos = null;
            // heigh is the distance from the bottom edge to the baseline of the date, raised to
            // leave room for the caption lines below it. With size 28 and two caption lines, heigh
            // is 5 + 60 = 65 for the date, then 40 and 15 for the two lines.
            if (texto != null) {
                textos = texto.split("\n");
                heigh += tamanhoCorpo == 28 ? textos.length * 30 : textos.length * 20;
            }
            canvas.drawText(Utils.formatarDate(date, "dd/MM/yyyy HH:mm"), 5, newBitmap.getHeight() - heigh, paintBlack);
            canvas.drawText(Utils.formatarDate(date, "dd/MM/yyyy HH:mm"), 5, newBitmap.getHeight() - heigh, paintWhite);
            if (texto != null) {
                // Each caption line moves the baseline down by one step, so the lines print top to
                // bottom beneath the date.
                heigh -= tamanhoCorpo == 28 ? 25 : 18;
                for (String string : textos) {
                    canvas.drawText(string, 5, newBitmap.getHeight() - heigh, paintBlack);
                    canvas.drawText(string, 5, newBitmap.getHeight() - heigh, paintWhite);
                    heigh -= tamanhoCorpo == 28 ? 25 : 18;
                }
            }
            // Any other non-null revendaFantasia is printed as text at a fixed 28 px, one line
            // slot above the caption block; with two caption lines and size 28 it sits (2+1)*30 =
            // 90 px above the bottom. paintWhite is resized to 28 only here, after the caption
            // lines are already drawn.
            if (revendaFantasia != null && !revendaFantasia.contains("senha_foto")) {
                Paint rPaintBlack = new Paint();
                rPaintBlack.setARGB(255, 0, 0, 0);
                rPaintBlack.setTextSize(28);
                rPaintBlack.setTypeface(Typeface.DEFAULT_BOLD);
                rPaintBlack.setStyle(Paint.Style.STROKE);
                rPaintBlack.setStrokeWidth(2);
                int height2 = 0;
                if (tamanhoCorpo == 28) {
                    height2 = ((textos == null ? 0 : textos.length) + 1) * 30;
                } else {
                    height2 = ((textos == null ? 0 : textos.length) + 1) * 20;
                }
                paintWhite.setTextSize(28);
                canvas.drawText(revendaFantasia, 10, newBitmap.getHeight() - height2, rPaintBlack);
                canvas.drawText(revendaFantasia, 10, newBitmap.getHeight() - height2, paintWhite);
            }
        }
        // The original is deleted before writing, so the reduced JPEG at quality 80 takes its
        // place under the same path. If the write then fails, false is returned and the original
        // is already gone.
        file.delete();
        try {
            File imagemReduzida = new File(file.getAbsolutePath());
            imagemReduzida.setReadable(true, true);
            FileOutputStream out = new FileOutputStream(imagemReduzida);
            try {
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            // Write errors are reported through Main.handleException rather than thrown, so the
            // caller only sees false.
            Main.handleException(ex);
            return false;
        }
        if (bitmapOriginal != null) {
            bitmapOriginal.recycle();
        }
        newBitmap.recycle();
        stream.close();
        return true;
    }

    /**
     * Shrinks an image to a thumbnail 200 px wide (landscape) or 150 px wide (portrait) at JPEG
     * quality 95, with no EXIF rotation or watermark, overwriting the file. Returns false on the
     * device model that reduzirFoto skips, on write errors, and when the result has a single
     * colour, such as a blank capture.
     */
    public static boolean reduzirFotoSenha(File file) throws IOException {
        if(Build.MODEL.equals("Moto C Plus")) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Verificar dimensões da imagem
        options.inJustDecodeBounds = true;
        FileInputStream stream = new FileInputStream(file);
        Bitmap bitmapOriginal = BitmapFactory.decodeStream(stream, null, options);
        int width = options.outWidth;
        int height = options.outHeight;

        // Calcular novo tamanho
        int constante = 150;
        if (width > height) {
            constante = 200;
        }
        // Uses the same proportional math as reduzirFoto: 800x600 becomes 200x150, and 600x800
        // becomes 150x200.
        double percent = ((double) constante / (double) width) * 100;
        height = Double.valueOf(height - (((100 - percent) * height) / 100)).intValue();
        width = constante;

        // Setar novo tamanho
        Matrix matrix = new Matrix();
        matrix.postScale(((float) width / options.outWidth), ((float) height / options.outHeight));

        // Aplicar reducao
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inMutable = true;
        stream.close();
        stream = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        file.delete();
        try {
            File imagemReduzida = new File(file.getAbsolutePath());
            imagemReduzida.setReadable(true, true);
            FileOutputStream out = new FileOutputStream(imagemReduzida);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // The colour check runs after compressing, so a uniform image has already replaced the
            // original on disk when false is returned.
            if(ColorUtils.countColors(newBitmap) == 1){
                out.close();
                newBitmap.recycle();
                stream.close();
                return false;
            }
            out.close();
        } catch (Exception ex) {
            Main.handleException(ex);
            return false;
        }
        if (bitmapOriginal != null) {
            bitmapOriginal.recycle();
        }
        newBitmap.recycle();
        stream.close();
        return true;
    }

    /**
     * Posts a notification about photo resolution with fixed id 2, so posting again replaces the
     * earlier one instead of stacking. From Android O a channel is required, and creating an
     * existing channel again with the same values does nothing. On Android S and later a
     * PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
     */
    private static void criarNotificacaoResolucaoFoto(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICACAO_CHANNEL_ID = "channel_resolucao_foto";
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICACAO_CHANNEL_ID, "appchannel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(context, NOTIFICACAO_CHANNEL_ID).setSmallIcon(R.drawable.ic_promoter_notificacao)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notificacao_resolucao_foto))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.notificacao_resolucao_foto_detalhe)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false) // exclui notificacao ao clicar nela, caso seja true
                .setOngoing(false).build(); // se for true o usuario nao podera exclui-la

            notificationManager.notify(2, notification);

        } else {

            // The pre-O path uses the compat builder with no channel and a PendingIntent created
            // without flags.
            NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_promoter_notificacao)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notificacao_resolucao_foto))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notificacao_resolucao_foto_detalhe)))
                .setAutoCancel(false) // exclui notificacao ao clicar nela, caso seja true
                .setOngoing(false) // se for true o usuario nao podera exclui-la
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0));

            notificationManager.notify(2, builderNotification.build());
        }
    }
}
