/*
 * Runs a boss-type actor whose stats come from a SkillDef found by an id read in load. load fills
 * position, health, walk limits and ids, and then reset restores health, flags and mode and queues
 * the idle node. Each action node has an enter method, which picks a state facing the player. It
 * also has a check or update method, which counts successful emitter updates and returns true when
 * the node is done. runState then queues the next node based on the type of the node that just
 * ended, and applyState turns a state number into an animation slot from data.actionSlots.
 */
package game.actor2;

import game.EffectManager;
import game.GameController;
import game.GameData;
import game.anim.ActionNode;

import java.io.DataInputStream;
import java.io.IOException;

public class CharacterActor extends BossBase {
    /**
     * Set only by load, and dereferenced by reset, initActions and both wave methods, so load must
     * run before any of them.
     */
    public game.data.SkillDef data;
    /**
     * Counts successful emitter updates within the current idle or attack node. enterIdle and
     * enterAttack reset it to 0.
     */
    private int frameCount;
    /**
     * Direction the next area wave travels. It starts at 3, so the first wave in updateAttack
     * faces 4 and spawns at the view's left edge. reset does not touch it, so alternation carries
     * over between nodes and resets.
     */
    byte facing = 3;

    /**
     * initActions must run before linkAction, because idleAction is rebuilt from data there.
     * healthHighPct and waitTime are copied from data again on every reset.
     */
    public void reset() {
        this.health.reset();
        setViewActive(false);
        setMode((byte) 1);
        setActionDirection((byte) 1, this.spriteIndex);
        setBodyFromCell(this.data.bodyFrame);
        setCellPos(this.startX, this.startY);
        this.phaseOneDone = false;
        resetFlags();
        this.healthHighPct = this.data.healthHighPct;
        initActions();
        // Queues only idleAction, so a freshly reset actor starts with the timed-wave node.
        linkAction(this.idleAction, 0, 1);
        this.waitTime = this.data.waitTime;
    }

    /**
     * Field order is the stream layout. Reordering the reads shifts every later field. data must
     * be found before pauseTime reads its pauseTime.
     */
    public void load(DataInputStream stream) throws IOException {
        this.speed = stream.readShort();
        this.data = game.GameData.getInstance().findShop(stream.readShort());
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.spriteIndex = (byte) stream.readShort();
        this.health.setMax(stream.readShort());
        this.minWalkX = stream.readShort();
        this.maxWalkX = stream.readShort();
        this.effectId = stream.readInt();
        this.soundId = stream.readShort();
        // The raw shorts read above are only inputs here; both walk limits end up as
        // packCell(value, 8) results.
        this.minWalkX = (short) GameController.packCell(this.minWalkX, 8);
        this.maxWalkX = (short) GameController.packCell(this.maxWalkX, 8);
        this.pauseTime = this.data.pauseTime;
    }

    /**
     * Picks the follow-up from lastAction.type. 503 is the idle node and 510 the attack node built
     * in this class; the other cases link inherited actions. Example: idle (503) ends with
     * charging false, so playIdle queues the attack node; with charging true, idle is queued
     * again.
     */
    protected void runState() {
        // Type of the node queued to follow. Only case 507 reads it, comparing it with
        // idleStateId, which createMoveCommand sets to 503.
        short pendingCode = this.pendingAction.type;
        switch (this.lastAction.type) {
            case 501:
                linkAction(this.idleAction, 0, 1);
                return;
            case 503:
                // Clears the type-22 sprite that enterIdle adds at healthLevel 1.
                EffectManager.getInstance().removeByType(22);
                if (this.charging) {
                    linkAction(this.idleAction, 0, 1);
                    return;
                } else {
                    playIdle();
                    return;
                }
            // Chains jump then dash. dashAction is parked in nextAction, and the 505 case links it
            // once the jump node ends.
            case 504:
                this.nextAction = this.dashAction;
                linkAction(this.jumpAction, 0, 1);
                return;
            case 505:
                linkAction(this.nextAction, 0, 1);
                return;
            // If the pending node is idle, attackStarted true queues the attack and false queues
            // idle; for any other pending node the choice is reversed.
            case 507:
                if (pendingCode == this.idleStateId) {
                    if (this.attackStarted) {
                        playIdle();
                        return;
                    } else {
                        linkAction(this.idleAction, 0, 1);
                        return;
                    }
                } else if (this.attackStarted) {
                    linkAction(this.idleAction, 0, 1);
                    return;
                } else {
                    playIdle();
                    return;
                }
            case 508:
                linkAction(this.fireAction, 0, 1);
                return;
            case 509:
                linkAction(this.hurtAction, 0, 1);
                return;
            case 510:
                if (this.charging) {
                    playIdle();
                    return;
                } else {
                    linkAction(this.dashAction, 0, 1);
                    return;
                }
            case 511:
                linkAction(this.idleAction, 0, 1);
                return;
            default:
                return;
        }
    }

    /**
     * Queues attackAction twice at healthLevel 1, as slots 0 and 1 of 2, and once at any other
     * level.
     */
    private void playIdle() {
        if (this.healthLevel == 1) {
            linkAction(this.attackAction, 0, 2);
            linkAction(this.attackAction, 1, 2);
            return;
        }
        linkAction(this.attackAction, 0, 1);
    }

    // maps a state to its animation frame
    protected void applyState(byte newAction, byte newDirection) {
        // States with no case keep the current slot, but the mirroring below still applies to
        // them.
        switch (newAction) {
            case 1:
                this.view.setSlot(this.data.actionSlots[4]);
                break;
            case 2:
                this.view.setSlot(this.data.actionSlots[7]);
                break;
            case 4:
                this.view.setSlot(this.data.actionSlots[6]);
                break;
            case 6:
                this.view.setSlot(this.data.actionSlots[8]);
                break;
            case 7:
                this.view.setSlot(this.data.actionSlots[2]);
                break;
            case 8:
                this.view.setSlot(this.data.actionSlots[1]);
                break;
            case 9:
                this.view.setSlot(this.data.actionSlots[3]);
                break;
            case 10:
                this.view.setSlot(this.data.actionSlots[0]);
                break;
            case 11:
                this.view.setSlot(this.data.actionSlots[5]);
                break;
            case 13:
                this.view.setSlot(this.data.actionSlots[9]);
                break;
            case 19:
                this.view.setSlot(this.data.actionSlots[10]);
                break;
        }
        mirrorWhenFacingRight(newDirection);
    }

    /**
     * super.initActions runs first, so these two assignments win over any set there. Idle waves
     * come from timedWaveCount and attack waves from areaWaveCount.
     */
    protected void initActions() {
        super.initActions();
        this.idleAction = createMoveCommand((byte) 1, this.data.timedWaveCount);
        this.attackAction = createAttackCommand((byte) 11, this.data.areaWaveCount);
    }

    /**
     * Builds a 503 node in which args[0] is the state for enterIdle and args[1] is the success
     * count checkIdle must exceed; args[2] and args[3] stay 0.
     */
    public ActionNode createMoveCommand(byte newAction, int waves) {
        ActionNode node = new ActionNode(503);
        this.idleStateId = 503;
        node.args = new int[4];
        node.args[0] = newAction;
        node.args[1] = waves;
        return node;
    }

    /**
     * The sprite has life -1 and is removed by type in runState's 503 case. The actor faces 3 when
     * its x is greater than the player's, otherwise 4.
     */
    public void enterIdle(ActionNode node) {
        if (this.healthLevel == 1) {
            EffectManager.getInstance().addSprite((byte) 22, getDirection(), getPosX(), getPosY()).setLife(-1);
        }
        this.frameCount = 0;
        this.stateTimer = 0;
        changeState((byte) node.args[0], getPosX() > GameData.getInstance().player.getPosX() ? (byte) 3 : (byte) 4);
    }

    /**
     * The emitter is rebuilt each time the view shows frame timedWaveFrame. The node finishes once
     * successful emitter updates exceed args[1]: with args[1] = 2 it ends on the third success,
     * one later than updateAttack's >= test.
     */
    public boolean checkIdle(ActionNode node) {
        if (this.view.getFrameIndex() == this.data.timedWaveFrame) {
            this.emitter = new BulletEmitter((byte) 3);
            this.emitter.configureTimed(getDirection(), getPosX(), getPosY(), this.data.timedSpeed, 1, this.data.timedInterval, this.data.timedDamage, this.data.timedPush);
        }
        if (this.emitter != null && this.emitter.update()) {
            this.frameCount++;
            if (this.frameCount > node.args[1]) {
                this.emitter = null;
                return true;
            }
        }
        // Calls nextFrame on the last frame so the view keeps stepping while the node waits for
        // emitter successes.
        if (this.view.isLastFrame()) {
            this.view.nextFrame();
        }
        return false;
    }

    public ActionNode createAttackCommand(byte newAction, int waves) {
        ActionNode node = new ActionNode(510);
        this.attackStateId = 510;
        node.args = new int[4];
        node.args[0] = newAction;
        node.args[1] = waves;
        return node;
    }

    /**
     * Unlike enterIdle, this adds no sprite and leaves stateTimer alone.
     */
    public void enterAttack(ActionNode node) {
        changeState((byte) node.args[0], getPosX() > GameData.getInstance().player.getPosX() ? (byte) 3 : (byte) 4);
        this.frameCount = 0;
    }

    /**
     * Ends once successful updates reach args[1], so with areaWaveCount 2 it returns true on the
     * second success.
     */
    public boolean updateAttack(ActionNode node) {
        // A new emitter wave starts each time the view reaches frame areaWaveFrame.
        if (this.view.getFrameIndex() == this.data.areaWaveFrame) {
            int rightX = GameController.getInstance().mapView.getMaxX();
            int leftX = GameController.getInstance().mapView.getMinX();
            int spawnX;
            // each wave flips the facing and the side it starts from
            if (this.facing == 3) {
                this.facing = 4;
                spawnX = leftX;
            } else {
                spawnX = rightX;
                this.facing = 3;
            }
            this.emitter = new BulletEmitter((byte) 2);
            // Uses a fixed 10 and an interval 2 below areaInterval, so areaInterval 12 passes 10.
            // The wave starts at a view edge at data.areaHeight.
            this.emitter.configureArea(this.facing, spawnX, this.data.areaHeight, this.data.areaSpeed, 10, this.data.areaInterval - 2, this.data.areaDamage, this.data.areaPush);
        }
        if (this.emitter != null && this.emitter.update()) {
            this.frameCount++;
            if (this.frameCount >= node.args[1]) {
                this.emitter = null;
                return true;
            }
        }
        if (this.view.isLastFrame()) {
            this.view.nextFrame();
        }
        return false;
    }

    /**
     * Solid only when super.isSolid() is true and the actor is not in state 1 at healthLevel 1.
     * Example: idling in state 1 at level 1 returns false, which also makes
     * MobileActor.checkHazards skip body-step damage.
     */
    public boolean isSolid() {
        boolean active;
        boolean solid = true;
        boolean isSolid = super.isSolid();
        if (getAction() != 1 || this.healthLevel != 1) {
            active = true;
        } else {
            active = false;
        }
        if (!isSolid || !active) {
            solid = false;
        }
        return solid;
    }

    /**
     * State 9 cannot be interrupted; every other state can.
     */
    public boolean canInterrupt() {
        return getAction() != 9;
    }
}
