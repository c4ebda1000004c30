/*
 * Builds a collectible either from a stream record (load, then enter) or by direct placement
 * (place). Each update ticks its movement and lifetime timer, and when canActivate allows and its
 * body overlaps the living player it calls applyEffect. That method spawns a visual on the player
 * keyed by the type id, grants the gain selected by type.effect, opens the pickup's choice, fires
 * its flag trigger and hides it. The state byte and timer drive both expiry in tickTimers and
 * blinking in paint, while triggered and armed decide whether setMode starts the lifetime.
 */
package game.actor2;

import game.EffectManager;
import game.EntityManager;
import game.GameController;
import game.GameData;
import game.ItemLayer;
import game.Game;
import game.anim.ActionNode;
import game.data.PlayerStats;
import game.data.SaveSlot;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Collectible actor that applies an effect chosen by type.effect when the living player overlaps
 * it, then hides for good. An armed pickup lives 30 ticks in state 1, then blinks for 30 ticks in
 * state 2 and hides.
 */
public class Pickup extends Mover {
    /**
     * Cell coordinates read by load and applied by enter; place takes pixel coordinates and
     * ignores these.
     */
    private short tileX;
    private short tileY;
    private byte actionDir;
    private short choiceId;
    private short flagId;
    /**
     * Set only by place, and enter clears it. Without it setMode never starts the timer, so the
     * pickup never expires.
     */
    private boolean armed;
    /**
     * True for effects 1 and 2 when entered, or whatever the caller passes to place. Triggered
     * pickups skip movement in tickTimers and can activate in any mode.
     */
    private boolean triggered;
    /**
     * 0 until the first updateState, then 1 while live and 2 while blinking before hiding.
     */
    private byte state;
    private byte timer;
    public PlayerStats type;
    public boolean active;

    public Pickup() {
        this.category = 7;
    }

    /**
     * The read order is fixed: speed, type id, tile x and y, action direction (read as a short and
     * narrowed to byte), choice id, flag id.
     */
    public void load(DataInputStream in) throws IOException {
        this.speed = in.readShort();
        int id = in.readInt();
        this.type = EntityManager.getInstance().findPropType(id);
        this.tileX = in.readShort();
        this.tileY = in.readShort();
        this.actionDir = (byte) in.readShort();
        this.choiceId = in.readShort();
        this.flagId = in.readShort();
    }

    public void enter() {
        this.setActionDirection((byte) 1, this.actionDir);
        this.setBodyFromCell(this.type.bodyFrame);
        this.setCellPos(this.tileX, this.tileY);
        this.armed = false;
        // triggered and the state must be set before setMode, which reads both to decide whether
        // to start the timer.
        this.triggered = this.isTriggerType();
        this.updateState((byte) 1);
        this.setMode(this.triggered ? (byte) 2 : (byte) 1);
        this.active = true;
        this.recalcOnScreen();
    }

    private boolean isTriggerType() {
        boolean ret = false;
        switch (this.type.effect) {
            case 1:
            case 2:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    public Pickup(int hash) {
        this.category = 7;
        this.type = EntityManager.getInstance().findPropType(hash);
    }

    /**
     * Mode is always 1, so the 30-tick lifetime starts here only when armed is true and trigger is
     * false.
     */
    public void place(int x, int y, byte actionDir, boolean trigger, boolean armed) {
        this.setActionDirection((byte) 1, actionDir);
        this.setBodyFromCell(0);
        this.setPosXY(x, y);
        this.armed = armed;
        this.triggered = trigger;
        this.updateState((byte) 1);
        this.setMode((byte) 1);
        this.active = false;
        this.recalcOnScreen();
    }

    public void setFlagId(int flagId) {
        this.flagId = (short) flagId;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = (short) choiceId;
    }

    /**
     * The animation index is offset by the type's actionOffset.
     */
    protected int actionIndex(int base) {
        return base + this.type.actionOffset;
    }

    /**
     * Non-triggered pickups activate only in mode 1, and effect 2 is refused while the scene is 2,
     * even when triggered.
     */
    public boolean canActivate() {
        if (this.isHidden()) {
            return false;
        }
        byte mode = this.getMode();
        boolean ret = true;
        if (!this.triggered && mode != 1) {
            ret = false;
        } else if (this.type.effect == 2 && GameController.getInstance().getScene() == 2) {
            ret = false;
        }
        return ret;
    }

    public void applyEffect() {
        BattleUnit player = GameData.getInstance().player;
        int itemSlot = 0;
        int typeId = this.type.id;
        // Types outside this chain leave itemSlot 0, which is still passed to spawnOn; the jinBi
        // type also makes the item layer follow the player.
        if (typeId == PlayerStats.jinBiHash) {
            ItemLayer.getInstance().followPlayer();
        } else if (typeId == PlayerStats.shiTouHash) {
            itemSlot = 42;
        } else if (typeId == PlayerStats.yuQiangHash) {
            itemSlot = 44;
        } else if (typeId == PlayerStats.riShiHash) {
            itemSlot = 43;
        } else if (typeId == PlayerStats.senLinZhiHunHash) {
            itemSlot = 45;
        } else if (typeId == PlayerStats.shuiZhiHunHash) {
            itemSlot = 46;
        } else if (typeId == PlayerStats.tianKongZhiHunHash) {
            itemSlot = 47;
        } else if (typeId == PlayerStats.guoShiHash) {
            itemSlot = 48;
        }
        EffectManager.getInstance().spawnOn((byte) itemSlot, player.getDirection(), player);

        // Effect 2 has no case, so it gets only the visual, choice, trigger and hiding; effects 5
        // and 7 share the power gain.
        switch (this.type.effect) {
            case 1:
                this.giveMoney();
                GameController.playEffect("jinbi.wav", 1);
                break;
            case 3:
                this.giveHealth();
                break;
            case 4:
                this.giveBlessing();
                break;
            case 5:
            case 7:
                this.givePower();
                break;
            case 6:
                this.applyItem(player);
                break;
            default:
                break;
        }

        // These run for every effect type after the gain, and hiding last makes later update and
        // paint calls return at once.
        GameController.getInstance().openChoice(this.choiceId, (byte) 2);
        Game.getInstance().fireTrigger(this.flagId);
        this.setHidden(true);
    }

    /**
     * keyId stays 0 for types other than the three listed. A duplicate grants 30 money instead of
     * a second weapon; otherwise the new weapon is linked and selected.
     */
    private void applyItem(BattleUnit player) {
        int keyId = 0;
        int typeId = this.type.id;
        if (typeId == PlayerStats.shiTouHash) {
            keyId = SaveSlot.shiTouKeyHash;
        } else if (typeId == PlayerStats.yuQiangHash) {
            keyId = SaveSlot.yuQiangKeyHash;
        } else if (typeId == PlayerStats.riShiHash) {
            keyId = SaveSlot.riShiKeyHash;
        }
        if (player.hasItem(keyId)) {
            player.addMoney(30);
        } else {
            player.selectLink(player.addLink(player.createWeapon(keyId)), true, false);
        }
    }

    private void giveMoney() {
        BattleUnit player = GameData.getInstance().player;
        player.addMoney(this.type.getMoney());
    }

    /**
     * Health does not overfill. At full health the pickup converts to money at 10 per health point,
     * e.g. health 5 gives 50.
     */
    private void giveHealth() {
        BattleUnit player = GameData.getInstance().player;
        if (!player.health.isFull()) {
            player.health.add(this.type.getHealth());
            EffectManager.getInstance().spawnOn((byte) 1, player.getDirection(), player);
        } else {
            player.addMoney(this.type.getHealth() * 10);
        }
    }

    /**
     * The blessing is keyed by the pickup's type id.
     */
    private void giveBlessing() {
        BattleUnit player = GameData.getInstance().player;
        player.addBlessing(this.type.id);
    }

    /**
     * Same rule as giveHealth, using the power value.
     */
    private void givePower() {
        BattleUnit player = GameData.getInstance().player;
        if (!player.power.isFull()) {
            player.addPower(this.type.getPower());
            EffectManager.getInstance().spawnOn((byte) 1, player.getDirection(), player);
        } else {
            player.addMoney(this.type.getPower() * 10);
        }
    }

    /**
     * Only a change of state touches the timer: entering 1 clears it, so no expiry runs until
     * setMode starts one, and entering 2 loads 30 ticks of blinking.
     */
    private void updateState(byte newState) {
        if (this.state != newState) {
            switch (newState) {
                case 1:
                    this.timer = 0;
                    break;
                case 2:
                    this.timer = (byte) 30;
                    break;
                default:
                    break;
            }
            this.state = newState;
        }
    }

    @Override
    public void setMode(byte mode) {
        super.setMode(mode);
        // Case 2 applies the same timer rule to triggered pickups; mode values other than 1 and 2
        // only reach super.setMode.
        switch (mode) {
            case 1:
                if (!this.triggered && this.armed && this.state == 1) {
                    this.timer = (byte) 30;
                }
                break;
            case 2:
                if (this.triggered && this.armed && this.state == 1) {
                    this.timer = (byte) 30;
                }
                break;
            default:
                return;
        }
    }

    protected void applyState(byte newAction, byte newDirection) {
        // newAction is ignored, and the slot is always the type's base animation.
        this.view.setSlot(this.actionIndex(0));
        this.mirrorWhenFacingLeft(newDirection);
    }

    public void update() {
        if (this.isHidden()) {
            return;
        }
        this.tickTimers();
        if (this.canActivate()) {
            BattleUnit player = GameData.getInstance().player;
            // Activation happens at most once, because applyEffect hides the pickup.
            if (this.overlapsBody(player) && GameData.getInstance().player.isAlive()) {
                this.applyEffect();
            }
        }
        this.view.nextFrame();
    }

    private void tickTimers() {
        // Only non-triggered pickups move: mode 1 runs postUpdate and mode 2 runs wander.
        if (!this.triggered) {
            switch (this.getMode()) {
                case 1:
                    this.postUpdate();
                    break;
                case 2:
                    this.wander();
                    break;
                default:
                    break;
            }
        }
        // A timer of 0 in state 1 means no lifetime is running, so the pickup stays until
        // collected.
        switch (this.state) {
            case 1:
                if (this.timer > 0) {
                    this.timer = (byte) (this.timer - 1);
                    if (this.timer <= 0) {
                        this.updateState((byte) 2);
                    }
                }
                break;
            case 2:
                if (this.timer > 0) {
                    this.timer = (byte) (this.timer - 1);
                    if (this.timer <= 0) {
                        this.setHidden(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gravity is reapplied each tick before moving and resolving the airborne state.
     */
    private void wander() {
        this.setGravity(Mover.gravity, Mover.maxFallSpeed);
        this.advanceToward();
        this.handleAirborne((byte) 1, (byte) 1, (byte) 1);
    }

    /**
     * Reports whether the way ahead is blocked; onPostUpdate answers by stopping movement.
     */
    @Override
    protected boolean canPostUpdate() {
        return this.isBlockedAhead();
    }

    @Override
    protected void onPostUpdate() {
        this.stopMoving();
    }

    public void paint(Graphics g) {
        if (this.isHidden()) {
            return;
        }
        int px = this.getScreenX();
        int py = this.getScreenY();
        int visible = 1;
        // blink while the pickup is about to disappear
        if (this.state == 2) {
            // Drawn only on even timer values, so it alternates each tick: 30 shows, 29 hides.
            visible = this.timer % 2 == 0 ? 1 : 0;
        }
        if (visible != 0) {
            this.view.paint(g, px, py);
        }
    }

    @Override
    public void onStepStart(ActionNode node) {
        // Node types 200 and 201 set an x or y step target; other types are ignored here and in
        // checkStep.
        switch (node.type) {
            case 200:
                this.setStepTargetX(node);
                break;
            case 201:
                this.setStepTargetY(node);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean checkStep(ActionNode node) {
        // Returns whether the step along that axis finished; other node types report false.
        boolean done = false;
        switch (node.type) {
            case 200:
                done = this.advanceStepX(node);
                break;
            case 201:
                done = this.advanceStepY(node);
                break;
            default:
                break;
        }
        return done;
    }
}
