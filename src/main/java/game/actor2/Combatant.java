/*
 * Combatant is an enemy actor that reads its speed, unit type, spawn offset and facing from a
 * stream, then on resetTimers picks one of three handler sets by definition.template.moveKind to
 * place itself, size its detection boxes and equip a weapon. While visible, each update advances
 * the animation, runs that kind's action switch and, in most actions, ends with endFrame, which
 * links to the player, checks hazards and counts down both cooldowns. Walking and hopping units
 * move from phase 1 (patrol) to phase 2 (engage) once they see the player, while flying units also
 * need the player in cast range. Becoming hidden reports once to the Sequencer that spawned the
 * unit, and resetTimers rearms that report.
 */
package game.actor2;

import app.core.ArrayUtil;
import app.core.MathUtil;
import app.core.Rect;
import game.EffectManager;
import game.GameController;
import game.GameData;
import game.Game;
import game.data.DropDef;
import game.data.UnitDef;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy whose behaviour is chosen by definition.template.moveKind: 1 walks, 2 hops and 3 flies, each
 * with its own handlers.
 */
public class Combatant extends MobileActor {
	/**
	 * Spawn position from load; setCellPos receives it unless definition.pixelPosition is set, in
	 * which case it is used directly as pixel coordinates.
	 */
	private short offsetX;
	private short offsetY;
	private byte startFacing;

	/**
	 * Patrol X bounds written by saveSpan, with savedY holding the Y at that moment so
	 * engageTarget can rebase the range after the unit has changed height.
	 */
	private short minLimit;
	private short maxLimit;
	private short savedY;
	/**
	 * 1 while patrolling or watching, 2 while engaging the player.
	 */
	protected byte phase;

	/**
	 * Assigned by Sequencer.spawnNext right after the spawn, so it stays null for units not
	 * spawned by a sequencer; stepped limits the report to one per resetTimers.
	 */
	private Sequencer sequencer;
	private boolean stepped;
	public UnitDef definition;

	public short unitType;
	/**
	 * Frame counters for melee and cast; endFrame decrements them toward 0, and they are refilled
	 * from definition when an attack starts or phase 2 begins.
	 */
	private short cooldown;
	private short skillCooldown;
	/**
	 * Set only when chooseAttack commits to action 12 with the player inside meleeBox; the
	 * matching hit then stuns through landStunningHit.
	 */
	private boolean pendingAttack;

	/**
	 * Each Box holds offsets taken from definition, and the matching Area is a scratch rect that
	 * copySpan fills from it before each overlap test with the player.
	 */
	private Rect sightBox;
	private Rect sightArea;
	private Rect castBox;
	private Rect castArea;

	private Rect meleeBox;
	private Rect meleeArea;

	/**
	 * Remaining stun frames; a value of 0 or less counts as unstunned.
	 */
	private short stun;

	public void setSequencer(Sequencer sequencer) {
		this.sequencer = sequencer;
	}

	/**
	 * Only hiding reports to the sequencer; showing the unit again does not.
	 */
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);

		if (hidden) {
			notifySequencerOnce();
		}
	}

	//local methods
	
	private void notifySequencerOnce() {
		// Reports to the sequencer only once per turn; resetTimers clears stepped. In the
		// constructor sequencer is still null, so only stepped is set.
		if (!stepped) {
			if (sequencer != null) {
				sequencer.tick();
			}

			stepped = true;
		}
	}

	public Combatant() {
		category = 2;
		setHidden(true);

		// The six rects are allocated once and refilled on every check, so the detection tests
		// allocate nothing per frame.
		sightArea = new Rect();
		sightBox = new Rect();
		castArea = new Rect();
		castBox = new Rect();
		meleeArea = new Rect();
		meleeBox = new Rect();
	}

	/**
	 * Reads speed, unitType, offsetX and offsetY as shorts and then startFacing as a byte, so the
	 * stream must use exactly this order; definition is not set here and must be assigned before
	 * resetTimers.
	 */
	public void load(DataInputStream stream) throws IOException {
		speed = stream.readShort();
		unitType = stream.readShort();
		offsetX = stream.readShort();
		offsetY = stream.readShort();
		startFacing = stream.readByte();
	}

	/**
	 * Makes the unit visible and clears stepped so its next hide reports again; health max is set
	 * before the start method runs, since each start method calls health.reset.
	 */
	public void resetTimers() {
		setHidden(false);
		stepped = false;

		short rowIndex = definition.health;
		health.setMax(rowIndex);

		// A moveKind outside 1 to 3 leaves the unit unplaced, and applyState and update then do
		// nothing for it either.
		switch (definition.template.moveKind) {
		case 1:
			startWalking();
			break;
		case 2:
			startHopping();
			break;
		case 3:
			startFlying();
			break;
		}

		resetFlags();
	}

	protected void applyState(byte action, byte facing) {
		switch (definition.template.moveKind) {
		case 1:
			applyWalkingAnim(action, facing);
			break;
		case 2:
			applyHoppingAnim(action, facing);
			break;
		case 3:
			applyFlyingAnim(action, facing);
			break;
		}
	}

	/**
	 * Hidden units skip everything, including endFrame, so their cooldowns and stun pause while
	 * hidden.
	 */
	public void update() {
		if (isHidden()) {
			return;
		}

		advanceFrame();
		setResetPending(false);

		switch (definition.template.moveKind) {
		case 1:
			updateWalking();
			break;
		case 2:
			updateHopping();
			break;
		case 3:
			updateFlying();
			break;
		}

		// The view advances only when no handler set the reset flag during this update.
		if (!isResetPending()) {
			view.nextFrame();
		}
	}

	/**
	 * Actions 1 to 7 use slots 0 to 6, 12 uses slot 7, 14 slot 8, 13 slot 9, and 15 and 16 slots
	 * 10 and 11; any other action keeps the current slot, and the sprite is mirrored when facing
	 * right.
	 */
	protected void applyWalkingAnim(byte action, byte facing) {
		switch (action) {
		case 1:
			view.setSlot(definition.template.actionSlots[0]);
			break;
		case 2:
			view.setSlot(definition.template.actionSlots[1]);
			break;
		case 3:
			view.setSlot(definition.template.actionSlots[2]);
			break;
		case 4:
			view.setSlot(definition.template.actionSlots[3]);
			break;
		case 5:
			view.setSlot(definition.template.actionSlots[4]);
			break;
		case 6:
			view.setSlot(definition.template.actionSlots[5]);
			break;
		case 7:
			view.setSlot(definition.template.actionSlots[6]);
			break;
		case 12:
			view.setSlot(definition.template.actionSlots[7]);
			break;
		case 13:
			view.setSlot(definition.template.actionSlots[9]);
			break;
		case 14:
			view.setSlot(definition.template.actionSlots[8]);
			break;
		case 15:
			view.setSlot(definition.template.actionSlots[10]);
			break;
		case 16:
			view.setSlot(definition.template.actionSlots[11]);
			break;
		}

		mirrorWhenFacingRight(facing);
	}

	/**
	 * Action 7 returns before the mode handling and endFrame, so a dying unit no longer runs
	 * hazard checks or cooldowns.
	 */
	private void updateWalking() {
		// A solid unit counts its stun down here whatever its action is.
		if (definition.solid && !isUnstunned()) {
			clearStun();
		}

		switch (getAction()) {
		case 1:
			tryAct((byte) 3);
			break;
		case 2:
		case 3:
			switch (phase) {
			case 1:
				updatePatrol();
				break;
			case 2:
				engageTarget();
				break;
			}
			break;
		case 4:
			checkHitFrame((byte) 2);
			break;
		case 5:
			checkThrowFrame((byte) 2);
			break;
		case 6:
			playDirectional((byte) 2, (byte) 7);
			break;
		case 7:
			handleDefeat(0);
			return;
		case 12:
			checkHitFrame((byte) 2);
			break;
		case 13:
			clearStun();
			break;
		case 14:
			chooseAttack();
			break;
		}

		switch (this.getMode()) {
		case 1:
			postUpdate();
			break;
		case 2:
			handleFall();
			break;
		}

		endFrame();
	}

	/**
	 * Reached from action 14, which takeHit enters when a solid unit blocks a hit.
	 */
	private void chooseAttack() {
		if (definition.template.id == DropDef.shenNvHash) {
			tryAct((byte) 2);
			return;
		}

		// Action 12 needs the actor unstunned with the target in meleeBox; otherwise it falls back
		// to 3. pendingAttack is used up by landStunningHit.
		int action = ArrayUtil.randomInt(100) < 50 ? 12 : 3;

		if (action == 12) {
			if (isUnstunned() && hitsTarget()) {
				pendingAttack = true;
			} else {
				action = 3;
				pendingAttack = false;
			}
		}

		tryAct((byte) action);
	}

	/**
	 * Sends the unit into the death action when it falls near the bottom of the map, for example
	 * map height 240 and Y 224 gives 224 + 16 >= 240, or when a live unit's getBodyStep(24) is 8
	 * or 16.
	 */
	protected void checkHazards() {
		if (getPosY() + 16 >= Mover.terrain.getMapHeight()) {
			switchAction((byte) 7);
		} else {
			if (isSolid()) {
				int step = getBodyStep(24);

				switch (step) {
				case 8:
				case 16:
					switchAction((byte) 7);
					break;
				}
			}
		}
	}

	/**
	 * Hopping units have no melee branch and pick their weapon by quadrant before casting. When
	 * the player is in cast range but the skill is still cooling, castable stays true, so the unit
	 * idles in action 2 instead of moving. Losing the target returns to patrol without recentring
	 * the patrol range.
	 */
	private void engageTargetHopping() {
		switch (getAction()) {
		case 2:
		case 3:
			if (hasTarget()) {
				turnAwayFrom(GameData.getInstance().player);
				boolean castable = false;

				if (definition.canCast && inCastRange()) {
					castable = true;
					if (skillReady()) {
						int weaponId = quadrantWeaponId();
						if (weaponId != 0) {
							equipWeapon(weaponId);
						}
						startSkillCooldown();
						return;
					}
				}

				if (castable == false && definition.chaseSpeed > 0) {
					moveOrWait((byte) 3);
					break;
				}

				switchAction((byte) 2);
			} else {
				phase = 1;
			}

			break;
		}
	}

	private int quadrantWeaponId() {
		Mover player = GameData.getInstance().player;

		int ownX = this.getCurrentSpan().getCenterX();
		int ownY = this.getCurrentSpan().getCenterY();
		int otherX = player.getCurrentSpan().getCenterX();
		int otherY = player.getCurrentSpan().getCenterY();

		// quadrantOf is taken as 1-based; weaponIds needs an entry for every value it returns, and an
		// entry of 0 means no weapon.
		return definition.weaponIds[this.quadrantOf(ownX, ownY, otherX, otherY) - 1];
	}

	/**
	 * Melee takes priority: when the player is inside meleeBox the cast branch is not checked at
	 * all. If the chosen attack is still cooling, the unit idles in action 2 rather than closing
	 * in, and it chases only when neither attack is in range.
	 */
	private void engageTarget() {
		switch (getAction()) {
		case 2:
		case 3:
			if (hasTarget()) {
				turnAwayFrom(GameData.getInstance().player);
				boolean attackFlag = false;
				boolean skillFlag = false;

				if (definition.canMelee && hitsTarget()) {
					attackFlag = true;
					if (cooldownReady()) {
						startCooldown();
						return;
					}
				} else if (definition.canCast && inCastRange()) {
					skillFlag = true;
					if (skillReady()) {
						startSkillCooldown();
						return;
					}
				}

				if ((attackFlag == false) && (skillFlag == false) && definition.chaseSpeed > 0) {
					chaseTarget((byte) 3);
					break;
				}

				switchAction((byte) 2);
			} else {
				// Recentres the patrol range only when the unit ended the chase at another height;
				// otherwise it keeps the old limits.
				if (getPosY() != savedY) {
					saveSpan();
				}

				phase = 1;
			}

			break;
		}
	}

	/**
	 * Action 2 is idle: after three full loops of the animation (frame counter at least frame
	 * count × 3) the unit turns, switches to action 3 and takes one step. In action 3 it stops at
	 * the patrol limits, for example facing 4 at X 140 with maxLimit 140, or when canPass is true
	 * or tryMoveX returns true. With no patrolSpeed it stays in action 2.
	 */
	private void updatePatrol() {
		byte action = getAction();
		byte dir = this.getDirection();
		boolean patrolling = true;

		switch (action) {
		case 2:
			if (definition.patrolSpeed > 0) {
				if (getFrameCounter() >= view.getFrameCount() * 3) {
					this.setActionDirection((byte) 3, Mover.oppositeDir(dir));
					tryMoveX(Mover.scaleByDir(definition.patrolSpeed, this.getDirection()), 1);
				}
			}
			break;
		case 3:
			if (definition.patrolSpeed > 0) {
				int moveDist = Mover.scaleByDir(definition.patrolSpeed, dir);

				if ((dir == 4 && getPosX() >= maxLimit) || (dir == 3 && getPosX() <= minLimit)) {
					switchAction((byte) 2);
					break;
				}

				if (canPass(moveDist)) {
					switchAction((byte) 2);
					break;
				}

				if (tryMoveX(moveDist, 1)) {
					switchAction((byte) 2);
				}

				break;
			}

			switchAction((byte) 2);
			break;
		default:
			patrolling = false;
			break;
		}

		// Target checks run only in actions 2 and 3; entering phase 2 refills both cooldowns, so
		// the first attack waits a full cooldown.
		if (patrolling && this.hasTarget()) {
			phase = 2;
			skillCooldown = definition.skillCooldown;
			cooldown = definition.attackCooldown;
		}
	}

	// called by: updateFlying
	private void watchForTarget() {
		boolean hasTargetNow = this.hasTarget();
		boolean inRange = inCastRange();

		if (hasTargetNow && inRange) {
			phase = 2;
			skillCooldown = definition.skillCooldown;
		}
	}

	// called by: updateFlying
	private void castAtTarget() {
		if (this.hasTarget()) {
			turnAwayFrom(GameData.getInstance().player);

			if (definition.canCast && inCastRange()) {
				if (skillReady()) {
					int weaponId = quadrantWeaponId();
					if (weaponId != 0) {
						equipWeapon(weaponId);
					}
					startSkillCooldown();
				}
			}
		} else {
			phase = 1;
		}
	}

	/**
	 * Solid units try to stun for definition.stunTime before any slide is applied.
	 */
	public void slideWith(byte dir, int distance, int slideSpeed) {
		if (definition.solid) {
			this.tryStun(definition.stunTime);
		}

		// moveKind 3 actors can be stunned but are never slid.
		if (definition.template.moveKind != 3) {
			super.slideWith(dir, distance, slideSpeed);
		}
	}

	/**
	 * A solid unit that can be stunned ignores the damage; it spawns an effect and enters action
	 * 14, where chooseAttack picks a counterattack.
	 */
	public void takeHit(int damage) {
		if (definition.solid && canStun()) {
			EffectManager.getInstance().addSprite((byte) 9, this.getDirection(), this.getPosX(), this.getPosY());
			this.switchAction((byte) 14);
			return;
		}

		this.receiveHit(damage, true);
	}

	/**
	 * While stunned, only the hurt animation is applied through applyState, so the action stays
	 * unchanged and the stun countdown keeps running. At zero health the unit enters action 7,
	 * which hides it after the death animation.
	 */
	public void receiveHit(int damage, boolean criticalHit) {
		if (damage <= 0) {
			return;
		}

		health.subtract(damage);

		if (health.getValue() > 0) {
			if (!isUnstunned()) {
				this.applyState((byte) 6, getDirection());
			} else {
				this.switchAction((byte) 6);
			}

		} else {
			EffectManager.getInstance().addDamageEffect(this);
			this.switchAction((byte) 7);
		}
	}

	public boolean showsDamage(int damage) {
		// Strictly greater: damage equal to dropC is rejected.
		if (damage - definition.template.damageThreshold > 0) {
			return true;
		}

		return false;
	}

	// local methods

	private void startWalking() {
		health.reset();

		setBodyFromCell(definition.template.bodyFrame);
		setCastBox();
		setSightBox();
		setMeleeBox();

		setActionDirection((byte) 2, startFacing);

		if (!definition.pixelPosition) {
			this.setCellPos(offsetX, offsetY);
		} else {
			setPosXY(offsetX, offsetY);
		}

		// Must follow the positioning so the patrol range is centred on the spawn point.
		saveSpan();
		phase = 1;
		setMode((byte) 1);

		if (definition.weaponIds[0] != 0) {
			this.equipWeapon(definition.weaponIds[0]);
		}
	}

	private void startHopping() {
		health.reset();
		setBodyFromCell(definition.template.bodyFrame);
		setSightBox();
		setCastBox();
		setActionDirection((byte) 2, startFacing);

		if (!definition.pixelPosition) {
			this.setCellPos(offsetX, offsetY);
		} else {
			setPosXY(offsetX, offsetY);
		}

		saveSpan();
		phase = 1;
		setMode((byte) 1);

		if (definition.weaponIds.length > 0) {
			int weaponId = 0;

			// Uses the first nonzero weaponIds entry; when all are 0, equipWeapon receives 0.
			for(int index = 0; index < definition.weaponIds.length; index++) {
				weaponId = definition.weaponIds[index];

				if (weaponId != 0) {
					break;
				}
			}

			this.equipWeapon(weaponId);
		}
	}

	private void saveSpan() {
		// The patrol range is ±patrolRange around the current X: X 100 with patrolRange 40 gives 60..140.
		minLimit = (short) (this.getPosX() - definition.patrolRange);
		maxLimit = (short) (this.getPosX() + definition.patrolRange);
		savedY = (short) getPosY();
	}

	/**
	 * The box's X offset is -sightBehind and its width sightBehind + sightAhead, for example 30
	 * and 80 give offset -30 and width 110; castBox and meleeBox use castWidth or meleeWidth as
	 * both the negative X offset and the width.
	 */
	private void setSightBox() {
		sightBox.setRect(-definition.sightBehind, -definition.boxAbove, definition.sightBehind + definition.sightAhead, definition.boxAbove + definition.boxBelow);
	}

	private void setCastBox() {
		castBox.setRect(-definition.castWidth, -definition.boxAbove, definition.castWidth, definition.boxAbove + definition.boxBelow);
	}

	private void setMeleeBox() {
		meleeBox.setRect(-definition.meleeWidth, -definition.boxAbove, definition.meleeWidth, definition.boxAbove + definition.boxBelow);
	}

	/**
	 * A dead player is never a target; lit units see the player anywhere while they are on screen,
	 * and others need the player inside sightArea.
	 */
	private boolean hasTarget() {
		MobileActor player = GameData.getInstance().player;

		if (player.isAlive()) {
			if (definition.lit && isOnScreen()) {
				return true;
			}

			this.copySpan(sightArea, sightBox);

			return isOverlapping(player, sightArea);
		}

		return false;
	}

	private boolean hitsTarget() {
		BattleUnit player = GameData.getInstance().player;
		this.copySpan(meleeArea, meleeBox);

		return isOverlapping(player, meleeArea);
	}

	/**
	 * Tinted units count as in range whenever they are on screen; this check does not look at
	 * whether the player is alive.
	 */
	private boolean inCastRange() {
		if (definition.tinted && isOnScreen()) {
			return true;
		}

		BattleUnit player = GameData.getInstance().player;
		this.copySpan(castArea, castBox);

		return isOverlapping(player, castArea);
	}

	private boolean cooldownReady() {
		if (cooldown == 0) {
			return true;
		}

		return false;
	}

	private void tickCooldown() {
		if (cooldown > 0) {
			cooldown--;
		}
	}

	private void startCooldown() {
		cooldown = definition.attackCooldown;
		switchAction((byte) 4);
	}

	/**
	 * One frame before hitFrame, shotType 4 adds a sprite 25 pixels to the side, for example X 100
	 * facing 3 gives 75 and otherwise 125. On hitFrame the player takes meleeDamage if frame
	 * bounds 0 overlap it, and is then pushed. tryAct runs on every frame of the attack.
	 */
	private void checkHitFrame(byte nextAction) {
		if (view.getFrame() == definition.template.hitFrame - 1 && definition.shotType == 4) {
			int x = this.getPosX();
			int spriteX = getDirection() == 3 ? x - 25 : x + 25;

			EffectManager.getInstance().addSprite((byte) 8, this.getDirection(), spriteX, this.getPosY());
		}

		if (view.getFrame() == definition.template.hitFrame) {
			BattleUnit player = GameData.getInstance().player;

			if (player.isSolid()) {
				if (Mover.hitIfOverlapping(player, view.getFrameBounds(0), definition.meleeDamage)) {
					if (definition.solid && pendingAttack) {
						this.landStunningHit();
					}

					this.pushOther(player, definition.template.hitPush, true);
				}
			}
		}

		this.tryAct(nextAction);
	}

	private boolean skillReady() {
		if (skillCooldown == 0) {
			return true;
		}

		return false;
	}

	private void tickSkillCooldown() {
		if (skillCooldown > 0) {
			skillCooldown--;
		}
	}

	private void startSkillCooldown() {
		skillCooldown = definition.skillCooldown;
		switchAction((byte) 5);
	}

	/**
	 * The shot is issued exactly once, on fireFrame, at the template's fire offsets.
	 */
	private void checkThrowFrame(byte nextAction) {
		if (view.getFrame() == definition.template.fireFrame) {
			this.notifyMove(definition.template.fireOffsetX, definition.template.fireOffsetY, (byte) 4);
		}

		tryAct(nextAction);
	}

	private void landStunningHit() {
		pendingAttack = false;
		this.stunTargetIfLevel();
		GameController.getInstance().shakeScreen(1, false);
	}

	private void stunTargetIfLevel() {
		BattleUnit player = GameData.getInstance().player;
		// For example, Y 200 against a player at 203 gives a difference of 3, which is close
		// enough.
		int diff = MathUtil.abs(getPosY() - player.getPosY());
		byte mode = player.getMode();

		// The target is stunned only when it is within 5 units vertically and in mode 1.
		if (diff <= 5 && mode == 1) {
			player.startStun();
		}
	}

	/**
	 * Stops in action 2 when canPass or tryMoveX is true, and otherwise falls back to the given
	 * action.
	 */
	public void chaseTarget(byte fallbackAction) {
		byte dir = this.getDirection();
		int moveDist = Mover.scaleByDir(definition.chaseSpeed, dir);

		if (canPass(moveDist)) {
			switchAction((byte) 2);
		} else {
			if (tryMoveX(moveDist, 1)) {
				switchAction((byte) 2);
			} else {
				switchAction(fallbackAction);
			}
		}
	}

	//local methods
	private void handleDefeat(int ignored) {
		if (view.isLastFrame()) {
			setHidden(true);
			Game.getInstance().fireTrigger(definition.defeatTrigger);
			this.spawnPickup(definition.dropTableId, 0, false, true);
		}
	}

	public boolean isSolid() {
		boolean solid = false;

		if (this.isAlive()) {
			solid = true;
		}

		return solid;
	}

	/**
	 * Action 1 makes the first walking or hopping update call tryAct(3), and saveSpan centres
	 * patrol on the current position.
	 */
	public void beginAction() {
		switchAction((byte) 1);
		EffectManager.getInstance().addHitEffect(this);
		saveSpan();
		recalcOnScreen();
	}

	/**
	 * Mode 2: applies gravity and movement, with handleAirborne taking 15, 16 and 2 as its
	 * actions.
	 */
	private void handleFall() {
		setGravity(Mover.gravity, Mover.maxFallSpeed);
		advanceToward();
		handleAirborne((byte) 15, (byte) 16, (byte) 2);
	}

	/**
	 * When not blocked ahead the unit stops, and action 6 or 7 is switched to action 6.
	 */
	protected void postUpdate() {
		if (isBlockedAhead()) {

		} else {
			stopMoving();

			if (isKnockState(getAction())) {
				switchAction((byte) 6);
			}
		}
	}

	protected boolean isKnockState(byte action) {
		if (action == 6||
			action == 7)
		{
			return true;
		}
		
		return false;
	}

	private void applyHoppingAnim(byte action, byte facing) {
		switch (action) {
		case 1:
			view.setSlot(definition.template.actionSlots[0]);
			break;
		case 2:
			view.setSlot(definition.template.actionSlots[1]);
			break;
		case 3:
			view.setSlot(definition.template.actionSlots[2]);
			break;
		case 4:
			view.setSlot(definition.template.actionSlots[3]);
			break;
		case 5:
			view.setSlot(definition.template.actionSlots[4]);
			break;
		case 6:
			view.setSlot(definition.template.actionSlots[5]);
			break;
		case 7:
			view.setSlot(definition.template.actionSlots[6]);
			break;
		}

		mirrorWhenFacingRight(facing);
	}

	/**
	 * Unlike walking and flying, hopping has no stun countdown and no mode handling; actions 2 and
	 * 3 end the frame right after the phase handler.
	 */
	private void updateHopping() {
		switch (getAction()) {
		case 1:
			tryAct((byte) 3);
			break;
		case 2:
		case 3:
			switch(phase) {
			case 1:
				updatePatrol();
				endFrame();
				return;
			case 2:
				engageTargetHopping();
				endFrame();
				return;
			}

			endFrame();
			return;
		case 4:
			checkHitFrame((byte) 2);
			break;
		case 5:
			checkThrowFrame((byte) 2);
			break;
		case 6:
			playDirectional((byte) 2, (byte) 7);
			break;
		case 7:
			handleDefeat(0);
			return;
		}

		endFrame();
	}

	/**
	 * Unlike chaseTarget there is no canPass check, so only tryMoveX decides between idling and
	 * the fallback.
	 */
	private void moveOrWait(byte fallbackAction) {
		byte dir = this.getDirection();

		if (tryMoveX(Mover.scaleByDir(definition.chaseSpeed, dir), 1)) {
			switchAction((byte) 2);
		} else {
			switchAction(fallbackAction);
		}
	}

	/**
	 * No saveSpan or melee box here, so patrol limits stay unset for flying units.
	 */
	private void startFlying() {
		health.reset();
		setBodyFromCell(definition.template.bodyFrame);
		setSightBox();
		setCastBox();
		setActionDirection((byte) 2, startFacing);

		if (!definition.pixelPosition) {
			this.setCellPos(offsetX, offsetY);
		} else {
			setPosXY(offsetX, offsetY);
		}

		phase = 1;
		setMode((byte) 1);

		if (definition.weaponIds.length > 0) {
			int weaponId = 0;

			for (int index=0; index < definition.weaponIds.length; index++) {
				weaponId = definition.weaponIds[index];

				if (weaponId != 0) {
					break;
				}
			}

			equipWeapon(weaponId);
		}
	}

	/**
	 * Flying units have no slot for actions 1 and 3, and their sprite mirrors when facing left,
	 * the opposite of the other two kinds.
	 */
	private void applyFlyingAnim(byte action, byte facing) {
		switch (action) {
		case 2:
			view.setSlot(definition.template.actionSlots[0]);
			break;
		case 4:
			view.setSlot(definition.template.actionSlots[1]);
			break;
		case 5:
			view.setSlot(definition.template.actionSlots[2]);
			break;
		case 6:
			view.setSlot(definition.template.actionSlots[5]);
			break;
		case 7:
			view.setSlot(definition.template.actionSlots[6]);
			break;
		case 13:
			view.setSlot(definition.template.actionSlots[4]);
			break;
		case 14:
			view.setSlot(definition.template.actionSlots[3]);
			break;
		}

		mirrorWhenFacingLeft(facing);
	}

	private void updateFlying() {
		if (definition.solid && !isUnstunned()) {
			clearStun();
		}

		switch (getAction()) {
		case 2:
			switch (phase) {
			case 1:
				watchForTarget();
				break;
			case 2:
				castAtTarget();
				break;
			}
			break;
		case 4:
			checkHitFrame((byte) 2);
			break;
		case 5:
			checkThrowFrame((byte) 2);
			break;
		case 6:
			// Hurt action 6 goes straight to tryAct(2) instead of playDirectional.
			tryAct((byte) 2);
			break;
		case 7:
			handleDefeat(0);
			return;
		case 13:
			clearStun();
			break;
		case 14:
			chooseAttack();
			break;
		}

		switch (getMode()) {
		case 1:
			postUpdate();
			break;
		case 2:
			handleFall();
			break;
		}

		endFrame();
	}

	// local methods

	private void endFrame() {
		joinActor(GameData.getInstance().player, (short) 1, (short) 5);
		this.checkHazards();
		this.tickCooldown();
		this.tickSkillCooldown();
	}

	/**
	 * Succeeds only when canStun holds, so a unit already stunned or in action 13 keeps its
	 * current stun.
	 */
	public void tryStun(short time) {
		if (this.canStun()) {
			setStun(time);
			switchAction((byte) 13);
		}
	}

	public boolean canStun() {
		if (this.isAlive() &&
			this.getAction() != 13 &&
			this.isUnstunned()) {
			return true;
		}

		return false;
	}

	private void setStun(short stun) {
		this.stun = stun;
	}

	private void resetStun() {
		this.stun = 0;
	}

	private boolean isUnstunned() {
		if (this.stun <= 0) {
			return true;
		}

		return false;
	}

	//local methods
	private void clearStun() {
		decelerate();

		if (stun > 0) {
			stun--;
			if (isUnstunned() && isAlive()) {
				resetStun();
				switchAction((byte) 2);
			}
		}
	}

	/**
	 * Units of id shenNvHash never take knockback; others do only when showsDamage accepts the
	 * damage.
	 */
	public boolean takesKnockback(int damage) {
		if (definition.template.id == DropDef.shenNvHash) {
			return false;
		}

		if (!showsDamage(damage)) {
			return false;
		}

		return true;
	}
}
