package br.com.cylavo.promoter.utils;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

public class ColorUtils {

	/**
	 * Number of distinct ARGB values in the bitmap. FotoUtils reads 1 as a blank photo.
	 */
	public static int countColors(Bitmap bitmap) {
		int largura = bitmap.getWidth();
		int altura = bitmap.getHeight();
		int[] pixels = new int[largura * altura];
		bitmap.getPixels(pixels, 0, largura, 0, 0, largura, altura);
		Set<Integer> cores = new HashSet<>();
		for (int pixel : pixels) {
			cores.add(pixel);
		}
		return cores.size();
	}
}
