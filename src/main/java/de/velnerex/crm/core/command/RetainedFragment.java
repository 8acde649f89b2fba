/*
 * Fragment kept across activity recreation through setRetainInstance, holding the shared list and
 * single-value caches, the command controller and pause handlers. Handlers registered while the
 * fragment is not resumed are paused and queued, then resumed and dropped on the next onResume;
 * onPause pauses those still queued, and onDestroy disposes the controller's command chains.
 */
package de.velnerex.crm.core.command;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.module.view.handler.PauseHandler;

import java.util.ArrayList;

public class RetainedFragment extends Fragment {
    private CommandLogicController mCommandLogicController;
    private SaveStateCache<? extends  Parcelable> mSaveStateCache;
    private SaveListStateCache<? extends Parcelable> mSaveStateListCache;
    public ArrayList<PauseHandler> mPauseHandler;


    public RetainedFragment() {
        mSaveStateCache = new SaveStateCache<>();
        mSaveStateListCache = new SaveListStateCache<>();
        mPauseHandler = new ArrayList<>();
    }

    /**
     * The field is set in the constructor, so this returns the one shared cache, cast unchecked to
     * the caller's T; a cache created on the null path is not stored.
     */
    public <T extends Parcelable> SaveListStateCache<T> createSaveListStateCache() {
        return mSaveStateListCache == null ? new SaveListStateCache<>() : (SaveListStateCache<T>) mSaveStateListCache;
    }

    public <T extends Parcelable> SaveStateCache<T> createSaveStateCache() {
        return mSaveStateCache == null ? new SaveStateCache<>() : (SaveStateCache<T>) mSaveStateCache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("RetainedFragment", "#onCreate()");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("RetainedFragment", "#onCreateView()");
        // Returns no view, so the fragment has no layout of its own.
        return null;
    }

    @Override
    public void onResume() {
        Log.d("RetainedFragment", "#onResume()");
        super.onResume();

        if(mPauseHandler != null && !mPauseHandler.isEmpty()){
            for (PauseHandler handler : mPauseHandler) {
                handler.resume();
            }

            // Clearing means each queued handler is resumed once; handlers set while resumed were
            // never queued.
            mPauseHandler.clear();
        }
    }

    @Override
    public void onPause() {
        Log.d("RetainedFragment", "#onPause()");
        super.onPause();

        // Only handlers queued since the last onResume are in the list to pause.
        if(mPauseHandler != null && !mPauseHandler.isEmpty()){
            for (PauseHandler handler : mPauseHandler) {
                handler.pause();
            }
        }
    }

    @Override
    public void onStart() {
        Log.d("RetainedFragment", "#onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("RetainedFragment", "#onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("RetainedFragment", "#onDestroy()");

        // The handler list is released only when a controller is set; after that, setPauseHandler
        // neither resumes nor keeps a handler arriving while not resumed.
        if(mCommandLogicController != null) {
            mCommandLogicController.disposeCommandChains();
            // release stored PauseHandlers
            mPauseHandler = null;
        }

        super.onDestroy();
    }

    public void setCommandLogicController(CommandLogicController commandLogicController){
        this.mCommandLogicController = commandLogicController;
    }

    public CommandLogicController getCommandLogicController() {
        return mCommandLogicController;
    }

    /**
     * Notice: Can be initiated in any case, even when parent fragment or activity is invisible yet
     *         PauseHandler stores the callback in memory until next fragment's onResume() call
     */
    public void setPauseHandler(PauseHandler pauseHandler) {
        // Null is ignored; when resumed the handler runs at once, otherwise it waits in the queue
        // until onResume.
        if(pauseHandler != null) {
            if (this.isResumed()) {
                pauseHandler.resume();
            } else if (mPauseHandler != null){
                pauseHandler.pause();
                mPauseHandler.add(pauseHandler);
            }
        }
    }
}
