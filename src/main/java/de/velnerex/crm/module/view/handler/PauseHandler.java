package de.velnerex.crm.module.view.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler on the main thread that holds its messages back while paused and hands them on when
 * resumed, so results reaching a paused fragment are not lost.
 * The {@link de.velnerex.crm.core.command.RetainedFragment} pauses and resumes it with its own
 * lifecycle.
 */
public abstract class PauseHandler extends Handler {

    /**
     * Copies of the messages that arrived while paused, in arrival order.
     */
    private final List<Message> mMessageQueueBuffer = new ArrayList<>();

    private boolean mPaused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Resumes the handler and sends every buffered message again, oldest first.
     */
    public final synchronized void resume() {
        mPaused = false;

        while (mMessageQueueBuffer.size() > 0) {
            final Message msg = mMessageQueueBuffer.remove(0);
            sendMessage(msg);
        }
    }

    /**
     * Pauses the handler; messages arriving from now on are kept if {@link #storeMessage(Message)}
     * says so.
     */
    public final synchronized void pause() {
        mPaused = true;
    }

    /**
     * Decides whether a message that arrives while paused is kept for the resume.
     *
     * @param message the message arriving while paused
     * @return true to keep the message, false to drop it
     */
    protected abstract boolean storeMessage(Message message);

    /**
     * Handles a message while the handler is not paused.
     *
     * @param message the message to handle
     */
    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        boolean paused;
        synchronized (this) {
            paused = mPaused;
            if (paused && storeMessage(msg)) {
                // The message object is recycled after this call, so a copy is kept.
                Message msgCopy = Message.obtain();
                msgCopy.copyFrom(msg);
                mMessageQueueBuffer.add(msgCopy);
            }
        }

        if (!paused) {
            processMessage(msg);
        }
    }
}
