/*
 * Steps a scripted list of ActionNodes on each call to run, handing each node to the controller,
 * the player, a found target or the active boss according to its type in hundreds. A node is
 * started once through execute and then polled through evaluate until it reports a change, at
 * which point the list jumps to the node's next index. Instant nodes are polled in the same call,
 * and chains of them run through recursion. build makes a fixed script of waits and counter steps
 * that activate and jumpTo reposition within; setActions, build or clear replace the list held by
 * the singleton.
 */
package game;

import game.actor.CommandReader;
import game.actor.Enemy;
import game.actor2.MobileActor;
import game.anim.ActionList;
import game.anim.ActionNode;

public final class ScriptRunner {
   private ActionList actions;
   private static ScriptRunner instance;

   private ScriptRunner() {
   }

   public static ScriptRunner getInstance() {
      if (instance == null) {
         instance = new ScriptRunner();
      }

      return instance;
   }

   public void clear() {
      actions = null;
   }

   /**
    * Returns true when there is no script, the current node's type is zero or less, or a jump
    * leaves the list; false while a node is still running.
    */
   public boolean run() {
      if (actions == null) {
         return true;
      }

      ActionNode current = actions.current();
      if (current.type <= 0) {
         return true;
      }

      // State 0 means the current node has not been started yet.
      byte status = actions.state();
      if (status == 0) {
         execute(current);
         actions.markStarted();
         // A non-instant node is first polled on a later call in which state() reports 1.
         if (current.instant) {
            status = 1;
         }
      }

      boolean changed = false;
      if (status == 1) {
         changed = evaluate(current, changed);
      }

      // execute or evaluate may have moved the list themselves; a different type at the current
      // position counts as a move.
      ActionNode next = actions.current();
      int moved = 0;
      if (current.type != next.type) {
         moved = 1;
      } else if (changed) {
         short jump = current.next;
         // A negative or past-the-end next index, such as the -1 that build puts on its last node,
         // ends the script.
         if (jump < 0 || jump >= actions.size()) {
            actions.end();
            return true;
         }

         actions.setPosition(jump);
         next = actions.current();
         moved = 1;
      }

      // Runs an instant successor in the same call; a non-instant one waits for the next call.
      if (moved != 0 && next.instant) {
         return run();
      }

      return false;
   }

   private void execute(ActionNode node) {
      // Type / 100 picks the owner: 107 goes to the player (case 1), 501 and 502 to the active
      // boss (case 5); 4xx and 600 or more do nothing.
      switch (node.type / 100) {
         case 0:
            GameController.getInstance().runCommand(node);
            break;
         case 1:
            GameData.getInstance().player.onStepStart(node);
            break;
         case 2:
            GameData.getInstance().findTarget(node.targetType, node.targetGroup, node.targetId).onStepStart(node);
            break;
         case 3:
            GameData.getInstance().findTarget(node.targetType, node.targetGroup, node.targetId).onStepStart(node);
            break;
         case 4:
         default:
            break;
         case 5:
            GameData.getInstance().activeBoss.onStepStart(node);
      }
   }

   private boolean evaluate(ActionNode node, boolean changed) {
      switch (node.type / 100) {
         case 0:
            changed = GameController.getInstance().checkCommand(node);
            break;
         case 1:
            changed = GameData.getInstance().player.checkStep(node);
            break;
         case 2:
            changed = GameData.getInstance().findTarget(node.targetType, node.targetGroup, node.targetId).checkStep(node);
            break;
         case 3:
            changed = GameData.getInstance().findTarget(node.targetType, node.targetGroup, node.targetId).checkStep(node);
         // Type 3xx is polled the same way as 2xx.
         case 4:
         default:
            break;
         case 5:
            changed = GameData.getInstance().activeBoss.checkStep(node);
      }

      return changed;
   }

   public void setControls(boolean allowFwd, boolean allowBack, boolean allowNear, boolean allowFar) {
      MobileActor player = GameData.getInstance().player;
      player.setAllowFwd(allowFwd);
      player.setAllowBack(allowBack);
      player.setAllowNear(allowNear);
      player.setAllowFar(allowFar);
   }

   public void setActions(ActionList list) {
      actions = list;
   }

   public ActionNode createWalk(int targetX, int targetY, int speed) {
      return GameData.getInstance().player.newWalkAction(targetX, targetY, speed);
   }

   /**
    * Type 107 routes to the player in execute and evaluate.
    */
   public ActionNode createDelay(byte duration) {
      return GameData.getInstance().player.createTimedAction((short)107, duration);
   }

   public ActionNode createMove(int dx, int dy) {
      return GameData.getInstance().activeBoss.createPointAction((short)502, (byte)13, dx, dy);
   }

   public ActionNode createSequence() {
      int[] params = new int[]{3, 1, 1, 4, 3, -1};
      return CommandReader.createCommand((short)501, params);
   }

   /**
    * The kind and group numbers are passed as given; the found target must be an Enemy or the cast
    * fails.
    */
   public ActionNode createEnemyMove(short enemyId, byte mode) {
      return ((Enemy)GameData.getInstance().findTarget(6, 39, enemyId)).createMoveAction(mode);
   }

   /**
    * Builds 3 rows of 13 nodes: a wait made with 5 at row*13, then six pairs of a wait made with 1
    * and a counter step for (row, col). Example: row 1, col 2 puts its wait at 13+1+4 = 18 and its
    * counter at 19. Each node's next is the following index, so the script runs straight through;
    * the final counter gets -1 to end it.
    */
   public void build() {
      int rowDelay = 5;
      int stepDelay = 1;
      GameController controller = GameController.getInstance();
      int rows = 3;
      int cols = 6;
      short index = 0;
      int total = (cols * 2 + 1) * rows;
      actions = new ActionList(total);

      for (int row = 0; row < rows; row++) {
         ActionNode wait = controller.makeWaitCommand(rowDelay);
         actions.set(index, wait);
         index++;
         wait.next = index;

         for (int col = 0; col < cols; col++) {
            ActionNode waitNode = controller.makeWaitCommand(stepDelay);
            actions.set(index, waitNode);
            short nextIndex = (short)(index + 1);
            waitNode.next = nextIndex;
            ActionNode camera = controller.makeCounterCommand(row, col);
            actions.set(nextIndex, camera);
            index = (short)(nextIndex + 1);
            camera.next = index;
            if (row == rows - 1 && col == cols - 1) {
               camera.next = -1;
            }
         }
      }
   }

   public void activate(int row) {
      // A key press shows the whole row at once; the script goes on from the row's start.
      BattleHud.getInstance().counters[row].fillAll();
      // 13 * row is the row's first node in the layout build makes, so this must change with the
      // rows or cols there; row 2 gives position 26.
      actions.setPosition((6 * 2 + 1) * row);
   }

   public ActionNode copyAction(ActionNode source) {
      // Only args and type are copied; every other field keeps what new ActionNode gives it.
      ActionNode copy = new ActionNode();
      copy.args = source.args;
      copy.type = source.type;
      return copy;
   }

   /**
    * Zero when no script is set, so it is usable before build or after clear.
    */
   public int count() {
      return actions == null ? 0 : actions.size();
   }

   /**
    * pos is 1-based: jumpTo(1) selects the first node.
    */
   public void jumpTo(int pos) {
      actions.setPosition(pos - 1);
   }
}
