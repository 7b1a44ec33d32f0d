/*
 * Stand-in for the chat client's PrivateFrameParent: a window that private chats are opened from.
 */
package base;

public interface PrivateFrameParent {
}
