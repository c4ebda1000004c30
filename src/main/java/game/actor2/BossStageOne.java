/*
 * Runs the first boss on BossBase's queue, configured from a stream and an ItemList skill record.
 * readState must run before startBattle, which resets health, places the boss, builds the
 * templates and queues one idle node. runState picks the next node from the type just finished,
 * from charging and from pendingAction. The idle step slams on a configured frame, while the
 * attack step equips weapons in turn and, at health levels 1 and 2, fires rows of bullets.
 */
package game.actor2;

import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import game.EffectManager;
import game.GameController;
import game.GameData;
import game.Game;
import game.anim.ActionNode;
import game.data.ItemList;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BossStageOne extends BossBase {

    /**
     * Switches between 0 and 1 every attack tick and offsets each emitter row by phase*30.
     */
    private int phase;
    /**
     * Position in config.weaponIds and the next weapon equipped on the fire frame.
     */
    private int index;
    /**
     * Makes the charged pose, state 20, appear at most once per idle step.
     */
    private boolean attacked;

    public BossStageOne() {
        this.category = 3;
    }

    public ItemList config;
    private Image bossImage;
    private SpriteData[] sprites;

    /**
     * Depends on readState for config, startX, startY, spriteIndex and the timing fields. Only
     * healthHighPct is copied from config here.
     */
    public void startBattle() {
        health.reset();
        dashDuration = 20;

        setMode((byte) 1);
        setActionDirection((byte) 1, spriteIndex);

        setBodyFromCell(config.bodyFrame);
        setCellPos(startX, startY);

        phaseOneDone = false;
        resetFlags();

        healthHighPct = config.healthHighPct;

        initActions();
        linkAction(idleAction, 0, 1);
    }

    /**
     * The entries come back in the order of paths, so sprites[0] and sprites[1] match the two
     * names.
     */
    private void loadSprites() {
        ResourceLoader2 loader = new ResourceLoader2("/r8", false);
        ResourceEntry[] entries = null;
        String[] paths = null;

        paths = new String[]{"boss3_1.sprite", "boss3_2.sprite"};

        entries = loader.loadEntries(paths);

        // 加载两帧模式
        sprites = new SpriteData[2];
        sprites[0] = new SpriteData(entries[0]);
        sprites[1] = new SpriteData(entries[1]);
    }

    /**
     * The stream must hold, in order, a short for each of speed, skill id, startX, startY, sprite
     * index, hp, waitTime and pauseTime, then an int effectId and a short soundId.
     */
    public void readState(DataInputStream in) throws IOException {
        speed = in.readShort();

        short skillId = in.readShort();
        config = GameData.getInstance().findSkill(skillId);

        // 读取boss位置
        startX = in.readShort();
        startY = in.readShort();
        spriteIndex = (byte) in.readShort();

        short hp = in.readShort();
        health.setMax(hp);

        waitTime = in.readShort();
        pauseTime = in.readShort();
        effectId = in.readInt();
        soundId = in.readShort();

        // 加载精灵帧资源
        loadSprites();
    }

    @Override
    protected void runState() {
        // pendingAction is set by update before runState runs. It holds the latest idle or attack
        // head.
        short pendingType = pendingAction.type;
        ActionNode current = lastAction;
        // 确认上一动作类型如何，决定接下来动作
        switch (current.type) {
            case 501:
                linkAction(idleAction, 0, 1);
                break;
            case 503:
                if (charging)
                    linkAction(idleAction, 0, 1);
                else
                    linkAction(hurtAction, 0, 1);
                break;
            case 505:
                linkAction(nextAction, 0, 1);
                break;
            case 507:
                if (pendingType == idleStateId) {
                    linkAction(attackAction, 0, 2);
                    linkAction(attackAction, 1, 2);
                } else
                    linkAction(idleAction, 0, 1);
                break;
            case 509:
                linkAction(idleAction, 0, 1);
                break;
            case 510:
                if (charging) {
                    linkAction(attackAction, 0, 2);
                    linkAction(attackAction, 1, 2);
                } else
                    linkAction(hurtAction, 0, 1);
                break;
            case 511:
                linkAction(idleAction, 0, 1);
                break;
        }
    }

    @Override
    protected void applyState(byte action, byte dir) {
        // Each action maps to one slot of config.actionSlots, and 4 and 7 share slot 4. Any other
        // action keeps the current sprite but still updates the facing.
        switch (action) {
            case 1:
                view.setSlot(config.actionSlots[1]);
                break;
            case 2:
                view.setSlot(config.actionSlots[6]);
                break;
            case 4:
            case 7:
                view.setSlot(config.actionSlots[4]);
                break;
            case 6:
                view.setSlot(config.actionSlots[7]);
                break;
            case 8:
                view.setSlot(config.actionSlots[8]);
                break;
            case 9:
                view.setSlot(config.actionSlots[2]);
                break;
            case 10:
                view.setSlot(config.actionSlots[0]);
                break;
            case 11:
                view.setSlot(config.actionSlots[5]);
                break;
            case 20:
                view.setSlot(config.actionSlots[3]);
                break;
        }
        mirrorWhenFacingRight(dir);
    }

    @Override
    protected void initActions() {
        super.initActions();
        // idleStateId and attackStateId are set inside these create calls, so update's
        // pendingAction test only works after initActions.
        idleAction = createIdleAction((byte) 1);
        attackAction = createAttackAction((byte) 11);
    }

    public ActionNode createIdleAction(byte act) {
        ActionNode node = new ActionNode(503);
        this.idleStateId = 503;
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    public void enterIdle(ActionNode node) {
        attacked = false;
        stateTimer = 0;
        // Entering idle always faces the boss to direction 3, whatever its facing before.
        setActionDirection((byte) node.args[0], (byte) 3);
    }

    /**
     * Runs every tick. The effect, the timed effect and the push along config.slamDamage fire on every
     * tick that the config.slamFrame frame is showing.
     */
    public boolean checkIdle(ActionNode node) {
        Mover stage = GameData.getInstance().player;

        if (view.getFrameIndex() == config.slamFrame) {
            EffectManager.getInstance().addSprite((byte) 29, getDirection(), getPosX() - 194, getPosY());
            GameController.getInstance().shakeScreen(1, false);
            Mover.hitIfOverlapping(stage, view.getFrameBounds(0), config.slamDamage);
        }

        // When charging is set and the charged pose has already been shown, the else-if branches
        // decide. At healthLevel 1 the idle step never returns true and keeps stopping the player
        // while it is in mode 1.
        if (view.isLastFrame()) {
            if (charging && !attacked) {
                applyState((byte) 20, getDirection());
                attacked = true;
            } else if (healthLevel == 1) {
                if (stage.getMode() == 1) {
                    GameData.getInstance().player.stopAll();
                    Game.getInstance().fireTrigger(2);
                }
            } else
                return true;
        }
        return false;
    }

    public ActionNode createAttackAction(byte act) {
        ActionNode node = new ActionNode(510);
        this.attackStateId = 510;
        node.args = new int[4];
        node.args[0] = act;
        return node;
    }

    @Override
    public boolean canInterrupt() {
        // During hurt action 9, a hit only applies pose 2 and does not relink the queue.
        return getAction() != 9;
    }

    /**
     * Ticks since enterAttack. The attack step ends on the 31st tick, when timer becomes 31.
     */
    int timer;

    public void enterAttack(ActionNode node) {
        timer = 0;
        switchAction((byte) 11);
        applyState((byte)11, getDirection());
    }

    public boolean updateAttack(ActionNode node) {
        boolean done = false;
        // Level 2 passes both checks, so on the config.fireFrame frame the boss both moves and
        // spawns an emitter.
        if ((healthLevel == 0 || healthLevel == 2) && view.getFrameIndex() == config.fireFrame) {
            // index advances every tick, so the weapon chosen depends on which tick lands on the
            // fire frame.
            equipWeapon(config.weaponIds[index]);
            startReturn();
        }

        if ((healthLevel == 1 || healthLevel == 2) && view.getFrameIndex() == config.fireFrame) {
            emitter = new BulletEmitter((byte) 4);
            int x = GameController.getInstance().mapView.getMinX();
            int y = getPosY();
            // The bullet row runs from the map's minimum x to the boss's x, at the boss's y.
            emitter.configureRow(x, getPosX(), y, 60, 1, 10, phase * 30);
        }

        if (emitter != null) {
            emitter.update();
        }

        advancePattern();
        if (view.isLastFrame()) {
            view.nextFrame();
        }

        timer++;
        if (timer > 30)
            done = true;
        return done;
    }

    /**
     * Runs once per attack tick. index walks 0..weaponCount-1 and then wraps; with a weaponCount of 0 or
     * 1 it stays at 0.
     */
    private void advancePattern() {
        phase++;
        if (phase >= 2) {
            phase = 0;
        }

        if (index < config.weaponCount - 1)
            index++;
        else
            index = 0;
    }

    private void startReturn() {
        notifyMove(config.fireOffsetX, config.fireOffsetY, (byte) 3);
    }

    @Override
    public boolean isSolid() {
        boolean solid = super.isSolid();
        // Beyond the base rules, idle (1) and attack (11) also make the boss impossible to hit.
        boolean notIdleOrAttacking = getAction() != 1 && getAction() != 11;
        return solid && notIdleOrAttacking;
    }

    /**
     * Overrides the base loop count. The pause ends on the first last frame, so waitTime in
     * args[1] has no effect here.
     */
    public boolean checkPauseDone(ActionNode node) {
        boolean done = false;
        if (view.isLastFrame()) {
            done = true;
        }
        return done;
    }

    /**
     * Unlike the base version, this neither moves the boss to the walk bounds nor turns it. It
     * keeps the current facing.
     */
    public void enterFire(ActionNode node) {
        setActionDirection((byte) node.args[0], getDirection());
        stateTimer = node.args[1];
    }

    @Override
    public void clearView() {
        // Drops the view, the config and the sprite references. Anything that later reads view or
        // config would then fail.
        this.view = null;
        this.config = null;
        this.bossImage = null;
        this.sprites = null;
    }

    @Override
    public boolean takesKnockback(int y) {
        // Knockback is always refused, whatever y is passed.
        return false;
    }
}
