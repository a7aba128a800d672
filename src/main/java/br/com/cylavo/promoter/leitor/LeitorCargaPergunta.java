/*
 * Builds a Pergunta from a split record. Id, description, answer field type and mandatory flag are
 * required, while mask, photo flag and file path are read only when the record reaches positions 5
 * to 7. Any failure, including an unknown type name, becomes a PromoterException.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Pergunta;

public class LeitorCargaPergunta extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int TIPO_CAMPO_RESPOSTA = 3;
    private static final int OBRIGATORIO = 4;
    private static final int MASCARA = 5;
    private static final int FOTO = 6;
    private static final int CAMINHO_ARQUIVO = 7;
    

    private static final int ID_CARGA = 8;

    public LeitorCargaPergunta(String cargaStr) {
        super(cargaStr, "29");
    }

    public Pergunta getPergunta() throws PromoterException {
        try {
            Pergunta pergunta = new Pergunta();
            pergunta.setId(Integer.parseInt(getValor(1)));
            pergunta.setDescricao(getValor(DESCRICAO));
            // valueOf needs the exact constant name of Pergunta.TipoCampoResposta; any other text
            // throws and rejects the record.
            pergunta.setTipoCampoResposta(Pergunta.TipoCampoResposta.valueOf(getValor(TIPO_CAMPO_RESPOSTA)));
            // Unlike the "1" checks in other readers, every value except "0" counts as true here,
            // so "1", "S" or "" all make the question mandatory.
            pergunta.setObrigatorio(getValor(OBRIGATORIO).equals("0") ? false : true);
            if (cargaStr.length > 5) {
                pergunta.setMascara(getValor(MASCARA));
            }
            if (cargaStr.length > 6) {
                // Same rule for the photo flag: anything but "0" requires a photo.
                pergunta.setFoto(getValor(FOTO).equals("0") ? false : true);
            }
            if (cargaStr.length > 7) {
                pergunta.setCaminhoArquivo(getValor(CAMINHO_ARQUIVO));
            }
            return pergunta;
        } catch (Exception e) {
            throw new PromoterException("Erro ao ler carga de Pergunta. " + e);
        }
    }

    @Override
    public String getIdCarga() {
        if (getOperacao().equals("D") || getOperacao().equals("AT")) {
            return getValor(DESCRICAO);
        } else {
            return getValor(ID_CARGA);
        }
    }
}
