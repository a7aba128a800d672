/*
 * Models one day's time-clock record: the date, start of work, lunch out and back, end of work, an
 * optional break out and back, and a signed flag. It inherits its synchronized flag from
 * Sincronizavel. adicionarBatida fills the next empty slot in a fixed order and accepts each punch
 * only after more than five minutes since the previous mark. mesclar fills local gaps from another
 * record, and toJSON writes the letter-keyed form listed above it. Helper queries report lunch
 * status, completion and time worked since start.
 */
package br.com.cylavo.promoter.model;

import br.com.cylavo.promoter.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroPonto extends Sincronizavel implements Persistente<Integer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABELA = "registro_ponto";
	public static final String COL_ID = "_id";
	public static final String COL_DATA = "data";
	public static final String COL_INICIO_TRABALHO = "inicio_trabalho";
	public static final String COL_SAIDA_ALMOCO = "saida_almoco";
	public static final String COL_RETORNO_ALMOCO = "retorno_almoco";
	public static final String COL_FIM_TRABALHO = "fim_trabalho";
	public static final String COL_ASSINADO = "assinado";
	public static final String COL_SAIDA_INTERVALO = "saida_intervalo";
	public static final String COL_RETORNO_INTERVALO = "retorno_intervalo";

	public static final String[] COLUNAS = {
		COL_ID,
		COL_DATA,
		COL_INICIO_TRABALHO,
		COL_SAIDA_ALMOCO,
		COL_RETORNO_ALMOCO,
		COL_FIM_TRABALHO,
		COL_SAIDA_INTERVALO,
		COL_RETORNO_INTERVALO,
		"sincronizado",
		COL_ASSINADO,
	};
	
	/**
	 * sincronizado and assinado are NOT NULL, while every time slot is nullable TEXT. The script
	 * drops the table before recreating it.
	 */
	public static final String CREATE_TABLE = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(TABELA).append("; ")
		.append(" CREATE TABLE IF NOT EXISTS ").append(TABELA).append("(")
		.append(COL_ID).append(" INTEGER PRIMARY KEY, ")
		.append("sincronizado").append(" TINYINT NOT NULL, ")
		.append(COL_DATA).append(" TEXT NOT NULL, ")
		.append(COL_INICIO_TRABALHO).append(" TEXT, ")
		.append(COL_SAIDA_ALMOCO).append(" TEXT, ")
		.append(COL_RETORNO_ALMOCO).append(" TEXT, ")
		.append(COL_FIM_TRABALHO).append(" TEXT, ")
		.append(COL_SAIDA_INTERVALO).append(" TEXT, ")
		.append(COL_RETORNO_INTERVALO).append(" TEXT, ")
		.append(COL_ASSINADO).append(" TINYINT NOT NULL) ")
		.toString();
	
	private Integer id;
	private Date data;
	private Date inicioTrabalho;
	private Date saidaAlmoco;
	private Date retornoAlmoco;
	private Date fimTrabalho;
	/**
	 * Defaults to false because toJSON unboxes it at key "f".
	 */
	private Boolean assinado = false;
	private Date saidaIntervalo;
	private Date retornoIntervalo;
	/**
	 * This flag has no column and no JSON key, so it lives only in memory. When true, the next
	 * punch goes to the break-out slot, and recording that slot clears it again.
	 */
	private boolean saiuProIntervalo = false;
	
	public RegistroPonto() {	
	}

	public RegistroPonto(Integer id) {
		this.id = id;
	}
	

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getInicioTrabalho() {
		return inicioTrabalho;
	}

	public void setInicioTrabalho(Date inicioTrabalho) {
		this.inicioTrabalho = inicioTrabalho;
	}

	public Date getSaidaAlmoco() {
		return saidaAlmoco;
	}

	public void setSaidaAlmoco(Date saidaAlmoco) {
		this.saidaAlmoco = saidaAlmoco;
	}

	public Date getRetornoAlmoco() {
		return retornoAlmoco;
	}

	public void setRetornoAlmoco(Date retornoAlmoco) {
		this.retornoAlmoco = retornoAlmoco;
	}

	public Date getFimTrabalho() {
		return fimTrabalho;
	}

	public void setFimTrabalho(Date fimTrabalho) {
		this.fimTrabalho = fimTrabalho;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals a RegistroPonto.
		if (getClass() != obj.getClass())
			return false;
		RegistroPonto other = (RegistroPonto) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * True once more than five minutes have passed since the start of work. inicioTrabalho must be
	 * set, or Calendar.setTime throws NullPointerException.
	 */
	public boolean validarIntervaloMinimo() {
		return tempoMinimoRegistroPontoOk(this.getInicioTrabalho(), new Date());
	}
	
	/**
	 * The branches run in order, and only the first match acts. The first punch always becomes the
	 * start. Each later slot is accepted only if the clock read now is more than five minutes past
	 * the previous mark; otherwise the punch is silently dropped. For example, with a start at
	 * 08:00, a punch at 08:03 is ignored and one at 12:00 becomes lunch out. Every accepted punch
	 * clears the synchronized flag, and once the end is recorded, further calls change nothing.
	 */
	public void adicionarBatida(Date horaAtual) {
		if (inicioTrabalho == null) {
			inicioTrabalho = horaAtual;
			this.setSincronizado(false);
		} else if(saiuProIntervalo && saidaIntervalo == null) {
			// A break-out is allowed either before lunch, more than five minutes after the start,
			// or after lunch return, more than five minutes after the return. During lunch neither
			// condition holds, so the punch is dropped and the flag stays set, which also blocks
			// the lunch branches below.
			boolean registrarSaidaIntervalo = false;

			if(saidaAlmoco == null && tempoMinimoRegistroPontoOk(getInicioTrabalho(), new Date())) {
				registrarSaidaIntervalo = true;
			}
			if(retornoAlmoco != null && tempoMinimoRegistroPontoOk(getRetornoAlmoco(), new Date())) {
				registrarSaidaIntervalo = true;
			}

			if(registrarSaidaIntervalo) {
				saidaIntervalo = horaAtual;
				this.setSincronizado(false);
				saiuProIntervalo = false;
			}
		} else if((saidaIntervalo != null) && (retornoIntervalo == null)) {
			if(tempoMinimoRegistroPontoOk(getSaidaIntervalo(), new Date())) {
				retornoIntervalo = horaAtual;
				this.setSincronizado(false);
			}
		} else if (saidaAlmoco == null) {
			if (tempoMinimoRegistroPontoOk(this.getInicioTrabalho(), new Date())) {
				saidaAlmoco = horaAtual;
				this.setSincronizado(false);
			}
		} else if (retornoAlmoco == null) {
			if (tempoMinimoRegistroPontoOk(this.getSaidaAlmoco(), new Date())) {
				retornoAlmoco = horaAtual;
				this.setSincronizado(false);
			}
		} else if (fimTrabalho == null) {
			if (tempoMinimoRegistroPontoOk(this.getRetornoAlmoco(), new Date())) {
				fimTrabalho = horaAtual;
				this.setSincronizado(false);
			}
		} 
	}

	private boolean tempoMinimoRegistroPontoOk(Date inicio, Date fim) {
		Calendar calInicio = Calendar.getInstance();
		Calendar calFim = Calendar.getInstance();
		calInicio.setTime(inicio);
		calFim.setTime(fim);
		// Despite its name, this variable holds milliseconds. The limit is 5 * 60 * 1000 = 300000
		// ms, so a gap of exactly five minutes fails.
		long minutos = calFim.getTimeInMillis() - calInicio.getTimeInMillis();
		return minutos > (5 * 60 * 1000);
	}
	
	/**
	 * {"a": "yyyyMMdd" (data),
	 *  "b": "yyyyMMddHHmmss" (inicio),
	 *  "c": "yyyyMMddHHmmss" (saida almoco),
	 *  "d": "yyyyMMddHHmmss" (retorno almoco),
	 *  "e": "yyyyMMddHHmmss" (fim trabalho),
	 *  "f": "1|0" (assinado),
	 *  "g": "yyyyMMddHHmmss" (Saída Intervalo),
	 *  "h": "yyyyMMddHHmmss" (Retorno Intervalo)
	 *  }
	 */
	public JSONObject toJSON() throws JSONException {
		// Times use yyyyMMddHHmmss, and "a" keeps only the date part. Unlike the tracking model,
		// the signed flag "f" is sent as the string "1" or "0".
		JSONObject obj = new JSONObject();
		obj.put("a", Utils.formatarDate(getData(), "yyyyMMdd"));
		obj.put("b", Utils.formatarDate(getInicioTrabalho(), "yyyyMMddHHmmss"));
		obj.put("c", Utils.formatarDate(getSaidaAlmoco(), "yyyyMMddHHmmss"));
		obj.put("d", Utils.formatarDate(getRetornoAlmoco(), "yyyyMMddHHmmss"));
		obj.put("e", Utils.formatarDate(getFimTrabalho(), "yyyyMMddHHmmss"));
		obj.put("f", getAssinado() ? "1" : "0");
		obj.put("g", Utils.formatarDate(getSaidaIntervalo(), "yyyyMMddHHmmss"));
		obj.put("h", Utils.formatarDate(getRetornoIntervalo(), "yyyyMMddHHmmss"));
		return obj;
	}
	

	/**
	 * The id is always copied from the argument, even when it is null. Each of the six time slots
	 * takes the argument's value only when the local slot is empty, the argument is not
	 * synchronized and its slot is non-null. data, assinado and the break flag are never merged. A
	 * null argument leaves this record untouched.
	 */
	public void mesclar(RegistroPonto registroPonto) {
		if (registroPonto == null) {
			return;
		}
		
		this.id = registroPonto.id;
		
		if (usarDataHoraDoBanco(registroPonto.inicioTrabalho, this.inicioTrabalho, registroPonto.getSincronizado())) {
			this.inicioTrabalho = registroPonto.inicioTrabalho;
		}
		if (usarDataHoraDoBanco(registroPonto.saidaAlmoco, this.saidaAlmoco, registroPonto.getSincronizado())) {
			this.saidaAlmoco = registroPonto.saidaAlmoco;
		}
		if (usarDataHoraDoBanco(registroPonto.retornoAlmoco, this.retornoAlmoco, registroPonto.getSincronizado())) {
			this.retornoAlmoco = registroPonto.retornoAlmoco;
		}
		if (usarDataHoraDoBanco(registroPonto.fimTrabalho, this.fimTrabalho, registroPonto.getSincronizado())) {
			this.fimTrabalho = registroPonto.fimTrabalho;
		}
		if (usarDataHoraDoBanco(registroPonto.saidaIntervalo, this.saidaIntervalo, registroPonto.getSincronizado())) {
			this.saidaIntervalo = registroPonto.saidaIntervalo;
		}
		if (usarDataHoraDoBanco(registroPonto.retornoIntervalo, this.retornoIntervalo, registroPonto.getSincronizado())) {
			this.retornoIntervalo = registroPonto.retornoIntervalo;
		}
	}
	
	@Override
	public String toString() {
		// Omits the synchronized flag and the in-memory break flag.
		final StringBuffer sb = new StringBuffer("RegistroPonto{");
		sb.append("id=").append(id);
		sb.append(", data=").append(data);
		sb.append(", inicioTrabalho=").append(inicioTrabalho);
		sb.append(", saidaAlmoco=").append(saidaAlmoco);
		sb.append(", retornoAlmoco=").append(retornoAlmoco);
		sb.append(", fimTrabalho=").append(fimTrabalho);
		sb.append(", saidaIntervalo=").append(saidaIntervalo);
		sb.append(", retornoIntervalo=").append(retornoIntervalo);
		sb.append(", assinado=").append(assinado);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String criarCargaJSON() {
		return null;
	}

	/**
	 * Counts whole minutes since the start and truncates any seconds. For example, a difference of
	 * 9000000 ms gives 150 minutes and "02:30". Hours are not capped, so 1500 minutes gives
	 * "25:00".
	 */
	public String tempoTrabalhadoAntesDeRegistrarSaidaAlmoco() {
		if (getInicioTrabalho() == null) {
			return "00:00";
		}
		long diff = new Date().getTime() - getInicioTrabalho().getTime();
		long minutos = diff / (1000 * 60);
		long minutosResto = minutos % 60;
		long horas = minutos / 60;
		return String.format(Utils.getLocale(), "%02d:%02d", horas, minutosResto);
	}


	/**
	 * True between lunch out and lunch back, and only if work has started.
	 */
	public boolean estaEmHorarioDeAlmoco() {
		return (getInicioTrabalho() != null && getSaidaAlmoco() != null && getRetornoAlmoco() == null);
	}

	public boolean finalizouTrabalho() {
		boolean result = false;
		if (getInicioTrabalho() != null && getFimTrabalho() != null) {
			result = true;
		}
		return result;
	}


	public Boolean getAssinado() {
		return assinado;
	}


	public void setAssinado(Boolean assinado) {
		this.assinado = assinado;
	}
	
	public Date getSaidaIntervalo() {
		return saidaIntervalo;
	}
	
	public void setSaidaIntervalo(Date saidaIntervalo) {
		this.saidaIntervalo = saidaIntervalo;
	}

	public Date getRetornoIntervalo() {
		return retornoIntervalo;
	}
	
	public void setRetornoIntervalo(Date retornoIntervalo) {
		this.retornoIntervalo = retornoIntervalo;
	}
	
	public Boolean getSaiuProIntervalo() {
		return saiuProIntervalo;
	}
	
	public void setSaiuProIntervalo(Boolean saiuProIntervalo) {
		this.saiuProIntervalo = saiuProIntervalo;
	}
	
	/**
	 * Returns true only when the local value is null, the source record is unsynchronized and the
	 * source value is non-null. For example, with local null, sincronizado false and a non-null
	 * source, the result is true; if sincronizado is true, the result is false.
	 */
	private boolean usarDataHoraDoBanco(Date dataHoraBanco, Date dataHoraLocal, boolean sincronizado) {
		if (dataHoraLocal != null) {
			return false;
		}
		if (dataHoraLocal == null && sincronizado) {
			return false;
		}
		if (dataHoraBanco != null) {
			return true;
		}
		return false;
	}
}
