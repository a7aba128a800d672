/*
 * Contract for records holding a MotivoRuptura, a description, a yes/no flag and a photo file,
 * able to create an Atividade for a given RoteiroRotina.
 */
package br.com.cylavo.promoter.model;

import java.io.File;

public interface Ruptura extends Persistente<Integer> {

	public MotivoRuptura getMotivoRuptura();
	public void setMotivoRuptura(MotivoRuptura motivoRuptura);
	public String getDescricao();
	public boolean estaComRuptura();
	public void setEstaComRuptura(boolean estaComRuptura);
	public File getFotoRuptura();
	public void setFotoRuptura(File fotoRuptura);

	public Atividade criarAtividadeDeRuptura(RoteiroRotina roteiroRotina);

}
