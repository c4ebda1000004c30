/*
 * Reads one script command record and turns it into an ActionNode on demand. read stores the id,
 * the type code and the raw int arguments. getCommand dispatches on the type code to a builder.
 * The builder either asks a singleton such as GameController or ScriptRunner for the node, or
 * fills a node's target fields and args itself, converting some coordinates through Mover. Each
 * build also resets pendingFlag and blockingFlag, so both flags describe the most recently built
 * command; the public static factories take an argument array and use no instance state.
 */
package game.actor;

import game.GameController;
import game.GameData;
import game.ScriptRunner;
import game.anim.ActionNode;
import game.actor2.Mover;

import java.io.DataInputStream;
import java.io.IOException;

public class CommandReader {
    /**
     * Selects the builder in buildCommand. A code with no case yields a null command.
     */
    private short type;
    public int id;
    /**
     * Raw values in file order, indexed directly by each builder. A record with fewer values than
     * its builder reads throws ArrayIndexOutOfBoundsException.
     */
    public int[] args;
    /**
     * True after every build except type 4 and unknown types.
     */
    boolean pendingFlag;
    /**
     * True after every build except type 5. isBlocking reports this value from the latest
     * getCommand call, so getCommand must run first.
     */
    boolean blockingFlag;

    public int getId() {
        return this.id;
    }

    /**
     * Record layout is int id, short type, short count, then count ints. A negative count throws
     * NegativeArraySizeException, and a count of 0 gives an empty args array.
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
        // Both flags are set true on every call, so a value cleared by an earlier build never
        // carries over. The cases below only ever clear them.
        this.pendingFlag = true;
        this.blockingFlag = true;
        ActionNode command = null;
        switch (this.type) {
            case 1:
                command = buildWalk();
                break;
            case 3:
                command = newWaitCommand(this.args);
                break;
            case 4:
                command = buildSetControls();
                this.pendingFlag = false;
                break;
            case 5:
                command = buildTrigger();
                this.blockingFlag = false;
                break;
            case 7:
                command = buildEnemyMove();
                break;
            case 9:
                command = buildWait();
                break;
            case 14:
                command = buildBossMove();
                break;
            case 15:
                command = buildSequence();
                break;
            case 20:
                command = buildDelay();
                break;
            case 23:
                command = buildLetterboxOut();
                break;
            case 24:
                command = buildLetterboxIn();
                break;
            case 25:
                command = buildClimb();
                break;
            case 26:
                // Type 26 is the only code routed through the generic createCommand, under node
                // type 310.
                command = createCommand((short) 310, this.args);
                break;
            case 27:
                command = createEventCommand(this.args);
                break;
            case 28:
                command = newTextCommand(this.args);
                break;
            case 29:
                command = buildChoice();
                break;
            case 30:
                command = buildSprite();
                break;
            case 31:
                command = buildSpriteOnActor();
                break;
            case 32:
                command = buildCameraFollow();
                break;
            case 33:
                command = buildCameraMove();
                break;
            case 34:
                command = buildCameraToActor();
                break;
            case 35:
                command = buildCameraMoveFixedStep();
                break;
            case 36:
                command = buildFlag();
                break;
            case 37:
                // Record types 37 to 44 map to node types 18 to 25, the record type minus 19. For
                // example, 37 gives node 18 and 44 gives node 25.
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
            // Unknown types return null and clear pendingFlag, but leave blockingFlag true.
            default:
                this.pendingFlag = false;
                break;
        }
        return command;
    }

    public boolean isBlocking() {
        return this.blockingFlag;
    }

    /**
     * Builds a fresh node on each call. Builders with side effects, such as type 4 calling
     * setControls, repeat that effect every time.
     */
    public ActionNode getCommand() {
        return buildCommand();
    }

    private ActionNode buildClimb() {
        // Only the Y target is converted. Speed passes through unchanged, and direction keeps just
        // its low 8 bits.
        int targetY = Mover.toScreenY(this.args[0]);
        int speed = this.args[1];
        byte direction = (byte) this.args[2];
        return GameData.getInstance().player.newClimbAction(targetY, speed, direction);
    }

    private ActionNode buildLetterboxIn() {
        return GameController.getInstance().makeLetterboxInCommand(16, 4);
    }

    private ActionNode buildLetterboxOut() {
        return GameController.getInstance().makeLetterboxOutCommand(0, 4);
    }

    private ActionNode buildWait() {
        int frames = this.args[0];
        return GameController.getInstance().makeWaitCommand(frames);
    }

    private ActionNode buildWalk() {
        // Both coordinates are converted and then narrowed to short, so results outside the short
        // range wrap.
        short targetX = (short) Mover.toScreenX(this.args[0]);
        short targetY = (short) Mover.toScreenY(this.args[1]);
        int speed = this.args[2];
        return ScriptRunner.getInstance().createWalk(targetX, targetY, speed);
    }

    private ActionNode buildSetControls() {
        // Only an exact 1 counts as on, so 0, 2 and -1 all give false.
        boolean controlA = this.args[0] == 1;
        boolean controlB = this.args[1] == 1;
        boolean controlC = this.args[2] == 1;
        boolean controlD = this.args[3] == 1;
        // The controls change while the command is being built, not when the returned node runs.
        // Node 108 carries no args.
        ScriptRunner.getInstance().setControls(controlA, controlB, controlC, controlD);
        return new ActionNode(108);
    }

    private ActionNode buildTrigger() {
        int triggerId = this.args[0];
        return GameController.getInstance().makeTriggerCommand(triggerId);
    }

    private ActionNode buildEnemyMove() {
        // The enemy id is cut to 16 bits and the move mode to 8 bits.
        short enemyId = (short) this.args[0];
        byte mode = (byte) this.args[1];
        return ScriptRunner.getInstance().createEnemyMove(enemyId, mode);
    }

    private ActionNode buildBossMove() {
        // Only X is converted. args[1] passes through unchanged.
        int screenX = Mover.toScreenX(this.args[0]);
        int dy = this.args[1];
        return ScriptRunner.getInstance().createMove(screenX, dy);
    }

    private ActionNode buildSequence() {
        return ScriptRunner.getInstance().createSequence();
    }

    private ActionNode buildDelay() {
        // Narrowed to a byte, so 300 becomes 44 and 200 becomes -56.
        byte delay = (byte) this.args[0];
        return ScriptRunner.getInstance().createDelay(delay);
    }

    /**
     * Needs at least six arguments. The first three fill targetType, targetGroup and
     * targetId, the next three fill args, and any extras are ignored.
     */
    public static ActionNode createCommand(short type, int[] args) {
        ActionNode node = new ActionNode(type);
        // Example: args {1,2,3,4,5,6,7} give targets 1, 2, 3 and args {4,5,6}, and the 7 is
        // dropped.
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
     * Needs at least eight arguments. Only args[0] goes through toScreenX and args[5] is
     * always 0. The event id is 311 for code 6, 200 for code 7 and 0 for any other code.
     */
    public static ActionNode createEventCommand(int[] args) {
        // Created without a type. The type is assigned at the end, once targetType has been read.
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
        // Example: args {6,0,9,100,1,2,3,4} give type 311, args[0] = toScreenX(100) and args {..,
        // 1,2,3,4,0}.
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
     * Same layout as createEventCommand, but args[0] goes through toScreenY and the event ids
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

    private ActionNode buildChoice() {
        int choiceId = this.args[0];
        return GameController.getInstance().makeChoiceCommand(choiceId);
    }

    private ActionNode buildSprite() {
        int kind = this.args[0];
        int variant = this.args[1];
        int x = this.args[2];
        int y = this.args[3];
        int direction = this.args[4];
        // When toBool(args[5]) is false, x and y are converted through Mover. Otherwise they are
        // passed as given.
        boolean absolute = ActionNode.toBool(this.args[5]);
        int timer = this.args[6];
        if (!absolute) {
            x = Mover.toScreenX(x);
            y = Mover.toScreenY(y);
        }
        return GameController.getInstance().makeSpriteCommand(kind, variant, x, y, direction, timer);
    }

    private ActionNode buildSpriteOnActor() {
        int kind = this.args[0];
        int variant = this.args[1];
        int ownerType = this.args[2];
        int actorType = this.args[3];
        int actorId = this.args[4];
        int direction = this.args[5];
        int timer = this.args[6];
        // The actor is named by ownerType, actorType and actorId for the controller to resolve. No
        // coordinate is converted here.
        return GameController.getInstance().makeSpriteOnActorCommand(kind, variant, ownerType, actorType, actorId, direction, timer);
    }

    public static ActionNode newSoundCommand(int[] args) {
        // Node type 24, with both args copied unchanged.
        ActionNode node = new ActionNode(24);
        node.args = new int[2];
        node.args[0] = args[0];
        node.args[1] = args[1];
        return node;
    }

    private ActionNode buildCameraFollow() {
        int ownerType = this.args[0];
        int actorType = this.args[1];
        int actorId = this.args[2];
        return GameController.getInstance().makeCameraFollowCommand(ownerType, actorType, actorId);
    }

    private ActionNode buildCameraMove() {
        int x = this.args[0];
        int y = this.args[1];
        int stepX = this.args[2];
        int stepY = this.args[3];
        // Same rule as buildSprite, with the flag in args[4]. The two step values are never
        // converted.
        if (!ActionNode.toBool(this.args[4])) {
            x = Mover.toScreenX(x);
            y = Mover.toScreenY(y);
        }
        return GameController.getInstance().makeCameraMoveCommand(x, y, stepX, stepY);
    }

    private ActionNode buildCameraToActor() {
        int ownerType = this.args[0];
        int actorType = this.args[1];
        int actorId = this.args[2];
        int stepX = this.args[3];
        int stepY = this.args[4];
        // There is no coordinate flag here, because the target is an actor; both steps pass
        // unchanged.
        return GameController.getInstance().makeCameraToActorCommand(ownerType, actorType, actorId, stepX, stepY);
    }

    private ActionNode buildCameraMoveFixedStep() {
        int x = this.args[0];
        int y = this.args[1];
        if (!ActionNode.toBool(this.args[2])) {
            x = Mover.toScreenX(x);
            y = Mover.toScreenY(y);
        }
        // The two step arguments are always 3 here. args[2] only selects the coordinate
        // mode.
        return GameController.getInstance().makeCameraMoveCommand(x, y, 3, 3);
    }

    private ActionNode buildFlag() {
        // The flag keeps only its low 16 bits.
        short flag = (short) this.args[0];
        return GameController.getInstance().makeFlagCommand(flag);
    }

    /**
     * Each static new...Command copies a fixed number of leading arguments unchanged into args.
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
        // Keeps only the first argument.
        ActionNode node = new ActionNode(25);
        node.args = new int[1];
        node.args[0] = args[0];
        return node;
    }
}
