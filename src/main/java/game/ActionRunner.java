package game;

import game.anim.ActionNode;
import game.anim.AnimationListener;
import game.anim.SpriteAnimator;

import java.util.Vector;

/**
 * Runs the press feedback of soft keys and buttons. A press (SpriteAnimator.startCode) queues the
 * animator here and sets busy, which holds back GameCanvas.updateState. When the press animation
 * ends, the action code it was started with is carried out; busy clears once nothing is queued.
 */
public class ActionRunner implements AnimationListener {
    private static ActionRunner instance;
    public boolean busy;
    private Vector pending = new Vector();

    private ActionRunner() {
    }

    public static ActionRunner getInstance() {
        if (instance == null) {
            instance = new ActionRunner();
        }
        return instance;
    }

    public void enqueue(SpriteAnimator animator) {
        if (!pending.contains(animator)) {
            pending.addElement(animator);
        }
    }

    /**
     * Steps every queued animation once, per painted frame. An animation that ends reports to
     * onAnimationEnd, which runs its code; one with no listener is just dropped.
     */
    public void runPending() {
        SpriteAnimator[] queued = new SpriteAnimator[pending.size()];
        pending.copyInto(queued);
        for (int i = 0; i < queued.length; i++) {
            queued[i].tick();
            if (!queued[i].isActive()) {
                pending.removeElement(queued[i]);
            }
        }
        busy = pending.size() > 0;
    }

    /** Drops the queued presses without running them (reset does not notify). */
    public void clear() {
        for (int i = 0; i < pending.size(); i++) {
            ((SpriteAnimator) pending.elementAt(i)).reset();
        }
        pending.removeAllElements();
        busy = false;
    }

    public void onAnimationEnd(SpriteAnimator animator) {
        pending.removeElement(animator);
        ActionNode action = animator.getResult();
        if (action != null) {
            run(action.type);
        }
    }

    /** The codes are the ones the key handlers pass to startCode; 99 is press feedback only. */
    private void run(int code) {
        GameCanvas canvas = GameCanvas.getInstance();
        GameController controller = GameController.getInstance();
        switch (code) {
            case 1:
                canvas.enableMusic();
                canvas.returnToMainMenu();
                break;
            case 2:
                canvas.disableMusic();
                canvas.returnToMainMenu();
                break;
            case 3:
            case 4:
                canvas.hideOverlay();
                break;
            case 5:
                canvas.closeOptions();
                break;
            case 6:
                canvas.enterSelectedStage();
                break;
            case 9:
                canvas.showTitle();
                break;
            case 10:
                controller.dialogHandler.handleInput();
                break;
            case 11:
                controller.dialogHandler.handleBack();
                break;
            case 12:
                ShopScene.getInstance().showTip("\u8d2d\u4e70\u6210\u529f\uff01");
                break;
            case 13:
                ShopScene.getInstance().finishDialog();
                break;
            case 15:
                ShopScene.getInstance().onItemSelected();
                break;
            case 16:
                ShopScene.getInstance().closeShop();
                break;
            case 17:
                canvas.handleMenuAction();
                break;
            case 18:
                canvas.activateBottomAction();
                break;
            case 27:
                canvas.openBottomMenu();
                break;
            case 28:
                ShopScene.getInstance().init(true);
                break;
            case 29:
                controller.resumePlay();
                canvas.menuOpen = false;
                break;
            case 31:
                canvas.eraseAndStartNewGame();
                break;
            case 32:
                canvas.resumeFromPause();
                break;
            case 34:
                canvas.clearConfirm(false);
                break;
            case 35:
                controller.resetGame();
                break;
            case 36:
                BattleHud.getInstance().confirmColTarget();
                break;
            case 40:
                controller.continueStage();
                break;
            case 41:
                controller.dialogHandler.onPress();
                break;
            case 42:
                controller.showSkipMenu();
                break;
            case 43:
                controller.skipStory();
                break;
        }
    }
}
