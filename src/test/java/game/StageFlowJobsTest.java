package game;

import static org.junit.Assert.assertEquals;
import static testutil.GameDriver.*;

import org.junit.Test;

/** Stage flow jobs of the real GameMidlet: in-game menu, shop, dialogs, game over, stage exits. */
public class StageFlowJobsTest {

    private static final Byte PLAY = new Byte((byte) 2);

    /** New game from the title, through 1-1's loading screen, into play. */
    static GameController play() {
        title();
        choose(0);
        waitState(8);
        GameController controller = GameController.getInstance();
        waitFor(controller, "loadProgress", new Byte((byte) 100));
        tap(FIRE);
        waitFor(controller, "state", PLAY);
        return controller;
    }

    @Test
    public void probe() {
        GameController c = play();
        final game.actor2.BattleUnit player = GameData.getInstance().stage;
        player.onHit(player.moveTimer.getValue());
        for (int i = 0; i < 30; i++) {
            System.out.println("state " + get(c, "state") + " action " + player.getAction() + " clock " + game.actor2.BattleUnit.battleClock.getValue());
            if (c.getState() == 6) break;
            sleep(300);
        }
        tap(SOFT_LEFT);
        for (int i = 0; i < 30; i++) {
            System.out.println("state " + get(c, "state") + " clock " + game.actor2.BattleUnit.battleClock.getValue()+ " lp " + get(c, "loadProgress"));
            if (c.getState() == 2) break;
            sleep(300);
        }
    }
}
