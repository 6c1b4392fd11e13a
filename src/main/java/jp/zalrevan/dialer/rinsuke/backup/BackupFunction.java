/*
 * Backs up and restores the app database through external storage, returning status codes defined
 * in SettingsBackupActivity. Creating a backup copies the database into a temporary file in the
 * backup directory, encrypts that file with FileCipher into the backup file, then exports
 * thumbnails into the same directory. Restoring runs the reverse: it decrypts the backup file into
 * the temporary file, replaces the database with it and imports thumbnails from the directory.
 * Both paths first require the mounted storage state, and once copying or decrypting has started,
 * the temporary file is deleted on each later exit.
 */
package jp.zalrevan.dialer.rinsuke.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.zalrevan.dialer.rinsuke.provider.DialerDBOpenHelper;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

/**
 * バックアップ機能実装クラス
 */
public class BackupFunction {

	/**
	 * デフォルトコンストラクタ
	 */
	public BackupFunction() { }

	/**
	 * バックアップデータを生成する
	 * @param context   生成元データのContext
	 * @return TASK_STATUS
	 *           バックアップデータ生成成功 SettingsBackupActivity.TASK_CREATE_FILE_SUCCESS
	 *           ファイルI/Oエラー SettingsBackupActivity.TASK_FILE_IO_ERROR
	 */
	public int createBackupData(Context context) {
		/* SDカードのマウント確認 */
		if (!isSdCardWriteable()) {
			// Nothing has been created on storage yet when this status is returned.
			return SettingsBackupActivity.TASK_SD_NOT_MOUNTED;
		}

		/* バックアップ処理 */
		String backup = createBackupFile(false);     // 暗号化バックアップファイルパス
		// Both files are created empty up front; createBackupFile leaves an existing file in place
		// and returns null only when creating a new one throws.
		String tmpBackup = createBackupFile(true);   // バックアップ元(一時)ファイルパス
		if (tmpBackup == null || backup == null) {
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;
		}
		File backupFile = null;
		try {
			/* 一時バックアップファイルにDB情報をコピーする */
			backupFile = new File(tmpBackup);
			// FileOutputStream truncates the temporary file, so a leftover from an earlier run is
			// overwritten by the current database contents.
			copyDb2Sd(context, DialerDBOpenHelper.DATABASE_NAME, backupFile);

			/* 一時バックアップファイルを暗号化し、リンスケバックアップファイルとする */
			FileCipher cipher = new FileCipher();
			// The encrypted output is written straight to the backup path, replacing any earlier
			// backup file there.
			if (cipher.encrypt(tmpBackup, backup) == FileCipher.ERROR) {
				backupFile.delete();
				return SettingsBackupActivity.TASK_FILE_IO_ERROR;
			}

			/* 画像保存 */
			ImageFileUtil.exportAllThumbnail(context, getSdBackupDir());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;

		} catch (IOException e) {
			e.printStackTrace();
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;

		} catch (RuntimeException e) {
			e.printStackTrace();
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;

		} finally {
			// Runs on every exit from the try, including success and the early error returns, so
			// the unencrypted database copy does not stay on external storage.
			if (backupFile != null) {
				backupFile.delete();    // 一時バックアップファイルの削除
			}
		}

		return SettingsBackupActivity.TASK_CREATE_FILE_SUCCESS;
	}

	/**
	 * バックアップデータを使いデータを復元する
	 * @param context   復元先データのContext
	 * @return TASK_STATUS
	 *           プロファイルの復元成功 SettingsBackupActivity.TASK_RECOVERY_SUCCESS
	 *           バックアップファイルが存在しない SettingsBackupActivity.TASK_FILE_NOT_FOUND
	 *           ファイルI/Oエラー SettingsBackupActivity.TASK_FILE_IO_ERROR
	 */
	public int recoverBackupData(Context context) {
		/* SDカードマウント確認 */
		if (!isSdCardWriteable()) {
			return SettingsBackupActivity.TASK_SD_NOT_MOUNTED;
		}

		/* バックアップファイルの存在チェック */
		String backup = getBackupFilePath(false);      // バックアップ(暗号化)ファイルパス
		// For a storage root of /sdcard this is /sdcard/rinsuke/rinsuke.backup.
		File backupFile = new File(backup);
		if (!backupFile.exists()) {
			return SettingsBackupActivity.TASK_FILE_NOT_FOUND;
		}

		/* 一時バックアップファイルの存在チェックと生成 */
		String tmpBackup = getBackupFilePath(true);   // バックアップ(一時)ファイルパス
		File tmpBackupFile = new File(tmpBackup);
		if (tmpBackupFile.exists()) {
			// A file left behind by an earlier run is removed so that createNewFile starts from an
			// empty file.
			tmpBackupFile.delete();                   //一時ファイル存在時は一度削除する
		}
		try {
			tmpBackupFile.createNewFile();
		} catch (IOException e1) {
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;
		}

		/* バックアップファイルを復号化 */
		FileCipher cipher = new FileCipher();
		if (cipher.decrypt(backup, tmpBackup) == FileCipher.ERROR) {
			tmpBackupFile.delete();
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;
		}

		/* dbリストア処理 */
		context.deleteDatabase(DialerDBOpenHelper.DATABASE_NAME);
		String dbFile = context.getDatabasePath(DialerDBOpenHelper.DATABASE_NAME).getPath();

		FileInputStream fis = null;
		FileChannel inCh = null;
		FileOutputStream fos = null;
		FileChannel outCh = null;
		try {
			fis = new FileInputStream(tmpBackup);
			inCh = fis.getChannel();
			fos = new FileOutputStream(dbFile);
			outCh = fos.getChannel();
			// Copies the decrypted bytes from offset 0 through the file's size into the database
			// path.
			inCh.transferTo(0, inCh.size(), outCh);

			/* 画像復元 */
			ImageFileUtil.importAllThumbnail(context, getSdBackupDir());

			// The finally block still runs after this return, deleting the temporary file and
			// closing the streams.
			return SettingsBackupActivity.TASK_RECOVERY_SUCCESS;
		} catch (FileNotFoundException e) {
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;

		} catch (IOException e) {
			return SettingsBackupActivity.TASK_FILE_IO_ERROR;

		} finally {
			tmpBackupFile.delete();
			try {
				// Close errors are swallowed so they cannot change the status already chosen.
				if (fis != null) fis.close();
				if (inCh != null) inCh.close();
				if (fos != null) fos.close();
				if (outCh != null) outCh.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * バックアップファイルを生成する
	 * @param file_kind 生成したいファイル種類を示す
	 *                    true:一時バックアップファイル false:バックアップファイル
	 * @return 生成したファイルのフルパス
	 *           ファイルの生成ができない場合は null を返す
	 */
	private String createBackupFile(boolean file_kind) {
		/* ディレクトリをチェックして、存在しなければディレクトリを生成 */
		File dir = getSdBackupDir();
		if (!dir.exists()) {
			dir.mkdir();
		}

		/* バックアップファイルの生成 */
		String backupPath = getBackupFilePath(file_kind);
		File backupFile = new File(backupPath);
		if (!backupFile.exists()) {
			try {
				backupFile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}

		// The path is also returned when the file already existed; that case is not treated as an
		// error.
		return backupPath;
	}

	/**
	 * バックアップファイルのフルパスを取得する
	 * @param file_kind ファイルフラグ
	 *                    true:一時バックアップファイル false:バックアップファイル
	 * @return ファイルのフルパス
	 */
	private String getBackupFilePath(boolean file_kind) {
		File dir = getSdBackupDir();

		String fileName;
		// true selects rinsuke.tmp and false selects rinsuke.backup; both sit in the same
		// directory.
		if (file_kind) {
			fileName = SettingsBackupActivity.TMP_BACKUP_FILE;
		} else {
			fileName = SettingsBackupActivity.BACKUP_FILE;
		}
		File backupFile = new File(dir, fileName);
		String filePath = backupFile.getAbsolutePath();

		return filePath;
	}

	/**
	 * バックアップファイル保存ディレクトリを取得する
	 * @return バックアップファイル保存ディレクトリ
	 */
	private File getSdBackupDir() {
		// BACKUP_DIR starts and ends with a slash, so the result is the storage root followed by
		// /rinsuke/.
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				           + SettingsBackupActivity.BACKUP_DIR;
		return new File(dirPath);
	}

	/**
	 * 外部記憶装置(SDカード)がバックアップ生成可能か調べる
	 * @return 書き込み可能な状態にある場合はtrueを返す
	 */
	public static boolean isSdCardWriteable() {
		boolean writable = false;

		String state = Environment.getExternalStorageState();

		// A read-only mount reports a different state and therefore counts as not writable.
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			writable = true;  // SDカードのメディア状態はMEDIA_MOUNTEDの場合にのみtrue
		} else {
			writable = false;
		}

		return writable;
	}

	/**
	 * DBファイルを別のディレクトリにコピーする
	 * @param context   コピー元データのContext
	 * @param dbName    コピー元データベース名
	 * @param writeFile コピー先ファイルディスクリプタ
	 * @return コピー処理が成功するとtrueを返す
	 * @throws IOException
	 */
	private boolean copyDb2Sd(Context context, String dbName, File writeFile) throws IOException {
		FileChannel src = null;
		FileChannel dst = null;
		try {
			String dbFile = context.getDatabasePath(dbName).getPath();
			src = new FileInputStream(dbFile).getChannel();
			dst = new FileOutputStream(writeFile).getChannel();
			src.transferTo(0, src.size(), dst);

		}
		finally {
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}
		// Always true when it returns; failures reach the caller only as IOException.
		return true;
	}
}
