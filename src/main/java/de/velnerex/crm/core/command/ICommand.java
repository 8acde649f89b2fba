package de.velnerex.crm.core.command;

/**
 * Merges the {@link AbstractCommand} methods to a {@link CommandChain}. Recommended to implement
 * this interface for custom class. Must override getter and setter as used for internal property change.
 */
public interface ICommand {
    /**
     * Callers must keep these consistent with the chain that holds the command, since chains set
     * them directly.
     */
    CommandChain getCommandChain();
    void setCommandChain(CommandChain commandChain);

    boolean execute(RetainedFragment mRetainedFragment);
}
