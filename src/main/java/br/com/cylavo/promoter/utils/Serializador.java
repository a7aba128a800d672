/*
 * Writes a Rastreamento as a Java-serialized file in the app's private files directory and reads
 * one back by file name.
 */
package br.com.cylavo.promoter.utils;

import android.content.Context;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.model.Rastreamento;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializador {

    private final Context context;

    public Serializador(Context context){
        this.context = context;
    }

    public void serializar(Rastreamento rastreamento) {
        try {
            File path = context.getFilesDir();
            // The name carries the record's timestamp down to the second, so two records in the
            // same second share a file and the later write replaces the earlier.
            File file = new File(path, "rastreamento-" + Utils.formatarDate(rastreamento.getDataHora(), "yyyyMMddHHmmss") + ".ser");
            FileOutputStream fout = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(rastreamento);
                oos.close();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Main.handleException(e);
        }
    }

    public Rastreamento deserializar(String arquivo){
        try {
            File path = context.getFilesDir();
            File file = new File(path, arquivo);
            FileInputStream fin = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fin);
                Rastreamento obj = (Rastreamento) ois.readObject();
                ois.close();
                return obj;
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Main.handleException(e);
        }
        // Null is returned on any failure, such as a missing file or content that is not a
        // Rastreamento.
        return null;
    }
}
