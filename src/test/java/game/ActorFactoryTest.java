/*
 * Checks Game's record-to-actor factory and the stage loading built on it, calling private methods
 * through reflection. Type ids 0 to 51 are each built: ids in GAPS, plus 0 and 51, give a plain
 * Actor, and every other id gives a class whose getTypeId returns it. Loading m1_1.scn must finish
 * and leave actors findable by type and id, and camera settings read after clearAll must be the
 * ones found.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import game.actor.Actor;
import game.actor.GaugeActor;
import game.actor.InventoryActor;
import game.actor.ItemActor;
import game.actor.TriggerActor;
import testutil.Emulator;

/** Game.createObject: the class a record's type id builds, and the stage lists it lands in. */
public class ActorFactoryTest {

    /**
     * Ids between 1 and 50 that createObject answers with a bare Actor; 0 and 51 are added inside
     * the loop.
     */
    private static final int[] GAPS = {7, 10, 11, 15, 21, 25, 26, 30};

    @BeforeClass
    public static void setUp() {
        Emulator.start();
    }

    @Test
    public void eachTypeIdBuildsAClassReportingThatId() throws Exception {
        Method create = Game.class.getDeclaredMethod("createObject", new Class[] {short.class});
        create.setAccessible(true);
        for (short type = 0; type <= 51; type++) {
            // createObject is static, so invoke gets null as its target, and the short id is
            // passed boxed as a Short.
            Actor actor = (Actor) create.invoke(null, new Object[] {new Short(type)});
            boolean gap = type == 0 || type == 51;
            for (int i = 0; i < GAPS.length; i++)
                gap |= GAPS[i] == type;
            if (gap)
                assertSame("type " + type, Actor.class, actor.getClass());
            else
                assertEquals("type " + type, type, actor.getTypeId());
        }
    }

    @Test
    public void stageRecordsAreReadToTheEndAndFoundByTypeAndId() {
        Game game = Game.getInstance();
        Game.loaded = false;
        game.load("m1_1.scn");
        // An actor that read more or less than its record would shift every later list
        assertTrue(Game.loaded);
        assertTrue(game.findActorByType(12, 1) instanceof TriggerActor);
        assertTrue(game.findActorByType(14, 1) instanceof ItemActor);
        assertTrue(game.findActorByType(36, 1) instanceof InventoryActor);
        assertTrue(game.findActorByType(50, 1) instanceof GaugeActor);
        assertEquals(1, game.factoryList.size());
    }

    /** A reload drops the last stage's camera settings, so the next stage finds its own under the same id. */
    @Test
    public void aStageFindsItsOwnCameraSettingsAfterAReload() throws Exception {
        Method read = Game.class.getDeclaredMethod("readCameraSettings", new Class[] {DataInputStream.class});
        read.setAccessible(true);
        Game game = Game.getInstance();
        // Both records carry id 5 and differ only in their fifth byte, 0 in the first and 1 in the
        // second, which is what crossingOnly reports.
        read.invoke(game, new Object[] {new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1, 0, 5, 0, 0, 0, 0, 0, 0}))});
        game.clearAll(false);
        read.invoke(game, new Object[] {new DataInputStream(new ByteArrayInputStream(new byte[] {0, 1, 0, 5, 1, 0, 0, 0, 0, 0}))});
        assertTrue(game.findCameraSettingsById(5).crossingOnly);
    }
}
