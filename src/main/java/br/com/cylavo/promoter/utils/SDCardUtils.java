/*
 * Builds external-storage locations for the app's per-unit file repository and measures storage
 * space. On Android Q and newer the root comes from getExternalDir, the app's external files
 * folder. Older versions use Environment.getExternalStorageDirectory. Most paths take the form
 * root/repositorio/<UNIDADE preference>/…, so they follow whatever unit is currently stored in
 * preferences. Some getters create their folder with mkdirs while others only build the path, so
 * callers of the latter must create it themselves. The space methods report megabytes, and
 * isMontado checks that external storage is mounted.
 */
package br.com.cylavo.promoter.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Executavel;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;

public class SDCardUtils {

	private static final String TAG = SDCardUtils.class.getName();
	private final static String repositorio = "repositorio";

	/**
	 * Only the last folder level is created with mkdir, so filepath's parent folders must already
	 * exist. The returned file itself is not created.
	 */
	public static File getSdCardFile(String filepath, String fileimage) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File sdCard = getExternalDir();
			File dataDir = new File(sdCard, filepath);
			if (!dataDir.exists()) {
				dataDir.mkdir();
			}
			return new File(dataDir, fileimage);
		}else{
			File sdCard = Environment.getExternalStorageDirectory();
			File dataDir = new File(sdCard, filepath);
			if (!dataDir.exists()) {
				dataDir.mkdir();
			}
			return new File(dataDir, fileimage);
		}
	}

	/**
	 * Returns the first non-null entry of getExternalFilesDirs; entries can be null when a storage
	 * volume is unavailable.
	 */
	private static File getExternalDir(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File dirs[] = Main.getInstance().getExternalFilesDirs(null);
			// retorna o primeiro diretório disponível
			for (File dir : dirs) {
				if (dir == null) continue;
				dir.getPath().contains("emulated");
				return dir;
			}
			return Main.getInstance().getExternalFilesDirs(null)[0];
		}else{
			return Environment.getExternalStorageDirectory();
		}
	}

	/**
	 * With unit "ABC", a Roteiro with id 12 maps to root/repositorio/ABC/12. An Atividade with id
	 * 5 in that route maps to root/repositorio/ABC/12/5. A RoteiroRotina maps to its route's
	 * folder, and any other type gets null. No folder is created.
	 */
	public static File getRepositorio(Executavel executavel) {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			if(executavel instanceof Roteiro){
				Roteiro roteiro = (Roteiro) executavel;
				return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + roteiro.getId());
			}
			if(executavel instanceof Atividade){
				Atividade atividade = (Atividade) executavel;
				return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + atividade.getRoteiroRotina().getRoteiro().getId() + File.separator + atividade.getId());
			}
		}else{
			if(executavel instanceof Roteiro){
				Roteiro roteiro = (Roteiro) executavel;
				return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + roteiro.getId());
			}
			if(executavel instanceof Atividade){
				Atividade atividade = (Atividade) executavel;
				return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + atividade.getRoteiroRotina().getRoteiro().getId() + File.separator + atividade.getId());
			}
		}
		if(executavel instanceof RoteiroRotina){
			RoteiroRotina rotina = (RoteiroRotina) executavel;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + rotina.getRoteiro().getId());
			}else{
				return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + rotina.getRoteiro().getId());
			}
		}
		return null;
	}
	
	/**
	 * try-with-resources closes all three streams even when reading fails. Data is copied in
	 * 1024-byte chunks until read returns -1, and newFile is overwritten if it exists.
	 */
	public static void decompressGzipFile(String gzipFile, String newFile) throws IOException {
		try (FileInputStream fis = new FileInputStream(gzipFile);
			 GZIPInputStream gis = new GZIPInputStream(fis);
			 FileOutputStream fos = new FileOutputStream(newFile)) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = gis.read(buffer)) != -1){
				fos.write(buffer, 0, len);
			}
		}
	}

	/**
	 * Only builds the path; the notificacao folder is not created here.
	 */
	public static File getRepositorioNotificacao() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "notificacao");
		}else{
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "notificacao");
		}
	}

	/**
	 * mkdirs also creates missing parent folders such as repositorio/<unit>.
	 */
	public static File getRepositorioMaterialMerchandising() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File file = new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "material_merchandising");
			if (!file.exists()) file.mkdirs();
			return file;
		}else{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "material_merchandising");
			if (!file.exists()) file.mkdirs();
			return file;
		}
	}

	public static File getRepositorioModeloChecklist() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File file = new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "modelo_checklist");
			if (!file.exists()) file.mkdirs();
			return file;
		}else{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "modelo_checklist");
			if (!file.exists()) file.mkdirs();
			return file;
		}
	}

	/**
	 * Only builds the path; the despesa folder is not created here.
	 */
	public static File getRepositorioDespesa() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "despesa");
		}else{
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "despesa");
		}
	}

	public static File getRepositorioAnexo() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File file = new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "anexo_mensagem");
			if (!file.exists()) file.mkdirs();
			return file;
		}else{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "anexo_mensagem");
			if (!file.exists()) file.mkdirs();
			return file;
		}
	}
	
	/**
	 * Unlike the other folders, this path has no repositorio segment: root/<unit>/error. It is not
	 * created.
	 */
	public static File getPastaError() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new File(getExternalDir().getAbsolutePath() + File.separator + und + File.separator + "error");
		}else{
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + und + File.separator + "error");
		}
	}
	
	public static File getPastaAnexoMensagem() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// File drops the doubled and trailing separators, so this names the same folder as
			// getRepositorioAnexo but never creates it.
			return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "/anexo_mensagem/");
		}else{
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und + File.separator + "/anexo_mensagem/");
		}
	}
	
	/**
	 * Root folder for the current unit; espacoRepositorio measures everything under it.
	 */
	public static File getRepositorio() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new File(getExternalDir().getAbsolutePath() + File.separator + repositorio + File.separator + und);
		}else{
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + repositorio + File.separator + und);
		}
	}
	
	public static double espacoTotal(){
		double espaco = 0D;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File root = getExternalDir();
			// A missing storage root yields 0 instead of a StatFs call.
			if (!root.exists()) return espaco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			// Casting the block count to long before multiplying keeps the byte count from
			// overflowing int. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000
			// bytes, or 3906.25 MB after the final division.
			espaco = (double) ((long) statFs.getBlockCount() * statFs.getBlockSize());
		}else{
			File root = Environment.getExternalStorageDirectory();
			if (!root.exists()) return espaco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			espaco = (double) ((long) statFs.getBlockCount() * statFs.getBlockSize());
		}
		return espaco / (1024D * 1024D);
	}
	
	public static double espacoLivre(){
		double espaco = 0D;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File root = getExternalDir();
			if (!root.exists()) return espaco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			// Available blocks count only the space free to ordinary apps, so this can be smaller
			// than total minus used on disk.
			espaco = (double) ((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
		}else{
			File root = Environment.getExternalStorageDirectory();
			if (!root.exists()) return espaco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			espaco = (double) ((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
		}
		return espaco / (1024D * 1024D);
	}
	
	public static double espacoUsado(){
		double esapco = 0D;
		double esapcoLivre = 0D;
		double espacoTotal = 0D;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File root = getExternalDir();
			if (!root.exists()) return esapco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			// Here the division by 1048576 happens in long arithmetic before the double cast, so
			// each figure is cut to whole MB. For example, 3906.25 MB becomes 3906, and the result
			// is the difference of two whole numbers.
			espacoTotal = (double) ((long) statFs.getBlockCount() * statFs.getBlockSize() / 1048576L);
			esapcoLivre = (double) ((long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576L);
		}else{
			File root = Environment.getExternalStorageDirectory();
			if (!root.exists()) return esapco;
			StatFs statFs = new StatFs(root.getAbsolutePath());
			espacoTotal = (double) ((long) statFs.getBlockCount() * statFs.getBlockSize() / 1048576L);
			esapcoLivre = (double) ((long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576L);
		}
		return (espacoTotal - esapcoLivre);
	}
	
	public static double espacoRepositorio(){
		double espaco = 0D;
		File repositorio = getRepositorio();
		if (repositorio.exists()) {
			// sizeOfDirectory sums file sizes recursively in bytes. A repository folder that does
			// not exist reports 0.
			espaco = FileUtils.sizeOfDirectory(repositorio);
			espaco = espaco / (1024D * 1024D);
		}
		return espaco;
	}

	/**
	 * Returns only .jpg files, matched case-insensitively, that sit directly in the executable's
	 * folder, ignoring subfolders. The result is null rather than an empty array when the folder
	 * is missing, cannot be listed, or holds no photos.
	 */
	public static File[] listarFotos(final Executavel executavel) {
		File dir = getRepositorio(executavel);
		if (!dir.exists()){
			return null;
		}
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.isDirectory() && file.getName().toLowerCase(Utils.getLocale()).endsWith(".jpg");
			}
		});
		if(files == null || files.length == 0){
			return null;
		}else{
			return files;
		}
	}
	
	public static boolean isMontado() {
		String estado = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; states such as read-only mounted or removed are reported
		// through handleException and return false.
		if(Environment.MEDIA_MOUNTED.equals(estado)){
			return true;
		}
		Main.handleException(new PromoterException("Cartão SD com problema."));
		return false;
	}
	
}
