/*
 * Copies a tree of app assets into a folder on disk, skipping the copy when the folder already
 * holds the asset set's marker file. The marker is the first asset whose name starts with
 * "fileset_". deployAssetsFromTo first asks isDeployRequired, which empties a stale target folder,
 * then walks the asset tree recursively through copyAssetsDir, copyAssetEntry and copyAssetFile.
 * Any copy error sets the shared copyFailed flag, and a failed run deletes the marker so the next
 * call treats the folder as stale and copies everything again.
 */
package com.qualevik.sdk.face.hmd;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HmdAssetsManager {

	/**
	 * Source of every list and open call; set once from the context given to the constructor.
	 */
	private AssetManager assetManager = null;

	// set when any asset of the running deploy could not be copied
	private boolean copyFailed = false;


	public HmdAssetsManager(Context context) {
		assetManager = context.getAssets();
	}

	/**
	 * copyFailed is reset before copying so a failure from an earlier run cannot drop the marker
	 * of a run that succeeded; copying always overwrites existing files.
	 */
	public void deployAssetsFromTo(String sourcePath, String targetPath) {
		if (isDeployRequired(sourcePath, targetPath)) {
			copyFailed = false;
			copyAssetsDir(sourcePath, targetPath, true);
			if (copyFailed) {
				// drop the fileset marker so the next deploy cleans the folder and copies again
				File[] written = new File(targetPath).listFiles();
				// listFiles gives null when the target is missing or is not a directory, so the
				// loop is skipped.
				if (written != null) {
					for (File f : written) {
						if (f.getName().startsWith("fileset_")) {
							f.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when the target folder is missing, or when it exists but lacks the marker file
	 * named like the source's first "fileset_" asset; in that case the folder's contents are
	 * deleted first. Example: assets hold "fileset_a" and the target has it, so the result is
	 * false; the target lacks it, so the contents are deleted and the result is true.
	 */
	private boolean isDeployRequired(String sourcePath, String targetPath) {
		String marker = "fileset_";
		boolean requiresDeploy = true;
		// without a fileset marker among the assets the target is taken as up to date
		boolean fileSetMatches = true;
		File targetDir = new File(targetPath);
		if (targetDir.exists()) {
			//check version
			String[] assets;
			try {
				assets = assetManager.list(sourcePath);
			} catch (Exception e) {
				Log.e("AssetManager", e.getMessage());
				// If the asset list cannot be read, no copy is attempted at all.
				return false;
			}

			if (assets != null) {
				for (String as : assets) {
					if (as.startsWith(marker)) {
						File filesetFile = new File (targetPath+ File.separator+as);
						if (filesetFile.exists() && filesetFile.isFile()) {
							Log.d("AssetManager", "deployAssetsTo "+targetPath+" fileset version matches");
						} else {
							Log.d("AssetManager", "deployAssetsTo "+targetPath+" fileset version does not matches, will clean folder");
							fileSetMatches = false;
						}
						// Only the first marker asset found is compared.
						break;
					}
				}
			}

			if (!fileSetMatches) {
				// Files inside a directory come before the directory, so each directory is already
				// empty when its delete is attempted; the target folder itself is kept.
				List<File> files = listFilesRecursive (targetDir);
				for (File f : files) {
					f.delete();
				}
			} else {
				requiresDeploy = false;
			}
		}
		return requiresDeploy;
	}

	/**
	 * Example: a folder holding [a/, b] with a/ containing c starts as [a, b]; at a, [c] is
	 * inserted at index 0, giving [c, a, b], so c is deleted before a.
	 */
	private List<File> listFilesRecursive(File destinationDir) {
		File[] filesAndDirs = destinationDir.listFiles();
		List<File> filesDirs = new ArrayList<File>(Arrays.asList(filesAndDirs));
		int insertIndex = 0;        //contents of a directory are placed before the directory itself
		for (File f : filesAndDirs) {
			if (f.isDirectory()) {
				List<File> fileDeeper = listFilesRecursive(f);
				filesDirs.addAll(insertIndex, fileDeeper);
				// Moving past the inserted entries and then past the directory itself keeps the
				// next insert directly before the next sibling.
				insertIndex += fileDeeper.size();
			}
			insertIndex++;
		}
		return filesDirs;
	}

	/**
	 * copies all the assets below the source path to the destination path
	 */
	private void copyAssetsDir(String sourcePath, String destinationPath, boolean allowOverwrite) {
		// mkdirs also creates missing parents, so a deep target path works on first deploy.
		File targetDir = new File(destinationPath);
		if(!targetDir.exists())
			targetDir.mkdirs();
		try {
			String[] assets = assetManager.list(sourcePath);
			if (assets != null) {
				for (String asset : assets) {
					copyAssetEntry(sourcePath, asset, destinationPath, allowOverwrite);
				}
			}
		} catch (Exception ex) {
			copyFailed = true;
			Log.e("AssetManager", ex.getMessage());
		}
	}

	private void copyAssetEntry(String sourcePath, String entry, String destinationPath, boolean allowOverwrite) {
		try {
			String[] subEntries = assetManager.list(sourcePath + "/" + entry);
			// The condition reduces to non-null and non-empty; an entry with no children is copied
			// as a file.
			if (subEntries != null && (subEntries == null || subEntries.length != 0)) {
				File subDir = new File(destinationPath + File.separator + entry);
				if (!subDir.exists())
					subDir.mkdir();
				for (String subEntry : subEntries) {
					// Asset paths are joined with "/", disk paths with File.separator.
					copyAssetEntry(sourcePath + "/" + entry, subEntry, destinationPath + File.separator + entry, allowOverwrite);
				}
			} else {
				copyAssetFile(destinationPath, sourcePath, entry, allowOverwrite);
			}
		} catch (IOException e) {
			copyFailed = true;
			Log.e("AssetManager", e.getMessage());
		}
	}

	private void copyAssetFile(String destinationPath, String sourcePath, String file, boolean allowOverwrite) {
		InputStream in;
		try {
			in = assetManager.open(sourcePath + File.separator + file);
			OutputStream out;
			String outName = destinationPath + File.separator + file;
			File outFile = new File(outName);
			// Streams the asset in 1024-byte chunks; an existing file is kept only when
			// allowOverwrite is false.
			if (!outFile.exists() || allowOverwrite) {
				out = new FileOutputStream(outName);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.flush();
				out.close();
			}
			in.close();
		} catch (Exception e) {
			copyFailed = true;
			Log.e("AssetManager", e.getMessage());
		}
	}
}
