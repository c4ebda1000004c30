package game;

import static game.StageFlowJobsTest.climbOntoTheLedge;
import static game.StageFlowJobsTest.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import java.util.Vector;

import org.junit.Test;

import game.actor2.BattleUnit;

/** The player's own jobs in stage 1-1 of the real GameMidlet, driven by key codes. */
public class PlayJobsTest {

    private static final int NUM7 = 55, NUM9 = 57, POUND = 35;

    /**
     * New game from the title into 1-1. A game left in play goes back to the title the way the
     * menu's main-menu entry does, which is quicker than a fresh start.
     */
    private static GameController play() {
        if (!destroyed && GameCanvas.getInstance() != null && GameCanvas.getInstance().getState() == 8) {
            onGameThread(new Runnable() {
                public void run() {
                    GameController.getInstance().resetGame();
                }
            });
            waitState(5);
        }
        return StageFlowJobsTest.play();
    }

    private static BattleUnit player() {
        return GameData.getInstance().player;
    }

    private static int value(String path) {
        return ((Number) get(player(), path)).intValue();
    }

    private static void waitAction(int action) {
        waitFor(player(), "action", new Byte((byte) action));
    }

    /** Taps attack (every 120 ms, under one 200 ms step) until the player's action is this one; false after 20 taps. */
    private static boolean attackUntil(int action) {
        for (int i = 0; i < 20; i++) {
            tap(FIRE);
            if (value("action") == action) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walksWhileHeldThenDashesRunsAndBrakes() {
        play();
        tap(LEFT);                                             // turn away from the story zone
        int x = player().getPosX();
        down(RIGHT);
        sleep(300);
        assertEquals(2, value("action"));                      // still walking on the held key
        up(RIGHT);
        assertTrue(player().getPosX() > x + 10);
        waitAction(1);
        tap(LEFT);
        down(LEFT);                                            // a second press within 6 frames dashes
        waitAction(15);                                        // and holding on runs
        up(LEFT);
        waitAction(17);                                        // letting go brakes
        waitAction(1);
    }

    @Test
    public void jumpsAndDoubleJumpsOnlyOnceThenLands() {
        play();
        tap(LEFT);
        tap(UP);
        waitFor(player(), "mode", new Byte((byte) 2));
        tap(UP);
        waitAction(77);
        assertEquals(2, value("jumpCount"));
        tap(UP);                                               // no third jump
        sleep(100);
        assertEquals(2, value("jumpCount"));
        assertTrue(value("action") != 11);
        waitFor(player(), "mode", new Byte((byte) 1));
        assertEquals(287, player().getPosY());
    }

    @Test
    public void crouchesAttacksCrouchedStandsUpAndAttacksInTheAir() {
        play();
        tap(LEFT);
        tap(DOWN);
        waitAction(9);
        tap(FIRE);
        waitAction(10);
        waitAction(9);                                         // the crouch attack ends crouched
        tap(UP);
        waitAction(1);
        tap(UP);
        tap(FIRE);
        waitAction(13);
    }

    @Test
    public void comboEndsAfterAMissAndAdvancesAfterAHitWithAttackQueued() {
        play();
        tap(LEFT);
        assertTrue(attackUntil(3));
        assertTrue(!attackUntil(4));                           // nothing to hit: no second step
        moveTo(16, 288);                                       // the wave of the gauge at tile 18
        boolean advanced = false;
        for (int i = 0; i < 5 && !advanced; i++) {
            Vector units = GameData.getInstance().units;
            for (int j = 0; j < units.size(); j++) {
                game.actor2.Mover unit = (game.actor2.Mover) units.elementAt(j);
                if (!unit.isHidden()) {
                    tap(unit.getPosX() < player().getPosX() ? LEFT : RIGHT);
                }
            }
            advanced = attackUntil(4);
        }
        assertTrue(advanced);
    }

    @Test
    public void weaponsCycleBothWaysAndWrap() {
        play();
        assertEquals(0, value("currentLink"));                 // fist, riShi, flute
        tap(NUM9);
        waitFor(player(), "currentLink", new Integer(1));
        tap(POUND);
        waitFor(player(), "currentLink", new Integer(0));
        tap(POUND);
        waitFor(player(), "currentLink", new Integer(2));      // before the first is the last
        tap(NUM9);
        waitFor(player(), "currentLink", new Integer(0));      // after the last is the first
    }

    @Test
    public void riShiIsThrownAtOnceAndThePickedUpStoneCharges() {
        play();
        tap(NUM9);
        waitFor(player(), "currentLink", new Integer(1));
        Vector shots = (Vector) get(GameController.getInstance(), "screenActors");
        tap(FIRE);
        waitAction(81);
        waitAction(1);
        boolean flying = false;
        for (int i = 0; i < shots.size(); i++) {
            flying |= !((game.actor2.GameScreen) shots.elementAt(i)).isIdle();
        }
        assertTrue(flying);
        moveTo(30, 288);                                       // the stone lies here
        waitFor(player(), "currentLink", new Integer(3));
        down(FIRE);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && player().chargedSkills.isEmpty(); ) {
            sleep(20);                                         // held to a full charge (the counter is 0 before it too)
        }
        assertEquals(new Integer(0), get(player(), "chargeCounter"));
        assertEquals(1, player().chargedSkills.size());
        up(FIRE);
        waitAction(1);
        assertEquals(0, player().chargedSkills.size());         // the charged shot went with the throw
    }

    @Test
    public void blastNeedsTwoPowerAndCostsTwo() {
        play();
        tap(LEFT);
        tap(POUND);
        sleep(100);
        assertTrue(value("action") != 7);
        onGameThread(new Runnable() {
            public void run() {
                player().setPower(6);
            }
        });
        tap(POUND);
        waitAction(7);
        assertEquals(4, player().power.getValue());
        waitAction(1);
    }

    @Test
    public void fluteHealsOneHealthAndGivesTwoPower() {
        play();
        tap(LEFT);
        tap(POUND);                                            // fist to the flute
        waitFor(player(), "currentLink", new Integer(2));
        onGameThread(new Runnable() {
            public void run() {
                player().health.setValue(5);
            }
        });
        tap(FIRE);
        waitAction(80);
        waitAction(1);
        assertEquals(6, player().health.getValue());
        assertEquals(2, player().power.getValue());
    }

    @Test
    public void transformsAtSixPowerWithSevenAndBackWhenPowerRunsOut() {
        GameController controller = play();
        tap(NUM7);                                             // no power: nothing
        sleep(100);
        assertEquals(StageFlowJobsTest.PLAY, get(controller, "state"));
        onGameThread(new Runnable() {
            public void run() {
                player().setPower(6);
            }
        });
        tap(NUM7);
        waitFor(controller, "state", new Byte((byte) 11));
        waitFor(controller, "state", StageFlowJobsTest.PLAY);
        assertEquals(2, player().form);
        onGameThread(new Runnable() {
            public void run() {
                player().setPower(1);
            }
        });
        waitFor(player(), "form", new Byte((byte) 1));         // drained to 0: the panels change back
        waitFor(controller, "state", StageFlowJobsTest.PLAY);
    }

    @Test
    public void picksUpCoinsTheStoneHealthPowerAndTheReviveItemAndTheHudFollows() {
        play();
        moveTo(11, 288);                                       // three coins of 10
        waitFor(player(), "score.value", new Integer(30));
        waitFor(BattleHud.getInstance(), "scoreBar.value", new Integer(30));
        final int[] stepping = new int[1];
        onGameThread(new Runnable() {
            public void run() {
                player().health.setValue(7);
                player().setPower(3);
                stepping[0] = ((Integer) get(BattleHud.tailPieces[2], "cursor.slot")).intValue();
            }
        });
        assertEquals(7, shown(BattleHud.headPieces));          // health in pieces of two
        assertEquals(3, shown(BattleHud.tailPieces));          // power
        assertEquals(1 + 2, stepping[0]);                      // the third power piece plays its step from 0 to 1
        waitFor(BattleHud.tailPieces[2], "cursor.slot", new Integer(1 + 1));   // then rests on 1
        moveTo(30, 288);
        waitFor(player(), "currentLink", new Integer(3));
        assertEquals(4, ((int[]) get(BattleHud.getInstance(), "keyTypes")).length);
        moveTo(31, 288);                                       // guoShi heals 1
        waitFor(player(), "health.value", new Integer(8));
        moveTo(32, 288);                                       // qianLiYao gives 1 power
        waitFor(player(), "power.value", new Integer(4));
        moveTo(33, 288);                                       // the revive item is kept
        waitFor(player(), "queuedId", new Integer(16));
        onGameThread(new Runnable() {
            public void run() {
                player().onHit(player().health.getValue());
            }
        });
        assertEquals(5, value("health.value"));             // spent at 0 health: 5 back
        assertEquals(0, value("queuedId"));
    }

    private static int shown(Object[] pieces) {
        int sum = 0;
        for (int i = 0; i < pieces.length; i++) {
            sum += ((Integer) get(pieces[i], "toIndex")).intValue();
        }
        return sum;
    }

    /** Whether the player's mini-map cell lies in the 48 x 48 mini-map view. */
    private static boolean onMiniMap(GameController controller) {
        int x = ((app.core.CoordMapper) get(controller, "unitGrid.xMapper")).map(player().getPosX());
        int y = ((app.core.CoordMapper) get(controller, "unitGrid.yMapper")).map(player().getPosY());
        int left = ((Integer) get(controller, "miniViewport.posX")).intValue();
        int top = ((Integer) get(controller, "miniViewport.posY")).intValue();
        return x >= left && x < left + 48 && y >= top && y < top + 48;
    }

    @Test
    public void miniMapFollowsThePlayerOffTheStoryStages() {
        final GameController controller = play();
        assertTrue(controller.isStoryStage());                 // 1-1 shows none
        onGameThread(new Runnable() {
            public void run() {
                controller.enterStageFromMenu(1, 2);
            }
        });
        waitFor(controller, "stageId", new Byte((byte) 2));
        waitFor(controller, "loadProgress", new Byte((byte) 100));
        tap(FIRE);
        waitFor(controller, "state", StageFlowJobsTest.PLAY);
        assertTrue(!controller.isStoryStage());
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {              // the player comes in by the door
            sleep(20);
            shown = player().getPosX() > 0 && onMiniMap(controller);
        }
        assertTrue(shown);
        assertTrue(((Integer) get(controller, "miniViewport.posY")).intValue() > 0);   // scrolled down to the floor
    }

    @Test
    public void anEnemyHitHurtsAndVibrates() {
        play();
        moveTo(17, 288);
        waitFor(player(), "action", new Byte((byte) 24));
        assertTrue(player().health.getValue() < 10);
        assertEquals(new Integer(500), vibrations.lastElement());
    }

    @Test
    public void climbsTheLadderUpOntoTheLedgeAndDownToTheFloor() {
        play();
        BattleUnit player = climbOntoTheLedge();
        assertEquals(568, player.getPosX());                   // held to the ladder's centre line
        down(DOWN);                                            // on the ladder's top: grabs it and climbs down
        waitFor(player, "mode", new Byte((byte) 6));
        waitFor(player, "mode", new Byte((byte) 1));           // steps off at its foot
        up(DOWN);
        assertEquals(287, player.getPosY());
    }

    @Test
    public void aClosedGateStopsThePlayerUntilTheSwitchRaisesIt() {
        play();
        moveTo(22, 287);                                       // at the switch, left of the gate at x 384-416
        down(RIGHT);
        sleep(1200);
        up(RIGHT);
        assertTrue(player().getPosX() + 10 < 384);
        down(LEFT);
        sleep(200);
        up(LEFT);
        waitAction(1);
        tap(FIRE);                                             // the switch raises the gate
        waitFor(Game.getInstance().findActorByType(8, 1), "posY", new Short((short) 224));
        down(RIGHT);
        sleep(1200);
        up(RIGHT);
        assertTrue(player().getPosX() > 416);
    }
}
