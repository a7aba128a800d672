/*
 * Builds a Produto from a split record in which id, description, family id and code are required
 * and every later field is optional. Each optional field is read inside its own try block, so a
 * missing or malformed value falls back to a default instead of rejecting the product. Only
 * failures in the required fields reach the outer catch, which wraps the cause in a
 * PromoterException. getIdCarga returns null.
 */
package br.com.cylavo.promoter.leitor;

import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Produto;

public class LeitorCargaProduto extends LeitorCarga {

    private static final int DESCRICAO = 2;
    private static final int EMBALAGEM = 3;
    private static final int FAMILIA = 4;
    private static final int CODIGO = 5;
    private static final int RUPTURA = 6;
    private static final int PRECO_MINIMO = 7;
    private static final int PRECO_MAXIMO = 8;
    private static final int PRECO_SUGERIDO_VENDA = 9;
    private static final int CODIGO_BARRAS = 10;
    private static final int FOTO = 11;
    private static final int PERCENTUAL_DESVIO_PRECO_MAXIMO = 12;
    private static final int PERCENTUAL_DESVIO_PRECO_MAXIMO_CONCORRENTE = 13;
    private static final int CODIGO_PRODUTO = 14;
    private static final int CATEGORIA = 15;

    public LeitorCargaProduto(String cargaStr) {
        super(cargaStr, "08");
    }

    public Produto getProduto() throws PromoterException {
        try {
            Produto produto = new Produto();
            produto.setId(Integer.parseInt(getValor(1)));
            produto.setDescricao(getValor(DESCRICAO));
            produto.setFamilia(new Familia(Integer.parseInt(getValor(FAMILIA))));
            produto.setCodigo(getValor(CODIGO));

            // Any failure here, including a missing field, leaves the product without rupture; a
            // nonzero number such as "2" sets it.
            try {
                produto.setRuptura(Integer.parseInt(getValor(RUPTURA)) == 0 ? false : true);
            } catch (Exception e) {
                produto.setRuptura(false);
            }
            // Prices fall back to 0 when absent or not a number, e.g. "abc" gives 0.0.
            try {
                produto.setPrecoMinimo(Double.parseDouble(getValor(PRECO_MINIMO)));
            } catch (Exception e) {
                produto.setPrecoMinimo(0D);
            }
            try {
                produto.setPrecoMaximo(Double.parseDouble(getValor(PRECO_MAXIMO)));
            } catch (Exception e) {
                produto.setPrecoMaximo(0D);
            }
            // From position 9 onward the length guard skips absent fields entirely, leaving the
            // setter uncalled rather than applying the fallback.
            if (cargaStr.length > 9) {
                try {
                    produto.setPrecoSugeridoVenda(Double.parseDouble(getValor(PRECO_SUGERIDO_VENDA)));
                } catch (Exception e) {
                    produto.setPrecoSugeridoVenda(0D);
                }
            }
            if (cargaStr.length > 10) {
                try {
                    produto.setCodigoBarras(getValor(CODIGO_BARRAS));
                } catch (Exception e) {
                    produto.setCodigoBarras(null);
                }
            }
            if (cargaStr.length > 11) {
                try {
                    produto.setFoto(getValor(FOTO));
                } catch (Exception e) {
                    produto.setFoto(null);
                }
            }
            if (cargaStr.length > 12) {
                try {
                    // Deviation percentages default to 100 when unreadable, not 0 like the prices.
                    produto.setPercentualPrecoMaximo(Double.parseDouble(getValor(PERCENTUAL_DESVIO_PRECO_MAXIMO)));
                } catch (Exception e) {
                    produto.setPercentualPrecoMaximo(100D);
                }
            }
            if (cargaStr.length > 13) {
                try {
                    produto.setPercentualPrecoMaximoConcorrente(Double.parseDouble(getValor(PERCENTUAL_DESVIO_PRECO_MAXIMO_CONCORRENTE)));
                } catch (Exception e) {
                    produto.setPercentualPrecoMaximoConcorrente(100D);
                }
            }
            if (cargaStr.length > 14) {
                try {
                    // Position 14 fills the client code of the product.
                    produto.setCodigoCliente(getValor(CODIGO_PRODUTO));
                } catch (Exception e) {
                    produto.setCodigoCliente(null);
                }
            }
            if (cargaStr.length > 15 ) {
                try {
                    // A category is linked by id only; an unparsable id clears it to null.
                    produto.setCategoria(new Categoria( Integer.parseInt(getValor(CATEGORIA))));
                } catch (Exception e) {
                    produto.setCategoria(null);
                }
            }
            return produto;
        } catch (Exception e) {
            // Unlike most readers, the original exception is passed as the cause rather than
            // appended to the message.
            throw new PromoterException("Erro ao ler carga do Produto. ", e);
        }
    }

    @Override
    public String getIdCarga() {
        return null;
    }
}
