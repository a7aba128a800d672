/*
 * Turns each record of an activity load into an Atividade. The caller first calls existeCarga(),
 * which takes the next record and splits it on "|" into cargaStr. getAtividade() then reads that
 * record's columns by fixed position, and getIdCarga() picks the column that identifies the
 * record. Columns from position 12 on are read only when the record is long enough, so shorter
 * layouts still parse. Any failure while reading is rethrown as a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloPesquisaPreco;
import br.com.cylavo.promoter.model.ModeloPesquisaValidade;
import br.com.cylavo.promoter.model.NotaFiscal;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.utils.Utils;

public class LeitorCargaAtividade extends LeitorCarga {
	
	/**
	 * Column positions in the pipe-split record. Positions 0 and 1, the operation and the id, come
	 * from the base class.
	 */
	private static final int ROTEIRO_ROTINA = 2;
	private static final int TIPO_ATIVIDADE = 3;
	private static final int DESCRICAO = 4;
	private static final int ESTOQUE = 5;
	private static final int PRODUTO = 6;
	private static final int FAMILIA = 7;
	private static final int GRUPO = 8;
	private static final int FORNECEDOR = 9;
	private static final int CONCORRENTE = 10;
	private static final int MODELO_CHECKLIST = 11;
	private static final int QUANTIDADE_MINIMA_EXECUCAO_SEMANA = 12;
	private static final int MODELO_PESQUISA_PRECO = 13;
	private static final int MODELO_PESQUISA_VALIDADE = 14;
	private static final int QUANTIDADE_MINIMA_EXECUCAO_POR_REDE = 15;
	private static final int NOTA_FISCAL = 16;
	private static final int FREQ_QTD_MINIMA_EXECUCAO = 17;
	private static final int DATA_PRIMEIRA_ATIVIDADE = 18;
	private static final int SHARE_DESEJADO = 19;
	private static final int SHARE_INFORMADO = 20;
	private static final int TOTAL_GONDOLA = 21;
	/**
	 * After the share fields. getIdCarga() uses it only when versaoCarga is neither 2.3 nor 2.4.
	 */
	private static final int ID_CARGA = 22;
	private final boolean cargaAntiga;
	
	public LeitorCargaAtividade(String carga){
		// "00" is stored as this reader's tipoCarga in the base class.
		super(carga, "00");
		this.cargaAntiga = false;
	
	}
	
	/**
	 * Reads the record selected by the last existeCarga() call. If that call was never made,
	 * cargaStr is null and the failure surfaces as a PromoterException.
	 */
	public Atividade getAtividade() throws PromoterException {
		try {
			Atividade atividade = new Atividade();
			atividade.setId(Long.parseLong(getValor(ID)));
			RoteiroRotina rotina = new RoteiroRotina();
			rotina.setId(Integer.parseInt(getValor(ROTEIRO_ROTINA)));
			atividade.setRoteiroRotina(rotina);
			
			TipoAtividade tipoAtividade = new TipoAtividade();
			tipoAtividade.setId(Integer.parseInt(getValor(TIPO_ATIVIDADE)));
			atividade.setTipoAtividade(tipoAtividade);
			
			atividade.setExecutado(Boolean.FALSE);
			
			// The description is kept only for activity types 6, 7 and 11. Other types leave it
			// unset even when the column has text.
			if( tipoAtividade.getId().intValue() == 6
					|| tipoAtividade.getId().intValue() == 7
					|| tipoAtividade.getId().intValue() == 11){
				atividade.setDescricaoAtividade(getValor(DESCRICAO));
			}
			
			// Every loaded activity starts with estoque TRUE, status NAO_ENVIADO and executado
			// FALSE, whatever the record holds.
			atividade.setEstoque(Boolean.TRUE);
			atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);
			
			String produto = getValor(PRODUTO);
			String familia = getValor(FAMILIA);
			String grupo = getValor(GRUPO);
			String fornecedor = getValor(FORNECEDOR);
			String modeloChecklist = getValor(MODELO_CHECKLIST);
			
			// Only the first non-null of produto, familia, grupo and fornecedor is attached. For
			// example, produto "null" and familia "12" gives a Familia with id 12, and the grupo
			// and fornecedor columns are ignored. An empty string is not null, so it reaches
			// parseInt and fails.
			if(produto != null){
				Produto p = new Produto();
				p.setId(Integer.parseInt(produto));
				atividade.setProduto(p);
			}else
			if(familia != null){
				Familia f = new Familia();
				f.setId(Integer.parseInt(familia));
				atividade.setFamilia(f);
			}else
			if(grupo != null){
				Grupo g = new Grupo();
				g.setId(Integer.parseInt(grupo));
				atividade.setGrupo(g);
			}else
			if(fornecedor != null){
				Fornecedor f = new Fornecedor();
				f.setId(Integer.parseInt(fornecedor));
				atividade.setFornecedor(f);
			}
			
			if(modeloChecklist != null){
				// Atividade com Checklist
				ModeloChecklist modelo = new ModeloChecklist();
				modelo.setId(Integer.parseInt(modeloChecklist));
				atividade.setModeloChecklist(modelo);
			}
			
			// String.split drops trailing empty strings, so a record can be shorter than the
			// layout. Each optional column is read only when its index exists. A record with 13
			// fields has index 12, so this first guard passes. Unlike the model columns, a "null"
			// here is not skipped: parseInt fails and the whole record is rejected.
			if(cargaStr.length > QUANTIDADE_MINIMA_EXECUCAO_SEMANA){
				String quantidadeMinimaExecucaoSemana = getValor(QUANTIDADE_MINIMA_EXECUCAO_SEMANA);
				atividade.setQuantidadeMinimaExecucaoSemana(Integer.parseInt(quantidadeMinimaExecucaoSemana));
			}
			
			if(cargaStr.length > MODELO_PESQUISA_PRECO){
				String modeloPesqPreco = getValor(MODELO_PESQUISA_PRECO);
				if(modeloPesqPreco != null){
					ModeloPesquisaPreco modelo = new ModeloPesquisaPreco();
					modelo.setId(Integer.parseInt(modeloPesqPreco));
					atividade.setModeloPesquisaPreco(modelo);
				}
			}
			
			if(cargaStr.length > MODELO_PESQUISA_VALIDADE){
				String modeloPesqValid = getValor(MODELO_PESQUISA_VALIDADE);
				if(modeloPesqValid != null){
					ModeloPesquisaValidade modelo = new ModeloPesquisaValidade();
					modelo.setId(Integer.parseInt(modeloPesqValid));
					atividade.setModeloPesquisaValidade(modelo);
				}
			}
			
			if(cargaStr.length > QUANTIDADE_MINIMA_EXECUCAO_POR_REDE){
				// Only the exact text "1" gives true. Any other value, including "null", gives
				// false.
				boolean b = "1".equals(getValor(QUANTIDADE_MINIMA_EXECUCAO_POR_REDE));
				atividade.setQuantidadeMinimaExecucaoPorRede(b);
			}
			
			if(cargaStr.length > NOTA_FISCAL){
				String notaFiscal = getValor(NOTA_FISCAL);
				if(notaFiscal != null){
					NotaFiscal nt = new NotaFiscal();
					nt.setId(Integer.parseInt(notaFiscal));
					atividade.setNotaFiscal(nt);
				}
			}
			
			if(cargaStr.length > FREQ_QTD_MINIMA_EXECUCAO){
				atividade.setFrequenciaQuantidadeMinimaExecucao(getValor(FREQ_QTD_MINIMA_EXECUCAO));
			}
			
			if(cargaStr.length > DATA_PRIMEIRA_ATIVIDADE){
				// The value is parsed with the pattern "yyyy-MM-dd", for example "2020-03-01".
				atividade.setDataPrimeiraAtividade(Utils.parseDate(getValor(DATA_PRIMEIRA_ATIVIDADE), "yyyy-MM-dd"));
			}
			
			if(cargaStr.length > SHARE_DESEJADO){
				// A "null" column leaves the share as null instead of failing. For example, "12.5"
				// becomes 12.5.
				Double d = getValor(SHARE_DESEJADO) != null ? Double.valueOf(getValor(SHARE_DESEJADO)) : null;
				atividade.setShareDesejado(d);
			}
			
			if(cargaStr.length > SHARE_INFORMADO){
				Double d = getValor(SHARE_INFORMADO) != null ? Double.valueOf(getValor(SHARE_INFORMADO)) : null;
				atividade.setShareInformado(d);
			}
			
			if(cargaStr.length > TOTAL_GONDOLA){
				Double d = getValor(TOTAL_GONDOLA) != null ? Double.valueOf(getValor(TOTAL_GONDOLA)) : null;
				atividade.setTotalGondola(d);
			}
			
			atividade.setAparelho(Boolean.FALSE);
			
			return atividade;
		} catch (Exception e) {
			// Any failure is reported with the original exception's text appended to the message.
			// This includes a bad number and an index beyond a short record below position 12.
			throw new PromoterException("Erro ao ler carga da Atividade. " + e);
		}
	}

	@Override
	public String getIdCarga() {
		// For operations D and AT, the key is the rotina column at position 2, not the id column.
		// For example, "D|5|40" returns "40".
		if( getOperacao().equals("D") || getOperacao().equals("AT")){
			return getValor(ROTEIRO_ROTINA);
		}
		// The id column moves with the layout version: 2.3 reads index 17, 2.4 reads 18, otherwise
		// 22. These are exact double comparisons.
		if(versaoCarga == 2.3){
			return getValor(FREQ_QTD_MINIMA_EXECUCAO);
		}
		if(versaoCarga == 2.4){
			return getValor(DATA_PRIMEIRA_ATIVIDADE);
		}
		return getValor(ID_CARGA);
	}
}
