/*
 * Static helpers shared across the app: per-unit preference storage, date and number formatting,
 * Brazilian document checks, device and installed-app inspection, zip handling, and S3 upload and
 * URL signing. Many helpers key their behaviour on the unit code, read either from the static UND
 * field or from the UNIDADE preference. getPreferencia and putPreferencia send keys other than
 * UNIDADE (and, on reads, EMPRESAS) to a per-unit preferences file once UNIDADE is stored, so
 * UNIDADE must be written before unit-specific keys. The S3 helpers build a fresh client from
 * stored credentials, redirect it through apontarS3, take the bucket from getBucketName and prefix
 * keys with the unit code when BUCKETUNICO is set. The update-check helpers share one JSON
 * preference, VERSAO_APK_S3, whose keys "0", "1" and "2" hold a flag, a limit date and a version.
 */
package br.com.cylavo.promoter.utils;

import static br.com.cylavo.promoter.Promoter.UND;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.content.FileProvider;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.ui.AlertaDataAutomaticaDesativada;
import br.com.cylavo.promoter.ui.AtualizacaoUI;
import br.com.cylavo.promoterandroid.R;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.util.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class Utils {
	/**
	 * Key in the device's default SharedPreferences, not in the PROMOTER files, read and written
	 * only by setRequestingLocationUpdates and requestingLocationUpdates.
	 */
	public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

	private static final String TAG = Utils.class.getName();
	public static final String WORKER_SERVICE = "Worker-Service";

    public static final String WORKER_LOCATION = "Worker-Location";

    /**
     * A new pt-BR Locale on each call; the date helpers use it so parsing and formatting follow
     * Brazilian conventions regardless of the device locale.
     */
    public static Locale getLocale() {
		return new Locale("pt", "BR");
	}

	/**
	 * Returns null both for null input and for any parse failure, so callers cannot tell the two
	 * apart. A new SimpleDateFormat is built per call and it parses leniently by default, so an
	 * out-of-range day rolls into the next month instead of failing.
	 */
	public static synchronized Date parseDate(String dataStr, String pattern) {
		Date data = null;
		if (dataStr == null) {
			return data;
		}
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(pattern,
					getLocale());
			data = formatter.parse(dataStr);
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public static boolean isGrupoTriunfante(){
		// Exact, case-sensitive comparison of the static unit code against a fixed list of codes;
		// an upper-case variant of any code does not match.
		return UND.equals("abc") ||
				UND.equals("api2") ||
				UND.equals("tba") ||
				UND.equals("tca") ||
				UND.equals("tbl2") ||
				UND.equals("tcg") ||
				UND.equals("tcv") ||
				UND.equals("triunfante") ||
				UND.equals("tsj") ||
				UND.equals("mtcg");
	}
	public static boolean isUsadoParaTeste(){
		// Same exact-match style as isGrupoTriunfante, against a separate list of codes.
		return UND.equals("pro") || UND.equals("tradepro-web") || UND.equals("agencia") || UND.equals("distribuidor");
	}

	/**
	 * Reads the UNIDADE preference rather than UND, which may not be loaded yet when a receiver
	 * starts the process.
	 */
	public static boolean unidadePreenchida() {
		// getPreferencia returns an empty string for a missing String key, so an absent UNIDADE
		// gives false here.
		return !getPreferencia(String.class, Main.getAppContext(), "UNIDADE").isEmpty();
	}

	/**
	 * Returns null for a null date; otherwise formats with the given pattern in pt-BR, for example
	 * pattern "dd/MM/yyyy" gives day, month and four-digit year separated by slashes.
	 */
	public static synchronized String formatarDate(Date data, String pattern) {
		String data_format = null;
		if (data == null) {
			return data_format;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, getLocale());
		data_format = formatter.format(data);
		return data_format;
	}

	public static long tempoEmMinutos(Date de, Date ate) {
		long tempo = 0;
		// Order of the arguments does not matter because of Math.abs, and the integer divisions
		// truncate: 90 seconds apart gives 1, 59 seconds gives 0.
		tempo = Math.abs(ate.getTime() - de.getTime()) / 1000 / 60;
		return tempo;
	}

	/**
	 * Uses Locale.US so the decimal separator is always a dot, with grouping off and exactly
	 * decimais fraction digits: 1234.5 with 2 decimals gives "1234.50", never "1.234,50". Null
	 * input returns null.
	 */
	public static synchronized String formatarDouble(Double valor, int decimais) {
		String valorFormat = null;
		if (valor == null) {
			return valorFormat;
		}
		NumberFormat num = NumberFormat.getInstance(Locale.US);
		num.setGroupingUsed(false);
		num.setMaximumFractionDigits(decimais);
		num.setMinimumFractionDigits(decimais);
		valorFormat = num.format(valor);
		return valorFormat;
	}

	/**
	 * Midnight at the start of the given day in the device's default time zone; diasEntre relies
	 * on it to compare whole days.
	 */
	public static Date getInicio(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Last second of the given day (23:59:59.000) in the default time zone; the update-limit check
     * compares two of these values so only the calendar day matters.
     */
    public static Date getFinal(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				return true;
			}
			return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Walks every interface and address in enumeration order and returns the first IPv4 address
	 * that is not loopback, or null when none exists or the interface list cannot be read. The
	 * context argument is not used.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

    public static int getNivelBateria(Context context) {
        int emp = 50;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast just returns its latest
        // Intent, so nothing has to be unregistered afterwards.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // When the broadcast lacks level or scale the method reports 50 rather than failing.
        if (level == -1 || scale == -1) {
            return emp;
        }
        // Scales to a percentage and truncates: level 45 of scale 100 gives 45, level 3 of scale 5
        // gives 60.
        return (int) (((double) level / (double) scale) * 100.0);
    }

    /**
     * Depth-first recursive delete: children are removed before their directory because
     * File.delete fails on a non-empty directory. A path that does not exist is ignored, and
     * failed deletes are not reported.
     */
    public static void apagarDiretorio(String path) {
        if (path == null) throw new IllegalArgumentException("O caminho não pode ser nulo.");
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                String[] files = f.list();
                if (files != null) {
                    for (String file : files) {
                        Utils.apagarDiretorio(path + "/" + file);
                    }
                    f.delete();
                } else {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
    }

    public static String getAutenticacao(Context context) throws Exception {
        // The key is spelled "AUTORIZATION" and must match wherever the value is stored; the log
        // line masks the value.
        String auth = Utils.getPreferencia(String.class, context, "AUTORIZATION");
        PromoterLog.log(context, "Authorization: ***");
        return auth;
    }

	public static boolean isPromoterServiceRunning(Context context) {
		ActivityManager manager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by fully qualified class name of PromoterService among the services
		// ActivityManager reports as running.
		for (ActivityManager.RunningServiceInfo service :
				manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PromoterService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

    @SuppressWarnings("unchecked")
	public static <T> T getPreferencia(Class<T> classe, Context context, String chave) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("PROMOTER", Context.MODE_PRIVATE);
            String und = preferences.getString("UNIDADE", "");
            if (!und.isEmpty()) {
                if (!chave.equals("UNIDADE") && !chave.equals("EMPRESAS")) {
                    preferences = context.getSharedPreferences("PROMOTER" + "_" + und, Context.MODE_PRIVATE);
                }
            }
            if (Integer.class.isAssignableFrom(classe)) {
                return (T) (Integer) preferences.getInt(chave, 1);
            } else if (Boolean.class.isAssignableFrom(classe)) {
                return (T) (Boolean) preferences.getBoolean(chave, false);
            } else if (Float.class.isAssignableFrom(classe)) {
                return (T) (Float) preferences.getFloat(chave, 0.0f);
            } else if (Long.class.isAssignableFrom(classe)) {
                return (T) (Long) preferences.getLong(chave, 1);
            } else if (String.class.isAssignableFrom(classe)) {
                return (T) preferences.getString(chave, "");
            } else if (Set.class.isAssignableFrom(classe)) {
                return (T) preferences.getStringSet(chave, new TreeSet<String>());
            }
            // This throw sits inside the try, so the caller sees it wrapped once more by the catch
            // below.
            throw new IllegalArgumentException("Tipo de Retorno inválido.");
        } catch (Exception e) {
            throw new IllegalArgumentException("Erro ao recuperar preferência", e);
        }
    }

    /**
     * Routing mirrors getPreferencia except that EMPRESAS is not excluded here; EMPRESAS is
     * written through the same editor, which stays on the base file because it is only touched
     * when the key is UNIDADE. Writes use commit, so they are synchronous. Set values are not
     * supported and raise IllegalArgumentException.
     */
    public static <T> void putPreferencia(Class<T> classe, Context context, String chave, T valor) {
        SharedPreferences preferences = context.getSharedPreferences("PROMOTER", Context.MODE_PRIVATE);
        // The unit is read before this write, so writing UNIDADE itself always lands in the base
        // file where getPreferencia looks for it.
        String und = preferences.getString("UNIDADE", "");
        if (!und.isEmpty()) {
            if (!chave.equals("UNIDADE")) {
                preferences = context.getSharedPreferences("PROMOTER" + "_" + und, Context.MODE_PRIVATE);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (Integer.class.isAssignableFrom(classe)) {
            editor.putInt(chave, (Integer) valor).commit();
        } else if (Boolean.class.isAssignableFrom(classe)) {
            editor.putBoolean(chave, (Boolean) valor).commit();
        } else if (Float.class.isAssignableFrom(classe)) {
            editor.putFloat(chave, (Float) valor).commit();
        } else if (Long.class.isAssignableFrom(classe)) {
            editor.putLong(chave, (Long) valor).commit();
        } else if (String.class.isAssignableFrom(classe)) {
            editor.putString(chave, (String) valor).commit();
        } else {
            throw new IllegalArgumentException("Tipo de classe inválido.");
        }
        if (chave.equals("UNIDADE")) {
            // Copies into a new TreeSet because the set returned by getStringSet must not be
            // modified in place; sorted order also keeps the stored set ordered.
            Set<String> empresas = new TreeSet<String>(preferences.getStringSet("EMPRESAS", new TreeSet<String>()));
            if (empresas == null || empresas.isEmpty()) {
                empresas = new TreeSet<String>();
            }
            // Each stored unit is added upper-cased with the default locale, so storing "abc" and
            // later "ABC" leaves a single entry "ABC".
            empresas.add(((String) valor).toUpperCase(Locale.getDefault()));
            editor.putStringSet("EMPRESAS", empresas).commit();
        }
		if ("MENSAGEM_PUSH".equals(chave)) {
			Log.i(TAG, "PREF_MENSAGEM_PUSH: " + valor);
		}
    }

	public static boolean isExecutandoAplicacaoEmPrimeiroPlano(Context context) {
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task reported is checked, and the answer is whether its base activity
		// belongs to this package.
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if (tasksInfo != null && tasksInfo.size() > 0) {
			ComponentName baseActivity = tasksInfo.get(0).baseActivity;
			return baseActivity.getPackageName().equals(packageName);
		}
		return false;
	}

	/**
	 * With association false a package must equal an entry exactly; with association true a
	 * substring match is enough, so the entry "fake" matches any package name containing it.
	 * Returns on the first match across all installed applications.
	 */
	public static boolean isAppInstalado(Context context, List<String> appsPackages, boolean association) {
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			for (String appPackage : appsPackages) {
				if (association && packageInfo.packageName.contains(appPackage)) {
					return true;
				} else if(packageInfo.packageName.equals(appPackage)){
					return true;
				}
			}
		}
		return false;
	}


	public static boolean isAppMock(Context context){
		return false;
	}

	public static StringBuilder appsProibidos(Context context) {
		StringBuilder appsProibidos = new StringBuilder();
		List<String> fakeApps = new ArrayList<>();
		fakeApps.add("com.incorporateapps.fakegps.fre");
		fakeApps.add("com.lexa.fakegps");
		fakeApps.add("com.gsmartstudio.fakegps");
		fakeApps.add("com.pe.fakegpsrun");
		fakeApps.add("com.chortorlab.fakeloc");
		fakeApps.add("com.lkr.fakelocation");
		fakeApps.add("com.divi.fakeGPS");
		fakeApps.add("com.fly.gps");
		fakeApps.add("com.xdoapp.virtualphonenavigation");
		fakeApps.add("com.blogspot.newapphorizons.fakegps");
		fakeApps.add("com.incorporateapps.fakegps.fre");

		// Each of the three checks appends one localized line; an empty builder means nothing was
		// found, and because the substring check on "fake" and the exact list can both match, the
		// same line may appear twice.
		if (isAppInstalado(context, Arrays.asList("com.hsv.freeadblockerbrowser"), false)) {
			appsProibidos.append(context.getString(R.string.erro_app_instalado, "Free Adblocker Browser"));
			appsProibidos.append("\n");
		}
		if (isAppInstalado(context, Arrays.asList("fake"), true)) {
			appsProibidos.append(context.getString(R.string.erro_app_instalado, "Fake GPS"));
			appsProibidos.append("\n");
		}
		if (isAppInstalado(context, fakeApps, false)) {
			appsProibidos.append(context.getString(R.string.erro_app_instalado, "Fake GPS"));
			appsProibidos.append("\n");
		}
		return appsProibidos;
	}

	public static boolean isMockSettingsON(Context context) {
		boolean isMockSettingsOn = false;
		try{
			// returns true if mock location enabled, false if not enabled.
			if (Build.VERSION.SDK_INT >= 23){
				AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				isMockSettingsOn = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "br.com.cylavo.promoterandroid") == AppOpsManager.MODE_ALLOWED;
			} else {
				isMockSettingsOn = !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
			}
		}catch (Exception e){}
		return isMockSettingsOn;
	}

	/**
	 * True only when the top activity of the first reported task has exactly the given class name.
	 */
	public static boolean isVisivel(Context context, Class<?> classz) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if (tasksInfo != null && tasksInfo.size() > 0) {
			ComponentName topActivity = tasksInfo.get(0).topActivity;
			return topActivity.getClassName().equals(classz.getName());
		}
		return false;
	}

	/**
	 * Same check as the Class overload, for callers holding only the class name as a string.
	 */
	public static boolean isVisivel(Context context, String className) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if (tasksInfo != null && tasksInfo.size() > 0) {
			ComponentName topActivity = tasksInfo.get(0).topActivity;
			return topActivity.getClassName().equals(className);
		}
		return false;
	}

	public static String getDataDir(Context context) throws Exception {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Only the file name is lower-cased before the suffix test, so extensao must be given in lower
	 * case, for example ".txt" matches "A.TXT" but ".TXT" matches nothing. Returns null when
	 * dirPath is not a readable directory.
	 */
	public static File[] list(String dirPath, final String extensao) {
		File dir = new File(dirPath);
		final File[] files = dir.listFiles(new FilenameFilter() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith(extensao);
			}
		});
		return files;
	}

	/**
	 * Writes each input file as a flat entry named after the text following its last "/", so two
	 * inputs with the same file name in different folders produce a duplicate entry error. Parent
	 * folders of the zip are created first, and any failure goes to Main.handleException instead
	 * of being thrown.
	 */
	public static void zip(String[] _files, String zipFileName) {
		try {
			File file = new File(zipFileName);
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFileName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			try {
			byte data[] = new byte[2048];
			for (int i = 0; i < _files.length; i++) {
				FileInputStream fi = new FileInputStream(_files[i]);
				origin = new BufferedInputStream(fi, data.length);
				ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, data.length)) != -1) {
					out.write(data, 0, count);
				}
				// Closing here releases each input before the next one opens; the finally only
				// needs to close the last one when the loop is cut short.
				origin.close();
			}
			} finally {
				if (origin != null) {
					origin.close();
				}
				out.close();
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	/**
	 * Extracts the first file entry of a zip file into a given dir. The first
	 * level directory of the entry path is cut and the rest is prepended by
	 * dstDir. Directory entries found before it only get their directories
	 * created.
	 *
	 * @param zipFile zip file to extract
	 * @param dstDir  destination dir
	 * @return the extracted file, or null if there is none or on I/O error
	 */
	public static File unzip(File zipFile, File dstDir) {
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			byte[] buffer = new byte[2048];
			String basePath = new File(dstDir, "").getCanonicalPath();
			// The trailing separator makes the prefix test exact, so a sibling such as "out2" next
			// to a destination "out" does not count as inside it.
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String name = zipEntry.getName();
				// drops the first level directory: "test_common/test.txt" becomes dstDir/test.txt
				name = name.substring(name.indexOf("/") + 1);
				File f = new File(dstDir, name);
				String filePath = f.getCanonicalPath();
				// Entries whose canonical path lands outside dstDir raise IOException, which the
				// catch below turns into a null result, ending extraction.
				if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
					throw new IOException("Invalid path: " + zipEntry.getName());
				}

				// A file entry needs its parent created, a directory entry needs itself; mkdirs
				// returning false on an existing directory is tolerated by checking isDirectory
				// first.
				File dir = zipEntry.isDirectory() ? f : f.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
				}
				if (!zipEntry.isDirectory()) {
					FileOutputStream fileOutputStream = new FileOutputStream(f);
					try {
						int count = -1;
						while ((count = zipInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, count);
						}
					} finally {
						fileOutputStream.close();
					}
					// Returning here stops after the first file entry, so later entries are never
					// read.
					return f;
				}
			}
			return null;
		} catch (IOException ioe) {
			ioe.getMessage();
			return null;
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Keeps each char with code 0 to 255 and replaces anything above with '_': "ação" stays
	 * unchanged, while the euro sign (code 8364) becomes "_". Input must not be null.
	 */
	public static String toUTF8(String valor) {
		char[] charArray = valor.toCharArray();
		String valorFinal = "";
		for (int i = 0; i < charArray.length; i++) {
			char h = charArray[i];
			if(h > 255){
				valorFinal += '_';
			} else {
				valorFinal += charArray[i];
			}
		}
		return valorFinal;
	}

	/**
	 * The BUCKETNAME preference wins; only when it is empty is the name derived from the unit
	 * code.
	 */
	public static String getBucketName() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "BUCKETNAME");
		if("".equals(und)){
			return getBucketNameDeprecated();
		}
		return und;
	}

	public static String getBucketNameDeprecated() {
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE");
		// Default is "promoter" followed by the lower-cased unit, for example unit "XYZ" gives
		// "promoterxyz"; the checks below override this for specific unit codes.
		String bucketName = "promoter" + (und.equals("tradepro-web") ? "promoters3" : und.toLowerCase(getLocale()));

		if (und.equals("tradepro-web")) {
			return "promoterpromoters3";
		}
		if (und.equals("triunfante")) {
			bucketName = "promotertph2";
		}
		if (und.equals("ipr")) {
			bucketName = "promoteripr";
		}
		if (und.equals("unilider")) {
			bucketName = "promoterunv";
		}
		if (und.equals("gpngotomarket")){
			bucketName = "promoteramg7";
		}
		if (und.equals("teste")){
			bucketName = "promoterpro";
		}
		// These three checks test the derived name, not the unit code, and map each to the same
		// name without its trailing digit.
		if (bucketName.equals("promotermalwee1")){
			bucketName = "promotermalwee";
		}
		if (bucketName.equals("promotergmpromorh2")){
			bucketName = "promotergmpromorh";
		}
		if (bucketName.equals("promoterlancereposicao2")){
			bucketName = "promoterlancereposicao";
		}
		if (und.equals("fenixpromocoes")){
			bucketName = "promoterart";
		}
		if(und.equals("uniquemerchandising")){
			bucketName ="promoteruniquemerchandising";
		}
		return bucketName;
	}

	/**
	 * Haversine great-circle distance in metres using an equatorial Earth radius; one degree of
	 * latitude at equal longitude gives about 6378140 × 0.0174533 ≈ 111319 m.
	 */
	public static double getDistancia(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6378140.0;
		double dLat = Math.toRadians(lat2) - Math.toRadians(lat1);
		double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
		double sindLat = Math.sin(dLat / 2.0d);
		double sindLng = Math.sin(dLng / 2.0d);
		double a = Math.pow(sindLat, 2.0d)
				+ (Math.cos(Math.toRadians(lat1)) * Math.cos(Math
				.toRadians(lat2))) * Math.pow(sindLng, 2.0d);
		double c = 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
		double distance = earthRadius * c;
		return distance;
	}

	/**
	 * Lower-cased unit code in pt-BR, except for a few unit codes that map to fixed short names.
	 */
	public static String getNomeWarUnidade() {
		if (UND.equals("unilider")) {
			return "unv";
		}
		if (UND.equals("triunfante")) {
			return "tph2";
		} else if (UND.equals("reds")) {
			return "red";
		} else if (UND.equals("ipr")) {
			return "ipr";
		} else {
			return UND.toLowerCase(getLocale());
		}
	}

	/**
	 * Checks only that the value is non-empty, at least 8 characters and not eight zeros; digits
	 * and length above 8 are not verified. A null argument throws.
	 */
	public static boolean validarCEP(String numero) {
		if (numero.equals("")) {
			return false;
		}
		if (numero.length() < 8) {
			return false;
		}
		if (numero.equals("00000000")) {
			return false;
		}
		return true;
	}

	/**
	 * Rejects empty, short and all-same-digit values, then recomputes both check digits. Only the
	 * first 14 characters are read and each is taken as a digit by subtracting 48 from its code,
	 * so the value is expected without punctuation.
	 */
	public static boolean validarCNPJ(String cnpj) {
		if (cnpj.equals("")) {
			return false;
		}
		if (cnpj.length() < 14) {
			return false;
		}
		if (cnpj.equals("00000000000000") || cnpj.equals("11111111111111")
				|| cnpj.equals("22222222222222") || cnpj.equals("33333333333333")
				|| cnpj.equals("44444444444444") || cnpj.equals("55555555555555")
				|| cnpj.equals("66666666666666") || cnpj.equals("77777777777777")
				|| cnpj.equals("88888888888888") || cnpj.equals("99999999999999")) {
			return false;
		}
		try {
			char dig13, dig14;
			int sm, i, r, num, peso;
			sm = 0;
			peso = 2;
			// Weights run 2 to 9 from the rightmost of the first twelve digits and then restart at
			// 2. For 11222333000181 the sum is 102, 102 % 11 = 3, so the 13th digit is 11 - 3 = 8.
			for (i = 11; i >= 0; i--) {
				num = (cnpj.charAt(i) - 48);
				sm = sm + (num * peso);
				peso = peso + 1;
				if (peso == 10) {
					peso = 2;
				}
			}
			// A remainder of 0 or 1 gives check digit '0'; otherwise the digit is 11 minus the
			// remainder, turned into its character by adding 48.
			r = sm % 11;
			if ((r == 0) || (r == 1)) {
				dig13 = '0';
			} else {
				dig13 = (char) ((11 - r) + 48);
			}
			sm = 0;
			peso = 2;
			// Second pass adds the 13th digit with the same cycling weights; for 11222333000181
			// the sum is 120, 120 % 11 = 10, so the 14th digit is 1, and the number validates.
			for (i = 12; i >= 0; i--) {
				num = (cnpj.charAt(i) - 48);
				sm = sm + (num * peso);
				peso = peso + 1;
				if (peso == 10) {
					peso = 2;
				}
			}
			r = sm % 11;
			if ((r == 0) || (r == 1)) {
				dig14 = '0';
			} else {
				dig14 = (char) ((11 - r) + 48);
			}
			if ((dig13 == cnpj.charAt(12)) && (dig14 == cnpj.charAt(13))) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Same shape as validarCNPJ: rejects empty, short and repeated-digit values, then recomputes
	 * the two check digits from the first 9 and 10 characters read as digits.
	 */
	public static boolean validarCPF(String cpf) {
		if (cpf.equals("")) {
			return false;
		}
		if (cpf.length() < 11) {
			return false;
		}
		if (cpf.equals("00000000000") || cpf.equals("11111111111")
				|| cpf.equals("22222222222") || cpf.equals("33333333333")
				|| cpf.equals("44444444444") || cpf.equals("55555555555")
				|| cpf.equals("66666666666") || cpf.equals("77777777777")
				|| cpf.equals("88888888888") || cpf.equals("99999999999")) {
			return false;
		}
		try {
			int d1 = 0, d2;
			int i, r, num, peso;
			// Weights 10 down to 2 over the first nine digits; for 11144477735 the sum is 162, 162
			// % 11 = 8, 11 - 8 = 3, matching the 10th character.
			for (i = 0, peso = 10; i < 9; i++, peso--) {
				num = (cpf.charAt(i) - 48);
				d1 = d1 + (num * peso);
			}
			r = 11 - (d1 % 11);
			if (r == 10 || r == 11) {
				// d1 and d2 hold character codes, not digit values, so they compare directly with
				// charAt below; results of 10 or 11 map to '0'.
				d1 = '0';
			} else {
				d1 = (char) (r + 48);
			}
			d2 = 0;
			// Weights 11 down to 2 over ten digits including the first check digit; for
			// 11144477735 the sum is 204, 204 % 11 = 6, 11 - 6 = 5, matching the last character.
			for (i = 0, peso = 11; i < 10; i++, peso--) {
				num = (cpf.charAt(i) - 48);
				d2 = d2 + (num * peso);
			}
			r = 11 - (d2 % 11);
			if (r == 10 || r == 11) {
				d2 = '0';
			} else {
				d2 = (char) (r + 48);
			}
			if ((d1 == cpf.charAt(9)) && (d2 == cpf.charAt(10))) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public final static boolean validarEmail(CharSequence target) {
		// Null or empty input is false before the platform e-mail pattern is applied.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean isGoogleMapsInstalled() {
		try {
			// Asking for the application info of the maps package throws NameNotFoundException
			// when it is absent, which is how a missing package is detected.
			return Main.getAppContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

    public static boolean isAgencia() {
        // True either from the stored AGENCIA flag of the current unit or when the static unit
        // code is one specific code.
        return Utils.getPreferencia(Boolean.class, Main.getAppContext(), "AGENCIA") || "rspromo".equals(UND);
    }

    public static boolean isEmulator() {
        // Heuristic match on build fingerprint, model, manufacturer, brand, device and product
        // strings commonly set by emulator images; any single match gives true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("google/sdk_gphone64_x86_64/emu")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static void validarDataHoraAutomatica(Activity activity) {
		VerificaDataHoraAutomatica verificaDataHoraAutomatica = new VerificaDataHoraAutomatica(activity);
		// The alert is built and shown only when VerificaDataHoraAutomatica reports the automatic
		// date and time as disabled.
		if (verificaDataHoraAutomatica.estaDesativada(true)) {
			AlertaDataAutomaticaDesativada alertaDataAutomaticaDesativada = new AlertaDataAutomaticaDesativada(activity);
			alertaDataAutomaticaDesativada.alertarSeDataDesativada();
		}
	}

	public static URL generatePresignedUrlRequest(String caminho){
		try{
			// Credentials come from the current unit's preferences, so the unit must already be
			// stored; the client region is sa-east-1 unless apontarS3 overrides the endpoint.
			BasicAWSCredentials awsCreds = new BasicAWSCredentials(
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"),
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_SECRET_KEY"));
			AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
			s3Client.setRegion(com.amazonaws.regions.Region.getRegion(Regions.SA_EAST_1));
			apontarS3(s3Client);
			Date expiration = new Date();
			long msec = expiration.getTime();
			msec += 1000 * 60 * 60; // 1 hour.
			expiration.setTime(msec);
			boolean bucketUnico = getPreferencia(Boolean.class, Main.getAppContext(), "BUCKETUNICO");
			String fullPathFile = caminho;
			// Keys get the unit code as their first folder in single-bucket mode; the startsWith
			// test keeps an already prefixed path from being prefixed twice.
			if (bucketUnico && !fullPathFile.startsWith(UND)) {
				fullPathFile = UND + "/" + fullPathFile;
			}
			GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(getBucketName(), fullPathFile);
			generatePresignedUrlRequest.setMethod(HttpMethod.GET); // Default.
			generatePresignedUrlRequest.setExpiration(expiration);

			// Signing is computed locally from the credentials and does not check that the object
			// exists; any exception gives null.
			return s3Client.generatePresignedUrl(generatePresignedUrlRequest);

		}catch (Exception e ) {
            return null;
        }
	}

	public static boolean existeArquivoS3(String caminho) {
		try {
			BasicAWSCredentials awsCreds = new BasicAWSCredentials(
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"),
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_SECRET_KEY"));
			AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
			s3Client.setRegion(com.amazonaws.regions.Region.getRegion(Regions.SA_EAST_1));
			apontarS3(s3Client);
			boolean bucketUnico = getPreferencia(Boolean.class, Main.getAppContext(), "BUCKETUNICO");
			String fullPathFile = caminho;
			if (bucketUnico && !fullPathFile.startsWith(UND)) {
				fullPathFile = UND + "/" + fullPathFile;
			}
			// throws AmazonServiceException when the object does not exist
			s3Client.getObjectMetadata(getBucketName(), fullPathFile);
			return true;
		} catch (AmazonServiceException e) {
			return false;
		}
	}



	public static URL getURIFromS3(String caminho) {
		try {
			BasicAWSCredentials awsCreds = new BasicAWSCredentials(getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"),
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_SECRET_KEY"));
			AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
			s3Client.setRegion(com.amazonaws.regions.Region.getRegion(Regions.SA_EAST_1));
			apontarS3(s3Client);
			String fullPathFile = caminho;
			boolean bucketUnico = getPreferencia(Boolean.class, Main.getAppContext(), "BUCKETUNICO");
			if (bucketUnico) {
				if (!fullPathFile.startsWith(UND)) {
					fullPathFile = UND + "/" + fullPathFile;
				}
			}
			String bkt = Utils.getBucketName();
			Calendar cal = Calendar.getInstance();
			// This URL expires 30 minutes from now, half the lifetime used by
			// generatePresignedUrlRequest.
			cal.add(Calendar.MINUTE, 30);
			GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bkt, fullPathFile).
					withMethod(HttpMethod.GET).
					withExpiration(cal.getTime());
			return s3Client.generatePresignedUrl(generatePresignedUrlRequest);
		} catch (AmazonServiceException e) {
			return null;
		}
	}

	/**
	 * With the promoter.servidor setting, S3 is the stand-in on the same host at the next port,
	 * addressed by path (bucket in the path, not in the host name).
	 */
	public static void apontarS3(AmazonS3Client s3Client) {
		String servidor = HTTPUtilsAtualizada.servidor();
		if (servidor != null) {
			URI uri = URI.create(servidor);
			// The endpoint keeps the server's scheme and host and uses the next port number, for
			// example a server on port 8080 gives an S3 endpoint on port 8081; path-style access
			// puts the bucket in the URL path.
			s3Client.setEndpoint(uri.getScheme() + "://" + uri.getHost() + ":" + (uri.getPort() + 1));
			s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
	}

	/**
	 * Builds the key as [unit/]pasta/IMEI/yyyy/MM/[recurso/]file name, taking year and month from
	 * the file's last-modified time; for example pasta "/fotos", IMEI "123", recurso "r1" and
	 * "a.jpg" give "fotos/123/<year>/<month>/r1/a.jpg". Returns the key when the stored object's
	 * ETag equals the file's hex MD5, otherwise null.
	 */
	public static String enviarArquivoS3(File arquivo, String pasta, String recurso) {
		try {
			BasicAWSCredentials awsCreds = new BasicAWSCredentials(
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_ACCESS_KEY"),
					getPreferencia(String.class, Main.getAppContext(), "IRA_EXIBIR_CREDENTIALS_SECRET_KEY"));
			AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
			s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
			apontarS3(s3Client);
			String bucketName = Utils.getBucketName();
			DateFormat formatter = new SimpleDateFormat("/yyyy/MM/", Utils.getLocale());
			// Dropping the leading slash keeps the key from starting with an empty folder.
			if (pasta.startsWith("/")) {
				pasta = pasta.substring(1);
			}
			String imei = getPreferencia(String.class, Main.getAppContext(), "IMEI");
			StringBuilder fullPathFile = new StringBuilder(pasta);
			fullPathFile.append("/").append(imei);
			boolean bucketUnico = getPreferencia(Boolean.class, Main.getAppContext(), "BUCKETUNICO");
			if (bucketUnico) {
				// Single-bucket mode rebuilds the path from scratch with the unit code in front,
				// unlike the read helpers which first check startsWith.
				fullPathFile = new StringBuilder(UND);
				fullPathFile.append("/").append(pasta);
				fullPathFile.append("/").append(imei);
			}
			if (recurso != null) {
				fullPathFile.append(formatter.format(new Date(arquivo.lastModified())))
						.append(recurso)
						.append("/").append(arquivo.getName());
			} else {
				fullPathFile.append(formatter.format(new Date(arquivo.lastModified()))).append(arquivo.getName());
			}
			FileInputStream fis = new FileInputStream(arquivo);
			String md5 = new String(Hex.encodeHex(DigestUtils.md5(IOUtils.toByteArray(fis))));
			fis.close();
            // Collapses doubled slashes, such as those produced when pasta ends with "/" next to
            // the appended separator.
            String fullPathFileString = fullPathFile.toString().replaceAll("//", "/");
            fullPathFile = new StringBuilder(fullPathFileString);
            try {
                // If an object with the same content is already stored its key is returned without
                // uploading again; a lookup failure just falls through to the upload.
                ObjectMetadata metadata = s3Client.getObjectMetadata(bucketName, fullPathFile.toString());
                if (metadata.getETag().equals(md5)) {
                    return fullPathFile.toString();
                }
            } catch (AmazonServiceException e) {
            }
			PutObjectResult putObject = s3Client.putObject(new PutObjectRequest(bucketName, fullPathFile.toString(), arquivo));
			// The ETag from the upload is compared with the local MD5; a mismatch gives null
			// rather than the key.
			if (putObject.getETag().equals(md5)) {
				return fullPathFile.toString();
			}
		} catch (Exception e) {
            Main.handleException(e);
		}
		return null;
	}

	/**
	 * Returns the boolean under key "0" of the stored JSON; a blank preference gives false, while
	 * malformed JSON or a missing "0" throws.
	 */
	public static boolean verificarVersaoAppS3(Context context) {
		String preferencia = Utils.getPreferencia(String.class, context, "VERSAO_APK_S3");
		if(!StringUtils.isBlank(preferencia)){
			JsonParser parser = new JsonParser();
			JsonObject asJsonObject = parser.parse(preferencia).getAsJsonObject();
			return asJsonObject.get("0").getAsBoolean();
		}
		return false;
	}

	public static boolean verificaObrigatoriedadeAtualizarApk(Context context){
		// Any non-system package whose name contains the substring checked by temPulsusInstalado
		// turns the update requirement off.
		if(temPulsusInstalado(context)){
			return false;
		}
		String preferencia = Utils.getPreferencia(String.class, context, "VERSAO_APK_S3");
		if(!StringUtils.isBlank(preferencia)){
			JsonParser parser = new JsonParser();
			JsonObject asJsonObject = parser.parse(preferencia).getAsJsonObject();
			if(asJsonObject.has("2")){
				// Compares the required version under "2" with the version hard-coded in this
				// method: a required 6.9 is above 6.82, so the flag under "0" decides; a required
				// 6.8 is not, so the preference is rewritten as up to date and false is returned.
				double versaoNova = asJsonObject.get("2").getAsDouble();
				Double versaoAtual = Double.valueOf("6.82");
				if(versaoAtual >= versaoNova){
					marcaComoNaoPrecisaAtualizar(context, versaoAtual.toString());
					return false;
				}
				return asJsonObject.get("0").getAsBoolean();
			}else{
				// Without "2" the result is simply the "0" flag, since a false flag falls through
				// to the final return false.
				if(asJsonObject.get("0").getAsBoolean()){
					return asJsonObject.get("0").getAsBoolean();
				}
			}
		}
		return false;
	}


	public static String retornaDataLimiteParaAtualizarApk(Activity context) {
		String preferencia = Utils.getPreferencia(String.class, context, "VERSAO_APK_S3");
		if(!StringUtils.isBlank(preferencia)){
			JsonParser parser = new JsonParser();
			JsonObject asJsonObject = parser.parse(preferencia).getAsJsonObject();
			if(asJsonObject.get("0").getAsBoolean()){
				if(asJsonObject.has("1")){
					// The limit is the end of the day stored under "1" as dd/MM/yyyy; comparing
					// end-of-day with end-of-day means a limit of today is still allowed and only
					// a past day is overdue.
					Date parseDate = getFinal(Utils.parseDate(asJsonObject.get("1").getAsString(), "dd/MM/yyyy"));
					if (parseDate.before(getFinal(new Date()))) {
						Intent it = new Intent(context, AtualizacaoUI.class);
						// An overdue limit opens the update screen for a result under
						// ATUALIZAR_APK_REQUEST_CODE and returns an empty message.
						context.startActivityForResult(it, Promoter.ATUALIZAR_APK_REQUEST_CODE);
						return "";
					}
					return context.getString(R.string.msg_data_limite_atualizar_app, Utils.formatarDate(parseDate, "dd/MM/yyyy HH:mm:ss "));
				}
			}
		}
		// Returned when the flag is off, the date is absent or the preference is blank.
		return "Parabéns App está Atualizado!";
	}

	/**
	 * Overwrites VERSAO_APK_S3 with flag "0" false, today's date under "1" and the given version
	 * under "2"; the version is stored as a string, which Gson's getAsDouble still parses on the
	 * next check.
	 */
	public static void marcaComoNaoPrecisaAtualizar(Context context,String versao) {
		Date dataAtual = getFinal(new Date());
		JsonObject obj = new JsonObject();
		obj.addProperty("0", false);
		obj.addProperty("1", Utils.formatarDate(dataAtual,"dd/MM/yyyy"));
		obj.addProperty("2", versao);
		Utils.putPreferencia(String.class, context, "VERSAO_APK_S3", obj.toString());
	}


	public static boolean temPulsusInstalado(Context context) {
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		//get a list of installed apps.
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			// FLAG_SYSTEM is the value 1, so this test skips system applications; only
			// user-installed packages are matched by name substring.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				continue;
			}

			if(packageInfo.packageName.contains("pulsus")){
				return true;
			}
		}
		return false;
	}

	public static Uri getUriFromFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // For sdk version >= 24 (android 7.0) and after are using FileProvider
			return FileProvider.getUriForFile(context, "br.com.cylavo.promoterandroid.provider", file);
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	* Stores the location updates state in the default Shared Preferences of the device.
	*/
	public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
		// apply writes asynchronously, unlike putPreferencia which commits; the value is not
		// scoped to the unit.
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
				.apply();
	}

	/**
	* Returns the {@code location} object as a human readable string.
	* @param location The {@link Location}.
	*/
	public static String getLocationText(Location location) {
		return location == null ? "Unknown location" :
				"(" + location.getLatitude() + ", " + location.getLongitude() + ")";
	}

    public static String getLocationTitle(Context context) {
        // Uses the device's default locale and time zone, not the pt-BR locale of the other date
        // helpers.
        return context.getString(R.string.location_updated,
                DateFormat.getDateTimeInstance().format(new Date()));
    }

    public static boolean requestingLocationUpdates(Context context) {
        // Defaults to false when the flag has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

	/**
	 * Mutates and returns the same list: a reason is kept when its activity list is empty, meaning
	 * it applies to every client, or contains the client's activity. A null client leaves the list
	 * untouched.
	 */
	public static List<MotivoNaoVisita> removerMotivosNaoVisitaSemPermissao(List<MotivoNaoVisita> motivos, Cliente cliente) {
		if(cliente == null){
			return motivos;
		}
		Iterator<MotivoNaoVisita> iterator = motivos.iterator();
		// Removal goes through the iterator because removing from the list inside a for-each loop
		// throws ConcurrentModificationException.
		while (iterator.hasNext()){
			MotivoNaoVisita item = iterator.next();
			if(!item.getRamoAtividades().isEmpty() && !item.getRamoAtividades().contains(cliente.getRamoAtividade())){
				iterator.remove();
			}
		}

		return motivos;
	}

	public static boolean isFirstTrade(){
		// Reads the stored UNIDADE lower-cased in Locale.ROOT rather than the static UND field.
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE").toLowerCase(Locale.ROOT);
		return "firsttrade".equals(und) || "dismaxfirst".equals(und) || "firstportaldosol".equals(und);
	}

	public static boolean isCliente(String cliente){
		// The stored unit is lower-cased but the argument is not, so the argument must be passed
		// in lower case to ever match.
		String und = Utils.getPreferencia(String.class, Main.getAppContext(), "UNIDADE").toLowerCase(Locale.ROOT);
		return cliente.equals(und);
	}

    public static boolean justificativaSomentePorProduto(String und) {
        // Case-sensitive match of the given unit code against a fixed list; no lower-casing is
        // applied here.
        return "sepac".equals(und) || "simoesedantas".equals(und) || "dcondor".equals(und) || "ebd".equals(und) || "fokus".equals(und);
    }

    public static boolean podeRegistrarKmSemIniciarRoteiro(String und) {
    	// Same case-sensitive list check as justificativaSomentePorProduto, with its own list of
    	// codes.
    	return "sepac".equals(und) || "ipr".equals(und) || "slo".equals(und) || "acuapura".equals(und) || "zarb".equals(und);
	}

	/**
	 * Same filtering rule as removerMotivosNaoVisitaSemPermissao, applied to stock-out reasons.
	 */
	public static List<MotivoRuptura> removerMotivosRupturaSemPermissao(List<MotivoRuptura> motivos, Cliente cliente) {
		if(cliente == null){
			return motivos;
		}
		Iterator<MotivoRuptura> iterator = motivos.iterator();
		while (iterator.hasNext()){
			MotivoRuptura item = iterator.next();
			if(!item.getRamoAtividades().isEmpty() && !item.getRamoAtividades().contains(cliente.getRamoAtividade())){
				iterator.remove();
			}
		}

		return motivos;
	}

	public static CognitoCachingCredentialsProvider getAWSCredential(Context context) {
		// Builds a caching Cognito credentials provider in the us-east-1 region, separate from the
		// static access keys and sa-east-1 region used by the S3 helpers in this class.
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				context,
				"us-east-1:IDENTITY_POOL_ID_PLACEHOLDER", //Identity pool ID
				Regions.US_EAST_1 // Region
		);
		return credentialsProvider;
	}

	// Este metodo retorna quantos dias existem de data1 até data2, contando ambas
	public static int diasEntre(Date data1, Date data2) {
		// Both dates are truncated to midnight first, so times of day do not affect the count.
		Date inicio1 = getInicio(data1);
		Date inicio2 = getInicio(data2);

		int days = 0;
		Calendar c1 = Calendar.getInstance();
		c1.setTime(inicio1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(inicio2);

		// count each day from data1 up to and including data2
		while (c1.before(c2) || c1.equals(c2)) {
			++days;
			// add 1 more day
			c1.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}
}
