/*
 * Stand-in for the chat client's module interface (base.module.Module): what a module that the chat
 * client loads implements.
 */
package base.module;

import java.util.Hashtable;

public interface Module {
    /** starts the module; false when it could not start */
    boolean init(String identifier, Server server, Channel channel, Protocol protocol, Hashtable settings);

    void kill();

    String getModuleID();

    Channel getChannel();

    Server getServer();
}
