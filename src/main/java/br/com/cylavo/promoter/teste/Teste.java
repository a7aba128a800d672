/*
 * Seeds an SQLite database with fixed sample records for the promoter app, and logs some of what
 * is stored. Each public insert method opens a transaction with the shared TransactionListener,
 * saves records through one DAO per entity, calls setTransactionSuccessful only after every save,
 * and ends the transaction in a finally block, so a failure part-way leaves none of that call's
 * rows committed. inserirBaseTeste runs its private helpers inside one outer transaction, in an
 * order where each referenced row is saved before the rows that point at it. Related records are
 * referenced through new objects that carry only an id, such as new Pais(1), rather than the
 * instances already saved. The checklist seed links to roteiro id 1, which only inserirBaseTeste
 * creates.
 */
package br.com.cylavo.promoter.teste;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.CidadeDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.EstadoDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FornecedorDAO;
import br.com.cylavo.promoter.dao.GrupoDAO;
import br.com.cylavo.promoter.dao.HistoricoClienteDAO;
import br.com.cylavo.promoter.dao.MarcaConcorrenteDAO;
import br.com.cylavo.promoter.dao.MensagemDAO;
import br.com.cylavo.promoter.dao.MotivoRupturaDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.dao.PaisDAO;
import br.com.cylavo.promoter.dao.PerguntaDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RotinaDAO;
import br.com.cylavo.promoter.dao.SupervisorDAO;
import br.com.cylavo.promoter.dao.TipoAtividadeDAO;
import br.com.cylavo.promoter.dao.TipoNotificacaoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.model.TipoNotificacao;

import java.util.Calendar;
import java.util.Date;

public class Teste {

    /**
     * Log tag for every message written here; it is the fully qualified class name.
     */
    private static final String TAG = Teste.class.getName();

    /**
     * Saves eight break reasons, "MOTIVO 1" to "MOTIVO 8", with no id set, each through a new
     * MotivoRupturaDAO on the same database. Any Exception is caught and only printed, so the
     * caller gets no signal. Because the catch skips setTransactionSuccessful, a failure on, say,
     * the fifth save also drops the first four.
     */
    public void inserirMotivosRuptura(SQLiteDatabase sqLiteDatabase) {
        try {
            // The listener is a single shared instance, so every transaction opened in this class
            // reports to the same object.
            sqLiteDatabase.beginTransactionWithListener(TransactionListener.getInstance());
            MotivoRuptura motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 1");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 2");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 3");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 4");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 5");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 6");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 7");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            motivoRuptura = new MotivoRuptura();
            motivoRuptura.setDescricao("MOTIVO 8");
            new MotivoRupturaDAO(sqLiteDatabase).salvar(motivoRuptura);
            // Reached only when all eight saves returned normally; this is what lets
            // endTransaction commit instead of roll back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both paths; without this call the transaction begun above would stay open on
            // this database.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Seeds nine mandatory questions, ids 1 to 9, one for each answer field type (string,
     * checkbox, date-time, date, double, integer, radio button, time, true/false). It adds two
     * options each to the checkbox question (id 2) and the radio-button question (id 7), then one
     * checklist. Only DAOException is caught; any other exception still ends the transaction
     * through finally, uncommitted, and then reaches the caller.
     */
    public void inserirBaseTesteChecklist(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.beginTransactionWithListener(TransactionListener.getInstance());
            PerguntaDAO perguntaDAO = new PerguntaDAO(sqLiteDatabase);
            OpcaoPerguntaDAO opcaoPerguntaDAO = new OpcaoPerguntaDAO(sqLiteDatabase);
            ChecklistDAO checklistDAO = new ChecklistDAO(sqLiteDatabase);
            Pergunta pergunta = new Pergunta(1);
            pergunta.setDescricao("Qual a resposta da pergunta 01?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.STRING);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(2);
            pergunta.setDescricao("Qual a resposta da pergunta 02?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.CHECKBOX);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            // The options are tied to the object in pergunta, which at this point is question 2,
            // the CHECKBOX one. Their descriptions mention question 01, but the saved link is id
            // 2.
            OpcaoPergunta opcaoPergunta = new OpcaoPergunta(1);
            opcaoPergunta.setDescricao("Resposta 01 pergunta 01");
            opcaoPergunta.setPergunta(pergunta);
            opcaoPerguntaDAO.salvar(opcaoPergunta);

            opcaoPergunta = new OpcaoPergunta(2);
            opcaoPergunta.setDescricao("Resposta 02 pergunta 01");
            opcaoPergunta.setPergunta(pergunta);
            opcaoPerguntaDAO.salvar(opcaoPergunta);

            pergunta = new Pergunta(3);
            pergunta.setDescricao("Qual a resposta da pergunta 03?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.DATA_TIME);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(4);
            pergunta.setDescricao("Qual a resposta da pergunta 04?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.DATE);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(5);
            pergunta.setDescricao("Qual a resposta da pergunta 05?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.DOUBLE);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(6);
            pergunta.setDescricao("Qual a resposta da pergunta 06?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.INTEGER);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(7);
            pergunta.setDescricao("Qual a resposta da pergunta 07?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.RADIOBUTTON);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            // Options 3 and 4 reach question 7 through a new object carrying only id 7, not the
            // instance saved just above.
            opcaoPergunta = new OpcaoPergunta(3);
            opcaoPergunta.setDescricao("Resposta 01 pergunta 07");
            opcaoPergunta.setPergunta(new Pergunta(7));
            opcaoPerguntaDAO.salvar(opcaoPergunta);

            opcaoPergunta = new OpcaoPergunta(4);
            opcaoPergunta.setDescricao("Resposta 02 pergunta 07");
            opcaoPergunta.setPergunta(new Pergunta(7));
            opcaoPerguntaDAO.salvar(opcaoPergunta);

            pergunta = new Pergunta(8);
            pergunta.setDescricao("Qual a resposta da pergunta 08?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.TIME);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            pergunta = new Pergunta(9);
            pergunta.setDescricao("Qual a resposta da pergunta 09?");
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.TRUE_FALSE);
            pergunta.setObrigatorio(Boolean.TRUE);
            perguntaDAO.salvar(pergunta);

            // Checklist 1 is flagged as inicio and not yet executed. It points at roteiro id 1 by
            // id only; this method does not create that roteiro.
            Checklist checklist = new Checklist(1);
            checklist.setInicio(Boolean.TRUE);
            checklist.setRoteiro(new Roteiro(1));
            checklist.setExecutado(Boolean.FALSE);
            checklistDAO.salvar(checklist);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (DAOException dAOException) {
            Log.e(TAG, dAOException.getMessage(), dAOException);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Builds the main sample data set in one transaction, so the helpers, which open none of their
     * own, commit together or not at all. The toast is shown only after the transaction is marked
     * successful. Toast.makeText needs a Context and a thread that can show a toast, normally the
     * main thread. A DAOException is logged and nothing is shown; other exceptions propagate after
     * finally ends the transaction.
     */
    public void inserirBaseTeste(SQLiteDatabase sqLiteDatabase, Context context) {
        try {
            sqLiteDatabase.beginTransactionWithListener(TransactionListener.getInstance());
            // Order matters. Pais, Estado and Cidade precede Cliente. Fornecedor, Grupo and
            // Familia precede Produto. Cliente and Produto precede HistoricoCliente. Supervisor
            // precedes Promotor. Cliente precedes Roteiro. Roteiro and Rotina both precede
            // RoteiroRotina.
            inserirTipoAtividade(sqLiteDatabase);
            inserirTipoNotificacao(sqLiteDatabase);
            inserirPais(sqLiteDatabase);
            inserirEstado(sqLiteDatabase);
            inserirCidade(sqLiteDatabase);
            inserirCliente(sqLiteDatabase);
            inserirRotina(sqLiteDatabase);
            inserirFornecedor(sqLiteDatabase);
            inserirGrupo(sqLiteDatabase);
            inserirFamilia(sqLiteDatabase);
            inserirProduto(sqLiteDatabase);
            inserirSupervisor(sqLiteDatabase);
            inserirPromotor(sqLiteDatabase);
            inserirHistoricoCliente(sqLiteDatabase);
            inserirMarcaConcorrente(sqLiteDatabase);
            inserirRoteiro(sqLiteDatabase);
            inserirRoteiroRotina(sqLiteDatabase);
            inserirAtividade(sqLiteDatabase);
            inserirSubAtividade(sqLiteDatabase);
            inserirMensagem(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
            // Prompts the user to select a Roteiro after the seed is marked successful; the commit
            // itself happens in endTransaction below.
            Toast.makeText(context, "Favor selecionar um Roteiro ", Toast.LENGTH_SHORT).show();
        } catch (DAOException dAOException) {
            Log.e(TAG, dAOException.getMessage(), dAOException);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Saves 15 messages, i from 0 to 14, each dated at save time, unread and marked as
     * synchronised, with no id set. Even i gives ENTRADA and odd i gives SAIDA, so 8 incoming (0,
     * 2 … 14) and 7 outgoing messages are stored.
     */
    private void inserirMensagem(SQLiteDatabase sqLiteDatabase) throws DAOException {
        Mensagem mensagem;
        MensagemDAO mensagemDAO = new MensagemDAO(sqLiteDatabase);
        for (int i = 0; i < 15; i++) {
            mensagem = new Mensagem();
            mensagem.setData(new Date());
            // The loop index is appended with no separator, so for i = 3 the text ends in
            // "isso.3".
            mensagem.setMensagem("Bom dia! Estou verificando o gps dos promotores e nao estou encontrando informações dos promotores. Preciso que o gps esteja ativo em todos os aparelhos, caso seja constatado que o gps esta sendo desligado, o promotor devera responder por isso." + i);
            mensagem.setStatus(Mensagem.StatusMensagem.NAO_LIDA);
            if (i % 2 == 0) {
                mensagem.setTipo(Mensagem.TipoMensagem.ENTRADA);
            } else {
                mensagem.setTipo(Mensagem.TipoMensagem.SAIDA);
            }
            mensagem.setSincronizado(Boolean.TRUE);
            mensagemDAO.salvar(mensagem);
        }
    }

    /**
     * Logs, at info level, the toString of every Atividade that AtividadeDAO.listar(true) returns.
     * Exceptions are logged and swallowed, so an empty log and a failed query look alike to the
     * caller.
     */
    public void listarAtividade(SQLiteDatabase sqLiteDatabase) {
        try {
            for (Atividade atividade : new AtividadeDAO(sqLiteDatabase).listar(true)) {
                Log.i(TAG, atividade.toString());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Despite its name, this lists only activity types, through TipoAtividadeDAO.listar(false),
     * logging each at info level and swallowing any exception.
     */
    public void listarBaseTeste(SQLiteDatabase sqLiteDatabase) {
        try {
            for (TipoAtividade tipoAtividade : new TipoAtividadeDAO(sqLiteDatabase).listar(false)) {
                Log.i(TAG, tipoAtividade.toString());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Saves ten notification types with ids 1 to 10, taken as i + 1 from a zero-based loop. The
     * description reads the id back after it is set, so i = 0 gives id 1 and "Tipo de Notificação
     * 1".
     */
    private void inserirTipoNotificacao(SQLiteDatabase sqLiteDatabase) throws DAOException {
        TipoNotificacao tipoNotificacao;
        TipoNotificacaoDAO tipoNotificacaoDAO = new TipoNotificacaoDAO(sqLiteDatabase);
        for (int i = 0; i < 10; i++) {
            tipoNotificacao = new TipoNotificacao();
            tipoNotificacao.setId(i + 1);
            tipoNotificacao.setDescricao("Tipo de Notificação " + tipoNotificacao.getId());
            tipoNotificacaoDAO.salvar(tipoNotificacao);
        }
    }

    /**
     * Same id scheme as the notification types: ids 1 to 10 from i + 1. Every activity type also
     * requires a photo and is mandatory.
     */
    private void inserirTipoAtividade(SQLiteDatabase sqLiteDatabase) throws DAOException {
        TipoAtividade tipoAtividade;
        TipoAtividadeDAO tipoAtividadeDAO = new TipoAtividadeDAO(sqLiteDatabase);
        for (int i = 0; i < 10; i++) {
            tipoAtividade = new TipoAtividade();
            tipoAtividade.setId(i + 1);
            tipoAtividade.setDescricao("Tipo de Atividade " + tipoAtividade.getId());
            tipoAtividade.setFoto(Boolean.TRUE);
            tipoAtividade.setObrigatorio(Boolean.TRUE);
            tipoAtividadeDAO.salvar(tipoAtividade);
        }
    }

    /**
     * Country id 1, the only country, which both states below reference.
     */
    private void inserirPais(SQLiteDatabase sqLiteDatabase) throws DAOException {
        PaisDAO paisDAO = new PaisDAO(sqLiteDatabase);
        Pais pais = new Pais(1);
        pais.setNome("Brasil");
        pais.setSigla("BR");
        paisDAO.salvar(pais);
    }

    /**
     * Two states, ids 1 and 2, both in country 1.
     */
    private void inserirEstado(SQLiteDatabase sqLiteDatabase) throws DAOException {
        EstadoDAO estadoDAO = new EstadoDAO(sqLiteDatabase);
        Estado estado = new Estado(1);
        estado.setNome("Pará");
        estado.setSigla("PA");
        estado.setPais(new Pais(1));
        estadoDAO.salvar(estado);
        estado = new Estado(2);
        estado.setNome("Parana");
        estado.setSigla("PR");
        estado.setPais(new Pais(1));
        estadoDAO.salvar(estado);
    }

    /**
     * One city per state: city 1 in state 1 and city 2 in state 2. Clients 1 and 2 later use these
     * cities in the same pairing.
     */
    private void inserirCidade(SQLiteDatabase sqLiteDatabase) throws DAOException {
        CidadeDAO cidadeDAO = new CidadeDAO(sqLiteDatabase);
        Cidade cidade = new Cidade(1);
        cidade.setNome("Óbidos");
        cidade.setEstado(new Estado(1));
        cidadeDAO.salvar(cidade);
        cidade = new Cidade(2);
        cidade.setNome("Pinhais");
        cidade.setEstado(new Estado(2));
        cidadeDAO.salvar(cidade);
    }

    /**
     * Supervisor id 1, which the promotor below references; it must be saved first.
     */
    private void inserirSupervisor(SQLiteDatabase sqLiteDatabase) throws DAOException {
        SupervisorDAO supervisorDAO = new SupervisorDAO(sqLiteDatabase);
        Supervisor supervisor = new Supervisor(1);
        supervisor.setEmail("carlos@empresa.example");
        supervisor.setNome("Carlos Mendes Prado");
        supervisor.setTelefone("4100000000");
        supervisorDAO.salvar(supervisor);
    }

    /**
     * Uses the no-arg constructor and setId(1L) rather than an id constructor, and links to
     * supervisor 1 through an id-only object.
     */
    private void inserirPromotor(SQLiteDatabase sqLiteDatabase) throws DAOException {
        PromotorDAO promotorDAO = new PromotorDAO(sqLiteDatabase);
        Promotor promotor = new Promotor();
        promotor.setId(1L);
        promotor.setEmail("carlos@empresa.example");
        promotor.setNome("Carlos Mendes Prado");
        promotor.setSupervisor(new Supervisor(1));
        promotor.setTelefone("4100000000");
        promotorDAO.salvar(promotor);
    }

    /**
     * Three routines, ids 1 to 3, each with sequencia equal to its id. Only routines 1 and 2 are
     * later linked to a roteiro.
     */
    private void inserirRotina(SQLiteDatabase sqLiteDatabase) throws DAOException {
        RotinaDAO rotinaDAO = new RotinaDAO(sqLiteDatabase);
        Rotina rotina = new Rotina(1);
        rotina.setDescricao("Rotina 01");
        rotina.setSequencia(1);
        rotinaDAO.salvar(rotina);
        rotina = new Rotina(2);
        rotina.setDescricao("Rotina 02");
        rotina.setSequencia(2);
        rotinaDAO.salvar(rotina);
        rotina = new Rotina(3);
        rotina.setDescricao("Rotina 03");
        rotina.setSequencia(3);
        rotinaDAO.salvar(rotina);
    }

    /**
     * Supplier id 1, the parent of all ten groups created next.
     */
    private void inserirFornecedor(SQLiteDatabase sqLiteDatabase) throws DAOException {
        FornecedorDAO fornecedorDAO = new FornecedorDAO(sqLiteDatabase);
        Fornecedor fornecedor = new Fornecedor(1);
        fornecedor.setCodigo("0123456789");
        fornecedor.setDescricao("Empresa Exemplo LTDA");
        fornecedorDAO.salvar(fornecedor);
    }

    /**
     * Groups 1 to 10, all under supplier 1. The code is "000" concatenated with i, not padded to a
     * fixed width, so i = 9 gives "0009" but i = 10 gives "00010".
     */
    private void inserirGrupo(SQLiteDatabase sqLiteDatabase) throws DAOException {
        GrupoDAO grupoDAO = new GrupoDAO(sqLiteDatabase);
        Grupo grupo;
        for (int i = 1; i <= 10; i++) {
            grupo = new Grupo(i);
            grupo.setCodigo("000" + i);
            grupo.setDescricao("Grupo " + i);
            grupo.setFornecedor(new Fornecedor(1));
            grupoDAO.salvar(grupo);
        }
    }

    /**
     * Family i belongs to group i, one to one, with the same "000" + i code scheme as the groups.
     */
    private void inserirFamilia(SQLiteDatabase sqLiteDatabase) throws DAOException {
        FamiliaDAO familiaDAO = new FamiliaDAO(sqLiteDatabase);
        Familia familia;
        for (int i = 1; i <= 10; i++) {
            familia = new Familia(i);
            familia.setCodigo("000" + i);
            familia.setDescricao("Familia " + i);
            familia.setGrupo(new Grupo(i));
            familiaDAO.salvar(familia);
        }
    }

    /**
     * Product i belongs to family i, and every product starts with ruptura false. Product 3, for
     * example, chains to family 3, then group 3, then supplier 1.
     */
    private void inserirProduto(SQLiteDatabase sqLiteDatabase) throws DAOException {
        ProdutoDAO produtoDAO = new ProdutoDAO(sqLiteDatabase);
        Produto produto;
        for (int i = 1; i <= 10; i++) {
            produto = new Produto(i);
            produto.setCodigo("000" + i);
            produto.setDescricao("Produto " + i);
            produto.setFamilia(new Familia(i));
            produto.setRuptura(Boolean.FALSE);
            produtoDAO.salvar(produto);
        }
    }

    /**
     * Competitor brands with ids 1 to 10; unlike the type loops, i itself is the id. The
     * description reads the id back, giving "Marca Concorrente 1" and so on.
     */
    private void inserirMarcaConcorrente(SQLiteDatabase sqLiteDatabase) throws DAOException {
        MarcaConcorrenteDAO marcaConcorrenteDAO = new MarcaConcorrenteDAO(sqLiteDatabase);
        MarcaConcorrente marcaConcorrente;
        for (int i = 1; i <= 10; i++) {
            marcaConcorrente = new MarcaConcorrente();
            marcaConcorrente.setId(i);
            marcaConcorrente.setDescricao("Marca Concorrente " + marcaConcorrente.getId());
            marcaConcorrenteDAO.salvar(marcaConcorrente);
        }
    }

    /**
     * Two clients: client 1 in city 1 and client 2 in city 2. Both have the save-time date as
     * their birthday and share the same coordinates, postal code, document number and phone.
     */
    private void inserirCliente(SQLiteDatabase sqLiteDatabase) throws DAOException {
        ClienteDAO clienteDAO = new ClienteDAO(sqLiteDatabase);
        Cliente cliente = new Cliente(1);
        cliente.setAniversario(new Date());
        cliente.setBairro("Lindóia");
        cliente.setCep("81010000");
        cliente.setCidade(new Cidade(1));
        cliente.setContato("Carlos Prado");
        cliente.setCpfCnpj("0123456789");
        cliente.setEmail("carlos@empresa.example");
        cliente.setEndereco("Rua teste");
        cliente.setFantasia("Buteco do Carlos");
        cliente.setLatitude(-25.432113);
        cliente.setLongitude(-49.193001);
        cliente.setObservacoes("OBS");
        cliente.setRazaoSocial("Carlos LTDA");
        cliente.setTelefone("0123456789");
        clienteDAO.salvar(cliente);
        cliente = new Cliente(2);
        cliente.setAniversario(new Date());
        cliente.setBairro("Nome do Bairro");
        cliente.setCep("81010000");
        cliente.setCidade(new Cidade(2));
        cliente.setContato("Paulo Ramos");
        cliente.setCpfCnpj("0123456789");
        cliente.setEmail("paulo@empresa.example");
        cliente.setEndereco("Rua bla bla bla");
        cliente.setFantasia("Buteco do Paulo");
        cliente.setLatitude(-25.432113);
        cliente.setLongitude(-49.193001);
        cliente.setObservacoes("OBS");
        cliente.setRazaoSocial("Paulo LTDA");
        cliente.setTelefone("0123456789");
        clienteDAO.salvar(cliente);
    }

    /**
     * Two purchase history rows, both for client 1, one for product 1 and one for product 2, each
     * with quantity 10 and value 10.0. Client 2 gets no history.
     */
    private void inserirHistoricoCliente(SQLiteDatabase sqLiteDatabase) throws DAOException {
        HistoricoClienteDAO historicoClienteDAO = new HistoricoClienteDAO(sqLiteDatabase);
        HistoricoCliente historicoCliente = new HistoricoCliente(1);
        historicoCliente.setCliente(new Cliente(1));
        historicoCliente.setDataUltimaCompra(new Date());
        historicoCliente.setProduto(new Produto(1));
        historicoCliente.setQtdUltimaCompra(10);
        historicoCliente.setValorUltimaCompra(10.0d);
        historicoClienteDAO.salvar(historicoCliente);
        historicoCliente = new HistoricoCliente(2);
        historicoCliente.setCliente(new Cliente(1));
        historicoCliente.setDataUltimaCompra(new Date());
        historicoCliente.setProduto(new Produto(2));
        historicoCliente.setQtdUltimaCompra(10);
        historicoCliente.setValorUltimaCompra(10.0d);
        historicoClienteDAO.salvar(historicoCliente);
    }

    /**
     * Routes 1 and 2 go to clients 1 and 2, with sequence 1 and 2, both open, not executed, and
     * with the visit date set to the time of the save via Calendar.
     */
    private void inserirRoteiro(SQLiteDatabase sqLiteDatabase) throws DAOException {
        RoteiroDAO roteiroDAO = new RoteiroDAO(sqLiteDatabase);
        Roteiro roteiro = new Roteiro(1);
        roteiro.setCliente(new Cliente(1));
        roteiro.setSequencia(1);
        roteiro.setDataVisita(Calendar.getInstance().getTime());
        roteiro.setExecutado(Boolean.FALSE);
        roteiro.setObservacoes("Observação do roteiro");
        roteiro.setStatus(Roteiro.StatusRoteiro.ABERTO);
        roteiroDAO.salvar(roteiro);
        roteiro = new Roteiro(2);
        roteiro.setCliente(new Cliente(2));
        roteiro.setSequencia(2);
        roteiro.setDataVisita(Calendar.getInstance().getTime());
        roteiro.setExecutado(Boolean.FALSE);
        roteiro.setObservacoes("Observação do roteiro");
        roteiro.setStatus(Roteiro.StatusRoteiro.ABERTO);
        roteiroDAO.salvar(roteiro);
    }

    /**
     * Links route 1 to routines 1 and 2, neither executed. Route 2 and routine 3 get no link here.
     */
    private void inserirRoteiroRotina(SQLiteDatabase sqLiteDatabase) throws DAOException {
        RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(sqLiteDatabase);
        RoteiroRotina roteiroRotina = new RoteiroRotina(1);
        roteiroRotina.setExecutado(Boolean.FALSE);
        roteiroRotina.setRoteiro(new Roteiro(1));
        roteiroRotina.setRotina(new Rotina(1));
        roteiroRotinaDAO.salvar(roteiroRotina);
        roteiroRotina = new RoteiroRotina(2);
        roteiroRotina.setExecutado(Boolean.FALSE);
        roteiroRotina.setRoteiro(new Roteiro(1));
        roteiroRotina.setRotina(new Rotina(2));
        roteiroRotinaDAO.salvar(roteiroRotina);
    }

    private void inserirAtividade(SQLiteDatabase sqLiteDatabase) throws DAOException {
    }

    private void inserirSubAtividade(SQLiteDatabase sqLiteDatabase) throws DAOException {
    }
}
