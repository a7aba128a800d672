/*
 * Android screen helper that wraps the DAOs for activities, photos, products, families,
 * categories, stockouts (rupturas) and check-in/out, all built on the inherited db handle. Writes
 * run inside a transaction started with the TransactionListener singleton, marked successful at
 * the end and closed in finally, so an exception before setTransactionSuccessful discards every
 * write in that block. Many lookups catch DAOException, log it through Main.handleException, show
 * an error dialog on the held Activity and return a fallback (false, null or an empty list);
 * others throw it to the caller. The main path is salvarFoto: it builds a Foto, picks its type
 * from the file name, saves the photo and activity, may mark the route routine executed, and
 * records the service start time in one transaction.
 */
package br.com.cylavo.promoter.helper;

import android.app.Activity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.CategoriaDAO;
import br.com.cylavo.promoter.dao.CheckinCheckoutDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.MixClienteDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RupturaCategoriaDAO;
import br.com.cylavo.promoter.dao.SenhaFotoDAO;
import br.com.cylavo.promoter.dao.SubAtividadeDAO;
import br.com.cylavo.promoter.dao.TempoAtendimentoDAO;
import br.com.cylavo.promoter.dao.TipoAtividadeDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.CheckinCheckout;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TempoAtendimento;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.model.util.RupturaCategoria;
import br.com.cylavo.promoter.utils.SalvaHorarioInicioAtendimento;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static br.com.cylavo.promoter.enuns.TipoAlerta.ERRO;
import static br.com.cylavo.promoter.model.Foto.StatusFoto.ABERTA;
import static br.com.cylavo.promoter.model.Foto.TipoFoto.ANTES;
import static br.com.cylavo.promoter.model.Foto.TipoFoto.CONCORRENCIA;
import static br.com.cylavo.promoter.model.Foto.TipoFoto.DEPOIS;
import static br.com.cylavo.promoter.model.Foto.TipoFoto.SAIDA_LOJA;

/**
 * The constructor hands the Activity to the base class and also keeps it here, because it supplies
 * the preference context, the string resources and the owner of every error dialog.
 */
public class AtividadeUIHelper extends BaseUIHelper {

    /**
     * Used for Utils preferences, getString lookups and UIUtils alert dialogs; kept as the
     * Activity passed in at construction.
     */
    private final Activity atividadeUI;

    public AtividadeUIHelper(Activity atividadeUI) {
        super(atividadeUI);
        this.atividadeUI = atividadeUI;
    }

    /**
     * True only when the DAO's int result is 0; other codes from the same query are read
     * differently by isAtividadeObrigatoria. A DAOException is only printed and yields false, with
     * no dialog or handleException call.
     */
    public boolean isObrigatoriaPorQuantidadeMinima(Cliente cliente, Date date, Atividade atividade) {
        try {
            return new AtividadeDAO(db)
                    .isAtividadeExtraObrigatoria(cliente, date, atividade) == 0;
        } catch (DAOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The DAO call gets false as its last argument, while most other id lookups in this class pass
     * true.
     */
    public TipoAtividade pesquisarTipoAtividadePorId(int id) throws DAOException {
        return new TipoAtividadeDAO(db).pesquisar(id, TipoAtividade.COLUNAS, false);
    }

    public Familia pesquisarFamiliaPorId(int id) throws DAOException {
        return new FamiliaDAO(db).pesquisar(id, Familia.COLUNAS, true);
    }

    /**
     * Takes the client into account through its purchase history; the overload below uses only the
     * family list.
     */
    public List<Produto> getListaProdutoPorFamiliaComHistorico(List<Familia> pertenceAoRoteiro, Cliente cliente) throws DAOException {
        return new ProdutoDAO(db).getListaProdutoPorFamiliaComHistorico(pertenceAoRoteiro, cliente);
    }

    public List<Produto> getListaProdutoPorFamiliaSemHistorico(List<Familia> pertenceAoRoteiro) throws DAOException {
        return  new ProdutoDAO(db).getListaProdutoPorFamiliaSemHistorico(pertenceAoRoteiro);
    }

    /**
     * This and the next overload are picked at compile time by the model type, price or expiry
     * survey; both go to listarComHistoricoDeCompras.
     */
    public List<Produto> getListaProdutosPorHistorico(ModeloPesquisaPreco modelo,
                                                      Cliente cliente) throws DAOException {
        return new ProdutoDAO(db).listarComHistoricoDeCompras(modelo, cliente);
    }

    public List<Produto> getListaProdutosPorHistorico(ModeloPesquisaValidade modelo,
                                                      Cliente cliente) throws DAOException {
        return new ProdutoDAO(db).listarComHistoricoDeCompras(modelo, cliente);
    }

    public List<Familia> getListaFamiliasPorHistorico(ModeloPesquisaPreco modelo,
                                                      Cliente cliente) throws DAOException {
        return new FamiliaDAO(db).listarComHistoricoDeCompras(modelo, cliente);
    }

    /**
     * Passes true and the column name descricao_atividade to the DAO;
     * listarTodasAsAtividadesDoRoteiroRotina passes false and no columns instead.
     */
    public List<Atividade> getListaAtividades(RoteiroRotina roteiroRotina) throws DAOException {
        return new AtividadeDAO(db).listar(roteiroRotina, true, "descricao_atividade");
    }
    public List<Atividade> getListaAtividadesOriginalDoRoteiro(RoteiroRotina roteiroRotina) throws DAOException {
        return new AtividadeDAO(db).listarOriginalDoRoteiro(roteiroRotina, true, "descricao_atividade");
    }

    /**
     * Overloaded on the boxed type: a Long id looks up an Atividade, while an Integer id looks up
     * a RoteiroRotina, so the argument type decides which table is read.
     */
    public Atividade pesquisar(Long id) throws DAOException {
        return new AtividadeDAO(db).pesquisar(id, Atividade.COLUNAS, true);
    }

    public RoteiroRotina pesquisar(Integer id) throws DAOException {
        return new RoteiroRotinaDAO(db).pesquisar(id, RoteiroRotina.COLUNAS, true);
    }

    public boolean existeFoto(Atividade atividade, Categoria categoria, Foto.TipoFoto tipoFoto) throws DAOException {
        return new FotoDAO(db).existe(atividade, categoria, tipoFoto);
    }

    public List<Atividade> listar(Roteiro roteiro, TipoAtividade tipoAtividade, Produto produto, Familia familia) throws DAOException {
        return new AtividadeDAO(db).listar(roteiro, tipoAtividade, produto, familia, true);
    }

    /**
     * Passes false and an empty column array, unlike getListaAtividades, which passes true and
     * descricao_atividade.
     */
    public List<Atividade> listarTodasAsAtividadesDoRoteiroRotina(RoteiroRotina roteiroRotina) throws DAOException {
        return new AtividadeDAO(db).listar(roteiroRotina, false, new String[0]);
    }

    public Fornecedor restaurarFornecedorDoChecklist(Integer id_fornecedor) throws DAOException {
        return new FornecedorDAO(db).pesquisar(id_fornecedor, Fornecedor.COLUNAS, true);
    }

    /**
     * Returns true only when the photo is stored and every follow-up save succeeds. It returns
     * false without touching the database when the file is absent and not one of the two fixed
     * names, or when the name has a known prefix and atividade is null. Any exception shows a
     * dialog and rolls back.
     */
    public boolean salvarFoto(File file, Atividade atividade, Date date, TagFoto tagFoto, SenhaFoto senhaFoto,
                              Categoria categoria, boolean analiseFoto, Integer qtdCaixasAbertas) {

        boolean sucesso = false;
        // The two fixed names are accepted even when no file exists on disk; any other name needs
        // an existing file.
        if (file.exists() || file.getName().equals("a-foto-atividade.jpg") || file.getName().equals("d-foto-atividade.jpg")) {
            Foto foto = new Foto();
            foto.setData(date);
            foto.setPath(file.getPath());
            foto.setNome(file.getName());
            foto.setStatus(ABERTA);
            foto.setAtividade(atividade);
            foto.setQtdCaixasAbertasCategoria(qtdCaixasAbertas);

            // The photo type comes from the first letter of the file name: "a" gives ANTES, "d"
            // DEPOIS, "c" CONCORRENCIA, "s" SAIDA_LOJA. For example, d-foto-atividade.jpg becomes
            // a DEPOIS photo. Each branch stops with false before any write if no activity was
            // given.
            if (file.getName().startsWith("a")) {
                foto.setTipo(ANTES);
                if (atividade == null) {
                    return false;
                }
            } else if (file.getName().startsWith("d")) {
                foto.setTipo(DEPOIS);
                if (atividade == null) {
                    return false;
                }
            } else if (file.getName().startsWith("c")) {
                foto.setTipo(CONCORRENCIA);
                if (atividade == null) {
                    return false;
                }
            } else if (file.getName().startsWith("s")) {
                foto.setTipo(SAIDA_LOJA);
                if (atividade == null) {
                    return false;
                }
            }

            if (tagFoto != null) {
                foto.setTagFoto(tagFoto);
            }

            // The password is linked only when it already has an id, so a password object with a
            // null id is ignored.
            if (senhaFoto.getId() != null) {
                foto.setSenhaFoto(senhaFoto);
            }

            if (categoria != null) {
                foto.setCategoria(categoria);
            }

            foto.setAnaliseFoto(analiseFoto);
            foto.setSincronizado(false);

            try {
                // One transaction covers the photo, the activity, the route routine and the
                // service start time, so a failure in any of them leaves none stored.
                db.beginTransactionWithListener(TransactionListener.getInstance());
                AtividadeDAO atividadeDAO = new AtividadeDAO(db);
                FotoDAO fotoDAO = new FotoDAO(db);
                boolean salvarAtividade;
                // Set to true in advance because the ANTES path does not reassign it when the
                // photo is saved.
                sucesso = true;

                // A DEPOIS photo tied to a category leaves the activity's executed flag unchanged;
                // only a photo with no category marks it executed here.
                if (foto.getTipo().equals(DEPOIS)) {
                    if (categoria == null) {
                        atividade.setExecutado(true);

                        // Read from the application context, while FINALIZAR_ROTEIRO_COMPLETO
                        // below is read from the Activity.
                        boolean quantidadeFotosAntesDepois = Utils
                                .getPreferencia(Boolean.class, Main.getAppContext(), "QUANTIDADE_FOTOS_ANTES_DEPOIS");

                        if (quantidadeFotosAntesDepois) {
                            // Only for activity types with id 2 or 8. The counts are read before
                            // this DEPOIS photo is inserted, so the +1 stands for it. With 3 ANTES
                            // and 1 stored DEPOIS, 3 > 2 and the activity stays not executed; with
                            // 2 ANTES and 1 DEPOIS, 2 > 2 is false and it counts as executed.
                            if ((atividade.getTipoAtividade().getId().equals(2)
                                || atividade.getTipoAtividade().getId().equals(8))
                                && (fotoDAO.countFotosAtividades(atividade, null, ANTES) >
                                            fotoDAO.countFotosAtividades(atividade, null, DEPOIS) + 1)) {
                                atividade.setExecutado(false);
                            }

                        }

                    }
                    // Every DEPOIS photo sets the execution time from the photo date, whether or
                    // not the activity ends up executed.
                    atividade.setDataHoraExecucao(foto.getData());
                    sucesso = fotoDAO.salvar(foto);
                    salvarAtividade = atividadeDAO.salvar(atividade);

                    // Both saves have already run at this point; the bitwise & only combines their
                    // results.
                    sucesso = sucesso & salvarAtividade;
                } else if (foto.getTipo().equals(CONCORRENCIA)) {
                    atividade.setExecutado(true);
                    atividade.setDataHoraExecucao(foto.getData());
                    sucesso = fotoDAO.salvar(foto);
                    salvarAtividade = atividadeDAO.salvar(atividade);

                    sucesso = sucesso & salvarAtividade;

                } else if (foto.getTipo().equals(SAIDA_LOJA)) { //salvar as fotos SAIDA_LOJA separadamente
                    atividade.setExecutado(true);
                    atividade.setDataHoraExecucao(foto.getData());
                    sucesso = fotoDAO.salvar(foto);
                    salvarAtividade = atividadeDAO.salvar(atividade);

                    sucesso = sucesso & salvarAtividade;
                } else if (fotoDAO.salvar(foto)) {
                    if (foto.getTipo().equals(ANTES)) {
                        atividade.setExecucao(true);
                    }
                } else {
                    sucesso = false;
                }

                // Checks the activity's current flag, so it can be true here even for an ANTES
                // photo when the activity was executed earlier.
                if (atividade.getExecutado()) {
                    RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
                    boolean isFinalizado;

                    // When the preference is false, the route routine is closed as soon as any of
                    // its activities is executed. When it is true, it is closed only after
                    // existeAtividadeObrigatoriaNaoExecutada finds no mandatory activity left, and
                    // that query runs on the same open transaction, so it sees the activity saved
                    // above.
                    boolean finalizarRoteiro = Utils
                            .getPreferencia(Boolean.class, atividadeUI, "FINALIZAR_ROTEIRO_COMPLETO");
                    if (!finalizarRoteiro) {
                        RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();

                        // Saved only when the routine is not already executed, so repeated photos
                        // do not rewrite it.
                        if (!roteiroRotina.getExecutado()) {
                            roteiroRotina.setExecutado(true);
                            isFinalizado = roteiroRotinaDAO.salvar(roteiroRotina);
                            sucesso &= isFinalizado;
                        }
                    } else if (!existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
                        RoteiroRotina roteiroRotina = atividade.getRoteiroRotina();

                        if (!roteiroRotina.getExecutado()) {
                            roteiroRotina.setExecutado(true);
                            isFinalizado = roteiroRotinaDAO.salvar(roteiroRotina);
                            sucesso &= isFinalizado;
                        }
                    }
                }

                // Runs for every photo type that reaches this point, inside the same transaction,
                // so its writes commit or roll back together with the photo.
                new SalvaHorarioInicioAtendimento(atividade.getRoteiroRotina().getRoteiro(), atividade, db).salvar();

                // Marks the transaction for commit; endTransaction in finally performs it. The
                // ULTIMA_ATIVIDADE preference below is written before that commit.
                db.setTransactionSuccessful();
                // Stores the photo date as text in yyyy-MM-dd HH:mm:ss form, for example
                // 2020-01-31 14:05:09.
                Utils.putPreferencia(String.class, atividadeUI, "ULTIMA_ATIVIDADE",
                        Utils.formatarDate(date, "yyyy-MM-dd HH:mm:ss"));

            } catch (Exception e) {
                // Any exception, including a runtime one, is logged and reported with its message,
                // and false is returned. The transaction then ends without being marked
                // successful.
                Main.handleException(e);
                UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_salvar_foto) + ": " + e.getMessage(), null, null, null).show();
                sucesso = false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }

        }

        return sucesso;
    }

    /**
     * On a DAO failure it shows a dialog and returns false, which callers read as no pending
     * mandatory activity.
     */
    public boolean existeAtividadeObrigatoriaNaoExecutada(RoteiroRotina roteiroRotina) {
        try {
            return new AtividadeDAO(db).existeAtividadeObrigatoriaNaoExecutada(roteiroRotina);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_verificar, atividadeUI.getString(R.string.str_atividades_obrigatorias)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * Returns null both when nothing is found and when the query fails; only the failure shows a
     * dialog.
     */
    public CheckinCheckout pesquisarCheckinCheckout(Atividade atividade) {
        try {
            return new CheckinCheckoutDAO(db).pesquisar(atividade, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.str_checkin_checkout)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * The check-in/out is saved first and then attached to the activity before the activity is
     * saved, so both rows are written in one transaction.
     */
    public boolean salvarCheckinCheckout(Atividade atividade, CheckinCheckout checkinCheckout) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new CheckinCheckoutDAO(db).salvar(checkinCheckout);
            atividade.setCheckinCheckout(checkinCheckout);
            new AtividadeDAO(db).salvar(atividade);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_salvar, atividadeUI.getString(R.string.str_atividades_obrigatorias)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            // The inTransaction check keeps endTransaction from running when
            // beginTransactionWithListener itself threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * The visualizada flag is set on the object before the transaction starts, so it stays true in
     * memory even if the save fails and false is returned.
     */
    public boolean marcarSenhaVisualizada(SenhaFoto senhaFoto) {
        try {
            senhaFoto.setVisualizada(true);

            db.beginTransactionWithListener(TransactionListener.getInstance());
            new SenhaFotoDAO(db).salvar(senhaFoto);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_salvar, atividadeUI.getString(R.string.str_senha_foto)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Catches every exception type, shows the dialog without calling handleException and returns
     * false.
     */
    public boolean existeSubAtividade(Atividade atividade) {
        try {
            return new SubAtividadeDAO(db).existeSubAtividade(atividade);
        } catch (Exception e) {
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar_sub_atividade) + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * Only saves the object it is given, in its own transaction; the caller must prepare the copy
     * before calling.
     */
    public boolean duplicarAtividade(Atividade atividade) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new AtividadeDAO(db).salvar(atividade);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_salvar, atividadeUI.getString(R.string.atividade)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes in its own transaction; a failure shows a dialog and returns false with nothing
     * deleted.
     */
    public boolean removerAtividade(Atividade atividade) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new AtividadeDAO(db).apagar(atividade);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_apagar, atividadeUI.getString(R.string.atividade)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Unlike the boolean savers, this method shows no dialog and lets DAOException reach the
     * caller; finally still rolls back when the save fails.
     */
    public void salvarAtividade(Atividade atividade) throws DAOException {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new AtividadeDAO(db).salvar(atividade);
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Same pattern as salvarAtividade: the exception propagates and the transaction is ended
     * without commit.
     */
    public void salvarRoteiroRotina(RoteiroRotina roteiroRotina) throws DAOException {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            new RoteiroRotinaDAO(db).salvar(roteiroRotina);
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the raw DAO code. isObrigatoriaPorQuantidadeMinima treats 0 as its answer, and
     * isAtividadeObrigatoria uses the four-argument form and treats 2 specially.
     */
    public int isAtividadeExtraObrigatoria(Cliente cliente, Date date, Atividade atividade) throws DAOException {
        return new AtividadeDAO(db)
                .isAtividadeExtraObrigatoria(cliente, date, atividade);
    }

    public boolean existeHistorico(Cliente cliente, Produto produto) throws DAOException {
        return new HistoricoClienteDAO(db).existe(cliente, produto);
    }

    /**
     * Returns null on failure after a dialog; the dialog names the product entity even though the
     * search is by description.
     */
    public Atividade getAtividade(RoteiroRotina roteiroRotina, String descricaoAtividade) {
        try {
            return new AtividadeDAO(db).pesquisar(roteiroRotina, descricaoAtividade);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    public Atividade getAtividade(RoteiroRotina roteiroRotina, Produto produto) {
        try {
            return new AtividadeDAO(db).pesquisar(roteiroRotina, produto);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Barcode lookup; null means either not found or a failed query, and only the failure shows a
     * dialog.
     */
    public Produto getProduto(String codigoBarras) {
        try {
            return new ProdutoDAO(db).pesquisar(codigoBarras, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Prefers the categories found in the client's purchase history for the family. If that gives
     * null or an empty list, it falls back to every category of the family, so a client with no
     * history still gets the full list.
     */
    public List<Categoria> listAllCategoriasPorFamilia(Familia familia, Cliente cliente) throws DAOException {
        List<Categoria> categorias = new CategoriaDAO(db).getListaCategoriasPorFamiliaComHistorico(familia, cliente);

        if (categorias == null || categorias.isEmpty()) {
            categorias = new CategoriaDAO(db).listAllPorFamilia(familia, true);
        }

        return categorias;
    }

    /**
     * Checks whether a checklist execution already exists for this activity and product or family.
     */
    public boolean existe(Atividade atividade, RelacionamentoLojaPerfeita produtoOuFamilia) throws DAOException {
        return new ExecucaoModeloChecklistAtividadeDAO(db).existe(atividade, produtoOuFamilia);
    }

    /**
     * Presence is inferred from a non-null search result.
     */
    public boolean existeExecucaoChecklistAtividade(Atividade atividade) throws DAOException {
        //TODO implementar método existe para substituir o uso do pesquisar() desnecessário
        return new ExecucaoModeloChecklistAtividadeDAO(db).pesquisar(atividade, false) != null;
    }

    public Categoria pesquisarCategoria(Integer idCategoria) {
        try {
            return new CategoriaDAO(db).pesquisar(idCategoria, Categoria.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Checks a stockout at category level through RupturaCategoriaDAO; the overload below checks
     * at route level through AtividadeDAO. Both return false on failure.
     */
    public boolean temRuptura(Atividade atividade, Categoria categoria) {
        try {
            return new RupturaCategoriaDAO(db).temRuptura(atividade, categoria);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    public boolean temRuptura(Roteiro roteiro, Ruptura ruptura) {
        try {
            return new AtividadeDAO(db).temRuptura(roteiro, ruptura);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_salvar_ruptura) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * With QUANTIDADE_FOTOS_ANTES_DEPOIS on, the activity counts as done when there is at least
     * one DEPOIS photo and no more ANTES than DEPOIS. For example, 2 ANTES and 2 DEPOIS gives
     * true, 3 and 2 gives false, and 0 and 0 gives false. With the preference off, any DEPOIS
     * photo for the activity and category is enough.
     */
    public boolean jaFoiExecutada(Atividade atividade, Categoria categoria) {
        try {
            boolean quantidadeFotosAntesDepois = Utils
                    .getPreferencia(Boolean.class, Main.getAppContext(), "QUANTIDADE_FOTOS_ANTES_DEPOIS");

            if (quantidadeFotosAntesDepois) {
                int qntFotosAntes = new FotoDAO(db).countFotosAtividades(atividade, categoria, ANTES);
                int qntFotosDepois = new FotoDAO(db).countFotosAtividades(atividade, categoria, DEPOIS);

                return qntFotosAntes <= qntFotosDepois && qntFotosDepois > 0;

            } else {
                return new FotoDAO(db).existe(atividade, categoria, DEPOIS);
            }
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.categoria)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * The relationship list goes to the DAO as a list of products. A failure returns an empty list
     * so callers can iterate without a null check.
     */
    public List<Produto> listarComHistorico(Cliente cliente, List<? extends RelacionamentoLojaPerfeita> relacionamentos) {
        try {
            return new ProdutoDAO(db).listarComHistoricoDeCompras(cliente, (List<Produto>) relacionamentos);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    /**
     * Same contract as listarComHistorico, but it filters by the client's product mix instead of
     * purchase history.
     */
    public List<Produto> listarComMixCliente(Cliente cliente, List<? extends RelacionamentoLojaPerfeita> relacionamentos) {
        try {
            return new ProdutoDAO(db).listarComMixCliente(cliente, (List<Produto>) relacionamentos);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    /**
     * Returns an empty list on failure; the dialog names the product entity.
     */
    public List<Familia> listarPertenceAoRoteiro(Roteiro roteiro) {
        try {
            return new FamiliaDAO(db).listarPertenceAoRoteiro(roteiro);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return new ArrayList<>();
        }
    }

    /**
     * Any DAO code other than 2 means mandatory. Code 2 makes it mandatory only when a checklist
     * execution already exists for this activity and family. Unlike most lookups here, a failure
     * returns true, so the activity is treated as mandatory.
     */
    public boolean isAtividadeObrigatoria(Cliente cliente, Date data, Atividade atividade, Familia familia) {
        try {
            int resultado = new AtividadeDAO(db).isAtividadeExtraObrigatoria(cliente, data, atividade, familia);

            if (resultado == 2) {
                if (new ExecucaoModeloChecklistAtividadeDAO(db).existe(atividade, familia)) {

                    return true;
                }
                return false;
            }
            return true;
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_listar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return true;
        }

    }

    /**
     * Looks only at the latest photo taken in the route. No photo, or a DEPOIS photo, means
     * nothing is in progress. An ANTES photo means another activity is in progress when it belongs
     * to a different activity. For example, if the last photo is ANTES for A, asking for B gives
     * true and asking for A gives false. Any other photo type gives false.
     */
    public boolean existeAtividadeEmExecucao(Roteiro roteiro, Atividade atividade) {
        try {
            Foto ultimaFotoExecutadaNoRoteiro = new FotoDAO(db).pesquisarUltima(roteiro);
            if (ultimaFotoExecutadaNoRoteiro == null) {
                return false;
            }

            if (DEPOIS.equals(ultimaFotoExecutadaNoRoteiro.getTipo())) {
                return false;
            }

            if (ANTES.equals(ultimaFotoExecutadaNoRoteiro.getTipo())) {
                return !atividade.equals(ultimaFotoExecutadaNoRoteiro.getAtividade());
            }
            return false;
        } catch (DAOException e) {
            // The logged exception wraps the DAO error with the route id, while the dialog shows
            // only the DAO message.
            Main.handleException(new PromoterException(atividadeUI.getString(R.string.erro_pesquisar_id, atividadeUI.getString(R.string.roteiro), String.valueOf(roteiro.getId())), e));
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
    }

    /**
     * Delegates to VerificaSenhaFoto with true; returns null after a dialog when the query fails.
     */
    public SenhaFoto getSenhaFoto(Atividade atividade) {
        try {

            return new VerificaSenhaFoto(db, atividade).verificar(true);

        } catch (DAOException e) {
            Main.handleException(new PromoterException(atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.str_senha)), e));
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    public Produto pesquisarProduto(Integer idProduto) {
        try {
            return new ProdutoDAO(db).pesquisar(idProduto, Produto.COLUNAS, true);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Searches the route for a survey activity tied to the given product; returns null on failure.
     */
    public Atividade pesquisarAtividadePesquisaComProduto(Produto produto, Roteiro roteiro) {
        try {
            return new AtividadeDAO(db).pesquisarAtividadePesquisaNoRoteiroPorProduto(roteiro, produto);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, atividadeUI.getString(R.string.produto)) + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Needs the activity's routine and route to be set. The family is resolved by
     * SalvaHorarioInicioAtendimento; with no family the result is null and no lookup is made.
     * Otherwise the service time is read for the route's client and that family.
     */
    public TempoAtendimento getTempoAtendimento(Atividade atividadeSelecionada) {
        try {
            SalvaHorarioInicioAtendimento salvaHorarioInicioAtendimento = new SalvaHorarioInicioAtendimento(
                    atividadeSelecionada.getRoteiroRotina().getRoteiro(), atividadeSelecionada, db);
            Familia familiaDaAtividade = salvaHorarioInicioAtendimento.buscarFamiliaDeAtividade();
            if (familiaDaAtividade == null) {
                return null;
            }

            return new TempoAtendimentoDAO(db).restorePorFamiliaCliente(
                    atividadeSelecionada.getRoteiroRotina().getRoteiro().getCliente(),
                    familiaDaAtividade);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(atividadeUI, ERRO, atividadeUI.getString(R.string.erro_pesquisar, "Tempo Atendimento") + ": " + e.getMessage(), null, null, null).show();
            return null;
        }
    }

    /**
     * Opens no transaction of its own, so inside apagarAtividadeRuptura it joins that transaction;
     * failures are only logged.
     */
    public void excluirAtividadeRupturaCriadaPeloApp(Atividade atividade) {
        try {
            new AtividadeDAO(db).apagar(atividade);
        } catch (DAOException e) {
            Main.handleException(e);
        }
    }

    /**
     * Runs in one transaction and chooses one of three cases. If RupturaCategoria rows exist for
     * the activity and category, it deletes that category's photos and rows and resets the
     * activity. Otherwise a device-created activity of type 1 has its photos cleared, is reset and
     * is then deleted. Otherwise an activity linked to a product, family, group or supplier has
     * its photos cleared and is reset.
     */
    public void apagarAtividadeRuptura(Atividade atividade, Categoria categoria) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            List<RupturaCategoria> lista = new RupturaCategoriaDAO(db).pesquisarPorAtividade(atividade, categoria, false);

            if (lista != null && !lista.isEmpty()) {
                new AtividadeDAO(db).apagarAtividadeRupturaFoto(atividade, categoria);
                apagarRupturaCategoria(lista);
                apagarAtividadeRupturaProdutoFamiliaCategoriaFornecedor(atividade, categoria);

            } else if (atividade.getAparelho() && atividade.getTipoAtividade().getId() == 1) {
                new AtividadeDAO(db).apagarAtividadeRupturaFoto(atividade, null);
                apagarAtividadeRupturaProdutoFamiliaCategoriaFornecedor(atividade, null);
                //se for definida uma ruptura para um produto que não existia no roteiro, deve-se excluir a atividade de ruptura
                excluirAtividadeRupturaCriadaPeloApp(atividade);

            } else if (atividade.getProduto() != null || atividade.getFamilia() != null
                    || atividade.getGrupo() != null || atividade.getFornecedor() != null) {
                new AtividadeDAO(db).apagarAtividadeRupturaFoto(atividade, null);
                apagarAtividadeRupturaProdutoFamiliaCategoriaFornecedor(atividade, null);
            }

            // The helpers called above catch their own DAOException, so a failure inside them does
            // not stop this commit.
            db.setTransactionSuccessful();
        } catch (DAOException e) {
            Main.handleException(e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Failures are logged only; no transaction is opened here.
     */
    public void apagarRupturaCategoria(List<RupturaCategoria> rupturaCategorias) {
        try {
            new RupturaCategoriaDAO(db).apagarRupturaCategoria(rupturaCategorias);
        } catch (DAOException e) {
            Main.handleException(e);
        }
    }

    /**
     * Resets the activity's stockout state (comments cleared, stock true, not executed, no
     * execution time) and saves it. It then clears stockouts on other activities of the same
     * product in the route. For a family activity, it goes through the family's products and
     * temporarily sets each one as the activity's product.
     */
    private void apagarAtividadeRupturaProdutoFamiliaCategoriaFornecedor(Atividade atividade, Categoria categoria) {
        try {
            AtividadeDAO dao = new AtividadeDAO(db);

            atividade.setComentarioRuptura(null);
            atividade.setObservacaoRuptura(null);
            atividade.setEstoque(true);
            atividade.setExecutado(false);
            atividade.setExecucao(false);
            atividade.setDataHoraExecucao(null);

            dao.salvar(atividade);

            if (atividade.getProduto() != null) {
                dao.apagarRupturaParaAtividadeMesmoProdutoDentroDoRoteiro(atividade);
            } else if (atividade.getFamilia() != null) {
                List<Produto> produtos = new ProdutoDAO(db).listar(atividade.getFamilia(), false);

                for (Produto produto : produtos) {
                    // With no category every product qualifies. With a category, only products
                    // whose category id matches qualify, for example only those with category 5
                    // when categoria has id 5.
                    if (categoria == null || (produto.getCategoria() != null &&
                            produto.getCategoria().getId().equals(categoria.getId()))) {
                        atividade.setProduto(produto);
                        dao.apagarRupturaParaAtividadeMesmoProdutoDentroDoRoteiro(atividade);
                    }
                }
            }

        } catch (DAOException e) {
            Main.handleException(e);
        } finally {
            // Clears the product whenever a family is set, whichever branch ran, so the temporary
            // product from the loop is not left on the activity.
            if (atividade.getFamilia() != null) {
                atividade.setProduto(null);
            }
        }
    }

    /**
     * A DAO failure is logged and reported as no mix, with no dialog.
     */
    public boolean existeMix(Cliente cliente) {
        try {
            return new MixClienteDAO(db).existe(cliente);
        } catch (DAOException e) {
            Main.handleException(e);
            return false;
        }
    }
}
