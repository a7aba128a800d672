/*
 * Turns a list of Mensagem items into chat-bubble rows. Incoming messages sit on the left with the
 * incoming balloon. Outgoing ones sit on the right with the outgoing balloon and a read or
 * received status icon. For attachments the message text holds a file path. Images ending in .jpg,
 * .png or .jpeg show a 120×120 thumbnail that opens FotoViewUI. Other files show a generic icon
 * that opens the file in another app chosen by its MIME type.
 */
package br.com.cylavo.promoter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.List;

public class ListaMensagemAdapter extends BaseAdapter {

	// --------------------------------------------------------------------------------------------
	// Atributos
	// --------------------------------------------------------------------------------------------
	private final Activity activity;
	private final List<Mensagem> mensagens;
	/**
	 * wrapper and bubble are overwritten on every getView call, so they only point at the most
	 * recently drawn row; the click listeners use captured final locals, not these fields.
	 */
	private LinearLayout wrapper;
	private RelativeLayout bubble;

	// --------------------------------------------------------------------------------------------
	// Métodos
	// --------------------------------------------------------------------------------------------
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	// --------------------------------------------------------------------------------------------
	// Construtor
	// --------------------------------------------------------------------------------------------
	public ListaMensagemAdapter(List<Mensagem> mensagens, Activity activity)
	{
		this.mensagens = mensagens;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mensagens.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mensagens.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// Every row reports -1, so the list has no per-item ids.
		return -1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Mensagem mensagem = mensagens.get(i);

		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.mensagem_ui_linha, null);

		wrapper = view.findViewById(R.id.mensagem_ui_wrapper);
		bubble = view.findViewById(R.id.mensagem_ui_bubble);

		TextView tvData = view.findViewById(R.id.mensagem_ui_tv_data);
		tvData.setText( Utils.formatarDate( mensagem.getData(), "dd/MM/yyyy HH:mm" ) );

		// The status icon is set only for SAIDA messages: LIDA gets the read icon, and any other
		// status gets the received icon.
		if ( mensagem.getTipo().equals( Mensagem.TipoMensagem.SAIDA ) ) {
			ImageView ivStatus = view.findViewById(R.id.mensagem_ui_iv_status);

			if ( mensagem.getStatus().equals( Mensagem.StatusMensagem.LIDA ) ) {
				ivStatus.setImageDrawable( activity.getResources().getDrawable( R.drawable.ic_mensagem_lida ) );
			} else {
				ivStatus.setImageDrawable( activity.getResources().getDrawable( R.drawable.ic_mensagem_recebida ) );
			}
		}

		TextView tvMensagem = view.findViewById(R.id.mensagem_ui_tv_mensagem);
		tvMensagem.setText( mensagem.getMensagem() );

		// For an attachment the displayed text changes from the full path to the file name;
		// tvMensagem stays visible unless an image thumbnail replaces it.
		if ( mensagem.getAnexo() )
		{
			// The file name is the text after the last "/". For "/sdcard/x/foto.JPG" that gives
			// "foto.JPG"; with no slash, lastIndexOf returns -1, the +1 makes it 0, and the whole
			// string is kept.
			final String nomeArquivo = mensagem.getMensagem().substring( mensagem.getMensagem().lastIndexOf( "/" ) + 1 );
			tvMensagem.setText( nomeArquivo );

			ImageView ivAnexo = view.findViewById( R.id.mensagem_ui_iv_anexo );

			// The extension test is case-insensitive because the path is lowercased with the app
			// locale first, so "foto.JPG" counts as an image.
			if ( mensagem.getMensagem().toLowerCase( Utils.getLocale() ).endsWith( ".jpg" ) || mensagem.getMensagem().toLowerCase( Utils.getLocale() ).endsWith( ".png" ) || mensagem.getMensagem().toLowerCase( Utils.getLocale() ).endsWith( ".jpeg" ) )
			{
				File f = new File( mensagem.getMensagem() );

				// If the image file is gone or cannot be decoded, the thumbnail stays hidden and the
				// file name stays visible.
				Bitmap bOld = f.exists() ? BitmapFactory.decodeFile( mensagem.getMensagem() ) : null;
				if ( bOld != null )
				{
					// The image is scaled to a fixed 120×120 without keeping its aspect ratio and
					// without filtering. The full-size original is recycled right away to free its
					// pixels, so bOld must not be used after this.
					Bitmap b = Bitmap.createScaledBitmap( bOld, 120, 120, false );
					bOld.recycle();

					ivAnexo.setImageBitmap( b );
					ivAnexo.setVisibility( View.VISIBLE );

					// Tapping the bubble passes the full path to FotoViewUI in the
					// FOTO_SELECIONADA extra.
					bubble.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent i = new Intent(activity, FotoViewUI.class);
							i.putExtra("FOTO_SELECIONADA", mensagem.getMensagem());
							activity.startActivity(i);
						}
					});

					tvMensagem.setVisibility( View.GONE );
				}
			} else
			{
				// Non-image attachments always show the file icon, whether or not the file exists.
				ivAnexo.setImageResource( R.drawable.ic_file );
				bubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						// The extension is the text after the last "."; for a name without a dot
						// the whole name is looked up. When no MIME type is found the tap does
						// nothing.
						String extension = nomeArquivo.substring( nomeArquivo.lastIndexOf( "." ) + 1 );
						String type = mime.getMimeTypeFromExtension( extension );

						if ( type != null )
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The URI comes from Utils.getUriFromFile, and the read-permission
							// flag lets the receiving app open it.
							intent.setDataAndType( Utils.getUriFromFile(Main.getAppContext(), new File( mensagem.getMensagem() ) ), type);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// The code checks that some activity can handle the intent before
							// starting it, because startActivity throws when none can; if none is
							// found, an error dialog is shown instead.
							List<ResolveInfo> lista = v.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

							if(!lista.isEmpty())
							{
								activity.startActivity( intent );
							}else{
								UIUtils.createAlertDialog(v.getContext(), TipoAlerta.ERRO, activity.getString(R.string.erro_nenhum_aplicativo_abrir_arquivo), null, null, null).show();
							}
						}
					}
				} );

				ivAnexo.setVisibility( View.VISIBLE );
			}
		}

		// Any type other than ENTRADA is treated as outgoing, both for the balloon drawable here
		// and for the right-hand gravity below.
		bubble.setBackgroundResource( mensagem.getTipo().equals( Mensagem.TipoMensagem.ENTRADA ) ? R.drawable.balloon_incoming_normal : R.drawable.balloon_outgoing_normal);

		wrapper.setGravity( mensagem.getTipo().equals( Mensagem.TipoMensagem.ENTRADA ) ? Gravity.LEFT : Gravity.RIGHT);

		return view;
	}
}
