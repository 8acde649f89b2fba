/*
 * Deletes cached HTML documents from the app's files directory after the base result call. An
 * empty key removes the whole htmlDocs folder; otherwise only the htmlDocs/<key> subfolder is
 * removed, recursively.
 */
package de.velnerex.crm.core.level.command;

import android.content.Context;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.util.Utilities;

import java.io.File;

public class RemoveFilesFromCacheCommand extends AbstractCommand {

    private final String key;
    private Context mContext;

    public RemoveFilesFromCacheCommand(Context context, String key) {
        this.mContext = context;
        this.key = key;
    }

    @Override
    public void handleResultCommandCall(final boolean isDestroyed) {
        super.handleResultCommandCall(isDestroyed);
        File directory = new File(mContext.getFilesDir(), "htmlDocs" + (Utilities.isEmpty(key) ? "" : "/" + key));
        Utilities.deleteRecursive(directory);
    }

}
