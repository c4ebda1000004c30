/*
 * Runs a boss-type actor that patrols between walk limits and fires bullet spreads, with stats
 * taken from a BlockDef found by an id read in loadFromStream. loadFromStream must run before
 * applyData, which copies stats from data, resets health and queues first skill, patrol and second
 * skill. checkIdle steps the actor until a limit, canPass or tryMoveX ends the walk, optionally
 * turning it around. runState then requeues the cycle, adding a second patrol once healthLevel is
 * not 0.
 */
package game.actor2;

import game.GameController;
import game.GameData;
import game.anim.ActionNode;
import game.data.BlockDef;

import java.io.DataInputStream;
import java.io.IOException;

public class SkillActor extends BossBase {
    public short stepLimit;
    private ActionNode firstSkill;
    private ActionNode secondSkill;
    private int spacing;
    private int woundedSpacing;
    private int woundedDelayReset;
    public BlockDef data;
    public int damage;
    public int push;
    public int woundedDamage;
    public int woundedPush;

    public SkillActor() {
        this.hitPending = true;
        this.category = 3;
        // Fixed at 508, the type that runState answers by linking fireAction.
        this.attackStateId = 508;
    }

    /**
     * Needs data from loadFromStream. initActions uses the loaded stepLimit and must run before
     * the three links.
     */
    public void applyData() {
        this.pauseTime = this.data.pauseTime;
        this.waitTime = this.data.waitTime;
        this.spacing = this.data.spacing;
        this.woundedSpacing = this.data.woundedSpacing;
        this.dashDuration = this.data.dashDuration;
        this.woundedDelayReset = this.data.woundedDelayReset;
        this.damage = this.data.damage;
        this.push = this.data.push;
        this.woundedDamage = this.data.woundedDamage;
        this.woundedPush = this.data.woundedPush;
        this.health.reset();
        setMode((byte) 1);
        setActionDirection((byte) 10, this.spriteIndex);
        setBodyFromCell(this.data.bodyFrame);
        setCellPos(this.startX, this.startY);
        this.phaseOneDone = false;
        resetFlags();
        this.healthHighPct = this.data.healthHighPct;
        initActions();
        // The initial cycle is the same as playNormal at healthLevel 0: firstSkill, patrol,
        // secondSkill as slots 0 to 2 of 3.
        linkAction(this.firstSkill, 0, 3);
        linkAction(this.idleAction, 1, 3);
        linkAction(this.secondSkill, 2, 3);
    }

    protected void runState() {
        // Cases 501, 509 and 511 restart the skill cycle. Case 512 restarts it only while
        // charging; otherwise it links hurtAction.
        switch (this.lastAction.type) {
            case 501:
            case 509:
                playNormal();
                return;
            case 504:
                linkAction(this.jumpAction, 0, 1);
                return;
            case 505:
                linkAction(this.dashAction, 0, 1);
                return;
            case 507:
                if (this.attackStarted) {
                    linkAction(this.dashAction, 0, 1);
                    return;
                } else {
                    playNormal();
                    return;
                }
            case 508:
                linkAction(this.fireAction, 0, 1);
                return;
            case 511:
                playNormal();
                return;
            case 512:
                if (this.charging) {
                    playNormal();
                    return;
                } else {
                    linkAction(this.hurtAction, 0, 1);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * At healthLevel 0 one patrol sits between the skills. At any other level two patrols do,
     * making a four-node cycle.
     */
    private void playNormal() {
        if (this.healthLevel == 0) {
            linkAction(this.firstSkill, 0, 3);
            linkAction(this.idleAction, 1, 3);
            linkAction(this.secondSkill, 2, 3);
            return;
        }
        linkAction(this.firstSkill, 0, 4);
        linkAction(this.idleAction, 1, 4);
        linkAction(this.idleAction, 2, 4);
        linkAction(this.secondSkill, 3, 4);
    }

    // maps a state to its animation frame
    protected void applyState(byte newAction, byte newDirection) {
        // State 11 and any other state without a case keep the current slot, but mirroring still
        // applies.
        switch (newAction) {
            case 1:
                this.view.setSlot(this.data.actionSlots[9]);
                break;
            case 2:
                this.view.setSlot(this.data.actionSlots[7]);
                break;
            case 4:
                this.view.setSlot(this.data.actionSlots[3]);
                break;
            case 6:
                this.view.setSlot(this.data.actionSlots[8]);
                break;
            case 7:
                this.view.setSlot(this.data.actionSlots[5]);
                break;
            case 8:
                this.view.setSlot(this.data.actionSlots[6]);
                break;
            case 9:
                this.view.setSlot(this.data.actionSlots[2]);
                break;
            case 10:
                this.view.setSlot(this.data.actionSlots[0]);
                break;
            case 13:
                this.view.setSlot(this.data.actionSlots[1]);
                break;
            case 14:
                this.view.setSlot(this.data.actionSlots[4]);
                break;
            case 15:
                this.view.setSlot(this.data.actionSlots[10]);
                break;
            case 19:
                this.view.setSlot(this.data.actionSlots[11]);
                break;
        }
        mirrorWhenFacingRight(newDirection);
    }

    /**
     * Spread settings depend on health. Level 0 uses spacing, damage and push. Other levels
     * use woundedSpacing, woundedDamage, woundedPush, woundedDelayReset and half woundedSpacing (40 gives 20).
     */
    public void onSkillEnd(byte dir) {
        // Builds a type-1 emitter that spans from the view's left edge to its right edge at the
        // actor's y, aimed dir.
        this.emitter = new BulletEmitter((byte) 1);
        int leftX = GameController.getInstance().mapView.getMinX();
        int rightX = GameController.getInstance().mapView.getMaxX();
        if (this.healthLevel == 0) {
            this.emitter.configure(dir, leftX, getPosY(), rightX, 2, this.spacing, this.damage, this.push, 1, 1, 1);
        } else {
            this.emitter.configure(dir, leftX, getPosY(), rightX, 0, this.woundedSpacing, this.woundedDamage, this.woundedPush, 2, this.woundedDelayReset, this.woundedSpacing >> 1);
        }
    }

    /**
     * stepLimit sits between the timer and minWalkX, so this layout differs from CharacterActor's.
     * Reads must stay in this order.
     */
    public void loadFromStream(DataInputStream stream) throws IOException {
        this.speed = stream.readShort();
        this.data = GameData.getInstance().findAction(stream.readShort());
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.spriteIndex = (byte) stream.readShort();
        this.health.setMax(stream.readShort());
        this.stepLimit = stream.readShort();
        this.minWalkX = stream.readShort();
        this.maxWalkX = stream.readShort();
        this.effectId = stream.readInt();
        this.soundId = stream.readShort();
        this.minWalkX = (short) GameController.packCell(this.minWalkX, 8);
        this.maxWalkX = (short) GameController.packCell(this.maxWalkX, 8);
    }

    /**
     * stepLimit must already be loaded. The two end nodes are built for states 14 and 15, which
     * applyState maps to slots 4 and 10.
     */
    protected void initActions() {
        super.initActions();
        this.idleAction = createSkillCommand((byte) 1, this.stepLimit, true);
        this.firstSkill = createEndAction((byte) 14);
        this.secondSkill = createEndAction((byte) 15);
    }

    /**
     * Builds a 503 node in which args[0] is the state, args[1] the step size and args[2] is 1 to
     * turn around when the walk ends.
     */
    public ActionNode createSkillCommand(byte newAction, int stepSize, boolean turnAtEnd) {
        ActionNode node = new ActionNode(503);
        this.idleStateId = 503;
        node.args = new int[3];
        node.args[0] = newAction;
        node.args[1] = stepSize;
        node.args[2] = turnAtEnd ? 1 : 0;
        return node;
    }

    /**
     * Keeps the current facing, unlike CharacterActor, which faces the player. Hit-box values are
     * copied from data on every entry.
     */
    public void enterIdle(ActionNode node) {
        changeState((byte) node.args[0], getDirection());
        this.hitY = this.data.hitY;
        this.hitRange = this.data.hitRange;
        this.hitX = this.data.hitX;
    }

    // walks until a bound, a blocked step or a turn point is reached
    public boolean checkIdle(ActionNode node) {
        boolean done = false;
        short stepSize = (short) node.args[1];
        boolean turnAtEnd = node.args[2] == 1;
        byte direction = getDirection();
        // States 4, 19 and 6 end the node at once without moving.
        if (getAction() == 4 || getAction() == 19 || getAction() == 6) {
            return true;
        }
        if (stepSize > 0) {
            int step = Mover.scaleByDir(stepSize, direction);
            // Facing 4 ends at x ≥ maxWalkX, facing 3 at x ≤ minWalkX. Otherwise it ends when
            // canPass or tryMoveX returns true.
            if (direction == 4 && getPosX() >= this.maxWalkX || direction == 3 && getPosX() <= this.minWalkX) {
                // Example: facing 4 with maxWalkX 200 and x 204 ends at once and, if turnAtEnd is
                // set, turns around.
                done = true;
            } else if (canPass(step)) {
                done = true;
            } else if (tryMoveX(step, 1)) {
                done = true;
            }
            if (done && turnAtEnd) {
                turnAround();
            }
        } else {
            // A step size of 0 or less ends the walk immediately, with no move and no turn.
            done = true;
        }
        return done;
    }

    public boolean updateAttack(ActionNode node) {
        // The attack node finishes on its first check, and enterAttack does nothing.
        return true;
    }

    public void enterAttack(ActionNode node) {
    }

    public boolean canInterrupt() {
        // State 9 cannot be interrupted; every other state can.
        return getAction() != 9;
    }
}
