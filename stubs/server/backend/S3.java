// Stands in for Amazon S3: org.gaul:s3proxy on 127.0.0.1 at the backend's port + 1, over a transient
// (in-memory) jclouds blob store, accepting the keys of empresas.json "s3" (the ones UtilService/37
// hands out), with each company's bucket and the objects under data/s3/<bucket>/.
package backend;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

class S3 {

	private final BlobStoreContext contexto;
	private final S3Proxy proxy;

	S3(int porta, String chaveAcesso, String chaveSecreta) throws Exception {
		contexto = ContextBuilder.newBuilder("transient").credentials("backend", "backend").build(BlobStoreContext.class);
		proxy = S3Proxy.builder()
				.blobStore(contexto.getBlobStore())
				.endpoint(URI.create("http://127.0.0.1:" + porta))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, chaveAcesso, chaveSecreta)
				.build();
		proxy.start();
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
	}

	/** Empties the store, then creates the buckets and puts the objects of data/s3. */
	void carregar(Dados dados) throws IOException {
		BlobStore loja = contexto.getBlobStore();
		for (StorageMetadata balde : loja.list()) {
			loja.deleteContainer(balde.getName());
		}
		for (String unidade : dados.empresas.getAsJsonObject("empresas").keySet()) {
			loja.createContainerInLocation(null, dados.empresas.getAsJsonObject("empresas").getAsJsonObject(unidade).get("bucketname").getAsString());
		}
		Path pasta = new File(dados.pasta, "s3").toPath();
		if (Files.isDirectory(pasta)) {
			try (Stream<Path> arquivos = Files.walk(pasta)) {
				for (Path arquivo : (Iterable<Path>) arquivos.filter(Files::isRegularFile)::iterator) {
					Path relativo = pasta.relativize(arquivo);
					String balde = relativo.getName(0).toString();
					// Each first-level folder under data/s3 becomes a bucket, created here even if
					// no company in empresas.json names it; the rest of the file's path, with
					// backslashes turned to slashes, is the object key, so data/s3/b/x/y.jpg
					// becomes key x/y.jpg in bucket b.
					loja.createContainerInLocation(null, balde);
					loja.putBlob(balde, loja.blobBuilder(relativo.subpath(1, relativo.getNameCount()).toString().replace('\\', '/'))
							.payload(arquivo.toFile()).build());
				}
			}
		}
	}

	/** "bucket/key" of every object. */
	List<String> chaves() {
		List<String> chaves = new ArrayList<>();
		BlobStore loja = contexto.getBlobStore();
		for (StorageMetadata balde : loja.list()) {
			for (StorageMetadata objeto : loja.list(balde.getName(), ListContainerOptions.Builder.recursive())) {
				if (objeto.getType() == org.jclouds.blobstore.domain.StorageType.BLOB) {
					chaves.add(balde.getName() + "/" + objeto.getName());
				}
			}
		}
		return chaves;
	}

	/** The object's bytes, or null. */
	byte[] ler(String balde, String chave) throws IOException {
		Blob blob = contexto.getBlobStore().getBlob(balde, chave);
		if (blob == null) {
			return null;
		}
		try (InputStream entrada = blob.getPayload().openStream()) {
			return entrada.readAllBytes();
		}
	}

	void parar() throws Exception {
		proxy.stop();
		contexto.close();
	}
}
