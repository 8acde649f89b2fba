package de.velnerex.crm.core.command;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * A list of at least one command. If more than one command present these are similar to a single
 * linked list. Every linked list's {@link AbstractCommand} contains a reference to the next queued
 * command object ({@link AbstractCommand#nextCommand} ).<br></br>
 * Class is a {@link Runnable} to call {@link AbstractCommand#run()} on first queued command right to
 * the last one.<br></br>
 * An instance of this class should not reused. Once finished this object disposes all registered commands and returns.
 */
public class CommandChain implements Runnable {

    private AbstractCommand mStartCommand;
    private AbstractCommand mEndCommand;
    private AbstractCommand mCurrentCommand;

    private final Object lock = new Object();
    private volatile boolean suspended = false;


    public CommandChain(@NonNull AbstractCommand... commands) {
        // An empty array still fails below at commands.length - 1 with an index exception.
        if (commands.length > 0) {
            this.mStartCommand = commands[0];
            this.mStartCommand.setCommandChain(this);
        }

        for (int i = 0; i < commands.length; i++) {
            if (i < commands.length - 1) {
                commands[i].nextCommand = commands[i + 1];
                commands[i].nextCommand.setCommandChain(this);
            }
        }

        this.mEndCommand = commands[commands.length - 1];
        this.mEndCommand.setCommandChain(this);
    }

    /**
     * Marks all commands at nullable state. After cancellation a call of the same object instance might be failed.
     */
    public synchronized void dispose() {
        AbstractCommand command = mStartCommand;

        // Walks the whole list, so a command appended by appendCommandsTo is disposed as well.
        do{
            if (command != null) {
                command.dispose();
                command = command.nextCommand;
            }

        } while (command != null);

        // A non-null current command here means dispose was called before the chain had finished
        // running.
        if(mCurrentCommand != null) {
            Log.e("CommandChain", "CANCELED: " + logString(mCurrentCommand));

            // Cutting the link makes the run loop stop after the command that is running now.
            mCurrentCommand.nextCommand = null;
            mCurrentCommand.setCommandChain(null);
            mCurrentCommand = null;
        }

        mEndCommand = null;
        mStartCommand = null;
    }

    /**
     * @param other command which should be marked - mostly the current one
     * @return returns a single line string representing this {@link CommandChain} object.
     */
    public String logString(AbstractCommand other) {
        AbstractCommand command = mStartCommand;
        String result = "";

        if (command != null) {
            do {
                // Uses equals, so only the given instance is marked, unless a subclass redefines
                // equality.
                if (other.equals(command)) {
                    result += ">> " + command + " <<";
                } else {
                    result += command;
                }

                command = command.nextCommand;

                if (command != null) {
                    result += " - ";
                }

            } while (command != null);

        }

        return result;
    }

    /**
     * Override {@link Runnable#run()} and calls from the head of the linked list {@link AbstractCommand#run()}.
     * Commands will be executed in a list of single line executions. Each following command will automatically retrieve properties from the start command.
     */
    @Override
    public void run() {
        // init
        mCurrentCommand = mStartCommand;
        // Does nothing for the start command; it is kept to match the copying done for the
        // commands that follow.
        mCurrentCommand.mContext = mStartCommand.mContext;
        mCurrentCommand.mRetainedFragment = mStartCommand.mRetainedFragment;
        Log.e("CommandChain", logString(mCurrentCommand));
        mCurrentCommand.run();

        // run once all commands
        while(mCurrentCommand != null && mCurrentCommand.nextCommand != null) {
            // suspend
            try{
                // The wait happens between commands, so a suspend from the running command takes
                // effect before its successor starts.
                if(suspended){
                    // The loop guards against spurious wakeups. An interrupt leaves the loop and
                    // the chain goes on even while still suspended.
                    // The flag is read under the lock that resume() notifies on, so a resume
                    // between the check and the wait is not lost.
                    synchronized (lock) {
                        while (suspended) {
                            lock.wait();
                        }
                    }
                }
            }catch (InterruptedException e){
                // does nothing on interruption
            }

            // resume working
            mCurrentCommand = mCurrentCommand.nextCommand;

            // mStartCommand becomes null once dispose runs, and the chain stops there.
            if(mCurrentCommand != null && mStartCommand !=null ) {
                mCurrentCommand.mContext = mStartCommand.mContext;
                mCurrentCommand.mRetainedFragment = mStartCommand.mRetainedFragment;

                Log.e("CommandChain", logString(mCurrentCommand));
                mCurrentCommand.run();
            }
        }

        // The chain disposes itself after the last command, so it can't be run a second time.
        dispose();
    }

    public AbstractCommand getStartCommand() {
        return this.mStartCommand;
    }

    public AbstractCommand getCurrentCommand() {
        return this.mCurrentCommand;
    }

    public AbstractCommand getEndCommand() {
        return this.mEndCommand;
    }

    public void setEndCommand(AbstractCommand endCommand) {
        this.mEndCommand = endCommand;
    }

    /**
     * Takes effect only at the next boundary between commands; the running command is not stopped.
     */
    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public boolean isSuspended() {
        return suspended;
    }
}
