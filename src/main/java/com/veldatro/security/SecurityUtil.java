package com.veldatro.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.RGDialog;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecurityUtil {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCkq49aSyBFiILkjfo/Sa3TV4W5F8JcXvHuy56wXPIpjv+Vni7XjKS/oydQGikrtKNO1TEPALNOQ+MuZl3GkwaUypUn+kn3j2qJU9HaCId5d3/CaHwOAd3/CD0qpLuQExlpGmc1yj51fupAPaABNh4XbuWqg7qfhAgRiUAimeKfwIDAQAB";
	/**
	 * Checking for Piracy
	 * @return true if build is Pirated, else false.
	 */
	public static boolean isBuildModified() {
		// Uses the shared Util.context and never shows the popup.
		return isBuildModified(Util.context, false);
	}
	/**
	 * Checking for Piracy 
	 * @param context
	 * @param showNativePopup: Boolean to decide whether to show or not popup, if build is Modified
	 * @return true if build is Pirated, else false.
	 */
	public static boolean isBuildModified(Context context, boolean showNativePopup) {
		boolean isValidCert = isCertificateValid(context);
		if(!isValidCert){
			RGPluginsLog.d("Show Pirated Build Popup");
			if(showNativePopup){
				showDialogForPiracy(context);
			}
		}
		// Any failure inside the certificate check makes this report a modified build.
		return !isValidCert;
	}
	/**
	 * @return true if build is intalled from Play Store , else false.
	 */
	public static boolean isBuildInstalledFromPlayStore() {
		return isBuildInstalledFromPlayStore(Util.context);
	}
	/**
	 * @return true if build is intalled from Play Store , else false.
	 */
	public static boolean isBuildInstalledFromPlayStore(Context context) {
		return verifyInstaller(context);
	}
	/**
	 * @return true if game is being run on emulator, else false.
	 */
	public static boolean isEmulator() {
		RGPluginsLog.d("FINGERPRINT:" + Build.FINGERPRINT);
		RGPluginsLog.d("MODEL:" + Build.MODEL);
		RGPluginsLog.d("MANUFACTURER:" + Build.MANUFACTURER);
		RGPluginsLog.d("BRAND:" + Build.BRAND);
		RGPluginsLog.d("PRODUCT:" + Build.PRODUCT);
		RGPluginsLog.d("HARDWARE:" + Build.HARDWARE);
		// A single match is enough. Brand and device must both start with "generic" to count.
		return Build.FINGERPRINT.startsWith("generic")
			|| Build.FINGERPRINT.startsWith("unknown")
			|| Build.MODEL.contains("google_sdk")
			|| Build.MODEL.contains("Emulator")
			|| Build.MODEL.contains("Android SDK built for x86")
			|| Build.MANUFACTURER.contains("Genymotion")
			|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
			|| Build.PRODUCT.equals("google_sdk")
			|| Build.HARDWARE.contains("goldfish");
	}
	/**
	 * @return true if build is debuggable else false
	 */
	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	/**
	 * Public API to return Installer Name for current package
	 * @return Installer Name for current package
	 */
	public static String getInstallerName(){
		return getInstallerName(Util.context);
	}
	/**
	 * Public API to return Installer Name for current package
	 * @return Installer Name for current package
	 */
	public static String getInstallerName(Context context){
		String installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// A null installer, e.g. a sideloaded install, becomes "Unknown".
		if(installerName == null){
			installerName = "Unknown";
		}
		return installerName;
	}
	/**
	 * Helper method to verify installer
	 * @param context
	 * @return true if App is installed from PlayStore, else returns false
	 */
	private static boolean verifyInstaller(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// Also false when there is no installer record.
		return (installer != null && installer.startsWith("com.android.vending"));
	}
	
	/**
	 * Helper method to verify pirated build on the bases of current certificate's hex value, 
	 * Compared with the original certificate's hex value, stored encrypted in a file in assets directory
	 * @param context
	 * @return true if the certificate matches the original one, else false
	 */
	private static boolean isCertificateValid(Context context){
		boolean isValidCert = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	        // Only the first signer is compared. An empty array leaves the result false.
	        if (0 < packageInfo.signatures.length) {
	        	Signature signature = packageInfo.signatures[0];
		        byte[] signatureBytes =signature.toByteArray();
		        // "SHA" is SHA-1. digest() resets the digest, so the next digest() call hashes
		        // only the encoded certificate.
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		        RGPluginsLog.d("Current Signature:"+currentSignature);
		        //Generate an X509 certificate object from the signature information
	            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		        X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));
		        String currentHexString = byte2HexFormatted(md.digest(x509Certificate.getEncoded()));
		        // If decryption fails, decrypt returns null and replaceAll throws. The catch then
		        // leaves isValidCert false.
		        String fileContent =  Util.readFileFromAsset(context,"file_temp.txt");
				String originalHexString = SecurityUtil.decrypt(fileContent);
				// The stored value may contain colons. The computed hex has none, and case is
				// ignored in the comparison.
				originalHexString = originalHexString.replaceAll(":", "");
				RGPluginsLog.d("Current Hex:"+currentHexString);
				RGPluginsLog.d("Original Hex:"+originalHexString);
				isValidCert = originalHexString.equalsIgnoreCase(currentHexString);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValidCert;
	}
	
	/**
	 * Converts a byte array to hex formatted string
	 * @param arr
	 * @return
	 */
	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			// Masking with 0xFF keeps negative bytes two digits long, e.g. -1 gives "ff", not
			// "ffffffff".
			String h = Integer.toHexString(arr[i] & 0xFF);
			// Pads single digits, e.g. 0x0A gives "0a".
			if (h.length() == 1)
				str.append("0");

			str.append(h);
		}
		return str.toString().toUpperCase();
	}
	/**
	 * Shows Native Popup for pirated build and after clicking Exit Game, activity will finish
	 */
	private static void showDialogForPiracy(Context context){
		// context must be an Activity. Otherwise the cast throws on the caller's thread.
		final Activity activity = (Activity)context;
		final Context _context = context;
		 activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	String alertMessage = _context.getString(R.string.build_piracy_popup_msg);
	                Dialog d = RGDialog.getDialog(_context,alertMessage,"Continue","Exit Game","",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        switch (which) {
	                            // "Continue" only dismisses the dialog, while "Exit Game" finishes
	                            // the activity.
	                            case DialogInterface.BUTTON_POSITIVE:
	                                dialog.cancel();
	                                break;
	                            case DialogInterface.BUTTON_NEGATIVE:
	                            	Activity activity = (Activity)_context;
	                				activity.finish();
	                                break;
	                        }
	                    }
	                });
	                d.show();
	            }
	        });
	}
	/**
	 * Decrypt a cipher text given a public key
	 * @param text
	 * @return Decrypted Cipher Text into plain Text
	 */
	public static String decrypt(String text) {
		// Returns null on any failure, including a null key from getPublicKey.
		String result = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			PublicKey publicKey = getPublicKey(PUBLIC_KEY);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] temp = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
			// Decodes with the platform default charset.
			result = new String(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * @param encodedPublicKey
	 * @return Public key from the  encodes Public Key string
	 */
	public static PublicKey getPublicKey(String encodedPublicKey) {
		// Returns null if the string is not a valid Base64 X.509 RSA key.
		PublicKey publicKey = null;
		try {
			byte[] decodedPublicKey = Base64.decode(encodedPublicKey.getBytes(), Base64.DEFAULT);
			X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(decodedPublicKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			publicKey = kf.generatePublic(X509publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicKey;
	}
}
