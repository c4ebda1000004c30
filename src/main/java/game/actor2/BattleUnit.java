/*
 * Drives a key-controlled battle unit. Each update reads the keys, picks a numbered action, moves
 * the body and strikes other actors, and applyState maps the action to an animation slot taken
 * from static tables that are swapped per form. restoreState must run first: it sets monsterDef
 * and builds the health, power, score and gauge timers that update, painting and the power methods
 * read. Script nodes drive the same action machinery through onStepStart, which sets a step up,
 * and checkStep, which runs it each update. Weapons are kept as a list of links with one selected,
 * and the power, flute, charge and skill-buff timers are counted down on each update.
 */
package game.actor2;

import app.core.Config;
import engine.core.Curve;
import app.core.GameEngine;
import app.core.Rect;
import app.input.Flags;
import game.actor.DoorData;
import game.actor.PatrolTask;
import game.actor.AbstractTimedActor;
import game.actor.InventoryActor;
import game.actor.Toggler;
import game.actor.Actor;
import game.anim.ActionNode;
import game.anim.SplitLayout;
import game.anim.Timer;
import game.data.Buff;
import game.data.MonsterDef;
import game.data.SaveSlot;
import game.data.SkillConfig;
import game.EffectManager;
import game.GameConfig;
import game.GameController;
import game.GameCanvas;
import game.GameData;
import game.EntityManager;
import game.BattleHud;
import game.Game;
import game.FloatText;
import game.ShopScreen;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleUnit extends MobileActor {
   // animation states per action; the tables are swapped by useFormOneAnims / useFormTwoAnims
   private static byte idleAnim = 0;
   private static byte idleLongAnim = 32;
   private static byte recoverAnim = 0;
   private static byte walkAnim = 1;
   private static byte combo1Anim = 10;
   private static byte combo2Anim = 11;
   private static byte combo3Anim = 12;
   private static byte combo4Anim = 20;
   private static byte combo5Anim = 8;
   private static byte combo6Anim = 12;
   private static byte blastAnim = 21;
   private static byte ladderEnterAnim = 27;
   private static byte ladderIdleAnim = 25;
   private static byte spareAnim = 28;
   private static byte crouchAnim = 29;
   private static byte crouchAttackAnim = 31;
   private static byte doubleLandAnim = 26;
   public static byte doubleJumpAnim = 15;
   private static byte jumpAnim = 2;
   private static byte fallAnim = 3;
   private static byte airAttackAnim = 20;
   private static byte dashStartAnim = 5;
   private static byte runAnim = 6;
   private static byte brakeAnim = 7;
   private static byte runBrakeAnim = 7;
   private static byte rollAnim = 8;
   private static byte leapAnim = 26;
   private static byte highJumpAnim = 2;
   private static byte highFallAnim = 3;
   private static byte highLandAnim = 26;
   private static byte hurtAnim = 4;
   private static byte dieAnim = 9;
   private static byte deadAnim = 9;
   private static byte switchAnim = 16;
   private static byte stunAnim = 17;
   private static byte useAnim = 18;
   private static byte crouchUseAnim = 30;
   private static byte airUseAnim = 21;
   private static byte grabAnim = 23;
   private static byte throwAnim = 24;
   private static byte throwEndAnim = 13;
   private static byte chargeAnim = 19;
   /**
    * Public static value; no method in this class reads it.
    */
   public static int chargeStep = 10;
   /**
    * The actor the unit stands on, chosen by checkGround. It is null while airborne, because
    * setMode(2) clears it, and null on plain ground. followCarrier keeps the unit at
    * carrierOffsetX and carrierOffsetY from it.
    */
   private Actor carrier;
   /**
    * Offset from the carrier's position. attachToCarrier records it again on each grounded update
    * that finds a carrier.
    */
   private int carrierOffsetX;
   private int carrierOffsetY;
   /**
    * Combo flags. attackQueued records that attack was held during the current step, and attackHit
    * that the step struck something. updateCombo chains to the next step only when both are set at
    * the last frame, and applyState clears both when a combo step starts.
    */
   private boolean attackQueued;
   private boolean attackHit;
   /**
    * Latched during the dash start when the facing key is held. At the last frame it decides
    * between running and braking. applyState clears it on entering action 14.
    */
   private boolean keepRunning;
   /**
    * Key masks filled by initMasks. They must be set before any update, because every input check
    * in this class tests one of them.
    */
   public static long keyLeft;
   public static long keyRight;
   public static long keyUp;
   public static long keyDown;
   public static long keyAttack;
   public static long keyBlast;
   public static long keyJumpLeft;
   public static long keyJumpRight;
   public static long keyJump;
   public static long keyStar;
   public static long keyNum0;
   public static long keyNum9;
   public static long keyNum7;
   /**
    * Local rectangles placed relative to the unit's position and built from monsterDef. getHitBox
    * and getReachBox copy them into bodyBox and reachBox and return that one shared object, so a
    * returned box is overwritten by the next call.
    */
   private Rect bodyLocal;
   private Rect bodyBox;
   private Rect reachLocal;
   private Rect reachBox;
   public MonsterDef monsterDef;
   private boolean enabled;
   /**
    * Updates left in the stun action 28. Only updateStun counts it down.
    */
   public short stunTimer;
   /**
    * Phase of a weapon use in action 81: 1 just started, 2 holding and charging, 3 releasing.
    */
   private byte useStep;
   /**
    * Blast progress from 0 to 100. updateBlast raises it by 10 each update and paintBlast reads
    * it.
    */
   private byte blastLevel;
   private int[] blastColors = {16317692, 15595511, 14938608, 14281963, 13822183};
   private boolean canCharge;
   private boolean canDash;
   private boolean canRoll;
   private boolean canLeap;
   private boolean canDoubleJump;
   private boolean canAirLeap;
   private boolean canAirAttack;
   private boolean canSecondAirAttack;
   private boolean canDive;
   private boolean canSecondDive;
   /**
    * Jumps since the last landing. moveAlongDir, moveAgainstDir and stopMoving each add one, and
    * setMode(1) resets it to 0. Air attacks, dives and the second-jump animations test it for 1 or
    * 2.
    */
   private byte jumpCount;
   /**
    * Selects the high-jump drift and the high-jump action set in the air. tryJump clears it.
    */
   private boolean highJump;
   public Timer score;
   public int totalScore;
   public Timer kills;
   public static Timer battleClock;
   public Timer deaths;
   /**
    * Each combo count reached, appended by countComboHit and cleared by onStageStart.
    */
   private Vector comboHistory = new Vector<>();
   private int combo;
   private int maxCombo;
   /**
    * Updates left in a script wait node.
    */
   private short scriptTimer;
   /**
    * The active buff. In skillMode 1 it multiplies weapon damage; in skillMode 2 it sets ammo and
    * adds speed. skillTimer counts it down and endSkill undoes it. skillBuff must be non-null
    * whenever skillMode is non-zero, because the damage and speed reads dereference it.
    */
   private Buff skillBuff;
   private byte skillMode;
   private int skillTimer;
   /**
    * Held weapons, stored as Weapon objects with no duplicate ids. currentLink indexes the
    * selected one and lastLink the one before it; clearLinks sets both to -1.
    */
   public Vector links = new Vector<>();
   private int currentLink = -1;
   private int lastLink = -1;
   private boolean linkLocked = false;
   private Rect spareRect = new Rect();
   /**
    * Id of a stored prop; 0 means none. A non-zero id stops one death through applyQueuedMove.
    */
   private int queuedId;
   /**
    * Door read by readState, used by enterDoor when it is passed -1.
    */
   private int doorId;
   /**
    * Distance moved per update while climbing under key control.
    */
   private static short climbSpeed = 10;
   private boolean moveLocked;
   /**
    * Static drain countdown shared by all instances. While in form 2, each run down to 0 spends
    * one power point. At -1 it is reloaded from powerDuration on the next check.
    */
   public static int powerTimer = -1;
   public Timer power;
   public SplitLayout powerDisplay;
   public SplitLayout healthDisplay;
   /**
    * Gauge of 0 or 1 showing the form; setForm writes 1 for form 2 and 0 for form 1.
    */
   public Timer formGauge = new Timer();
   public SplitLayout formDisplay;
   /**
    * Gauge of 0 or 1 that syncTransformGauge keeps in step with power crossing 2.
    */
   public Timer transformGauge = new Timer();
   public SplitLayout transformDisplay;
   private int fluteTimer;
   /**
    * Shot types queued when a charge completes. They are cleared when a hit lands during action
    * 81.
    */
   public Vector chargedSkills = new Vector<>();
   /**
    * Counts down from monsterDef.chargeTime while attack is held in use step 2. The painted gauge
    * reads it.
    */
   private int chargeCounter;
   /**
    * Countdown entries keyed by weapon id. initStats adds three of them.
    */
   public Vector cooldowns = new Vector<>();
   /**
    * Form number, 1 or 2. Form 2 is the powered form, which drains power over time.
    */
   public byte form;
   /**
    * Route id of the ladder being climbed, 0 when none. checkLadder and climbDown look the ladder
    * up by this id with actor type 36.
    */
   private short routeId;

   /**
    * Copies the input flags into the static masks. Jumping straight up and climbing share
    * Flags.UP, while NUM1 and NUM3 jump diagonally left and right.
    */
   public static void initMasks() {
      keyLeft = Flags.LEFT;
      keyRight = Flags.RIGHT;
      keyUp = Flags.UP;
      keyDown = Flags.DOWN;
      // Flags are bit masks, so attack fires on either FIRE or 5.
      keyAttack = Flags.FIRE | Flags.NUM5;
      keyJump = Flags.UP;
      keyJumpLeft = Flags.NUM1;
      keyJumpRight = Flags.NUM3;
      keyStar = Flags.STAR;
      keyBlast = Flags.POUND;
      keyNum7 = Flags.NUM7;
      keyNum9 = Flags.NUM9;
      keyNum0 = Flags.NUM0;
   }

   /**
    * Reads the door id as one byte, then ten booleans in a fixed order. The stream must hold
    * exactly this layout, or later reads from the same stream are misaligned.
    */
   public void readState(DataInputStream stream) throws IOException {
      this.doorId = stream.readByte();
      this.canDash = stream.readBoolean();
      this.canLeap = stream.readBoolean();
      this.canDoubleJump = stream.readBoolean();
      this.canAirLeap = stream.readBoolean();
      this.canAirAttack = stream.readBoolean();
      this.canSecondAirAttack = stream.readBoolean();
      this.canDive = stream.readBoolean();
      this.canSecondDive = stream.readBoolean();
      this.canCharge = stream.readBoolean();
      this.canRoll = stream.readBoolean();
      // the stored skill flags are overridden with fixed values
      this.canDash = true;
      this.canDoubleJump = true;
      this.canAirAttack = true;
      this.canSecondAirAttack = true;
      this.canRoll = true;
      this.canAirLeap = false;
      this.canDive = false;
      this.canSecondDive = false;
      this.canCharge = false;
      this.canLeap = false;
   }

   /**
    * Category 1 marks this actor. onHitLanded counts kills only for targets in category 2 or 3,
    * and releaseBlast reports this category to registerHit.
    */
   public BattleUnit() {
      super();
      this.category = 1;
   }

   /**
    * Rebuilds the unit from a saved GameState. When inactive it skips enterStage, so the unit
    * keeps its current position. Weapon skills are bound after the links exist, and the HUD is
    * laid out last so it sees the final weapon list.
    */
   public void restoreState(GameState state, boolean active) {
      this.enabled = active;
      // setForm must run before initStats and resetPowerTimer, which both read monsterDef. It also
      // selects the static animation table that applyState uses.
      this.setForm(this.resolveForm(state.form), active);
      this.initStats(state);
      this.resetPowerTimer();
      this.setupParts();
      if (active) {
         this.enterStage(state.entryPoint);
      }

      this.updateWeaponSkills(this.form);
      BattleHud.getInstance().layoutHud();
   }

   /**
    * Special stages force form 1 whatever was saved; for example, a saved form 2 loads as form 1
    * there.
    */
   private byte resolveForm(byte requested) {
      if (GameController.getInstance().isSpecialStage(GameController.getInstance().worldId, GameController.getInstance().stageId)) {
         requested = 1;
      }

      return requested;
   }

   /**
    * Reapplies the current position, clears flags and stepping, then builds the reach and body
    * boxes. The boxes read monsterDef, so this must follow setForm.
    */
   private void setupParts() {
      this.applyPos(this.getPosX(), this.getPosY());
      this.resetFlags();
      this.setResetPending(false);
      this.resetStepX();
      this.initReachBox();
      this.initBodyBox();
   }

   /**
    * Starts the static drain countdown from the current form's powerDuration.
    */
   private void resetPowerTimer() {
      powerTimer = this.monsterDef.powerDuration;
   }

   /**
    * Creates the timers from the saved state and monsterDef, pairing each with a SplitLayout sized
    * from its maximum. Links are rebuilt from state.weapons in order, and the saved current weapon
    * is selected with no HUD notice and no announcement.
    */
   private void initStats(GameState state) {
      this.health = new Timer();
      this.health.setStyle(this.monsterDef.healthStyle);
      this.health.setMax(state.maxHealth);
      this.health.setValue(state.health);
      this.healthDisplay = new SplitLayout(this.health.getMax(), 2);
      this.health.setDisplay(this.healthDisplay);
      this.power = new Timer();
      this.power.setMax(this.monsterDef.maxPower);
      // syncTransformGauge here writes into the transformGauge created by the field initialiser. The gauge
      // built a few lines below replaces it and gets its value set directly.
      this.setPower(state.power);
      this.powerDisplay = new SplitLayout(this.power.getMax(), 1);
      this.power.setDisplay(this.powerDisplay);
      this.score = new Timer();
      this.score.setValue(state.score);
      this.formGauge = new Timer();
      this.formGauge.setMax(1);
      // isPoweredUp reads form, which setForm has already set in restoreState.
      if (this.isPoweredUp()) {
         this.formGauge.setValue(1);
      } else {
         this.formGauge.setValue(0);
      }

      this.formDisplay = new SplitLayout(this.formGauge.getMax(), 1);
      this.formGauge.setDisplay(this.formDisplay);
      this.transformGauge = new Timer();
      this.transformGauge.setMax(1);
      // This repeats the syncTransformGauge rule for a fresh gauge: at 2 or more power the gauge is 1,
      // except with altKeys on and no cheat enabled.
      if (this.power.getValue() >= 2) {
         if (Config.altKeys && !GameConfig.cheatEnabled) {
            this.transformGauge.setValue(0);
         } else {
            this.transformGauge.setValue(1);
         }
      } else {
         this.transformGauge.setValue(0);
      }

      this.transformDisplay = new SplitLayout(this.transformGauge.getMax(), 1);
      this.transformGauge.setDisplay(this.transformDisplay);
      this.clearLinks();
      int count = state.weapons.length;

      for (int i = 0; i < count; i++) {
         this.addLink(this.createWeapon(state.weapons[i]));
      }

      this.selectLink(this.indexOfLink(state.currentWeapon), false, false);
      this.addDefaultCooldowns();
      this.queuedId = state.queuedId;
      this.kills = new Timer();
      this.kills.setValue(state.kills);
      this.totalScore = state.charge;
      // battleClock is static, so restoring any unit replaces the single clock that all units
      // share.
      battleClock = new Timer();
      battleClock.setValue(state.elapsed);
      this.deaths = new Timer();
      // The charge countdown starts full.
      this.chargeCounter = this.monsterDef.chargeTime;
   }

   private void enterStage(short door) {
      // A patrol overrides the door: its start x, start y and facing are used.
      PatrolTask patrol = GameController.getInstance().getAwardEvent();
      if (patrol != null) {
         short startX = patrol.getStartX();
         short startY = patrol.getStartY();
         byte facing = patrol.getFacing();
         this.setPosXY(startX, startY);
         this.setActionDirection((byte)35, facing);
         this.setMode((byte)1);
      } else {
         this.enterDoor(door);
      }
   }

   /**
    * Replaces the weapons with five fixed links and rebinds their skills for the current form. It
    * then selects index 0, the quanTouKeyHash link, without notice or announcement.
    */
   public void startModeTwo() {
      this.clearLinks();
      this.addLink(this.createWeapon(SaveSlot.quanTouKeyHash));
      this.addLink(this.createWeapon(SaveSlot.riShiKeyHash));
      this.addLink(this.createWeapon(SaveSlot.shiTouKeyHash));
      this.addLink(this.createWeapon(SaveSlot.yuQiangKeyHash));
      this.addLink(this.createWeapon(SaveSlot.diZiKeyHash));
      this.updateWeaponSkills(this.form);
      this.selectLink(0, false, false);
      BattleHud.getInstance().layoutHud();
   }

   /**
    * Same as startModeTwo, but with three links.
    */
   public void startModeOne() {
      this.clearLinks();
      this.addLink(this.createWeapon(SaveSlot.quanTouKeyHash));
      this.addLink(this.createWeapon(SaveSlot.riShiKeyHash));
      this.addLink(this.createWeapon(SaveSlot.diZiKeyHash));
      this.updateWeaponSkills(this.form);
      this.selectLink(0, false, false);
      BattleHud.getInstance().layoutHud();
   }

   /**
    * Moves by amount within the terrain's maximum x and y; an amount of zero skips the move.
    */
   public void scrollBy(int amount) {
      if (amount != 0) {
         this.moveClamped(amount, Mover.terrain.getMaxX(), Mover.terrain.getMaxY());
      }
   }

   public void dispose() {
      this.view = null;
      this.carrier = null;
   }

   /**
    * Sets the animation slot for an action from the static tables, so the current form decides
    * which slot is shown. Combo steps also clear the combo flags, so each step needs its own hit
    * and press to chain. Actions with no case, such as 61 to 63 and 81, keep the slot already
    * shown, but height and mirroring are still updated.
    */
   protected void applyState(byte action, byte facing) {
      if (this.view == null) {
         return;
      }

      switch (action) {
         case 1:
            this.view.setSlot(idleAnim);
            break;
         case 2:
            this.view.setSlot(walkAnim);
            break;
         case 3:
            this.resetCombo();
            this.view.setSlot(combo1Anim);
            break;
         case 4:
            this.resetCombo();
            this.view.setSlot(combo2Anim);
            break;
         case 5:
            this.resetCombo();
            this.view.setSlot(combo3Anim);
            break;
         case 6:
            this.resetCombo();
            this.view.setSlot(combo4Anim);
            break;
         case 7:
            this.view.setSlot(blastAnim);
            break;
         case 9:
            this.view.setSlot(crouchAnim);
            break;
         case 10:
            this.view.setSlot(crouchAttackAnim);
            break;
         case 11:
            this.view.setSlot(jumpAnim);
            break;
         case 12:
            this.view.setSlot(fallAnim);
            break;
         case 13:
            this.view.setSlot(airAttackAnim);
            break;
         case 14:
            this.view.setSlot(dashStartAnim);
            this.keepRunning = false;
            break;
         case 15:
            this.view.setSlot(runAnim);
            break;
         case 16:
            this.view.setSlot(brakeAnim);
            break;
         case 17:
            this.view.setSlot(runBrakeAnim);
            break;
         case 18:
            this.view.setSlot(rollAnim);
            break;
         case 19:
            this.view.setSlot(leapAnim);
            break;
         case 20:
            this.view.setSlot(highJumpAnim);
            break;
         case 21:
            this.view.setSlot(highFallAnim);
            break;
         case 22:
            this.view.setSlot(highLandAnim);
            break;
         case 23:
            this.view.setSlot(airAttackAnim);
            break;
         case 24:
            this.view.setSlot(hurtAnim);
            break;
         case 25:
            this.view.setSlot(dieAnim);
            // Dying stops horizontal stepping.
            this.resetStepX();
            break;
         case 26:
            this.view.setSlot(switchAnim);
            break;
         case 27:
            this.view.setSlot(deadAnim);
            break;
         case 28:
            this.view.setSlot(stunAnim);
            break;
         case 29:
            this.view.setSlot(useAnim);
            break;
         case 30:
            this.view.setSlot(crouchUseAnim);
            break;
         case 31:
            this.view.setSlot(airUseAnim);
            break;
         case 32:
            this.view.setSlot(doubleLandAnim);
            break;
         case 33:
            this.view.setSlot(recoverAnim);
            break;
         case 35:
            this.view.setSlot(idleLongAnim);
            break;
         case 41:
            this.resetCombo();
            this.view.setSlot(combo5Anim);
            break;
         case 42:
            this.resetCombo();
            this.view.setSlot(combo6Anim);
            break;
         case 53:
            this.view.setSlot(grabAnim);
            break;
         case 54:
            this.view.setSlot(throwAnim);
            this.setCounter(10);
            break;
         case 55:
            this.view.setSlot(throwEndAnim);
            break;
         case 64:
         case 65:
            this.view.setSlot(ladderEnterAnim);
            break;
         case 66:
            this.view.setSlot(ladderIdleAnim);
            break;
         case 67:
            this.view.setSlot(crouchAnim);
            break;
         case 77:
            this.view.setSlot(doubleJumpAnim);
            break;
         case 78:
            this.view.setSlot(idleAnim);
            break;
         case 80:
            // Slot 14 is used directly here, so the flute looks the same in both forms.
            this.view.setSlot(14);
            break;
         default:
            break;
      }

      // Height follows the action, so the crouch actions shrink the body from this point on.
      this.updateHeight(action);
      this.mirrorWhenFacingRight(facing);
   }

   /**
    * One key-driven step. After the guards it runs the current action's handler, then the mode
    * physics, then the delay, skill, screen and power bookkeeping, and last the animation frame.
    * The action is sampled before its handler runs, while the mode and the ladder frame rule read
    * the state left after the handlers.
    */
   public void update() {
      if (!this.enabled) {
         return;
      }

      if (this.view == null) {
         return;
      }

      if (this.isHidden()) {
         return;
      }

      byte action = this.getAction();
      this.advanceFrame();
      this.setResetPending(false);
      this.updateEffects();
      switch (action) {
         case 1:
         case 22:
         case 32:
         case 33:
         case 35:
         case 78:
            this.updateIdle();
            break;
         case 2:
            this.updateWalk();
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 41:
         case 42:
            this.updateCombo();
            break;
         case 7:
            this.updateBlast();
            break;
         case 9:
            this.updateCrouch();
            break;
         case 10:
            this.updateCrouchAttack();
            break;
         case 13:
            this.updateAirAttack();
            break;
         case 14:
            this.updateDashStart();
            break;
         case 15:
            this.updateRun();
            break;
         case 16:
         case 17:
            this.updateBrake();
            break;
         case 18:
            this.updateRoll();
            break;
         case 19:
            this.updateLeap();
            break;
         case 23:
            this.updateDive();
            break;
         case 24:
            this.playDirectional((byte)1, (byte)25);
            break;
         // Dying advances its own frame and returns, which skips physics, the timers and the power
         // drain.
         case 25:
            this.updateDying();
            this.view.nextFrame();
            return;
         case 26:
            this.updateSwitch();
            break;
         // Action 27 skips everything else and marks a reset pending on each update.
         case 27:
            this.setResetPending(true);
            return;
         case 28:
            this.updateStun();
            break;
         case 30:
            this.updateCrouchUse();
            break;
         case 31:
            this.updateAirUse();
            break;
         case 53:
            this.playDirectionalAlt((byte)54, (byte)25);
            break;
         case 54:
            this.tryAct((byte)55);
            break;
         case 55:
            this.tryAct((byte)1);
            break;
         case 67:
            this.updateLadderExit();
            break;
         case 80:
            this.updateFlute();
            break;
         case 81:
            this.updateUse();
            break;
         default:
            break;
      }

      switch (this.getMode()) {
         case 1:
            this.checkGround();
            break;
         case 2:
            this.updateAir();
            break;
         case 6:
            this.updateLadder();
            break;
         default:
            break;
      }

      this.updateDelay(true);
      this.updateSkill();
      this.recalcOnScreen();
      this.updatePowerTimer();
      // On the ladder actions 61 to 63 the animation follows the keys: UP plays forward, DOWN
      // plays backward, and with neither held the frame stays. In other actions the frame is held
      // while isStuck reports true.
      if (this.getAction() != 63 && this.getAction() != 62 && this.getAction() != 61) {
         if (!this.isStuck()) {
            this.view.nextFrame();
         }
      } else if (!GameEngine.keys.wasPressed(Flags.UP) && !GameEngine.keys.isDown(Flags.UP)) {
         if (GameEngine.keys.wasPressed(Flags.DOWN) || GameEngine.keys.isDown(Flags.DOWN)) {
            this.view.previousFrame();
         }
      } else {
         this.view.nextFrame();
      }
   }

   private boolean tryWeaponSkill() {
      return false;
   }

   private boolean tryWeaponSkill2() {
      return false;
   }

   /**
    * Hits of 0 or less, and hits while isSolid is false, change nothing. stopFlute runs
    * before onHit so the diZiKeyHash weapon and its music are dropped first. The combo count and
    * stun are cleared after.
    */
   public void takeHit(int amount) {
      if (!this.isSolid()) {
         return;
      }

      if (amount <= 0) {
         return;
      }

      this.stopFlute(true);
      this.clearChargedSkills();
      // An active boss is put into its charging state whenever this unit takes a hit.
      if (GameData.getInstance().activeBoss != null) {
         GameData.getInstance().activeBoss.setCharging(true);
      }

      this.onHit(amount);
      this.setCombo(0);
      this.clearStunTimer();
      GameController.vibrate(500);
   }

   /**
    * Queued charged skills are dropped only when the hit lands during a weapon use, action 81.
    */
   private void clearChargedSkills() {
      if (this.getAction() == 81) {
         this.chargedSkills.removeAllElements();
      }
   }

   /**
    * Subtracts the damage, then branches on what is left. Above 0, the unit plays hurt (not in
    * ladder mode 6, so the ladder action stays) and starts the hurt delay. Otherwise a stored prop
    * heals it instead of letting it die; only without one does it enter the dying action 25 and
    * show its effect.
    */
   public void onHit(int amount) {
      this.health.subtract(amount);
      if (this.health.getValue() > 0) {
         if (this.getMode() != 6) {
            this.switchAction((byte)24);
         }

         this.startDelay(GameEngine.hurtFrames);
         GameController.getInstance().onPlayerHurt();
      } else if (this.hasQueuedMove()) {
         this.applyQueuedMove();
      } else {
         this.switchAction((byte)25);
         // showFinalEffect reads the action, so it must run after the switch to 25.
         this.showFinalEffect();
      }
   }

   public void startStun() {
      if (this.canBeStunned()) {
         this.setStunTimer(this.monsterDef.stunTime);
         this.switchAction((byte)28);
      }
   }

   /**
    * Refuses while the unit is dead, already stunned or blasting, so a second stun does not
    * restart the timer.
    */
   private boolean canBeStunned() {
      if (this.isAlive() && !this.isStunned() && !this.isBlasting()) {
         return true;
      }

      return false;
   }

   private boolean isStunned() {
      if (this.getAction() == 28) {
         return true;
      }

      return false;
   }

   private void setStunTimer(short time) {
      this.stunTimer = time;
   }

   private void clearStunTimer() {
      this.stunTimer = 0;
   }

   private boolean stunOver() {
      if (this.stunTimer <= 0) {
         return true;
      }

      return false;
   }

   /**
    * Counts down one per update in action 28; for example, a stunTime of 3 returns the unit to
    * standing on the third update.
    */
   private void updateStun() {
      if (this.stunTimer > 0) {
         this.stunTimer--;
         if (this.stunOver()) {
            this.clearStunTimer();
            this.switchAction((byte)1);
         }
      }
   }

   /**
    * Checks input in priority order: ladder above, dash, jump, blast, attack, then down, left and
    * right. The first check that acts returns, or takes its branch.
    */
   private void updateIdle() {
      // keyJump and keyUp are both Flags.UP, so grabbing a ladder above is tried before a jump.
      if (GameEngine.keys.isDown(keyJump) && this.tryClimbUp()) {
         return;
      }

      if (this.tryDash()) {
         return;
      }

      if (this.tryJump()) {
         return;
      }

      if (this.tryBlast()) {
         return;
      }

      // Attack depends on context. A touched toggler switches first; then an enemy in reach is
      // attacked. Otherwise the diZiKeyHash weapon starts the flute only on a fresh press, and any
      // other weapon attacks.
      if (GameEngine.keys.isDown(keyAttack)) {
         if (this.touchesSwitch()) {
            this.switchAction((byte)26);
         } else if (this.reaches(GameData.getInstance().units)) {
            this.attack();
         } else if (this.reaches(Game.getInstance().enemyList)) {
            this.attack();
         } else if (this.weapon.config.id == SaveSlot.diZiKeyHash) {
            if (GameEngine.keys.wasPressed(keyAttack)) {
               this.startFlute();
            }
         } else if (!this.tryWeaponSkill() && !this.tryWeaponSkill2()) {
            this.attack();
         }
      } else if (GameEngine.keys.wasPressed(keyDown)) {
         // Down first tries a ladder reaching below; otherwise the unit crouches.
         if (this.tryGrabLadderDown()) {
            return;
         }

         this.switchAction((byte)9);
      } else if (GameEngine.keys.isDown(keyLeft)) {
         // A side key turns the unit, starts walking and steps 10 that way; updateWalk continues
         // the movement.
         this.setActionDirection((byte)2, (byte)3);
         this.tryMoveX(-10, 1);
      } else if (GameEngine.keys.isDown(keyRight)) {
         this.setActionDirection((byte)2, (byte)4);
         this.tryMoveX(10, 1);
      }

      // After more than 30 frames standing, the long idle 35 plays. Actions 35, 33 and 32 return
      // to 1 when their last frame shows.
      byte action = this.getAction();
      if (action == 1) {
         if (this.getFrameCounter() > 30) {
            this.switchAction((byte)35);
         }
      } else if ((action == 35 || action == 33 || action == 32) && this.view.isLastFrame()) {
         this.switchAction((byte)1);
      }
   }

   /**
    * Without a weapon other than quanTouKeyHash, this starts combo step 3. diZiKeyHash plays the
    * flute, and any other weapon starts a use.
    */
   private void attack() {
      if (!this.isArmed()) {
         this.switchAction((byte)3);
      } else if (this.weapon.config.id == SaveSlot.diZiKeyHash) {
         this.startFlute();
      } else {
         this.startUse((byte)1);
      }
   }

   /**
    * True when the reach box overlaps the current span of any element; every element must be a
    * Mover.
    */
   private boolean reaches(Vector actors) {
      Rect reach = this.getReachBox();

      for (int i = 0; i < actors.size(); i++) {
         if (reach.intersects(((Mover)actors.elementAt(i)).getCurrentSpan())) {
            return true;
         }
      }

      return false;
   }

   /**
    * checkTrigger is asked only of togglers that overlap the body, and the first one that agrees
    * wins.
    */
   private boolean touchesSwitch() {
      Vector switches = Game.getInstance().togglerList;

      for (int i = 0; i < switches.size(); i++) {
         Toggler toggler = (Toggler)switches.elementAt(i);
         if (this.overlapsBody(toggler) && toggler.checkTrigger()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Like updateIdle, except attack never works switches, and with no key held the unit stands.
    * Speed comes from walkSpeed plus any skill bonus.
    */
   private void updateWalk() {
      if (this.tryDash()) {
         return;
      }

      if (this.tryJump()) {
         return;
      }

      if (this.tryBlast()) {
         return;
      }

      if (GameEngine.keys.isDown(keyAttack)) {
         this.attack();
      } else if (GameEngine.keys.wasPressed(keyDown)) {
         this.switchAction((byte)9);
      } else if (GameEngine.keys.isDown(keyLeft)) {
         if (this.getDirection() != 3) {
            this.setActionDirection((byte)2, (byte)3);
         }

         this.tryMoveX(-this.boostSpeed(this.monsterDef.walkSpeed), 1);
      } else if (GameEngine.keys.isDown(keyRight)) {
         if (this.getDirection() != 4) {
            this.setActionDirection((byte)2, (byte)4);
         }

         this.tryMoveX(this.boostSpeed(this.monsterDef.walkSpeed), 1);
      } else {
         this.switchAction((byte)1);
      }
   }

   /**
    * Moves at dash speed on every frame of the start animation; scaleByDir makes the speed
    * negative when facing 3. Holding the facing key on any frame latches keepRunning. At the last
    * frame the unit runs, or brakes with a slide at dash speed.
    */
   private void updateDashStart() {
      byte facing = this.getDirection();
      this.tryMoveX(Mover.scaleByDir(this.boostSpeed(this.monsterDef.dashSpeed), facing), 1);
      if (this.tryLeap()) {
         return;
      }

      if (this.tryRoll()) {
         return;
      }

      if (GameEngine.keys.isDown(keyLeft) && facing == 3 || GameEngine.keys.isDown(keyRight) && facing == 4) {
         this.keepRunning = true;
      }

      if (this.view.isLastFrame()) {
         if (this.keepRunning) {
            this.switchAction((byte)15);
         } else {
            this.switchAction((byte)16);
            this.slideBy(this.monsterDef.dashSpeed, Mover.friction);
         }
      }
   }

   /**
    * Keeps running while the key for the facing side is held. Letting go, or pressing the other
    * side, brakes with a slide from run speed. Dust spawns at the feet on every running update.
    */
   private void updateRun() {
      byte facing = this.getDirection();
      if (this.tryLeap()) {
         return;
      }

      if (this.tryRoll()) {
         return;
      }

      if (GameEngine.keys.isDown(keyLeft) && facing == 3) {
         this.spawnRunDust(this.getPosX(), this.getPosY(), this.getDirection());
         this.tryMoveX(-this.boostSpeed(this.monsterDef.runSpeed), 1);
      } else if (GameEngine.keys.isDown(keyRight) && facing == 4) {
         this.spawnRunDust(this.getPosX(), this.getPosY(), this.getDirection());
         this.tryMoveX(this.boostSpeed(this.monsterDef.runSpeed), 1);
      } else {
         this.switchAction((byte)17);
         this.slideBy(this.monsterDef.runSpeed, Mover.friction);
      }
   }

   /**
    * Dust is added each update, plus an extra puff ahead of the feet: 6 in front on the frame
    * before last, and 4 in front on the last frame, when the unit also stands. Facing 4 adds the
    * offset and facing 3 subtracts it; for example, x 50 facing 3 on the penultimate frame gives
    * 44.
    */
   private void updateBrake() {
      this.spawnBrakeDust(this.getPosX(), this.getPosY(), this.getDirection());
      this.decelerate();
      if (this.tryLeap()) {
         return;
      }

      if (this.tryRoll()) {
         return;
      }

      int dustDue = 0;
      int offset = 4;
      if (this.view.getFrame() == this.view.getFrameCount() - 2) {
         dustDue = 1;
         offset = 6;
      } else if (this.view.isLastFrame()) {
         this.switchAction((byte)1);
         dustDue = 1;
         offset = 4;
      }

      if (dustDue != 0) {
         byte facing = this.getDirection();
         int dx = facing == 4 ? offset : -offset;
         this.spawnBrakeDust(this.getPosX() + dx, this.getPosY(), facing);
      }
   }

   /**
    * A roll can strike on its hit frame, and it ends in the recovery action 33.
    */
   private void updateRoll() {
      this.decelerate();
      this.checkAttackHit();
      if (this.view.isLastFrame()) {
         this.switchAction((byte)33);
      }
   }

   /**
    * The dust sprite starts on the unit's current frame so both animations keep pace. A negative
    * frame is wrapped by 6, so -1 becomes 5. The powered form uses dust type 24 instead of 12.
    */
   private void spawnRunDust(int x, int y, byte facing) {
      int frame = this.view.getFrame();
      if (frame < 0) {
         frame += 6;
      }

      byte frameIndex = (byte)frame;
      int type = 12;
      if (this.isPoweredUp()) {
         type = 24;
      }

      EffectManager.getInstance().addSprite((byte)type, facing, x, y).switchAction(frameIndex);
   }

   /**
    * Same as spawnRunDust, with a wrap of 4 and dust types 13 and 25.
    */
   private void spawnBrakeDust(int x, int y, byte facing) {
      int frame = this.view.getFrame();
      if (frame < 0) {
         frame += 4;
      }

      byte frameIndex = (byte)frame;
      int type = 13;
      if (this.isPoweredUp()) {
         type = 25;
      }

      EffectManager.getInstance().addSprite((byte)type, facing, x, y).switchAction(frameIndex);
   }

   /**
    * Triggered by the blast key or when GameCanvas reports key 102 pressed. A press returns true
    * even when power is short, so the caller stops checking other inputs for that update.
    */
   private boolean tryBlast() {
      boolean handled = true;
      if (!GameEngine.keys.wasPressed(keyBlast) && !GameCanvas.getInstance().isKeyPressed(102L)) {
         handled = false;
      } else if (this.hasBlastPower()) {
         this.startBlast();
      }

      return handled;
   }

   public boolean isBlasting() {
      if (this.getAction() == 7) {
         return true;
      }

      return false;
   }

   /**
    * NUM1 and NUM3 jump left or right and turn the unit; UP jumps keeping the current facing.
    * Every path uses jumpSpeed and jumpHeight through moveAlongDir, which counts the jump and
    * clears the jump keys.
    */
   private boolean tryJump() {
      boolean jumped = true;
      if (GameEngine.keys.wasPressed(keyJumpLeft)) {
         this.setActionDirection((byte)11, (byte)3);
         this.moveAlongDir(this.monsterDef.jumpSpeed, this.monsterDef.jumpHeight);
         this.highJump = false;
      } else if (GameEngine.keys.wasPressed(keyJumpRight)) {
         this.setActionDirection((byte)11, (byte)4);
         this.moveAlongDir(this.monsterDef.jumpSpeed, this.monsterDef.jumpHeight);
         this.highJump = false;
      } else if (GameEngine.keys.wasPressed(keyJump)) {
         this.switchAction((byte)11);
         this.moveAlongDir(this.monsterDef.jumpSpeed, this.monsterDef.jumpHeight);
         this.highJump = false;
      } else {
         jumped = false;
      }

      return jumped;
   }

   /**
    * Reuses tryJump, so the second jump has the same speed and height as the first; an effect
    * sprite marks the spot where it starts.
    */
   private boolean tryDoubleJump() {
      boolean jumped = false;
      if (this.canDoubleJump && this.tryJump()) {
         byte facing = this.getDirection();
         int x = this.getPosX();
         int y = this.getPosY();
         EffectManager.getInstance().addSprite((byte)14, facing, x, y);
         jumped = true;
      }

      return jumped;
   }

   /**
    * Allowed on the first jump, and with canSecondAirAttack on the second. A walk off a ledge
    * counts as one jump, because stopMoving adds to jumpCount.
    */
   private boolean tryAirAttack() {
      if (this.canAirAttack && this.jumpCount == 1 && GameEngine.keys.wasPressed(keyAttack)) {
         this.switchAction((byte)13);
         return true;
      }

      if (this.canSecondAirAttack && this.jumpCount == 2 && GameEngine.keys.wasPressed(keyAttack)) {
         this.switchAction((byte)13);
         return true;
      }

      return false;
   }

   /**
    * A tap of left or right dashes that way and turns the unit.
    */
   private boolean tryDash() {
      if (!this.canDash) {
         return false;
      }

      boolean dashed = true;
      if (GameEngine.keys.isTapped(keyLeft)) {
         this.setActionDirection((byte)14, (byte)3);
      } else if (GameEngine.keys.isTapped(keyRight)) {
         this.setActionDirection((byte)14, (byte)4);
      } else {
         dashed = false;
      }

      return dashed;
   }

   /**
    * Attack during a dash start, a run or a brake becomes a roll sliding at rollSpeed.
    */
   private boolean tryRoll() {
      if (!this.canRoll) {
         return false;
      }

      boolean rolled = true;
      if (GameEngine.keys.wasPressed(keyAttack)) {
         this.switchAction((byte)18);
         this.slideBy(this.monsterDef.rollSpeed, Mover.friction);
      } else {
         rolled = false;
      }

      return rolled;
   }

   /**
    * The three key tests are joined with a non-short-circuit or, so every wasPressed call is
    * evaluated. A diagonal key leaps only when it matches the facing.
    */
   private boolean tryLeap() {
      if (!this.canLeap) {
         return false;
      }

      boolean leapt = false;
      byte facing = this.getDirection();
      if (GameEngine.keys.wasPressed(keyJump) | (GameEngine.keys.wasPressed(keyJumpLeft) && facing == 3) | (GameEngine.keys.wasPressed(keyJumpRight) && facing == 4)) {
         this.switchAction((byte)19);
         leapt = true;
      }

      return leapt;
   }

   private boolean tryAirLeap() {
      boolean leapt = false;
      if (this.canAirLeap && this.jumpCount == 1 && this.tryLeap()) {
         leapt = true;
      }

      return leapt;
   }

   /**
    * Mirrors tryAirAttack, but enters the dive action 23.
    */
   private boolean tryDive() {
      if (this.canDive && this.jumpCount == 1 && GameEngine.keys.wasPressed(keyAttack)) {
         this.switchAction((byte)23);
         return true;
      }

      if (this.canSecondDive && this.jumpCount == 2 && GameEngine.keys.wasPressed(keyAttack)) {
         this.switchAction((byte)23);
         return true;
      }

      return false;
   }

   /**
    * When the leap wind-up ends, the unit jumps with leap speed and height, counted like any other
    * jump.
    */
   private void updateLeap() {
      if (this.view.isLastFrame()) {
         this.switchAction((byte)11);
         this.moveAlongDir(this.monsterDef.leapSpeed, this.monsterDef.leapHeight);
      }
   }

   /**
    * On a hit, the air attack bounces back and switches to falling 12; the dive in updateDive
    * switches to 21 instead.
    */
   private void updateAirAttack() {
      this.airStrike((byte)12, this.monsterDef.airAttackBounce);
   }

   private void updateDive() {
      this.airStrike((byte)21, this.monsterDef.diveBounce);
   }

   /**
    * Up stands the unit. Attack starts the crouch use 30 with a weapon other than quanTouKeyHash
    * and diZiKeyHash, and the crouch attack 10 otherwise. A side key toward the facing walks at
    * stepSpeed, while the other side only turns the unit.
    */
   private void updateCrouch() {
      if (this.tryDash()) {
         return;
      }

      if (GameEngine.keys.wasPressed(keyUp)) {
         this.switchAction((byte)1);
      } else {
         if (this.tryJump()) {
            return;
         }

         if (this.tryBlast()) {
            return;
         }

         if (GameEngine.keys.isDown(keyAttack)) {
            if (this.isArmed() && this.weapon.config.id != SaveSlot.diZiKeyHash) {
               this.switchAction((byte)30);
            } else {
               this.switchAction((byte)10);
            }
         } else if (GameEngine.keys.isDown(keyLeft)) {
            if (this.getDirection() == 3) {
               this.switchAction((byte)2);
               this.tryMoveX(-this.monsterDef.stepSpeed, 1);
            } else {
               this.faceDirection((byte)3);
            }
         } else if (GameEngine.keys.isDown(keyRight)) {
            if (this.getDirection() == 4) {
               this.switchAction((byte)2);
               this.tryMoveX(this.monsterDef.stepSpeed, 1);
            } else {
               this.faceDirection((byte)4);
            }
         }
      }
   }

   /**
    * Strikes on its hit frame and returns to crouch 9 at the last frame. Up held on that frame
    * first switches the unit to standing.
    */
   private void updateCrouchAttack() {
      if (GameEngine.keys.isDown(keyUp) && this.view.isLastFrame()) {
         this.switchAction((byte)1);
      }

      this.checkAttackHit();
      if (this.view.isLastFrame()) {
         this.switchAction((byte)9);
      }
   }

   private void resetCombo() {
      this.attackQueued = false;
      this.attackHit = false;
   }

   /**
    * Chains 3, 4 and 5, then 6, 41 and 42 when comboLength is above 3. Each link needs a hit
    * during the step and attack held on some update of it. For example, a step-3 swing that hits
    * with attack held goes on to 4, while one that misses ends in recovery 33. Step 5 with a
    * comboLength of 3 or less, and step 42, end in 33.
    */
   private void updateCombo() {
      if (this.checkAttackHit()) {
         this.attackHit = true;
      }

      byte action = this.getAction();
      if (action != 3 && action != 4 && action != 6 && action != 41) {
         if (action == 5 && GameEngine.keys.isDown(keyAttack)) {
            this.attackQueued = true;
         }
      } else if (GameEngine.keys.isDown(keyAttack)) {
         this.attackQueued = true;
      }

      if (this.view.isLastFrame()) {
         if (this.attackHit && this.attackQueued) {
            if (action == 3) {
               this.switchAction((byte)4);
               return;
            }

            if (action == 4) {
               this.switchAction((byte)5);
               return;
            }

            if (action == 5) {
               if (this.monsterDef.comboLength > 3) {
                  this.switchAction((byte)6);
                  return;
               }
            } else {
               if (action == 6) {
                  this.switchAction((byte)41);
                  return;
               }

               if (action == 41) {
                  this.switchAction((byte)42);
                  return;
               }
            }
         }

         this.switchAction((byte)33);
      }
   }

   /**
    * Step 2 needs no setup, so only useStep changes. Step 3 releases the item at useItemX and
    * useItemY, refills the charge counter and shows the use animation while staying in action 81.
    */
   private void startUse(byte step) {
      this.useStep = step;
      switch (step) {
         case 1:
            // Action 81 has no case in applyState, so the idle animation is applied first and
            // stays shown while in 81.
            this.applyState((byte)1, this.getDirection());
            this.switchAction((byte)81);
            break;
         case 3:
            this.notifyMove(this.monsterDef.useItemX, this.monsterDef.useItemY, (byte)4);
            this.chargeCounter = this.monsterDef.chargeTime;
            this.applyState((byte)29, this.getDirection());
            break;
         default:
            break;
      }
   }

   /**
    * Step 1 lasts one update: the riShiKeyHash weapon releases at once, and the others move on to
    * holding. While attack is held the charge counts down; letting go releases. Step 3 ends at the
    * last frame with the unit standing.
    */
   private void updateUse() {
      switch (this.useStep) {
         case 1:
            if (this.weapon.config.id == SaveSlot.riShiKeyHash) {
               this.startUse((byte)3);
               break;
            }

            this.startUse((byte)2);
            break;
         case 2:
            if (GameEngine.keys.isDown(keyAttack)) {
               if (this.weapon.config.id == SaveSlot.diZiKeyHash) {
                  return;
               }

               this.updateCharge();
               break;
            }

            if (this.weapon.config.id == SaveSlot.diZiKeyHash) {
               return;
            }

            this.startUse((byte)3);
            break;
         case 3:
            if (this.view.isLastFrame()) {
               this.switchAction((byte)1);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Releasing attack after frame 1 throws at once and replays the crouch use from frame 1, so
    * repeated taps repeat throws. Otherwise the throw comes on crouchUseFrame, and the last frame
    * returns the unit to crouching.
    */
   private void updateCrouchUse() {
      if (this.view.getFrame() > 1 && GameEngine.keys.wasReleased(keyAttack)) {
         if (this.weapon.config.id == SaveSlot.diZiKeyHash) {
            return;
         }

         this.notifyMove(this.monsterDef.crouchUseX, this.monsterDef.crouchUseY, (byte)4);
         this.switchAction((byte)9);
         this.switchAction((byte)30);
         this.view.setFrame(1);
         return;
      }

      if (this.view.getFrameIndex() == this.monsterDef.crouchUseFrame) {
         this.notifyMove(this.monsterDef.crouchUseX, this.monsterDef.crouchUseY, (byte)4);
      }

      if (this.view.isLastFrame()) {
         this.switchAction((byte)9);
      }
   }

   private boolean hasBlastPower() {
      if (this.power.getValue() < 2) {
         return false;
      }

      return true;
   }

   private void startBlast() {
      this.blastLevel = 0;
      GameController.getInstance().startBlast();
      this.switchAction((byte)7);
      // The blast costs 2 power, the same amount hasBlastPower requires. syncTransformGauge then clears the
      // transform gauge if power drops below 2.
      this.spendPower(2);
   }

   /**
    * Takes 10 updates to go from 0 to 100. On reaching 100 the blast hits, the unit stands and the
    * controller's blast phase ends.
    */
   public void updateBlast() {
      this.blastLevel += 10;
      if (this.blastLevel >= 100) {
         this.blastLevel = 100;
         this.releaseBlast();
         this.switchAction((byte)1);
         GameController.getInstance().endBlast();
      }
   }

   /**
    * Gradient mode passes the level straight to fillBackground. Otherwise a flat colour is chosen
    * by level / 20; for example, 30 picks index 1.
    */
   public void paintBlast(Graphics graphics) {
      if (Config.useGradient) {
         ShopScreen.fillBackground(graphics, 16777215, this.blastLevel);
      } else {
         graphics.setColor(this.blastColors[this.blastLevel / 20]);
         graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
      }
   }

   private Rect getScreenRect() {
      return Mover.terrain.getViewport().getBounds();
   }

   /**
    * Hits each solid unit inside the current viewport. Each one takes blastDamage, a push opposite
    * its own facing, a stun try and one combo step, and a kill is counted if it dies. The hit
    * report and a single screen shake happen even when no target was found.
    */
   public void releaseBlast() {
      Rect screen = this.getScreenRect();
      Vector targets = GameData.getInstance().unitsAt(screen);
      int count = targets.size();

      for (int i = 0; i < count; i++) {
         MobileActor target = (MobileActor)targets.elementAt(i);
         if (target.isSolid()) {
            EffectManager.getInstance().spawnOn((byte)0, (byte)3, target);
            target.takeHit(this.monsterDef.blastDamage);
            target.slideWith(Mover.oppositeDir(target.getDirection()), this.monsterDef.blastPush, Mover.friction);
            target.tryStun(this.monsterDef.blastDamage);
            if (!target.isAlive()) {
               this.kills.add(1);
            }

            this.countComboHit();
         }
      }

      GameController.getInstance().registerHit(this.category);
      GameController.getInstance().shakeScreen(1, false);
   }

   private void updateEffects() {
   }

   /**
    * Looks up the hit frame, damage and stun for the current action; any other action returns
    * false. It strikes only on the hit frame. Damage grows with the skill buff in mode 1 and is
    * then scaled by attackPercent; for example, 10 with factor 2 becomes 30, and 36 at 120
    * percent.
    */
   private boolean checkAttackHit() {
      int shakes = 0;
      byte action = this.getAction();
      byte facing = this.getDirection();
      short hitFrame;
      int damage;
      short stun;
      switch (action) {
         case 3:
            hitFrame = this.monsterDef.comboHitFrames[0];
            damage = this.monsterDef.comboDamages[0];
            stun = this.monsterDef.comboStuns[0];
            break;
         case 4:
            hitFrame = this.monsterDef.comboHitFrames[1];
            damage = this.monsterDef.comboDamages[1];
            stun = this.monsterDef.comboStuns[1];
            break;
         case 5:
            hitFrame = this.monsterDef.comboHitFrames[2];
            damage = this.monsterDef.comboDamages[2];
            stun = this.monsterDef.comboStuns[2];
            shakes = 1;
            break;
         case 6:
            hitFrame = this.monsterDef.comboHitFrames[3];
            damage = this.monsterDef.comboDamages[3];
            stun = this.monsterDef.comboStuns[3];
            break;
         case 10:
            hitFrame = this.monsterDef.crouchAttackHitFrame;
            damage = this.monsterDef.crouchAttackDamage;
            stun = this.monsterDef.crouchAttackStun;
            break;
         case 13:
            hitFrame = this.monsterDef.airAttackHitFrame;
            damage = this.monsterDef.airAttackDamage;
            stun = this.monsterDef.airAttackStun;
            break;
         case 18:
            hitFrame = this.monsterDef.rollHitFrame;
            damage = this.monsterDef.rollDamage;
            stun = this.monsterDef.rollStun;
            break;
         case 23:
            hitFrame = this.monsterDef.diveHitFrame;
            damage = this.monsterDef.diveDamage;
            stun = this.monsterDef.diveStun;
            break;
         case 41:
            hitFrame = this.monsterDef.comboHitFrames[4];
            damage = this.monsterDef.comboDamages[4];
            stun = this.monsterDef.comboStuns[4];
            break;
         case 42: {
            hitFrame = this.monsterDef.comboHitFrames[5];
            damage = this.monsterDef.comboDamages[5];
            stun = this.monsterDef.comboStuns[5];
            // Combo step 42 spawns its effect sprite on each update of the step. The sprite sits
            // 10 behind the position, against the facing, at half the span height.
            int x = this.getPosX();
            int effectX = facing == 3 ? x + 10 : x - 10;
            int effectY = this.getPosY() - (this.getCurrentSpan().height >> 1);
            EffectManager.getInstance().addSprite((byte)15, facing, effectX, effectY);
            shakes = 1;
            break;
         }
         default:
            return false;
      }

      if (this.view.getFrameIndex() == hitFrame) {
         if (this.getSkillMode() == 1) {
            damage += damage * this.skillBuff.getDamageFactor();
         }

         int finalDamage = damage * this.monsterDef.attackPercent / 100;
         Rect hitRect = this.view.getFrameBounds(0);
         // Both calls run before the test, so units and the boss can be struck in the same frame.
         // Only these hits count toward the combo and play the strike effect.
         boolean hitEnemies = this.tryStrikeAny(GameData.getInstance().units, hitRect, finalDamage, stun, false);
         boolean hitBoss = this.tryStrike(GameData.getInstance().activeBoss, hitRect, finalDamage, stun);
         if (hitEnemies || hitBoss) {
            if (shakes != 0) {
               GameController.getInstance().shakeScreen(1, false);
            }

            this.countComboHit();
            this.playStrikeEffect((byte)11);
            this.playStrikeSound();
            return true;
         }

         // Obstacles and grid actors are tried only when no unit or boss was hit, and give only
         // the sound.
         boolean hitObstacles = this.tryStrikeAny(Game.getInstance().enemyList, hitRect, finalDamage, stun, false);
         boolean hitBreakables = this.tryStrikeAny(Game.getInstance().gridList, hitRect, finalDamage, stun, false);
         if (hitObstacles || hitBreakables) {
            this.playStrikeSound();
            return true;
         }
      }

      return false;
   }

   public void onHitLanded() {
      if ((this.getStrikeTarget().category == 2 || this.getStrikeTarget().category == 3) && !this.getStrikeTarget().isAlive()) {
         this.kills.add(1);
      }
   }

   public boolean isSolid() {
      // isSolid is false while dead, invincible, or in action 7.
      if (!this.isAlive() | this.delayed | this.getAction() == 7) {
         return false;
      }

      return true;
   }

   public boolean canPickUp(int id) {
      return false;
   }

   private void updateSwitch() {
      if (this.view.isLastFrame()) {
         this.switchAction((byte)1);
      }
   }

   /**
    * Deaths are counted once, on the last frame, as the unit moves to the dead action 27.
    */
   private void updateDying() {
      if (this.view.isLastFrame()) {
         this.deaths.add(1);
         this.switchAction((byte)27);
         GameController.playMusic("die.mid", 1);
      }
   }

   /**
    * Looks for something to stand on, in this order: door actors, which are enabled and asked to
    * repeat; movers; then enemies. The first one found becomes the carrier, and the offset to it
    * is recorded. With none found, isBlockedAhead returning true keeps the unit grounded;
    * otherwise it starts falling and, unless knocked down, takes the fall action 12. The blast
    * action skips the check, so the unit does not fall mid-blast.
    */
   protected void checkGround() {
      if (this.getAction() == 7) {
         return;
      }

      this.carrier = this.pickCarrier(Game.getInstance().doorList);
      if (this.carrier != null) {
         AbstractTimedActor timed = (AbstractTimedActor)this.carrier;
         timed.enable();
         timed.checkRepeat();
         this.attachToCarrier();
         return;
      }

      this.carrier = this.pickCarrier(Game.getInstance().moverList);
      if (this.carrier != null) {
         this.attachToCarrier();
         return;
      }

      this.carrier = this.pickCarrier(Game.getInstance().enemyList);
      if (this.carrier != null) {
         this.attachToCarrier();
         return;
      }

      if (this.isBlockedAhead()) {
         this.carrier = null;
         return;
      }

      this.stopMoving();
      if (!this.isKnockedDown()) {
         this.switchAction((byte)12);
      }
   }

   /**
    * Landing resets the jump count and going airborne drops the carrier; other modes only change
    * the base mode.
    */
   public void setMode(byte mode) {
      super.setMode(mode);
      switch (mode) {
         case 1:
            this.jumpCount = 0;
            break;
         case 2:
            this.carrier = null;
            break;
         default:
            return;
      }
   }

   /**
    * The crouch actions 9, 10 and 30 use crouchHeight; every other action uses standHeight.
    */
   private void updateHeight(byte action) {
      short height = this.monsterDef.standHeight;
      if (this.isCrouchAction(action)) {
         height = this.monsterDef.crouchHeight;
      }

      this.setHeight(height);
   }

   /**
    * The terrain body is centred on x and stands up from the feet, bodyWidth wide.
    */
   private void setHeight(short height) {
      this.body.setBounds(-(this.monsterDef.bodyWidth >> 1), -height, this.monsterDef.bodyWidth, height);
   }

   public boolean isCrouching() {
      return this.isCrouchAction(this.getAction());
   }

   private boolean isCrouchAction(byte action) {
      if (action != 9 && action != 10 && action != 30) {
         return false;
      }

      return true;
   }

   /**
    * Centred on x and extending up from the feet; for example, bodyWidth 20 and bodyHeight 40 give
    * (-10, -40, 20, 40). initReachBox builds the reach box the same way from reachWidth and
    * reachHeight.
    */
   private void initBodyBox() {
      this.bodyBox = new Rect();
      this.bodyLocal = new Rect(-(this.monsterDef.bodyWidth >> 1), -this.monsterDef.bodyHeight, this.monsterDef.bodyWidth, this.monsterDef.bodyHeight);
   }

   public Rect getHitBox() {
      this.copySpan(this.bodyBox, this.bodyLocal);
      return this.bodyBox;
   }

   public void initReachBox() {
      this.reachBox = new Rect();
      this.reachLocal = new Rect(-(this.monsterDef.reachWidth >> 1), -this.monsterDef.reachHeight, this.monsterDef.reachWidth, this.monsterDef.reachHeight);
   }

   public Rect getReachBox() {
      this.copySpan(this.reachBox, this.reachLocal);
      return this.reachBox;
   }

   protected void attachToCarrier() {
      this.carrierOffsetX = this.getPosX() - this.carrier.getPosX();
      this.carrierOffsetY = this.getPosY() - this.carrier.getPosY();
   }

   /**
    * Moves with the carrier to keep the recorded offset. When pickTurnSide reports 3 or 4, a fixed
    * push of 10 or -10 replaces the horizontal follow. Each axis is limited by the step the
    * terrain allows; for example, a carrier that moved 3 to the right gives dx 3 unless stepAhead
    * returns less.
    */
   public void followCarrier() {
      if (this.carrier != null) {
         int side = this.pickTurnSide();
         int dx;
         if (side == 3) {
            dx = 10;
         } else if (side == 4) {
            dx = -10;
         } else {
            dx = this.carrier.getPosX() + this.carrierOffsetX - this.getPosX();
         }

         int stepX = Math.min(dx, this.stepAhead(dx));
         int dy = this.carrier.getPosY() + this.carrierOffsetY - this.getPosY();
         this.moveBoth(stepX, Math.min(dy, this.stepAheadVertical(dy)));
      }
   }

   /**
    * Clearing the jump keys stops the press that started this jump from also counting as the
    * double jump on the next air update.
    */
   public void moveAlongDir(int speed, int height) {
      super.moveAlongDir(speed, height);
      this.jumpCount++;
      GameEngine.keys.clear(keyJumpLeft | keyJumpRight | keyJump);
   }

   protected void moveAgainstDir(int speed, int height) {
      super.moveAgainstDir(speed, height);
      this.jumpCount++;
   }

   /**
    * Counting here makes a walk off a ledge count as the first jump, so one more jump is still
    * allowed as the double jump.
    */
   protected void stopMoving() {
      super.stopMoving();
      this.jumpCount++;
   }

   /**
    * With the attack key, an armed weapon other than diZiKeyHash gives the air use 31; otherwise
    * an air attack is tried if jumpCount allows it. After the gravity step, the action set passed
    * to handleAirborne depends on the kind of jump. On the first jump, a jump key pressed while
    * rising or falling becomes a double jump in action 77.
    */
   private void updateAir() {
      byte action = this.getAction();
      int fallAccel = Mover.gravity;
      if (!this.isKnockedDown() && this.isHoldingAirDirection()) {
         // Holding the facing direction subtracts the drift of the current jump kind from
         // fallAccel. For example, 6 with a drift of 2 gives 4.
         fallAccel += this.highJump ? -this.monsterDef.highJumpDrift : -this.monsterDef.jumpDrift;
      }

      if (GameEngine.keys.wasPressed(keyAttack)) {
         if (this.isArmed() && this.weapon.config.id != SaveSlot.diZiKeyHash) {
            this.switchAction((byte)31);
         } else {
            this.tryAirAttack();
         }
      }

      this.setGravity(fallAccel, Mover.maxFallSpeed);
      this.advanceToward();
      if (this.highJump) {
         this.handleAirborne((byte)20, (byte)21, (byte)22);
         if (action == 20 || action == 21) {
            if (this.tryAirLeap()) {
               return;
            }

            if (this.tryDive()) {
               return;
            }
         }
      } else if (this.jumpCount == 2) {
         this.handleAirborne((byte)77, (byte)12, (byte)32);
      } else {
         this.handleAirborne((byte)11, (byte)12, (byte)1);
         if ((action == 11 || action == 12) && this.tryDoubleJump()) {
            this.switchAction((byte)77);
         }
      }
   }

   /**
    * UP, or the diagonal jump key on the facing side, counts as holding; for example, facing 4
    * with NUM3 held.
    */
   private boolean isHoldingAirDirection() {
      boolean holding = false;
      byte facing = this.getDirection();
      if (facing == 3) {
         if (GameEngine.keys.isDown(keyJump | keyJumpLeft)) {
            holding = true;
         }
      } else if (facing == 4 && GameEngine.keys.isDown(keyJump | keyJumpRight)) {
         holding = true;
      }

      return holding;
   }

   protected boolean isKnockedDown() {
      byte action = this.getAction();
      if (action != 24 && action != 25 && action != 27) {
         return false;
      }

      return true;
   }

   /**
    * On a hit, the unit switches to the given fall action, gets normal gravity and bounces against
    * its facing, with a height taken from Curve by frame counter. A miss that reaches the last
    * frame recovers on the ground; in the air the penultimate frame is shown again, so the pose
    * repeats until the action changes.
    */
   private void airStrike(byte action, int bounce) {
      if (this.checkAttackHit()) {
         this.switchAction(action);
         this.setGravity(Mover.gravity, Mover.maxFallSpeed);
         this.moveAgainstDir(bounce, Curve.value(this.getFrameCounter()));
      } else if (this.view.isLastFrame()) {
         switch (this.getMode()) {
            case 1:
               this.switchAction((byte)33);
               break;
            case 2:
               this.view.gotoPenultimateFrame();
               break;
            default:
               break;
         }
      }
   }

   /**
    * Fires the item on airUseFrame and ends in walk 2, which turns into standing if no key is
    * held.
    */
   private void updateAirUse() {
      if (this.view.getFrameIndex() == this.monsterDef.airUseFrame) {
         this.notifyMove(this.monsterDef.airUseX, this.monsterDef.airUseY, (byte)4);
      }

      if (this.view.isLastFrame()) {
         this.switchAction((byte)2);
      }
   }

   public void refillHealth() {
      this.health.reset();
   }

   public void fillPower() {
      int before = this.power.getValue();
      this.power.reset();
      this.syncTransformGauge(before);
   }

   /**
    * Each power change passes the old value, so syncTransformGauge reacts only to crossing 2:
    * going from 1 to 3 sets the gauge, 3 to 5 leaves it as it is, and 3 to 1 clears it.
    */
   public void setPower(int value) {
      int before = this.power.getValue();
      this.power.setValue(value);
      this.syncTransformGauge(before);
   }

   public void addPower(int amount) {
      int before = this.power.getValue();
      this.power.add(amount);
      this.syncTransformGauge(before);
   }

   public void spendPower(int amount) {
      int before = this.power.getValue();
      this.power.subtract(amount);
      this.syncTransformGauge(before);
   }

   // updates the transform gauge when the power value crosses 2
   public void syncTransformGauge(int before) {
      if (this.power.getValue() >= 2 && before < 2) {
         if (Config.altKeys && !GameConfig.cheatEnabled) {
            this.transformGauge.setValue(0);
         } else {
            this.transformGauge.setValue(1);
         }
      } else if (this.power.getValue() < 2 && before >= 2) {
         this.transformGauge.setValue(0);
      }
   }

   /**
    * totalScore only grows here, while pay lowers score alone, so totalScore counts the money
    * earned. The amount floats at the top of the current span.
    */
   public void addMoney(int amount) {
      this.totalScore += amount;
      this.score.add(amount);
      FloatText.show(amount, this.getPosX(), this.getCurrentSpan().y);
   }

   public void pay(int amount) {
      this.score.subtract(amount);
   }

   /**
    * Raises the running combo, keeps the highest value reached in maxCombo and records the new
    * count in the history. takeHit sets it back to 0.
    */
   public void countComboHit() {
      this.combo++;
      if (this.combo > this.maxCombo) {
         this.maxCombo = this.combo;
      }

      this.comboHistory.addElement(new Integer(this.combo));
   }

   public void setCombo(int combo) {
      this.combo = combo;
   }

   /**
    * Runs once when a script node begins, setting up the action that checkStep then drives on each
    * update; types 100 and 109 share the walk start.
    */
   public void onStepStart(ActionNode node) {
      switch (node.type) {
         case 100:
         case 109:
            this.startScriptWalk(node);
            break;
         case 101:
            this.startScriptJump(node);
            break;
         case 102:
            this.startScriptDash(node);
            break;
         case 103:
            this.startScriptAirAttack(node);
            break;
         case 104:
            this.startScriptIdle(node);
            break;
         case 105:
            this.startClimb(node);
            break;
         case 108:
            this.startScriptReset(node);
            break;
         case 110:
            this.startScriptAction(node);
            break;
         case 111:
            this.startScriptRoll(node);
            break;
         case 112:
            this.startScriptBlast(node);
            break;
         case 113:
            this.startScriptWait(node);
            break;
         case 115:
            this.startScriptRecover(node);
            break;
         default:
            break;
      }
   }

   /**
    * nextFrameUnlessHeld is called with the result every update, done or not.
    */
   public boolean checkStep(ActionNode node) {
      this.advanceFrame();
      this.setResetPending(false);
      boolean done = false;
      switch (node.type) {
         case 101:
            done = this.runScriptJump(node);
            break;
         case 102:
            done = this.runScriptDash(node);
            break;
         case 103:
            done = this.runScriptAirAttack(node);
            break;
         case 104:
            done = this.runScriptIdle(node);
            break;
         case 105:
            done = this.runClimb(node);
            break;
         case 108:
            done = this.runScriptReset(node);
            break;
         case 109:
            done = this.runScriptWalk(node);
            break;
         case 110:
            done = this.runScriptAction(node);
            break;
         case 111:
            done = this.runScriptRoll(node);
            break;
         case 112:
            done = this.runScriptBlast(node);
            break;
         case 113:
            done = this.runScriptWait(node);
            break;
         case 115:
            done = this.runScriptRecover(node);
            break;
         default:
            break;
      }

      this.nextFrameUnlessHeld(done);
      return done;
   }

   /**
    * The node layout for type 109 is x, y, speed. onStepStart sends 109 to startScriptWalk.
    */
   public ActionNode newWalkAction(int targetX, int targetY, int speed) {
      ActionNode node = new ActionNode();
      node.type = 109;
      node.args = new int[3];
      node.args[0] = targetX;
      node.args[1] = targetY;
      node.args[2] = speed;
      return node;
   }

   /**
    * Faces toward args[0]: at or left of it the unit faces 4, otherwise 3, and it starts walking.
    * In the air it waits until runScriptWalk calls it again on landing.
    */
   protected void startScriptWalk(ActionNode node) {
      if (this.getMode() == 1) {
         int x = this.getPosX();
         int y = this.getPosY();
         int facing = x <= node.args[0] ? 4 : 3;
         this.setPosXY(x, y);
         this.setActionDirection((byte)2, (byte)facing);
      }
   }

   /**
    * Done once the target x is reached or passed. The unit then stands and is placed exactly at
    * the target x and y.
    */
   protected boolean runScriptWalk(ActionNode node) {
      boolean done = false;
      switch (this.getMode()) {
         case 1: {
            int targetX = node.args[0];
            int targetY = node.args[1];
            done = this.checkReached(targetX, targetY, node.args[2]);
            if (done) {
               this.switchAction((byte)1);
               this.setPosXY(targetX, targetY);
            }

            this.checkGround();
            break;
         }
         case 2:
            this.updateScriptAir();
            if (this.getMode() == 1) {
               this.startScriptWalk(node);
            }
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   /**
    * Dead units skip the delay and on-screen updates.
    */
   private void finishStep() {
      if (this.isAlive()) {
         this.updateDelay(true);
         this.recalcOnScreen();
      }
   }

   /**
    * Applies plain gravity with no drift and no input, so scripted jumps ignore the keys.
    */
   private void updateScriptAir() {
      this.setGravity(Mover.gravity, Mover.maxFallSpeed);
      this.advanceToward();
      if (this.highJump) {
         this.handleAirborne((byte)20, (byte)21, (byte)22);
      } else {
         this.handleAirborne((byte)11, (byte)12, (byte)1);
      }
   }

   /**
    * Moves first and then tests, so an overshoot counts as reached. For example, facing 4 at x 95
    * with speed 10 and target 100 ends at 105 and reports true, and the caller snaps the unit back
    * to 100. targetY does not affect the result, and only facings 3 and 4 can report true.
    */
   private boolean checkReached(int targetX, int targetY, int speed) {
      boolean reached = false;
      byte facing = this.getDirection();
      this.tryMoveX(Mover.scaleByDir(speed, facing), 1);
      int x = this.getPosX();
      if (facing == 4) {
         if (x >= targetX) {
            reached = true;
         }
      } else if (facing == 3 && x <= targetX) {
         reached = true;
      }

      return reached;
   }

   /**
    * args hold the target y, the speed and the direction; runClimb climbs up for direction 1 and
    * down for direction 2.
    */
   public ActionNode newClimbAction(int targetY, int speed, byte direction) {
      ActionNode node = new ActionNode(105);
      node.args = new int[3];
      node.args[0] = targetY;
      node.args[1] = speed;
      node.args[2] = direction;
      return node;
   }

   private void startClimb(ActionNode node) {
      this.switchAction((byte)66);
   }

   /**
    * Moves only when the target lies in the chosen direction; for example, y 200 with target 150
    * and direction 1 climbs up.
    */
   private boolean runClimb(ActionNode node) {
      int targetY = node.args[0];
      int speed = node.args[1];
      byte direction = (byte)node.args[2];
      int startY = this.getPosY();
      if (startY > targetY && direction == 1) {
         this.climbUp(speed);
      } else if (startY < targetY && direction == 2) {
         this.view.previousFrame();
         this.view.previousFrame();
         this.climbDown(speed);
      }

      this.checkLadder();
      // Once the ladder is gone (routeId cleared by checkLadder) the node finishes. Otherwise it
      // is done when y reaches or passes targetY in the direction of travel, and y is then set to
      // targetY.
      if (Game.getInstance().findActorByType(36, this.routeId) != null) {
         if (startY > targetY) {
            int y = this.getPosY();
            if (y <= targetY) {
               this.setPosY(targetY);
               return true;
            }
         } else if (startY < targetY) {
            int y = this.getPosY();
            if (y >= targetY) {
               this.setPosY(targetY);
               return true;
            }
         }

         return false;
      }

      return true;
   }

   /**
    * args are: 0 facing, 1 frame limit, 2 speed, 3 height, and 4 landing y, which is 0 or less for
    * none.
    */
   private void startScriptJump(ActionNode node) {
      byte facing = (byte)node.args[0];
      int speed = node.args[2];
      int height = node.args[3];
      this.setActionDirection((byte)11, facing);
      this.moveAlongDir(speed, height);
   }

   /**
    * Done on landing, or once the frame counter reaches args[1]. A positive landing y forces the
    * landing there; for example, landY 120 with y reaching 124 sets y to 120 and mode 1. On the
    * ground with no landing y, the normal ground check runs.
    */
   private boolean runScriptJump(ActionNode node) {
      boolean done = false;
      int landY = node.args[4];
      switch (this.getMode()) {
         case 1:
            done = true;
            if (landY <= 0) {
               this.checkGround();
            }
            break;
         case 2:
            this.updateScriptAir();
            if (landY > 0 && this.getPosY() >= landY) {
               this.setPosY(landY);
               this.setMode((byte)1);
            }

            if (this.getFrameCounter() >= node.args[1]) {
               done = true;
            }

            if (this.getMode() == 1) {
               done = true;
            }
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   private void startScriptDash(ActionNode node) {
      if (this.getMode() == 1) {
         int x = this.getPosX();
         int y = this.getPosY();
         this.setActionDirection((byte)14, x <= node.args[0] ? (byte)4 : (byte)3);
         this.setPosXY(x, y);
      }
   }

   /**
    * Moves at dash speed while the start animation plays, then switches to run and moves at run
    * speed. Either phase ends on reaching the target x, where the unit is placed and stands.
    */
   private boolean runScriptDash(ActionNode node) {
      boolean done = false;
      switch (this.getMode()) {
         case 1: {
            int targetX = node.args[0];
            int targetY = node.args[1];
            byte action = this.getAction();
            if (action == 14) {
               done = this.checkReached(targetX, targetY, this.monsterDef.dashSpeed);
               if (this.view.isLastFrame()) {
                  this.switchAction((byte)15);
               }
            } else if (action == 15) {
               done = this.checkReached(targetX, targetY, this.monsterDef.runSpeed);
            }

            if (done) {
               this.switchAction((byte)1);
               this.setPosXY(targetX, targetY);
            }

            this.checkGround();
            break;
         }
         case 2:
            this.updateScriptAir();
            if (this.getMode() == 1) {
               this.startScriptDash(node);
            }
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   private void startScriptRoll(ActionNode node) {
      this.switchAction((byte)18);
      this.slideBy(this.monsterDef.rollSpeed, Mover.friction);
   }

   /**
    * Rolls with the usual deceleration and hit checks; the last frame stands the unit and ends the
    * node. In the air the unit only falls.
    */
   private boolean runScriptRoll(ActionNode node) {
      boolean done = false;
      switch (this.getMode()) {
         case 1: {
            this.decelerate();
            this.checkAttackHit();
            if (this.view.isLastFrame()) {
               this.switchAction((byte)1);
               done = true;
            }

            this.checkGround();
            break;
         }
         case 2:
            this.updateScriptAir();
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   /**
    * args[0] is the action code to play. runScriptAction checks strikes and ends at the last
    * frame, and an args[1] of 1 keeps the ground check on.
    */
   private void startScriptAction(ActionNode node) {
      this.switchAction((byte)node.args[0]);
   }

   private boolean runScriptAction(ActionNode node) {
      boolean done = false;
      switch (this.getMode()) {
         case 1: {
            this.checkAttackHit();
            if (this.view.isLastFrame()) {
               this.switchAction((byte)1);
               done = true;
            }

            if (node.args[1] == 1) {
               this.checkGround();
            }
            break;
         }
         case 2:
            this.updateScriptAir();
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   private void startScriptAirAttack(ActionNode node) {
      this.switchAction((byte)13);
   }

   /**
    * args[0] is an optional landing y. The node is done on any grounded update, so one started on
    * the ground finishes at once.
    */
   private boolean runScriptAirAttack(ActionNode node) {
      boolean done = false;
      int landY = node.args[0];
      if (this.getAction() == 13) {
         this.airStrike((byte)12, this.monsterDef.airAttackBounce);
      }

      switch (this.getMode()) {
         case 1:
            if (landY <= 0) {
               this.checkGround();
            }

            done = true;
            break;
         case 2:
            this.updateScriptAir();
            if (landY > 0 && this.getPosY() >= landY) {
               this.setPosY(landY);
               this.setMode((byte)1);
            }

            if (this.getMode() == 1) {
               done = true;
            }
            break;
         default:
            break;
      }

      this.finishStep();
      return done;
   }

   private void startScriptBlast(ActionNode node) {
   }

   /**
    * releaseBlast runs on every update of the node, not once, until the animation's last frame.
    */
   private boolean runScriptBlast(ActionNode node) {
      boolean done = false;
      this.releaseBlast();
      if (this.view.isLastFrame()) {
         this.switchAction((byte)1);
         done = true;
      }

      return done;
   }

   private void startScriptWait(ActionNode node) {
      this.scriptTimer = (short)node.args[0];
   }

   /**
    * Counts down the wait; for example, 3 reports done on the third update. A wait of 0 or less
    * never reports done.
    */
   private boolean runScriptWait(ActionNode node) {
      boolean done = false;
      if (this.scriptTimer > 0) {
         this.scriptTimer--;
         if (this.scriptTimer == 0) {
            done = true;
         }
      }

      return done;
   }

   private void startScriptIdle(ActionNode node) {
      this.switchAction((byte)35);
   }

   /**
    * The idle, recover and reset nodes each end on the last frame of the action that their start
    * method set.
    */
   private boolean runScriptIdle(ActionNode node) {
      boolean done = false;
      if (this.view.isLastFrame()) {
         done = true;
      }

      return done;
   }

   private void startScriptRecover(ActionNode node) {
      this.switchAction((byte)33);
   }

   private boolean runScriptRecover(ActionNode node) {
      boolean done = false;
      if (this.view.isLastFrame()) {
         done = true;
      }

      return done;
   }

   private void startScriptReset(ActionNode node) {
      this.switchAction((byte)1);
   }

   private boolean runScriptReset(ActionNode node) {
      boolean done = false;
      if (this.view.isLastFrame()) {
         done = true;
      }

      return done;
   }

   /**
    * The buff time is frozen during a blast. A non-zero skillMode with skillTimer at 0 stays until
    * endSkill is called directly.
    */
   private void updateSkill() {
      if (this.isBlasting()) {
         return;
      }

      if (this.skillMode != 0 && this.skillTimer > 0) {
         this.skillTimer--;
         if (this.skillTimer == 0) {
            this.endSkill();
         }
      }
   }

   /**
    * Multiplies the weapon's current damage by the factor; for example, 5 by 3 gives 15. endSkill
    * restores the base value with resetDamage.
    */
   private void applyDamageBuff(Buff buff) {
      int damage = this.weapon.getDamage() * buff.getDamageFactor();
      this.weapon.setDamage(damage);
   }

   private void applyAmmoBuff(Buff buff) {
      this.weapon.setAmmo(buff.getAmmoFor(this.weapon.config.id));
   }

   /**
    * Undoes the buff only on a held weapon other than quanTouKeyHash, then clears the mode, buff
    * and timer.
    */
   public void endSkill() {
      switch (this.skillMode) {
         case 1:
            if (this.isArmed()) {
               this.weapon.resetDamage();
            }
            break;
         case 2:
            if (this.isArmed()) {
               this.weapon.resetAmmo();
            }
            break;
         default:
            break;
      }

      this.skillMode = 0;
      this.skillBuff = null;
      this.skillTimer = 0;
   }

   public byte getSkillMode() {
      return this.skillMode;
   }

   /**
    * quanTouKeyHash has no stored type, so a bare SaveSlot holding only the id is made. Other ids
    * are looked up, and an unknown one returns null.
    */
   public Weapon createWeapon(int id) {
      SaveSlot def;
      if (id == SaveSlot.quanTouKeyHash) {
         def = new SaveSlot();
         def.id = id;
      } else {
         def = GameData.getInstance().findWeaponType(id);
      }

      Weapon created = null;
      if (def != null) {
         created = new Weapon(this, def);
      }

      return created;
   }

   /**
    * An active buff is reapplied to each weapon taken up. In mode 1 damage is multiplied (12 with
    * factor 2 gives 24), and in mode 2 the ammo is set from the buff. In mode 1 the weapon put
    * down gets its base damage back first, so no weapon is multiplied twice.
    */
   public void setWeapon(Weapon next) {
      if (this.skillMode == 1 && this.isArmed()) {
         this.weapon.resetDamage();
      }
      super.holdWeapon(next);
      switch (this.skillMode) {
         case 1:
            this.applyDamageBuff(this.skillBuff);
            break;
         case 2:
            this.applyAmmoBuff(this.skillBuff);
            break;
         default:
            break;
      }
   }

   public void clearLinks() {
      this.links.removeAllElements();
      this.currentLink = -1;
      this.lastLink = -1;
      BattleHud.getInstance().layoutHud();
   }

   public boolean hasItem(int id) {
      for (int i = 0; i < this.links.size(); i++) {
         if (((Weapon)this.links.elementAt(i)).config.id == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * The quanTouKeyHash weapon counts as unarmed, so it takes the plain attacks.
    */
   public boolean isArmed() {
      if (this.weapon != null && this.weapon.config.id != SaveSlot.quanTouKeyHash) {
         return true;
      }

      return false;
   }

   /**
    * A link whose id is already present is not added, and the current index is returned. A new one
    * is appended and its index returned; for example, with 3 links a new one gets index 3.
    */
   public int addLink(Weapon link) {
      int found = 0;
      int count = this.links.size();

      for (int i = 0; i < count; i++) {
         if (((Weapon)this.links.elementAt(i)).config.id == link.config.id) {
            found = 1;
         }
      }

      int index = this.currentLinkIndex();
      if (found == 0) {
         this.links.addElement(link);
         index = this.links.size() - 1;
      }

      BattleHud.getInstance().layoutHud();
      return index;
   }

   /**
    * The index wraps in both directions; with 3 links, next from 2 is 0 and previous from 0 is 2.
    * A single link cannot be cycled.
    */
   public void cycleLinkNext() {
      if (this.canSwitchLink()) {
         this.selectLink(this.nextIndex(this.currentLink), true, true);
      }
   }

   public void cycleLinkPrev() {
      if (this.canSwitchLink()) {
         this.selectLink(this.previousIndex(this.currentLink), true, true);
      }
   }

   public boolean canSwitchLink() {
      if (this.links.size() > 1) {
         return true;
      }

      return false;
   }

   public int linkCount() {
      return this.links.size();
   }

   public Weapon getLink(int index) {
      return (Weapon)this.links.elementAt(index);
   }

   public int currentLinkIndex() {
      return this.currentLink;
   }

   public int currentLinkId() {
      return this.linkIdAt(this.currentLink);
   }

   public int linkIdAt(int index) {
      return this.getLink(index).config.id;
   }

   public int indexOfLink(int id) {
      int count = this.linkCount();

      for (int i = 0; i < count; i++) {
         if (this.linkIdAt(i) == id) {
            return i;
         }
      }

      return -1;
   }

   private int nextIndex(int index) {
      int next = index + 1;
      if (next >= this.linkCount()) {
         next = 0;
      }

      return next;
   }

   private int previousIndex(int index) {
      int previous = index - 1;
      if (previous < 0) {
         previous = this.linkCount() - 1;
      }

      return previous;
   }

   /**
    * The weapon is taken up before the indices change. notify shows the change on the HUD, and
    * announce plays the swap effect and sound. index must be valid, since getLink does not check
    * it.
    */
   public void selectLink(int index, boolean notify, boolean announce) {
      this.setWeapon(this.getLink(index));
      this.lastLink = this.currentLink;
      this.currentLink = index;
      if (notify) {
         this.notifyLinkChange();
      }

      if (announce) {
         byte kind = ActorSprite.keyToKind(this.currentLinkId());
         EffectManager.getInstance().spawnOn(kind, this.getDirection(), this);
         GameController.playEffect("huandaoju.wav", 1);
      }
   }

   /**
    * Starts HUD phase 1, or restarts the phase timer at 15 when the HUD is already in phase 2.
    */
   private void notifyLinkChange() {
      if (BattleHud.getInstance().getPhase() != 2) {
         BattleHud.getInstance().setPhase((byte)1);
      } else {
         BattleHud.getInstance().phaseTimer = 15;
      }
   }

   /**
    * Skill mode 2 adds the buff's speed bonus; for example, walkSpeed 6 with a bonus of 2 moves 8.
    */
   private int boostSpeed(int speed) {
      int boosted = speed;
      if (this.skillMode == 2) {
         boosted += this.skillBuff.getSpeedBonus();
      }

      return boosted;
   }

   /**
    * The charge gauge is drawn 45 above the unit's screen position.
    */
   public void paint(Graphics graphics) {
      if (!this.enabled) {
         return;
      }

      super.paint(graphics);
      if (this.isChargeVisible()) {
         GameController.getInstance().drawGauge(graphics, this.getScreenX(), this.getScreenY() - 45, this.chargeCounter, this.monsterDef.chargeTime);
      }
   }

   /**
    * Shown once the counter is at least 3 below chargeTime during action 81. Called outside action
    * 81 with the counter that low, it refills the counter, so painting also resets a charge left
    * over from a use.
    */
   public boolean isChargeVisible() {
      if (!GameController.getInstance().isGaugeEnabled()) {
         return false;
      }

      if (this.chargeCounter <= this.monsterDef.chargeTime - 3) {
         if (this.getAction() == 81) {
            return true;
         }

         this.chargeCounter = this.monsterDef.chargeTime;
      }

      return false;
   }

   /**
    * queuedId 0 means none is stored; hasBlessing compares against the exact id.
    */
   public boolean hasQueuedMove() {
      return this.queuedId != 0;
   }

   public boolean hasBlessing(int id) {
      return this.queuedId == id;
   }

   public void addBlessing(int id) {
      this.setQueuedId(id);
   }

   public void setQueuedId(int queuedId) {
      this.queuedId = queuedId;
   }

   /**
    * Adds the stored prop's blessing health and clears the id, so it saves the unit only once.
    */
   public void applyQueuedMove() {
      int amount = EntityManager.getInstance().findPropType(this.queuedId).getBlessingHealth();
      this.health.add(amount);
      this.queuedId = 0;
   }

   private void clearComboHistory() {
      this.comboHistory.removeAllElements();
   }

   /**
    * Type 11 is placed 20 ahead in the facing direction at half the span height; other types draw
    * nothing.
    */
   private void playStrikeEffect(byte type) {
      Rect bounds = this.getCurrentSpan();
      int x = this.getPosX();
      int y = this.getPosY();
      byte facing = this.getDirection();
      switch (type) {
         case 11: {
            int effectX = facing == 3 ? x - 20 : x + 20;
            int effectY = y - bounds.height / 2;
            EffectManager.getInstance().addSprite(type, facing, effectX, effectY);
            break;
         }
         default:
            break;
      }
   }

   /**
    * The powered form has its own sound; otherwise combo step 5 uses a different sound from all
    * other hits.
    */
   private void playStrikeSound() {
      String sound;
      if (this.isPoweredUp()) {
         sound = "quanda.wav";
      } else if (this.getAction() == 5) {
         sound = "dahou.wav";
      } else {
         sound = "xiaohou.wav";
      }

      GameController.playEffect(sound, 1);
   }

   /**
    * This goes straight to onHit and skips the isSolid and amount checks in takeHit.
    */
   public void receiveHit(int damage, boolean criticalHit) {
      this.onHit(damage);
   }

   /**
    * Binds each gauge's layout to HUD sprites and redraws it, so it must follow initStats, which
    * creates those layouts. The combo history starts empty for each stage.
    */
   public void onStageStart() {
      this.healthDisplay.setRings(BattleHud.headPieces);
      this.powerDisplay.setRings(BattleHud.tailPieces);
      SplitLayout formDisplay = this.formDisplay;
      BattleHud.getInstance();
      formDisplay.setRings(BattleHud.headModeSprites);
      this.score.setDisplay(BattleHud.getInstance().scoreBar);
      SplitLayout transformDisplay = this.transformDisplay;
      BattleHud.getInstance();
      transformDisplay.setRings(BattleHud.mustKillSprites);
      this.health.refresh();
      this.power.refresh();
      this.score.refresh();
      this.formGauge.refresh();
      this.transformGauge.refresh();
      this.clearComboHistory();
   }

   public void enterDoor(int door) {
      // Door -1 uses the door id read in load. Type 6 puts the unit on the ladder named by
      // ladderId, with y converted from tiles. Every type applies the door's event.
      int id = door == -1 ? this.doorId : door;
      DoorData data = Game.getInstance().findDoorDataById(id);
      switch (data.animType) {
         case 1:
            this.setPosXY(data.x, data.y);
            this.setActionDirection((byte)35, data.facing);
            this.setMode((byte)1);
            break;
         case 6: {
            InventoryActor ladder = (InventoryActor)Game.getInstance().findActorByType(36, data.ladderId);
            if (ladder != null) {
               this.setPosY(Mover.toScreenY(data.y));
               this.grabLadder(ladder, (byte)66);
            }
            break;
         }
         default:
            this.setPosXY(data.x, data.y);
            this.setActionDirection((byte)35, data.facing);
            this.setMode((byte)1);
            break;
      }

      Game.getInstance().fireTrigger(data.triggerId);
   }

   /**
    * Grabs the first ladder that allows climbing up and enters action 65; tryGrabLadderDown does
    * the same with 64 for a ladder reaching below.
    */
   private boolean tryClimbUp() {
      Vector ladders = Game.getInstance().inventoryList;
      int count = ladders.size();

      for (int i = 0; i < count; i++) {
         InventoryActor ladder = (InventoryActor)ladders.elementAt(i);
         if (ladder.canClimbUp(this)) {
            this.grabLadder(ladder, (byte)65);
            return true;
         }
      }

      return false;
   }

   private boolean tryGrabLadderDown() {
      Vector ladders = Game.getInstance().inventoryList;
      int count = ladders.size();

      for (int i = 0; i < count; i++) {
         InventoryActor ladder = (InventoryActor)ladders.elementAt(i);
         if (ladder.extendsBelow(this)) {
            this.grabLadder(ladder, (byte)64);
            return true;
         }
      }

      return false;
   }

   /**
    * Up and down climb at climbSpeed with actions 62 and 63. The jump-off keys are NUM1 and NUM3,
    * or left and right when altKeys is set.
    */
   private void updateLadderIdle() {
      long jumpLeft = BattleUnit.keyJumpLeft;
      long jumpRight = BattleUnit.keyJumpRight;
      if (Config.altKeys) {
         jumpLeft = keyLeft;
         jumpRight = keyRight;
      }

      if (GameEngine.keys.isDown(keyUp)) {
         this.switchAction((byte)62);
         this.climbUp(climbSpeed);
      } else if (GameEngine.keys.isDown(keyDown)) {
         this.switchAction((byte)63);
         this.climbDown(climbSpeed);
      } else if (GameEngine.keys.wasPressed(jumpLeft)) {
         this.jumpOffLadder((byte)3);
      } else if (GameEngine.keys.wasPressed(jumpRight)) {
         this.jumpOffLadder((byte)4);
      }
   }

   /**
    * With no key held, the unit returns to ladder idle 61.
    */
   private void updateLadderMove() {
      long jumpLeft = BattleUnit.keyJumpLeft;
      long jumpRight = BattleUnit.keyJumpRight;
      if (Config.altKeys) {
         jumpLeft = keyLeft;
         jumpRight = keyRight;
      }

      if (GameEngine.keys.isDown(keyUp)) {
         this.climbUp(climbSpeed);
      } else if (GameEngine.keys.isDown(keyDown)) {
         this.climbDown(climbSpeed);
      } else if (GameEngine.keys.wasPressed(jumpLeft)) {
         this.jumpOffLadder((byte)3);
      } else if (GameEngine.keys.wasPressed(jumpRight)) {
         this.jumpOffLadder((byte)4);
      } else {
         this.switchAction((byte)61);
      }
   }

   private void climbUp(int speed) {
      this.tryMoveY(-speed, 1);
   }

   /**
    * While the ladder reaches below, the unit moves with mode 3. Past its end it moves with mode
    * 1, and once isBlockedAhead reports true it steps off onto the ground.
    */
   private void climbDown(int speed) {
      if (((InventoryActor)Game.getInstance().findActorByType(36, this.routeId)).extendsBelow(this)) {
         this.tryMoveY(speed, 3);
      } else {
         this.tryMoveY(speed, 1);
         if (this.isBlockedAhead()) {
            this.stepOffLadder();
         }
      }
   }

   private void updateLadderEnter() {
      if (this.view.isLastFrame()) {
         this.switchAction((byte)66);
      }
   }

   /**
    * Action 66 nudges the unit up by 2 and turns into ladder idle 61 on the same update.
    */
   private void updateLadderTop() {
      this.tryMoveY(-2, 3);
      this.switchAction((byte)61);
   }

   /**
    * The step-off action 67 ends when its frame is 1.
    */
   private void updateLadderExit() {
      if (this.view.getFrame() == 1) {
         this.switchAction((byte)1);
      }
   }

   /**
    * Actions 64 and 65 both move on to 66 when their animation ends.
    */
   private void updateLadder() {
      switch (this.getAction()) {
         case 61:
            this.updateLadderIdle();
            break;
         case 62:
         case 63:
            this.updateLadderMove();
            break;
         case 64:
            this.updateLadderEnter();
            break;
         case 65:
            this.updateLadderEnter();
            break;
         case 66:
            this.updateLadderTop();
            break;
         default:
            break;
      }

      this.checkLadder();
   }

   // leaves the ladder when knocked down or no longer touching it
   private void checkLadder() {
      Actor ladder = Game.getInstance().findActorByType(36, this.routeId);
      if (ladder != null && (this.isKnockedDown() || !this.overlapsBody(ladder))) {
         this.leaveLadder();
      }
   }

   /**
    * Centres the unit, sets ladder mode and the action, then records routeId, which checkLadder
    * and climbDown need.
    */
   private void grabLadder(InventoryActor ladder, byte action) {
      ladder.centerUnit(this);
      this.setMode((byte)6);
      this.switchAction(action);
      this.setRouteId(ladder.getRouteId());
   }

   /**
    * Clearing routeId makes later checks find no ladder; the unit then falls with action 12.
    */
   private void leaveLadder() {
      this.moveLocked = true;
      this.clearRouteId();
      this.switchAction((byte)12);
      this.stopMoving();
   }

   /**
    * routeId is cleared before jumping off, so checkLadder finds no ladder afterwards.
    */
   private void jumpOffLadder(byte facing) {
      this.clearRouteId();
      this.setActionDirection((byte)12, facing);
      this.moveAlongDir(this.monsterDef.jumpSpeed, this.monsterDef.jumpHeight);
      this.moveLocked = true;
   }

   /**
    * Clears the ladder, lands the unit and plays the step-off action 67.
    */
   private void stepOffLadder() {
      this.clearRouteId();
      this.setMode((byte)1);
      this.switchAction((byte)67);
   }

   protected void setRouteId(short routeId) {
      this.routeId = routeId;
   }

   protected void clearRouteId() {
      this.routeId = 0;
   }

   // drains one power point each time the powered form's timer runs out
   private void updatePowerTimer() {
      // Works only in the interactive state and in form 2. The timer counts down to 0, spends one
      // power there, drops to -1 and is reloaded, so with powerDuration 3 one power goes every 5
      // updates. If no power is left at 0, the controller enters state 11.
      if (GameController.getInstance().isInteractive()) {
         if (this.form == 2) {
            if (powerTimer >= 0) {
               if (powerTimer == 0) {
                  if (this.power.getValue() > 0) {
                     this.spendPower(1);
                  } else {
                     GameController.getInstance().setState((byte)11);
                  }
               }

               powerTimer--;
            } else {
               powerTimer = this.monsterDef.powerDuration;
            }
         }

         return;
      }
   }

   /**
    * Gives the flute 50 updates.
    */
   private void resetFluteTimer() {
      this.fluteTimer = 50;
   }

   /**
    * Action 27 is the final one, entered when the dying animation has ended.
    */
   public boolean isDefeated() {
      return this.getAction() == 27;
   }

   /**
    * While control is passed to another mover the unit neither updates nor paints, and takes no
    * story keys.
    */
   public void setControllable(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isControllable() {
      return this.enabled;
   }

   /**
    * Stops the unit where it is as a boss fight ends: the standing action, and the keys let go, so
    * that a key still held moves it no further.
    */
   public void stopAll() {
      this.switchAction((byte)1);
      GameEngine.keys.reset();
   }

   public boolean isPlayingFlute() {
      if (this.getAction() == 80) {
         return true;
      }

      return false;
   }

   /**
    * The timer must be set before action 80 is entered, because updateFlute reads it on the
    * next update.
    */
   private void startFlute() {
      this.resetFluteTimer();
      this.switchAction((byte)80);
      this.showFinalEffect();
      GameController.stopMusic();
      GameController.playEffect("dizi.mid", 1);
   }

   /**
    * A hit while diZiKeyHash is selected switches to quanTouKeyHash with the swap effect. The
    * flute effect is removed, the looping music restarts if nothing is playing, and the flute tune
    * is stopped if it is still the current effect.
    */
   private void stopFlute(boolean fromHit) {
      if (this.currentLinkId() == SaveSlot.diZiKeyHash && fromHit) {
         this.selectLink(this.indexOfLink(SaveSlot.quanTouKeyHash), true, true);
      }

      EffectManager.getInstance().removeByType(37);
      if (GameController.isMusicIdle()) {
         GameController.playMusicLoop(-1);
      }

      if (!GameController.isEffectIdle()) {
         String music = GameController.currentEffectName();
         if (music != null && music.equals("dizi.mid")) {
            GameController.stopMusic();
         }
      }
   }

   /**
    * The flute tune ends after 50 updates or on any key. Ending by time heals 1 when health is not
    * full, and in form 1 also adds 2 power.
    */
   private void updateFlute() {
      int done = 0;
      this.fluteTimer--;
      if (this.fluteTimer <= 0) {
         if (!this.health.isFull()) {
            this.health.add(1);
            if (!this.isPoweredUp()) {
               this.addPower(2);
            }
         }

         done = 1;
      } else if (GameEngine.keys.anyPressed()) {
         done = 1;
      }

      if (done != 0) {
         this.stopFlute(false);
         this.switchAction((byte)1);
      }
   }

   /**
    * The counter starts at chargeTime. The charge animation starts on the update where it equals
    * chargeTime - 3, which is the fourth held update. Reaching 0 queues once, and the clamp
    * below keeps it from firing again.
    */
   private void updateCharge() {
      if (this.chargeCounter == this.monsterDef.chargeTime - 3) {
         this.view.setSlot(chargeAnim);
         this.mirrorWhenFacingRight(this.getDirection());
      }

      this.chargeCounter--;
      if (this.chargeCounter == 0) {
         this.queueChargedSkill();
      }

      if (this.chargeCounter < 0) {
         this.chargeCounter = 0;
      }
   }

   /**
    * Maps the weapon's current skill to its paired charged shot and queues that shot type; a skill
    * outside the six listed looks up id 0.
    */
   private void queueChargedSkill() {
      SkillConfig skill = this.weapon.getSkill();
      int effectId = 0;
      if (skill.id == SkillConfig.yuQiang2Hash) {
         effectId = SkillConfig.yuQiang2JqHash;
      } else if (skill.id == SkillConfig.shiTou1Hash) {
         effectId = SkillConfig.shiTou1JqHash;
      } else if (skill.id == SkillConfig.riShi2Hash) {
         effectId = SkillConfig.riShi2JqHash;
      } else if (skill.id == SkillConfig.riShi1Hash) {
         effectId = SkillConfig.riShi1JqHash;
      } else if (skill.id == SkillConfig.shiTou2Hash) {
         effectId = SkillConfig.shiTou2JqHash;
      } else if (skill.id == SkillConfig.yuQiang1Hash) {
         effectId = SkillConfig.yuQiang1JqHash;
      }

      this.chargedSkills.addElement(GameData.getInstance().findShotType(effectId));
   }

   /**
    * Adds one entry for each of three weapons, all with start -1 and duration 100.
    */
   private void addDefaultCooldowns() {
      this.addCooldown(SaveSlot.shiTouKeyHash, -1, 100);
      this.addCooldown(SaveSlot.yuQiangKeyHash, -1, 100);
      this.addCooldown(SaveSlot.riShiKeyHash, -1, 100);
   }

   private void addCooldown(int id, int start, int duration) {
      Countdown entry = new Countdown(id, start, duration);
      this.cooldowns.addElement(entry);
   }

   /**
    * Dying spawns effect 33, or 34 in the powered form, at the body position; the flute spawns
    * effect 37 on the unit.
    */
   private void showFinalEffect() {
      switch (this.getAction()) {
         case 25: {
            int type;
            if (this.isPoweredUp()) {
               type = 34;
            } else {
               type = 33;
            }

            int x = this.getBodyX();
            int y = this.getBodyY();
            byte facing = this.getDirection();
            EffectManager.getInstance().addSprite((byte)type, facing, x, y);
            break;
         }
         case 80: {
            byte facing = this.getDirection();
            // A lifetime of -1 keeps effect 37 alive until stopFlute removes every effect of
            // that type.
            EffectManager.getInstance().spawnOn((byte)37, facing, this).setLife(-1);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Needs 6 power and form 1; for example, 6 power in form 2 gives false.
    */
   public boolean hasEnoughPower() {
      if (this.power.getValue() >= 6 && !this.isPoweredUp()) {
         return true;
      }

      return false;
   }

   public boolean isPoweredUp() {
      if (this.form == 2) {
         return true;
      }

      return false;
   }

   /**
    * Only a living unit in form 2 changes back to form 1.
    */
   public void powerDown() {
      if (!this.isAlive()) {
         return;
      }

      if (this.form == 1) {
         return;
      }

      this.changeForm((byte)1);
   }

   /**
    * Only a living unit in form 1 with power above 0 changes to form 2.
    */
   public void powerUp() {
      if (!this.isAlive()) {
         return;
      }

      if (this.form == 2) {
         return;
      }

      if (this.power.getValue() <= 0) {
         return;
      }

      this.changeForm((byte)2);
   }

   /**
    * Keeps position, facing and a compatible action across the swap: ladder actions 61 to 63
    * become 66, and combo steps 6, 41 and 42 become standing. Position is reapplied after setForm
    * and the state change, and skills are rebound for the new form. transformInvincibility starts
    * a delay, and isSolid treats the unit as not hittable while that delay runs.
    */
   private void changeForm(byte newForm) {
      int x = this.getPosX();
      int y = this.getPosY();
      byte action = this.getAction();
      byte facing = this.getDirection();
      if (action != 63 && action != 62 && action != 61) {
         if (action == 6 || action == 41 || action == 42) {
            action = 1;
         }
      } else {
         action = 66;
      }

      this.setForm(newForm, true);
      this.changeState(action, facing);
      this.applyPos(x, y);
      this.updateWeaponSkills(this.form);
      BattleHud.getInstance().layoutHud();
      this.startDelay(this.monsterDef.transformInvincibility);
   }

   public void setForm(byte form, boolean reload) {
      // items is indexed from 0 while form numbers start at 1, so form 1 uses items[0]. Only form
      // 1 selects the form 1 table; any other value selects the form 2 one.
      this.monsterDef = GameData.getInstance().playerTypes[form - 1];
      this.form = form;
      if (form == 1) {
         this.formGauge.setValue(0);
         useFormOneAnims();
      } else {
         this.formGauge.setValue(1);
         useFormTwoAnims();
      }

      // Reload swaps the player images, the view and the sprite cache for the new form.
      if (reload) {
         GameData.getInstance().release(true, false);
         GameData.getInstance().loadPlayerImages(form);
         GameData.getInstance().initPlayerView();
         SpriteCache.load(this.form);
      }
   }

   /**
    * Each of three weapons gets its form 1 or form 2 skill; other weapons get the shot type looked
    * up with id 0.
    */
   private void updateWeaponSkills(byte form) {
      for (int i = 0; i < this.links.size(); i++) {
         Weapon link = (Weapon)this.links.elementAt(i);
         int id = link.getId();
         int effectId = 0;
         if (id == SaveSlot.shiTouKeyHash) {
            if (form == 2) {
               effectId = SkillConfig.shiTou2Hash;
            } else {
               effectId = SkillConfig.shiTou1Hash;
            }
         } else if (id == SaveSlot.riShiKeyHash) {
            if (form == 2) {
               effectId = SkillConfig.riShi2Hash;
            } else {
               effectId = SkillConfig.riShi1Hash;
            }
         } else if (id == SaveSlot.yuQiangKeyHash) {
            if (form == 2) {
               effectId = SkillConfig.yuQiang2Hash;
            } else {
               effectId = SkillConfig.yuQiang1Hash;
            }
         }

         link.setSkill(GameData.getInstance().findShotType(effectId));
      }
   }

   /**
    * Static, so it changes the slots for every BattleUnit at once; setForm calls it, and
    * applyState reads the result.
    */
   public static void useFormOneAnims() {
      idleAnim = 0;
      idleLongAnim = 32;
      recoverAnim = 0;
      walkAnim = 1;
      combo1Anim = 10;
      combo2Anim = 11;
      combo3Anim = 12;
      combo4Anim = 20;
      combo5Anim = 8;
      combo6Anim = 12;
      blastAnim = 21;
      ladderEnterAnim = 27;
      ladderIdleAnim = 25;
      spareAnim = 28;
      crouchAnim = 29;
      crouchAttackAnim = 31;
      doubleLandAnim = 26;
      jumpAnim = 2;
      fallAnim = 3;
      airAttackAnim = 20;
      dashStartAnim = 5;
      runAnim = 6;
      brakeAnim = 7;
      runBrakeAnim = 7;
      rollAnim = 8;
      leapAnim = 26;
      highJumpAnim = 2;
      highFallAnim = 3;
      highLandAnim = 26;
      hurtAnim = 4;
      dieAnim = 9;
      deadAnim = 9;
      switchAnim = 16;
      stunAnim = 17;
      useAnim = 18;
      crouchUseAnim = 30;
      airUseAnim = 21;
      grabAnim = 23;
      throwAnim = 24;
      throwEndAnim = 13;
      chargeAnim = 19;
   }

   /**
    * Form 2 slots differ in the long idle, combo steps 4 to 6, ladder, crouch, crouch attack,
    * landing, leap and grab animations.
    */
   public static void useFormTwoAnims() {
      idleAnim = 0;
      idleLongAnim = 0;
      recoverAnim = 0;
      walkAnim = 1;
      combo1Anim = 10;
      combo2Anim = 11;
      combo3Anim = 12;
      combo4Anim = 31;
      combo5Anim = 32;
      combo6Anim = 33;
      blastAnim = 21;
      ladderEnterAnim = 25;
      ladderIdleAnim = 26;
      spareAnim = 26;
      crouchAnim = 28;
      crouchAttackAnim = 29;
      doubleLandAnim = 27;
      jumpAnim = 2;
      fallAnim = 3;
      airAttackAnim = 20;
      dashStartAnim = 5;
      runAnim = 6;
      brakeAnim = 7;
      runBrakeAnim = 7;
      rollAnim = 8;
      leapAnim = 27;
      highJumpAnim = 2;
      highFallAnim = 3;
      highLandAnim = 27;
      hurtAnim = 4;
      dieAnim = 9;
      deadAnim = 9;
      switchAnim = 16;
      stunAnim = 17;
      useAnim = 18;
      crouchUseAnim = 30;
      airUseAnim = 21;
      grabAnim = 22;
      throwAnim = 24;
      throwEndAnim = 13;
      chargeAnim = 19;
   }

   /**
    * currentWeapon must be one of the listed weapons for restoreState's indexOfLink to find it.
    */
   public static GameState createDefaultState() {
      MonsterDef def = GameData.getInstance().playerTypes[0];
      GameState state = new GameState();
      state.x = 1;
      state.y = 1;
      state.maxHealth = def.startHealth;
      state.health = def.startHealth;
      state.power = 0;
      state.score = 0;
      state.form = 1;
      state.weapons = new int[3];
      state.weapons[0] = SaveSlot.quanTouKeyHash;
      state.weapons[1] = SaveSlot.riShiKeyHash;
      state.weapons[2] = SaveSlot.diZiKeyHash;
      state.currentWeapon = SaveSlot.quanTouKeyHash;
      state.queuedId = 0;
      return state;
   }

   /**
    * This mirrors restoreState: weapons are kept in list order. A link must be selected, since
    * currentLinkId reads the current index.
    */
   public GameState snapshotState() {
      // x and y hold the world and stage ids here, not a position.
      GameController controller = GameController.getInstance();
      GameState state = new GameState();
      state.y = controller.stageId;
      state.x = controller.worldId;
      state.maxHealth = this.health.getMax();
      state.health = this.health.getValue();
      state.power = this.power.getValue();
      state.score = this.score.getValue();
      state.form = this.form;
      int count = this.links.size();
      state.weapons = new int[count];

      for (int i = 0; i < count; i++) {
         state.weapons[i] = this.linkIdAt(i);
      }

      state.currentWeapon = this.currentLinkId();
      state.queuedId = this.queuedId;
      return state;
   }
}
