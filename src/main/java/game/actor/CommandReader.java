package game.actor;

import game.GameController;
import game.GameData;
import game.ScriptRunner;
import game.anim.ActionNode;
import game.actor2.Mover;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds one command record read from a stream (id, type code, int arguments) and turns it into a
 * script node on demand.
 */
public class CommandReader {
    private short type;
    public int id;
    public int[] args;
    boolean pendingFlag;
    boolean blockingFlag;

    public int getId() {
        return this.id;
    }

    /**
     * Record layout is int id, short type, short count, then count ints. A negative count makes
     * the array allocation throw. A count of 0 leaves args empty, and any builder that indexes
     * args then throws.
     */
    public void read(DataInputStream stream) throws IOException {
        this.id = stream.readInt();
        this.type = stream.readShort();
        short count = stream.readShort();
        this.args = new int[count];
        for (int i = 0; i < count; i++) {
            this.args[i] = stream.readInt();
        }
    }

    // Maps the stored command type to a script node built from the read arguments
    private ActionNode buildCommand() {
        // Both flags start true on every build. Only type 4 clears pendingFlag, only type 5 clears
        // blockingFlag, and an unknown type clears pendingFlag.
        this.pendingFlag = true;
        this.blockingFlag = true;
        ActionNode command = null;
        switch (this.type) {
            case 1:
                command = buildMove();
                break;
            case 3:
                command = newWaitCommand(this.args);
                break;
            case 4:
                command = buildLock();
                this.pendingFlag = false;
                break;
            case 5:
                command = buildSetFlag();
                this.blockingFlag = false;
                break;
            case 7:
                command = buildEnemyMove();
                break;
            case 9:
                command = buildSwitch();
                break;
            case 14:
                command = buildBossMove();
                break;
            case 15:
                command = buildClear();
                break;
            case 20:
                command = buildVolume();
                break;
            case 23:
                command = buildCamera();
                break;
            case 24:
                command = buildFade();
                break;
            case 25:
                command = buildClimb();
                break;
            case 26:
                // Type 26 copies six arguments into a node of type 310, without any screen
                // conversion.
                command = createCommand((short) 310, this.args);
                break;
            case 27:
                command = createEventCommand(this.args);
                break;
            case 28:
                command = newTextCommand(this.args);
                break;
            case 29:
                command = buildPause();
                break;
            case 30:
                command = buildPlaceObject();
                break;
            case 31:
                command = buildMapObject();
                break;
            case 32:
                command = buildPalette();
                break;
            case 33:
                command = buildCameraFocus();
                break;
            case 34:
                command = buildAnimation();
                break;
            case 35:
                command = buildRoute();
                break;
            case 36:
                command = buildCursor();
                break;
            case 37:
                command = newSpriteCommand(this.args);
                break;
            case 38:
                command = newLoopCommand(this.args);
                break;
            case 39:
                command = newBranchCommand(this.args);
                break;
            case 40:
                command = newSetCommand(this.args);
                break;
            case 41:
                command = newCallCommand(this.args);
                break;
            case 42:
                command = newPlayCommand(this.args);
                break;
            case 43:
                command = newSoundCommand(this.args);
                break;
            case 44:
                command = newSignalCommand(this.args);
                break;
            // An unknown type returns null with blockingFlag still true.
            default:
                this.pendingFlag = false;
                break;
        }
        return command;
    }

    /**
     * Reflects the most recent getCommand call and is false until the first one.
     */
    public boolean isBlocking() {
        return this.blockingFlag;
    }

    /**
     * Builds a new node on each call. Side effects in the builders, such as the control change in
     * type 4, run again every time.
     */
    public ActionNode getCommand() {
        return buildCommand();
    }

    private ActionNode buildClimb() {
        int targetY = Mover.toScreenY(this.args[0]);
        int speed = this.args[1];
        // The third argument keeps only its low 8 bits, e.g. 300 becomes 44.
        byte direction = (byte) this.args[2];
        return GameData.getInstance().player.newClimbAction(targetY, speed, direction);
    }

    private ActionNode buildFade() {
        return GameController.getInstance().makeLetterboxInCommand(16, 4);
    }

    private ActionNode buildCamera() {
        return GameController.getInstance().makeLetterboxOutCommand(0, 4);
    }

    private ActionNode buildSwitch() {
        int frames = this.args[0];
        return GameController.getInstance().makeWaitCommand(frames);
    }

    private ActionNode buildMove() {
        // Converted coordinates are cut to 16 bits before being passed on.
        short arg0 = (short) Mover.toScreenX(this.args[0]);
        short arg1 = (short) Mover.toScreenY(this.args[1]);
        int arg2 = this.args[2];
        return ScriptRunner.getInstance().createAction(arg0, arg1, arg2);
    }

    private ActionNode buildLock() {
        // A control is on only when its argument is exactly 1. Any other value, 2 included, turns
        // it off. The controls change as soon as the node is built, not when it runs.
        boolean controlA = this.args[0] == 1;
        boolean controlB = this.args[1] == 1;
        boolean controlC = this.args[2] == 1;
        boolean controlD = this.args[3] == 1;
        ScriptRunner.getInstance().setControls(controlA, controlB, controlC, controlD);
        return new ActionNode(108);
    }

    private ActionNode buildSetFlag() {
        int delay = this.args[0];
        return GameController.getInstance().makeTriggerCommand(delay);
    }

    private ActionNode buildEnemyMove() {
        // The enemy id is cut to 16 bits and the move mode to 8 bits.
        short enemyId = (short) this.args[0];
        byte mode = (byte) this.args[1];
        return ScriptRunner.getInstance().createLink(enemyId, mode);
    }

    private ActionNode buildBossMove() {
        int screenX = Mover.toScreenX(this.args[0]);
        int arg1 = this.args[1];
        return ScriptRunner.getInstance().createMove(screenX, arg1);
    }

    private ActionNode buildClear() {
        return ScriptRunner.getInstance().createSequence();
    }

    private ActionNode buildVolume() {
        // The byte cast wraps values above 127, e.g. 200 becomes -56.
        byte delay = (byte) this.args[0];
        return ScriptRunner.getInstance().createDelay(delay);
    }

    /**
     * Needs at least six arguments. The first three fill code, arg1 and arg2, the next three fill
     * params, and any extras are ignored.
     */
    public static ActionNode createCommand(short type, int[] args) {
        ActionNode node = new ActionNode(type);
        node.targetType = args[0];
        node.targetGroup = args[1];
        node.targetId = args[2];
        node.args = new int[3];
        node.args[0] = args[3];
        node.args[1] = args[4];
        node.args[2] = args[5];
        return node;
    }

    /**
     * Needs at least eight arguments. Only params[0] goes through toScreenX and params[5] is
     * always 0. The event id is 311 for code 6, 200 for code 7 and 0 for any other code.
     */
    public static ActionNode createEventCommand(int[] args) {
        ActionNode node = new ActionNode();
        node.targetType = args[0];
        node.targetGroup = args[1];
        node.targetId = args[2];
        node.args = new int[6];
        node.args[0] = Mover.toScreenX(args[3]);
        node.args[1] = args[4];
        node.args[2] = args[5];
        node.args[3] = args[6];
        node.args[4] = args[7];
        node.args[5] = 0;
        int eventId = 0;
        switch (node.targetType) {
            case 6:
                eventId = 311;
                break;
            case 7:
                eventId = 200;
                break;
        }
        node.type = (short) eventId;
        return node;
    }

    /**
     * Same layout as createEventCommand, but params[0] goes through toScreenY and the event ids
     * are 312 and 201.
     */
    private static ActionNode newTextCommand(int[] args) {
        ActionNode node = new ActionNode();
        node.targetType = args[0];
        node.targetGroup = args[1];
        node.targetId = args[2];
        node.args = new int[6];
        node.args[0] = Mover.toScreenY(args[3]);
        node.args[1] = args[4];
        node.args[2] = args[5];
        node.args[3] = args[6];
        node.args[4] = args[7];
        node.args[5] = 0;
        int eventId = 0;
        switch (node.targetType) {
            case 6:
                eventId = 312;
                break;
            case 7:
                eventId = 201;
                break;
        }
        node.type = (short) eventId;
        return node;
    }

    private ActionNode buildPause() {
        int frames = this.args[0];
        return GameController.getInstance().makeChoiceCommand(frames);
    }

    private ActionNode buildPlaceObject() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        int arg2 = this.args[2];
        int arg3 = this.args[3];
        int arg4 = this.args[4];
        // args[5] selects the coordinate mode and args[6] becomes the last argument. Only args[2]
        // and args[3] are converted, and only when the mode is not absolute.
        boolean absolute = ActionNode.toBool(this.args[5]);
        int arg5 = this.args[6];
        if (!absolute) {
            arg2 = Mover.toScreenX(arg2);
            arg3 = Mover.toScreenY(arg3);
        }
        return GameController.getInstance().makeSpriteCommand(arg0, arg1, arg2, arg3, arg4, arg5);
    }

    private ActionNode buildMapObject() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        int arg2 = this.args[2];
        int arg3 = this.args[3];
        int arg4 = this.args[4];
        int arg5 = this.args[5];
        int arg6 = this.args[6];
        return GameController.getInstance().makeSpriteOnActorCommand(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public static ActionNode newSoundCommand(int[] args) {
        ActionNode node = new ActionNode(24);
        node.args = new int[2];
        node.args[0] = args[0];
        node.args[1] = args[1];
        return node;
    }

    private ActionNode buildPalette() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        int arg2 = this.args[2];
        return GameController.getInstance().makeCameraFollowCommand(arg0, arg1, arg2);
    }

    private ActionNode buildCameraFocus() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        int arg2 = this.args[2];
        int arg3 = this.args[3];
        // args[4] decides whether args[0] and args[1] are world positions needing conversion.
        if (!ActionNode.toBool(this.args[4])) {
            arg0 = Mover.toScreenX(arg0);
            arg1 = Mover.toScreenY(arg1);
        }
        return GameController.getInstance().makeCameraMoveCommand(arg0, arg1, arg2, arg3);
    }

    private ActionNode buildAnimation() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        int arg2 = this.args[2];
        int arg3 = this.args[3];
        int arg4 = this.args[4];
        return GameController.getInstance().makeCameraToActorCommand(arg0, arg1, arg2, arg3, arg4);
    }

    private ActionNode buildRoute() {
        int arg0 = this.args[0];
        int arg1 = this.args[1];
        if (!ActionNode.toBool(this.args[2])) {
            arg0 = Mover.toScreenX(arg0);
            arg1 = Mover.toScreenY(arg1);
        }
        // The last two dialog arguments are always 3 here. args[2] only selects the coordinate
        // mode.
        return GameController.getInstance().makeCameraMoveCommand(arg0, arg1, 3, 3);
    }

    private ActionNode buildCursor() {
        // The event id keeps only its low 16 bits.
        short eventId = (short) this.args[0];
        return GameController.getInstance().makeFlagCommand(eventId);
    }

    /**
     * Each static new...Command copies a fixed number of leading arguments unchanged into params.
     * A shorter args array throws, and extra arguments are dropped.
     */
    public static ActionNode newSpriteCommand(int[] args) {
        ActionNode node = new ActionNode(18);
        node.args = new int[10];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        node.args[3] = args[3];
        node.args[4] = args[4];
        node.args[5] = args[5];
        node.args[6] = args[6];
        node.args[7] = args[7];
        node.args[8] = args[8];
        node.args[9] = args[9];
        return node;
    }

    public static ActionNode newWaitCommand(int[] args) {
        ActionNode node = new ActionNode(3);
        node.args = new int[3];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        return node;
    }

    public static ActionNode newLoopCommand(int[] args) {
        ActionNode node = new ActionNode(19);
        node.args = new int[4];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        node.args[3] = args[3];
        return node;
    }

    public static ActionNode newBranchCommand(int[] args) {
        ActionNode node = new ActionNode(20);
        node.args = new int[4];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        node.args[3] = args[3];
        return node;
    }

    public static ActionNode newSetCommand(int[] args) {
        ActionNode node = new ActionNode(21);
        node.args = new int[6];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        node.args[3] = args[3];
        node.args[4] = args[4];
        node.args[5] = args[5];
        return node;
    }

    public static ActionNode newCallCommand(int[] args) {
        ActionNode node = new ActionNode(22);
        node.args = new int[2];
        node.args[0] = args[0];
        node.args[1] = args[1];
        return node;
    }

    public static ActionNode newPlayCommand(int[] args) {
        ActionNode node = new ActionNode(23);
        node.args = new int[4];
        node.args[0] = args[0];
        node.args[1] = args[1];
        node.args[2] = args[2];
        node.args[3] = args[3];
        return node;
    }

    public static ActionNode newSignalCommand(int[] args) {
        ActionNode node = new ActionNode(25);
        node.args = new int[1];
        node.args[0] = args[0];
        return node;
    }
}
