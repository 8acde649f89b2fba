/*
 * Caches downloaded documents in the crmDocs folder under the app's files directory and opens them
 * in another app. It reuses the base class's size-capped saving and supplies the cache id and an
 * oldest-first listing. openDocument maps the file extension to a MIME type, exposes the file
 * through a FileProvider uri and fires a view intent, falling back to an error dialog when no type
 * or handler exists.
 */
package de.velnerex.crm.module.entity.localCache;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.command.DocumentDownloadCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DocumentCacheController extends AbstractFileCacheController {

    private static DocumentCacheController INSTANCE;

    public static final String CACHE_ID = "crmDocs";

    /**
     * Created lazily on the first call and then reused, so callers share one instance.
     */
    public static DocumentCacheController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DocumentCacheController();
        }
        return INSTANCE;
    }

	public static void cleanupDocumentCache(Context context, boolean clearCache) {
		// Passes the literal "crmDocs", which equals CACHE_ID, so clearing resets the same
		// used-size key that saving updates.
		cleanUpCache(context, getInstance(), "crmDocs", clearCache);
	}

	public static void openDocument(File file, FragmentActivity fragmentActivity, String mDialogTagForListener) {
		MimeTypeMap map = MimeTypeMap.getSingleton();
		int index = file.getName().lastIndexOf('.');
		int idxSlash1 = file.getName().lastIndexOf('/');
		int idxSlash2 = file.getName().lastIndexOf('\\');

		int idxSlash = Math.max(idxSlash1, idxSlash2);
		// Takes the text after the last dot only when that dot follows any slash: "report.pdf"
		// gives "pdf", and "README" gives "" because both indices are -1.
		String ext = (index > idxSlash)?file.getName().substring(index + 1):"";

		// Returns null for an unknown or empty extension, which leads to the dialog.
		String type = map.getMimeTypeFromExtension(ext);

		if (type == null) {
			showDialogAppNotAvailable(fragmentActivity, file.getName(), mDialogTagForListener);
			return;
		}

		// creates a uri exposing the path of the dedicated shared file directory
		Uri fileUri = FileProvider.getUriForFile(
		        fragmentActivity,
				fragmentActivity.getPackageName() + ".fileprovider",
				file);

		//create intent with action view
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);

		//set uri and type with intent object
		viewIntent.setDataAndType(fileUri, type);

		//grant the receiving app read access to the uri
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		//let's see if some app can handle this type
		if (viewIntent.resolveActivity(fragmentActivity.getPackageManager()) != null) {
			try {
				fragmentActivity.startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				// If no activity can be started despite the earlier resolution, the failure is
				// only logged and no dialog is shown.
				Log.e(DocumentDownloadCommand.class.getName(), "File [" + file.getName() + "] couldn't be opened!", e);
			}
		} else {
			showDialogAppNotAvailable(fragmentActivity, file.getName(), mDialogTagForListener);
		}
	}

	private static void showDialogAppNotAvailable(FragmentActivity fragmentActivity, String documentName, String mDialogTagForListener) {
		DialogConfigurationVO confirmDialog = new DialogConfigurationVO();
		confirmDialog.mIsCloseable = true;
		confirmDialog.mTitle = fragmentActivity.getString(R.string.error_title);
		confirmDialog.mMessage = fragmentActivity.getString(R.string.documentDownloadView_couldNotOpenDocument_message, documentName);
		confirmDialog.mPositiveButtonText = fragmentActivity.getString(R.string.ok);
		confirmDialog.mDialogTagForListener = mDialogTagForListener;
		confirmDialog.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
		ConfirmMessageDialogFragment messageDialog = ConfirmMessageDialogFragment.newInstance(confirmDialog);
		messageDialog.show(fragmentActivity.getSupportFragmentManager(), "");
	}

	@Override
	protected LinkedHashMap cacheContentByModificationDate(Context context) {
		// Lists only the top-level entries of crmDocs, and a missing folder yields an empty map.
		HashMap map = new HashMap<File, Long>();
		File crmCacheDirectory = new File(context.getFilesDir(), CACHE_ID);
		if (crmCacheDirectory.exists()) {
			ArrayList<File> files = new ArrayList<>(Arrays.asList(crmCacheDirectory.listFiles()));
			for (File file : files) {
				long lastModified = file.lastModified();
				map.put(file, lastModified);
			}
		}
		// Ordered oldest first, the order in which cleanup deletes.
		LinkedHashMap sortedMap = sortByValues(map);
		return sortedMap;
	}

	@Override
	protected String getCacheId() {
		return CACHE_ID;
	}
}
