/*
 * Finds the photo password (SenhaFoto) that applies to an activity or to an answer, searching from
 * the narrowest scope to the broadest. verificar first derives a family, group and supplier from
 * the activity, then walks the answer's families, groups and suppliers, and finally asks for a
 * password valid for everyone. The first match wins. The method returns an empty SenhaFoto when
 * nothing matches.
 */
package br.com.cylavo.promoter.utils;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.SenhaFotoDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.Resposta;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.SenhaFoto;

public class VerificaSenhaFoto {

    private RoteiroRotina roteiroRotina;
    private Atividade atividade;
    private final SQLiteDatabase db;
    private Resposta resposta;

    /**
     * The argument is typed as Object. An Atividade or a RoteiroRotina goes to its own field, and
     * anything else leaves both null; in that case verificar skips the activity step.
     */
    public VerificaSenhaFoto(SQLiteDatabase db, Object atividade) {
        this.db = db;
        if (atividade instanceof Atividade) this.atividade = (Atividade) atividade;
        else if (atividade instanceof RoteiroRotina) this.roteiroRotina = (RoteiroRotina) atividade;
    }

    /**
     * Same as above, plus an answer whose linked families, groups and suppliers are searched after
     * the activity.
     */
    public VerificaSenhaFoto(SQLiteDatabase db, Object atividade, Resposta resposta) {
        this.db = db;
        this.resposta = resposta;
        if (atividade instanceof Atividade) this.atividade = (Atividade) atividade;
        else if (atividade instanceof RoteiroRotina) this.roteiroRotina = (RoteiroRotina) atividade;
    }

    /**
     * verificarVencimento is passed unchanged to every DAO lookup.
     */
    public SenhaFoto verificar(boolean verificarVencimento) throws DAOException {
        SenhaFotoDAO senhaFotoDAO = new SenhaFotoDAO(db);


        if (atividade != null) {
            Familia familia = null;
            Fornecedor fornecedor = null;
            Grupo grupo = null;
            // A product takes precedence. If it exists but has no family, the activity's own
            // family, group and supplier are not consulted, and nothing is searched for the
            // activity.
            if (atividade.getProduto() != null) {
                if (atividade.getProduto().getFamilia() != null) {
                    familia = atividade.getProduto().getFamilia();
                    // Group and supplier come only through the family chain, and each is kept only
                    // when the level above it is present.
                    if (atividade.getProduto().getFamilia().getGrupo() != null) {
                        grupo = atividade.getProduto().getFamilia().getGrupo();
                        if (atividade.getProduto().getFamilia().getGrupo().getFornecedor() != null)
                            fornecedor = atividade.getProduto().getFamilia().getGrupo().getFornecedor();
                    }

                }
            } else if (atividade.getFamilia() != null) {
                // The family may have no group, in which case only the family is checked.
                familia = atividade.getFamilia();
                grupo = atividade.getFamilia().getGrupo();
                if (grupo != null) fornecedor = grupo.getFornecedor();
            } else if (atividade.getGrupo() != null) {
                // The group's supplier may be null here; it is checked before the supplier lookup.
                grupo = atividade.getGrupo();
                fornecedor = atividade.getGrupo().getFornecedor();
            } else if (atividade.getFornecedor() != null) {
                fornecedor = atividade.getFornecedor();
            }

            // Example: a product in family F, group G and supplier S tries F, then G, then S, and
            // returns at the first password found.
            if (familia != null) {
                SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorFamilia(familia, verificarVencimento, true);
                if (senhaFoto != null) return senhaFoto;
            }

            if (grupo != null) {
                SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorGrupo(grupo, verificarVencimento, true);
                if (senhaFoto != null) return senhaFoto;
            }

            if (fornecedor != null) {
                SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorFornecedor(fornecedor, verificarVencimento, true);
                if (senhaFoto != null) return senhaFoto;
            }
        }


        if (resposta != null) {
            // Each list is scanned in its own order and the first hit ends the search, so earlier
            // entries win over later ones.
            if (resposta.getFamilias() != null && resposta.getFamilias().size() > 0) {
                for (Familia familia : resposta.getFamilias()) {
                    SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorFamilia(familia, verificarVencimento, true);
                    if (senhaFoto != null) return senhaFoto;
                }
            }

            if (resposta.getGrupos() != null && resposta.getGrupos().size() > 0) {
                for (Grupo grupo : resposta.getGrupos()) {
                    SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorGrupo(grupo, verificarVencimento, true);
                    if (senhaFoto != null) return senhaFoto;
                }
            }

            if (resposta.getFornecedores() != null && resposta.getFornecedores().size() > 0) {
                for (Fornecedor fornecedor : resposta.getFornecedores()) {
                    SenhaFoto senhaFoto = senhaFotoDAO.pesquisarPorFornecedor(fornecedor, verificarVencimento, true);
                    if (senhaFoto != null) return senhaFoto;
                }
            }
        }


        // Reached when neither the activity nor the answer matched, or when both were absent.
        SenhaFoto paraTodos = senhaFotoDAO.pesquisarSenhaFotoParaTodos(verificarVencimento, true);
        if (paraTodos != null) return paraTodos;

        // Never null; an empty instance is returned when no lookup found a password.
        return new SenhaFoto();
    }

}
