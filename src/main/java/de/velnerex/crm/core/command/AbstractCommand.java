package de.velnerex.crm.core.command;

import android.os.Message;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.test.espresso.idling.CountingIdlingResource;

import de.velnerex.crm.module.view.handler.PauseHandler;
import de.velnerex.crm.util.Utilities;

/**
 * Base implementation of {@link Runnable} interface, which includes Android Lifecycle methods, {@link AbstractCommand#run()}
 * method which calls the actual job {@link AbstractCommand#runCommandCall()}.
 * In addition this abstract class can be used to chain {@link AbstractCommand} instances to {@link CommandChain}.
 *
 * @see CommandChain
 * @see CommandLogicController
 */
public abstract class AbstractCommand implements Runnable {
    /** Current activity context */
    public FragmentActivity mContext;

    /**
     * Tag of the fragment this command works for; nothing in this class reads or writes it.
     */
    protected String mFragmentTag;
    /**
     * Set by the controller and again by the chain from its start command before each run; null
     * means no reachability check is made.
     */
    public RetainedFragment mRetainedFragment;

    /**
     * TargetFragment may be null. If {@link #mReachable} is false, it is unloaded and references must be updated.
     */
    public boolean mReachable;

    /**
     * Reference to queued commands which should executed after this command.
     */
    public AbstractCommand nextCommand;

    /**
     * Shared by every command, so while enabled it counts all commands running across all chains.
     */
    private static final CountingIdlingResource countingIdlingResource =
        new CountingIdlingResource("AbstractCommand");

    /**
     * Compile-time switch: while false the increment and decrement calls do nothing and the idling
     * resource stays at zero.
     */
    private static final boolean USE_IDLING_RESOURCE = false;

    public CommandChain mCommandChain;

    /**
     * Used to identify instance for logging etc.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Runs on the UI thread before the chain is submitted, so mReachable reflects the activity
     * state at queue time. Throws if the retained fragment has no target fragment.
     */
    @UiThread
    public void beforeCommandCall() {
        if (mRetainedFragment != null) {
            mReachable = Utilities.isReachable(mRetainedFragment.getTargetFragment().getActivity());
        }
    }

    /**
     * Overrides {@link Runnable#run()}. Executes the actual job {@link #runCommandCall()} and
     * handles the different state options.
     */
    @Override
    public void run() {
        // Increment and decrement must stay paired; an exception thrown from runCommandCall skips
        // the decrement and leaves the counter raised.
        incrementIdlingResource();

        boolean hasNext = runCommandCall();

        // A command run outside a chain gets no UI result handling.
        if (this.getCommandChain() != null) {
            handleResultCommandCall(hasNext);
        }

        decrementIdlingResource();
    }

    /**
     * Posts an optional runnable to the UI thread, shows additional information based on the result
     * of the executed command.
     *
     * @param runResult result of the executed command.
     */
    protected void handleResultCommandCall(boolean runResult) {
        // Hands the result to the UI thread; mContext must be non-null here, which the chain and
        // controller make sure of before run.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PauseHandler handler = new CommandPauseHandler();
                // Registering the handler first lets the message be held back while the fragment
                // is paused and delivered on resume.
                mRetainedFragment.setPauseHandler(handler);

                Message  mLastMessage = handler.obtainMessage(CommandPauseHandler.MSG_SUCCESS, AbstractCommand.this);
                handler.sendMessage(mLastMessage);
            }
        });
    }

    /**
     * This method is called from the {@link #run()} method and is responsible for the actual job.
     * @return result which is passed on to {@link #handleResultCommandCall(boolean)}.
     */
    @WorkerThread
    protected boolean runCommandCall(){
        // Checked again on the worker thread because the activity may have gone away since
        // beforeCommandCall.
        if (mRetainedFragment != null) {
            mReachable = Utilities.isReachable(mRetainedFragment.getTargetFragment().getActivity());
        }

        return true;
    }

    public void setCommandChain(CommandChain chain) {
        this.mCommandChain = chain;
    }

    public CommandChain getCommandChain() {
        return this.mCommandChain;
    }

    /**
     * Runs on the UI thread via the pause handler; subclasses override it to show results. The
     * return value is not read by the handler.
     */
    protected boolean handleResultInUI(){
        return true;
    }

    public void dispose() {
    }

    protected void incrementIdlingResource() {
        if (USE_IDLING_RESOURCE) {
            countingIdlingResource.increment();
        }
    }

    protected void decrementIdlingResource() {
        if (USE_IDLING_RESOURCE) {
            countingIdlingResource.decrement();
        }
    }
}
