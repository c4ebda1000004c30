/*
 * Drives a boss through a small queue of ActionNode steps. update runs the queue each tick through
 * runQueue and records the head node in lastAction, and also in pendingAction when its type is the
 * idle, attack or guard id. When runQueue returns true for a living boss, update starts a fresh
 * queue and lets the subclass's runState choose what to link next. onStepStart sends a node's type
 * to its enter method and checkStep to its check method, whose true result ends that step.
 * receiveHit, updatePhase and tryHit react to damage, health thresholds and contact with the
 * player by relinking or replacing the queue.
 */
package game.actor2;

import app.core.Rect;
import game.GameController;
import game.GameData;
import game.Game;
import game.ScriptRunner;
import game.anim.ActionList;
import game.anim.ActionNode;

import javax.microedition.lcdui.Graphics;

/**
 * Boss 基类。
 *
 * healthLevel 按剩余血量百分比划分:
 *      1 => 介于 healthLowPct 与 healthHighPct 之间
 *      2 => 不高于 healthLowPct
 *      0 => 其余情况
 */
public abstract class BossBase extends MobileActor {

    /**
     * Holds copies made by linkAction, never the templates themselves. update, updatePhase and
     * receiveHit each swap in a new list, which drops any nodes still waiting.
     */
    public ActionList actionQueue = new ActionList(5);
    /**
     * While set, each check of an idle-type (503) node also tests contact with the player through
     * tryHit.
     */
    public boolean hitPending;
    public int dashDuration;
    public ActionNode hurtAction;
    public ActionNode waitAction;
    public ActionNode nextAction;
    public ActionNode retreatAction;
    public ActionNode attackAction;
    public ActionNode jumpAction;
    /**
     * Slot 0 of the queue after the latest run; the subclasses' runState branches on its type.
     */
    public ActionNode lastAction;
    public ActionNode idleAction;
    public ActionNode dashAction;
    public ActionNode fireAction;
    public ActionNode moveAction;
    /**
     * Keeps the most recent head whose type matched idleStateId, attackStateId or guardStateId, so
     * runState can tell what came before a hurt or dash step.
     */
    public ActionNode pendingAction;

    public short startX;
    public short startY;
    public int effectId;
    /**
     * Shared by the enter and check methods, and its meaning depends on the step: completed loops
     * in a pause, ticks in a timed step, a countdown in dash and fire.
     */
    public int stateTimer;
    public short pauseTime;
    public short waitTime;
    public short soundId;
    public byte spriteIndex;

    public short minWalkX;
    public short maxWalkX;
    public short hitX;
    public short hitY;
    public short hitRange;

    public short shotCount;
    public boolean charging;
    public boolean phaseTwoDone;
    public boolean phaseOneDone;

    public byte healthLevel;
    public short idleStateId;
    public short attackStateId;
    public short guardStateId;

    public boolean attackStarted;
    /**
     * Percentages of max health. updateHealthLevel compares current*100 with total*pct, so no
     * division is needed.
     */
    public int healthHighPct, healthLowPct;
    /**
     * Created by subclasses during attacks. checkDashDone waits for it to report true before it
     * ends the dash, then drops it.
     */
    public BulletEmitter emitter;

    protected abstract void runState();

    public boolean canInterrupt() {
        return true;
    }

    @Override
    public boolean isSolid() {
        // Actions 2, 3, 4, 6, 7 and 8 are the ones shown by the move, jump, wait, retreat, dash
        // and fire templates from initActions, so the boss cannot be hit during any of them.
        if (!isAlive()) return false;
        byte action = getAction();
        boolean a = action != 2 && action != 3 && action != 4;
        boolean b = action != 6 && action != 7 && action != 8;
        return a && b;
    }

    public void update() {
        // A hidden boss skips everything this tick, including the hurt-loop check below.
        if (isHidden()) {
            return;
        }

        boolean bl = false;
        // Action 19 is set by checkRetreatDone, so after defeat the queue is no longer run.
        if (actionQueue != null && notDying()) {
            bl = runQueue(actionQueue);

            lastAction = actionQueue.get(0);
            // 记录空闲、攻击或防御类型的动作
            if (lastAction.type == idleStateId || lastAction.type == attackStateId || lastAction.type == guardStateId)
                pendingAction = actionQueue.get(0);
        }

        // The health check stops replanning after the killing blow, because receiveHit has already
        // queued the retreat. attackStarted and charging are cleared only after runState has read
        // them, so they affect only one plan.
        if (bl && notDying() && health.getValue() > 0) {
            actionQueue = new ActionList(5);
            // runState reads lastAction and pendingAction, so it has to run after they are
            // recorded above.
            runState();
            attackStarted = false;
            charging = false;
        }

        maybeHurt();
    }

    private boolean notDying() {
        if (getAction() == 19)
            return false;
        return true;
    }

    private void maybeHurt() {
        // Acts only when the hurt action 9 has reached its last frame and the boss is not dead and
        // not in action 4, 6 or 19. It then reapplies state 9 with the current facing.
        if (!(getAction() == 9 && isControllable() && view.isLastFrame())) return;

        applyState((byte) 9, getDirection());
    }

    private boolean isControllable() {
        byte action = getAction();
        return !(health.getValue() <= 0
                || action == 4
                || action == 6
                || action == 19);
    }

    /**
     * Copies the template, so queued nodes never share state with it. The node in slot max-1 gets
     * next = -1 to end the chain; every other node points to slot+1. Example: (a,0,2) then (a,1,2)
     * gives slot 0 -> 1 -> end.
     */
    public void linkAction(ActionNode action, int slot, int max) {
        ActionNode node = ScriptRunner.getInstance().copyAction(action);
        if (slot == max - 1)
            node.next = -1;
        else
            node.next = (short) (slot + 1);
        actionQueue.set(slot, node);
    }

    /**
     * 初始化各状态动作节点
     */
    protected void initActions() {
        // waitTime, pauseTime and dashDuration must already be set, because they are copied into
        // the templates here. For example, pauseTime 30 makes each hurt step last 30 ticks in
        // checkTimedDone. Subclasses add the idle and attack templates after calling this.
        moveAction = createMoveAction((byte) 2);
        jumpAction = createJumpAction((byte) 3);
        waitAction = createPauseAction((byte) 4, waitTime);
        retreatAction = createRetreatAction((byte) 6);
        hurtAction = createTimedAction((byte) 9, pauseTime);
        dashAction = createDashAction((byte) 7, dashDuration);
        fireAction = createFireAction((byte) 8, 10);
    }

    public ActionNode createPauseAction(byte act, int frames) {
        // Type 511: args[0] is the action to show and args[1] is how many times the animation must
        // reach its last frame.
        ActionNode node = new ActionNode(511);
        node.args = new int[2];
        node.args[0] = act;
        node.args[1] = frames;
        return node;
    }

    public void enterPause(ActionNode node) {
        changeState((byte) node.args[0], getDirection());
        stateTimer = 0;
    }

    /**
     * stateTimer goes up only on ticks that show the last frame, and the view is stepped past that
     * frame so the animation repeats. With args[1] = 3, the step ends the third time the last
     * frame is reached.
     */
    public boolean checkPauseDone(ActionNode node) {
        boolean done = false;
        if (view.isLastFrame()) {
            view.nextFrame();
            stateTimer++;
            if (stateTimer >= node.args[1]) {
                done = true;
            }
        }
        return done;
    }

    /**
     * The first switch covers the step-control types shared with scripted steps. The second covers
     * the boss's own types 503 to 512. Any other type does nothing.
     */
    public void onStepStart(ActionNode node) {
        ActionNode current = node;

        switch (current.type) {
            case 310:
            case 501:
                applyStepParams(current);
                return;
            case 311:
                stepTurnSide(current);
                return;
            case 312:
                setStepTargetX(current);
                return;
            case 502:
                setStepTargetY(current);
                return;
        }

        switch (current.type) {
            case 503:
                enterIdle(node);
                return;
            case 504:
                enterMove(node);
                return;
            case 505:
                enterJump(node);
                return;
            case 506:
                enterRetreat(node);
                return;
            case 507:
                enterTimed(node);
                return;
            case 508:
                enterDash(node);
                return;
            case 509:
                enterFire(node);
                return;
            case 510:
                enterAttack(node);
                return;
            case 511:
                enterPause(node);
                return;
            case 512:
                enterEnd(node);
                return;
        }
    }

    public boolean checkStep(ActionNode node) {
        setResetPending(false);
        boolean result = false;
        // Each case returns true when its step is finished. An unknown type leaves result false.
        switch (node.type) {
            case 310:
            case 501:
                result = tickStepCount(node);
                break;
            case 311:
                result = stepMoveCheck(node);
                break;
            case 312:
                result = advanceStepX(node);
                break;
            case 502:
                result = advanceStepY(node);
                break;

            case 503:
                result = checkIdle(node);
                break;
            case 504:
                result = checkMoveDone(node);
                break;
            case 505:
                result = checkJumpDone(node);
                break;
            case 506:
                result = checkRetreatDone(node);
                break;
            case 507:
                result = checkTimedDone(node);
                break;
            case 508:
                result = checkDashDone(node);
                break;
            case 509:
                result = checkFireDone(node);
                break;
            case 510:
                result = updateAttack(node);
                break;
            case 511:
                result = checkPauseDone(node);
                break;
            case 512:
                result = checkEndDone(node);
                break;
        }
        // This runs after the step's own check, so a contact test can follow an idle step that has
        // just reported true.
        if (node.type == 503 && hitPending) {
            tryHit(GameData.getInstance().player, hitX, hitY, hitRange, 0);
        }
        if (isAlive())
            checkHazards();
        nextFrameUnlessHeld(result);
        return result;
    }

    /**
     * Subclasses enter their idle pose here. The matching checkIdle returns true to end the step.
     */
    public abstract void enterIdle(ActionNode node);

    public abstract boolean checkIdle(ActionNode node);

    /**
     * Subclasses start their attack here. updateAttack is called every tick and returns true to
     * end the step.
     */
    public abstract void enterAttack(ActionNode node);

    public abstract boolean updateAttack(ActionNode node);

    public ActionNode createMoveAction(byte act) {
        // Type 504. Its check ends the step as soon as the animation shows its last frame.
        ActionNode node = new ActionNode(504);
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    private void enterMove(ActionNode node) {
        switchAction((byte) node.args[0]);
    }

    private boolean checkMoveDone(ActionNode node) {
        boolean done = false;
        if (view.isLastFrame()) {
            return true;
        }
        return done;
    }

    public ActionNode createJumpAction(byte act) {
        ActionNode node = new ActionNode(505);
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    private void enterJump(ActionNode node) {
        switchAction((byte) node.args[0]);
    }

    private boolean checkJumpDone(ActionNode node) {
        if (view.isLastFrame()) {
            return true;
        }
        return false;
    }

    /**
     * Each threshold interrupts the boss only once, guarded by its done flag. The queue is
     * replaced by a single wait node that is entered at once, so the pause starts this tick. If
     * health drops from level 0 straight to level 2, only the second pause happens.
     */
    public void updatePhase() {
        updateHealthLevel();
        if (healthLevel == 1) {
            if (!phaseOneDone) {
                actionQueue = new ActionList(1);
                linkAction(waitAction, 0, 1);
                enterPause(waitAction);
                phaseOneDone = true;
            }
        } else if (healthLevel == 2) {
            if (!phaseTwoDone) {
                actionQueue = new ActionList(1);
                linkAction(waitAction, 0, 1);
                enterPause(waitAction);
                phaseTwoDone = true;
            }
        }
    }

    public ActionNode createRetreatAction(byte act) {
        ActionNode node = new ActionNode(506);
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    private void enterRetreat(ActionNode node) {
        changeState((byte) node.args[0], getDirection());
    }

    /**
     * Action 19 stops update from running the queue, then the defeat rewards follow.
     */
    private boolean checkRetreatDone(ActionNode node) {
        if (view.isLastFrame()) {
            changeState((byte) 19, getDirection());
            onDefeat();
            return true;
        }
        return false;
    }

    /**
     * Stops the player, spawns a pickup from effectId, fires the soundId trigger and completes the
     * stage. Subclasses may override it.
     */
    protected void onDefeat() {
        GameData.getInstance().player.stopAll();
        Pickup pickup = spawnPickup(effectId, 2, true, false);
        if (pickup != null) {
            pickup.setSpeed(1234);
            pickup.setFlagId(3);
        }
        Game.getInstance().fireTrigger(soundId);
        GameController.getInstance().completeStage();
    }

    public ActionNode createTimedAction(byte act, short frames) {
        ActionNode node = new ActionNode(507);
        node.args = new int[2];
        node.args[0] = act;
        node.args[1] = frames;
        return node;
    }

    /**
     * shotCount is reset together with the timer, so each timed step starts counting from zero.
     */
    private void enterTimed(ActionNode node) {
        switchAction((byte) node.args[0]);
        stateTimer = 0;
        shotCount = 0;
    }

    /**
     * Counts ticks, not frames. With args[1] = 30, the 30th call returns true.
     */
    private boolean checkTimedDone(ActionNode node) {
        boolean done = false;
        short duration = (short) node.args[1];
        stateTimer++;
        if (stateTimer >= duration) {
            done = true;
        }
        return done;
    }

    public ActionNode createDashAction(byte act, int duration) {
        // Type 508: args[0] is the action and args[1] the countdown length. The other two slots
        // are left at zero.
        ActionNode node = new ActionNode(508);
        node.args = new int[4];
        node.args[0] = act;
        node.args[1] = duration;
        return node;
    }

    private void enterDash(ActionNode node) {
        switchAction((byte) node.args[0]);
        // Starting at args[1] makes the equality test in checkDashDone true on the first tick.
        stateTimer = node.args[1];
    }

    /**
     * stateTimer starts at args[1], so onSkillEnd fires on the first tick. At zero the node waits
     * for emitter to finish. If charging, it restarts at args[1]+2, so onSkillEnd fires again
     * two ticks later. Example with 20: set to 22, 21 after this tick, 20 after the next, and it
     * fires the tick after that.
     */
    private boolean checkDashDone(ActionNode node) {
        boolean done = false;
        byte direction = getDirection();
        // Steps past the last frame so the dash animation keeps cycling.
        if (view.isLastFrame()) {
            view.nextFrame();
        }

        if (stateTimer == node.args[1]) {
            onSkillEnd(direction);
        }

        if (stateTimer <= 0) {
            if (emitter == null)
                done = true;
            else if(emitter.update()){
                if(!charging) {
                    emitter = null;
                    return true;
                }else {
                    stateTimer = node.args[1]+2;
                    charging = false;
                }
            }
        }
        // The decrement also runs on the tick that ends without an emitter, so the timer is left
        // at -1.
        stateTimer--;
        return done;
    }

    /**
     * Empty hook called once per countdown in checkDashDone; subclasses may override it.
     */
    public void onSkillEnd(byte direction) {
    }

    public ActionNode createFireAction(byte act, int param) {
        // Type 509: args[1] is how many ticks checkFireDone holds the animation on frame 0.
        ActionNode node = new ActionNode(509);
        node.args = new int[4];
        node.args[0] = act;
        node.args[1] = param;
        return node;
    }

    /**
     * When facing 3, the boss aims at minWalkX and turns to 4. Otherwise it aims at maxWalkX and
     * turns to 3. Only the x of the target point changes; y stays at the boss's own.
     */
    public void enterFire(ActionNode node) {
        byte act = (byte) node.args[0];
        int newDirection;
        short destX;
        if (getDirection() == 3) {
            newDirection = 0x04;
            destX = this.minWalkX;
        } else {
            newDirection = 0x03;
            destX = this.maxWalkX;
        }
        setPosXY(destX, getPosY());
        setActionDirection(act, (byte) newDirection);
        // Seeds the countdown read by checkFireDone.
        stateTimer = node.args[1];
    }

    /**
     * The done test runs before the reset, so only the frames after the countdown can end the
     * step. With args[1] = 10, ticks 1 to 9 snap back to frame 0 and from tick 10 the animation
     * plays through.
     */
    private boolean checkFireDone(ActionNode node) {
        boolean done = false;
        stateTimer--;
        if (view.isLastFrame()) {
            done = true;
        }
        if (stateTimer > 0)
            view.setFrame(0);
        return done;
    }

    public ActionNode createEndAction(byte act) {
        ActionNode node = new ActionNode(512);
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    /**
     * Faces the boss toward the player: 3 when the boss's x is at or past the player's x, 4
     * otherwise. Equal x gives 3.
     */
    public void enterEnd(ActionNode node) {
        byte act = (byte) node.args[0];
        int stageX = GameData.getInstance().player.getPosX();
        int direction;

        if (getPosX() >= stageX) {
            direction = 0x03;
        } else {
            direction = 0x04;
        }

        changeState(act, (byte) direction);
    }

    public boolean checkEndDone(ActionNode node) {
        boolean done = false;
        if (view.isLastFrame()) {
            done = true;
        }
        return done;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }


    /**
     * Example with max 200, healthHighPct 50 and healthLowPct 25: health 120 gives 0, 80 gives 1,
     * and 50 gives 2, since 5000 <= 5000. A value exactly at a threshold falls into the higher
     * level number.
     */
    public byte updateHealthLevel() {
        int current = health.getValue();
        int total = health.getMax();

        if (current * 100 <= total * healthHighPct && current * 100 > total * healthLowPct)
            healthLevel = 1;
        else if (current * 100 <= total * healthLowPct)
            healthLevel = 2;
        else
            healthLevel = 0;

        return healthLevel;
    }

    @Override
    public void receiveHit(int damage, boolean criticalHit) {
        // A zero-damage hit counts only when it is critical. Then the boss reacts without losing
        // health.
        if (damage <= 0 && !criticalHit) return;
        if (damage > 0) {
            // Marks that the boss took damage since the last plan. update clears it after
            // runState, and BossStageTwo reads it to choose a dash.
            attackStarted = true;
            health.subtract(damage);
            GameController.getInstance().updateBossUi();
        }
        if (health.getValue() > 0) {
            // If interruption is allowed, slot 0 of the current queue becomes a move node.
            // Otherwise only the move pose is applied. updatePhase runs afterward and may replace
            // the queue entirely.
            if (canInterrupt()) {
                linkAction(moveAction, 0, 1);
            } else applyState((byte) 2, getDirection());
            updatePhase();
        } else {
            GameController.getInstance().shakeScreen(50, false);
            // The retreat is entered at once on the template. enterRetreat reads only args, so the
            // template and its copy give the same state.
            actionQueue = new ActionList(5);
            linkAction(retreatAction, 0, 1);
            onStepStart(retreatAction);
        }
    }

    public void tryHit(MobileActor stage, int range, int actId, int hitX, int hitY) {
        // The contact test uses this boss's view bounds at range against the target's current
        // span.
        if (!stage.isSolid()) return;
        Rect bb = stage.getCurrentSpan();
        Rect hit = getHitBox(range);
        if (hit.intersects(bb)) {
            pushAway(stage, hitX, hitY);
            stage.takeHit(actId);
            // Setting charging makes the subclasses' runState repeat idle or attack instead of
            // moving to the hurt step.
            charging = true;
            takeHit(0);
            alignWith(stage);
        }
    }

    private Rect getHitBox(int range) {
        return view.getBoundsAt(range, 0);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

}
