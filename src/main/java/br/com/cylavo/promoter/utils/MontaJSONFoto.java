/*
 * Builds the JSON object for one photo. montarJSON first has carregarDados load, through DAOs on
 * the shared database, the checklist executions, notification, material movement and expense tied
 * to the photo into fields. It then writes the photo's own values, then, depending on the photo's
 * type, the ids of its activity, checklist model, route, routine, category, notification, expense,
 * material or question, and finally the client id. Every preencher method writes into the one
 * jsonObject field, and a later put replaces an earlier value under the same key, so the call
 * order decides which id wins.
 */
package br.com.cylavo.promoter.utils;

import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.DespesaDAO;
import br.com.cylavo.promoter.dao.ExecucaoChecklistDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAvulsoDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistNotificacaoDAO;
import br.com.cylavo.promoter.dao.MovimentacaoMaterialDAO;
import br.com.cylavo.promoter.dao.NotificacaoDAO;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Despesa;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistNotificacao;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.SenhaFoto;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsonObject is created once per instance and never cleared, so a second montarJSON call on the
 * same instance writes into the object already returned.
 */
public class MontaJSONFoto {

	/**
	 * Handed to every DAO in carregarDados and to VerificaSenhaFoto in preencherAtividade.
	 */
	SQLiteDatabase db;
	JSONObject jsonObject = new JSONObject();
	Foto foto;

	/**
	 * These start as empty objects, but carregarDados replaces each one with the DAO result. That
	 * is why the preencher methods test them for null rather than relying on these initial values.
	 */
	ExecucaoChecklist execucaoChecklist = new ExecucaoChecklist();
	ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade = new ExecucaoModeloChecklistAtividade();
	ExecucaoModeloChecklistNotificacao execucaoModeloChecklistNotificacao = new ExecucaoModeloChecklistNotificacao();
	Notificacao notificacao = new Notificacao();
	MovimentacaoMaterial movimentacaoMaterial = new MovimentacaoMaterial();
	Despesa despesa = new Despesa();

	public MontaJSONFoto(SQLiteDatabase db, Foto foto) {
		this.db = db;
		this.foto = foto;
	}

	/**
	 * Returns the jsonObject field itself, not a copy. DAO, JSON and encoding errors propagate to
	 * the caller instead of yielding a partial object.
	 */
	public JSONObject montarJSON() throws JSONException, DAOException, UnsupportedEncodingException {
		// Must come first: preencherPergunta, preencherNotificacao, preencherDespesa,
		// preencherMaterialMerchandising, preencherCliente, preencherRoteiro and
		// preencherModeloChecklist read the fields it sets.
		carregarDados();
		
		if (foto.getNome() != null) {
			jsonObject.put("nomeFoto", foto.getNome());
		}
		// The tag and the promoter's texts under the keys of the server's photo.
		if (foto.getTagFoto() != null) {
			// The tag is nested as an object holding only its id, for example {"id": 7}, not as a
			// bare number.
			jsonObject.put("tagFoto", new JSONObject().put("id", foto.getTagFoto().getId()));
		}
		// These are put without a null check; with org.json a null value leaves the key absent
		// rather than writing JSON null.
		jsonObject.put("comentarioFoto", foto.getComentario());
		jsonObject.put("obsPromotor", foto.getObsPromotor());
		
		if (foto.getQtdCaixasAbertasCategoria() != null) {
			jsonObject.put("qtdCaixasAbertasCategoria", foto.getQtdCaixasAbertasCategoria());
		}
		
		// Same null rule as above: with no analysis the key reconhecimentoImagem is simply
		// missing.
		jsonObject.put("reconhecimentoImagem", foto.getAnaliseFoto());

		// Switching on an enum requires a non-null getTipo(); a null type throws
		// NullPointerException here. Types with no case add only the common fields above and the
		// client.
		switch (foto.getTipo()) {
		// RUPTURA differs from the ANTES/DEPOIS group only by also adding idModeloChecklist.
		case RUPTURA:
			preencherAtividade();
			preencherModeloChecklist();
			preencherRoteiro();
			preencherRotina();
			preencherRoteiroRotina();
			preencherCategoria();
			break;
		case ANTES:
		case DEPOIS:
		case PESQUISA_VALIDADE:
		case PESQUISA_PRECO:
			preencherAtividade();
			preencherRoteiro();
			preencherRotina();
			preencherRoteiroRotina();
			preencherCategoria();
			break;
		case CONCORRENCIA:
			preencherRoteiro();
			preencherRotina();
			preencherRoteiroRotina();
			break;
		case FACHADA:
			preencherRoteiro();
			break;
		case SAIDA_LOJA:
			preencherRoteiro();
			break;
		case NOTIFICACAO:
			preencherNotificacao();
			break;
		case DESPESA:
			preencherDespesa();
			break;
		case MATERIAL_MERCHANDISING:
			preencherMaterialMerchandising();
			break;
		// preencherPergunta runs before the other calls, so for a question photo any idProduto,
		// idFamilia, idGrupo or idFornecedor it writes is kept, since none of the later calls here
		// write those keys.
		case PERGUNTA:
			preencherPergunta();
			preencherModeloChecklist();
			preencherRoteiro();
			preencherRotina();
			preencherRoteiroRotina();
			break;
		}
		
		// Runs for every type, after the type-specific ids, because it reads the notification,
		// checklist executions and material movement loaded for the photo.
		preencherCliente();

		return jsonObject;
	}

	/**
	 * Each DAO is asked for the record linked to this photo with the flag true. Any result may be
	 * null, and the preencher methods handle each null separately.
	 */
	private void carregarDados() throws DAOException {
		ExecucaoChecklistDAO	 execucaoChecklistDAO = new ExecucaoChecklistDAO(db);
		ExecucaoModeloChecklistAtividadeDAO execucaoModeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
		new ExecucaoModeloChecklistAvulsoDAO(db);
		ExecucaoModeloChecklistNotificacaoDAO execucaoModeloChecklistNotificacaoDAO = new ExecucaoModeloChecklistNotificacaoDAO(db);
		NotificacaoDAO notificacaoDAO = new NotificacaoDAO(db);
		MovimentacaoMaterialDAO movimentacaoMaterialDAO = new MovimentacaoMaterialDAO(db);
		DespesaDAO despesaDAO = new DespesaDAO(db);
		
		
		execucaoChecklist = execucaoChecklistDAO.pesquisarPorFoto(foto, true);
		execucaoModeloChecklistAtividade = execucaoModeloChecklistAtividadeDAO.pesquisarPorFoto(foto, true);
		execucaoModeloChecklistNotificacao = execucaoModeloChecklistNotificacaoDAO.pesquisarPorFoto(foto, true);
		
		notificacao = notificacaoDAO.pesquisar(foto, true);
		movimentacaoMaterial = movimentacaoMaterialDAO.pesquisar(foto, true);
		despesa = despesaDAO.pesquisar(foto, true);
		
	}

	/**
	 * Writes nothing when no notification was found for the photo. Product and notification-type
	 * ids are added only when those links are set.
	 */
	private void preencherNotificacao() throws JSONException {
		if(notificacao!=null)
		{
			jsonObject.put("identificadorNotificacao", notificacao.getIdentificador());
			if(notificacao.getProduto() != null)
				jsonObject.put("idProduto", notificacao.getProduto().getId());
			if(notificacao.getTipoNotificacao()!=null)
				jsonObject.put("idTipoNotificacao",notificacao.getTipoNotificacao().getId());
		}	
	}
	
	private void preencherDespesa() throws JSONException {
		if(despesa!=null){
			// The expense date is sent as a compact string in the pattern yyyyMMddHHmmss, with no
			// separators.
			jsonObject.put("dataDespesa", Utils.formatarDate(despesa.getData(),"yyyyMMddHHmmss"));
		}
	}
	
	/**
	 * Only one execution is used, taken in this priority: checklist execution, then activity model
	 * execution, then notification model execution. The question found on that execution decides
	 * the answer handling at the end.
	 */
	private void preencherPergunta() throws JSONException {
		Pergunta pergunta = null;
		
		if (execucaoChecklist != null) {
			if (execucaoChecklist.getChecklist() != null) {
				jsonObject.put("idChecklist", execucaoChecklist.getChecklist().getId());
			}
			if (execucaoChecklist.getPergunta() != null) {
				pergunta = execucaoChecklist.getPergunta();
				jsonObject.put("idPergunta", execucaoChecklist.getPergunta().getId());
			}
			if (execucaoChecklist.getProduto() != null) {
				jsonObject.put("idProduto", execucaoChecklist.getProduto().getId());
			} 
			if (execucaoChecklist.getFamilia() != null) {
				jsonObject.put("idFamilia", execucaoChecklist.getFamilia().getId());
			}
			if (execucaoChecklist.getGrupo() != null) {
				jsonObject.put("idGrupo", execucaoChecklist.getGrupo().getId());
			}
			if (execucaoChecklist.getFornecedor() != null) {
				jsonObject.put("idFornecedor", execucaoChecklist.getFornecedor().getId());
			}			
			
		} else if (execucaoModeloChecklistAtividade != null) {
			if (execucaoModeloChecklistAtividade.getAtividade() != null) {
				jsonObject.put("idAtividade", execucaoModeloChecklistAtividade.getAtividade().getId());
			}
			if (execucaoModeloChecklistAtividade.getPergunta() != null) {
				pergunta = execucaoModeloChecklistAtividade.getPergunta();
				jsonObject.put("idPergunta", execucaoModeloChecklistAtividade.getPergunta().getId());
			}
			if (execucaoModeloChecklistAtividade.getProduto() != null) {
				jsonObject.put("idProduto", execucaoModeloChecklistAtividade.getProduto().getId());
			}
			if (execucaoModeloChecklistAtividade.getFamilia() != null) {
				jsonObject.put("idFamilia", execucaoModeloChecklistAtividade.getFamilia().getId());
			}
			if (execucaoModeloChecklistAtividade.getGrupo() != null) {
				jsonObject.put("idGrupo", execucaoModeloChecklistAtividade.getGrupo().getId());
			}
			if (execucaoModeloChecklistAtividade.getFornecedor() != null) {
				jsonObject.put("idFornecedor", execucaoModeloChecklistAtividade.getFornecedor().getId());
			}
		} else if (execucaoModeloChecklistNotificacao != null) {

			// The question here sits one level deeper, under the model's question link, so both
			// levels are checked before reading its id.
			if (execucaoModeloChecklistNotificacao.getModeloChecklistPergunta() != null
					&& execucaoModeloChecklistNotificacao.getModeloChecklistPergunta().getPergunta() != null) {
				pergunta = execucaoModeloChecklistNotificacao.getModeloChecklistPergunta().getPergunta();
				jsonObject.put("idPergunta", execucaoModeloChecklistNotificacao
						.getModeloChecklistPergunta().getPergunta().getId());
			}
			if (execucaoModeloChecklistNotificacao.getNotificacao() != null) {
				jsonObject.put("identificadorNotificacao", execucaoModeloChecklistNotificacao.getNotificacao().getIdentificador());
				if(execucaoModeloChecklistNotificacao.getNotificacao().getTipoNotificacao() != null)
					jsonObject.put("idTipoNotificacao",execucaoModeloChecklistNotificacao.getNotificacao().getTipoNotificacao().getId());
			}
			if (execucaoModeloChecklistNotificacao.getProduto() != null) {
				jsonObject.put("idProduto", execucaoModeloChecklistNotificacao.getProduto().getId());
			}
			if (execucaoModeloChecklistNotificacao.getFamilia() != null) {
				jsonObject.put("idFamilia", execucaoModeloChecklistNotificacao.getFamilia().getId());
			}
			if (execucaoModeloChecklistNotificacao.getGrupo() != null) {
				jsonObject.put("idGrupo", execucaoModeloChecklistNotificacao.getGrupo().getId());
			}
			if (execucaoModeloChecklistNotificacao.getFornecedor() != null) {
				jsonObject.put("idFornecedor", execucaoModeloChecklistNotificacao.getFornecedor().getId());
			}
		}	
		
		// When the question's answer is a product, family, group or supplier, the id is the text
		// before the first ';' in the same execution's valor. It overwrites the id written above.
		// For example, valor "42;X" splits into ["42","X"], giving idProduto 42. A valor that does
		// not start with a number throws NumberFormatException.
		if (pergunta != null) {
			// Other answer field types leave the ids from the links above unchanged.
			switch (pergunta.getTipoCampoResposta()) {
			case PRODUTO:
				if(execucaoChecklist!=null){
					Long id = Long.valueOf(execucaoChecklist.getValor().split("[;]")[0]);
					jsonObject.put("idProduto",id);
				}else if(execucaoModeloChecklistAtividade!=null){
					Long id = Long.valueOf(execucaoModeloChecklistAtividade.getValor().split("[;]")[0]);
					jsonObject.put("idProduto",id);
				}else if(execucaoModeloChecklistNotificacao!=null){
					Long id = Long.valueOf(execucaoModeloChecklistNotificacao.getValor().split("[;]")[0]);
					jsonObject.put("idProduto",id);
				}
				break;
			case FAMILIA:
				if (execucaoChecklist != null) {
					Long id = Long.valueOf(execucaoChecklist.getValor().split("[;]")[0]);
					jsonObject.put("idFamilia", id);				
				}else if(execucaoModeloChecklistAtividade!=null){
					Long id = Long.valueOf(execucaoModeloChecklistAtividade.getValor().split("[;]")[0]);
					jsonObject.put("idFamilia", id);
				}else if(execucaoModeloChecklistNotificacao!=null){
					Long id = Long.valueOf(execucaoModeloChecklistNotificacao.getValor().split("[;]")[0]);
					jsonObject.put("idFamilia",id);
				}
				
				break;
			case GRUPO:
				if (execucaoChecklist != null) {
					Long id = Long.valueOf(execucaoChecklist.getValor().split("[;]")[0]);
					jsonObject.put("idGrupo", id);				
				}else if(execucaoModeloChecklistAtividade!=null){
					Long id = Long.valueOf(execucaoModeloChecklistAtividade.getValor().split("[;]")[0]);
					jsonObject.put("idGrupo", id);
				}else if(execucaoModeloChecklistNotificacao!=null){
					Long id = Long.valueOf(execucaoModeloChecklistNotificacao.getValor().split("[;]")[0]);
					jsonObject.put("idGrupo",id);
				}
				
				
				break;
			case FORNECEDOR:
				if (execucaoChecklist != null) {
					Long id = Long.valueOf(execucaoChecklist.getValor().split("[;]")[0]);
					jsonObject.put("idFornecedor", id);				
				}else if(execucaoModeloChecklistAtividade!=null){
					Long id = Long.valueOf(execucaoModeloChecklistAtividade.getValor().split("[;]")[0]);
					jsonObject.put("idFornecedor", id);
				}else if(execucaoModeloChecklistNotificacao!=null){
					Long id = Long.valueOf(execucaoModeloChecklistNotificacao.getValor().split("[;]")[0]);
					jsonObject.put("idFornecedor",id);
				}
				
				break;					
			}	
		}		
	}
	
	/**
	 * Tried in order, first match wins: the photo's route, the route of its activity, then a
	 * source chosen by type. A photo whose route is set but has no client stops at the first
	 * branch and gets no idCliente, even if a later source has one.
	 */
	private void preencherCliente() throws JSONException {
		Cliente cliente = null;
		
		if (foto.getRoteiro() != null) {
			if(foto.getRoteiro().getCliente() != null) {
				cliente = foto.getRoteiro().getCliente();
			}
		} else if ((foto.getAtividade() != null) 
				&& (foto.getAtividade().getRoteiroRotina() != null)
				&& (foto.getAtividade().getRoteiroRotina().getRoteiro() != null)
				&& (foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente() != null)) {
			cliente = foto.getAtividade().getRoteiroRotina().getRoteiro().getCliente(); 
		} else if (Foto.TipoFoto.NOTIFICACAO.equals(foto.getTipo())
				&& (notificacao != null) && (notificacao.getCliente() != null)) {
			cliente = notificacao.getCliente();
		} else if (Foto.TipoFoto.PERGUNTA.equals(foto.getTipo())) {
			// Within question photos the priority is activity model execution, then notification
			// model execution, then checklist execution, which differs from the order used in
			// preencherPergunta.
			if ((execucaoModeloChecklistAtividade != null)
					&& (execucaoModeloChecklistAtividade.getAtividade() != null)
					&& (execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina() != null)
					&& (execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro() != null)
					&& (execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro().getCliente() != null)) {
				cliente = execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro().getCliente();
			} else if ((execucaoModeloChecklistNotificacao != null)
					&& (execucaoModeloChecklistNotificacao.getNotificacao() != null)
					&& (execucaoModeloChecklistNotificacao.getNotificacao().getCliente() != null)) {
				cliente = execucaoModeloChecklistNotificacao.getNotificacao().getCliente();
			} else if ((execucaoChecklist != null)
					&& (execucaoChecklist.getChecklist() != null)
					&& (execucaoChecklist.getChecklist().getRoteiro() != null)
					&& (execucaoChecklist.getChecklist().getRoteiro().getCliente() != null)) {
				cliente = execucaoChecklist.getChecklist().getRoteiro().getCliente();
			}
		} else if (Foto.TipoFoto.MATERIAL_MERCHANDISING.equals(foto.getTipo())) {
			if ((movimentacaoMaterial != null) && (movimentacaoMaterial.getCliente() != null)) {
				cliente = movimentacaoMaterial.getCliente();
			}
		}
		
		if (cliente != null) {
			jsonObject.put("idCliente", cliente.getId());
		}
	}

	/**
	 * Without an activity the method writes nothing, including no idSenhaFoto.
	 */
	private void preencherAtividade() throws JSONException, DAOException {
		Atividade atividade = foto.getAtividade();
		
		if (atividade == null) {
			return;
		}

		jsonObject.put("idAtividade", atividade.getId());
		

		// Only the most specific link is sent: product before family, group and supplier. An
		// activity with both a product and a family yields only idProduto.
		if (atividade.getProduto() != null) {
			jsonObject.put("idProduto", atividade.getProduto().getId());
		} else if (atividade.getFamilia() != null) {
			jsonObject.put("idFamilia", atividade.getFamilia().getId());
		} else if (atividade.getGrupo() != null) {
			jsonObject.put("idGrupo", atividade.getGrupo().getId());
		} else if (atividade.getFornecedor() != null) {
			jsonObject.put("idFornecedor", atividade.getFornecedor().getId());
		}
		
		// verificar(true) is expected to return an object, since getId is called on it directly.
		// idSenhaFoto is added only when that object carries an id.
		VerificaSenhaFoto verificaSenhaFoto = new VerificaSenhaFoto(db, atividade);
		SenhaFoto senhaFoto = verificaSenhaFoto.verificar(true);
		if (senhaFoto.getId() != null) {
			jsonObject.put("idSenhaFoto", senhaFoto.getId());
		}
	}
	
	private void preencherCategoria() throws JSONException {
		Categoria categoria = foto.getCategoria();
		
		if (categoria == null) {
			return;
		}
		
		jsonObject.put("idCategoria", categoria.getId());
	}
	
	/**
	 * Route sources in priority: the activity's route, the photo's own route, the checklist's
	 * route, then the activity model execution's route. That last source is used only when that
	 * route also has a client.
	 */
	private void preencherRoteiro() throws JSONException {
		Roteiro roteiro = null;

		if ((foto.getAtividade() != null) && (foto.getAtividade().getRoteiroRotina() != null) && (foto.getAtividade().getRoteiroRotina().getRoteiro() != null)) {
			roteiro = foto.getAtividade().getRoteiroRotina().getRoteiro();
		} else if (foto.getRoteiro() != null) {
			roteiro = foto.getRoteiro();
		} else if (execucaoChecklist != null && execucaoChecklist.getChecklist() != null && execucaoChecklist.getChecklist().getRoteiro() != null) {
			roteiro = execucaoChecklist.getChecklist().getRoteiro();
		} else if(execucaoModeloChecklistAtividade != null && execucaoModeloChecklistAtividade.getAtividade() != null 
					&& execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina() != null && execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro() != null 
					&& execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro().getCliente() != null){
			roteiro = execucaoModeloChecklistAtividade.getAtividade().getRoteiroRotina().getRoteiro();
		}


		if (roteiro != null) {
			jsonObject.put("idRoteiro", roteiro.getId());
		}
	}
	
	/**
	 * Nothing is written unless the activity, its route-routine link and the routine are all set.
	 */
	private void preencherRotina() throws JSONException {
		if ((foto.getAtividade() != null) && (foto.getAtividade().getRoteiroRotina() != null) && (foto.getAtividade().getRoteiroRotina().getRotina() != null)) {
			Rotina rotina = foto.getAtividade().getRoteiroRotina().getRotina();

			if (rotina != null) {
				jsonObject.put("idRotina", rotina.getId());
			}
		}
	}
	
	/**
	 * idRoteiroRotina comes only from the photo's activity, never from the checklist executions.
	 */
	private void preencherRoteiroRotina() throws JSONException {
		if ((foto.getAtividade() != null) && (foto.getAtividade().getRoteiroRotina() != null)) {
			RoteiroRotina roteiroRotina = foto.getAtividade().getRoteiroRotina();
			
			if (roteiroRotina != null) {
				jsonObject.put("idRoteiroRotina", roteiroRotina.getId());
			}
		}
	}
	
	/**
	 * The key is written exactly as idMaterialMechandising; any reader of this JSON depends on
	 * that spelling. The supplier id comes from the material, not from the movement.
	 */
	private void preencherMaterialMerchandising() throws JSONException {		
		if ((movimentacaoMaterial != null) && (movimentacaoMaterial.getMaterialMerchandising() != null)) {
			MaterialMerchandising materialMerchandising = movimentacaoMaterial.getMaterialMerchandising();
			
			if (materialMerchandising != null) {
				jsonObject.put("idMaterialMechandising", materialMerchandising.getId());
				
				if (materialMerchandising.getFornecedor() != null) {
					jsonObject.put("idFornecedor", materialMerchandising.getFornecedor().getId());
				}
			}
		}
	}
	
	/**
	 * An activity on the photo ends the search even when it has no checklist model, so the
	 * executions are consulted only for photos without an activity.
	 */
	private void preencherModeloChecklist() throws JSONException {
		
		if (foto.getAtividade() != null) {
			ModeloChecklist modeloChecklist = foto.getAtividade().getModeloChecklist();
			if (modeloChecklist != null) {
				jsonObject.put("idModeloChecklist", modeloChecklist.getId());
			}
		} else if (execucaoChecklist != null) {			
			if (execucaoChecklist.getChecklist() != null) {
				// Assumes a checklist linked to an execution always has a model, since
				// getModeloChecklist() is dereferenced without a check.
				jsonObject.put("idModeloChecklist",execucaoChecklist.getChecklist().getModeloChecklist().getId());
			}
		} else if(execucaoModeloChecklistNotificacao != null){
			// The model is reached through the question link of the notification model execution,
			// which is likewise assumed to hold a model.
			if(execucaoModeloChecklistNotificacao.getModeloChecklistPergunta() != null)
				jsonObject.put("idModeloChecklist",execucaoModeloChecklistNotificacao.getModeloChecklistPergunta().getModeloChecklist().getId());
		}
		
	}
	
}
