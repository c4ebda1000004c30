/*
 * Runs a queue of timed steps, advanced one call at a time: begin sets up an empty list, addMove
 * and addDelay append linked nodes, finish rewinds to the first node and starts the run, and step
 * is then called repeatedly until the list ends. Move steps hand their four values to the shared
 * tween object and wait for it to go inactive. Delay steps count down waitTicks. Only one node is
 * live at a time, so the tween and the wait counter are shared by every node in the list.
 */
package game.anim;

import app.util.Stack;

public class ActionScheduler {
   /**
    * A single tween reused by every move node; getTween hands out this same object.
    */
   private Stack tween = new Stack();
   private ActionList pending;
   private short length;
   private boolean running;
   private int waitTicks;

   /**
    * Must be called before any add. Capacity bounds how many nodes can be appended, and length
    * restarts at 0 so indices begin at the front.
    */
   public void begin(int capacity) {
      this.pending = new ActionList(capacity);
      this.length = 0;
   }

   /**
    * Call this after the last add; step does nothing until running is set here.
    */
   public void finish() {
      this.pending.setPosition(0);
      this.running = true;
   }

   // appends a node and links the previous one to it
   private void enqueue(ActionNode node) {
      // Example: after three adds, the nodes at 0, 1 and 2 have next values 1, 2 and -1. That -1
      // is what makes execute end the run after the last node.
      this.pending.set(this.length, node);
      node.next = -1;
      if(this.length > 0) {
         this.pending.get(this.length - 1).next = this.length;
      }

      ++this.length;
   }

   public void addMove(int from, int to, int speed, int acceleration) {
      this.enqueue(this.createMove(from, to, speed, acceleration));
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

   public Stack getTween() {
      return this.tween;
   }

   /**
    * Returns true once the list has run past its last node. A node is begun on the call that sees
    * state 0. Because the local state is not reread, the node is only run from the next call on,
    * so each move or delay takes at least one extra step before it can finish.
    */
   private boolean execute(ActionList actions) {
      if(actions == null) {
         return true;
      } else {
         byte state = actions.state();
         ActionNode node = actions.current();
         if(state == 0) {
            this.beginNode(node);
            actions.markStarted();
         }

         boolean done = false;
         if(state == 1) {
            done = this.runNode(node);
         }

         ActionNode current = actions.current();
         // Advances only when the node reports done and the current node still has its type. A
         // next outside the list ends the run, which stops step().
         if(node.type == current.type && done) {
            short next = node.next;
            if(next >= 0 && next < actions.size()) {
               actions.setPosition(next);
            } else {
               actions.end();
               return true;
            }
         }

         return false;
      }
   }

   private void beginNode(ActionNode node) {
      switch(node.type) {
      case 1:
         this.runMove(node);
         break;
      case 2:
         this.setWaitCount(node);
      }

   }

   private boolean runNode(ActionNode node) {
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

   public ActionNode createMove(int from, int to, int speed, int acceleration) {
      ActionNode node = new ActionNode();
      node.type = 1;
      node.args = new int[4];
      node.args[0] = from;
      node.args[1] = to;
      node.args[2] = speed;
      node.args[3] = acceleration;
      return node;
   }

   private void runMove(ActionNode node) {
      int from = node.args[0];
      int to = node.args[1];
      int speed = node.args[2];
      int acceleration = node.args[3];
      this.tween.setMove(from, to, speed, acceleration);
      this.tween.start();
   }

   public ActionNode createDelay(int ticks) {
      ActionNode node = new ActionNode();
      node.type = 2;
      node.args = new int[1];
      node.args[0] = ticks;
      return node;
   }

   private void setWaitCount(ActionNode node) {
      // Set when a delay node begins, so the count restarts for each delay in the list.
      this.waitTicks = node.args[0];
   }

   private boolean tickDelay(ActionNode node) {
      boolean done = false;
      // Example: ticks 3 counts 2, 1, 0 over three runs and finishes on the third. Ticks of 0 or
      // less finish on the first run.
      --this.waitTicks;
      if(this.waitTicks <= 0) {
         done = true;
      }

      return done;
   }

   private boolean checkMove(ActionNode node) {
      boolean done = false;
      // A move is done only on the call where the tween goes from active to inactive.
      if(this.tween.isActive()) {
         this.tween.update();
         if(!this.tween.isActive()) {
            done = true;
         }
      }

      return done;
   }
}
