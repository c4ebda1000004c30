/*
 * Runs the second boss, built like BossStageOne but configured from an EquipDef weapon record with
 * both health thresholds set, so it goes through two phase pauses. runState adds a move, jump and
 * dash chain, and it sends a timed step to a dash when the boss was damaged since the last plan.
 * When a phase pause ends, checkPauseDone swaps the sprite set, returns the boss to the home point
 * saved by startBattle and shows state 8. runState then queues the fire node.
 */
package game.actor2;

import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import game.EffectManager;
import game.GameController;
import game.GameData;
import game.anim.ActionNode;
import game.data.EquipDef;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BossStageTwo extends BossBase {

    private int phase;
    private int index;
    private boolean attacked;
    /**
     * Saved once in startBattle. Each phase pause snaps the boss back here.
     */
    private int homeX, homeY;

    public EquipDef config;
    private Image bossImage;
    private SpriteData[] sprites;

    /**
     * homeX and homeY are captured after setCellPos, so phase pauses can snap the boss back
     * there. readState must run first, because initActions uses waitTime, pauseTime and
     * dashDuration.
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
        // Both thresholds are set, so updatePhase can trigger level 1 and level 2 pauses.
        healthLowPct = config.healthLowPct;

        initActions();
        linkAction(idleAction, 0, 1);

        homeX = getPosX();
        homeY = getPosY();
    }

    /**
     * Must be called before a phase pause ends, because drawPhase passes bossImage to setView.
     */
    public void setBossImage(Image img) {
        this.bossImage = img;
    }

    /**
     * drawPhase picks between the two sets, so both must load.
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
     * Same stream layout as BossStageOne, but the id is looked up with findWeapon.
     */
    public void readState(DataInputStream in) throws IOException {
        speed = in.readShort();

        short weaponId = in.readShort();
        config = GameData.getInstance().findWeapon(weaponId);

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
            case 504:
                nextAction = dashAction;
                linkAction(jumpAction, 0, 1);
                break;
            case 505:
                linkAction(nextAction, 0, 1);
                break;
            case 507:
                // attackStarted means damage arrived since the last plan. In that case the timed
                // step is followed by a dash instead of idle or attack.
                if (attackStarted) {
                    linkAction(dashAction, 0, 1);
                } else if (pendingType == idleStateId) {
                    linkAction(idleAction, 0, 1);
                } else {
                    linkAction(attackAction, 0, 2);
                    linkAction(attackAction, 1, 2);
                }
                break;
            case 508:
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
                // A phase pause is followed by the fire node, which holds frame 0 for args[1]
                // ticks.
                linkAction(fireAction, 0, 1);
                break;
        }
    }

    @Override
    protected void applyState(byte action, byte dir) {
        // Same action-to-slot mapping as BossStageOne. Actions 4 and 7 share slot 4, and other
        // actions change only the facing.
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
        idleAction = createIdleAction((byte) 1);
        attackAction = createAttackAction((byte) 11);
    }

    public ActionNode createIdleAction(byte act) {
        ActionNode node = new ActionNode(503);
        // Sets the id that update compares against to record pendingAction.
        this.idleStateId = 503;
        node.args = new int[1];
        node.args[0] = act;
        return node;
    }

    public void enterIdle(ActionNode node) {
        attacked = false;
        stateTimer = 0;
        setActionDirection((byte) node.args[0], (byte) 3);
    }

    /**
     * Unlike BossStageOne, there is no hold at healthLevel 1. The frame effect fires on every tick
     * that the config.slamFrame frame is showing.
     */
    public boolean checkIdle(ActionNode node) {
        if (view.getFrameIndex() == config.slamFrame) {
            EffectManager.getInstance().addSprite((byte) 29, getDirection(),
                    getPosX() - 194, getPosY());

            GameController.getInstance().shakeScreen(1, false);
            Mover.hitIfOverlapping(GameData.getInstance().player, view.getFrameBounds(0), config.slamDamage);
        }

        if (view.isLastFrame()) {
            // Without a charge, or once the charged pose was shown, the idle step ends on this
            // last frame.
            if (charging && !attacked) {
                applyState((byte) 20, getDirection());
                attacked = true;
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
        return getAction() != 9;
    }

    int timer;

    public void enterAttack(ActionNode node) {
        timer = 0;
        switchAction((byte) 11);
        applyState((byte)11, getDirection());
    }

    public boolean updateAttack(ActionNode node) {
        boolean done = false;
        // Level 2 passes this test and the next one, so on the fire frame it both equips and
        // spawns a row.
        if ((healthLevel == 0 || healthLevel == 2) && view.getFrameIndex() == config.fireFrame) {

            equipWeapon(config.weaponIds[index]);
            startReturn();
        }

        if ((healthLevel == 1 || healthLevel == 2) && view.getFrameIndex() == config.fireFrame) {
            emitter = new BulletEmitter((byte) 4);
            int x = GameController.getInstance().mapView.getMinX();
            int y = GameController.getInstance().mapView.getMaxX();
            int ty = getPosY();
            // The row spans the map from its minimum to maximum x at the boss's y. Compared with
            // BossStageOne, this uses 45 where BossStageOne uses 60.
            emitter.configureRow(x, y, ty, 45, 1, 10, phase * 30);
        }

        if (emitter != null) {
            emitter.update();
        }

        advancePattern();
        if (view.isLastFrame()) {
            view.nextFrame();
        }

        // The step ends after 31 ticks, as in BossStageOne.
        timer++;
        if (timer > 30)
            done = true;
        return done;
    }

    /**
     * index wraps at weaponCount, and phase alternates between 0 and 1.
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
        // Idle and attack are also excluded from being hit, on top of the base rules.
        boolean notIdleOrAttacking = getAction() != 1 && getAction() != 11;
        return solid && notIdleOrAttacking;
    }

    /**
     * Only level 2 picks sprites[1]; every other level uses sprites[0]. Level 2 also sets
     * config.fireOffsetX to -120, which changes the first notifyMove argument in startReturn from then
     * on.
     */
    private void drawPhase(int level) {
        int spriteSet = 0;
        if(level == 2){
            spriteSet = 1;
            config.fireOffsetX = -120;
        }
        setView(bossImage, sprites[spriteSet]);
    }

    public boolean checkPauseDone(ActionNode node) {
        boolean done = false;
        // Ends on the first last frame, ignoring the loop count in args[1]. drawPhase runs first,
        // so the setPosition call acts on the view that setView just installed.
        if (view.isLastFrame()) {
            done = true;

            drawPhase(healthLevel);
            setPosXY(homeX, homeY);
            view.setPosition(homeX, homeY);
            // State 8 picks config.actionSlots[8] before the fire node is queued.
            applyState((byte) 8, getDirection());
        }
        return done;
    }

    public void enterFire(ActionNode node) {
        // Keeps the current facing and does not move to the walk bounds.
        setActionDirection((byte) node.args[0], getDirection());
        stateTimer = node.args[1];
    }

    @Override
    public void clearView() {
        // Drops the view, config, image and sprites. drawPhase and any view access would fail
        // afterward.
        this.view = null;
        this.config = null;
        this.bossImage = null;
        this.sprites = null;
    }

    @Override
    public boolean takesKnockback(int y) {
        // Knockback is never applied to this boss.
        return false;
    }
}
