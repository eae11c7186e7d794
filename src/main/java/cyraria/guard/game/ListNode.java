/*
 * Singly linked node pairing an index with an owning sprite.
 */
package cyraria.guard.game;

public class ListNode {
   int index;
   AnimatedSprite owner;
   ListNode next;
}
