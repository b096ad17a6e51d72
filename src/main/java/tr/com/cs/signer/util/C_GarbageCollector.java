/*
 * Periodic cleanup task, run as a TimerTask, that deletes expired temporary content files and
 * expired CRL files. Other code registers content files through the static putToTrash, keyed by
 * the registration time in milliseconds; run deletes those older than the content lifetime and
 * drops their keys, then removes CRL files older than the CRL lifetime, first taking each parsed
 * list out of the CRL store. Constructing an instance also starts a one-off thread that sweeps
 * leftover files named eContent* from the user home directory.
 */
package tr.com.cs.signer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import tr.com.cs.signer.cert.C_CertificateList;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.crl.C_CRLStore;
import tr.com.cs.signer.der.C_DERObject;

public class C_GarbageCollector extends TimerTask {
	private static final Map<Long, String> trashMap = 
		new ConcurrentHashMap<Long, String>();
	
	public static void putToTrash(String filePath) {
		synchronized (trashMap) {
			trashMap.put(System.currentTimeMillis(), filePath);
		}
	}
	
	public static void removeFromTrash(Long key) {
		synchronized (trashMap) {
			trashMap.remove(key);
		}
	}
	
	/**
	 * Defaults: 15 minutes is 900,000 ms and 2 days is 172,800,000 ms, which still fits in int
	 * arithmetic.
	 */
	private int contentFileLifeTime = 15 * 60 * 1000; // msec :default 15 min
	private long crlFileLifeTime = 2 * 24 * 60 * 60 * 1000; // msec :default 2 days;
	
	public C_GarbageCollector(int fileLifeTimeMin, int crlFileLifeTime) {
		this.contentFileLifeTime = fileLifeTimeMin * 60 * 1000; // in minutes
		// The 24L makes the day product long, since 30 days is 2,592,000,000 ms and would overflow
		// int.
		this.crlFileLifeTime = crlFileLifeTime * 24L * 60 * 60 * 1000; // in days
		//temizlik yapıyoruz artık kullanılmayan fileları
		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				File dir = new File(System.getProperty("user.home","."));
				File[] files = dir.listFiles();
				for(File file : files) {
					if(file.isFile() && file.exists() && file.getName().startsWith("eContent")) {
						// A file goes only when its last change is older than the content
						// lifetime, e.g. with 15 minutes a file modified 20 minutes ago is
						// deleted.
						if((time - file.lastModified()) > C_GarbageCollector.this.contentFileLifeTime) {
							//exception olsun engellemeyelim
							try {
								file.delete();
							} catch(Throwable e) {}
						} 
					}
				}
			}
		}.start();
	}
	
	@Override
	public void run() {
		C_Logger.debug("GarbageCollector başladı. Dosya Sayısı : " + trashMap.size());
		synchronized (trashMap) {
			try {
				C_Logger.debug("GarbageCollector > Content Dosya Sayısı : " + trashMap.size());
				if(trashMap != null) {
					List<Long> deletedFiles = new ArrayList<Long>();
					long time = System.currentTimeMillis();
					for(Long key : trashMap.keySet()) {
						// Keys are registration times, so age is measured from putToTrash, not
						// from the file's own timestamp; a key is dropped only after its file is
						// actually deleted.
						if((time - key) > this.contentFileLifeTime) {
							File tempFile = new File(trashMap.get(key));
							if(tempFile.exists()) {
								if(tempFile.delete()) {
									deletedFiles.add(key);
								}
							}
						}
					}
					for(Long fileTime : deletedFiles) {
						trashMap.remove(fileTime);
					}
				}
			} catch(Throwable e) {
				e.printStackTrace(); // beklenmedik bir hataysa bunu da kaydedelim
			} finally {
				C_Logger.debug("GarbageCollector > Kalan Content Dosya Sayısı : " + trashMap.size());
			}
		}
		C_Logger.debug("GarbageCollector > SİL listeleri temizleniyor.");
		String certListLocation = C_Properties.getProperty("crls.location",
				System.getProperty("user.home") + File.separatorChar + "crls" + "/");
		File dir = new File(certListLocation);
		File[] crlFiles = dir.listFiles();
		if(crlFiles != null) {
			C_Logger.debug("GarbageCollector > Bulunan SİL Dosyası Sayısı : " + crlFiles.length);
			// Sorting oldest first lets the loop stop at the first file younger than the lifetime;
			// the comparator returns the sign of the difference rather than casting the long to
			// int, which could flip its sign.
			Arrays.sort(crlFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					long result = f1.lastModified() - f2.lastModified();
					if (result < 0) {
						return -1;
					} else if (result > 0) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			long currentTime = System.currentTimeMillis();
			for (File file : crlFiles) {
				if (file.isFile() && file.exists()) {
					if ((currentTime - file.lastModified()) < this.crlFileLifeTime) {
						break; // dosyalar eskiden yeniye sıralı; kalanlar daha yeni
					}
					InputStream is = null;
					try {
						C_Logger.debug("Dosya : " + file.getAbsolutePath());
						is = new FileInputStream(file);
						// Each expired file is parsed so its list can be removed from the CRL
						// store before deletion; a file that fails to parse stays on disk and is
						// skipped.
						C_DERObject derObject = new C_DERObject(is);
						C_CertificateList newCertList = new C_CertificateList(derObject);
						C_CRLStore.getInstance().removeFromCRLList(newCertList);
						C_Logger.debug("--");
						C_Util.close(is);
						file.delete();
					} catch (Exception e) {
						C_Util.close(is);
						C_Logger.debug("SİL Dosyası Okunurken HATA Oluştu!...HATA : " + e.getMessage());
						C_Logger.debug("Bu Dosya Dikkate Alınmayacak!...'" + file.getName() + "'");
					}
				}
			}
		}
		if(dir != null && dir.listFiles() != null) {
			C_Logger.debug("GarbageCollector > SİL listeleri temizlendi. Kalan SİL Dosyası Sayısı : " + 
					dir.listFiles().length);
		}
		C_Logger.debug("GarbageCollector bitti.");
	}
	
}
