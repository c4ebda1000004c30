package game.anim;

import app.util.Stack;

/**
 * Runs a chain of nodes built between begin and finish, one step() per tick. Type 1 is a move,
 * type 2 a delay.
 */
public class ActionScheduler {
   private Stack queue = new Stack();
   private ActionQueue pending;
   private short length;
   private boolean running;
   private int waitTicks;

   /**
    * Must precede addMove and addDelay. capacity bounds how many nodes can be added.
    */
   public void begin(int capacity) {
      this.pending = new ActionQueue(capacity);
      this.length = 0;
   }

   public void finish() {
      this.pending.moveTo(0);
      this.running = true;
   }

   // appends a node and links the previous one to it
   private void enqueue(Node node) {
      this.pending.set(this.length, node);
      // -1 marks the tail, so finishing this node completes the chain.
      node.next = -1;
      if(this.length > 0) {
         this.pending.get(this.length - 1).next = this.length;
      }

      ++this.length;
   }

   public void addMove(int startX, int startY, int endX, int endY) {
      this.enqueue(this.createMove(startX, startY, endX, endY));
   }

   public void addDelay(int ticks) {
      this.enqueue(this.createDelay(ticks));
   }

   public void step() {
      if(this.running) {
         if(this.execute(this.pending)) {
            this.running = false;
         }

      }
   }

   public boolean isRunning() {
      return this.running;
   }

   public Stack getQueue() {
      return this.queue;
   }

   private boolean execute(ActionQueue actions) {
      if(actions == null) {
         return true;
      } else {
         byte state = actions.getState();
         Node node = actions.getCurrent();
         // state is read before beginNode, so a node only starts on its first call and runs from
         // the next.
         if(state == 0) {
            this.beginNode(node);
            actions.markStarted();
         }

         boolean done = false;
         if(state == 1) {
            done = this.runNode(node);
         }

         Node current = actions.getCurrent();
         // Advances only when the node reports done and the current node still has its type. A
         // next outside the queue ends the run, which stops step().
         if(node.type == current.type && done) {
            short next = node.next;
            if(next >= 0 && next < actions.size()) {
               actions.moveTo(next);
            } else {
               actions.complete();
               return true;
            }
         }

         return false;
      }
   }

   private void beginNode(Node node) {
      switch(node.type) {
      case 1:
         this.runMove(node);
         break;
      case 2:
         this.setWaitCount(node);
      }

   }

   private boolean runNode(Node node) {
      boolean done = false;
      switch(node.type) {
      case 1:
         done = this.checkMove(node);
         break;
      case 2:
         done = this.tickDelay(node);
      }

      return done;
   }

   public Node createMove(int startX, int startY, int endX, int endY) {
      Node node = new Node();
      node.type = 1;
      node.params = new int[4];
      node.params[0] = startX;
      node.params[1] = startY;
      node.params[2] = endX;
      node.params[3] = endY;
      return node;
   }

   private void runMove(Node node) {
      int startX = node.params[0];
      int startY = node.params[1];
      int endX = node.params[2];
      int endY = node.params[3];
      this.queue.setMove(startX, startY, endX, endY);
      this.queue.start();
   }

   public Node createDelay(int ticks) {
      Node node = new Node();
      node.type = 2;
      node.params = new int[1];
      node.params[0] = ticks;
      return node;
   }

   private void setWaitCount(Node node) {
      this.waitTicks = node.params[0];
   }

   private boolean tickDelay(Node node) {
      boolean done = false;
      // A delay of n finishes on the n-th call after its start. A delay of 0 or less finishes on
      // the first.
      --this.waitTicks;
      if(this.waitTicks <= 0) {
         done = true;
      }

      return done;
   }

   private boolean checkMove(Node node) {
      boolean done = false;
      // A move is done only on the call where the queue goes from active to inactive.
      if(this.queue.isActive()) {
         this.queue.update();
         if(!this.queue.isActive()) {
            done = true;
         }
      }

      return done;
   }
}
