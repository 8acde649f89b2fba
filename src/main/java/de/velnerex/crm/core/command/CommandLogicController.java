package de.velnerex.crm.core.command;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Methods {@link CommandLogicController#createCommandChain(RetainedFragment, AbstractCommand...)}
 * and {@link CommandLogicController#createCommandChain(RetainedFragment, List)} initialise a new
 * command execution.<br></br>
 * Created command chains are kept in a list - on a call of {@link CommandLogicController#disposeCommandChains()}
 * they will be disposed and the list cleared.
 *
 * @see CommandChain
 * @see AbstractCommand
 */
public class CommandLogicController {
    /**
     * A single thread runs dispose jobs one at a time, so list changes through this executor don't
     * overlap.
     */
    private ExecutorService executorCancel;
    private ExecutorService executor;

    private ArrayList<AbstractCommand> mLazyCommands;
    /**
     * Synchronized: the UI thread adds to it while the cancel thread removes from it, which left
     * null entries in a plain list.
     */
    private List<CommandChain> mCommandChains = Collections.synchronizedList(new ArrayList<CommandChain>());

    /**
     * Created eagerly; a controller shut down with dispose() can't run new chains, since it is
     * never rebuilt.
     */
    private static CommandLogicController INSTANCE = new CommandLogicController();

    private CommandLogicController(){
        this.executor = Executors.newCachedThreadPool();
        this.executorCancel = Executors.newSingleThreadExecutor();
    }

    public static CommandLogicController getINSTANCE() {
        return INSTANCE;
    }

    public <T extends AbstractCommand> CommandChain createCommandChain(RetainedFragment retainedFragment, @NonNull List<T> commands) {
        return createCommandChain(retainedFragment, commands.toArray(new AbstractCommand[commands.size()]));
    }

    /**
     * Initializes a new {@link CommandChain}. Once called objects will be saved in {@link #mCommandChains} list
     * and executed in associated {@link #executor}.
     *
     * @param retainedFragment current {@link RetainedFragment} object which also carries required cache objects
     * @param commands a list of commands which should executed, order is ascending
     *
     * @return a reference to the new {@link CommandChain}.
     */
    @UiThread
    public CommandChain createCommandChain(RetainedFragment retainedFragment, @NonNull AbstractCommand... commands) {
        CommandChain result = new CommandChain(commands);
        mCommandChains.add(result);

        handleCommandExecution(executor, retainedFragment, result);

        return result;
    }

    private void handleCommandExecution(ExecutorService executor, RetainedFragment retainedFragment, CommandChain chain) {
        // A new service per chain, so take() below waits only for this one chain.
        CompletionService completionService = new ExecutorCompletionService<>(executor);

        AbstractCommand command = chain.getStartCommand();
        command.mRetainedFragment = retainedFragment;
        // Throws if the retained fragment has no target fragment; every command shares the same
        // activity.
        command.mContext = retainedFragment.getTargetFragment().getActivity();
        command.beforeCommandCall();

        while(command.nextCommand != null) {
            command = command.nextCommand;
            command.mRetainedFragment = retainedFragment;
            command.mContext = retainedFragment.getTargetFragment().getActivity();
            command.beforeCommandCall();
        }

        // The chain itself is the result value, which lets the watcher below dispose it.
        completionService.submit(chain, chain);

        // remove CommandChain from list once finished
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Future<CommandChain> future;
                CommandChain commandChain;
                try {
                    future = completionService.take();
                    commandChain = future.get();

                    disposeCommandChain(commandChain);
                } catch (InterruptedException | ExecutionException e) {
                    // An error occurred, meaning that the CommandChain could not be disposed
                    Log.e(getClass().getName(), "Error while trying to dispose CommandChain!", e);
                }
            }
        });
    }

    /**
     * Marks all observed {@link CommandChain} nullable, stops all commands from executing and clears {@link #mCommandChains} list.
     */
    public void disposeCommandChains() {
        // Iterates on the cancel thread while holding the list's lock, so adds from the UI thread
        // wait until the list is cleared.
        executorCancel.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mCommandChains) {
                    for (CommandChain commandChain : mCommandChains)
                    {
                        commandChain.dispose();
                    }

                    mCommandChains.clear();
                }
            }
        });
    }

    public void disposeCommandChain(CommandChain commandChain) {

        if(commandChain == null) {
            return;
        }

        executorCancel.execute(new Runnable() {
            @Override
            public void run() {
                commandChain.dispose();
                mCommandChains.remove(commandChain);
            }
        });
    }

    public void dispose() {
        if(executorCancel != null){
            // shutdownNow interrupts waiting chains; an interrupt ends the suspend wait, and the
            // chain goes on running.
            executorCancel.shutdownNow();
        }

        if(executor != null) {
            executor.shutdownNow();
        }
    }

    public List<CommandChain> getCommandChains() {
        return mCommandChains;
    }

    /**
     * Compiles one single line string from all observed {@link CommandChain} objects.
     *
     * @return compiled String representation of observed {@link CommandChain} objects.
     *
     * @see CommandChain#toString()
     */
    @Override
    public String toString() {
        return mCommandChains.toString();
    }

    /**
     * Shuts the given pool down, waiting up to 60 seconds for running tasks before and after cancelling them.
     */
    public void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends commands list after passed lastCommand instance and correcting referenced commands, so that the new commands list is working as planned.
     *
     * <b>NOTICE</b><br></br>
     *   Observe commands order in the passed list and make sure the order of elements is correct.
     *   It's also possible that the passed lastCommand instance is not the last one in the chain; then the
     *   previously following command is linked after the last appended one.
     *   All appended commands are marked with the same CommandChain instance as lastCommand.
     * </br>
     *
     * @param lastCommand instance of previously added last {@link AbstractCommand}
     * @param commands a {@link List<AbstractCommand>} which should appended to the lastCommand param.
     */
    public void appendCommandsTo(AbstractCommand lastCommand, List<AbstractCommand> commands) {
        // lastCommand must belong to a chain; if not, setEndCommand below hits a null chain.
        CommandChain mCmdChain = lastCommand.getCommandChain();
        AbstractCommand nextCommand = lastCommand.nextCommand;
        AbstractCommand startCommand = null;
        AbstractCommand endCommand = null;

        if (commands.size() > 0) {
            startCommand = commands.get(0);
            startCommand.setCommandChain(mCmdChain);
        }

        for (int i = 0; i < commands.size(); i++) {
            if (i < commands.size() - 1) {
                commands.get(i).nextCommand = commands.get(i + 1);
                commands.get(i).nextCommand.setCommandChain(mCmdChain);
            }
        }

        if (commands.size() > 0) {
            endCommand = commands.get(commands.size() - 1);
            endCommand.setCommandChain(mCmdChain);
        }

        if (startCommand != null) {
            lastCommand.nextCommand = startCommand;

            // Only the first appended command gets the context here; the chain copies context to
            // the others from its start command when it reaches them.
            lastCommand.nextCommand.mRetainedFragment = lastCommand.mRetainedFragment;
            lastCommand.nextCommand.mContext = lastCommand.mContext;
        }

        // nothing was appended
        if (endCommand == null) {
            return;
        }

        // Splices the new commands in ahead of the old follower. Example: A→B, append [X,Y] after
        // A gives A→X→Y→B.
        if (nextCommand != null) {
            endCommand.nextCommand = nextCommand;
        } else {
            mCmdChain.setEndCommand(endCommand);
        }
    }

    /**
     * Stores {@link AbstractCommand} in cache, inserted before already stored ones.
     * It can be used to separate command creation thread from the thread which will be executing the command.
     *
     * @param lazyCommands a {@link List<AbstractCommand>} to store into cache.
     */
    public void appendLazyCommands(List<AbstractCommand> lazyCommands){
        if(mLazyCommands == null){
            mLazyCommands = new ArrayList<>();
        }

        // Inserted at index 0, so later batches come first, e.g. adding [A] then [B,C] gives
        // [B,C,A].
        mLazyCommands.addAll(0, lazyCommands);
    }

    public ArrayList<AbstractCommand> resolveLazyCommands(){
        if(mLazyCommands == null ){
            return new ArrayList<>();
        }

        // Returns the live list, not a copy, so clearLazyCommands empties what the caller holds.
        return mLazyCommands;
    }

    public void clearLazyCommands(){
        if(mLazyCommands != null){
            mLazyCommands.clear();
        }
    }
}
