/*
 * Declares a payment channel that reports only a display name.
 */
package app.ralvorio;

public interface Channel {

    public String getName();
}
