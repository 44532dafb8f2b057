package com.ixrefen.scienceengine.tutor;

/**
 * Interface for processing output of a command.
 * 
 *
 * @param <T> The type of the result returned by the command.
 */
public interface IDoneCallback<T> {
    /**
     * Receives the result of a command once it has finished.
     */
    public void done(T t);
}
