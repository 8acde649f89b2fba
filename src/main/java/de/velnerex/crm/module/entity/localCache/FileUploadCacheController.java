/*
 * Queues files for upload by storing each in its own folder under uploadFiles, optionally beside a
 * JSON config describing the upload. Later it turns each stored folder that holds an upload file
 * into a CreateNewDocumentCommand, and all of these run as one command chain. storeFileToUpload
 * writes through the base class's size-capped saveFile, and doUpload reads the folders back,
 * pairing each config file with the folder's other file. removeFileFromCache(Context, String)
 * deletes a folder's files and then the folder, lowering the recorded used size for each.
 */
package de.velnerex.crm.module.entity.localCache;

import android.content.Context;
import android.util.Log;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.command.CreateNewDocumentCommand;
import de.velnerex.crm.module.fileUpload.UploadDependentFileParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class FileUploadCacheController extends AbstractFileCacheController {

	private static FileUploadCacheController INSTANCE;

	public static final String CACHE_ID = "uploadFiles";

	public static FileUploadCacheController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FileUploadCacheController();
		}
		return INSTANCE;
	}

	public boolean storeFileToUpload(Context c, String fileName, byte[] file, UploadDependentFileParcelable dependentFileParcelable) {
		// Appending a random UUID to the name keeps two uploads of the same file name in separate
		// folders.
		String crmDocDirPath = CACHE_ID + "/" + fileName + UUID.randomUUID().toString();

		File file2Upload = saveFile(c, crmDocDirPath, fileName, file);
		if (dependentFileParcelable != null) {
			createConfigFile(c, fileName, crmDocDirPath, dependentFileParcelable);
		}
		// Reports only whether the main file was saved; a failed config write does not change the
		// result.
		return file2Upload != null;
	}

	private void createConfigFile(Context c, String fileName, String parentDirPathToConfigFile, UploadDependentFileParcelable dependentFileParcelable) {
		try {
			// Drops the last four characters, assuming a dot and a three-letter extension:
			// "scan.pdf" gives "config_scan.txt". A name shorter than four characters makes
			// substring throw, and that exception is not caught here.
			String configFileName = "config_" + fileName.substring(0, fileName.length() - 4) + ".txt";
			// Fills the caller's object with the file name and folder path before serializing, so
			// the stored JSON records where the file lives.
			dependentFileParcelable.fileName = fileName;
			dependentFileParcelable.folderName = parentDirPathToConfigFile;
			String s = ObjectMapperHelper.INSTANCE.getMappedJson(dependentFileParcelable);
			byte[] bytes = s.getBytes("UTF-8");
			saveFile(c, parentDirPathToConfigFile, configFileName, bytes);
		} catch (UnsupportedEncodingException e) {
			Log.e(FileUploadCacheController.class.getName(), e.getMessage());
		}
	}

	public void doUpload(CursorMainFragment fragment) {
		if (fragment.getContext() != null) {
			File file2UploadCacheDirectory = new File(fragment.getContext().getFilesDir(), CACHE_ID);

			// When the upload folder is missing, listFiles returns null, so nothing is queued and
			// the dependent upload file is left as is.
			if (file2UploadCacheDirectory.listFiles() != null) {

				ArrayList commands = new ArrayList<>();
				ArrayList<File> files = new ArrayList<>(Arrays.asList(file2UploadCacheDirectory.listFiles()));

				for (int i = files.size() - 1; i >= 0; i--) {
					File dependentFolderPath = files.get(i);

					File dependentFile = null;
					String dependentFileName = null;
					String dependentFileFolderName = null;
					UploadDependentFileParcelable dependentFileParcelable = null;

					ArrayList<File> dependentFiles = new ArrayList<>(Arrays.asList(dependentFolderPath.listFiles()));
					for (File subFile : dependentFiles) {
						String fileName = subFile.getName();
						// Any name containing config_ is parsed as configuration, and every other
						// file is taken as the upload; when there are several, the last one listed
						// wins.
						if (fileName.contains("config_")) {
							byte[] bytes = new byte[(int) subFile.length()];
							BufferedInputStream buf = null;
							try {
								buf = new BufferedInputStream(new FileInputStream(subFile));
								//noinspection ResultOfMethodCallIgnored
								buf.read(bytes, 0, bytes.length);
								buf.close();

								String dependentFileParcelableString = new String(bytes, "UTF-8");
								dependentFileParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(dependentFileParcelableString, UploadDependentFileParcelable.class);

							} catch (IOException e) {
								// An IOException leaves dependentFileParcelable null, and the file
								// is still queued without it.
								Log.e(FileUploadCacheController.class.getName(), "Can not load content from file " + fileName);
							}
						} else {
							dependentFileName = fileName;
							dependentFileFolderName = dependentFolderPath.getName();
							dependentFile = subFile;
						}
					}

					if (dependentFile != null && dependentFileName != null) {
						// The folders are walked from the end, so every upload except the last one
						// queued is flagged as followed by another upload, whatever other folders
						// the cache holds.
						CreateNewDocumentCommand uploadCommand = new CreateNewDocumentCommand(dependentFile, dependentFileName, dependentFileFolderName, fragment.getTag(), !commands.isEmpty(), fragment, dependentFileParcelable);
						// Inserting at the front restores the folders' listing order in the chain.
						commands.add(0, uploadCommand);
					}
				}

				if (!commands.isEmpty()) {
					CommandLogicController.getINSTANCE().createCommandChain(fragment.mRetainedFragment, commands);
				}
				// Cleared whenever the upload folder exists, even when no command was queued.
				fragment.setDependentUploadFile(null);
			}
		}
	}

	public void removeFileFromCache(Context context, String dirNameToRemoveFromCache) {
		if (!Utilities.isEmpty(dirNameToRemoveFromCache)) {
			File dirOfFileToRemoveFromCache = new File(context.getFilesDir() + "/" + CACHE_ID, dirNameToRemoveFromCache);
			// The files are deleted first because File.delete removes a directory only when it is
			// empty.
			if (dirOfFileToRemoveFromCache.listFiles() != null) {
				ArrayList<File> filesToRemoveInDir = new ArrayList<>(Arrays.asList(dirOfFileToRemoveFromCache.listFiles()));
				for (File fileInDir : filesToRemoveInDir) {
					removeFileFromCache(context, fileInDir);
				}
			}
			removeFileFromCache(context, dirOfFileToRemoveFromCache);
		}
	}

	@Override
	protected LinkedHashMap cacheContentByModificationDate(Context context) {
		// Top-level entries here are the per-upload folders, so cleanup ranks folders by their own
		// modification time.
		HashMap map = new HashMap<File, Long>();
		File crmCacheDirectory = new File(context.getFilesDir(), CACHE_ID);
		if (crmCacheDirectory.exists()) {
			ArrayList<File> files = new ArrayList<>(Arrays.asList(crmCacheDirectory.listFiles()));
			for (File file : files) {
				long lastModified = file.lastModified();
				map.put(file, lastModified);
			}
		}
		LinkedHashMap sortedMap = sortByValues(map);
		return sortedMap;
	}

	@Override
	protected String getCacheId() {
		return CACHE_ID;
	}

}
