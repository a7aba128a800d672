/*
 * Declares a Runnable whose run method does nothing, plus a private helper that reads an
 * InputStream to its end and returns the bytes as a String.
 */
package br.com.cylavo.promoter.thread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThreadEnviaImagem implements Runnable {
	
	private static final String TAG = ThreadEnviaImagem.class.getName();
	
	private String lerRetorno(InputStream is) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[1024];
		
		while (true) {
			
			int len = is.read(buffer);
			if (len <= 0)
				break;
			baos.write(buffer, 0, len);
			
		}
		
		// Decodes the bytes with the platform default charset.
		return baos.toString();

	}
	
	@Override
	public void run() {
	}
	
}
