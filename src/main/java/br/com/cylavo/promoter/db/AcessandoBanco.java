package br.com.cylavo.promoter.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Registra quem está usando o banco no momento, permitindo consultar se há algum uso em andamento
 */
public class AcessandoBanco {

    private static AcessandoBanco sInstance;
    /**
     * Static, so every instance shares one record. A tag added twice stays in use until it is
     * released twice, because remove drops only one occurrence.
     */
    private final static List<String> usando = new ArrayList<>();

    public static AcessandoBanco getInstance(){
        if (sInstance == null) {
            sInstance = new AcessandoBanco();
        }

        return sInstance;
    }

    public void usar(String tag) {
        usando.add(tag);
    }

    public void liberar(String tag) {
        usando.remove(tag);
    }

    /**
     * True while any tag has been registered and not yet released.
     */
    public boolean emUso() {
        return usando.size() > 0;
    }
}
