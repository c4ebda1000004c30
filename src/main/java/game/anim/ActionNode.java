package game.anim;

/**
 * One script step: its type (the opcode), the index of the next node (-1 ends the chain), its
 * int arguments, the target selector (targetType, targetGroup, targetId) and the instant flag.
 */
public class ActionNode {
   public short type;
   public short next;
   public int[] args;
   // target type, group and id, as GameData.findTarget takes them
   public int targetType;
   public int targetGroup;
   public int targetId;
   // an instant node is checked in the call that starts it
   public boolean instant;

   public ActionNode() {
   }

   public ActionNode(int type) {
      this.type = (short)type;
   }

   public static boolean toBool(int value) {
      return value != 0;
   }

   public static int encodeFlag(boolean flag) {
      return flag ? 1 : 0;
   }
}
