/*
 * Composes the caption text stamped on photos from the parts the user enabled in preferences:
 * client identity, product family, category, and the promoter's name. The name is looked up in the
 * local database by the device identifier stored under IMEI. Lines are joined with \n, the same
 * separator reduzirFoto splits captions on.
 */
package br.com.cylavo.promoter.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;

public class GeraTextoMarcaDagua {

    private final Context context;
    private final PromoterDatabaseHelper helper;

    public GeraTextoMarcaDagua(Context context) {
        this.context = context;
        this.helper = PromoterDatabaseHelper.getInstance(this.context);
    }

    /**
     * The category goes on the same line as the family after " - ", or straight after the client
     * if no family is included. When the client is left out but the family is included, the text
     * starts with a newline, which gives an empty first caption line. A null cliente, familia or
     * categoria is simply skipped.
     */
    public String gerar(Cliente cliente, Familia familia, Categoria categoria) throws DAOException {

        boolean incluirCliente = Utils.getPreferencia(Boolean.class, context, "MARCA_DAGUA_CLIENTE");
        boolean incluirFamilia = Utils.getPreferencia(Boolean.class, context, "MARCA_DAGUA_FAMILIA");
        boolean incluirCategoria = Utils.getPreferencia(Boolean.class, context, "MARCA_DAGUA_CATEGORIA");
        boolean incluirPromoter = Utils.getPreferencia(Boolean.class, context, "MARCA_DAGUA_PROMOTOR");

        StringBuilder textoMarcaDagua = new StringBuilder();
        if (incluirCliente && cliente != null) {
            textoMarcaDagua.append(cliente.getCpfCnpjComFantasiaOuRazaoSocial());
        }
        if (incluirFamilia && familia != null) {
            textoMarcaDagua.append("\n").append(familia.getDescricao());
        }
        if (incluirCategoria && categoria != null) {
            textoMarcaDagua.append(" - ").append(categoria.getDescricao());
        }
        if (incluirPromoter) {
            SQLiteDatabase databaseRead = helper.getWritableDatabase();
            PromotorDAO promotorDAO = new PromotorDAO(databaseRead);
            String nome = promotorDAO.listarPromotorPorImei(Utils.getPreferencia(String.class, context, "IMEI"), false).getNome();
            textoMarcaDagua.append("\n").append(nome);
        }

        // Sem nenhum dado selecionado nao ha texto de marca d'agua
        return textoMarcaDagua.length() == 0 ? null : textoMarcaDagua.toString();
    }

}
