/*
 * Backs the new-notification screen: it loads clients, families, products, notification types and
 * today's records from DAOs over the shared db, and it validates and saves notifications built on
 * that screen. Every lookup catches its failure, passes it to Main.handleException, shows an error
 * dialog on the screen and returns an empty list, false or null. That lets the screen carry on
 * after a failed lookup. The three save methods validate first and gather every problem into one
 * warning dialog. Only then do they open a transaction with TransactionListener, and each ends any
 * open transaction in finally, so writes are committed only when setTransactionSuccessful was
 * reached.
 */
package br.com.cylavo.promoter.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.FamiliaDAO;
import br.com.cylavo.promoter.dao.FotoDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.dao.ProdutoDAO;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.dao.TipoNotificacaoDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.ui.MoneyTextWatcher;
import br.com.cylavo.promoter.ui.NotificacaoNovaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificacaoNovaUIHelper extends BaseUIHelper {
	private static final String TAG = NotificacaoNovaUIHelper.class.getName();

	/**
	 * Screen this helper serves. It is the context for strings, preferences and alert dialogs, and
	 * the save methods use it to find their input views.
	 */
	private final NotificacaoNovaUI notificacaoNovaUI;

	public NotificacaoNovaUIHelper(NotificacaoNovaUI notificacaoNovaUI) {
		super(notificacaoNovaUI);
		this.notificacaoNovaUI = notificacaoNovaUI;
	}

	public List<Cliente> getListaCliente() {
		try {
			ClienteDAO dao = new ClienteDAO(db);
			// Clients come back sorted by razao_social.
			return dao.listar(false, "razao_social");
		} catch (DAOException e) {
			Main.handleException(e);
			// The plural resource takes quantity 1 when Utils.isAgencia() is true and 2 otherwise,
			// so agencies get the singular wording.
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_clientes, Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<>();
		}
	}

	public List<Familia> getListaFamilia() {
		try {
			FamiliaDAO dao = new FamiliaDAO(db);
			return dao.listar(false, new String[]{"descricao"});
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<>();
		}
	}

	public List<Produto> getListaProduto() {
		try {
			ProdutoDAO dao = new ProdutoDAO(db);
			return dao.listar(false, new String[]{"descricao"});
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_familia, Utils.isAgencia() ? 1 : 2)) + " : " + e.getMessage(), null, null, null).show();
			return new ArrayList<>();
		}
	}

	public List<Notificacao> getListaNotificacaoKM() {
		try {
			NotificacaoDAO dao = new NotificacaoDAO(db);
			// Notifications for the current date whose type is id 1000, built from the id alone.
			return dao.listar(new Date(), new TipoNotificacao(1000), true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getString(R.string.str_notificacao)) + " : " + e.getMessage(), null, null, null).show();
			return new ArrayList<>();
		}
	}

	/**
	 * True when RegistroPontoDAO finds a record for today. Any exception, not just DAOException,
	 * is reported and read as false, so a failed lookup counts as no record.
	 */
	public boolean bateuInicioTrabalho() {
		try {
			RegistroPontoDAO dao = new RegistroPontoDAO(db);
			return dao.pesquisar(new Date(), true) != null;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_pesquisar_registro_ponto) + ": " + e.getMessage(), null, null, null).show();
			return false;
		}
	}

	public List<TipoNotificacao> getListaTipoNotificacao() {
		try {
			TipoNotificacaoDAO tipoNotificacaoDAO;
			// Read up front because the supervisor exception below applies only when this
			// preference equals "ipr".
			String unidade = Utils.getPreferencia(String.class, notificacaoNovaUI, "UNIDADE");

			// The list is restricted only when the unit may register KM without starting a route
			// and the USAR_REGISTRO_PONTO preference is on; otherwise all active types are
			// offered.
			if(Utils.podeRegistrarKmSemIniciarRoteiro(Promoter.UND) && Utils.getPreferencia(Boolean.class, notificacaoNovaUI, "USAR_REGISTRO_PONTO")) {
				String imei = Utils.getPreferencia(String.class, notificacaoNovaUI, "IMEI");

				PromotorDAO promotorDAO = new PromotorDAO(db);
				Promotor promotor = promotorDAO.listarPromotorPorImei(imei, true);

				// The full list is used when today has a record, or when the promoter found for
				// this device's IMEI is a supervisor in unit "ipr". bateuInicioTrabalho runs first
				// and shows its own dialog on failure. Example: no record today, a supervisor and
				// unit "ipr" give all active types.
				if(bateuInicioTrabalho() || (promotor != null && promotor.getTipoPromotor().getId().equals(TipoPromotor.SUPERVISOR.getId()) && ("ipr".equals(unidade)))) {
					tipoNotificacaoDAO = new TipoNotificacaoDAO(db);
					return tipoNotificacaoDAO.listarAtivos(false, "descricao");
				} else {
					// Sem início de trabalho, só o tipo de KM (1000) fica disponível
					tipoNotificacaoDAO = new TipoNotificacaoDAO(db);
					TipoNotificacao ultimoKm =  tipoNotificacaoDAO.pesquisar(1000, TipoNotificacao.COLUNAS, true);
					// If type 1000 is not found, control falls through to the empty list at the
					// end, so no types are offered.
					if(ultimoKm != null) {
						List<TipoNotificacao> tipoNotificacoes = new ArrayList<>();
						tipoNotificacoes.add(ultimoKm);
						return tipoNotificacoes;
					}
				}
			} else {
				tipoNotificacaoDAO = new TipoNotificacaoDAO(db);
				return tipoNotificacaoDAO.listarAtivos(false, "descricao");
			}
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getString(R.string.tipo_de_notificacao)) + ": " + e.getMessage(), null, null, null).show();
		}
		return new ArrayList<>();
	}

	/**
	 * Looks up one type by id and returns null after a DAO error, so callers must handle null.
	 */
	public TipoNotificacao getTipoNotificacao(Integer tipoNotificacao) {
		try {
			TipoNotificacaoDAO tipoNotificacaoDAO = new TipoNotificacaoDAO(db);
			return tipoNotificacaoDAO.pesquisar(tipoNotificacao, TipoNotificacao.COLUNAS, true);
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getString(R.string.tipo_de_notificacao)) + ": " + e.getMessage(), null, null, null).show();
			return null;
		}
	}

	public List<Notificacao> getListaRegistroPonto(Date data, TipoNotificacao tipoNotificacao) {
		try {
			NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
			// Notifications without photos for the given date and type, sorted by client name.
			return notificacaoDAO.listarSemFoto(data, tipoNotificacao, false, new String[]{"nome_cliente ASC"});
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_listar, notificacaoNovaUI.getString(R.string.str_registro_ponto)) + ": " + e.getMessage(), null, null, null).show();
			return new ArrayList<>();
		}
	}

	/**
	 * Validates the notification with rules that depend on its type id, then saves its photos and
	 * the notification in one transaction and closes the screen on success. All messages are
	 * gathered before the decision, so the user sees every missing field at once. Returns false if
	 * an exception is thrown; after a completed save attempt it returns whether every write
	 * succeeded.
	 */
	public boolean salvarNotificacao(Notificacao notificacao) {
        boolean salvo = false;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            EditText edtOutro = (EditText) notificacaoNovaUI.findViewById(R.id.notificacao_nova_ui_edt_comentario);
            Spinner tipoPonto = (Spinner) notificacaoNovaUI.findViewById(R.id.notificacao_nova_ui_sp_tipo_ponto);
            Spinner numeroCheckouts = (Spinner) notificacaoNovaUI.findViewById(R.id.notificacao_nova_ui_sp_numero_checkouts);

            // -1 means no type was selected. Since -1 is neither 8 nor 1000, it still triggers the
            // client and photo checks below, but not the comment check, which starts at 10.
            int tipoId = -1;
            String outro = edtOutro.getText().toString().trim();

            if(notificacao.getTipoNotificacao() != null) {
                tipoId = notificacao.getTipoNotificacao().getId();
            } else {
                stringBuilder.append(notificacaoNovaUI.getString(R.string.aviso_selecione_tipo_notificacao));
                stringBuilder.append("\n");
            }

			// For unit "sepac" and type 11, both spinners must leave their placeholder. A chosen
			// checkout count replaces the typed comment: it satisfies the comment rule for ids 10
			// and up, and it is later stored as the first photo's observation.
			if(Promoter.UND.equals("sepac") && tipoId == 11) {
				if(tipoPonto.getSelectedItem().toString().equals(notificacaoNovaUI.getString(R.string.selecione))) {
					stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_tipo_ponto));
					stringBuilder.append("\n");
				}

				if(numeroCheckouts.getSelectedItem().toString().equals(notificacaoNovaUI.getString(R.string.selecione))) {
					stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_numero_checkouts));
					stringBuilder.append("\n");
				} else {
					outro = numeroCheckouts.getSelectedItem().toString();
				}
			}

            // Types 8 and 1000 may have no client; type 8 is checked for a typed name and address
            // instead.
            if( tipoId != 8 && tipoId != 1000 && notificacao.getCliente() == null) {
                stringBuilder.append(notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_validacao_informar_cliente, Utils.isAgencia() ? 1 : 2));
                stringBuilder.append("\n");
            }

            // These ids need a product. Id 1 also needs the increased quantity, and id 6 needs the
            // identified value.
            if( tipoId == 1	||
                    tipoId == 2	||
                    tipoId == 4	||
                    tipoId == 5	||
                    tipoId == 6 ) {

                if(notificacao.getProduto() == null) {
                    stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_informar_produto));
                    stringBuilder.append("\n");
                }

                if(tipoId == 1 && notificacao.getQuantidadeProdutoAumentado() == null) {
                    stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_informar_qtd_produto_aumentado));
                    stringBuilder.append("\n");
                }

                if(tipoId == 6 && notificacao.getValorProdutoIdentificado() == null) {
                    stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_informar_valor_produto_identificado));
                    stringBuilder.append("\n");
                }
            }

            if(tipoId == 3 && (notificacao.getFamilias() == null || notificacao.getFamilias().isEmpty())) {
                stringBuilder.append(notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_validacao_informar_familia, Utils.isAgencia() ? 1 : 2));
                stringBuilder.append("\n");
            }

            // A non-empty comment is required for ids 7 and 9 and for every id from 10 up, which
            // includes 11 and 1000. Example: id 12 with a blank comment box adds the comment
            // warning.
            if( ((tipoId == 7 || tipoId == 9) || tipoId >= 10) && outro.length() == 0) {
                stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_informar_comentario));
                stringBuilder.append("\n");
            }

            if(tipoId == 8 && ((notificacao.getNomeCliente() == null || notificacao.getNomeCliente().length() == 0) || (notificacao.getEnderecoCliente() == null || notificacao.getEnderecoCliente().length() == 0) ) ) {
                stringBuilder.append(notificacaoNovaUI.getResources().getQuantityString(R.plurals.descricao_validacao_informar_nome_endereco_cliente, Utils.isAgencia() ? 1 : 2));
                stringBuilder.append("\n");
            }

            // Os tipos 1 e 2 exigem duas fotos (antes e depois)
            if(tipoId == 1 || tipoId == 2) {
				if (notificacao.getFotos() == null || notificacao.getFotos().isEmpty()) {
					stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_tirar_foto_notificacao));
					stringBuilder.append("\n");
				} else if (notificacao.getFotos().size() < 2) {
					stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_tirar_foto_depois));
					stringBuilder.append("\n");
				}
			} else {
				// Every other type needs at least one photo, so once validation passes,
				// getFotos().get(0) below is always present.
				if (notificacao.getFotos() == null || notificacao.getFotos().isEmpty()) {
					stringBuilder.append(notificacaoNovaUI.getString(R.string.validacao_tirar_foto_notificacao));
					stringBuilder.append("\n");
				}
            }

            // Any message blocks the save: the warning is shown and nothing is written.
            if(stringBuilder.length() > 0) {
                UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.AVISO, stringBuilder.toString(), null, null, null).show();
                return true;
            } else {
				// The chosen point type is kept in the client address field.
				if(Promoter.UND.equals("sepac") && tipoId == 11 && !tipoPonto.getSelectedItem().toString().equals(notificacaoNovaUI.getString(R.string.selecione))) {
					notificacao.setEnderecoCliente(tipoPonto.getSelectedItem().toString());
				}

                // The comment, or the checkout count for sepac type 11, goes on the first photo
                // only.
                if(outro.length() > 0) {
                    notificacao.getFotos().get(0).setObsPromotor(outro);
                }

                // Type 8 drops the client reference; the typed name and address describe the place
                // instead.
                if(notificacao.getTipoNotificacao().getId() == 8) {
                    notificacao.setCliente(null);
                }

                // The writes below share one transaction. It is committed only if
                // setTransactionSuccessful runs; otherwise the finally block ends it without
                // committing.
                db.beginTransactionWithListener(TransactionListener.getInstance());

                FotoDAO fotoDAO = new FotoDAO(db);
                File file1 = new File(notificacao.getFotos().get(0).getPath());

				NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);

                // The first photo counts only if its file is on disk and the DAO saves it.
                if (file1.exists() && fotoDAO.salvar(notificacao.getFotos().get(0))) {
                    salvo = true;
                }

                // The second photo is handled only when the list holds exactly two. A missing file
                // or a failed save clears salvo, even if the first photo worked.
                if (notificacao.getFotos().size() == 2) {
                    File file2 = new File(notificacao.getFotos().get(1).getPath());

                    if (!file2.exists() || !fotoDAO.salvar(notificacao.getFotos().get(1))) {
                        salvo = false;
                    }
                }

                // The notification is saved even after a photo failed. That write is then
                // discarded with the rest, because the transaction is not marked successful.
                if (!notificacaoDAO.salvar(notificacao)) {
                    salvo = false;
                }

                // On failure the screen stays open with an error dialog. On success the
                // transaction is marked and the screen finishes, and the commit happens in
                // finally.
                if(!salvo) {
                    UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_salvar_notificacao), null, null, null).show();
                } else {
                    db.setTransactionSuccessful();
                    notificacaoNovaUI.finish();
                }
            }
        } catch (Exception e) {
            // Exceptions are only passed to Main.handleException, with no dialog, and the method
            // returns false; finally still ends an open transaction.
            Main.handleException(new PromoterException(notificacaoNovaUI.getString(R.string.erro_salvar, notificacaoNovaUI.getString(R.string.notificacao)), e));
            return false;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return salvo;
    }

	/**
	 * Only a type is required. Returns true when the notification was saved.
	 */
	public boolean salvarRegistroPonto(Notificacao notificacao) {
		// A validation failure, a DAO refusal and an exception each return false, and the last two
		// also show an error dialog. Only a completed save reaches the true at the end.
		try {
			StringBuilder stringBuilder = new StringBuilder();

			if (notificacao.getTipoNotificacao() == null) {
				stringBuilder.append(notificacaoNovaUI.getString(R.string.aviso_selecione_tipo_notificacao));
				stringBuilder.append("\n");
			}

			if (stringBuilder.length() > 0) {
				UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.AVISO, stringBuilder.toString(), null, null, null).show();
				return false;
			} else {
				// setTransactionSuccessful is reached only if salvar returns true. The early
				// return leaves it unset, so finally ends the transaction without committing.
				db.beginTransactionWithListener(TransactionListener.getInstance());
				NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
				if (!notificacaoDAO.salvar(notificacao)) {
					UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_salvar_notificacao), null, null, null).show();
					return false;
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_salvar_notificacao) + ": " + e.getMessage(), null, null, null).show();
			Main.handleException(new PromoterException(notificacaoNovaUI.getString(R.string.erro_salvar_notificacao), e));
			return false;
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

		return true;
	}

    /**
     * Saves the notification with the number parsed from the comment box stored in its client
     * address field. When passagemZerada is set, a value of 0 adds a warning and makes the
     * notificacao_nova_ui_check_passagem_zerada checkbox visible; when it is false, zero passes.
     */
    public boolean salvarPassagemOnibus(Notificacao notificacao, boolean passagemZerada) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            EditText edtOutro = (EditText) notificacaoNovaUI.findViewById(R.id.notificacao_nova_ui_edt_comentario);

            // This trimmed text is overwritten by the later setEnderecoCliente call, so only the
            // parsed number is kept.
            notificacao.setEnderecoCliente(edtOutro.getText().toString().trim());

            if(notificacao.getTipoNotificacao() == null) {
                stringBuilder.append(notificacaoNovaUI.getString(R.string.aviso_selecione_tipo_notificacao));
                stringBuilder.append("\n");
            }

            // The stored text is String.valueOf of this double; for example, 12.5 becomes "12.5"
            // and 0 becomes "0.0".
            double valor = MoneyTextWatcher.getValorDouble(edtOutro);

            if(passagemZerada && valor == 0) {
                stringBuilder.append(notificacaoNovaUI.getString(R.string.erro_valor_menor_zero));
                stringBuilder.append("\n");
                CheckBox checkBox = (CheckBox) notificacaoNovaUI.findViewById(R.id.notificacao_nova_ui_check_passagem_zerada);
                checkBox.setVisibility(View.VISIBLE);
            }

            notificacao.setEnderecoCliente(String.valueOf(valor));

            if (stringBuilder.length() > 0) {
                UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.AVISO, stringBuilder.toString(), null, null, null).show();
                return false;
            } else {
                // Same commit pattern as salvarRegistroPonto: a failed salvar returns before
                // setTransactionSuccessful, so finally ends the transaction uncommitted.
                db.beginTransactionWithListener(TransactionListener.getInstance());
                NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
                if (!notificacaoDAO.salvar(notificacao)) {
                    UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_salvar_notificacao), null, null, null).show();
                    return false;
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            UIUtils.createAlertDialog(notificacaoNovaUI, TipoAlerta.ERRO, notificacaoNovaUI.getString(R.string.erro_salvar_notificacao) + ": " + e.getMessage(), null, null, null).show();
            Main.handleException(new PromoterException(notificacaoNovaUI.getString(R.string.erro_salvar_notificacao), e));
            return false;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return true;
    }
}
