/*
 * Connects the route screen to the local database: it lists, filters and looks up roteiros,
 * rotinas, atividades, checklists, justifications and related records through the DAOs on the
 * inherited db. Every write that touches more than one table opens a transaction with
 * TransactionListener, marks it successful only after all saves, and ends it in finally only if it
 * is still open, so a failure rolls the whole group back. Most methods catch DAOException, report
 * it through Main.handleException, often show an error dialog on roteiroUI, and return null, false
 * or an empty list instead of throwing. Starting a visit by saving the facade photo may also
 * record a time punch and its coordinates, depending on stored preferences.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.ChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.JustificativaNaoVisitaDAO;
import br.com.cylavo.promoter.dao.MotivoNaoVisitaDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RastreamentoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.RegistroPontoRastreamentoDAO;
import br.com.cylavo.promoter.dao.ResumoTrocaDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.RegistroPontoRastreamento;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Each method builds fresh DAO instances on the shared db, so no DAO state carries over between
 * calls.
 */
public class RoteiroUIHelper extends BaseUIHelper {

    /**
     * Typed screen reference used as the context for string resources, preferences and error
     * dialogs.
     */
    private final RoteiroUI roteiroUI;

    public RoteiroUIHelper(RoteiroUI roteiroUI) {
        super(roteiroUI);
        this.roteiroUI = roteiroUI;
    }

    /**
     * Returns the roteiros for the given date, ordered by the sequencia column, optionally without
     * those already finalized and sent.
     */
    public List<Roteiro> getListaRoteiro(final Date date) throws DAOException {
        final List<Roteiro> roteiros = new RoteiroDAO(db).listar(date, true, new String[]{"sequencia"});
        // When this preference is true, roteiros in status FINALIZADO_ENVIADO are dropped from the
        // returned list.
        final boolean excluirRoteiroSincronizado = Utils.getPreferencia(Boolean.class, roteiroUI, "EXCLUIR_ROTEIRO_SINCRONIZADO");
        // Removing through the iterator, rather than the list, lets elements be dropped while
        // walking it without a ConcurrentModificationException.
        for (Iterator<Roteiro> iterator = roteiros.iterator(); iterator.hasNext(); ) {
            final Roteiro roteiro = iterator.next();
            if (excluirRoteiroSincronizado && Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.equals(roteiro.getStatus()))
                iterator.remove();
        }

        // The promoter is looked up by the device identifier kept in the preferences; it only
        // feeds the optional sort below.
        String imei = Utils.getPreferencia(String.class, roteiroUI, "IMEI");
        Promotor promotor = new PromotorDAO(db).listarPromotorPorImei(imei, false);

        if (Promoter.UND.equals("scherer") && promotor != null && promotor.getId() > Integer.MAX_VALUE) {
            // Sorts by the client's razão social with String.compareTo, so the order is
            // case-sensitive and replaces the sequencia order.
            Collections.sort(roteiros, (roteiro1, roteiro2) -> roteiro1.getCliente().getRazaoSocial().compareTo(roteiro2.getCliente().getRazaoSocial()));
        }

        return roteiros;
    }

    /**
     * Deletes every roteiro without a client, with its related records, and then returns the ids
     * of open roteiros dated before the given date, ordered by data_visita.
     */
    public List<Integer> getListaRoteiroAbertoAnteriorA(Date date) throws DAOException {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            final RoteiroDAO roteiroDAO = new RoteiroDAO(db);
            List<Roteiro> roteirosSemCliente = roteiroDAO.listarSemCliente();
            for (Roteiro roteiro : roteirosSemCliente) {
                roteiroDAO.apagarRoteiroERelacionamentos(roteiro, true, true);
            }
            // The cleanup is marked successful before the query, so the deletions are kept even
            // though the list is read while the transaction is still open.
            db.setTransactionSuccessful();
            return roteiroDAO.listarAnteriorA(date, Roteiro.StatusRoteiro.ABERTO, "data_visita");
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_listar, roteiroUI.getString(R.string.roteiro));
            Main.handleException(new PromoterException(msg, e));
        } finally {
            if (db.inTransaction()) db.endTransaction();
        }
        // Reached only after a DAOException; callers get an empty list, not null, and the cleanup
        // is rolled back.
        return new ArrayList<>();
    }

    /**
     * Returns the justifications not yet reviewed, or null after a reported DAOException.
     */
    public List<JustificativaNaoVisita> getListaNaoRevisados() throws DAOException {
        try {
            return new JustificativaNaoVisitaDAO(db).listarNaoRevisados();
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_listar, roteiroUI.getString(R.string.title_justificativa_nao_visita_ui));
            Main.handleException(new PromoterException(msg, e));
        }
        return null;
    }

    public Roteiro pesquisar(Integer id) throws DAOException {
        return new RoteiroDAO(db).pesquisar(id, Roteiro.COLUNAS, true);
    }

    public Checklist getChecklistEntrada(Roteiro roteiro) throws DAOException {
        return new ChecklistDAO(db).pesquisar(roteiro, true, true);
    }

    /**
     * Reopens a roteiro: status goes back to ABERTO, the execution start time is cleared, and its
     * tracking points are deleted, all in one transaction.
     */
    public boolean voltarRoteiroParaStatusAberto(Roteiro roteiro) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            roteiro.setStatus(Roteiro.StatusRoteiro.ABERTO);
            roteiro.setHoraInicioExecucao(null);
            new RoteiroDAO(db).salvar(roteiro);
            // Tracking is deleted together with the status change, so a failure here also keeps
            // the old status and start time.
            new RastreamentoDAO(db).apagar(roteiro);

            db.setTransactionSuccessful();
            // Reports the reopening through the exception handler, with the roteiro id, even
            // though nothing failed.
            Main.handleException(new PromoterException("Voltando roteiro para aberto " + roteiro.getId()));
            return true;
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_salvar, roteiroUI.getString(R.string.foto_fachada));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_salvar, roteiroUI.getString(R.string.foto)) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

        return false;
    }

    /**
     * Applies reviewer comments from a JSON array of justifications and reports whether every
     * entry carried one.
     */
    public boolean validarJustificativasRevisadas(JsonArray justificativasArray) {
        boolean temTodasAsJustificativas = true;
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            JustificativaNaoVisitaDAO justificativaNaoVisitaDAO = new JustificativaNaoVisitaDAO(db);
            // Example: for three entries where only the second lacks comentarioRevisor, the first
            // and third are updated and the method returns false; an empty array returns true.
            for (int i = 0; i < justificativasArray.size(); i++) {
                JsonObject justificativaObject = justificativasArray.get(i).getAsJsonObject();
                long id = justificativaObject.get("id").getAsLong();

                if (justificativaObject.has("comentarioRevisor")) {
                    // Entries with a comment are loaded by their id and must carry nomeRevisor as
                    // well, since both fields are read.
                    final JustificativaNaoVisita justificativa = justificativaNaoVisitaDAO.pesquisar(id, JustificativaNaoVisita.COLUNAS, false);
                    justificativa.setComentarioRevisor(justificativaObject.get("comentarioRevisor").getAsString());
                    justificativa.setNomeRevisor(justificativaObject.get("nomeRevisor").getAsString());
                    justificativaNaoVisitaDAO.salvar(justificativa);
                } else {
                    temTodasAsJustificativas = false;
                }
            }
            // A DAOException rolls back every update in the array, but the method still returns
            // the flag as computed up to the failing entry.
            db.setTransactionSuccessful();
        } catch (DAOException e) {
            Main.handleException(new PromoterException(roteiroUI.getString(R.string.erro_salvar_justificativa), e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_salvar_justificativa) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
        return temTodasAsJustificativas;
    }

    /**
     * Returns today's time-punch record, or whatever the DAO gives when none exists.
     */
    public RegistroPonto registroDePonto() throws DAOException {
        return new RegistroPontoDAO(db).pesquisar(new Date(), true);
    }

    /**
     * Renames the facade photo, links it to the visit, starts the roteiro's execution and, when
     * configured, records a time punch, all in one transaction; returns false if the photo has no
     * activity to attach to or any save fails.
     */
    public boolean salvarFachada(File fileFachada, Roteiro roteiro, Date data, TagFoto tagFoto) {
        File dirFoto = fileFachada.getParentFile();
        // New name is the first character of the old name, the 14-digit timestamp of data, a dot,
        // and the characters at indices 16 to 18 of the old name; e.g. a 19-character name with a
        // dot at index 15 keeps its 3-letter extension. Names shorter than 19 characters throw
        // StringIndexOutOfBoundsException.
        String caminhoArquivo = fileFachada.getName().charAt(0) + Utils.formatarDate(data, "yyyyMMddHHmmss") + "." + fileFachada.getName().substring(16, 19);
        File arquivoFinal = new File(dirFoto, caminhoArquivo);
        fileFachada.renameTo(arquivoFinal);
        Foto fachada = new Foto();
        fachada.setData(data);
        // The record stores the path and name of the renamed file, so it points to arquivoFinal,
        // not to fileFachada.
        fachada.setPath(arquivoFinal.getPath());
        fachada.setNome(arquivoFinal.getName());
        fachada.setStatus(Foto.StatusFoto.ABERTA);
        fachada.setTipo(Foto.TipoFoto.FACHADA);
        fachada.setSincronizado(false);
        fachada.setTagFoto(tagFoto);
        try {

            List<RoteiroRotina> rotinasDoRoteiro = new RoteiroRotinaDAO(db).listar(roteiro, true);

            // When the roteiro has rotinas, the photo is attached to the first activity with a
            // positive id in the first rotina; without rotinas it is attached to the roteiro
            // itself.
            if (!rotinasDoRoteiro.isEmpty()) {
                List<Atividade> atividades = new AtividadeDAO(db).listar(rotinasDoRoteiro.get(0), true);
                for (Atividade atividade : atividades) {
                    if (atividade.getId() > 0) {

                        fachada.setAtividade(atividade);
                        break;
                    }
                }
                if (fachada.getAtividade() == null) {
                    // Returns before any transaction is opened, so the finally block's
                    // inTransaction check is what keeps endTransaction from being called here.
                    return false;
                }

            } else {
                fachada.setRoteiro(roteiro);
            }

            // The transaction starts only after the rotina and activity lookups, which therefore
            // run outside it.
            db.beginTransactionWithListener(TransactionListener.getInstance());
            RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(db);
            RegistroPonto registroPonto = new RegistroPontoDAO(db).pesquisar(new Date(), true);

            boolean isRegistradoPonto = true;
            boolean sucesso = true;
            // With this preference on, opening the first roteiro doubles as a time punch, and the
            // chain below picks exactly one case.
            if (Utils.getPreferencia(Boolean.class, roteiroUI, "USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO")) {
                // Case 1: lunch break started but not ended; the lunch return is set to the
                // current time rather than data, and isRegistradoPonto is cleared so no
                // coordinates are stored.
                if (registroPonto != null && registroPonto.getSaidaAlmoco() != null && registroPonto.getRetornoAlmoco() == null) {
                    registroPonto.setRetornoAlmoco(new Date());
                    registroPontoDAO.salvar(registroPonto);
                    isRegistradoPonto = false;
                    Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em RoteiroUIHelper.salvarFachada()"));
                } else if (registroPonto == null) {
                    registroPonto = new RegistroPonto();
                    registroPonto.setData(new Date());
                    registroPonto.adicionarBatida(data);
                    sucesso = registroPontoDAO.salvar(registroPonto);
                    Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em RoteiroUIHelper.salvarFachada()"));
                    Utils.putPreferencia(Boolean.class, roteiroUI, "MENSAGEM_BLOQUEIO", false);
                } else if (Utils.getPreferencia(Boolean.class, roteiroUI, "REGISTRO_PONTO_COM_COORDENADA")
                        && registroPonto.estaEmHorarioDeAlmoco()) {
                    registroPonto.adicionarBatida(data);
                    sucesso = registroPontoDAO.salvar(registroPonto);
                    Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em RoteiroUIHelper.salvarFachada()"));
                    Utils.putPreferencia(Boolean.class, roteiroUI, "MENSAGEM_BLOQUEIO", false);
                } else {
                    // Case 4: nothing is punched, so no coordinates are stored either.
                    isRegistradoPonto = false;
                }
                // Coordinates are stored only when case 2 or 3 punched; this preference is read
                // through the application context instead of roteiroUI.
                if (isRegistradoPonto && Utils.getPreferencia(Boolean.class, Main.getAppContext(), "REGISTRO_PONTO_COM_COORDENADA")) {
                    RegistroPontoRastreamento registroPontoRastreamento = new RegistroPontoRastreamento();
                    Rastreamento rastreamento = new RastreamentoDAO(db).pesquisarUltimo(roteiro);
                    // Without a previous tracking point for this roteiro, no coordinate record is
                    // written and sucesso is unaffected.
                    if (rastreamento != null) {
                        registroPontoRastreamento.setDataHoraRegistro(data);
                        registroPontoRastreamento.setLatitude(rastreamento.getLatitude());
                        registroPontoRastreamento.setLongitude(rastreamento.getLongitude());
                        registroPontoRastreamento.setSincronizado(false);
                        sucesso &= new RegistroPontoRastreamentoDAO(db).salvar(registroPontoRastreamento);
                        // The latest tracking point is re-stamped with data and marked
                        // unsynchronized, so it is sent again with the new time.
                        rastreamento.setDataHora(data);
                        rastreamento.setSincronizado(false);
                        sucesso &= new RastreamentoDAO(db).salvar(rastreamento);
                    }
                }
            }

            // The roteiro enters EXECUCAO with data as its start time in every branch that reaches
            // here, whether or not a punch was recorded.
            roteiro.setStatus(Roteiro.StatusRoteiro.EXECUCAO);
            roteiro.setHoraInicioExecucao(data);

            // The non-short-circuit &= still runs every save after an earlier one returns false,
            // and the result only reports the combined outcome.
            sucesso &= new FotoDAO(db).salvar(fachada);
            sucesso &= new RoteiroDAO(db).salvar(roteiro);

            // The commit does not depend on sucesso; only a DAOException prevents it.
            db.setTransactionSuccessful();
            // ULTIMA_ATIVIDADE is written in the same text format, so later readers can parse it
            // back to the visit time.
            Utils.putPreferencia(String.class, roteiroUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss"));

            return sucesso;
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_salvar, roteiroUI.getString(R.string.foto_fachada));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_salvar, roteiroUI.getString(R.string.foto_fachada)) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

        return false;
    }

    /**
     * Returns the first roteiro in status EXECUCAO or EXECUCAO_ENVIADO, or null when there is none
     * or the query fails.
     */
    public Roteiro pesquisarRoteiroExecucao() {
        RoteiroDAO rotDao = new RoteiroDAO(db);
        try {
            List<Roteiro> listaRoteiros = rotDao.listar(true, Roteiro.StatusRoteiro.EXECUCAO, Roteiro.StatusRoteiro.EXECUCAO_ENVIADO);
            if (!listaRoteiros.isEmpty()) {
                return listaRoteiros.get(0);
            }
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
        }
        return null;
    }

    /**
     * Returns roteiros in any of the five finalized statuses listed below, or null after a
     * reported failure.
     */
    public List<Roteiro> pesquisarListaRoteiroExecucao() {
        RoteiroDAO rotDao = new RoteiroDAO(db);
        try {
            return rotDao.listar(true,
                    Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR,
                    Roteiro.StatusRoteiro.FINALIZADO_SUPERVISOR,
                    Roteiro.StatusRoteiro.FINALIZADO_ENVIADO,
                    Roteiro.StatusRoteiro.FINALIZADA_PELO_CORTE,
                    Roteiro.StatusRoteiro.FINALIZADO_COM_PENDENCIAS
            );
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
        }
        return null;
    }

    /**
     * True when at least one activity exists for the roteiro; a failed query shows a dialog and
     * yields false.
     */
    public boolean hasAtividade(Roteiro roteiro) {
        try {
            return new AtividadeDAO(db).listar(roteiro, false).size() > 0;
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_pesquisar_id, roteiroUI.getString(R.string.roteiro), String.valueOf(roteiro.getId()));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
        }
        return false;
    }

    /**
     * This overload lets DAOException reach the caller, while the Roteiro overload below handles
     * it and returns null.
     */
    public List<RoteiroRotina> getListaRoteiroRotina(RoteiroPadrao roteiroPadrao) throws DAOException {
        return new RoteiroRotinaDAO(db).listar(roteiroPadrao, true);
    }

    public List<RoteiroRotina> getListaRoteiroRotina(Roteiro roteiro) {
        try {
            return new RoteiroRotinaDAO(this.db).listar(roteiro, true);
        } catch (DAOException e) {
            String msg = roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.rotina));
            Main.handleException(new PromoterException(msg, e));
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_pesquisar, roteiroUI.getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
        }
        return null;
    }

    public List<Atividade> getListaAtividades(RoteiroRotina roteiroRotina) throws DAOException {
        return new AtividadeDAO(db).listar(roteiroRotina, true, "descricao_atividade");
    }

    public List<Checklist> getListaChecklist(Roteiro roteiro) throws DAOException {
        return new ChecklistDAO(db).listar(roteiro, false);
    }

    public List<ChecklistPergunta> getListaChecklistPergunta(Checklist checklist) throws DAOException {
        return new ChecklistPerguntaDAO(db).listar(checklist, false);
    }

    public boolean temJustificativa(Roteiro roteiro) throws DAOException {
        return new JustificativaNaoVisitaDAO(db).temJustificativa(roteiro);
    }

    public JustificativaNaoVisita getJustificativa(Roteiro roteiro) throws DAOException {
        return new JustificativaNaoVisitaDAO(db).pesquisar(roteiro, true);
    }

    /**
     * Saves a roteiro received from outside together with its rotinas, activities, checklists and
     * questions as one unit.
     */
    public boolean salvarRetornoRoteiro(Roteiro roteiro, List<RoteiroRotina> roteiroRotinaList, List<Atividade> atividadeList, List<Checklist> checklistList, List<ChecklistPergunta> checklistPerguntaList) throws DAOException {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());
            final RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
            final AtividadeDAO atividadeDAO = new AtividadeDAO(db);
            final ChecklistDAO checklistDAO = new ChecklistDAO(db);
            final ChecklistPerguntaDAO checklistPerguntaDAO = new ChecklistPerguntaDAO(db);

            // The roteiro is saved before the lists are checked, so a missing rotina or activity
            // rolls back this save as well.
            boolean isSalvo = new RoteiroDAO(db).salvar(roteiro);

            // At least one rotina and one activity are required; checklists and questions may be
            // null and are then skipped.
            if ((roteiroRotinaList == null || roteiroRotinaList.size() == 0)) {
                throw new PromoterException(roteiroUI.getString(R.string.erro_roteiro_deve_possuir_uma_rotina));
            }

            if ((atividadeList == null || atividadeList.size() == 0)) {
                throw new PromoterException(roteiroUI.getString(R.string.erro_roteiro_deve_possuir_uma_atividade));
            }

            for (RoteiroRotina r : roteiroRotinaList) {
                isSalvo &= roteiroRotinaDAO.salvar(r);
            }

            for (Atividade a : atividadeList) {
                isSalvo &= atividadeDAO.salvar(a);
            }
            if (checklistList != null) {
                for (Checklist c : checklistList) {
                    isSalvo &= checklistDAO.salvar(c);
                }
            }
            if (checklistPerguntaList != null) {
                for (ChecklistPergunta cp : checklistPerguntaList) {
                    isSalvo &= checklistPerguntaDAO.salvar(cp);
                }
            }
            db.setTransactionSuccessful();

            // True only if every save returned true; saves are still attempted after one reports
            // false.
            return isSalvo;
        } catch (Exception e) {
            // Every failure, including the PromoterException from the checks above, reaches the
            // caller wrapped in a DAOException, and nothing is committed.
            throw new DAOException(roteiroUI.getString(R.string.erro_criar, roteiroUI.getString(R.string.roteiro)), e);
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * Deletes the roteiro and its related records in one transaction; any exception is rethrown
     * after the rollback in finally.
     */
    public boolean apagarRetornoRoteiro(Roteiro roteiro) throws Exception {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            new RoteiroDAO(db).apagarRoteiroERelacionamentos(roteiro, true, true);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * Lists active motives ordered by descricao and keeps only those the client is allowed to use;
     * returns null after showing an error.
     */
    public List<MotivoNaoVisita> getListaMotivoNaoVisita(Cliente cliente) {
        List<MotivoNaoVisita> listaMotivoNaoVisita = null;
        try {
            listaMotivoNaoVisita = new MotivoNaoVisitaDAO(db).listarAtivos(true, "descricao");
            return Utils.removerMotivosNaoVisitaSemPermissao(listaMotivoNaoVisita, cliente);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_listar_motivo_nao_visita) + ": " + e.getMessage(), null, null, null).show();
        }
        return null;
    }

    /**
     * Marks the roteiro as JUSTIFICADO_SEM_EXECUCAO and saves it with the justification, so both
     * are stored or neither is.
     */
    public boolean salvarJustificativaNaoVisita(JustificativaNaoVisita justificativaNaoVisita) {
        try {
            db.beginTransactionWithListener(TransactionListener.getInstance());

            // A justification without a roteiro throws here, which the catch turns into a dialog
            // and a false result.
            Roteiro roteiroNaoVisitado = justificativaNaoVisita.getRoteiro();
            roteiroNaoVisitado.setStatus(Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO);

            new RoteiroDAO(db).salvar(roteiroNaoVisitado);
            new JustificativaNaoVisitaDAO(db).salvar(justificativaNaoVisita);

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_salvar_justificativa) + ": " + e.getMessage(), null, null, null).show();
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
        return false;
    }

    /**
     * True if a notification without photo for the date, of type code 1002, belongs to this
     * client, compared with Cliente.equals.
     */
    public boolean possuiNotificacaoDePassagemDeOnibus(Cliente cliente, Date data) {
        try {
            final NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
            final List<Notificacao> notificacoes = notificacaoDAO.listarSemFoto(data, new TipoNotificacao(1002), false);
            for (Notificacao notificacao : notificacoes) {
                if (cliente.equals(notificacao.getCliente())) {
                    return true;
                }
            }
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(roteiroUI, TipoAlerta.ERRO, roteiroUI.getString(R.string.erro_salvar_justificativa) + ": " + e.getMessage(), null, null, null).show();
            return false;
        }
        return false;
    }

    /**
     * Returns the client's exchange summaries for the code, newest first by data, or null after a
     * reported error.
     */
    public List<ResumoTroca> listarResumosTrocaPorCliente(Cliente cliente, String codigo) {
        try {
            return new ResumoTrocaDAO(db).listar(cliente, true, codigo, new String[]{"data desc"});
        } catch (DAOException e) {
            Main.handleException(e);
            return null;
        }
    }

    /**
     * Saves outside any transaction, and failures are only reported, so callers cannot tell
     * whether the save happened.
     */
    public void salvarRoteiro(final Roteiro roteiro) {
        try {
            final RoteiroDAO roteiroDAO = new RoteiroDAO(db);
            roteiroDAO.salvar(roteiro);
        } catch (DAOException e) {
            Main.handleException(e);
        }
    }

    /**
     * Returns the date of the last executed activity of the roteiro, or null when the lookup
     * fails.
     */
    public Date pesquisarDataUltimaAtividadeExecutada(Roteiro roteiro) {
        try {
            AtividadeDAO atividadeDAO = new AtividadeDAO(db);
            return atividadeDAO.pesquisarDataUltimaAtividadeExecutada(roteiro);
        } catch (DAOException e) {
            Main.handleException(e);
        }
        return null;
    }
}
