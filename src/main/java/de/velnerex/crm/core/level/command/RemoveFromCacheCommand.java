/*
 * Drops one keyed entry from the parcelable cache that is reached through a retained fragment,
 * after the base result handling has run.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;

/**
 * Removes an entry from the cache
 */
public class RemoveFromCacheCommand extends AbstractCommand {

    private RetainedFragment mRetainedFragment;
    private final String key;

    public RemoveFromCacheCommand(RetainedFragment retainedFragment, String key) {
        this.mRetainedFragment = retainedFragment;
        this.key = key;
    }

    @Override
    public void handleResultCommandCall(final boolean isDestroyed) {
        super.handleResultCommandCall(isDestroyed);
        // The accessor is built on each call from the retained fragment given to the constructor,
        // and only the entry under key is cleared.
        new SaveStateParcelableCacheAccessor<>(mRetainedFragment).getCache()
                .clearCacheEntry(key);
    }

}
