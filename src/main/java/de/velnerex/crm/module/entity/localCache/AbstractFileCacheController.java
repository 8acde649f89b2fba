/*
 * Keeps a size-capped file cache under the app's files directory, with subclasses supplying the
 * cache id and a listing of entries ordered oldest first. saveFile writes a file, and when the new
 * bytes exceed the free budget it deletes older entries until enough room opens, then records the
 * new used total. The used byte total is kept by PersistenceLogicController under the cache id.
 * The capacity in MB is kept in default SharedPreferences under the cache id plus "CacheSize". The
 * size methods read these two stored values rather than scanning the disk.
 */
package de.velnerex.crm.module.entity.localCache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractFileCacheController {

	private static final int DEFAULT_CACHE_SIZE = 50;
	private double[] cleanupSteps = {0.75, 0.5, 0.25, 0};

	@SuppressLint("SwitchIntDef")
	static void cleanUpCache(Context context, AbstractFileCacheController acc, String cacheId, boolean clearCache) {

		// Only clearCache true reaches case 0; false maps to -1 and falls to the default, which
		// does nothing.
		switch (!clearCache ? -1 : 0) {
			case 0:
				LinkedHashMap cacheContent = acc.cacheContentByModificationDate(context);
				Object[] keys = cacheContent.keySet().toArray();
				if (keys != null) {
					for (Object key : keys) {
						File file = (File) key;
						// Entries are deleted regardless of age, and a failed delete is logged
						// while the loop goes on.
						boolean wasDeleted = file.delete();
						if (wasDeleted) {
							Log.d(AbstractFileCacheController.class.getName(), "File " + file.getName() + " removed from " + cacheId + " cache!");
						} else {
							Log.e(AbstractFileCacheController.class.getName(), "File " + file.getName() + " could not be removed from " + cacheId + " cache!");
						}
					}
					// Clear file preference
					PersistenceLogicController.persistLong(context, cacheId, 0);
					// The background picture lives in the image cache, so only clearing that cache
					// resets its checksum.
					if (acc instanceof ImageCacheController) {
						PersistenceLogicController.persistString(context, "background_picture_checksum", "");
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Resolves path against getFilesDir and creates missing folders, returning null if mkdirs
	 * fails and otherwise the result of the File overload.
	 */
	public File saveFile(Context context, @NonNull String path, @NonNull String filename, byte[] content) {

		File dir = new File(context.getFilesDir(), path);
		if (!dir.exists()) {
			boolean createDir = dir.mkdirs();
			if (!createDir) {
				return null;
			}
		}
		return saveFile(context, dir, filename, content);
	}

	File saveFile(Context context, File path, @NonNull String filename, byte[] content) {

		File file = createFile(path, filename);
		// Skips writing and accounting when an existing file already has content.length bytes, so
		// re-saving content of the same size returns the file unchanged; a null from createFile is
		// returned as is.
		if (file != null && file.length() != content.length) {
			file = storeFileContent(file, filename, content);
			long fileSizeInByte = file.length();
			long cacheSizeInByte = getCacheSizeInByte(context);
			long usedCacheSizeInByte = getUsedCacheSizeInByte(context);
			// Cleanup runs only when the file does not fit in capacity minus used bytes, and its
			// return value replaces the used total before the new file's size is added.
			if (fileSizeInByte > cacheSizeInByte - usedCacheSizeInByte) {
				usedCacheSizeInByte = cleanUpCacheForFileSize(context, file, fileSizeInByte, cacheSizeInByte, usedCacheSizeInByte);
			}
			setUsedCacheSizeInByte(context, usedCacheSizeInByte + fileSizeInByte);
		}
		return file;
	}

	private File createFile(File path, @NonNull String filename) {
		try {
			File file = new File(path, filename);
			if (!file.exists()) {
				boolean newFile = file.createNewFile();
				if (!newFile) {
					return null;
				}
			}
			return file;
		} catch (IOException e) {
			Log.e(AbstractFileCacheController.class.getName(), "IO exception at createFile() method");
		}
		return null;
	}

	public File storeFileContent(File file, @NonNull String filename, byte[] content) {
		FileOutputStream stream = null;
		try {
			// Writes only when the sizes differ; write errors are logged and the file is still
			// returned, possibly with partial content.
			if (file.length() != content.length) {
				stream = new FileOutputStream(file);
				stream.write(content);
			}
		} catch (FileNotFoundException e) {
			Log.e(AbstractFileCacheController.class.getName(), "[" + filename + "] not found!", e);
		} catch (IOException e) {
			Log.e(AbstractFileCacheController.class.getName(), "Writing [" + filename + "] failed!", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e(AbstractFileCacheController.class.getName(), "Closing [" + filename + "] file output failed!", e);
				}
			}
		}
		return file;
	}

	abstract protected LinkedHashMap cacheContentByModificationDate(Context context);

	abstract protected String getCacheId();

	/**
	 * Deletes entries oldest first and stops once usage falls below the current cleanupSteps
	 * threshold with more free bytes than the file needs; otherwise it moves to the next lower
	 * threshold and keeps deleting. Example: 50 MB cache, 45 MB used, 10 MB file: deleting 3 MB
	 * gives 0.84, not below 0.75; deleting 6 MB more gives 36 MB, 0.72, and 14 MB free exceeds 10,
	 * so it stops and returns 36 MB.
	 */
	private long cleanUpCacheForFileSize(Context context, File fileInCache, long fileSizeInByte, long cacheSizeInByte, long usedCacheSizeInByte) {

		LinkedHashMap cacheContent = cacheContentByModificationDate(context);
		// Drops the just-saved file from the candidates so it is not deleted to make room for
		// itself.
		cacheContent.remove(fileInCache);
		Object[] keys = cacheContent.keySet().toArray();
		if (keys != null) {
			int cleanUpStepIndex = 0;
			for (int i = 0; i < keys.length; i++) {
				File file = (File) keys[i];
				long fileLengthInByte = file.length();
				boolean wasDeleted = file.delete();
				if (wasDeleted) {
					usedCacheSizeInByte -= fileLengthInByte;
					double cacheUsageInPercent = getCacheUsageInPercent(cacheSizeInByte, usedCacheSizeInByte);
					if (cacheUsageInPercent < cleanupSteps[cleanUpStepIndex]) {
						long availableBytes = cacheSizeInByte - usedCacheSizeInByte;
						if (availableBytes > fileSizeInByte) {
							break;
						}
						cleanUpStepIndex++;
					}
				}
			}
		}
		return usedCacheSizeInByte;
	}

	/**
	 * Reads the length before deleting, since a deleted file reports 0, and adjusts the stored
	 * total only if the delete succeeds.
	 */
	public void removeFileFromCache(Context context, File file) {
		long fileSizeInByte = file.length();
		boolean deleted = file.delete();
		if (deleted) {
			long usedCacheSizeInByte = getUsedCacheSizeInByte(context);
			setUsedCacheSizeInByte(context, usedCacheSizeInByte - fileSizeInByte);
		}
	}

	public long getCacheSizeInMB(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(getCacheId() + "CacheSize", DEFAULT_CACHE_SIZE);
	}

	/**
	 * Reads the same preference key and default as getCacheSizeInMB, so both return the same
	 * value.
	 */
	public long getMaxCacheSizeInMB(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(getCacheId() + "CacheSize", DEFAULT_CACHE_SIZE);
	}

	public void setCacheSizeInMB(Context context, int sizeInMB) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(getCacheId() + "CacheSize", sizeInMB).apply();
	}

	long getCacheSizeInByte(Context context) {
		return calculateMBInByte(getCacheSizeInMB(context));
	}

	private long getUsedCacheSizeInByte(Context context) {
		return PersistenceLogicController.getLong(context, getCacheId(), 0);
	}

	private void setUsedCacheSizeInByte(Context context, long sizeInByte) {
		PersistenceLogicController.persistLong(context, getCacheId(), sizeInByte);
	}

	public double getUsedCacheSizeInMB(Context context) {
		long usedCacheSizeInByte = PersistenceLogicController.getLong(context, getCacheId(), 0);
		return calculateByteInMB(usedCacheSizeInByte);
	}

	/**
	 * Returns a fraction rather than a percentage, with both operands in MB: 25 MB used of 50 MB
	 * gives 0.5.
	 */
	public double getCacheUsageInPercent(Context context) {
		long cacheSizeInMB = getCacheSizeInMB(context);
		double usedCacheSizeInMB = getUsedCacheSizeInMB(context);
		return getCacheUsageInPercent(cacheSizeInMB, usedCacheSizeInMB);
	}

	private double getCacheUsageInPercent(long cacheSizeInMB, double usedCacheSizeInMB) {
		// Divides in double, so a capacity of 0 gives Infinity or NaN instead of throwing.
		return usedCacheSizeInMB / cacheSizeInMB;
	}

	private double calculateByteInMB(long byteValue) {
		return (double) byteValue / (DocumentMetaDataCommand.ONE_MB);
	}

	private long calculateMBInByte(long mbValue) {
		return mbValue * (DocumentMetaDataCommand.ONE_MB);
	}

	/**
	 * Sorts entries ascending by value using natural ordering, so lastModified values come out
	 * oldest first; Collections.sort is stable, so ties keep the map's iteration order. Values
	 * that are not mutually Comparable make compare throw ClassCastException.
	 */
	LinkedHashMap sortByValues(Map map) {
		List list = new LinkedList(map.entrySet());
		// Defined Custom Comparator here
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
			}
		});

		// Copying the sorted list into a LinkedHashMap
		// to preserve the insertion order
		LinkedHashMap sortedHashMap = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedHashMap.put(entry.getKey(), entry.getValue());
		}
		return sortedHashMap;
	}

}
