/*
 * Base class for one step of a promo message. build reads the DTO's display type number and maps
 * it through DisplayType to a subclass. It creates that subclass with its no-argument constructor,
 * copies the shared fields, then calls the subclass's init. Subclasses implement verify and run
 * and may override load and clear. The helpers here cache the content URL as a zip file in the
 * app's cache directory, named from the URL's MD5 hash, and reopen or delete it. A step reports
 * its end through stepCompleteHandler, which by default forwards to PromoController.
 */
package com.renvifen.core.promo;

import android.app.Activity;

import com.renvifen.core.Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class PromoStep {
  @SuppressWarnings("unused")
  private static final String TAG = PromoStep.class.getCanonicalName();
  /**
   * Maps the display type numbers used in step DTOs to step classes, each with the name that
   * getIosName returns.
   */
  public enum DisplayType {
		MODAL (0, PromoStepModal.class, "WBPromoStepTypeModal"), 
		ALERT (1, PromoStepAlert.class, "WBPromoStepTypeAlert"), 
		NEWS_BANNER (2, PromoStepNewsBanner.class, "WBPromoStepTypeNewsBanner"), 
		APP_MODAL (3, PromoStepNativeModal.class, "WBPromoStepTypeNativeModal"), 
		WEB_VIEW (4, PromoStepWeb.class, "WBPromoStepTypeWeb"),
		;
		
		private int value;
		private Class<? extends PromoStep> clazz;
		private String iosName;

		public Class<? extends PromoStep> getClazz() throws ExceptionPromo {
			if (this.clazz == null) {
				throw new ExceptionPromo("Can't instantiate a DisplayType of " + this.name());
			}
			return this.clazz;
		}

		private DisplayType(int value, Class<? extends PromoStep> clazz, String iosName) {
			this.value = value;
			this.clazz = clazz;
			this.iosName = iosName;
		}
		
		/**
		 * Linear search over the constants; a number with no matching constant, such as 5, raises
		 * ExceptionPromo instead of returning null.
		 */
		public static DisplayType fromValue(int value) throws ExceptionPromo {
	  	for (DisplayType d : values()) {
	  		if (d.value == value) {
	  			return d;
	  		}
	  	}
	  	
	  	throw new ExceptionPromo(String.format("Invalid DisplayType value %d", value));
	  }
		
		public String getIosName() {
			return iosName;
		}
  }
	
	protected int displayType;
	protected String contentUrl;
	protected String contentImageUrl;
	protected Map<String, String> modalText;
	protected String name;
	protected PromoStepCompleteHandler stepCompleteHandler;
	protected String soundFileName;

	/**
	 * The default handler forwards both completion forms to PromoController;
	 * setStepCompleteHandler replaces it.
	 */
	public PromoStep() {
		stepCompleteHandler = new PromoStepCompleteHandler() {
			@Override
			public void stepComplete(Activity a) {
				PromoController.stepComplete(a);
			}

			@Override
			public void stepComplete(Activity a, String responseKey) {
				PromoController.stepComplete(a, responseKey);
			}
		};
	}
	
	public static PromoStep build(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo, IllegalAccessException, InstantiationException {
		PromoStep.DisplayType dt = PromoStep.DisplayType.fromValue(dto.displayType);
		// The step class needs an accessible no-argument constructor, or newInstance throws the
		// IllegalAccessException or InstantiationException that build declares.
		PromoStep ps = (PromoStep) dt.getClazz().newInstance();
		ps.contentImageUrl = dto.contentImageUrl;
		ps.contentUrl = dto.contentUrl;
		ps.displayType = dto.displayType;
		ps.modalText = dto.modalText;
		ps.name = dto.name;
		ps.soundFileName = dto.soundFileName;
		// init runs last, so a subclass can already read the common fields copied above.
		ps.init(pm, dto);
		return ps;
	}

	protected void init(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo {
		// sub-classes can override this
	};

	public abstract void verify() throws ExceptionPromo;

	/**
	 * called to indicate that we should go ahead and do all of the resource loading required to run()
	 * 
	 * @throws ExceptionPromo
	 */
	public void load() throws ExceptionPromo {
		// called to figure out if anything needs to be downloaded
	}

	/**
	 * It can be used to clear out resources that are required for this Step to run, but which can be thrown away as soon
	 * as the step has finished running.
	 * 
	 * @throws ExceptionPromo
	 */
	public void clear() throws ExceptionPromo {
	}

	protected void loadContentUrl() throws ExceptionPromo {
		if (this.contentUrl == null) {
			throw new ExceptionPromo("ContentUrl cannot be null");
		}

		File contentUrlFile = this.getContentUrlFile();
		if (contentUrlFile != null && contentUrlFile.exists() && contentUrlFile.canRead()) {
			PromoController.log(String.format("%s: exists", contentUrl));
		} else {
			InputStream input = null;
			OutputStream output = null;
			try {
				if (contentUrl.startsWith("test://")) {
					String testAsset = String.format("%s/%s", "testassets/promo", contentUrl.substring("test://".length()));
					input = Application.getContext().getAssets().open(testAsset);
				} else {
					URL url = new URL(contentUrl);
					URLConnection conn = url.openConnection();
					conn.connect();
					input = new BufferedInputStream(url.openStream());
				}

				// copy all the things!
				output = new FileOutputStream(contentUrlFile);
				int totalBytes = 0;
				byte data[] = new byte[1024];
				int count;
				// Copies in 1 KB chunks and counts the bytes only for the log line.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					totalBytes += count;
				}
				PromoController.log(String.format("%s: %d bytes", contentUrl, totalBytes));
				output.flush();
				output.close();
				input.close();
			} catch (MalformedURLException e) {
				throw new ExceptionPromo("malformed URL: " + contentUrl);
			} catch (IOException e) {
				Timber.e("IOException caching %s : %s", contentUrl, e.getLocalizedMessage(), e);
				if (output != null) {
					IOUtils.closeQuietly(output);
					contentUrlFile.delete();
				}
				throw new ExceptionPromo(contentUrl + " : " + e.getLocalizedMessage());
			} finally {
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}
		}
	}

	/**
	 * Deletes the cached file for this URL, if any; a null contentUrl does nothing.
	 */
	protected void clearContentUrl() throws ExceptionPromo {
		if (this.contentUrl != null) {
			File contentUrlFile = this.getContentUrlFile();
			if (contentUrlFile != null && contentUrlFile.exists()) {
				contentUrlFile.delete();
			}
		}
	}

	protected void verifyContentUrl() throws ExceptionPromo {
	}

	// cached content files are named "wb_promo_" + md5sum(contentUrl) + ".zip"
	private File getContentUrlFile() {
		File cacheDir = Application.getContext().getCacheDir();
		File result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(contentUrl.getBytes());
			byte[] byteData = md5.digest();
			StringBuilder sb = new StringBuilder();
			for (byte aByteData : byteData) {
				// Adding 0x100 before printing in hex and dropping the first digit keeps a leading
				// zero. Byte 0x0a gives 266, printed as 10a and kept as 0a, so the 16-byte digest
				// always gives 32 hex digits.
				sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
			}
			String filename = "wb_promo_" + sb.toString() + ".zip";
			result = new File(cacheDir, filename);
		} catch (NoSuchAlgorithmException e) {
			Timber.e(e, "impossible?");
		}
		return result;
	}

	/**
	 * Opens the cached file as a zip, so loadContentUrl must have run first; a missing or non-zip
	 * file becomes an ExceptionPromo.
	 */
	protected ZipFile getContentUrlZipFile() throws ExceptionPromo {
		ZipFile ipsum;
		try {
			ipsum = new ZipFile(getContentUrlFile());
		} catch (IOException e) {
			throw new ExceptionPromo(e.getLocalizedMessage());
		}
		return ipsum;
	}

	public abstract void run(PromoMessage pm, Activity a) throws ExceptionPromo;

	public String getName() {
		return name;
	}

	public Map<String, String> getModalText() {
		return modalText;
	}

	public void setStepCompleteHandler(PromoStepCompleteHandler stepCompleteHandler) {
		this.stepCompleteHandler = stepCompleteHandler;
	}


}
