/*
 * Stand-in for the animation engine's group (ani.GroupSprite): draws nothing; its members are placed
 * relative to it.
 */
package ani;

public class GroupSprite extends Sprite {
    public GroupSprite(final String id) {
        super(id, 0);
    }
}
