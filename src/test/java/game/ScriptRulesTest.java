/*
 * Checks the rules by which ScriptRunner steps through an ActionList of ActionNodes. Each node
 * starts on one run call and is checked on later calls, then moves to its next index. A node whose
 * next index is outside the list, or a code 0 node, ends the script. Instant nodes chain within
 * one call, and codes in the 400s never finish. Nodes are built with GameController's make
 * commands, CommandReader or directly. The last test steps an ActionScheduler chain tick by tick.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.actor.Actor;
import game.actor.CommandReader;
import game.anim.ActionList;
import game.anim.ActionNode;
import game.anim.ActionScheduler;
import testutil.Emulator;

public class ScriptRulesTest {

    private static GameController controller;
    /**
     * ScriptRunner is a single shared instance, so each test installs its own list with setActions
     * before calling run.
     */
    private final ScriptRunner runner = ScriptRunner.getInstance();

    @BeforeClass
    public static void setUp() {
        Emulator.start();
        controller = GameController.getInstance();
    }

    /**
     * Fills only the first nodes.length slots of a list that holds size slots; the first test
     * relies on the unset slot 1 reading as type 0.
     */
    private static ActionList list(ActionNode[] nodes, int size) {
        ActionList list = new ActionList(size);
        for (int i = 0; i < nodes.length; i++)
            list.set(i, nodes[i]);
        return list;
    }

    @Test
    public void nodeStartsOnOneCallIsCheckedFromTheNextAndFollowsNext() {
        ActionNode wait = controller.makeWaitCommand(2);
        wait.next = 1;
        ActionList actions = list(new ActionNode[] {wait}, 2);
        runner.setActions(actions);
        assertFalse(runner.run());          // start: counter set to 2
        assertFalse(runner.run());          // 1 left
        assertSame(wait, actions.current());
        assertFalse(runner.run());          // done: moves to node 1
        assertEquals(0, actions.current().type);
        assertTrue(runner.run());           // code 0 ends the script
        // With its actions cleared, the runner reports finished right away.
        runner.clear();
        assertTrue(runner.run());
    }

    @Test
    public void nextOutsideTheListEndsTheScript() {
        ActionNode wait = controller.makeWaitCommand(0);
        wait.next = -1;
        ActionList actions = list(new ActionNode[] {wait}, 2);
        runner.setActions(actions);
        // A wait of 0 starts on this call and is found done on the next. Its next index of -1 then
        // ends the list, which ends in state 2.
        assertFalse(runner.run());
        assertTrue(runner.run());
        assertEquals(2, actions.state());
    }

    @Test
    public void instantNodesChainWithinOneCall() {
        ActionNode first = controller.makeWaitCommand(0);
        ActionNode fade = controller.makeLetterboxInCommand(0, 1);
        ActionNode last = controller.makeWaitCommand(5);
        first.instant = true;
        fade.instant = true;
        first.next = 1;
        fade.next = 2;
        last.next = -1;
        ActionList actions = list(new ActionNode[] {first, fade, last}, 3);
        runner.setActions(actions);
        assertFalse(runner.run());
        // Both instant nodes ran; the last one is not instant, so it starts on the next call.
        assertSame(last, actions.current());
        // State 0 means the current node has not started yet; the other tests show 1 while a node
        // runs and 2 once the list has ended.
        assertEquals(0, actions.state());
    }

    @Test
    public void codesOfThe300sReachTheActorNamedByTheirTarget() {
        Game.getInstance().load("m1_1.scn");
        // The scene has to be loaded first so that an actor with type 12 and id 1 exists for the
        // command to target.
        Actor zone = Game.getInstance().findActorByType(12, 1);
        // Command type 26: target 6 (stage actor by type, id), action 2, facing 3, 2 ticks
        ActionNode step = CommandReader.createCommand((short) 310, new int[] {6, 12, 1, 2, 3, 2});
        step.next = -1;
        runner.setActions(list(new ActionNode[] {step}, 1));
        // The start applies action 2 and facing 3 at once. The 2 ticks then give one more false
        // call before the third call ends the script.
        assertFalse(runner.run());
        assertEquals(2, zone.getAction());
        assertEquals(3, zone.getDirection());
        assertFalse(runner.run());
        assertTrue(runner.run());
    }

    @Test
    public void codesOfThe400sNeverFinish() {
        ActionNode node = new ActionNode(400);
        node.next = -1;
        node.instant = true;
        ActionList actions = list(new ActionNode[] {node}, 1);
        runner.setActions(actions);
        for (int i = 0; i < 5; i++)
            assertFalse(runner.run());
        // Being marked instant does not make it finish: the list stays in state 1, running, after
        // every call.
        assertEquals(1, actions.state());
    }

    @Test
    public void schedulerRunsItsChainToTheTail() {
        ActionScheduler scheduler = new ActionScheduler();
        scheduler.begin(2);
        scheduler.addDelay(2);
        scheduler.addMove(0, 10, 5, 0);
        scheduler.finish();
        scheduler.step();                   // delay starts
        scheduler.step();
        scheduler.step();                   // second tick: delay done, move next
        // The first three steps run only the delay, and the tween still reads 0. The move then
        // goes 0, 5, 10, and reaching its end stops the scheduler.
        assertEquals(0, scheduler.getTween().getValue());
        scheduler.step();                   // move starts at 0
        scheduler.step();                   // 5
        assertTrue(scheduler.isRunning());
        assertEquals(5, scheduler.getTween().getValue());
        scheduler.step();                   // lands on 10: the tail ends the run
        assertEquals(10, scheduler.getTween().getValue());
        assertFalse(scheduler.isRunning());
    }
}
