package game.anim;

/**
 * A fixed array of nodes with a cursor and the state of the current node: 0 not started, 1
 * running, 2 ended. A new list holds a blank node (type 0) in every slot.
 */
public class ActionList {
   private ActionNode[] nodes;
   private short position;
   private byte state;

   public ActionList(int capacity) {
      this.nodes = new ActionNode[capacity];
      for(int i = 0; i < capacity; ++i) {
         this.nodes[i] = new ActionNode();
      }

   }

   public void set(int index, ActionNode node) {
      this.nodes[index] = node;
   }

   public ActionNode get(int index) {
      return this.nodes[index];
   }

   public ActionNode current() {
      return this.nodes[this.position];
   }

   public byte state() {
      return this.state;
   }

   public void markStarted() {
      this.state = 1;
   }

   public void end() {
      this.state = 2;
   }

   // moves the cursor; the node there starts on the next run
   public void setPosition(int index) {
      this.position = (short)index;
      this.state = 0;
   }

   public int size() {
      return this.nodes.length;
   }
}
