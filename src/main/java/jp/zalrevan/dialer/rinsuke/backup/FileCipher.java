/*
 * Encrypts and decrypts whole files with AES in CBC mode using a fixed built-in key, reporting
 * SUCCESS or ERROR instead of throwing. encrypt writes the cipher's generated initialization
 * vector as the raw first bytes of the output, followed by the ciphertext. decrypt reads those
 * first 16 bytes back as the vector before decrypting the rest, so it expects exactly the layout
 * encrypt produces. Both methods move data in 128-byte chunks through cipher streams.
 */
package jp.zalrevan.dialer.rinsuke.backup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ファイルの暗号化・復号化を行う
 */
public class FileCipher {
	private static final String CIPHER_TYPE = "AES/CBC/PKCS5Padding";     // 暗号化・復号化時に使う暗号アルゴリズム「AES」
	private static final String ALGORITHM = "AES";                        // アルゴリズムの種類
	/**
	 * The key bytes come from the platform default charset; their count must be a valid AES key
	 * length, or init fails and the calling method returns ERROR.
	 */
	private static final String KEY_RINSUKE = "YOUR_AES_KEY_16B";         // リンスケ内部で使う共通鍵を設定

	/**
	 * BackupFunction compares results from both methods against ERROR.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;

	/**
	 * ファイルを暗号化する
	 * @param src 暗号化するファイル(フルパスで指定する)
	 * @param out 暗号化後のファイル
	 * @return SUCCESS:暗号化成功 ERROR:暗号化中の何らかのエラー
	 */
	public int encrypt(String src, String out) {
		/* 共通鍵をバイト配列に変換する */
		SecretKeySpec keySpec = new SecretKeySpec(KEY_RINSUKE.getBytes(), ALGORITHM);

		/* 暗号化処理 */
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(CIPHER_TYPE);
			// No vector is passed, so the provider generates one for CBC; it has to be saved for
			// decryption.
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);   // Cipher暗号化モード、AES(暗号アルゴリズム)、PKCS5(パディング)
		} catch (Exception e) {
			return ERROR;
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		try {
			/* ファイルオープン */
			fis = new FileInputStream(src);
			fos = new FileOutputStream(out);
			cos = new CipherOutputStream(fos, cipher);

			/* 暗号書き込み */
			byte[] iv = cipher.getIV();
			// The vector is written to the plain file stream, bypassing the cipher, so the output
			// starts with unencrypted bytes.
			fos.write(iv);                 // 初期化ベクター設定
			byte[] wbuf = new byte[128];
			int len = fis.read(wbuf);
			while (len != -1) {
				cos.write(wbuf,0,len);     // 暗号化された文字列を格納する
				len = fis.read(wbuf);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			return ERROR;
		} finally {
			/* ファイルクローズ処理 */
			try {
				if (cos != null) {
					cos.flush();
					// Closing the cipher stream runs the final padding step and writes the last
					// block; a close failure here turns a finished encryption into ERROR.
					cos.close();
				}
				if (fos != null) fos.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return ERROR;
			}
		}

		return SUCCESS;
	}

	/**
	 * ファイルを復号化する
	 * @param src 復号化するファイル(フルパスで指定する)
	 * @param out 復号化後のファイル
	 * @return SUCCESS:復号化成功 ERROR:復号化中の何らかのエラー
	 */
	public int decrypt(String src, String out){
		SecretKeySpec keySpec = new SecretKeySpec(KEY_RINSUKE.getBytes(), ALGORITHM);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			// AES uses a 16-byte block, so the vector written by encrypt is 16 bytes long.
			byte[] iv = new byte[16];
			// A file shorter than its initialization vector holds no backup.
			if (fis.read(iv) != iv.length) {
				return ERROR;
			}
			IvParameterSpec ivSpec = new IvParameterSpec(iv); // 復号化時にも初期化ベクターを指定
			Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			//指定したストリームとCipherから、復号化されたバイト列を読み込むための CipherInputStream を生成
			CipherInputStream cis = new CipherInputStream(fis,cipher);

			fos = new FileOutputStream(out);
			byte[] rbuf = new byte[128];
			int len = cis.read(rbuf);

			while(len != -1){
				fos.write(rbuf,0,len);
				len = cis.read(rbuf);
			}
			// A close failure in the finally block replaces this SUCCESS with ERROR, because a
			// return in finally overrides the one here.
			return SUCCESS;

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} finally {
			/* ファイルクローズ処理 */
			try {
				if (fos != null) fos.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return ERROR;
			}
		}

		// Reached only after one of the caught exceptions.
		return ERROR;
	}
}
