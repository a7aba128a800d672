/*
 * Keeps one SQLite database per work unit, named after the "UNIDADE" preference, and builds or
 * migrates its schema through SQLiteOpenHelper. getInstance builds the file name first, and then
 * the constructor records the databases directory that the file copies use. Next, a file named
 * "promoter" found in that directory is copied over the unit's file and deleted before anyone
 * opens the database. When the database first opens, onCreate creates every table for a new file,
 * and onUpgrade runs each versioned step in ascending order from the stored version up to VERSAO.
 * close clears the shared instance, so the next getInstance call reads the unit preference again.
 */
package br.com.cylavo.promoter.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.PausaAlmocoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.AtividadeExtra;
import br.com.cylavo.promoter.model.CachePercursoEmKm;
import br.com.cylavo.promoter.model.Campanha;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.CheckinCheckout;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.DesprezarRastreamento;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.EstoqueIdeal;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistNotificacao;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.model.MixCliente;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoFamilia;
import br.com.cylavo.promoter.model.ModeloPesquisaPrecoProduto;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.MovimentacaoMaterialMerchandising;
import br.com.cylavo.promoter.model.NotaFiscal;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoter.model.ObjetoExcluido;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoter.model.PausaAlmoco;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.PercentualIdealGondola;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.model.PrecoPesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.ProdutoRupturaCliente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.RupturaProduto;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TempoAtendimento;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.model.Trafego;
import br.com.cylavo.promoter.model.TrafegoDados;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.model.util.RupturaCategoria;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when its stored version is
 * below VERSAO, on the first getWritableDatabase or getReadableDatabase call and not at
 * construction.
 */
public class PromoterDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Nome do banco.
	 */
	public static String NOME_BANCO = "";

	/**
	 * Versão do banco de dados
	 */
	public static final int VERSAO = 99;

	public static final String PREFIXO_NOME_BANCO = "promoter_";

	private static final String TAG = PromoterDatabaseHelper.class.getName();

	/**
	 * The single helper handed out by getInstance; it stays null until the first call and again
	 * after close.
	 */
	private static PromoterDatabaseHelper sInstance = null;

	/**
	 * Stays empty until the first constructor runs, so no file path is built from it before then.
	 */
	private static String PATH_BANCO = "";

	private final Context context;

	@SuppressLint("SdCardPath")
	private PromoterDatabaseHelper(Context context) {
		// NOME_BANCO must already hold the unit's name here, because the superclass keeps the name
		// it receives at construction.
		super(context, NOME_BANCO, null, VERSAO);
		// Matches the directory where SQLiteOpenHelper places a plain database name by default, so
		// copiarBanco writes the same file that will later be opened.
		PATH_BANCO = context.getApplicationInfo().dataDir + "/databases/";
		this.context = context;
	}

	@Override
	public synchronized void close() {
		super.close();
		// Clearing the singleton makes the next getInstance call build a new helper, with the name
		// recomputed from the current unit preference.
		sInstance = null;
	}

	/**
	 * Builds the helper at most once until close; the unit preference fixes which file it opens,
	 * for example unit value X gives the file promoter_X.
	 */
	public static PromoterDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {

			// The file name depends on the UNIDADE preference, so the method fails fast with a
			// RuntimeException instead of opening a database under the bare prefix.
			if (!Utils.unidadePreenchida())
				throw new RuntimeException("Unidade ainda não foi preenchida!!");

			NOME_BANCO = PREFIXO_NOME_BANCO
					+ Utils.getPreferencia(String.class, context, "UNIDADE");

			// The helper is built before the File below because its constructor is what sets
			// PATH_BANCO; in the other order, the first call would look for "promoter" relative to
			// the working directory.
			PromoterDatabaseHelper helper = new PromoterDatabaseHelper(context.getApplicationContext());
			File arquivoBanco = new File(PATH_BANCO, "promoter");
			// Runs before sInstance is set and before any open, so the copy lands on the file
			// before SQLiteOpenHelper reads its version; a failed copy throws, and sInstance stays
			// null.
			if (arquivoBanco.exists()) {
				helper.substituirBanco(arquivoBanco);
			}
			sInstance = helper;
		}
		return sInstance;
	}

	/**
	 * Overwrites this unit's database with the file that SDCardUtils.getSdCardFile resolves for
	 * "Download" and "banco"; errors are only printed, so the caller gets no signal when the copy
	 * fails.
	 */
	public void substituirBanco() {
		try {
			copiarBanco(SDCardUtils.getSdCardFile("Download", "banco"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the no-argument overload, this wraps any copy failure in a RuntimeException, which is
	 * what lets getInstance abort instead of handing out a helper over a half-copied file.
	 */
	public void substituirBanco(File file) {
		try {
			copiarBanco(file);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies the file over this unit's database and deletes it; both streams are closed on any
	 * outcome, and a missing file changes nothing.
	 */
	private void copiarBanco(File file) throws IOException {
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file);
				 OutputStream out = new FileOutputStream(new File(PATH_BANCO, NOME_BANCO))) {
				// Copies in 1024-byte chunks until read returns -1 at end of file;
				// FileOutputStream starts by truncating any existing target, so the result is
				// exactly the source's bytes.
				byte[] buffer = new byte[1024];
				int tamBuffer;
				while ((tamBuffer = in.read(buffer)) > 0) {
					out.write(buffer, 0, tamBuffer);
				}
				out.flush();
			}
			// Reached only when the copy finished and both streams closed, so the source is
			// removed only after a complete copy; when copying throws, the source file stays in
			// place.
			file.delete();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each CREATE_TABLE constant is split on semicolons, and only the second piece is run, so
		// the DDL must sit between the first and second semicolon of the constant. A fresh install
		// gets the whole VERSAO schema here without any upgrade step, so this list and the
		// atualizarParaVersaoN steps must end at the same tables and columns.
		db.execSQL(Pais.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Estado.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Cidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Cliente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Supervisor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Promotor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Campanha.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(CheckinCheckout.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Fornecedor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Grupo.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Familia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Produto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MarcaConcorrente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.FotoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(HistoricoCliente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Mensagem.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TipoNotificacao.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Notificacao.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Notificacao.NotificacaoCliente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Notificacao.NotificacaoFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Notificacao.NotificacaoFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Notificacao.NotificacaoProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(PesquisaPreco.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(PesquisaValidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(PrecoPesquisaPreco.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Rastreamento.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Roteiro.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Rotina.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RoteiroRotina.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TipoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeCampanha.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeCheckinCheckout.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeFornecedor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeGrupo.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeMarcaConcorrente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(SubAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Despesa.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Trafego.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MotivoRuptura.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Pergunta.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(OpcaoPergunta.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Checklist.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoChecklist.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RupturaProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TrafegoDados.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(HistoricoPromotor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Usuario.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Mensagem.MensagemPromotor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Mensagem.MensagemUsuario.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Roteiro.RoteiroRastreamento.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ChecklistPergunta.CREATE_TABLE.split("[;]")[1]);
		// Fornecedor and Familia are created earlier in this list, and the version 98 rebuild
		// shows material_merchandising pointing at both through foreign keys.
		db.execSQL(MaterialMerchandising.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MovimentacaoMaterialMerchandising.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MovimentacaoMaterialMerchandising.MovimentacaoMaterialMerchandisingFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.FotoRoteiro.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklist.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklistPergunta.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeModeloChecklist.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MovimentacaoMaterial.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MovimentacaoMaterial.MovimentacaoMaterialFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisa.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Pesquisa.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RegistroPonto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MotivoNaoVisita.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(JustificativaNaoVisita.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistAvulso.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TipoDespesa.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RoteiroPadrao.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistAtividade.ExecucaoFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(DesprezarRastreamento.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Roteiro.RoteiroCidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(OpcaoPergunta.OpcaoPerguntaModeloChecklistPergunta.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TipoNotificacao.TipoNotificacaoModeloChecklist.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistNotificacao.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistNotificacao.ExecucaoFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(AtividadeExtra.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(AtividadeExtra.AtividadeExtraAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoModeloChecklistAvulso.ExecucaoFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ExecucaoChecklist.ExecucaoFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Planograma.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(EstoqueIdeal.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(PercentualIdealGondola.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPreco.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPreco.ModeloPesquisaPrecoFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPrecoFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPrecoFamilia.ModeloPesquisaPrecoFamiliaMarcaConcorrente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPrecoProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaPrecoProduto.ModeloPesquisaPrecoProdutoMarcaConcorrente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeModeloPesquisaPreco.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TipoPromotor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(SenhaFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(CachePercursoEmKm.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ProdutoRupturaCliente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ResumoTroca.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Pedido.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ItemPedido.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.FotoTagFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaValidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaValidade.ModeloPesquisaValidadeProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloPesquisaValidade.ModeloPesquisaValidadeFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeModeloPesquisaValidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.FotoSenhaFoto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ObjetoExcluido.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Categoria.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Foto.FotoCategoria.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RupturaCategoria.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklist.ModeloChecklistProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklist.ModeloChecklistFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklist.ModeloChecklistGrupo.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(ModeloChecklist.ModeloChecklistFornecedor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RegistroPontoRastreamento.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MixCliente.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.TagFotoFornecedor.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.TagFotoGrupo.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.TagFotoFamilia.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.TagFotoProduto.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(NotaFiscal.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Atividade.AtividadeNotaFiscal.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(Novidade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(RamoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TagFoto.TagFotoRamoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MotivoNaoVisita.MotivoNaoVisitaRamoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(MotivoRuptura.MotivoRupturaRamoAtividade.CREATE_TABLE.split("[;]")[1]);
		db.execSQL(TempoAtendimento.CREATE_TABLE.split("[;]")[1]);
		// The same statement is also run by the version 93 step, so databases upgraded from below
		// 93 and new ones get the pausa_almoco table from a single definition.
		db.execSQL(PausaAlmoco.CREATE_TABLE.split("[;]")[1]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs which file and which version jump are being migrated; NOME_BANCO identifies the
		// unit, because each unit has its own file and migrates on its own.
		Log.i(TAG, "Atualizando banco de dados " + NOME_BANCO + " da versão " + oldVersion + " para a " + newVersion);
		try {

			// Each branch runs the steps from oldVersion + 1 through 99 in ascending order; for
			// example, oldVersion 96 runs the steps for 97, 98 and 99, in that order. Any
			// oldVersion outside 78 to 98 matches no branch and runs no step. For a version 100,
			// every branch and a new branch for 99 must gain the new call.
			if (oldVersion == 78) {
				atualizarParaVersao79(db);
				atualizarParaVersao80(db);
				atualizarParaVersao81(db);
				atualizarParaVersao82(db);
				atualizarParaVersao83(db);
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 79) {
				atualizarParaVersao80(db);
				atualizarParaVersao81(db);
				atualizarParaVersao82(db);
				atualizarParaVersao83(db);
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 80) {
				atualizarParaVersao81(db);
				atualizarParaVersao82(db);
				atualizarParaVersao83(db);
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 81) {
				atualizarParaVersao82(db);
				atualizarParaVersao83(db);
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 82) {
				atualizarParaVersao83(db);
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 83) {
				atualizarParaVersao84(db);
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 84) {
				atualizarParaVersao85(db);
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 85) {
				atualizarParaVersao86(db);
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 86) {
				atualizarParaVersao87(db);
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 87) {
				atualizarParaVersao88(db);
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 88) {
				atualizarParaVersao89(db);
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 89) {
				atualizarParaVersao90(db);
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 90) {
				atualizarParaVersao91(db);
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 91) {
				atualizarParaVersao92(db);
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 92) {
				atualizarParaVersao93(db);
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 93) {
				atualizarParaVersao94(db);
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 94) {
				atualizarParaVersao95(db);
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 95) {
				atualizarParaVersao96(db);
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 96) {
				atualizarParaVersao97(db);
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 97) {
				atualizarParaVersao98(db);
				atualizarParaVersao99(db);
			} else if (oldVersion == 98) {
				atualizarParaVersao99(db);
			}
		} catch (Exception e) {
			// The exception is logged, reported through Main.handleException and then rethrown.
			// SQLiteOpenHelper runs onUpgrade inside a transaction, so the rethrow rolls back the
			// steps already run and leaves the stored version unchanged for the next attempt.
			Log.e(TAG, "Erro ao atualizar tabela do banco de dados", e);
			Main.handleException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds nullable columns to planograma and pergunta; existing rows get null in both.
	 */
	private void atualizarParaVersao99(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE planograma ADD COLUMN clientes TEXT ");
		db.execSQL("ALTER TABLE pergunta ADD COLUMN caminho_arquivo TEXT ");

	}

	/**
	 * Rebuilds material_merchandising under its own name: renaming first frees the name for the
	 * new definition, and dropping the temp copy last removes the old table only after the rows
	 * are copied.
	 */
	private void atualizarParaVersao98(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE material_merchandising RENAME TO temp_material_merchandising");

		StringBuilder sbCreateSql = new StringBuilder();
		sbCreateSql.append("CREATE TABLE IF NOT EXISTS ");
		sbCreateSql.append("material_merchandising");
		sbCreateSql.append("(");
		sbCreateSql.append("_id");
		sbCreateSql.append(" INTEGER PRIMARY KEY, ");
		sbCreateSql.append("data_cadastro");
		sbCreateSql.append(" TEXT NOT NULL, ");
		sbCreateSql.append("codigo");
		sbCreateSql.append(" TEXT NOT NULL, ");
		sbCreateSql.append("descricao");
		sbCreateSql.append(" TEXT NOT NULL, ");
		sbCreateSql.append("quantidade");
		sbCreateSql.append(" INTEGER NOT NULL, ");
		sbCreateSql.append("foto");
		sbCreateSql.append(" TEXT, ");
		sbCreateSql.append("medidas");
		sbCreateSql.append(" TEXT NOT NULL, ");
		sbCreateSql.append("capacidade");
		sbCreateSql.append(" TEXT, ");
		sbCreateSql.append("volume_venda_minimo");
		sbCreateSql.append(" TEXT, ");
		sbCreateSql.append("id_fornecedor");
		sbCreateSql.append(" INTEGER, ");
		sbCreateSql.append("id_familia");
		sbCreateSql.append(" INTEGER, ");
		// The new definition adds foreign keys on id_fornecedor and id_familia, which point to _id
		// in fornecedor and familia.
		sbCreateSql.append("FOREIGN KEY(").append("id_fornecedor").append(") REFERENCES ");
		sbCreateSql.append("fornecedor").append("(").append("_id").append("), ");
		sbCreateSql.append("FOREIGN KEY(").append("id_familia").append(") REFERENCES ");
		sbCreateSql.append("familia").append("(").append("_id").append("))");

		db.execSQL(sbCreateSql.toString());

		StringBuilder sbInsert = new StringBuilder();
		sbInsert.append("INSERT INTO ");
		sbInsert.append("material_merchandising").append(" (");
		sbInsert.append("_id").append(", ");
		sbInsert.append("data_cadastro").append(", ");
		sbInsert.append("codigo").append(", ");
		sbInsert.append("descricao").append(", ");
		sbInsert.append("quantidade").append(", ");
		sbInsert.append("foto").append(", ");
		sbInsert.append("medidas").append(", ");
		sbInsert.append("capacidade").append(", ");
		sbInsert.append("volume_venda_minimo").append(", ");
		sbInsert.append("id_fornecedor").append(", ");
		sbInsert.append("id_familia").append(") ");
		// Copies ten columns by name and writes a literal null into id_familia, so every migrated
		// row comes out with no family, while _id and id_fornecedor keep their old values.
		sbInsert.append("SELECT ");
		sbInsert.append("_id").append(", ");
		sbInsert.append("data_cadastro").append(", ");
		sbInsert.append("codigo").append(", ");
		sbInsert.append("descricao").append(", ");
		sbInsert.append("quantidade").append(", ");
		sbInsert.append("foto").append(", ");
		sbInsert.append("medidas").append(", ");
		sbInsert.append("capacidade").append(", ");
		sbInsert.append("volume_venda_minimo").append(", ");
		sbInsert.append("id_fornecedor").append(", ");
		sbInsert.append(" null ");
		sbInsert.append("FROM temp_").append("material_merchandising");

		db.execSQL(sbInsert.toString());

		db.execSQL("DROP TABLE temp_material_merchandising");

	}

	/**
	 * Gives pausa_almoco a date column and makes it unique. Rows are deduplicated first, then the
	 * column is filled, then the index is created; creating the index before the delete would fail
	 * as soon as two rows share a day.
	 */
	private void atualizarParaVersao97(SQLiteDatabase db) throws DAOException {
		db.execSQL("ALTER TABLE pausa_almoco ADD COLUMN data DATE ");
		// Keeps only the row with the smallest _id for each calendar day of saida_almoco; for
		// example, rows 5 and 9 on the same day leave only row 5.
		db.execSQL(
				"delete from pausa_almoco where _id not in (select min(_id) from pausa_almoco pa " + " group by date(saida_almoco))");

		// The DAO gets the db passed to onUpgrade; going through getInstance or
		// getWritableDatabase here would reopen a database that is still opening. A DAOException
		// thrown here reaches the catch in onUpgrade.
		PausaAlmocoDAO pausaAlmocoDAO = new PausaAlmocoDAO(db);
		List<PausaAlmoco> listPausaAlmocos = pausaAlmocoDAO.listar(true, "saida_almoco");

		for (PausaAlmoco u : listPausaAlmocos) {
			// Fills the new column for each remaining row, one UPDATE per row, with saida_almoco
			// formatted as yyyy-MM-dd.
			db.execSQL("UPDATE " + "pausa_almoco" + " SET " + "data" + " = " + "'"
					+ Utils.formatarDate(u.getSaidaAlmoco(), "yyyy-MM-dd") + "'" + " WHERE " + "_id" + " = "
					+ u.getId());
		}

		// Left to the end because it needs each row to carry a distinct, filled date; from here
		// on, the table accepts at most one row per date.
		db.execSQL("CREATE UNIQUE INDEX idx_pausa_almoco_data ON " + "pausa_almoco" + "(\"" + "data"
				+ "\");");

	}

	/**
	 * SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given, so existing
	 * rows get 0 here.
	 */
	private void atualizarParaVersao96(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE modelo_pesquisa_preco ADD COLUMN tirar_foto TINYINT NOT NULL DEFAULT '0' ");

	}

	/**
	 * NOT NULL again needs a default, so every existing price row becomes 'NORMAL'; the version 89
	 * step gives pesquisa_preco the same column and default.
	 */
	private void atualizarParaVersao95(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE preco_pesquisa_preco ADD COLUMN col_tipo_preco TEXT NOT NULL DEFAULT 'NORMAL' ");

	}

	/**
	 * Existing rows get null in ramo_atividades.
	 */
	private void atualizarParaVersao94(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE atividade_extra ADD COLUMN ramo_atividades TEXT DEFAULT NULL ");

	}

	/**
	 * Creates pausa_almoco from the same definition that onCreate uses; it must run before the
	 * version 97 step, which alters and indexes this table.
	 */
	private void atualizarParaVersao93(SQLiteDatabase db) {
		db.execSQL(PausaAlmoco.CREATE_TABLE.split("[;]")[1]);

	}

	/**
	 * Existing roteiro rows get 0 in antecipado.
	 */
	private void atualizarParaVersao92(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE roteiro ADD COLUMN antecipado TINYINT NOT NULL DEFAULT '0' ");

	}

	/**
	 * Existing rows get null in total_gondola.
	 */
	private void atualizarParaVersao91(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE atividade ADD COLUMN total_gondola DOUBLE DEFAULT NULL ");

	}

	/**
	 * Adds two nullable numeric columns to atividade; existing rows get null in both.
	 */
	private void atualizarParaVersao90(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE atividade ADD COLUMN share_desejado DOUBLE DEFAULT NULL ");
		db.execSQL("ALTER TABLE atividade ADD COLUMN share_informado DOUBLE DEFAULT NULL ");
	}

	/**
	 * Same column and default as the version 95 step adds to preco_pesquisa_preco; the default is
	 * what lets NOT NULL be added to a table that already has rows.
	 */
	private void atualizarParaVersao89(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE pesquisa_preco ADD COLUMN col_tipo_preco TEXT NOT NULL DEFAULT 'NORMAL' ");
	}

	/**
	 * Adds quantidade_ultima_compra to pesquisa_validade with the default written as the quoted
	 * word 'null'.
	 */
	private void atualizarParaVersao88(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE pesquisa_validade ADD COLUMN quantidade_ultima_compra INTEGER DEFAULT 'null' ");
	}

	/**
	 * Adds two reviewer columns to justificativa_nao_visita and a file-path column to senha_foto.
	 */
	private void atualizarParaVersao87(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE justificativa_nao_visita ADD COLUMN comentario_revisor TEXT ");
		db.execSQL("ALTER TABLE justificativa_nao_visita ADD COLUMN nome_revisor TEXT ");
		db.execSQL("ALTER TABLE senha_foto ADD COLUMN path_foto TEXT ");

		StringBuilder sbUpdateJustificativa = new StringBuilder();
		// Sets both new reviewer columns to '1' on every existing row with a positive _id, so rows
		// from before the upgrade carry that value, while rows inserted later start with null
		// unless they are given a value.
		sbUpdateJustificativa.append("UPDATE ").append("justificativa_nao_visita").append(" SET ")
				.append("comentario_revisor").append(" = '1', ")
				.append("nome_revisor").append(" = '1' ").append(" WHERE ")
				.append("_id").append(" > 0 ");

		db.execSQL(sbUpdateJustificativa.toString());
	}

	/**
	 * Adds two nullable id columns to planograma; no foreign key is declared here, since ADD
	 * COLUMN keeps the table's existing constraints.
	 */
	private void atualizarParaVersao86(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE planograma ADD COLUMN id_fornecedor INTEGER DEFAULT NULL ");
		db.execSQL("ALTER TABLE planograma ADD COLUMN id_familia INTEGER DEFAULT NULL ");
	}

	/**
	 * Existing rows get 1 in concorrente_obrigatorio; the column allows null.
	 */
	private void atualizarParaVersao85(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE modelo_pesquisa_preco ADD COLUMN concorrente_obrigatorio TINYINT DEFAULT '1' ");
	}

	/**
	 * Existing promotor rows get 0 in notificacao_mural.
	 */
	private void atualizarParaVersao84(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE promotor ADD COLUMN notificacao_mural TINYINT DEFAULT '0' ");
	}

	/**
	 * Adds the start and end columns to atividade and then creates the tempo_atendimento table
	 * from the definition onCreate also uses.
	 */
	private void atualizarParaVersao83(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE atividade ADD COLUMN inicio_tempo_atendimento TEXT ");
		db.execSQL("ALTER TABLE atividade ADD COLUMN fim_tempo_atendimento TEXT ");
		db.execSQL(TempoAtendimento.CREATE_TABLE.split("[;]")[1]);

	}

	/**
	 * Adds a flag to the model table and a nullable count column to pesquisa_preco; existing
	 * models get 0 in the flag.
	 */
	private void atualizarParaVersao82(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE modelo_pesquisa_preco ADD COLUMN informar_quantidade_frentes TINYINT DEFAULT '0' ");
		db.execSQL(
				"ALTER TABLE pesquisa_preco ADD COLUMN col_quantidade_frentes INTEGER ");
	}

	/**
	 * Both columns are NOT NULL, so they need a default, and every existing model gets 0.
	 */
	private void atualizarParaVersao81(SQLiteDatabase db) {
		db.execSQL(
				"ALTER TABLE modelo_pesquisa_preco ADD COLUMN quantidade_minima_execucao INTEGER NOT NULL DEFAULT '0' ");
		db.execSQL(
				"ALTER TABLE modelo_pesquisa_validade ADD COLUMN quantidade_minima_execucao INTEGER NOT NULL DEFAULT '0' ");
	}

	/**
	 * The three existence checks are needed because a database starting at 78 has already run the
	 * version 79 step, which adds these same columns without checking; without the guards, ALTER
	 * TABLE would fail on a duplicate column and roll back the whole upgrade.
	 */
	private void atualizarParaVersao80(SQLiteDatabase db) {
		if (!colunaExiste("motivo_ruptura", "comentario", db)) {
			db.execSQL("ALTER TABLE motivo_ruptura ADD COLUMN comentario TINYINT NOT NULL DEFAULT '0' ");
		}

		if (!colunaExiste("atividade", "observacao_ruptura", db)) {
			db.execSQL("ALTER TABLE atividade ADD COLUMN observacao_ruptura TEXT ");
		}

		if (!colunaExiste("ruptura_categoria", "observacao_ruptura", db)) {
			db.execSQL("ALTER TABLE ruptura_categoria ADD COLUMN observacao_ruptura TEXT ");
		}

		// CREATE TABLE AS SELECT copies the rows but not the keys or constraints, which is why
		// rastreamento can then be dropped and rebuilt with a new definition.
		db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM rastreamento");

		db.execSQL("DROP TABLE rastreamento");

		// The rebuilt table makes _id AUTOINCREMENT and adds UNIQUE(_id, data_hora); because
		// desprezada and sincronizado are NOT NULL, every old row must have values in them, or the
		// copy back fails.
		db.execSQL("CREATE TABLE rastreamento (\n" + "    _id          INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "    data_hora    TEXT    NOT NULL,\n" + "    latitude     DOUBLE  NOT NULL,\n"
				+ "    longitude    DOUBLE  NOT NULL,\n" + "    id_roteiro   INTEGER,\n" + "    precisao     DOUBLE,\n"
				+ "    origem       TEXT,\n" + "    desprezada   TINYINT NOT NULL,\n"
				+ "    grupo        BIGINT,\n" + "    abertura     TINYINT,\n"
				+ "    sincronizado TINYINT NOT NULL,\n" + "    UNIQUE (\n" + "        _id,\n"
				+ "        data_hora\n" + "    )\n" + ")");

		// Copies the eleven columns back by name, so old rows keep their _id values; the old table
		// must have all eleven columns for this statement to run.
		db.execSQL("INSERT INTO rastreamento (\n" + "                             _id,\n"
				+ "                             data_hora,\n" + "                             latitude,\n"
				+ "                             longitude,\n" + "                             id_roteiro,\n"
				+ "                             precisao,\n" + "                             origem,\n"
				+ "                             desprezada,\n" + "                             grupo,\n"
				+ "                             abertura,\n" + "                             sincronizado\n"
				+ "                         )\n" + "                         SELECT _id,\n"
				+ "                                data_hora,\n" + "                                latitude,\n"
				+ "                                longitude,\n" + "                                id_roteiro,\n"
				+ "                                precisao,\n" + "                                origem,\n"
				+ "                                desprezada,\n" + "                                grupo,\n"
				+ "                                abertura,\n" + "                                sincronizado\n"
				+ "                           FROM sqlitestudio_temp_table");

		// Dropped only after the copy back succeeds; a failure earlier throws before this line,
		// and onUpgrade's rollback undoes the whole step.
		db.execSQL("DROP TABLE sqlitestudio_temp_table");

	}

	/**
	 * Adds four columns without checking first, which is why the version 80 step guards three of
	 * them.
	 */
	private void atualizarParaVersao79(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE justificativa_nao_visita ADD COLUMN path_file TEXT ");
		db.execSQL("ALTER TABLE motivo_ruptura ADD COLUMN comentario TINYINT NOT NULL DEFAULT '0' ");
		db.execSQL("ALTER TABLE atividade ADD COLUMN observacao_ruptura TEXT ");
		db.execSQL("ALTER TABLE ruptura_categoria ADD COLUMN observacao_ruptura TEXT ");

	}

	public boolean colunaExiste(String tabela, String coluna, SQLiteDatabase db) {
		Cursor tableInfoCursor = db.rawQuery("PRAGMA table_info(" + tabela + ")", null);

		tableInfoCursor.moveToFirst();

		boolean existe = false;

		// A coluna 1 do PRAGMA table_info traz o nome da coluna
		do {
			String nomeColuna = tableInfoCursor.getString(1);
			if (nomeColuna.equals(coluna)) {
				existe = true;
			}
		} while (tableInfoCursor.moveToNext());
		// The cursor is closed before returning, so repeated checks during one upgrade do not
		// leave cursors open.
		tableInfoCursor.close();
		return existe;
	}

	/**
	 * Runs the lookup through a PromotorDAO built on the given db and passes both arguments
	 * through unchanged; when the DAO throws, the error goes to Main.handleException and the
	 * method returns null.
	 */
	public Promotor pesquisarPromotorPorImei(String imeiOld, boolean flag, SQLiteDatabase db) {
		try {
			PromotorDAO promotorDAO = new PromotorDAO(db);

			return promotorDAO.listarPromotorPorImei(imeiOld, flag);
		} catch (DAOException e) {
			Main.handleException(e);
		}
		return null;
	}

	/**
	 * Only delegates; the first call opens the file named by NOME_BANCO, and that is when onCreate
	 * or onUpgrade runs.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
}
