/*
 * Runs one synchronization of the device with the server on a background thread: an optional
 * configuration fetch, uploads of what was recorded on the device, downloads of messages, photo
 * reviews and app news, and finally the carga, applied to the local SQLite database.
 * doInBackground opens the single database handle that every step and DAO shares and calls the
 * steps in a fixed order. Each upload goes through the generic enviar, whose Listagem, Conversor
 * and Gravacao lambdas list a type's pending rows, turn each into JSON and mark them once the
 * server accepts them. Each carga line is dispatched by its two-digit code to a receberCargaX
 * method that pairs a reader with a Registro saying how records are read, saved, deleted and
 * recreated; the generic receberCarga applies them in one transaction per type and gathers the
 * id_carga values confirmed at the end. The public static volatile fields carry the run's state
 * and progress to other classes and are reset when the run ends.
 */
package br.com.cylavo.promoter.thread;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.CachePercursoEmKmDAO;
import br.com.cylavo.promoter.dao.CategoriaDAO;
import br.com.cylavo.promoter.dao.CheckinCheckoutDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.ChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.DespesaDAO;
import br.com.cylavo.promoter.dao.DesprezarRastreamentoDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.EstoqueIdealDAO;
import br.com.cylavo.promoter.dao.ExecucaoChecklistDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAvulsoDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistNotificacaoDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.GenericoDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.dao.ItemPedidoDAO;
import br.com.cylavo.promoter.dao.JustificativaNaoVisitaDAO;
import br.com.cylavo.promoter.dao.MarcaConcorrenteDAO;
import br.com.cylavo.promoter.dao.MaterialMerchandisingDAO;
import br.com.cylavo.promoter.dao.MensagemDAO;
import br.com.cylavo.promoter.dao.MixClienteDAO;
import br.com.cylavo.promoter.dao.ModeloChecklistDAO;
import br.com.cylavo.promoter.dao.ModeloChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.ModeloPesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.MotivoNaoVisitaDAO;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialMerchandisingDAO;
import br.com.cylavo.promoter.dao.NotaFiscalDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.dao.NovidadeDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.dao.PaisDAO;
import br.com.cylavo.promoter.dao.PausaAlmocoDAO;
import br.com.cylavo.promoter.dao.PedidoDAO;
import br.com.cylavo.promoter.dao.PercentualIdealGondolaDAO;
import br.com.cylavo.promoter.dao.PerguntaDAO;
import br.com.cylavo.promoter.dao.PesquisaDAO;
import br.com.cylavo.promoter.dao.PesquisaPrecoDAO;
import br.com.cylavo.promoter.dao.PesquisaValidadeDAO;
import br.com.cylavo.promoter.dao.PlanogramaDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RamoAtividadeDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoRastreamentoDAO;
import br.com.cylavo.promoter.dao.ResumoTrocaDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroPadraoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RotinaDAO;
import br.com.cylavo.promoter.dao.RupturaCategoriaDAO;
import br.com.cylavo.promoter.dao.RupturaProdutoDAO;
import br.com.cylavo.promoter.dao.SubAtividadeDAO;
import br.com.cylavo.promoter.dao.SupervisorDAO;
import br.com.cylavo.promoter.dao.TagFotoDAO;
import br.com.cylavo.promoter.dao.TipoAtividadeDAO;
import br.com.cylavo.promoter.dao.TipoDespesaDAO;
import br.com.cylavo.promoter.dao.TipoNotificacaoDAO;
import br.com.cylavo.promoter.dao.TipoPromotorDAO;
import br.com.cylavo.promoter.dao.TrafegoDAO;
import br.com.cylavo.promoter.dao.TrafegoDadosDAO;
import br.com.cylavo.promoter.dao.UsuarioDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.leitor.LeitorCarga;
import br.com.cylavo.promoter.leitor.LeitorCargaAtividade;
import br.com.cylavo.promoter.leitor.LeitorCargaAtividadeMarcaConcorrente;
import br.com.cylavo.promoter.leitor.LeitorCargaChecklist;
import br.com.cylavo.promoter.leitor.LeitorCargaChecklistPergunta;
import br.com.cylavo.promoter.leitor.LeitorCargaCidade;
import br.com.cylavo.promoter.leitor.LeitorCargaCliente;
import br.com.cylavo.promoter.leitor.LeitorCargaEstado;
import br.com.cylavo.promoter.leitor.LeitorCargaFamilia;
import br.com.cylavo.promoter.leitor.LeitorCargaFornecedor;
import br.com.cylavo.promoter.leitor.LeitorCargaGrupo;
import br.com.cylavo.promoter.leitor.LeitorCargaHistoricoCliente;
import br.com.cylavo.promoter.leitor.LeitorCargaJSON;
import br.com.cylavo.promoter.leitor.LeitorCargaMarcaConcorrente;
import br.com.cylavo.promoter.leitor.LeitorCargaMaterialMerchandising;
import br.com.cylavo.promoter.leitor.LeitorCargaModeloChecklist;
import br.com.cylavo.promoter.leitor.LeitorCargaModeloChecklistPergunta;
import br.com.cylavo.promoter.leitor.LeitorCargaMotivoNaoVisita;
import br.com.cylavo.promoter.leitor.LeitorCargaMotivoRuptura;
import br.com.cylavo.promoter.leitor.LeitorCargaMovimentacaoMaterial;
import br.com.cylavo.promoter.leitor.LeitorCargaOpcaoPergunta;
import br.com.cylavo.promoter.leitor.LeitorCargaPais;
import br.com.cylavo.promoter.leitor.LeitorCargaPergunta;
import br.com.cylavo.promoter.leitor.LeitorCargaPlanograma;
import br.com.cylavo.promoter.leitor.LeitorCargaProduto;
import br.com.cylavo.promoter.leitor.LeitorCargaPromotor;
import br.com.cylavo.promoter.leitor.LeitorCargaRamoAtividade;
import br.com.cylavo.promoter.leitor.LeitorCargaRegistroPonto;
import br.com.cylavo.promoter.leitor.LeitorCargaResumoTroca;
import br.com.cylavo.promoter.leitor.LeitorCargaRoteiro;
import br.com.cylavo.promoter.leitor.LeitorCargaRoteiroPadrao;
import br.com.cylavo.promoter.leitor.LeitorCargaRoteiroRotina;
import br.com.cylavo.promoter.leitor.LeitorCargaRotina;
import br.com.cylavo.promoter.leitor.LeitorCargaSubAtividade;
import br.com.cylavo.promoter.leitor.LeitorCargaSupervisor;
import br.com.cylavo.promoter.leitor.LeitorCargaTipoAtividade;
import br.com.cylavo.promoter.leitor.LeitorCargaTipoDespesa;
import br.com.cylavo.promoter.leitor.LeitorCargaTipoNotificacao;
import br.com.cylavo.promoter.leitor.LeitorCargaTipoPromotor;
import br.com.cylavo.promoter.leitor.LeitorCargaUsuario;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.CachePercursoEmKm;
import br.com.cylavo.promoter.model.Categoria;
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
import br.com.cylavo.promoter.model.Executavel;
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
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.MovimentacaoMaterialMerchandising;
import br.com.cylavo.promoter.model.NotaFiscal;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoter.model.PausaAlmoco;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.model.PercentualIdealGondola;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.model.Produto;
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
import br.com.cylavo.promoter.model.Sincronizavel;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.model.TipoDespesa;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.model.Trafego;
import br.com.cylavo.promoter.model.TrafegoDados;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.model.util.RupturaCategoria;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.UtilService;
import br.com.cylavo.promoter.serializador.PedidoSerializer;
import br.com.cylavo.promoter.utils.HTTPUtilsAtualizada;
import br.com.cylavo.promoter.utils.MontaJSONFoto;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs with the server: fetches the configuration, sends what was recorded on the device and its
 * photos, then receives the carga. RecebeCargaAsyncTask and the services read the static state.
 * <pre>
 * URL (base HTTPUtilsAtualizada.urlInicial)   POST body (JSON text)         answer
 * UtilService/enviar/{imei}/38                 empty                         {"KEY": value, ...}
 * UtilService/enviar/{imei}/39                 ["id_carga", ...]             "1"
 * {urlServlet}CargaServlet/{imei}?versao=2.9&amp;reenvio=0|1 (GET)               gzip of lines "NN|carga"
 *   carga types read as "op|id|JSON|id_carga", the JSON as the model's toX reads it: 15 mix
 *   cliente, 20 modelo pesquisa, 21 modelo pesquisa preço, 24 modelo pesquisa validade, 26 estoque
 *   ideal, 27 percentual ideal gôndola, 36 nota fiscal, 42 tag foto, 43 categoria
 * RoteiroService/enviar/{imei}/09              [roteiro, ...]                "1" or {"negativeId": newId}
 * RoteiroService/enviar/{imei}/50              [atividade, ...]              {"negativeId": newId}
 * XService/enviar/{imei}/{tipo}                [row, ...]                    "1" (rows marked as sent)
 *   RoteiroService  00 ruptura, 31 execução checklist, 51 execução atividade, 52 avulso,
 *                   53 execução notificação, 54 pesquisa preço, 55 pesquisa validade, 56 pesquisa,
 *                   57 justificativa não visita, 58 ruptura produto, 59 ruptura categoria,
 *                   79 check-in/check-out
 *   PromotorService 44 registro ponto, 60 rastreamento, 61 registro ponto rastreamento,
 *                   62 pausa almoço, 63 desprezar rastreamento, 64 histórico promotor,
 *                   65 percurso em km, 66 tráfego, 67 tráfego dados
 *   UtilService     68 mensagem (an attachment's S3 key as "f", a promotor recipient as "g"),
 *                   69 notificação, 70 despesa, 71 pedido, 72 movimentação material,
 *                   73 movimentação material merchandising
 *   FotoService     74 informação da foto (one object per request), 75 justificativa de foto
 * Received besides the carga:
 * UtilService/enviar/{imei}/76   [id of a sent message not yet read]  {"lidas": [id], "mensagens":
 *                                [{"a": text, "b": yyyyMMddHHmmss, "c": usuario | "d": promotor}]}
 * UtilService/enviar/{imei}/77   empty (UtilService.receberNovidades) {"novidades": [Novidade]}
 * FotoService/enviar/{imei}/78   empty                                [{"nome", "status", "obsSupervisor"}]
 * </pre>
 * "0" answers an error and "-1" a device not registered; nothing is marked then.
 */
public class ThreadSincroniza extends AsyncTask<Void, Void, Void> {

	/**
	 * Tag passed to PromoterLog whenever a server answer is not the expected one or a carga type
	 * code is unknown.
	 */
	private static final String TAG = ThreadSincroniza.class.getName();

	/**
	 * Volatile because it is written on the task's threads and read from others; doInBackground's
	 * finally clears it whatever step failed, so a run that threw does not block the next start.
	 */
	public static volatile boolean executando = false;
	/**
	 * Mirrors reenviarCarga for the length of the run only: set right after the preferences are
	 * read and reset to false in doInBackground's finally.
	 */
	public static volatile boolean cargaReenviada = false;
	/**
	 * True only while the downloaded carga lines are being applied; both receberCarga's finally
	 * and doInBackground's finally set it back to false.
	 */
	public static volatile boolean processandoCarga = false;
	/**
	 * Count of carga lines gone through, short lines included, so together with
	 * numeroTotalDeLinhas it gives the progress: 250 of 1000 lines read is 25%.
	 */
	public static volatile int linhasLidas = 0;
	/**
	 * Set to the number of lines of the decompressed carga once the file is read; until then it
	 * stays 0, as onPreExecute leaves it.
	 */
	public static volatile int numeroTotalDeLinhas = 0;
	/**
	 * Text of the current phase, taken from string resources: verificando_carga at the start, then
	 * recebendo and processando inside receberCarga; nothing clears it at the end, so it keeps the
	 * last phase reached.
	 */
	public static volatile String mensagemProcessandoCarga = "";

	/**
	 * Layout of the carga this build reads, sent with the request. LeitorCargaRoteiro and
	 * LeitorCargaAtividade choose their id_carga column by it.
	 */
	private static final double VERSAO_CARGA = 2.9;
	/**
	 * Fourteen digits from year to second, used for every date-time sent and for the dates of
	 * received messages; day-only route fields use yyyy-MM-dd instead.
	 */
	private static final String FORMATO_DATA_HORA = "yyyyMMddHHmmss";

	/**
	 * Service names; postar appends "/enviar" to one of them and HTTPUtilsAtualizada.criarUrl adds
	 * the type code.
	 */
	private static final String UTIL_SERVICE = "UtilService";
	private static final String ROTEIRO_SERVICE = "RoteiroService";
	private static final String PROMOTOR_SERVICE = "PromotorService";
	private static final String FOTO_SERVICE = "FotoService";

	/**
	 * Type codes are strings so that codes like "00" and "09" keep their leading zero when they
	 * reach the URL.
	 */
	private static final String TIPO_CONFIGURACAO = "38";
	private static final String TIPO_CONFIRMACAO_CARGA = "39";
	private static final String TIPO_ROTEIRO = "09";
	private static final String TIPO_RUPTURA = "00";
	private static final String TIPO_EXECUCAO_CHECKLIST = "31";
	private static final String TIPO_REGISTRO_PONTO = "44";
	private static final String TIPO_ATIVIDADE_CRIADA_NO_APARELHO = "50";
	private static final String TIPO_EXECUCAO_ATIVIDADE = "51";
	private static final String TIPO_EXECUCAO_AVULSO = "52";
	private static final String TIPO_EXECUCAO_NOTIFICACAO = "53";
	private static final String TIPO_PESQUISA_PRECO = "54";
	private static final String TIPO_PESQUISA_VALIDADE = "55";
	private static final String TIPO_PESQUISA = "56";
	private static final String TIPO_JUSTIFICATIVA_NAO_VISITA = "57";
	private static final String TIPO_RUPTURA_PRODUTO = "58";
	private static final String TIPO_RUPTURA_CATEGORIA = "59";
	private static final String TIPO_RASTREAMENTO = "60";
	private static final String TIPO_REGISTRO_PONTO_RASTREAMENTO = "61";
	private static final String TIPO_PAUSA_ALMOCO = "62";
	private static final String TIPO_DESPREZAR_RASTREAMENTO = "63";
	private static final String TIPO_HISTORICO_PROMOTOR = "64";
	private static final String TIPO_CACHE_PERCURSO = "65";
	private static final String TIPO_TRAFEGO = "66";
	private static final String TIPO_TRAFEGO_DADOS = "67";
	private static final String TIPO_MENSAGEM = "68";
	private static final String TIPO_NOTIFICACAO = "69";
	private static final String TIPO_DESPESA = "70";
	private static final String TIPO_PEDIDO = "71";
	private static final String TIPO_MOVIMENTACAO_MATERIAL = "72";
	private static final String TIPO_MOVIMENTACAO_MATERIAL_MERCHANDISING = "73";
	private static final String TIPO_FOTO_INFORMACAO = "74";
	private static final String TIPO_FOTO_JUSTIFICATIVA = "75";
	private static final String TIPO_MENSAGENS_RECEBIDAS = "76";
	/**
	 * The only int code, because it goes to the Retrofit call UtilService.receberNovidades rather
	 * than through postar.
	 */
	private static final int TIPO_NOVIDADES = 77;
	private static final String TIPO_FOTOS_REVISADAS = "78";
	private static final String TIPO_CHECKIN_CHECKOUT = "79";

	/**
	 * Configuration keys by the type their readers use. Keys missing from the answer keep their
	 * value.
	 */
	private static final String[] CONFIGURACOES_BOOLEAN = {
			"BLOQUEAR_CARGA_INICIAL", "BLOQUEAR_CRIACAO_ROTEIRO", "BLOQUEAR_DATA_HORA_AUTOMATICO",
			"BLOQUEAR_EXCLUSAO_ROTEIRO", "BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA", "BLOQUEAR_GPS_DESATIVADO",
			"BLOQUEAR_HORARIO_ALMOCO", "BLOQUEAR_JUSTIFICATIVA_NAO_VISITA", "BLOQUEAR_PERIODO_MAXIMO_TRABALHO_DIA",
			"BLOQUEAR_REGISTRO_PONTO_APOS_TOLERANCIA", "BLOQUEAR_ROTEIRO_SEM_COORDENADA", "CONFIGURACAO",
			"EXCLUIR_ROTEIRO_SINCRONIZADO", "FINALIZAR_ROTEIRO_COMPLETO", "FOTO_ANTES", "FOTO_PESQUISA_VALIDADE",
			"JUSTIFICATIVA_FOTO", "MARCA_DAGUA_CATEGORIA", "MARCA_DAGUA_CLIENTE", "MARCA_DAGUA_FAMILIA",
			"MARCA_DAGUA_FOTO", "MARCA_DAGUA_PROMOTOR", "MOTIVO_RUPTURA", "OBRIGATORIO_EXECUCAO_ROTEIRO_SEQUENCIA_DEFINIDA",
			"OBRIGATORIO_FOTO_SAIDA", "OBRIGATORIO_PESQUISA_VALIDADE", "OBRIGATORIO_REEXECUTAR_VENCIMENTO",
			"OBRIGATORIO_SEQUENCIA_ROTINA", "PESQUISA_PRECO_VALIDADE_COMBINADA", "QTD_CAIXA_ABERTA",
			"QUANTIDADE_FOTOS_ANTES_DEPOIS", "RECONHECIMENTO_IMAGEM", "REGISTRO_PONTO_COM_COORDENADA",
			"RUPTURA_POR_HISTORICO_COMPRA", "SAIDA_AUTOMATICA_ALMOCO", "SOMENTE_MATERIAL", "TRABALHA_DE_ONIBUS",
			"USAR BLOQUEIO VISUALIZACAO RASTREIO", "USAR INTERVALO REGISTRO PONTO", "USAR REGISTRO PONTO COM SENHA",
			"USAR RELATORIO JUSTIFICATIVA NAO VISITA", "USAR_BLOQUEIO_PONTO", "USAR_COORDENADA_REDE",
			"USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO", "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO",
			"USAR_REGISTRO_PONTO", "VALIDADE_POR_HISTORICO_COMPRA", "VARIAS_FOTOS_ANTES" };
	/**
	 * Read with getString and stored as String preferences, so a number in the answer is stored as
	 * its text.
	 */
	private static final String[] CONFIGURACOES_STRING = {
			"DATA_ASSINATURA_FOLHA_PONTO", "FREQUENCIA_ALERTA_VENCIMENTO", "HORARIO_MAXIMO_SAIDA_ALMOCO",
			"HORA_FINAL_RASTREAMENTO_SABADO", "HORA_FINAL_RASTREAMENTO_SEMANA", "HORA_FINAL_TRABALHO_DOMINGO",
			"HORA_FINAL_TRABALHO_SABADO", "HORA_FINAL_TRABALHO_SEMANA", "HORA_INICIO_RASTREAMENTO_SABADO",
			"HORA_INICIO_RASTREAMENTO_SEMANA", "HORA_INICIO_TRABALHO_DOMINGO", "HORA_INICIO_TRABALHO_SABADO",
			"HORA_INICIO_TRABALHO_SEMANA", "SENHA DO REGISTRO PONTO", "TEMPO_ALMOCO",
			"TEMPO_MAXIMO_TRABALHO_ININTERRUPTO", "TEMPO_MINIMO_TRABALHO_ANTES_ALMOCO", "TEMPO_TOLERANCIA_REGISTRO_PONTO" };
	/**
	 * Read with getInt, so a fractional value such as 2.7 is stored as 2, and a value that cannot
	 * be read as a number throws and stops receberConfiguracao.
	 */
	private static final String[] CONFIGURACOES_INTEGER = {
			"DIAS_ALERTA_VENCIMENTO", "INTERVALO_LEITURA_GPS", "INTERVALO_SINCRONISMO", "LOGO_MARCA_DAGUA",
			"TAMANHO_FONTE_MARCA_DAGUA" };
	/**
	 * Read with getLong, so values beyond the int range are kept whole.
	 */
	private static final String[] CONFIGURACOES_LONG = { "PERIODO_MAXIMO_TRABALHO_DIA" };
	/**
	 * Read with getDouble and narrowed to float in receberConfiguracao, so a value like 0.1 is
	 * stored as the nearest float.
	 */
	private static final String[] CONFIGURACOES_FLOAT = { "DISTANCIA_MAXIMO_ROTEIRO" };

	/**
	 * Used for preferences, string resources, the cache directory and the local broadcast of new
	 * messages.
	 */
	private final Context context;
	/**
	 * Device identifier placed in the carga URL and in the remote photo prefix that enviarArquivo
	 * rebuilds.
	 */
	private final String imei;
	/**
	 * Boxed flag; only Boolean.TRUE forces the configuration request, so null behaves as false.
	 */
	private final Boolean configuracao;
	/**
	 * Null until doInBackground fetches it; closed and nulled again in its finally when no other
	 * user holds the database.
	 */
	private PromoterDatabaseHelper helper;
	/**
	 * The single writable handle every DAO and transaction of the run shares; the steps run one
	 * after another on the worker thread, so this task's transactions follow one another.
	 */
	private SQLiteDatabase db;
	/**
	 * id_carga of every record applied in this run, confirmed to the server at the end.
	 */
	private final List<String> idsCarga = new ArrayList<>();

	/**
	 * Only stores its arguments; nothing touches the database or the network until doInBackground.
	 */
	public ThreadSincroniza(Context context, String imei, Boolean configuracao) {
		this.context = context;
		this.imei = imei;
		this.configuracao = configuracao;
	}

	@Override
	protected void onPreExecute() {
		// Resets the progress counters before the background work starts, so a reader never sees
		// the previous run's totals during the new run.
		super.onPreExecute();
		// Set on the starting thread, so the callers' check sees it before the next start.
		executando = true;
		linhasLidas = 0;
		numeroTotalDeLinhas = 0;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Registers this task by class name as a database user; the matching liberar in finally is
		// what lets emUso report whether anyone else still needs the helper.
		AcessandoBanco.getInstance().usar(getClass().toString());
		try {
			helper = PromoterDatabaseHelper.getInstance(context);
			// The writable handle fetched here is the one every step below passes to its DAOs and
			// transactions.
			db = helper.getWritableDatabase();
			// A manual request (RecebeCargaUI) or a failed credentials check asks for the whole
			// carga again, together with the configuration. RecebeCargaAsyncTask waits on it from now.
			boolean reenviarCarga = Utils.getPreferencia(Boolean.class, context, "VERIFICAR_CARGA_MANUAL")
					|| Utils.getPreferencia(Boolean.class, context, "VERIFICAR_CARGA");
			cargaReenviada = reenviarCarga;
			// First phase text, shown until receberCarga starts the download.
			mensagemProcessandoCarga = context.getString(R.string.verificando_carga);
			// A device yet without its carga has no CONFIGURACAO either: it asks for the configuration.
			if (Boolean.TRUE.equals(configuracao) || reenviarCarga || !Utils.getPreferencia(Boolean.class, context, "CARGA_RECEBIDA")) {
				// A failure here is reported inside receberConfiguracao and does not stop the
				// uploads that follow.
				receberConfiguracao();
			}
			// Ids first, so the data sent next carries the server's ids; photos before the rows
			// whose JSON names them.
			enviarAtividadesCriadasNoAparelho();
			enviarFotos();
			enviarDados();
			enviarRoteiros();
			// The receiving steps run after all uploads; each catches and reports its own errors,
			// so a failed one does not keep the carga from being fetched.
			receberMensagens();
			receberFotosRevisadas();
			receberNovidades();
			// Last, so that rows enviarDados has just marked sincronizado can be replaced by the
			// carga: receberCargaMovimentacaoMaterial and receberCargaRegistroPonto keep only rows
			// still waiting to be sent.
			receberCarga(reenviarCarga);
		} finally {
			// Released before the emUso check so this task no longer counts as a user when the
			// close is decided.
			AcessandoBanco.getInstance().liberar(getClass().toString());
			// helper is still null when getInstance failed, and the close is skipped while another
			// user still holds the database.
			if (helper != null && !AcessandoBanco.getInstance().emUso()) {
				helper.close();
				helper = null;
			}
			// Cleared on every exit, an exception included, so callers checking these flags see
			// the run end.
			processandoCarga = false;
			cargaReenviada = false;
			executando = false;
		}
		return null;
	}

	private void receberConfiguracao() {
		try {
			// An answer of "0", "-1" or an empty body is not a JSON object, so the constructor
			// throws and no preference changes; a value of the wrong type throws mid-loop, leaving
			// the keys before it stored and those after it untouched.
			JSONObject json = new JSONObject(postar(UTIL_SERVICE, TIPO_CONFIGURACAO, ""));
			for (String chave : CONFIGURACOES_BOOLEAN) {
				if (json.has(chave)) {
					Utils.putPreferencia(Boolean.class, context, chave, json.getBoolean(chave));
				}
			}
			for (String chave : CONFIGURACOES_STRING) {
				if (json.has(chave)) {
					Utils.putPreferencia(String.class, context, chave, json.getString(chave));
				}
			}
			for (String chave : CONFIGURACOES_INTEGER) {
				if (json.has(chave)) {
					Utils.putPreferencia(Integer.class, context, chave, json.getInt(chave));
				}
			}
			for (String chave : CONFIGURACOES_LONG) {
				if (json.has(chave)) {
					Utils.putPreferencia(Long.class, context, chave, json.getLong(chave));
				}
			}
			for (String chave : CONFIGURACOES_FLOAT) {
				if (json.has(chave)) {
					Utils.putPreferencia(Float.class, context, chave, (float) json.getDouble(chave));
				}
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	private String postar(String servico, String tipo, String json) throws IOException {
		// trim makes an answer such as "1" followed by a newline compare equal to "1"; an
		// IOException reaches the caller's catch, which treats the whole step as failed.
		return HTTPUtilsAtualizada.post(HTTPUtilsAtualizada.criarUrl(servico + "/enviar", tipo, null), json).trim();
	}

	/**
	 * Interfaces of their own because their methods throw checked exceptions, which the
	 * java.util.function types do not allow; this lets enviar take DAO method references and
	 * lambdas directly.
	 */
	private interface Listagem<T> {
		List<T> listar() throws Exception;
	}

	/**
	 * Turns one row into the JSON object sent for it; a single throw aborts the whole batch before
	 * any request is made.
	 */
	private interface Conversor<T> {
		JSONObject converter(T objeto) throws Exception;
	}

	/**
	 * Marks one row as sent; enviar calls it for each row inside one transaction.
	 */
	private interface Gravacao<T> {
		void gravar(T objeto) throws Exception;
	}

	/**
	 * Sends the listed rows as one JSON array and, when the server answers "1", marks them in one
	 * transaction. A failure is reported and leaves the rows for the next run.
	 */
	private <T> void enviar(String servico, String tipo, Listagem<T> listagem, Conversor<T> conversor, Gravacao<T> marcacao) {
		try {
			List<T> lista = listagem.listar();
			// An empty or null list sends no request at all.
			if (lista == null || lista.isEmpty()) {
				return;
			}
			JSONArray dados = new JSONArray();
			for (T objeto : lista) {
				// Every row is converted before the post, so one conversion that throws (an
				// attachment that fails to upload, an unreadable file) sends nothing for the whole
				// type.
				dados.put(conversor.converter(objeto));
			}
			String resposta = postar(servico, tipo, dados.toString());
			// "0", "-1" or any other text is logged and every row stays pending for the next run.
			if (!"1".equals(resposta)) {
				PromoterLog.log(context, TAG, servico + "/" + tipo + ": " + resposta, false);
				return;
			}
			// One transaction for all marks: if any gravar throws, endTransaction without
			// setTransactionSuccessful rolls every mark back, and those rows, though already
			// received by the server, are sent again on the next run.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				for (T objeto : lista) {
					marcacao.gravar(objeto);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	private <T extends Sincronizavel> Gravacao<T> sincronizado(final Gravacao<T> salvar) {
		// Wraps a DAO save so each row gets sincronizado TRUE on the object before it is written;
		// the flag only persists if the whole marking transaction commits.
		return objeto -> {
			objeto.setSincronizado(Boolean.TRUE);
			salvar.gravar(objeto);
		};
	}

	private void enviarDados() {
		// One enviar per type, in a fixed order grouped by service; each call reports its own
		// failure, so one type failing leaves the others to go.
		final AtividadeDAO atividadeDAO = new AtividadeDAO(db);
		// Ruptura activities are marked through their StatusEnvio rather than a sincronizado flag.
		enviar(ROTEIRO_SERVICE, TIPO_RUPTURA, () -> atividadeDAO.listarTodosRuptura(true), Atividade::toJSONRuptura, atividade -> {
			atividade.setStatusEnvio(StatusEnvio.ENVIADO);
			atividadeDAO.salvar(atividade);
		});
		final ExecucaoChecklistDAO execucaoChecklistDAO = new ExecucaoChecklistDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_EXECUCAO_CHECKLIST, () -> execucaoChecklistDAO.listarNaoEnviado(true),
				ExecucaoChecklist::toJSONExecucaoChecklist, sincronizado(execucaoChecklistDAO::salvar));
		final ExecucaoModeloChecklistAtividadeDAO execucaoAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_EXECUCAO_ATIVIDADE, () -> execucaoAtividadeDAO.listarNaoEnviado(true),
				ExecucaoModeloChecklistAtividade::toJSONExecucaoAtividade, sincronizado(execucaoAtividadeDAO::salvar));
		final ExecucaoModeloChecklistAvulsoDAO execucaoAvulsoDAO = new ExecucaoModeloChecklistAvulsoDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_EXECUCAO_AVULSO, () -> execucaoAvulsoDAO.listarNaoEnviado(true),
				ExecucaoModeloChecklistAvulso::toJSON, sincronizado(execucaoAvulsoDAO::salvar));
		final ExecucaoModeloChecklistNotificacaoDAO execucaoNotificacaoDAO = new ExecucaoModeloChecklistNotificacaoDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_EXECUCAO_NOTIFICACAO, () -> execucaoNotificacaoDAO.listarNaoEnviado(true),
				ExecucaoModeloChecklistNotificacao::toJSONExecucaoNotificacao, sincronizado(execucaoNotificacaoDAO::salvar));
		final PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
		// The price survey needs db to build its JSON, and is marked through its DAO's own method
		// instead of a plain save.
		enviar(ROTEIRO_SERVICE, TIPO_PESQUISA_PRECO, () -> pesquisaPrecoDAO.listarNaoEnviado(true),
				pesquisaPreco -> pesquisaPreco.toJSON(db), pesquisaPrecoDAO::marcarPesquisaDePrecoSincronizada);
		final PesquisaValidadeDAO pesquisaValidadeDAO = new PesquisaValidadeDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_PESQUISA_VALIDADE, () -> pesquisaValidadeDAO.listarNaoEnviado(true),
				PesquisaValidade::toJSONRoteiro, pesquisaValidadeDAO::marcarPesquisaValidadeSincronizada);
		final PesquisaDAO pesquisaDAO = new PesquisaDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_PESQUISA, () -> pesquisaDAO.listarNaoEnviado(true),
				pesquisa -> pesquisa.toJSON(db), sincronizado(pesquisaDAO::salvar));
		final JustificativaNaoVisitaDAO justificativaDAO = new JustificativaNaoVisitaDAO(db);
		// The conversion embeds the justification's photo as Base64, which makes the request about
		// a third larger than the file itself.
		enviar(ROTEIRO_SERVICE, TIPO_JUSTIFICATIVA_NAO_VISITA, justificativaDAO::listarNaoEnviados,
				this::montarJSONJustificativaNaoVisita, sincronizado(justificativaDAO::salvar));
		final RupturaProdutoDAO rupturaProdutoDAO = new RupturaProdutoDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_RUPTURA_PRODUTO, () -> rupturaProdutoDAO.listarNaoEnviado(true),
				this::montarJSONRupturaProduto, sincronizado(rupturaProdutoDAO::salvar));
		final RupturaCategoriaDAO rupturaCategoriaDAO = new RupturaCategoriaDAO(db);
		enviar(ROTEIRO_SERVICE, TIPO_RUPTURA_CATEGORIA, () -> rupturaCategoriaDAO.listAllNaoSincronizado(true),
				RupturaCategoria::toJSON, rupturaCategoria -> {
					rupturaCategoria.setSincronizado(Boolean.TRUE);
					rupturaCategoriaDAO.salvar(rupturaCategoria);
				});
		final CheckinCheckoutDAO checkinCheckoutDAO = new CheckinCheckoutDAO(db);
		// The list holds Atividade rows, but the mark goes to each one's CheckinCheckout, which is
		// what CheckinCheckoutDAO saves.
		enviar(ROTEIRO_SERVICE, TIPO_CHECKIN_CHECKOUT, checkinCheckoutDAO::listarNaoEnviado, this::montarJSONCheckinCheckout, atividade -> {
			atividade.getCheckinCheckout().setSincronizado(Boolean.TRUE);
			checkinCheckoutDAO.salvar(atividade.getCheckinCheckout());
		});

		final RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_REGISTRO_PONTO, registroPontoDAO::listarNaoEnviado,
				RegistroPonto::toJSON, sincronizado(registroPontoDAO::salvar));
		final RastreamentoDAO rastreamentoDAO = new RastreamentoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_RASTREAMENTO, () -> rastreamentoDAO.listarNaoEnviado(true),
				Rastreamento::toJSON, sincronizado(rastreamentoDAO::salvar));
		// The clean-up runs after the tracking send whatever its outcome, and its failure is
		// reported without stopping the sends below.
		try {
			rastreamentoDAO.apagarSincronizadosComMaisDeDuasSemanas();
		} catch (DAOException e) {
			Main.handleException(e);
		}
		final RegistroPontoRastreamentoDAO registroPontoRastreamentoDAO = new RegistroPontoRastreamentoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_REGISTRO_PONTO_RASTREAMENTO, registroPontoRastreamentoDAO::listarNaoEnviado,
				RegistroPontoRastreamento::toJSON, sincronizado(registroPontoRastreamentoDAO::salvar));
		final PausaAlmocoDAO pausaAlmocoDAO = new PausaAlmocoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_PAUSA_ALMOCO, () -> pausaAlmocoDAO.listarNaoEnviado(true),
				PausaAlmoco::toJSON, sincronizado(pausaAlmocoDAO::salvar));
		final DesprezarRastreamentoDAO desprezarRastreamentoDAO = new DesprezarRastreamentoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_DESPREZAR_RASTREAMENTO, desprezarRastreamentoDAO::listarNaoEnviado,
				DesprezarRastreamento::toJSON, sincronizado(desprezarRastreamentoDAO::salvar));
		final HistoricoPromotorDAO historicoPromotorDAO = new HistoricoPromotorDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_HISTORICO_PROMOTOR, () -> historicoPromotorDAO.listarNaoEnviado(true),
				this::montarJSONHistoricoPromotor, sincronizado(historicoPromotorDAO::salvar));
		final CachePercursoEmKmDAO cachePercursoDAO = new CachePercursoEmKmDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_CACHE_PERCURSO, () -> cachePercursoDAO.listarNaoEnviado(true),
				CachePercursoEmKm::toJSON, sincronizado(cachePercursoDAO::salvar));
		final TrafegoDAO trafegoDAO = new TrafegoDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_TRAFEGO, () -> trafegoDAO.listarNaoEnviado(true), this::montarJSONTrafego, trafego -> {
			trafego.setSincronizado(Boolean.TRUE);
			trafegoDAO.salvar(trafego);
		});
		final TrafegoDadosDAO trafegoDadosDAO = new TrafegoDadosDAO(db);
		enviar(PROMOTOR_SERVICE, TIPO_TRAFEGO_DADOS, () -> trafegoDadosDAO.listarNaoEnviado(false), this::montarJSONTrafegoDados,
				trafegoDados -> {
					trafegoDados.setSincronizado(Boolean.TRUE);
					trafegoDadosDAO.salvar(trafegoDados);
				});

		final MensagemDAO mensagemDAO = new MensagemDAO(db);
		// montarJSONMensagem uploads attachments while converting, so one failed upload leaves
		// every pending message for the next run.
		enviar(UTIL_SERVICE, TIPO_MENSAGEM, () -> mensagemDAO.listarNaoEnviada(true),
				this::montarJSONMensagem, sincronizado(mensagemDAO::salvar));
		final NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
		enviar(UTIL_SERVICE, TIPO_NOTIFICACAO, () -> notificacaoDAO.listar(false, true),
				this::montarJSONNotificacao, sincronizado(notificacaoDAO::salvar));
		final DespesaDAO despesaDAO = new DespesaDAO(db);
		enviar(UTIL_SERVICE, TIPO_DESPESA, () -> despesaDAO.listar(false, true),
				this::montarJSONDespesa, sincronizado(despesaDAO::salvar));
		final PedidoDAO pedidoDAO = new PedidoDAO(db);
		final ItemPedidoDAO itemPedidoDAO = new ItemPedidoDAO(db);
		// Pedido goes through PedidoSerializer; the Gson built here serves all pedidos of the
		// batch.
		final Gson gson = new GsonBuilder().registerTypeAdapter(Pedido.class, new PedidoSerializer()).create();
		// The conversion also loads each pedido's items into the object, which the marking lambda
		// relies on; enviar converts every row before any marking, so the items are always loaded
		// by then.
		enviar(UTIL_SERVICE, TIPO_PEDIDO, () -> pedidoDAO.listarNaoSincronizado(true), pedido -> {
			pedido.setItensPedido(itemPedidoDAO.listarItensPedidoPorPedido(pedido, false));
			return new JSONObject(gson.toJson(pedido, Pedido.class));
		}, pedido -> {
			// Items and their pedido are marked in the same transaction, so they become
			// sincronizado together or not at all.
			for (ItemPedido item : pedido.getItensPedido()) {
				item.setSincronizado(Boolean.TRUE);
				itemPedidoDAO.salvar(item);
			}
			pedido.setSincronizado(Boolean.TRUE);
			pedidoDAO.salvar(pedido);
		});
		final MovimentacaoMaterialDAO movimentacaoMaterialDAO = new MovimentacaoMaterialDAO(db);
		enviar(UTIL_SERVICE, TIPO_MOVIMENTACAO_MATERIAL, () -> movimentacaoMaterialDAO.listarNaoEnviado(true),
				this::montarJSONMovimentacaoMaterial, sincronizado(movimentacaoMaterialDAO::salvar));
		final MovimentacaoMaterialMerchandisingDAO movimentacaoMerchandisingDAO = new MovimentacaoMaterialMerchandisingDAO(db);
		enviar(UTIL_SERVICE, TIPO_MOVIMENTACAO_MATERIAL_MERCHANDISING, () -> movimentacaoMerchandisingDAO.listarNaoEnviado(true),
				this::montarJSONMovimentacaoMaterialMerchandising, sincronizado(movimentacaoMerchandisingDAO::salvar));
	}

	/**
	 * Activities created on the device (negative ids) get the server's ids, answered as
	 * {"negative id": new id}.
	 */
	private void enviarAtividadesCriadasNoAparelho() {
		try {
			AtividadeDAO dao = new AtividadeDAO(db);
			List<Atividade> atividades = dao.listarAtividadeIdNegativoFotoProduto();
			// An empty list sends no request.
			if (atividades.isEmpty()) {
				return;
			}
			JSONArray dados = new JSONArray();
			for (Atividade atividade : atividades) {
				dados.put(atividade.toJsonAtividadeCriadaNoAparelho());
			}
			// An answer of "0", "-1" or "1" is not an object, so the constructor throws, the catch
			// reports it and no id changes.
			JSONObject novosIds = new JSONObject(postar(ROTEIRO_SERVICE, TIPO_ATIVIDADE_CRIADA_NO_APARELHO, dados.toString()));
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				for (Atividade atividade : atividades) {
					// Keys are the ids as text, so an activity with id -3 is looked up under "-3";
					// one missing from the answer keeps its negative id and is sent again on the
					// next run.
					String id = String.valueOf(atividade.getId());
					if (novosIds.has(id)) {
						// atualizarId gets the activity still holding its old id together with the
						// server's new one.
						dao.atualizarId(atividade, novosIds.getLong(id));
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	/**
	 * A photo goes in two steps: its information (status ABERTA to INFORMACAO_ENVIADA), then its
	 * file to S3 under Foto.gerarPathRemoto (sincronizado, back to ABERTA awaiting review).
	 */
	private void enviarFotos() {
		final FotoDAO dao = new FotoDAO(db);
		// Ids already taken in the current loop; each is added before the attempt, so a failed
		// photo is in the list too, and the list goes to every query so the loop can get past it.
		List<Integer> tentadas = new ArrayList<>();
		Foto foto;
		try {
			// The first loop sends only photo information, one request per photo, each in its own
			// try so one failure does not stop the rest.
			while ((foto = dao.pesquisarInformacaoNaoEnviada(tentadas, true)) != null) {
				tentadas.add(foto.getId());
				try {
					JSONObject json = new MontaJSONFoto(db, foto).montarJSON();
					// The server learns the S3 key before the file exists there; enviarArquivo
					// later uploads to the same key.
					json.put("pathRemoto", foto.gerarPathRemoto());
					// Only "1" advances the status; with any other answer the photo keeps its
					// status and is tried again on the next run.
					if ("1".equals(postar(FOTO_SERVICE, TIPO_FOTO_INFORMACAO, json.toString()))) {
						foto.setStatus(Foto.StatusFoto.INFORMACAO_ENVIADA);
						dao.salvar(foto);
					}
				} catch (Exception e) {
					Main.handleException(e);
				}
			}
			// Emptied so the file loop can take photos the information loop has just handled.
			tentadas.clear();
			while ((foto = dao.pesquisarNaoEnviada(tentadas, true)) != null) {
				tentadas.add(foto.getId());
				// ABERTA here means its information has not reached the server yet.
				if (Foto.StatusFoto.ABERTA.equals(foto.getStatus())) {
					continue;
				}
				try {
					// false when the local file is missing or the upload returned no key; the
					// photo stays unsynced and is tried on every run.
					if (enviarArquivo(foto)) {
						foto.setSincronizado(Boolean.TRUE);
						// Any other status, such as one a review has already set, is kept as it
						// is.
						if (Foto.StatusFoto.INFORMACAO_ENVIADA.equals(foto.getStatus())) {
							foto.setStatus(Foto.StatusFoto.ABERTA);
						}
						dao.salvar(foto);
					}
				} catch (Exception e) {
					Main.handleException(e);
				}
			}
		} catch (DAOException e) {
			Main.handleException(e);
		}
		// Justifications for rejected photos go last, as one batch through enviar, so they are
		// marked all together or not at all.
		enviar(FOTO_SERVICE, TIPO_FOTO_JUSTIFICATIVA, () -> dao.listar(Foto.StatusFoto.JUSTIFICATIVA_NAO_ENVIADA, true),
				this::montarJSONJustificativaFoto, reprovada -> {
					reprovada.setStatus(Foto.StatusFoto.JUSTIFICATIVA_ENVIADA);
					dao.salvar(reprovada);
				});
	}

	private boolean enviarArquivo(Foto foto) {
		File arquivo = new File(foto.getPath());
		// A missing file returns false before anything is uploaded or changed.
		if (!arquivo.exists()) {
			return false;
		}
		// enviarArquivoS3 builds pasta/IMEI/yyyy/MM/recurso/nome from the file's modification
		// date, gerarPathRemoto from the photo's date: aligning them gives the same key.
		String pathRemoto = foto.gerarPathRemoto();
		String prefixo = "fotos/" + imei + Utils.formatarDate(foto.getData(), "/yyyy/MM/");
		// recurso is the middle of pathRemoto between the IMEI/year/month prefix and the file
		// name: with imei 123, Y and M as the year and month folders and name a.jpg, prefix
		// fotos/123/Y/M/ (14 chars) and pathRemoto fotos/123/Y/M/r/7/a.jpg (23 chars) give
		// substring(14, 18) = r/7/. A pathRemoto shorter than prefix plus name throws
		// StringIndexOutOfBoundsException, which enviarFotos reports.
		String recurso = pathRemoto.substring(prefixo.length(), pathRemoto.length() - foto.getNome().length());
		arquivo.setLastModified(foto.getData().getTime());
		// A non-null key means the upload succeeded.
		return Utils.enviarArquivoS3(arquivo, "fotos", recurso) != null;
	}

	/**
	 * Routes in execution or finished. A route created on the device (negative id) goes once
	 * finished; the answer {"negative id": new id} renumbers it and drops its device-made
	 * children, which the next carga brings with the server's ids.
	 */
	private void enviarRoteiros() {
		try {
			RoteiroDAO dao = new RoteiroDAO(db);
			List<Roteiro> roteiros = new ArrayList<>();
			for (Roteiro roteiro : dao.listar(true, Roteiro.StatusRoteiro.EXECUCAO, Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR,
					Roteiro.StatusRoteiro.FINALIZADO_COM_PENDENCIAS, Roteiro.StatusRoteiro.FINALIZADA_PELO_CORTE)) {
				// A device-made route is held back while still in EXECUCAO: id 12 in EXECUCAO
				// goes, id -5 in EXECUCAO waits, id -5 in FINALIZADO_PROMOTOR goes.
				if (roteiro.getId() > 0 || !Roteiro.StatusRoteiro.EXECUCAO.equals(roteiro.getStatus())) {
					roteiros.add(roteiro);
				}
			}
			if (roteiros.isEmpty()) {
				return;
			}
			JSONArray dados = new JSONArray();
			for (Roteiro roteiro : roteiros) {
				dados.put(montarJSONRoteiro(roteiro));
			}
			String resposta = postar(ROTEIRO_SERVICE, TIPO_ROTEIRO, dados.toString());
			// The answer is either an object of new ids or "1"; text starting with "{" that is not
			// valid JSON throws and is reported, leaving every route unmarked.
			JSONObject novosIds = resposta.startsWith("{") ? new JSONObject(resposta) : null;
			if (novosIds == null && !"1".equals(resposta)) {
				PromoterLog.log(context, TAG, ROTEIRO_SERVICE + "/" + TIPO_ROTEIRO + ": " + resposta, false);
				return;
			}
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				for (Roteiro roteiro : roteiros) {
					if (roteiro.getId() < 0) {
						String id = String.valueOf(roteiro.getId());
						// A negative route missing from the answer keeps its id and status and is
						// sent again on the next run.
						if (novosIds == null || !novosIds.has(id)) {
							continue;
						}
						// atualizarId gets the route with its negative id; setId then gives the
						// object the new one, so the salvar below writes the renumbered row.
						dao.atualizarId(roteiro, novosIds.getInt(id));
						roteiro.setId(novosIds.getInt(id));
						dao.apagarRelacionamentosComIdNegativo(roteiro);
					}
					// EXECUCAO becomes EXECUCAO_ENVIADO; each of the three finalized statuses
					// becomes FINALIZADO_ENVIADO.
					roteiro.setStatus(Roteiro.StatusRoteiro.EXECUCAO.equals(roteiro.getStatus())
							? Roteiro.StatusRoteiro.EXECUCAO_ENVIADO : Roteiro.StatusRoteiro.FINALIZADO_ENVIADO);
					dao.salvar(roteiro);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	/**
	 * Tells the server which sent messages are still unread here and applies its answer: those it
	 * reports read, and the new messages for this device, announced to an open MensagemUI.
	 */
	private void receberMensagens() {
		try {
			MensagemDAO dao = new MensagemDAO(db);
			// Sent messages not yet read here; their ids are posted even when the list is empty,
			// because the same request also brings the new messages.
			List<Mensagem> naoLidas = dao.listarEnviadaNaoLida(false);
			JSONArray ids = new JSONArray();
			for (Mensagem mensagem : naoLidas) {
				ids.put(mensagem.getId());
			}
			String resposta = postar(UTIL_SERVICE, TIPO_MENSAGENS_RECEBIDAS, ids.toString());
			if (!resposta.startsWith("{")) {
				PromoterLog.log(context, TAG, UTIL_SERVICE + "/" + TIPO_MENSAGENS_RECEBIDAS + ": " + resposta, false);
				return;
			}
			JSONObject json = new JSONObject(resposta);
			JSONArray lidas = json.optJSONArray("lidas");
			JSONArray novas = json.optJSONArray("mensagens");
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				// Each id reported read is matched against the unread list; an id that is not in
				// it changes nothing.
				for (int i = 0; lidas != null && i < lidas.length(); i++) {
					for (Mensagem mensagem : naoLidas) {
						if (mensagem.getId() == lidas.getInt(i)) {
							mensagem.setStatus(Mensagem.StatusMensagem.LIDA);
							// The read date is this sync's local time, since the answer carries
							// only ids.
							mensagem.setDataLeitura(new Date());
							dao.salvar(mensagem);
						}
					}
				}
				for (int i = 0; novas != null && i < novas.length(); i++) {
					JSONObject nova = novas.getJSONObject(i);
					Mensagem mensagem = new Mensagem();
					// A new message missing "a", "b" or its sender key throws, which rolls back
					// the whole transaction: no read mark and no new message from this answer is
					// kept, and no broadcast is sent.
					mensagem.setMensagem(nova.getString("a"));
					mensagem.setData(Utils.parseDate(nova.getString("b"), FORMATO_DATA_HORA));
					mensagem.setDataRecebimento(new Date());
					mensagem.setTipo(Mensagem.TipoMensagem.ENTRADA);
					mensagem.setStatus(Mensagem.StatusMensagem.NAO_LIDA);
					mensagem.setSincronizado(Boolean.TRUE);
					// "c" names a usuario sender, otherwise "d" a promotor; only the id is set on
					// the reference.
					if (nova.has("c")) {
						Usuario usuario = new Usuario();
						usuario.setId(nova.getInt("c"));
						mensagem.setUsuario(usuario);
					} else {
						mensagem.setPromotor(new Promotor(nova.getLong("d")));
					}
					dao.salvar(mensagem);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The broadcast goes only after the commit, and only when the answer brought new
			// messages.
			if (novas != null && novas.length() > 0) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("br.com.cylavo.promoter.NOVA_MENSAGEM"));
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	/**
	 * The supervisor's review of photos already sent, by photo name. Only a photo still awaiting
	 * review takes it; a rejected one then waits for the promoter's justification.
	 */
	private void receberFotosRevisadas() {
		try {
			// The request has an empty body; the answer lists reviews by photo name.
			String resposta = postar(FOTO_SERVICE, TIPO_FOTOS_REVISADAS, "");
			if (!resposta.startsWith("[")) {
				PromoterLog.log(context, TAG, FOTO_SERVICE + "/" + TIPO_FOTOS_REVISADAS + ": " + resposta, false);
				return;
			}
			FotoDAO dao = new FotoDAO(db);
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				for (JsonElement elemento : JsonParser.parseString(resposta).getAsJsonArray()) {
					Foto revisada = Foto.toFotoGson(elemento.getAsJsonObject());
					// A name with no local photo is skipped.
					Foto foto = dao.pesquisar(revisada.getNome(), true);
					if (foto != null && Boolean.TRUE.equals(foto.getSincronizado()) && Foto.StatusFoto.ABERTA.equals(foto.getStatus())) {
						// Status and supervisor notes come from the review as Foto.toFotoGson
						// reads it.
						foto.setStatus(revisada.getStatus());
						foto.setObsSupervisor(revisada.getObsSupervisor());
						dao.salvar(foto);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	/**
	 * The change log of the app's versions, shown by NovidadeUI.
	 */
	private void receberNovidades() {
		try {
			// A synchronous Retrofit call, allowed here because doInBackground runs off the main
			// thread; body() is null for an unsuccessful answer, which the check below treats like
			// an answer without "novidades".
			JsonObject resposta = new RetrofitInicializador(null).getRetrofit().create(UtilService.class)
					.receberNovidades(imei, TIPO_NOVIDADES).execute().body();
			if (resposta == null || !resposta.has("novidades")) {
				return;
			}
			NovidadeDAO dao = new NovidadeDAO(db);
			db.beginTransactionWithListener(TransactionListener.getInstance());
			try {
				// Each novidade is saved inside one transaction, so one failed save keeps none of
				// them.
				for (Novidade novidade : new Gson().fromJson(resposta.get("novidades"), Novidade[].class)) {
					dao.salvar(novidade);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	private JSONObject montarJSONRoteiro(Roteiro roteiro) throws JSONException, DAOException {
		// Keys are single letters, as the server reads them.
		JSONObject json = new JSONObject();
		// "a" carries the local id, negative for a route made on the device, which is the key the
		// answer maps to a new id.
		json.put("a", roteiro.getId());
		json.put("b", Utils.formatarDate(roteiro.getDataVisita(), "yyyy-MM-dd"));
		// The route must have a cliente; a null one throws and enviarRoteiros sends no route at
		// all in that run.
		json.put("c", roteiro.getCliente().getId());
		// Status goes as its ordinal, so the order of StatusRoteiro's constants is part of what is
		// sent.
		json.put("d", roteiro.getStatus().ordinal());
		json.put("e", Utils.formatarDate(roteiro.getHoraInicioExecucao(), FORMATO_DATA_HORA));
		json.put("f", Utils.formatarDate(roteiro.getHoraFinalExecucao(), FORMATO_DATA_HORA));
		json.put("g", Utils.formatarDate(roteiro.getRealizado(), "yyyy-MM-dd"));
		// org.json drops a key put with a null value, so a route without observações sends no "h".
		json.put("h", roteiro.getObservacoes());
		json.put("i", Boolean.TRUE.equals(roteiro.getRuptura()) ? 1 : 0);
		if (roteiro.getRoteiroPadrao() != null) {
			json.put("j", roteiro.getRoteiroPadrao().getId());
		}
		json.put("k", Boolean.TRUE.equals(roteiro.getAntecipado()) ? 1 : 0);
		JSONArray rotinas = new JSONArray();
		// The rotinas are read fresh from RoteiroRotinaDAO and each builds its own JSON with db.
		for (RoteiroRotina roteiroRotina : new RoteiroRotinaDAO(db).listar(roteiro, false)) {
			rotinas.put(roteiroRotina.toJSON(db));
		}
		json.put("l", rotinas);
		return json;
	}

	private JSONObject montarJSONJustificativaNaoVisita(JustificativaNaoVisita justificativa) throws IOException {
		String base64Foto = null;
		// A path that is set but has no file on disk sends the justification without a photo,
		// passing null to toJSON.
		if (justificativa.getPathFile() != null && new File(justificativa.getPathFile()).exists()) {
			// The whole file is read into memory and encoded without line breaks (NO_WRAP); a read
			// failure throws IOException and stops the whole type-57 batch.
			base64Foto = Base64.encodeToString(FileUtils.readFileToByteArray(new File(justificativa.getPathFile())), Base64.NO_WRAP);
		}
		return justificativa.toJSON(base64Foto);
	}

	private JSONObject montarJSONJustificativaFoto(Foto reprovada) throws JSONException {
		// Key names here are words rather than letters; the justifying photo's name goes only when
		// one exists.
		JSONObject json = new JSONObject();
		json.put("nomeFoto", reprovada.getNome());
		json.put("obsPromotor", reprovada.getObsPromotor());
		json.put("comentario", reprovada.getComentario());
		if (reprovada.getFotoJustificativa() != null) {
			json.put("nomeFotoJustificativa", reprovada.getFotoJustificativa().getNome());
		}
		return json;
	}

	private JSONObject montarJSONRupturaProduto(RupturaProduto ruptura) throws JSONException {
		JSONObject json = new JSONObject();
		// Every reference must be set: a null roteiro, motivo or produto throws and stops the
		// whole type-58 batch.
		json.put("a", ruptura.getRoteiro().getId());
		json.put("b", ruptura.getMotivoRuptura().getId());
		json.put("c", ruptura.getProduto().getId());
		json.put("d", Utils.formatarDate(ruptura.getData(), FORMATO_DATA_HORA));
		return json;
	}

	private JSONObject montarJSONCheckinCheckout(Atividade atividade) throws JSONException {
		JSONObject json = new JSONObject();
		// "a" is the activity's id; the times and the count come from its CheckinCheckout, which
		// must be non-null.
		json.put("a", atividade.getId());
		json.put("b", Utils.formatarDate(atividade.getCheckinCheckout().getDataHoraInicio(), FORMATO_DATA_HORA));
		json.put("c", Utils.formatarDate(atividade.getCheckinCheckout().getDataHoraFinal(), FORMATO_DATA_HORA));
		json.put("d", atividade.getCheckinCheckout().getNumeroPessoasDiagnosticadas());
		return json;
	}

	private JSONObject montarJSONHistoricoPromotor(HistoricoPromotor historico) throws JSONException {
		JSONObject json = new JSONObject();
		// Letters a to c carry the action, its date-time and its description.
		json.put("a", historico.getAcao());
		json.put("b", Utils.formatarDate(historico.getDataHora(), FORMATO_DATA_HORA));
		json.put("c", historico.getDescricaoAcao());
		return json;
	}

	private JSONObject montarJSONTrafego(Trafego trafego) throws JSONException {
		JSONObject json = new JSONObject();
		// Traffic counters in sent and received pairs for the app, for media and overall, then the
		// execution time.
		json.put("a", Utils.formatarDate(trafego.getDataHora(), FORMATO_DATA_HORA));
		json.put("b", trafego.getEnviadoPromoter());
		json.put("c", trafego.getRecebidoPromoter());
		json.put("d", trafego.getEnviadoMedia());
		json.put("e", trafego.getRecebidoMedia());
		json.put("f", trafego.getEnviadoGeral());
		json.put("g", trafego.getRecebidoGeral());
		json.put("h", trafego.getTempoExecucao());
		return json;
	}

	private JSONObject montarJSONTrafegoDados(TrafegoDados trafegoDados) throws JSONException {
		JSONObject json = new JSONObject();
		// Accumulated and per-period traffic values for the app and for the mobile network, each
		// pair after the date-time.
		json.put("a", Utils.formatarDate(trafegoDados.getDataHora(), FORMATO_DATA_HORA));
		json.put("b", trafegoDados.getAcumuladoPromoter());
		json.put("c", trafegoDados.getTrafegadoPromoter());
		json.put("d", trafegoDados.getAcumulado3g());
		json.put("e", trafegoDados.getTrafegado3g());
		return json;
	}

	/**
	 * An attachment (its path is the message text) goes to S3 first, its key as "f"; a failed
	 * upload leaves the messages for the next run.
	 */
	private JSONObject montarJSONMensagem(Mensagem mensagem) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		json.put("a", mensagem.getId());
		json.put("b", mensagem.getMensagem());
		json.put("c", Utils.formatarDate(mensagem.getData(), FORMATO_DATA_HORA));
		// "d" and "g" each go only when the message has that recipient, so a message may carry
		// either, both or neither.
		if (mensagem.getUsuario() != null) {
			json.put("d", mensagem.getUsuario().getId());
		}
		if (mensagem.getPromotor() != null) {
			json.put("g", mensagem.getPromotor().getId());
		}
		// "e" flags an attachment as 1 or 0; a null anexo counts as 0.
		json.put("e", Boolean.TRUE.equals(mensagem.getAnexo()) ? 1 : 0);
		if (Boolean.TRUE.equals(mensagem.getAnexo())) {
			// The upload runs during conversion, before the batch is posted, so if the post then
			// fails the file is uploaded again on the next run.
			String chave = Utils.enviarArquivoS3(new File(mensagem.getMensagem()), "mensagens", null);
			if (chave == null) {
				// The exception carries the attachment path as its message and stops the whole
				// message batch in enviar.
				throw new IOException(mensagem.getMensagem());
			}
			json.put("f", chave);
		}
		return json;
	}

	private JSONObject montarJSONNotificacao(Notificacao notificacao) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("a", notificacao.getIdentificador());
		// The tipo must be set: a null one throws and stops the type-69 batch.
		json.put("b", notificacao.getTipoNotificacao().getId());
		if (notificacao.getCliente() != null) {
			json.put("c", notificacao.getCliente().getId());
		}
		if (notificacao.getProduto() != null) {
			json.put("d", notificacao.getProduto().getId());
		}
		// A null familias list leaves "e" out, while an empty one sends [].
		if (notificacao.getFamilias() != null) {
			JSONArray familias = new JSONArray();
			for (Familia familia : notificacao.getFamilias()) {
				familias.put(familia.getId());
			}
			json.put("e", familias);
		}
		json.put("f", notificacao.getQuantidadeProdutoAumentado());
		json.put("g", notificacao.getValorProdutoIdentificado());
		json.put("h", notificacao.getNomeCliente());
		json.put("i", notificacao.getEnderecoCliente());
		json.put("j", Utils.formatarDate(notificacao.getRegistroPonto(), FORMATO_DATA_HORA));
		return json;
	}

	private JSONObject montarJSONDespesa(Despesa despesa) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("a", despesa.getId());
		json.put("b", Utils.formatarDate(despesa.getData(), FORMATO_DATA_HORA));
		json.put("c", despesa.getValor());
		json.put("d", despesa.getEstabelecimento());
		json.put("e", despesa.getObservacao());
		json.put("f", despesa.getExplicacao());
		if (despesa.getFormaPagamento() != null) {
			// The payment form goes by enum name, so renaming a FormaPagamento constant changes
			// what is sent.
			json.put("g", despesa.getFormaPagamento().name());
		}
		if (despesa.getTipoDespesa() != null) {
			json.put("h", despesa.getTipoDespesa().getId());
		}
		if (despesa.getCidade() != null) {
			json.put("i", despesa.getCidade().getId());
		}
		// A null adiantamento counts as 0.
		json.put("j", Boolean.TRUE.equals(despesa.getAdiantamento()) ? 1 : 0);
		json.put("k", despesa.getDiarias());
		if (despesa.getFoto() != null) {
			json.put("l", despesa.getFoto().getNome());
		}
		return json;
	}

	private JSONObject montarJSONMovimentacaoMaterial(MovimentacaoMaterial movimentacao) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("a", movimentacao.getId());
		// The material must be set; the cliente goes only when present.
		json.put("b", movimentacao.getMaterialMerchandising().getId());
		if (movimentacao.getCliente() != null) {
			json.put("c", movimentacao.getCliente().getId());
		}
		json.put("d", Utils.formatarDate(movimentacao.getDataMovimentacao(), FORMATO_DATA_HORA));
		json.put("e", movimentacao.getQuantidadeMovimentada());
		json.put("f", Utils.formatarDate(movimentacao.getDataExposicao(), FORMATO_DATA_HORA));
		json.put("g", Utils.formatarDate(movimentacao.getDataCancelamento(), FORMATO_DATA_HORA));
		json.put("h", movimentacao.getMotivoCancelamento());
		json.put("i", movimentacao.getQuantidadeEstoquePromotor());
		return json;
	}

	private JSONObject montarJSONMovimentacaoMaterialMerchandising(MovimentacaoMaterialMerchandising movimentacao) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("a", movimentacao.getId());
		json.put("b", movimentacao.getMaterialMerchandising().getId());
		if (movimentacao.getCliente() != null) {
			json.put("c", movimentacao.getCliente().getId());
		}
		// Solicitation, reception and exposure dates all use FORMATO_DATA_HORA.
		json.put("d", Utils.formatarDate(movimentacao.getDataSolicitacao(), FORMATO_DATA_HORA));
		json.put("e", movimentacao.getQuantidadeSolicitada());
		json.put("f", Utils.formatarDate(movimentacao.getDataRecebimento(), FORMATO_DATA_HORA));
		json.put("g", movimentacao.getQuantidadeRecebida());
		json.put("h", Utils.formatarDate(movimentacao.getDataExposicao(), FORMATO_DATA_HORA));
		return json;
	}

	/**
	 * Downloads the carga (a gzip of lines "NN|carga", NN the reader's type code), applies it
	 * line by line and confirms the id_carga of what was applied. A line that fails ends the run,
	 * as in ThreadInsereCidade; lines already applied stay committed.
	 */
	private void receberCarga(boolean reenviar) {
		try {
			mensagemProcessandoCarga = context.getString(R.string.thread_sincroniza_recebendo_carga);
			// Fixed names in the cache directory, overwritten on each run.
			File arquivoGzip = new File(context.getCacheDir(), "carga.gz");
			File arquivo = new File(context.getCacheDir(), "carga.txt");
			// reenvio is 1 only when doInBackground found a resend requested.
			Response response = HTTPUtilsAtualizada.getServlet(HTTPUtilsAtualizada.criarURIServlet("CargaServlet/" + imei,
					"?versao=" + VERSAO_CARGA + "&reenvio=" + (reenviar ? 1 : 0)));
			try {
				// An unsuccessful answer changes nothing, not even the resend flags, so the next
				// run asks again.
				if (!response.isSuccessful() || response.body() == null) {
					return;
				}
				FileUtils.copyInputStreamToFile(response.body().byteStream(), arquivoGzip);
			} finally {
				// Closed in finally so the connection is released even when the copy fails.
				response.close();
			}
			// An empty answer: nothing for this device.
			if (arquivoGzip.length() == 0) {
				return;
			}
			SDCardUtils.decompressGzipFile(arquivoGzip.getAbsolutePath(), arquivo.getAbsolutePath());
			// All lines are held in memory at once, read as UTF-8.
			List<String> linhas = FileUtils.readLines(arquivo, "UTF-8");

			linhasLidas = 0;
			numeroTotalDeLinhas = linhas.size();
			mensagemProcessandoCarga = context.getString(R.string.thread_sincroniza_processando_carga);
			// Set only now that the total is known, so readers of the progress see a valid
			// numeroTotalDeLinhas.
			processandoCarga = true;
			// Emptied so only records applied in this run are confirmed.
			idsCarga.clear();
			boolean recebida = false;
			for (String linha : linhas) {
				// A line needs more than "NN|": "01|2" gives tipo "01" and carga "2", while "01|"
				// is skipped but still counted.
				if (linha.length() > 3) {
					String carga = linha.substring(3);
					// A PromoterException from a type ends the loop here: the resend flags stay
					// set, CARGA_RECEBIDA is not written and no id_carga of this run is confirmed.
					receberCarga(linha.substring(0, 2), carga);
					// Reached only after the line applied without error; a run whose every line
					// was "2" leaves recebida false and the preferences below unset.
					recebida |= !carga.equals("2");
				}
				linhasLidas++;
			}
			// Cleared only after every line applied, so an interrupted resend is asked for again
			// on the next run.
			if (reenviar) {
				Utils.putPreferencia(Boolean.class, context, "VERIFICAR_CARGA_MANUAL", false);
				Utils.putPreferencia(Boolean.class, context, "VERIFICAR_CARGA", false);
			}
			if (recebida) {
				Utils.putPreferencia(Boolean.class, context, "CARGA_RECEBIDA", true);
				Utils.putPreferencia(Boolean.class, context, "CARGA_PROCESSADA_HOJE", true);
				// The confirmation goes only when some record was applied; its answer is not read,
				// and a failed post is reported by the catch below.
				if (!idsCarga.isEmpty()) {
					postar(UTIL_SERVICE, TIPO_CONFIRMACAO_CARGA, new JSONArray(idsCarga).toString());
				}
			}
		} catch (Exception e) {
			Main.handleException(e);
		} finally {
			processandoCarga = false;
		}
	}

	private void receberCarga(String tipo, String carga) throws PromoterException {
		// The code is the first two characters of the line; one not listed is logged and the line
		// skipped, though still counted in linhasLidas.
		switch (tipo) {
			case "00": receberCargaAtividade(carga); break;
			case "01": receberCargaCliente(carga); break;
			case "02": receberCargaFamilia(carga); break;
			case "03": receberCargaFornecedor(carga); break;
			case "04": receberCargaGrupo(carga); break;
			case "05": receberCargaHistoricoCliente(carga); break;
			case "06": receberCargaMaterialMerchandising(carga); break;
			case "07": receberCargaMovimentacaoMaterial(carga); break;
			case "08": receberCargaProduto(carga); break;
			case "09": receberCargaRoteiro(carga); break;
			case "10": receberCargaRoteiroRotina(carga); break;
			case "11": receberCargaRotina(carga); break;
			case "12": receberCargaTipoDespesa(carga); break;
			case "13": receberCargaTipoAtividade(carga); break;
			case "14": receberCargaRoteiroPadrao(carga); break;
			case "15": receberCargaMixCliente(carga); break;
			case "16": receberCargaSubAtividade(carga); break;
			case "17": receberCargaTipoNotificacao(carga); break;
			case "18": receberCargaMarcaConcorrente(carga); break;
			case "19": receberCargaAtividadeMarcaConcorrente(carga); break;
			case "20": receberCargaModeloPesquisa(carga); break;
			case "21": receberCargaModeloPesquisaPreco(carga); break;
			case "22": receberCargaEstado(carga); break;
			case "23": receberCargaCidade(carga); break;
			case "24": receberCargaModeloPesquisaValidade(carga); break;
			case "25": receberCargaPais(carga); break;
			case "26": receberCargaEstoqueIdeal(carga); break;
			case "27": receberCargaPercentualIdealGondola(carga); break;
			case "28": receberCargaMotivoRuptura(carga); break;
			case "29": receberCargaPergunta(carga); break;
			case "30": receberCargaOpcaoPergunta(carga); break;
			case "31": receberCargaChecklist(carga); break;
			case "32": receberCargaSupervisor(carga); break;
			case "33": receberCargaPromotor(carga); break;
			case "34": receberCargaUsuario(carga); break;
			case "35": receberCargaChecklistPergunta(carga); break;
			case "36": receberCargaNotaFiscal(carga); break;
			case "40": receberCargaModeloChecklist(carga); break;
			case "41": receberCargaModeloChecklistPergunta(carga); break;
			case "42": receberCargaTagFoto(carga); break;
			case "43": receberCargaCategoria(carga); break;
			case "44": receberCargaRegistroPonto(carga); break;
			case "45": receberCargaMotivoNaoVisita(carga); break;
			case "46": receberCargaPlanograma(carga); break;
			case "47": receberCargaTipoPromotor(carga); break;
			case "48": receberCargaResumoTroca(carga); break;
			case "49": receberCargaRamoAtividade(carga); break;
			default:
				PromoterLog.log(context, TAG, "Tipo de carga desconhecido: " + tipo, false);
		}
	}

	/**
	 * How one record type is read and stored.
	 */
	private abstract class Registro<T> {
		abstract T ler() throws PromoterException;

		/**
		 * Only types whose DAO has salvarCargaInicial use it, when their table is empty.
		 */
		boolean cargaInicial() throws DAOException {
			return false;
		}

		/**
		 * Gets the cargaInicial result computed once at the start of its type's block.
		 */
		abstract void salvar(T objeto, boolean cargaInicial) throws DAOException;

		/**
		 * Gets leitor.getId() of a D record.
		 */
		abstract void apagar(Number id) throws DAOException;

		/**
		 * Called for an AT operation.
		 */
		abstract void recriar() throws DAOException;

		/**
		 * Whether the record's id_carga is confirmed to the server.
		 */
		boolean confirmar(String operacao) {
			return true;
		}
	}

	/**
	 * A record saved, deleted and its table recreated through the type's DAO.
	 */
	private abstract class RegistroDAO<ID extends Serializable, T extends Persistente<ID>> extends Registro<T> {
		/**
		 * The DAO every default save, delete and recreate goes through.
		 */
		private final GenericoDAO<ID, T> dao;

		RegistroDAO(GenericoDAO<ID, T> dao) {
			this.dao = dao;
		}

		/**
		 * Builds the object dao.apagar deletes from a D record's id; types with Long ids convert
		 * with longValue, the rest with intValue.
		 */
		abstract T referencia(Number id);

		@Override
		void salvar(T objeto, boolean cargaInicial) throws DAOException {
			dao.salvar(objeto);
		}

		@Override
		void apagar(Number id) throws DAOException {
			dao.apagar(referencia(id));
		}

		@Override
		void recriar() throws DAOException {
			dao.recriarTabela();
		}
	}

	/**
	 * Lets a reader getter such as leitor::getCliente stand in for ler.
	 */
	private interface Leitura<T> {
		T ler() throws PromoterException;
	}

	/**
	 * Takes an int, so a model's int constructor such as Cliente::new fits; types with Long ids
	 * override referencia instead.
	 */
	private interface Referencia<T> {
		T de(int id);
	}

	/**
	 * A record type read by the leitor's getter and stored through its DAO; a "D" record deletes
	 * the row that referencia makes of its id.
	 */
	private class RegistroLido<ID extends Serializable, T extends Persistente<ID>> extends RegistroDAO<ID, T> {
		private final Leitura<T> leitura;
		private final Referencia<T> referencia;

		RegistroLido(GenericoDAO<ID, T> dao, Leitura<T> leitura, Referencia<T> referencia) {
			super(dao);
			this.leitura = leitura;
			this.referencia = referencia;
		}

		@Override
		T ler() throws PromoterException {
			return leitura.ler();
		}

		@Override
		T referencia(Number id) {
			// A D record's id is narrowed with intValue.
			return referencia.de(id.intValue());
		}
	}

	private <ID extends Serializable, T extends Persistente<ID>> RegistroDAO<ID, T> registro(GenericoDAO<ID, T> dao,
			Leitura<T> leitura, Referencia<T> referencia) {
		// The common case: read by the getter, saved, deleted and recreated through the DAO.
		return new RegistroLido<>(dao, leitura, referencia);
	}

	/**
	 * Matches a DAO's salvarCargaInicial; its boolean result is not used here.
	 */
	private interface CargaInicial<T> {
		boolean salvar(T objeto) throws DAOException;
	}

	/**
	 * As registro, but an empty table takes the records through the DAO's salvarCargaInicial.
	 */
	private <T extends Persistente<Integer>> RegistroDAO<Integer, T> registro(final GenericoDAO<Integer, T> dao,
			Leitura<T> leitura, Referencia<T> referencia, final CargaInicial<T> cargaInicial) {
		return new RegistroLido<Integer, T>(dao, leitura, referencia) {
			@Override
			boolean cargaInicial() throws DAOException {
				// Checked once per type block before the first record, so when the table starts
				// empty every record of that block, say all 500 cidades, goes through
				// salvarCargaInicial, even after the first ones are inserted.
				return dao.count() == 0;
			}

			@Override
			void salvar(T objeto, boolean inicial) throws DAOException {
				if (inicial) {
					cargaInicial.salvar(objeto);
				} else {
					super.salvar(objeto, false);
				}
			}
		};
	}

	/**
	 * Applies one type's carga in its own transaction, with the rules of ThreadInsereCidade: "2"
	 * means nothing to apply, "0" and "-1" are errors; I and A save (the DAOs update an existing
	 * row), D deletes by id, AT recreates the table.
	 */
	private <T> void receberCarga(String carga, String erro, LeitorCarga leitor, Registro<T> registro) throws PromoterException {
		try {
			// The transaction opens before the special answers are checked; on "2" the return
			// skips setTransactionSuccessful and the finally ends an empty transaction.
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// A null carga commits an empty transaction and applies nothing.
			if ((carga != null)) {
				if (carga.equals("2")) {
					return;
				}
				if (carga.equals("0")) {
					// Thrown inside the try, so the catch below reports it and wraps it again with
					// the same message.
					throw new PromoterException(erro);
				}
				if (carga.equals("-1")) {
					throw new PromoterException(context.getString(R.string.erro_aparelho_nao_cadastrado));
				}
				boolean cargaInicial = registro.cargaInicial();
				// Ids are gathered locally and added to idsCarga only once the whole block has
				// been applied.
				List<String> ids = new ArrayList<>();
				while (leitor.existeCarga()) {
					String operacao = leitor.getOperacao();
					// An operation other than I, A, D or AT changes nothing, yet its id_carga is
					// still confirmed unless confirmar says no.
					if (operacao.equals("I") || operacao.equals("A")) {
						registro.salvar(registro.ler(), cargaInicial);
					} else if (operacao.equals("D")) {
						registro.apagar(leitor.getId());
					} else if (operacao.equals("AT")) {
						registro.recriar();
					}
					if (registro.confirmar(operacao)) {
						adicionarIdCarga(leitor, ids);
					}
				}
				// Reached only when every record applied, so a failed block contributes no id to
				// the confirmation.
				idsCarga.addAll(ids);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any failure is reported here and rethrown with the type's message;
			// receberCarga(boolean) reports it again and stops the carga.
			Main.handleException(e);
			throw new PromoterException(erro, e);
		} finally {
			// inTransaction guards the end call for the case where beginning the transaction
			// itself failed.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	private void adicionarIdCarga(LeitorCarga leitor, List<String> ids) {
		try {
			String idCarga = leitor.getIdCarga();
			// A null id_carga is left out.
			if (idCarga != null) {
				ids.add(idCarga);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A record sent without its id_carga column is applied but not confirmed.
		}
	}

	private String erro(String tipo) {
		// The message names the two-digit type, for example erro("09") for routes.
		return context.getString(R.string.thread_sincroniza_erro_receber_carga, tipo);
	}

	/**
	 * Rows already executed on the device keep their local state.
	 */
	/**
	 * A record does not replace a row that the device has already executed.
	 */
	private <ID extends Serializable, T extends Executavel & Persistente<ID>> void salvarSeNaoExecutado(GenericoDAO<ID, T> dao,
			T objeto, String[] colunas) throws DAOException {
		// Looks the row up by id with the given columns; a stored row with executado TRUE is left
		// untouched, while one with executado false or null, or no row at all, is saved over or
		// inserted. A skipped record is still confirmed.
		T salvo = dao.pesquisar(objeto.getId(), colunas, false);
		if (salvo == null || !Boolean.TRUE.equals(salvo.getExecutado())) {
			dao.salvar(objeto);
		}
	}

	private void receberCargaAtividade(String carga) throws PromoterException {
		// The instance initializer runs right after LeitorCargaAtividade's constructor, so
		// versaoCarga is set before receberCarga reads the first record.
		final LeitorCargaAtividade leitor = new LeitorCargaAtividade(carga) {{ versaoCarga = VERSAO_CARGA; }};
		final AtividadeDAO dao = new AtividadeDAO(db);
		receberCarga(carga, erro("00"), leitor, new RegistroDAO<Long, Atividade>(dao) {
			@Override
			Atividade ler() throws PromoterException {
				return leitor.getAtividade();
			}

			@Override
			Atividade referencia(Number id) {
				// Atividade ids are Long, so the reference is built with longValue.
				return new Atividade(id.longValue());
			}

			@Override
			void salvar(Atividade atividade, boolean cargaInicial) throws DAOException {
				// The cargaInicial flag is ignored here.
				salvarSeNaoExecutado(dao, atividade, Atividade.COLUNAS);
			}
		});
	}

	private void receberCargaCliente(String carga) throws PromoterException {
		final LeitorCargaCliente leitor = new LeitorCargaCliente(carga);
		// Cliente::new is the Referencia, building a Cliente from a D record's int id.
		receberCarga(carga, erro("01"), leitor, registro(new ClienteDAO(db), leitor::getCliente, Cliente::new));
	}

	private void receberCargaFamilia(String carga) throws PromoterException {
		final LeitorCargaFamilia leitor = new LeitorCargaFamilia(carga);
		receberCarga(carga, erro("02"), leitor, registro(new FamiliaDAO(db), leitor::getFamilia, Familia::new));
	}

	private void receberCargaFornecedor(String carga) throws PromoterException {
		final LeitorCargaFornecedor leitor = new LeitorCargaFornecedor(carga);
		receberCarga(carga, erro("03"), leitor, registro(new FornecedorDAO(db), leitor::getFornecedor, Fornecedor::new));
	}

	private void receberCargaGrupo(String carga) throws PromoterException {
		final LeitorCargaGrupo leitor = new LeitorCargaGrupo(carga);
		receberCarga(carga, erro("04"), leitor, registro(new GrupoDAO(db), leitor::getGrupo, Grupo::new));
	}

	/**
	 * The record has no id of its own: it is keyed by cliente (field 1) and produto. For D the
	 * reader returns the produto as its id_carga.
	 */
	private void receberCargaHistoricoCliente(String carga) throws PromoterException {
		final LeitorCargaHistoricoCliente leitor = new LeitorCargaHistoricoCliente(carga);
		final HistoricoClienteDAO dao = new HistoricoClienteDAO(db);
		receberCarga(carga, erro("05"), leitor, new RegistroDAO<Integer, HistoricoCliente>(dao) {
			@Override
			HistoricoCliente ler() throws PromoterException {
				return leitor.getHistoricoCliente();
			}

			@Override
			HistoricoCliente referencia(Number id) {
				return new HistoricoCliente(id.intValue());
			}

			@Override
			void salvar(HistoricoCliente historico, boolean cargaInicial) throws DAOException {
				// The stored row for the same cliente and produto lends its id, so the save
				// updates it instead of adding a second row.
				HistoricoCliente salvo = dao.pesquisar(historico.getCliente(), historico.getProduto(), false);
				if (salvo != null) {
					historico.setId(salvo.getId());
				}
				dao.salvar(historico);
			}

			@Override
			void apagar(Number id) throws DAOException {
				// For D, getId gives the cliente and getIdCarga the produto; a produto that is not
				// a number throws NumberFormatException and fails the type-05 block.
				HistoricoCliente salvo = dao.pesquisar(new Cliente(id.intValue()),
						new Produto(Integer.valueOf(leitor.getIdCarga())), false);
				// No stored pair means nothing to delete.
				if (salvo != null) {
					dao.apagar(salvo);
				}
			}

			@Override
			boolean confirmar(String operacao) {
				// A D record carries the produto in place of its id_carga.
				return !operacao.equals("D");
			}
		});
	}

	private void receberCargaMaterialMerchandising(String carga) throws PromoterException {
		final LeitorCargaMaterialMerchandising leitor = new LeitorCargaMaterialMerchandising(carga);
		receberCarga(carga, erro("06"), leitor, registro(new MaterialMerchandisingDAO(db), leitor::getMaterialMerchandising, MaterialMerchandising::new));
	}

	/**
	 * A movement changed on the device and not sent yet keeps its local state.
	 */
	private void receberCargaMovimentacaoMaterial(String carga) throws PromoterException {
		final LeitorCargaMovimentacaoMaterial leitor = new LeitorCargaMovimentacaoMaterial(carga);
		final MovimentacaoMaterialDAO dao = new MovimentacaoMaterialDAO(db);
		receberCarga(carga, erro("07"), leitor, new RegistroDAO<Integer, MovimentacaoMaterial>(dao) {
			@Override
			MovimentacaoMaterial ler() throws PromoterException {
				return leitor.getMovimentacaoMaterial();
			}

			@Override
			MovimentacaoMaterial referencia(Number id) {
				return new MovimentacaoMaterial(id.intValue());
			}

			@Override
			void salvar(MovimentacaoMaterial movimentacao, boolean cargaInicial) throws DAOException {
				MovimentacaoMaterial salvo = dao.pesquisar(movimentacao.getId(), MovimentacaoMaterial.COLUNAS, false);
				// Since enviarDados ran first, a movement sent successfully this run is already
				// sincronizado and takes the server's version.
				if (salvo == null || Boolean.TRUE.equals(salvo.getSincronizado())) {
					dao.salvar(movimentacao);
				}
			}
		});
	}

	private void receberCargaProduto(String carga) throws PromoterException {
		final LeitorCargaProduto leitor = new LeitorCargaProduto(carga);
		receberCarga(carga, erro("08"), leitor, registro(new ProdutoDAO(db), leitor::getProduto, Produto::new));
	}

	/**
	 * A route already started on the device is neither overwritten nor deleted; a deleted route
	 * goes with its children.
	 */
	private void receberCargaRoteiro(String carga) throws PromoterException {
		// Same initializer as for activities: versaoCarga is set before any route is read.
		final LeitorCargaRoteiro leitor = new LeitorCargaRoteiro(carga) {{ versaoCarga = VERSAO_CARGA; }};
		final RoteiroDAO dao = new RoteiroDAO(db);
		receberCarga(carga, erro("09"), leitor, new RegistroDAO<Integer, Roteiro>(dao) {
			@Override
			Roteiro ler() throws PromoterException {
				return leitor.getRoteiro();
			}

			@Override
			Roteiro referencia(Number id) {
				return new Roteiro(id.intValue());
			}

			@Override
			void salvar(Roteiro roteiro, boolean cargaInicial) throws DAOException {
				// A route in execution or executed is skipped, its record still confirmed.
				if (!dao.estaEmExecucaoOuFoiExecutado(roteiro)) {
					dao.salvar(roteiro);
				}
			}

			@Override
			void apagar(Number id) throws DAOException {
				// Looked up first because estaEmExecucaoOuFoiExecutado needs the stored route; an
				// id with no row deletes nothing.
				Roteiro roteiro = dao.pesquisar(id.intValue(), Roteiro.COLUNAS, false);
				if (roteiro != null && !dao.estaEmExecucaoOuFoiExecutado(roteiro)) {
					dao.apagarRoteiroERelacionamentos(roteiro, false, true);
				}
			}
		});
	}

	private void receberCargaRoteiroRotina(String carga) throws PromoterException {
		final LeitorCargaRoteiroRotina leitor = new LeitorCargaRoteiroRotina(carga);
		final RoteiroRotinaDAO dao = new RoteiroRotinaDAO(db);
		// RegistroLido is subclassed directly to change only salvar; reading, deleting and
		// recreating keep the defaults.
		receberCarga(carga, erro("10"), leitor, new RegistroLido<Integer, RoteiroRotina>(dao, leitor::getRoteiroRotina, RoteiroRotina::new) {
			@Override
			void salvar(RoteiroRotina roteiroRotina, boolean cargaInicial) throws DAOException {
				salvarSeNaoExecutado(dao, roteiroRotina, RoteiroRotina.COLUNAS);
			}
		});
	}

	private void receberCargaRotina(String carga) throws PromoterException {
		final LeitorCargaRotina leitor = new LeitorCargaRotina(carga);
		receberCarga(carga, erro("11"), leitor, registro(new RotinaDAO(db), leitor::getRotina, Rotina::new));
	}

	private void receberCargaTipoDespesa(String carga) throws PromoterException {
		final LeitorCargaTipoDespesa leitor = new LeitorCargaTipoDespesa(carga);
		receberCarga(carga, erro("12"), leitor, registro(new TipoDespesaDAO(db), leitor::getTipoDespesa, TipoDespesa::new));
	}

	private void receberCargaRoteiroPadrao(String carga) throws PromoterException {
		final LeitorCargaRoteiroPadrao leitor = new LeitorCargaRoteiroPadrao(carga);
		receberCarga(carga, erro("14"), leitor, registro(new RoteiroPadraoDAO(db), leitor::getRoteiroPadrao, RoteiroPadrao::new));
	}

	private void receberCargaTipoAtividade(String carga) throws PromoterException {
		final LeitorCargaTipoAtividade leitor = new LeitorCargaTipoAtividade(carga);
		receberCarga(carga, erro("13"), leitor, registro(new TipoAtividadeDAO(db), leitor::getTipoAtividade, TipoAtividade::new));
	}

	private void receberCargaSubAtividade(String carga) throws PromoterException {
		final LeitorCargaSubAtividade leitor = new LeitorCargaSubAtividade(carga);
		// The reference is built through setId rather than a constructor.
		receberCarga(carga, erro("16"), leitor, registro(new SubAtividadeDAO(db), leitor::getSubAtividade, id -> {
			SubAtividade subAtividade = new SubAtividade();
			subAtividade.setId(id);
			return subAtividade;
		}));
	}

	private void receberCargaTipoNotificacao(String carga) throws PromoterException {
		final LeitorCargaTipoNotificacao leitor = new LeitorCargaTipoNotificacao(carga);
		receberCarga(carga, erro("17"), leitor, registro(new TipoNotificacaoDAO(db), leitor::getTipoNotificacao, TipoNotificacao::new));
	}

	private void receberCargaMarcaConcorrente(String carga) throws PromoterException {
		final LeitorCargaMarcaConcorrente leitor = new LeitorCargaMarcaConcorrente(carga);
		receberCarga(carga, erro("18"), leitor, registro(new MarcaConcorrenteDAO(db), leitor::getMarcaConcorrente, MarcaConcorrente::new));
	}

	/**
	 * The reader gives neither id of the pair, so the records are only read and confirmed; the
	 * pairs are stored with their atividade (AtividadeDAO.salvar).
	 */
	private void receberCargaAtividadeMarcaConcorrente(String carga) throws PromoterException {
		final LeitorCargaAtividadeMarcaConcorrente leitor = new LeitorCargaAtividadeMarcaConcorrente(carga);
		receberCarga(carga, erro("19"), leitor, new Registro<Atividade.AtividadeMarcaConcorrente>() {
			@Override
			Atividade.AtividadeMarcaConcorrente ler() throws PromoterException {
				return leitor.getAtividadeMarcaConcorrente();
			}

			@Override
			void salvar(Atividade.AtividadeMarcaConcorrente relacao, boolean cargaInicial) {
				ContentValues valores = new ContentValues();
				valores.put(Atividade.COL_ATIVIDADE, relacao.getAtividade());
				valores.put(Atividade.AtividadeMarcaConcorrente.COL_MARCACONCORRENTE, relacao.getMarcaConcorrente());
				// CONFLICT_IGNORE skips a pair that conflicts with an existing row instead of
				// failing the block; insertWithOnConflict then returns -1.
				db.insertWithOnConflict(Atividade.AtividadeMarcaConcorrente.TABELA, null, valores, SQLiteDatabase.CONFLICT_IGNORE);
			}

			// D and AT records change nothing here, but their id_carga is still confirmed.
			@Override
			void apagar(Number id) {
			}

			@Override
			void recriar() {
			}
		});
	}

	private void receberCargaEstado(String carga) throws PromoterException {
		final LeitorCargaEstado leitor = new LeitorCargaEstado(carga);
		final EstadoDAO dao = new EstadoDAO(db);
		// Estado, cidade and pais use a dedicated error string and go through salvarCargaInicial
		// when their table is empty.
		receberCarga(carga, context.getString(R.string.erro_receber_carga_estado), leitor, registro(dao, leitor::getEstado, Estado::new, dao::salvarCargaInicial));
	}

	private void receberCargaCidade(String carga) throws PromoterException {
		final LeitorCargaCidade leitor = new LeitorCargaCidade(carga);
		final CidadeDAO dao = new CidadeDAO(db);
		receberCarga(carga, context.getString(R.string.erro_receber_carga_cidade), leitor, registro(dao, leitor::getCidade, Cidade::new, dao::salvarCargaInicial));
	}

	private void receberCargaPais(String carga) throws PromoterException {
		final LeitorCargaPais leitor = new LeitorCargaPais(carga);
		final PaisDAO dao = new PaisDAO(db);
		receberCarga(carga, context.getString(R.string.erro_receber_carga_pais), leitor, registro(dao, leitor::getPais, Pais::new, dao::salvarCargaInicial));
	}

	private void receberCargaMotivoRuptura(String carga) throws PromoterException {
		final LeitorCargaMotivoRuptura leitor = new LeitorCargaMotivoRuptura(carga);
		receberCarga(carga, erro("28"), leitor, registro(new MotivoRupturaDAO(db), leitor::getMotivoRuptura, MotivoRuptura::new));
	}

	private void receberCargaPergunta(String carga) throws PromoterException {
		final LeitorCargaPergunta leitor = new LeitorCargaPergunta(carga);
		receberCarga(carga, erro("29"), leitor, registro(new PerguntaDAO(db), leitor::getPergunta, Pergunta::new));
	}

	private void receberCargaOpcaoPergunta(String carga) throws PromoterException {
		final LeitorCargaOpcaoPergunta leitor = new LeitorCargaOpcaoPergunta(carga);
		receberCarga(carga, erro("30"), leitor, registro(new OpcaoPerguntaDAO(db), leitor::getOpcaoPergunta, OpcaoPergunta::new));
	}

	private void receberCargaChecklist(String carga) throws PromoterException {
		final LeitorCargaChecklist leitor = new LeitorCargaChecklist(carga);
		final ChecklistDAO dao = new ChecklistDAO(db);
		// Checklists follow the same rule as activities: one executed on the device keeps its
		// local state.
		receberCarga(carga, erro("31"), leitor, new RegistroLido<Integer, Checklist>(dao, leitor::getChecklist, Checklist::new) {
			@Override
			void salvar(Checklist checklist, boolean cargaInicial) throws DAOException {
				salvarSeNaoExecutado(dao, checklist, Checklist.COLUNAS);
			}
		});
	}

	private void receberCargaSupervisor(String carga) throws PromoterException {
		final LeitorCargaSupervisor leitor = new LeitorCargaSupervisor(carga);
		receberCarga(carga, erro("32"), leitor, registro(new SupervisorDAO(db), leitor::getSupervisor, Supervisor::new));
	}

	private void receberCargaPromotor(String carga) throws PromoterException {
		final LeitorCargaPromotor leitor = new LeitorCargaPromotor(carga);
		// Promotor ids are Long, so RegistroDAO is subclassed with a longValue reference; save,
		// delete and recreate keep the defaults.
		receberCarga(carga, erro("33"), leitor, new RegistroDAO<Long, Promotor>(new PromotorDAO(db)) {
			@Override
			Promotor ler() throws PromoterException {
				return leitor.getPromotor();
			}

			@Override
			Promotor referencia(Number id) {
				return new Promotor(id.longValue());
			}
		});
	}

	private void receberCargaUsuario(String carga) throws PromoterException {
		final LeitorCargaUsuario leitor = new LeitorCargaUsuario(carga);
		// Usuario has only a no-argument constructor, so the reference is built with setId.
		receberCarga(carga, erro("34"), leitor, registro(new UsuarioDAO(db), leitor::getUsuario, id -> {
			Usuario usuario = new Usuario();
			usuario.setId(id);
			return usuario;
		}));
	}

	private void receberCargaChecklistPergunta(String carga) throws PromoterException {
		final LeitorCargaChecklistPergunta leitor = new LeitorCargaChecklistPergunta(carga);
		receberCarga(carga, erro("35"), leitor, registro(new ChecklistPerguntaDAO(db), leitor::getChecklistPergunta, ChecklistPergunta::new));
	}

	private void receberCargaModeloChecklist(String carga) throws PromoterException {
		final LeitorCargaModeloChecklist leitor = new LeitorCargaModeloChecklist(carga);
		receberCarga(carga, erro("40"), leitor, registro(new ModeloChecklistDAO(db), leitor::getModeloChecklist, ModeloChecklist::new));
	}

	/**
	 * A survey model is stored with its routines and activities, the template that
	 * PesquisaDAO.criar copies; a type 14 activity keeps its question as an empty execution.
	 */
	private void receberCargaModeloPesquisa(String carga) throws PromoterException {
		// A reader for JSON records, given the type code "20"; ler applies
		// ModeloPesquisa.toModeloPesquisa to each record's JSON.
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "20");
		receberCarga(carga, erro("20"), leitor, new RegistroDAO<Integer, ModeloPesquisa>(new ModeloPesquisaDAO(db)) {
			@Override
			ModeloPesquisa ler() throws PromoterException {
				return leitor.ler(ModeloPesquisa::toModeloPesquisa);
			}

			@Override
			ModeloPesquisa referencia(Number id) {
				return new ModeloPesquisa(id.intValue());
			}

			@Override
			void salvar(ModeloPesquisa modelo, boolean cargaInicial) throws DAOException {
				// The model row is saved first through the DAO, then each of its routines.
				super.salvar(modelo, cargaInicial);
				ExecucaoModeloChecklistAtividadeDAO execucaoDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
				// getRoteiroRotinas and each routine's getAtividades are iterated directly, so a
				// null list throws and fails the whole type-20 block.
				for (RoteiroRotina roteiroRotina : modelo.getRoteiroRotinas()) {
					new RoteiroRotinaDAO(db).salvar(roteiroRotina);
					for (Atividade atividade : roteiroRotina.getAtividades()) {
						ExecucaoModeloChecklistAtividade execucao = atividade.getExecucaoModeloChecklistAtividade();
						// An execution already stored for the same activity and question is kept,
						// so reapplying the model leaves it in place.
						if (execucao != null && execucaoDAO.pesquisar(atividade, execucao.getPergunta(), false) == null) {
							execucaoDAO.salvar(execucao);
						}
					}
				}
			}
		});
	}

	private void receberCargaModeloPesquisaPreco(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "21");
		// The JSON types share this shape: LeitorCargaJSON with the type code, the model's toX as
		// conversion and its int constructor as reference.
		receberCarga(carga, erro("21"), leitor, registro(new ModeloPesquisaPrecoDAO(db), () -> leitor.ler(ModeloPesquisaPreco::toModeloPesquisaPreco), ModeloPesquisaPreco::new));
	}

	private void receberCargaModeloPesquisaValidade(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "24");
		receberCarga(carga, erro("24"), leitor, registro(new ModeloPesquisaValidadeDAO(db), () -> leitor.ler(ModeloPesquisaValidade::toModeloPesquisaValidade), ModeloPesquisaValidade::new));
	}

	private void receberCargaEstoqueIdeal(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "26");
		receberCarga(carga, erro("26"), leitor, registro(new EstoqueIdealDAO(db), () -> leitor.ler(EstoqueIdeal::toEstoqueIdeal), EstoqueIdeal::new));
	}

	private void receberCargaPercentualIdealGondola(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "27");
		receberCarga(carga, erro("27"), leitor, registro(new PercentualIdealGondolaDAO(db), () -> leitor.ler(PercentualIdealGondola::toPercentualIdealGondola), PercentualIdealGondola::new));
	}

	private void receberCargaTagFoto(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "42");
		receberCarga(carga, erro("42"), leitor, registro(new TagFotoDAO(db), () -> leitor.ler(TagFoto::toTagFoto), TagFoto::new));
	}

	private void receberCargaCategoria(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "43");
		receberCarga(carga, erro("43"), leitor, registro(new CategoriaDAO(db), () -> leitor.ler(Categoria::toCategoria), Categoria::new));
	}

	private void receberCargaMixCliente(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "15");
		receberCarga(carga, erro("15"), leitor, registro(new MixClienteDAO(db), () -> leitor.ler(MixCliente::toMixCliente), MixCliente::new));
	}

	private void receberCargaNotaFiscal(String carga) throws PromoterException {
		final LeitorCargaJSON leitor = new LeitorCargaJSON(carga, "36");
		receberCarga(carga, erro("36"), leitor, registro(new NotaFiscalDAO(db), () -> leitor.ler(NotaFiscal::toNotaFiscal), NotaFiscal::new));
	}

	private void receberCargaModeloChecklistPergunta(String carga) throws PromoterException {
		final LeitorCargaModeloChecklistPergunta leitor = new LeitorCargaModeloChecklistPergunta(carga);
		receberCarga(carga, erro("41"), leitor, registro(new ModeloChecklistPerguntaDAO(db), leitor::getModeloChecklistPergunta, ModeloChecklistPergunta::new));
	}

	/**
	 * The reader carries no id: a record replaces the stored one of its day, unless that one still
	 * waits to be sent.
	 */
	private void receberCargaRegistroPonto(String carga) throws PromoterException {
		final LeitorCargaRegistroPonto leitor = new LeitorCargaRegistroPonto(carga);
		final RegistroPontoDAO dao = new RegistroPontoDAO(db);
		receberCarga(carga, erro("44"), leitor, new RegistroDAO<Integer, RegistroPonto>(dao) {
			@Override
			RegistroPonto ler() throws PromoterException {
				return leitor.getRegistroPonto();
			}

			@Override
			RegistroPonto referencia(Number id) {
				return new RegistroPonto(id.intValue());
			}

			@Override
			void salvar(RegistroPonto ponto, boolean cargaInicial) throws DAOException {
				// Looked up by date: a stored row of that day not yet sent wins and the record is
				// dropped, though still confirmed; a sent one lends its id so the save replaces
				// it.
				RegistroPonto salvo = dao.pesquisar(ponto.getData(), false);
				if (salvo != null) {
					if (!Boolean.TRUE.equals(salvo.getSincronizado())) {
						return;
					}
					ponto.setId(salvo.getId());
				}
				dao.salvar(ponto);
			}
		});
	}

	private void receberCargaMotivoNaoVisita(String carga) throws PromoterException {
		final LeitorCargaMotivoNaoVisita leitor = new LeitorCargaMotivoNaoVisita(carga);
		receberCarga(carga, erro("45"), leitor, registro(new MotivoNaoVisitaDAO(db), leitor::getMotivoNaoVisita, MotivoNaoVisita::new));
	}

	private void receberCargaPlanograma(String carga) throws PromoterException {
		final LeitorCargaPlanograma leitor = new LeitorCargaPlanograma(carga);
		receberCarga(carga, erro("46"), leitor, registro(new PlanogramaDAO(db), leitor::getPlanograma, Planograma::new));
	}

	private void receberCargaTipoPromotor(String carga) throws PromoterException {
		final LeitorCargaTipoPromotor leitor = new LeitorCargaTipoPromotor(carga);
		// TipoPromotor ids are Long, as with Promotor, so the reference uses longValue.
		receberCarga(carga, erro("47"), leitor, new RegistroDAO<Long, TipoPromotor>(new TipoPromotorDAO(db)) {
			@Override
			TipoPromotor ler() throws PromoterException {
				return leitor.getTipoPromotor();
			}

			@Override
			TipoPromotor referencia(Number id) {
				return new TipoPromotor(id.longValue());
			}
		});
	}

	private void receberCargaResumoTroca(String carga) throws PromoterException {
		final LeitorCargaResumoTroca leitor = new LeitorCargaResumoTroca(carga);
		receberCarga(carga, erro("48"), leitor, registro(new ResumoTrocaDAO(db), leitor::getResumoTroca, ResumoTroca::new));
	}

	private void receberCargaRamoAtividade(String carga) throws PromoterException {
		final LeitorCargaRamoAtividade leitor = new LeitorCargaRamoAtividade(carga);
		receberCarga(carga, erro("49"), leitor, registro(new RamoAtividadeDAO(db), leitor::getRamoAtividade, RamoAtividade::new));
	}
}
