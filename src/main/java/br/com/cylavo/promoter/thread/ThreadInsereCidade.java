/*
 * Fills the country, state and city tables from the bundled cidades.txt asset on a background
 * thread, then starts PromoterService. doInBackground registers with AcessandoBanco and calls
 * inserirCidades. That method first recreates the three tables and logs a history entry in one
 * transaction. It then sends each asset line, by its two-digit prefix, to receberCargaPais,
 * receberCargaEstado or receberCargaCidade, and each of these applies one load string in its own
 * transaction. Only the city loader publishes progress.
 */
package br.com.cylavo.promoter.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.dao.PaisDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.leitor.LeitorCargaCidade;
import br.com.cylavo.promoter.leitor.LeitorCargaEstado;
import br.com.cylavo.promoter.leitor.LeitorCargaPais;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

public class ThreadInsereCidade extends AsyncTask<Void, Integer, Void> {
	
	private static final String TAG = ThreadInsereCidade.class.getName();
	/**
	 * Expected number of city rows. It is the progress dialog maximum and also the count that must
	 * be reached before the CIDADES preference is set.
	 */
	private static final int TOTAL_CIDADES = 5539;
	private ProgressDialog dialog;
	private final Context context;
	private PromoterDatabaseHelper helper;
	/**
	 * True from the start of doInBackground until the load returns, and read by callers through
	 * isExecutando.
	 */
	private boolean executando = false;

	
	public boolean isExecutando() {
		return executando;
	}

	public ThreadInsereCidade(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		executando = true;
		helper = PromoterDatabaseHelper.getInstance(context);
		
		// The class-name key given to usar must match the one given to liberar below. The shared
		// helper is closed only when no other registered user remains.
		AcessandoBanco.getInstance().usar(getClass().toString());
		try{
			inserirCidades();
		}finally{
			AcessandoBanco.getInstance().liberar(getClass().toString());
			if(!AcessandoBanco.getInstance().emUso()){
				helper.close();
				helper=null;
			}
		}
		executando = false;
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		dialog.setProgress(values[0]);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (dialog.isShowing()){
			dialog.dismiss();
		}
		// Runs whether or not loading succeeded, because inserirCidades catches its own
		// exceptions.
		context.startService(new Intent(context, PromoterService.class));
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(TAG, "Cancelado");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(context.getString(R.string.aguarde));
		dialog.setMessage(context.getString(R.string.inserindo_informacoes_inicias));
		// Progress values come from the per-call counter in receberCargaCidade, so the bar
		// measures cities applied against TOTAL_CIDADES.
		dialog.setMax(TOTAL_CIDADES);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void inserirCidades(){
		Scanner s = null;
		try {
			InputStream is = context.getResources().getAssets().open("cidades.txt");
			DataInputStream dis = new DataInputStream(is);
			s = new Scanner(dis, "UTF-8");
			// Limpar banco
			SQLiteDatabase db = helper.getWritableDatabase();
			// Recreating all three tables and saving the BANCO_LIMPO history record commit
			// together, before any asset line is read.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			PaisDAO paisDao = new PaisDAO(db);
			EstadoDAO estadoDao = new EstadoDAO(db);
			CidadeDAO cdd = new CidadeDAO(db);
			cdd.recriarTabela();
			estadoDao.recriarTabela();
			paisDao.recriarTabela();
			
			HistoricoPromotor histPro = new HistoricoPromotor();
			histPro.setAcao("BANCO_LIMPO");
			histPro.setDescricaoAcao(context.getString(R.string.str_banco_aparelho_limpo));
			histPro.setDataHora(new Date());
			histPro.setSincronizado(false);
			new HistoricoPromotorDAO(db).salvar(histPro);
			
			db.setTransactionSuccessful();
			db.endTransaction();
			
			// Each line is routed by its first two characters: 25 for countries, 22 for states and
			// 23 for cities. substring(3) drops those digits and the character after them, and
			// lines with any other prefix are ignored. cargaInicial is true, so the loaders skip
			// lookups and use salvarCargaInicial.
			while (s.hasNext()) {
				String linha = s.nextLine();
				if(linha.startsWith("25")){
					receberCargaPais(linha.substring(3), true);
				}else if(linha.startsWith("22")){
					receberCargaEstado(linha.substring(3), true);
				}else if(linha.startsWith("23")){
					receberCargaCidade(linha.substring(3),true);
				}
			}
			SQLiteDatabase bnc = helper.getWritableDatabase();
			// Only an exact match sets the flag, so a count above or below TOTAL_CIDADES leaves it
			// unset.
			if(new CidadeDAO(bnc).count() == TOTAL_CIDADES){
				Utils.putPreferencia(Boolean.class, context, "CIDADES", true);
			}
			
		}catch (Exception e) {
			// Any failure, including a PromoterException from a loader, ends the whole load here:
			// the remaining lines are skipped and the flag is not set.
			Main.handleException(e);
			Log.e(TAG, "Erro ao inserir cidades", e);
		}finally{
			if(s != null){
				s.close();
			}
		}
	}
	
	/**
	 * Applies one country load string in its own transaction. Before parsing, 2 returns with
	 * nothing written, while 0 and -1 throw. Every exception is caught below and wrapped in a
	 * PromoterException that carries the country-load message, so the -1 message survives only as
	 * the cause. The finally block commits only if setTransactionSuccessful was reached.
	 */
	private void receberCargaPais(String carga, boolean cargaInicial) throws PromoterException{
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			
			if ((carga != null)){
				if(carga.equals("2")){
					return;
				}
				if(carga.equals("0")){
					throw new PromoterException(context.getString(R.string.erro_receber_carga_pais));
				}
				if(carga.equals("-1")){
					throw new PromoterException(context.getString(R.string.erro_aparelho_nao_cadastrado));
				}else{
					LeitorCargaPais leitor = new LeitorCargaPais(carga);
					PaisDAO dao = new PaisDAO(db);
					while(leitor.existeCarga()){
						String operacao = leitor.getOperacao();
						Pais pais = null, criterio = null;
						if(operacao.equals("I") || operacao.equals("A")){
							pais = leitor.getPais();
							if( !cargaInicial ){
								criterio = dao.pesquisar(pais.getId(), Pais.COLUNAS, false);
							}
						}
						if((operacao.equals("I")) &&
								(criterio == null)){
							if( !cargaInicial ){
								dao.salvar(pais);
							}else{
								dao.salvarCargaInicial(pais);
							}
						}else if((operacao.equals("A") || criterio != null)){
							if( !cargaInicial ){
								dao.salvar(pais);
							}else{
								dao.salvarCargaInicial(pais);
							}
						}else if((operacao.equals("D"))){
							pais = new Pais(Integer.valueOf(leitor.getId().intValue()));
							dao.apagar(pais);
						}else if((operacao.equals("AT"))){
							dao.recriarTabela();
						}
					}
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Main.handleException(e);
			throw new PromoterException(context.getString(R.string.erro_receber_carga_pais), e);
		}finally{
			// Ends only a transaction that is open, for example not when
			// beginTransactionWithListener itself threw.
			if (db.inTransaction()){
				db.endTransaction();
			}
		}		
	}

	/**
	 * Same flow as receberCargaPais, applied to states through LeitorCargaEstado and EstadoDAO.
	 */
	private void receberCargaEstado(String carga, boolean cargaInicial) throws PromoterException{
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			
			if ((carga != null)){
				if(carga.equals("2")){
					return;
				}
				if(carga.equals("0")){
					throw new PromoterException(context.getString(R.string.erro_receber_carga_estado));
				}
				if(carga.equals("-1")){
					throw new PromoterException(context.getString(R.string.erro_aparelho_nao_cadastrado));
				}else{
					LeitorCargaEstado leitor = new LeitorCargaEstado(carga);
					EstadoDAO dao = new EstadoDAO(db);
					while(leitor.existeCarga()){
						String operacao = leitor.getOperacao();
						Estado estado = null, criterio = null;
						if(operacao.equals("I") || operacao.equals("A")){
							estado = leitor.getEstado();
							if( !cargaInicial ){
								criterio = dao.pesquisar(estado.getId(), Estado.COLUNAS, false);
							}
						}
						if((operacao.equals("I")) &&
								(criterio == null)){
							if( !cargaInicial ){
								dao.salvar(estado);
							}else{
								dao.salvarCargaInicial(estado);
							}
						}else if((operacao.equals("A") || criterio != null)){
							if( !cargaInicial ){
								dao.salvar(estado);
							}else{
								dao.salvarCargaInicial(estado);
							}
						}else if((operacao.equals("D"))){
							estado = new Estado(Integer.valueOf(leitor.getId().intValue()));
							dao.apagar(estado);
						}else if((operacao.equals("AT"))){
							dao.recriarTabela();
						}
					}
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Main.handleException(e);
			throw new PromoterException(context.getString(R.string.erro_receber_carga_estado), e);
		}finally{
			if (db.inTransaction()){
				db.endTransaction();
			}
		}		
	}
	
	/**
	 * Same flow as the country and state loaders, except that it also publishes progress after
	 * each entry.
	 */
	private void receberCargaCidade(String carga, boolean cargaInicial) throws PromoterException{
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			if ((carga != null)){
				if(carga.equals("2")){
					return;
				}
				if(carga.equals("0")){
					throw new PromoterException(context.getString(R.string.erro_receber_carga_cidade));
				}
				if(carga.equals("-1")){
					throw new PromoterException(context.getString(R.string.erro_aparelho_nao_cadastrado));
				}else{
					// Restarts at zero on each call. Every entry counts, including ignored codes:
					// for example, the third entry of a line publishes 3, which shows 3 of
					// TOTAL_CIDADES.
					int total = 0;
					LeitorCargaCidade leitor = new LeitorCargaCidade(carga);
					CidadeDAO dao = new CidadeDAO(db);
					while(leitor.existeCarga()){
						String operacao = leitor.getOperacao();
						Cidade cidade = null, criterio = null;
						if(operacao.equals("I") || operacao.equals("A")){
							cidade = leitor.getCidade();
							if( !cargaInicial ){
								criterio = dao.pesquisar(cidade.getId(), Cidade.COLUNAS, false);
							}
						}
						if((operacao.equals("I")) &&
								(criterio == null)){
							if( !cargaInicial ){
								dao.salvar(cidade);
							}else{
								dao.salvarCargaInicial(cidade);
							}
						}else if((operacao.equals("A") || criterio != null)){
							if( !cargaInicial ){
								dao.salvar(cidade);
							}else{
								dao.salvarCargaInicial(cidade);
							}
						}else if((operacao.equals("D"))){
							cidade = new Cidade(Integer.valueOf(leitor.getId().intValue()));
							dao.apagar(cidade);
						}else if((operacao.equals("AT"))){
							dao.recriarTabela();
						}
						total++;
						publishProgress(total);
					}
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			Main.handleException(e);
			throw new PromoterException(context.getString(R.string.erro_receber_carga_cidade), e);
		}finally{
			if (db.inTransaction()){
				db.endTransaction();
			}
		}		
	}
}
