/*
 * Builds and draws three screens from shared sprite and layout state: the in-battle HUD, an
 * end-of-world count screen, and a level map. For the HUD, loadHudImages loads the art, reset
 * builds the rings and score bar, and layoutScene and layoutHud fix the coordinates. After that,
 * drawScene paints everything each frame and tick advances the use-weapon hint. For the count
 * screen, startCountScreen loads images, computes totals and a grade, and places a pointer on one
 * of two targets; update and drawCountScreen then run each tick until a confirm enters a stage.
 * For the map, loadColImages and startLevelMap must come first; updateCol and drawColScreen then
 * move a pointer between cells using fixed route tables. Each screen's release method nulls its
 * images so they can be reclaimed and loaded again later.
 */
package game;

import app.core.ColorBar;
import app.core.Config;
import app.core.Draw;
import app.core.GameEngine;
import app.core.ImageGrid;
import app.core.PieceSprite;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.graph.Cursor;
import app.graph.Layout;
import app.input.Flags;
import app.tilemap.Viewport;
import game.actor2.GameState;
import game.actor2.Weapon;
import game.anim.FocusRing;
import game.anim.Marker;
import game.anim.ProgressBar;
import game.anim.RandomBuffer;
import game.anim.SplitLayout;
import game.anim.SpriteAnimator;
import game.data.SaveSlot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Many layout coordinates and rings are static, so every instance shares them, while the loaded
 * images and the count and map state belong to each instance.
 */
public class BattleHud {
    /**
     * Created lazily by getInstance. The constructor is public, so other instances can exist; they
     * share only the static fields.
     */
    private static BattleHud instance;

    public static BattleHud getInstance() {
        if (instance == null) {
            instance = new BattleHud();
        }
        return instance;
    }

    /**
     * A colPointerIndex of -1 means there is no previous map cell to flash; updateColPointerState
     * latches colPointerHit only when it differs from -1.
     */
    public BattleHud() {
        colPointerIndex = -1;
        cellOffsetX = 0;
        cellOffsetY = 0;
    }

    /**
     * Every lookup below reads the entry array by position, so each index must match the order of
     * the names: a png at an even index, and its .sprite at the next index where one exists. Each
     * field is filled only while it is null, so repeated calls keep the existing objects.
     * loadEntries still runs on every call, and the tutorial animators at the end are rebuilt on
     * every call.
     */
    public void loadHudImages() {
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        ResourceEntry[] hudEntries = loader.loadEntries(new String[]{
                "headMode.png",
                "headMode.sprite",
                "uiWeapon.png",
                "uiBorder.png",
                "energyTrough.png",
                "energyTrough.sprite",
                "mustKill.png",
                "mustKill.sprite",
                "uiHp.png",
                "uiHp.sprite",
                "m_leftKey.png",
                "m_rightKey.png",
                "m_point.png",
                "sevn.png",
                "weaponKuoHao.png"
        });
        // A png plus its .sprite data make one PieceSprite; the same pattern repeats for every
        // sprite below.
        if (headModeSprite == null) {
            Image img = hudEntries[0].getImage();
            SpriteData data = new SpriteData(hudEntries[1]);
            headModeSprite = new PieceSprite(img, data);
        }
        if (weaponNumFont == null) {
            // Six cells, one for each value mapKeyType can return (0 to 5); drawHud and
            // drawUseWeapon index this grid with those values.
            weaponNumFont = ImageGrid.fromCellCount(hudEntries[2].getImage(), 1, 6);
        }
        if (uiBorderImage == null) {
            uiBorderImage = hudEntries[3].getImage();
        }
        if (headPieceSprite == null) {
            Image img = hudEntries[4].getImage();
            SpriteData data = new SpriteData(hudEntries[5]);
            headPieceSprite = new PieceSprite(img, data);
        }
        if (mustKillSprite == null) {
            Image img = hudEntries[6].getImage();
            SpriteData data = new SpriteData(hudEntries[7]);
            mustKillSprite = new PieceSprite(img, data);
        }
        if (tailPieceSprite == null) {
            Image img = hudEntries[8].getImage();
            SpriteData data = new SpriteData(hudEntries[9]);
            tailPieceSprite = new PieceSprite(img, data);
        }
        if (leftKeyImage == null) {
            leftKeyImage = hudEntries[10].getImage();
        }
        if (rightKeyImage == null) {
            rightKeyImage = hudEntries[11].getImage();
        }
        if (pointImage == null) {
            pointImage = hudEntries[12].getImage();
        }
        if (sevnImage == null) {
            sevnImage = hudEntries[13].getImage();
        }
        if (weaponKuoHaoImage == null) {
            weaponKuoHaoImage = hudEntries[14].getImage();
        }
        ResourceEntry[] scoreEntries = loader.loadEntries(new String[]{
                "g.png",
                "uiScoreNums.png",
                "comma.png",
        });
        // The single null check on scoreFont also guards gImage and commaImage, so the three are
        // always set together, as initScoreBar and drawScoreBar need.
        if (scoreFont == null) {
            gImage = scoreEntries[0].getImage();
            scoreFont = ImageGrid.fromCellCount(scoreEntries[1].getImage(), 1, 10);
            commaImage = scoreEntries[2].getImage();
        }
        ResourceEntry[] labelEntries = loader.loadEntries(new String[]{
                "score.png",
        });
        if (scoreLabelFont == null) {
            scoreLabelFont = ImageGrid.fromCellCount(labelEntries[0].getImage(), 1, 12);
        }
        ResourceEntry[] hintEntries = loader.loadEntries(new String[]{
                "useWeapon.png",
                "useWeapon.sprite",
        });
        if (useWeaponSprite == null) {
            Image img = hintEntries[0].getImage();
            SpriteData data = new SpriteData(hintEntries[1]);
            useWeaponSprite = new PieceSprite(img, data);
        }
        // helpSprite is built only for world 1, stage 1. drawTutorial paints it outside tutorial
        // mode, so there it depends on this stage having been loaded.
        GameController controller = GameController.getInstance();
        if (controller.worldId == 1 && controller.stageId == 1) {
            ResourceEntry[] helpEntries = loader.loadEntries(new String[]{
                    "jiaoCheng.png",
                    "jiaoCheng.sprite",
            });
            if (helpSprite == null) {
                Image img = helpEntries[0].getImage();
                SpriteData data = new SpriteData(helpEntries[1]);
                helpSprite = new PieceSprite(img, data);
                // Starts the help animation on its first slot.
                helpSprite.setSlot(0);
            }
        }
        // This is the negation of useTouchLayout as set in layoutScene.
        if (Config.tutorialMode && !GameConfig.cheatEnabled) {
            // Load digit images and sprites for the tutorial
            ResourceEntry[] digitEntries = loader.loadEntries(new String[]{
                    "0.png",
                    "0.sprite",
                    "7.png",
                    "7.sprite",
                    "9.png",
                    "9.sprite",
                    "3.png",
                    "3.sprite",
            });

            // Create sprites for each digit
            Image digit0Img = digitEntries[0].getImage();
            // Unlike the fields above, the four tutorial animators have no null check and are
            // replaced on every call. digitKey0 and digitKey7 serve drawKeyHintLeft and
            // drawKeyHintRight; digitKey3 and digitKey9 serve the non-touch branch of drawHud.
            SpriteData digit0Data = new SpriteData(digitEntries[1]);
            PieceSprite sprite0 = new PieceSprite(digit0Img, digit0Data);
            digitKey0 = new SpriteAnimator(sprite0, 0, 1, false);

            Image digit7Img = digitEntries[2].getImage();
            SpriteData digit7Data = new SpriteData(digitEntries[3]);
            PieceSprite sprite7 = new PieceSprite(digit7Img, digit7Data);
            digitKey7 = new SpriteAnimator(sprite7, 0, 1, false);

            Image digit9Img = digitEntries[4].getImage();
            SpriteData digit9Data = new SpriteData(digitEntries[5]);
            PieceSprite sprite9 = new PieceSprite(digit9Img, digit9Data);
            digitKey9 = new SpriteAnimator(sprite9, 0, 1, false);

            Image digit3Img = digitEntries[6].getImage();
            SpriteData digit3Data = new SpriteData(digitEntries[7]);
            PieceSprite sprite3 = new PieceSprite(digit3Img, digit3Data);
            digitKey3 = new SpriteAnimator(sprite3, 0, 1, false);

            // Set listeners to ActionRunner
            ActionRunner runner = ActionRunner.getInstance();
            // All four animators report to the same ActionRunner singleton.
            digitKey0.setListener(runner);
            digitKey7.setListener(runner);
            digitKey9.setListener(runner);
            digitKey3.setListener(runner);

            // Setup layout
            initLayout();
        }
    }

    /**
     * Loads the count-screen art that releaseCountImages clears. The null checks mean a second
     * call without a release reuses the existing objects.
     */
    public void loadCountImages() {
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        ResourceEntry[] bgEntries = loader.loadEntries(new String[]{
                "countBg3.png",
        });
        // The background comes from a separate loadEntries call, so countEntries indexes start
        // again from 0 with the grade sprite.
        if (countBgImage == null) {
            countBgImage = bgEntries[0].getImage();
        }
        ResourceEntry[] countEntries = loader.loadEntries(new String[]{
                "countGrade.png",
                "countGrade.sprite",
                "killEnemyIcon.png",
                "scoreIcon.png",
                "reliveIcon.png",
                "integralTrough.png",
                "countNums.png",
                "killEnemys.png",
                "scores.png",
                "relives.png",
                "again.png",
                "next.png",
                "pickCircle.png",
                "pickCircle.sprite",
                "countArrow.png",
                "countArrow.sprite",
                "countHintBoard.png",
                "countHintBoard.sprite",
                "playAgain.png",
                "nextLevel.png",
        });
        if (countGradeSprite == null) {
            Image img = countEntries[0].getImage();
            SpriteData data = new SpriteData(countEntries[1]);
            countGradeSprite = new PieceSprite(img, data);
        }
        if (killEnemyIcon == null) {
            killEnemyIcon = countEntries[2].getImage();
        }
        if (scoreIcon == null) {
            scoreIcon = countEntries[3].getImage();
        }
        if (reliveIcon == null) {
            reliveIcon = countEntries[4].getImage();
        }
        if (integralTrough == null) {
            integralTrough = countEntries[5].getImage();
        }
        if (countNumFont == null) {
            countNumFont = ImageGrid.fromCellCount(countEntries[6].getImage(), 1, 10);
        }
        if (killEnemysImage == null) {
            killEnemysImage = countEntries[7].getImage();
        }
        if (scoresImage == null) {
            scoresImage = countEntries[8].getImage();
        }
        if (relivesImage == null) {
            relivesImage = countEntries[9].getImage();
        }
        if (againImage == null) {
            againImage = countEntries[10].getImage();
        }
        if (nextImage == null) {
            nextImage = countEntries[11].getImage();
        }
        if (pickCircleSprite == null) {
            Image img = countEntries[12].getImage();
            SpriteData data = new SpriteData(countEntries[13]);
            pickCircleSprite = new PieceSprite(img, data);
        }
        if (countArrowSprite == null) {
            Image img = countEntries[14].getImage();
            SpriteData data = new SpriteData(countEntries[15]);
            countArrowSprite = new PieceSprite(img, data);
            // A copy of the arrow with orientation 2. drawCountScreen paints the original to the
            // left of the pointer and this copy to its right.
            countArrowSpriteFlipped = new PieceSprite(countArrowSprite);
            countArrowSpriteFlipped.setOrientation(2);
        }
        if (countHintBoardSprite == null) {
            Image img = countEntries[16].getImage();
            SpriteData data = new SpriteData(countEntries[17]);
            countHintBoardSprite = new PieceSprite(img, data);
        }
        if (playAgainImage == null) {
            playAgainImage = countEntries[18].getImage();
        }
        if (nextLevelImage == null) {
            nextLevelImage = countEntries[19].getImage();
        }
    }

    /**
     * Clears pointerSprite too, so startCountScreen must run again before the count screen is used.
     * setArrowState, updateHint, updateGrade and updatePointer return early while their sprites
     * are null.
     */
    public void releaseCountImages() {
        countBgImage = null;
        countGradeSprite = null;
        killEnemyIcon = null;
        scoreIcon = null;
        reliveIcon = null;
        integralTrough = null;
        countNumFont = null;
        killEnemysImage = null;
        scoresImage = null;
        relivesImage = null;
        againImage = null;
        nextImage = null;
        pickCircleSprite = null;
        countArrowSprite = null;
        countArrowSpriteFlipped = null;
        countHintBoardSprite = null;
        pointerSprite = null;
        nextLevelImage = null;
        playAgainImage = null;
    }

    /**
     * Unlike the HUD and count loaders, a flag returns early before any loadEntries call, so a
     * second call costs nothing until releaseColImages clears the flag.
     */
    public void loadColImages() {
        if (colImagesLoaded) {
            return;
        }
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        ResourceEntry[] colEntries = loader.loadEntries(new String[]{
                "colCoordinate.png",
                "colCoordinate.sprite",
                "pickColBoard.png",
                "pickColBoard.sprite",
                "colPointBoard.png",
                "colPointBoard.sprite",
                "road.png",
                "road.sprite",
        });
        if (colCoordinateSprite == null) {
            Image img = colEntries[0].getImage();
            SpriteData data = new SpriteData(colEntries[1]);
            colCoordinateSprite = new PieceSprite(img, data);
        }
        if (pickColBoardSprite == null) {
            Image img = colEntries[2].getImage();
            SpriteData data = new SpriteData(colEntries[3]);
            pickColBoardSprite = new PieceSprite(img, data);
        }
        if (colPointBoardSprite == null) {
            Image img = colEntries[4].getImage();
            SpriteData data = new SpriteData(colEntries[5]);
            colPointBoardSprite = new PieceSprite(img, data);
        }
        if (roadSprite == null) {
            Image img = colEntries[6].getImage();
            SpriteData data = new SpriteData(colEntries[7]);
            roadSprite = new PieceSprite(img, data);
        }
        // Set only after all four sprites exist, so an exception while loading leaves the flag
        // false and the next call tries again.
        colImagesLoaded = true;
    }

    /**
     * Also drops the cells and pointers and clears the loaded flag, so loadColImages and
     * startLevelMap must both run again before drawColScreen.
     */
    public void releaseColImages() {
        colCoordinateSprite = null;
        pickColBoardSprite = null;
        colPointBoardSprite = null;
        roadSprite = null;
        colCellSprites = null;
        colPointerSprite = null;
        colCells = null;
        colPointer = null;
        colImagesLoaded = false;
    }

    /**
     * Replaces the static single-ring array on every reset. The ring's size comes from the
     * player's formDisplay page size, and its cursor sits on headModeSprite at offset 0, slot 0;
     * drawScene paints element 0.
     */
    private static void createHeadModeSprite() {
        int w = GameData.getInstance().player.formDisplay.getPageSize();
        headModeSprites = new FocusRing[1];
        headModeSprites[0] = new FocusRing(w, true);
        headModeSprites[0].setCursor(headModeSprite, 0, 0);
    }

    /**
     * Same pattern as createHeadModeSprite, but sized by transformDisplay and using
     * mustKillSprite; drawScene paints it at mustKillX and mustKillY.
     */
    private static void createMustKillSprite() {
        int w = GameData.getInstance().player.transformDisplay.getPageSize();
        mustKillSprites = new FocusRing[1];
        mustKillSprites[0] = new FocusRing(w, true);
        mustKillSprites[0].setCursor(mustKillSprite, 0, 0);
    }

    /**
     * Turns a weapon's HUD key hash into a weaponNumFont cell. The riShi key depends on player
     * state: cell 1 normally, cell 2 while powered up. Any hash that matches none of the five keys
     * falls through to 0, the same cell as quanTou.
     */
    private int mapKeyType(int targetHash) {
        int mapped = 0;
        if (targetHash == SaveSlot.quanTouKeyHash) {
            mapped = 0;
        } else if (targetHash == SaveSlot.riShiKeyHash) {
            if (!GameData.getInstance().player.isPoweredUp()) {
                mapped = 1;
            } else {
                mapped = 2;
            }
        } else if (targetHash == SaveSlot.shiTouKeyHash) {
            mapped = 3;
        } else if (targetHash == SaveSlot.yuQiangKeyHash) {
            mapped = 4;
        } else if (targetHash == SaveSlot.diZiKeyHash) {
            mapped = 5;
        }
        return mapped;
    }

    /**
     * Reads hudOriginX and hudOriginY, so it picks up layoutScene's platform origin only when run
     * after it. It also needs weaponNumFont and weaponKuoHaoImage from loadHudImages. With no
     * links, keyTypes is empty and rowWidth is -1.
     */
    public void layoutHud() {
        int unitCount = GameData.getInstance().player.links.size();
        this.keyTypes = new int[unitCount];
        for (int i = 0; i < unitCount; i++) {
            // Reverses the order. With 3 links, link 0 goes to slot 2, link 1 to slot 1 and link 2
            // to slot 0, so drawRow paints the last link first.
            int slot = unitCount - i - 1;
            Weapon weapon = GameData.getInstance().player.getLink(i);
            this.keyTypes[slot] = mapKeyType(weapon.config.hudKey);
        }
        // Each cell takes its width plus a 1 px gap, minus the gap after the last cell. With cells
        // 10 px wide and 3 links: 3 * 11 - 1 = 32, so kuoHaoX is hudOriginX + 34.
        int rowWidth = unitCount * (weaponNumFont.getCellWidth() + 1) - 1;
        voidKeyX = hudOriginX - 25;
        voidKeyY = hudOriginY + 20;
        leftKeyImageX = hudOriginX - 17;
        leftKeyImageY = hudOriginY + 6;
        weaponKuoHaoX = hudOriginX - 7;
        weaponKuoHaoY = hudOriginY + 6;
        kuoHaoX = hudOriginX + rowWidth + 2;
        kuoHaoY = hudOriginY + 7;
        rightKeyX = hudOriginX + rowWidth + 2 + weaponKuoHaoImage.getWidth() + 2;
        rightKeyY = hudOriginY + 7;
        hintX = kuoHaoX + 2;
        hintY = hudOriginY + 20;
        // taskKeyX is static and becomes the first value of initLayout's fifth rectangle, so it
        // must be set before the initLayout call below.
        taskKeyX = kuoHaoX + 2;
        // The current-weapon marker sits 2 px below the weapon row.
        pointLayoutY = hudOriginY + weaponNumFont.getCellHeight() + 2;
        initLayout();
        // Uses currentCount as last stored; drawHud's refreshCount moves the marker again once the
        // player's link index changes.
        updateCountX();
    }

    /**
     * Recomputes the marker x only when the link index has changed since the last draw; shownCount
     * starts at 0.
     */
    private void refreshCount() {
        currentCount = GameData.getInstance().player.currentLinkIndex();
        if (shownCount != currentCount) {
            shownCount = currentCount;
            updateCountX();
        }
    }

    private void updateCountX() {
        // Steps by the same width + 1 used for rowWidth. With hudOriginX 80, cells 10 px wide and
        // index 2: 80 + 2 * 11 + 8 = 110.
        pointLayoutX = hudOriginX + currentCount * (weaponNumFont.getCellWidth() + 1) + 8;
    }

    /**
     * In the touch layout it draws key images and brackets around the weapon row. Otherwise it
     * draws the 3 and 9 tutorial animators. The row and the current-weapon marker are drawn in
     * both cases.
     */
    private void drawHud(Graphics g) {
        if (useTouchLayout) {
            g.drawImage(leftKeyImage, leftKeyImageX, leftKeyImageY, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(weaponKuoHaoImage, weaponKuoHaoX, weaponKuoHaoY, Graphics.VCENTER | Graphics.HCENTER);
            // The same bracket image is drawn a second time through Draw.drawFrame, left-anchored
            // at kuoHaoX just past the row's right edge.
            Draw.drawFrame(g, weaponKuoHaoImage, kuoHaoX, kuoHaoY, Graphics.VCENTER | Graphics.LEFT, 2);
            g.drawImage(rightKeyImage, rightKeyX, rightKeyY, Graphics.VCENTER | Graphics.LEFT);
        } else {
            drawVoidKey(g, voidKeyX, voidKeyY);
            drawRightKey(g, hintX, hintY);
        }
        // layoutHud and updateCountX both assume each cell advances by its width plus 1, so keep
        // them in step with how this row is spaced.
        weaponNumFont.drawRow(g, keyTypes, hudOriginX, hudOriginY, 1, Graphics.TOP | Graphics.LEFT);
        // Refreshing just before drawing the marker lets a weapon change show in the same frame.
        refreshCount();
        g.drawImage(pointImage, pointLayoutX, pointLayoutY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Only hides the sprite. phase keeps its value, so updatePhase can still move it to later
     * states.
     */
    public void hideUseWeaponHint() {
        useWeaponSprite.setVisible(false);
    }

    public byte getPhase() {
        return phase;
    }

    /**
     * Phase 1 shows the hint from slot 0, phase 2 switches to slot 1 and holds for phaseTimer
     * ticks, and phase 3 plays slot 2. Any other value only stores the number.
     */
    public void setPhase(byte phase) {
        switch (phase) {
            case 1:
                useWeaponSprite.setVisible(true);
                useWeaponSprite.setSlot(0);
                break;
            case 2:
                // Counted down once per tick through updatePhase, so phase 2 lasts 15 ticks.
                phaseTimer = 15;
                useWeaponSprite.setSlot(1);
                break;
            case 3:
                useWeaponSprite.setSlot(2);
                break;
            default:
                break;
        }
        this.phase = phase;
    }

    /**
     * Moves through 1 to 2 to 3 and hides the sprite at the end of phase 3. Phase stays 3 after
     * hiding, so nothing restarts until setPhase is called again.
     */
    private void updatePhase() {
        switch (getPhase()) {
            case 1:
                // Frames advance only inside drawUseWeapon. If the hint is not being drawn, the
                // last frame is never reached and phases 1 and 3 do not end.
                if (useWeaponSprite.isLastFrame()) {
                    setPhase((byte) 2);
                }
                break;
            case 2:
                phaseTimer--;
                if (phaseTimer <= 0) {
                    setPhase((byte) 3);
                }
                break;
            case 3:
                if (useWeaponSprite.isLastFrame()) {
                    useWeaponSprite.setVisible(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints the hint above the player in screen space. The player's stage position is raised by
     * its span height plus 10, then converted through the map viewport. For example, a player at y
     * 200 with height 30 gives stage y 160.
     */
    public void drawUseWeapon(Graphics g) {
        if (!useWeaponSprite.isVisible()) {
            return;
        }
        int stageCameraX = GameData.getInstance().player.getPosX();
        // 镜头y坐标
        int stageCameraY = GameData.getInstance().player.getPosY() - (GameData.getInstance().player.getCurrentSpan().height + 10);
        Viewport viewport = GameController.getInstance().mapView.getViewport();
        // 屏幕x坐标
        int screenX = viewport.toScreenX(stageCameraX);
        // 屏幕y坐标
        int screenY = viewport.toScreenY(stageCameraY);
        useWeaponSprite.paint(g, screenX, screenY);
        // Stops on the last frame instead of looping, so the isLastFrame checks in updatePhase can
        // fire.
        if (!useWeaponSprite.isLastFrame()) {
            useWeaponSprite.nextFrame();
        }
        // The current link id is treated as a key hash, so the cell shown here uses the same
        // mapping as the HUD row.
        int mapped = mapKeyType(GameData.getInstance().player.currentLinkId());
        if (getPhase() == 2) {
            // The weapon's cell appears only during the phase 2 hold, 15 px above the hint.
            weaponNumFont.drawCell(g, mapped, 0, screenX, screenY - 15, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Builds one ring per page of the player's healthDisplay, all sized by its page size and all
     * drawing headPieceSprite. The transition count used for offsets is read from each new ring.
     */
    private void initHeadPieces() {
        SplitLayout healthLayout = GameData.getInstance().player.healthDisplay;
        int pageCount = healthLayout.getPageCount();
        int pageSize = healthLayout.getPageSize();
        int halfPages = pageCount / 2;
        // headPieces is static and replaced on each call; layoutScene reads its length for
        // headPieceSplit, so this must run first.
        headPieces = new FocusRing[pageCount];
        for (int i = 0; i < headPieces.length; i++) {
            headPieces[i] = new FocusRing(pageSize, true);
            int transitionCount = headPieces[i].getTransitionCount();
            // The first pageCount / 2 pieces get offsets i * transition count with 0; the rest
            // restart from offset 0 with 2, matching the two groups drawScene paints. With 5
            // pages, pieces 0 and 1 go in the first group and 2, 3 and 4 in the second, so an odd
            // count puts the extra piece in the second group.
            if (i < halfPages) {
                headPieces[i].setCursor(headPieceSprite, i * transitionCount, 0);
            } else {
                headPieces[i].setCursor(headPieceSprite, (i - halfPages) * transitionCount, 2);
            }
        }
    }

    /**
     * One ring per page of powerDisplay, each with the same cursor offset 1 and slot 0. Their
     * positions come only from drawScene, which spaces them 18 px apart. With no pages, the array
     * is empty and nothing is drawn.
     */
    private void initTailPieces() {
        SplitLayout powerLayout = GameData.getInstance().player.powerDisplay;
        int pageCount = powerLayout.getPageCount();
        int pageSize = powerLayout.getPageSize();
        tailPieces = new FocusRing[pageCount];
        for (int i = 0; i < tailPieces.length; i++) {
            tailPieces[i] = new FocusRing(pageSize, true);
            tailPieces[i].setCursor(tailPieceSprite, 1, 0);
        }
    }

    /**
     * Built only once per instance, so a later reset keeps the same bar and its value. It needs
     * scoreFont and commaImage from loadHudImages. It has 7 digit places, and its height is the
     * digit cell plus 2.
     */
    private void initScoreBar() {
        if (this.scoreBar == null) {
            int digits = 7;
            int cellWidth = this.scoreFont.getCellWidth();
            int commaWidth = this.commaImage.getWidth();
            int height = this.scoreFont.getCellHeight() + 2;
            this.scoreBar = new ProgressBar(digits, cellWidth, commaWidth, height, 0, 0, 1, 2, true, true);
        }
    }

    /**
     * The digits start 17 px right of the icon and 2 px down. The
     * value is read before advance() and passed to drawCommas.
     */
    private void drawScoreBar(Graphics g, int x, int y) {
        g.drawImage(gImage, x, y, Graphics.TOP | Graphics.LEFT);
        int digitsX = x + 17;
        int digitsY = y + 2;
        int dx = 0;
        int value = this.scoreBar.getValue();
        // advance runs once per drawScene call, so the bar steps only while the HUD is being
        // drawn.
        this.scoreBar.advance();
        this.scoreBar.drawDigits(g, this.scoreFont, digitsX, digitsY);
        this.scoreBar.drawCommas(g, this.commaImage, digitsX, digitsY, dx, value, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * State 1 is the idle arrow, with slot 0 and a timer reloaded to 4. State 2, set by a FIRE
     * press, only switches to slot 1 and leaves the timer as it was. Returns before storing the
     * state while the count images are released.
     */
    private void setArrowState(byte state) {
        if (pickCircleSprite == null) {
            return;
        }
        switch (state) {
            case 1:
                arrowTimer = 4;
                pickCircleSprite.setSlot(0);
                break;
            case 2:
                pickCircleSprite.setSlot(1);
                break;
            default:
                break;
        }
        arrowState = state;
    }

    /**
     * Counts the timer down only in state 2 and returns to state 1 at zero. From a fresh timer of
     * 4, a press on tick 0 returns to state 1 during tick 3, and updateInput confirms on tick 4.
     */
    private void updateArrowState() {
        switch (getArrowState()) {
            case 2:
                arrowTimer--;
                if (arrowTimer <= 0) {
                    setArrowState((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    private byte getArrowState() {
        return arrowState;
    }

    /**
     * Order matters here. loadCountImages must come first because computeGrade sets a slot on
     * countGradeSprite. computeGrade fills the totals that initCounters seeds from. initPointer
     * must run before setHintState, which reads the pointer index. pointerSprite is rebuilt here
     * because releaseCountImages clears it.
     */
    public void startCountScreen(int worldId) {
        // Clearing both flags restarts the row counting in updateRows and blocks input until
        // counting ends again.
        countFinished = false;
        countAllDone = false;
        loadCountImages();
        initPointTargets();
        computeGrade(worldId);
        initCounters();
        ScriptRunner.getInstance().build();
        initPointer();
        setHintState((byte) 1);
        // The old-target flash is a copy of the hint board, so it shares that board's image and
        // animation data.
        pointerSprite = new PieceSprite(countHintBoardSprite);
        // Both false, so no flash is drawn until the player first moves the pointer.
        pointerMoving = false;
        pointerHit = false;
    }

    /**
     * The pointer always starts on target 0, at its coordinates, with the arrows idle.
     */
    private void initPointer() {
        pointer = new Marker();
        pointer.setIndex(pointTargets[0].getIndex());
        pointer.setX(pointTargets[0].getX());
        pointer.setY(pointTargets[0].getY());
        setArrowState((byte) 1);
    }

    /**
     * The two targets sit one third of centerX either side of centre, 45 px above the bottom. With
     * centerX 120 and height 320, that gives x 80 and 160 at y 275. Platform 12 pins them to 33 px
     * from the left and 37 px from the right, 27 px from the bottom.
     */
    private void initPointTargets() {
        int centerX = Config.centerX;
        int screenHeight = Config.screenHeight;
        int leftX = centerX - centerX / 3;
        int rightX = centerX + centerX / 3;
        int y = screenHeight - 45;
        if (Config.platformId == 12) {
            leftX = 33;
            rightX = Config.screenWidth - 37;
            y = screenHeight - 27;
        }
        pointTargets = new Marker[2];
        // Each marker's index equals its array position; drawCountScreen relies on this to decide
        // which side target 0's flash goes.
        pointTargets[0] = new Marker(0, leftX, y);
        pointTargets[1] = new Marker(1, rightX, y);
    }

    /**
     * Three counters seeded in the order kills, score, relives. drawCountScreen draws rows in that
     * order, and updateRows' activate(i) uses the same index. computeGrade must run first to fill
     * the totals.
     */
    private void initCounters() {
        int step = 6;
        counters = new RandomBuffer[3];
        counters[0] = new RandomBuffer(step);
        counters[0].setSeed(totalKills);
        counters[1] = new RandomBuffer(step);
        counters[1].setSeed(totalScore);
        counters[2] = new RandomBuffer(step);
        counters[2].setSeed(totalRelives);
        for (int i = 0; i < counters.length; i++) {
            counters[i].resetAll();
        }
    }

    /**
     * The orientation is re-applied on every call, even for states that change no slot, so the
     * board always matches the pointer's current target. Target 1 gets orientation 0 and target 0
     * gets orientation 2.
     */
    private void setHintState(byte state) {
        switch (state) {
            case 1:
                countHintBoardSprite.setVisible(true);
                countHintBoardSprite.setSlot(0);
                break;
            case 2:
                countHintBoardSprite.setSlot(1);
                break;
            default:
                break;
        }
        if (pointer.getIndex() == 1) {
            countHintBoardSprite.setOrientation(0);
        } else {
            countHintBoardSprite.setOrientation(2);
        }
        hintState = state;
    }

    /**
     * State 2 starts a 2-tick pulse and makes the flash visible on slot 1; state 3 plays slot 2
     * until updatePointer hides it. It faces the same way as the hint board, chosen by the
     * pointer's current target.
     */
    private void setPointerState(byte state) {
        switch (state) {
            case 2:
                pointerPulse = 2;
                pointerSprite.setVisible(true);
                pointerSprite.setSlot(1);
                break;
            case 3:
                pointerSprite.setSlot(2);
                break;
            default:
                break;
        }
        if (pointer.getIndex() == 1) {
            pointerSprite.setOrientation(0);
        } else {
            pointerSprite.setOrientation(2);
        }
        pointerState = state;
    }

    private byte getPointerState() {
        return pointerState;
    }

    private byte getHintState() {
        return hintState;
    }

    /**
     * Hides the board while the pointer is moving. Otherwise it moves from state 1 to state 2 once
     * the board animation ends, and that animation only advances in drawCountScreen after counting
     * finishes.
     */
    private void updateHint() {
        if (countHintBoardSprite == null) {
            return;
        }
        if (pointerMoving) {
            countHintBoardSprite.setVisible(false);
            return;
        }
        switch (getHintState()) {
            case 1:
                if (countHintBoardSprite.isLastFrame()) {
                    setHintState((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * pointerIndex differs from -1 only after a move, so pointerHit latches true then. It is
     * checked before the null guard, and it stays set until the flash finishes state 3.
     */
    private void updatePointer() {
        if (pointerIndex != -1) {
            pointerHit = true;
        }
        if (pointerSprite == null) {
            return;
        }
        switch (getPointerState()) {
            case 2:
                pointerPulse--;
                if (pointerPulse <= 0) {
                    setPointerState((byte) 3);
                }
                break;
            case 3:
                if (pointerSprite.isLastFrame()) {
                    pointerSprite.setVisible(false);
                    pointerHit = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sums the per-stage records of stages 1 to stageCount from the save data. Kills, charge and
     * elapsed become the kill, score and relive totals. The zero guards only prevent division by
     * zero; a world with no records gets a grade of 0.
     */
    private void computeGrade(int worldId) {
        SaveData save = SaveData.getInstance();
        save.loadLevelData();
        int totalEnemies = 0;
        int totalMaxScore = 0;
        totalRelives = 0;
        totalKills = 0;
        totalScore = 0;
        int stageCount = SaveData.columnCount(worldId);
        for (int stage = 1; stage <= stageCount; stage++) {
            GameState record = save.getLevelData(worldId, stage);
            totalKills += record.kills;
            totalScore += record.charge;
            totalRelives += record.elapsed;
            totalEnemies += record.enemyCount;
            totalMaxScore += record.maxScore;
        }
        // A total of 0 (or below) becomes 1, so the share below is 0 rather than an exception.
        if (totalMaxScore <= 0) {
            totalMaxScore = 1;
        }
        if (totalEnemies <= 0) {
            totalEnemies = 1;
        }
        // Percentage-like rating: score share plus kill share, minus a penalty per relive
        gradeScore = totalScore * 50 / totalMaxScore + totalKills * 50 / totalEnemies - totalRelives * 3;
        // Needs countGradeSprite, which is why loadCountImages comes first in startCountScreen.
        setGradeState((byte) 1);
    }

    /**
     * State 1 plays the odd slot from getGradeFrame, and state 2 settles on the even slot just
     * below it. A grade of 79 plays slot 3, then rests on slot 2.
     */
    private void setGradeState(byte state) {
        int frame = getGradeFrame();
        switch (state) {
            case 1:
                countGradeSprite.setSlot(frame);
                break;
            case 2:
                countGradeSprite.setSlot(frame - 1);
                break;
            default:
                break;
        }
        this.gradeState = state;
    }

    /**
     * At 85 or above the frame is 1, from 70 to 84 it is 3, and from 55 to 69 it is 5. Everything
     * lower, including negative grades from many relives, gives 7.
     */
    private int getGradeFrame() {
        int frame;
        if (gradeScore >= 85) {
            frame = 1;
        } else if (gradeScore >= 70) {
            frame = 3;
        } else if (gradeScore >= 55) {
            frame = 5;
        } else {
            frame = 7;
        }
        return frame;
    }

    /**
     * Switches to the resting grade slot after the first slot's animation ends. Frames advance
     * only in drawCountScreen, so this waits until counting has finished.
     */
    private void updateGrade() {
        if (countGradeSprite == null) {
            return;
        }
        switch (gradeState) {
            case 1:
                if (countGradeSprite.isLastFrame()) {
                    setGradeState((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Input runs before the animation updates, so a move's pointerIndex is seen by updatePointer
     * in the same tick. Rows run first, so countFinished can open input in the same tick.
     */
    public void update() {
        updateRows();
        updateInput();
        updateHint();
        updatePointer();
        updateArrowState();
        updateGrade();
    }

    /**
     * Ignores every key until counting has finished. LEFT, RIGHT and FIRE are exclusive in that
     * order, so one tick handles one of them.
     */
    public void updateInput() {
        if (countFinished) {
            // While a flash is showing, pointerIndex keeps the previous target so drawCountScreen
            // can draw the flash there. Once the flash ends, it returns to -1.
            if (!pointerHit) {
                pointerIndex = -1;
            }
            if (GameEngine.keys.wasPressed(Flags.LEFT)) {
                retreatTarget();
            } else if (GameEngine.keys.wasPressed(Flags.RIGHT)) {
                advanceTarget();
            } else if (GameEngine.keys.wasPressed(Flags.FIRE) || GameCanvas.getInstance().isKeyPressed(Flags.FIRE)) {
                setArrowState((byte) 2);
                // confirmPending stays set until confirmTarget clears it, so one press leads to one
                // confirm.
                confirmPending = true;
            }
            // A move sets 6. When the countdown reaches zero or below, the pointer stops moving,
            // the hint board restarts at state 1 and the old-target flash begins. A value of -1
            // skips the block.
            if (pointerTimer >= 0) {
                pointerTimer--;
                if (pointerTimer <= 0) {
                    pointerMoving = false;
                    setHintState((byte) 1);
                    setPointerState((byte) 2);
                }
            }
            // Confirms only when the arrow has returned to idle. A press therefore waits out the
            // state 2 timer first, and the arrow animation plays before the stage changes.
            if (getArrowState() == 1 && this.confirmPending) {
                confirmTarget();
            }
        }
    }

    /**
     * Moves to the next target and wraps. With two targets, index 1 becomes 2, which is past the
     * end, so it wraps to 0. The old index is saved in pointerIndex for the flash, and
     * pointerTimer restarts the 6-tick move.
     */
    private void advanceTarget() {
        if (getHintState() == 1 || getHintState() == 2 || getHintState() == 3) {
            pointerMoving = true;
        }
        int index = pointer.getIndex();
        pointerIndex = index;
        index++;
        if (index > pointTargets.length - 1) {
            index = 0;
        }
        pointerTimer = 6;
        pointer.setIndex(index);
        pointer.setPosition(pointTargets[index].getX(), pointTargets[index].getY());
    }

    /**
     * Mirror of advanceTarget. Index 0 becomes -1 and wraps to the last target, 1.
     */
    private void retreatTarget() {
        if (getHintState() == 1 || getHintState() == 2 || getHintState() == 3) {
            pointerMoving = true;
        }
        int index = pointer.getIndex();
        pointerIndex = index;
        if (--index < 0) {
            index = pointTargets.length - 1;
        }
        pointerTimer = 6;
        pointer.setIndex(index);
        pointer.setPosition(pointTargets[index].getX(), pointTargets[index].getY());
    }

    /**
     * Target 0 enters stageAfterCurrent's result and target 1 enters storyStageOfCurrentWorld's;
     * drawCountScreen labels them with nextImage and againImage. Clearing confirmPending stops updateInput
     * from confirming again on the next tick.
     */
    public void confirmTarget() {
        GameController controller = GameController.getInstance();
        switch (pointer.getIndex()) {
            case 0: {
                int[] positions = controller.stageAfterCurrent();
                // The pair is passed as world, then stage, the same order confirmColTarget uses
                // when it calls enterStageFromMenu.
                controller.enterStageFromMenu(positions[0], positions[1]);
                break;
            }
            case 1: {
                int[] positions = controller.storyStageOfCurrentWorld();
                controller.enterStageFromMenu(positions[0], positions[1]);
                break;
            }
            default:
                break;
        }
        this.confirmPending = false;
    }

    /**
     * Does nothing once counting has finished. Each tick, every counter gets fillMissing. A key
     * press then activates the first counter that still has unfilled values, and the return limits
     * this to one activation per tick.
     */
    private void updateRows() {
        if (countFinished) {
            return;
        }
        for (rowIndex = 0; rowIndex < counters.length; rowIndex++) {
            counters[rowIndex].fillMissing();
        }
        // Counting finishes when the script run reports done, or one tick after a key press has
        // reached the last row.
        if (ScriptRunner.getInstance().run() || countAllDone) {
            countFinished = true;
        }
        if (GameEngine.keys.anyPressed()) {
            for (int i = 0; i < counters.length; i++) {
                if (counters[i].hasUnfilled()) {
                    ScriptRunner.getInstance().activate(i);
                    // Activating the last row sets the flag instead of finishing at once, so that
                    // row is handled one more time before input opens.
                    if (i == counters.length - 1) {
                        countAllDone = true;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Rows appear one by one. The score row needs counter 0 fully filled, and the relive row needs
     * counter 1 filled. The grade, targets, pointer and boards are drawn only once countFinished
     * is set. Platforms 13 and 12 move the row origin, and platform 12 also tightens the row
     * spacing by 7 px.
     */
    public void drawCountScreen(Graphics g) {
        int originX = 70;
        int originY = 100;
        // Spacing follows the icon height. A 30 px icon gives 40 px between rows, or 33 on
        // platform 12.
        int rowSpacing = killEnemyIcon.getHeight() + 10;
        int labelOffsetX = 45;
        int labelOffsetY = 16;
        int iconOffsetX = 80;
        int iconOffsetY = 40;
        int barOffsetX = 10;
        int barOffsetY = 25;

        if (Config.platformId == 13) {
            originX = 130;
            originY = 130;
        } else if (Config.platformId == 12) {
            originX = 110;
            originY = 90;
            rowSpacing -= 7;
        }
        g.drawImage(countBgImage, Config.centerX, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(killEnemyIcon, originX, originY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(integralTrough, originX + barOffsetX, originY + barOffsetY, Graphics.VCENTER | Graphics.LEFT);
        g.drawImage(killEnemysImage, originX + iconOffsetX, originY + iconOffsetY, Graphics.VCENTER | Graphics.LEFT);
        int[] values = counters[0].getValues();
        countNumFont.drawRow(g, values, originX + labelOffsetX, originY + labelOffsetY, 2, Graphics.TOP | Graphics.LEFT);
        if (!counters[0].hasUnfilled()) {
            g.drawImage(scoreIcon, originX, originY + rowSpacing, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(integralTrough, originX + barOffsetX, originY + rowSpacing + barOffsetY, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(scoresImage, originX + iconOffsetX, originY + rowSpacing + iconOffsetY, Graphics.VCENTER | Graphics.LEFT);
            values = counters[1].getValues();
            countNumFont.drawRow(g, values, originX + labelOffsetX, originY + rowSpacing + labelOffsetY, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (!counters[1].hasUnfilled()) {
            g.drawImage(reliveIcon, originX, originY + 2 * rowSpacing, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(integralTrough, originX + barOffsetX, originY + 2 * rowSpacing + barOffsetY, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(relivesImage, originX + iconOffsetX, originY + 2 * rowSpacing + iconOffsetY, Graphics.VCENTER | Graphics.LEFT);
            values = counters[2].getValues();
            countNumFont.drawRow(g, values, originX + labelOffsetX, originY + 2 * rowSpacing + labelOffsetY, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (!countFinished) {
            return;
        }
        int gradeY = 82;
        if (Config.platformId == 13) {
            gradeY = 100;
        }
        countGradeSprite.paint(g, Config.centerX, gradeY);
        countGradeSprite.nextFrame();
        // Target 0 gets nextImage and target 1 gets againImage, drawn centred on the target
        // points.
        g.drawImage(nextImage, pointTargets[0].getX(), pointTargets[0].getY(), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(againImage, pointTargets[1].getX(), pointTargets[1].getY(), Graphics.VCENTER | Graphics.HCENTER);
        pickCircleSprite.paint(g, pointer.getX() + 1, pointer.getY() + 1);
        pickCircleSprite.nextFrame();
        // The arrows sit about one and a half ring-widths either side of the pointer. With a 20 px
        // ring image: 30 - 4 = 26 px to the left and 30 - 3 = 27 px to the right.
        int leftArrowX = pointer.getX() - pickCircleSprite.image.getWidth() * 3 / 2 + 4;
        int rightArrowX = pointer.getX() + pickCircleSprite.image.getWidth() * 3 / 2 - 3;
        int y = pointer.getY() + 6;
        countArrowSprite.paint(g, leftArrowX, y);
        countArrowSprite.nextFrame();
        countArrowSpriteFlipped.paint(g, rightArrowX, y);
        countArrowSpriteFlipped.nextFrame();
        // The hint board and flash sit 37 px to the side of a target and 12 px (37 / 3) above it.
        // Platform 12 uses 0, so they sit directly over the target.
        int offsetX = 37;
        if (Config.platformId == 12) {
            offsetX = 0;
        }
        if (pointerSprite.isVisible() && pointerHit) {
            int spriteX, spriteY;
            // Because a target's index equals its array position, the flash for target 0 goes to
            // the left and the one for target 1 goes to the right, as with the hint board.
            if (pointTargets[pointerIndex].getIndex() == 0) {
                spriteX = pointTargets[pointerIndex].getX() - offsetX;
            } else {
                spriteX = pointTargets[pointerIndex].getX() + offsetX;
            }
            spriteY = pointTargets[pointerIndex].getY() - offsetX / 3;
            pointerSprite.paint(g, spriteX, spriteY);
            pointerSprite.nextFrame();
        }
        if (countHintBoardSprite.isVisible()) {
            int spriteX, spriteY;
            if (pointer.getIndex() == 0) {
                spriteX = pointer.getX() - offsetX;
            } else {
                spriteX = pointer.getX() + offsetX;
            }
            spriteY = pointer.getY() - offsetX / 3;
            countHintBoardSprite.paint(g, spriteX, spriteY);
            countHintBoardSprite.nextFrame();
            if (getHintState() == 2) {
                Image img;
                if (pointer.getIndex() == 0) {
                    img = nextLevelImage;
                } else {
                    img = playAgainImage;
                }
                // The label's bottom edge sits 18 px above the
                // board's anchor point. Target 0 shows nextLevelImage and target 1 shows
                // playAgainImage.
                g.drawImage(img, spriteX, spriteY - 18, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Needs loadColImages first, because the cells copy colCoordinateSprite, the pointer uses
     * pickColBoardSprite and the flash copies colPointBoardSprite. The order matters: cells must
     * exist before their frames are set and before the pointer looks up its starting cell.
     */
    public void startLevelMap() {
        buildColCells();
        updateColCells();
        initColPointer();
        setColState((byte) 1);
        this.colPointerSprite = new PieceSprite(colPointBoardSprite);
        this.colPointerMoving = false;
        colPointerHit = false;
        colLocked = false;
    }

    /**
     * Frame 1 marks a cell whose level is open and frame 0 a locked one; updateFrame applies the
     * choice. moveColPointer calls this again, so levels opened while the map is up are shown
     * after the next move.
     */
    private void updateColCells() {
        SaveData save = SaveData.getInstance();
        for (int i = 0; i < colCells.length; i++) {
            if (save.isLevelOpen(colCells[i].getWorld(), colCells[i].getStage())) {
                colCells[i].setFrameIndex((byte) 1);
            } else {
                colCells[i].setFrameIndex((byte) 0);
            }
            colCells[i].updateFrame();
        }
    }

    /**
     * Starts on the cell matching the saved player state. When no cell matches, it starts on cell
     * 0, so colCells must not be empty.
     */
    private void initColPointer() {
        Marker first = findMatchingCell();
        colPointer = new Marker(pickColBoardSprite);
        if (first != null) {
            colPointer.setIndex(first.getIndex());
            colPointer.setLevel(first.getWorld(), first.getStage());
            colPointer.setPosition(first.getX(), first.getY());
        } else {
            colPointer.setIndex(colCells[0].getIndex());
            colPointer.setLevel(colCells[0].getWorld(), colCells[0].getStage());
            colPointer.setPosition(colCells[0].getX(), colCells[0].getY());
        }
    }

    /**
     * Compares the saved state's x and y to each cell's world and stage. The first match wins, and
     * null means no cell matched.
     */
    private Marker findMatchingCell() {
        Marker found = null;
        GameState st = SaveData.getInstance().loadPlayerState();
        int x = st.x;
        int y = st.y;
        for (int i = 0; i < colCells.length; i++) {
            if (x == colCells[i].getWorld() && y == colCells[i].getStage()) {
                found = colCells[i];
                break;
            }
        }
        return found;
    }

    // Layout rows come in pairs: world/stage of a cell, then its index position on screen
    private void buildColCells() {
        int[][] layout = GameConfig.colLayout;
        if (Config.platformId == 13) {
            cellOffsetX = 60;
            cellOffsetY = 40;
        }
        if (Config.platformId == 12) {
            layout = GameConfig.colLayoutAlt;
        }
        int rowCount = layout.length;
        int cellCount = rowCount / 2;
        colCellSprites = new PieceSprite[cellCount];
        colCells = new Marker[cellCount];
        for (int i = 0; i < rowCount; i++) {
            int cell = i / 2;
            if (i % 2 == 0) {
                colCellSprites[cell] = new PieceSprite(colCoordinateSprite);
                colCells[cell] = new Marker(colCellSprites[cell]);
            }
            if (i % 2 != 0) {
                colCells[cell].setIndex(cell);
                colCells[cell].setX(layout[i][0] + cellOffsetX + 10);
                colCells[cell].setY(layout[i][1] + cellOffsetY);
            } else {
                colCells[cell].setWorld(layout[i][0]);
                colCells[cell].setStage(layout[i][1]);
            }
        }
    }

    /**
     * State 1 shows the name board from slot 0 and reloads the 10-tick lock timer when a locked
     * level was picked; state 2 switches to slot 1, where drawColScreen adds the label.
     */
    private void setColState(byte state) {
        switch (state) {
            case 1:
                if (colLocked) {
                    colTimer = 10;
                }
                colPointBoardSprite.setVisible(true);
                colPointBoardSprite.setSlot(0);
                break;
            case 2:
                colPointBoardSprite.setSlot(1);
                break;
            default:
                break;
        }
        this.colState = state;
    }

    /**
     * Same scheme as setPointerState: a 2-tick pulse on slot 1, then slot 2 until
     * updateColPointerState hides it. There is no orientation change here.
     */
    private void setColPointerState(byte state) {
        switch (state) {
            case 2:
                this.colPointerPulse = 2;
                this.colPointerSprite.setVisible(true);
                colPointerSprite.setSlot(1);
                break;
            case 3:
                colPointerSprite.setSlot(2);
                break;
            default:
                break;
        }
        this.colPointerState = state;
    }

    private byte getColPointerState() {
        return colPointerState;
    }

    private byte getColState() {
        return colState;
    }

    /**
     * While moving, the board is hidden and any lock message is dropped. In state 1, the board
     * goes to state 2 when its animation ends. In state 2, a lock counts down 10 ticks and then
     * clears, so the locked label is shown only that long.
     */
    private void updateColState() {
        if (colPointerMoving) {
            colLocked = false;
            colPointBoardSprite.setVisible(false);
            return;
        }
        switch (getColState()) {
            case 1:
                if (colPointBoardSprite.isLastFrame()) {
                    setColState((byte) 2);
                }
                break;
            case 2:
                if (colLocked) {
                    colTimer--;
                }
                if (colTimer <= 0 && colLocked) {
                    colLocked = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same latch as updatePointer: a recorded previous cell turns the flash on, and it stays on
     * until slot 2's last frame. There is no null guard, so startLevelMap must have built
     * colPointerSprite.
     */
    private void updateColPointerState() {
        if (colPointerIndex != -1) {
            colPointerHit = true;
        }
        switch (getColPointerState()) {
            case 2:
                colPointerPulse--;
                if (colPointerPulse <= 0) {
                    setColPointerState((byte) 3);
                }
                break;
            case 3:
                if (colPointerSprite.isLastFrame()) {
                    colPointerSprite.setVisible(false);
                    colPointerHit = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Input runs before the state updates, so a move's colPointerIndex is picked up in the same
     * tick.
     */
    public void updateCol() {
        updateColInput();
        updateColState();
        updateColPointerState();
    }

    /**
     * Handles one key per tick, checked in the order left, right, up, down, FIRE, SKILL. FIRE and
     * SKILL only start codes on the canvas buttons and do not call confirmColTarget here. The
     * countdown after a move works like pointerTimer in updateInput.
     */
    private void updateColInput() {
        if (!colPointerHit) {
            colPointerIndex = -1;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        if (GameEngine.keys.wasPressed(Flags.LEFT)) {
            moveColPointer(routeLeft);
        } else if (GameEngine.keys.wasPressed(Flags.RIGHT)) {
            moveColPointer(routeRight);
        } else if (GameEngine.keys.wasPressed(Flags.UP)) {
            moveColPointer(routeUp);
        } else if (GameEngine.keys.wasPressed(Flags.DOWN)) {
            moveColPointer(routeDown);
        } else if (GameEngine.keys.wasPressed(Flags.FIRE) || canvas.isKeyPressed(Flags.FIRE)) {
            canvas.button1.startCode(36);
        } else if (GameEngine.keys.wasPressed(Flags.SKILL) || canvas.isKeyPressed(Flags.SKILL)) {
            canvas.button2.startCode(9);
            canvas.keyLocked = true;
        }
        if (colPointerTimer >= 0) {
            colPointerTimer--;
            if (colPointerTimer <= 0) {
                colPointerMoving = false;
                setColState((byte) 1);
                setColPointerState((byte) 2);
            }
        }
    }

    /**
     * An open cell enters its level, except that stage 1 is redirected to the world's story stage
     * from storyStageOf. A locked cell sets a 10-tick lock and brings the board back if it was
     * hidden, so drawColScreen shows the locked label.
     */
    public void confirmColTarget() {
        int world = colPointer.getWorld();
        int stage = colPointer.getStage();
        int targetWorld = world;
        int targetStage = stage;
        if (SaveData.getInstance().isLevelOpen(targetWorld, targetStage)) {
            if (stage == 1) {
                int[] positions = GameController.storyStageOf(world);
                targetWorld = positions[0];
                targetStage = positions[1];
            }
            GameController.getInstance().enterStageFromMenu(targetWorld, targetStage);
        } else {
            colLocked = true;
            colTimer = 10;
            if (!colPointBoardSprite.isVisible()) {
                setColState((byte) 1);
            }
        }
    }

    /**
     * The moving flag is raised before the route check and dropped again when the entry is -1, so
     * a blocked direction changes nothing else. Example: DOWN at cell 5 hits routeDown[5] = -1,
     * while UP at cell 0 wraps to cell 10.
     */
    private Marker moveColPointer(byte[] routeTable) {
        if (getColState() == 1 || getColState() == 2 || getColState() == 3) {
            colPointerMoving = true;
        }
        int currentIndex = colPointer.getIndex();
        byte nextIndex = routeTable[currentIndex];
        if (nextIndex < 0) {
            colPointerMoving = false;
            return colPointer;
        }
        // Recorded only after the route check passes, so a blocked key never starts a flash.
        colPointerIndex = currentIndex;
        // Refreshes the open or locked frames before the move, so newly opened levels show up.
        updateColCells();
        colPointer.setIndex(nextIndex);
        colPointer.setLevel(colCells[nextIndex].getWorld(), colCells[nextIndex].getStage());
        colPointer.setPosition(colCells[nextIndex].getX(), colCells[nextIndex].getY());
        colPointerTimer = 6;
        return colPointer;
    }

    /**
     * Paints the backdrop, cover, road, cells and pointer, then the flash over the previous cell
     * and the name board over the current one, both 20 px up. drawString places the label's bottom
     * 11 px above the board. colCells must hold the cell at index 0, and colPointerSprite must
     * exist, so startLevelMap must have run.
     */
    public void drawColScreen(Graphics g) {
        Draw.drawBackdrop(g);
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.drawCover(g);
        int firstCellX = colCells[0].getX();
        int firstCellY = colCells[0].getY();
        // The road is one sprite anchored 7 px right and 8 px down from cell 0.
        roadSprite.paint(g, firstCellX + 7, firstCellY + 8);
        for (int i = 0; i < colCells.length; i++) {
            int x = colCells[i].getX();
            int y = colCells[i].getY();
            colCells[i].paint(g, x, y);
        }
        int x = colPointer.getX();
        int y = colPointer.getY();
        colPointer.paint(g, x, y);
        int boardX = x;
        int boardY = y - 20;
        if (colPointerSprite.isVisible() && colPointerHit) {
            x = colCells[colPointerIndex].getX();
            y = colCells[colPointerIndex].getY();
            colPointerSprite.paint(g, x, y - 20);
            colPointerSprite.nextFrame();
        }
        if (colPointBoardSprite.isVisible()) {
            colPointBoardSprite.paint(g, boardX, boardY);
            colPointBoardSprite.nextFrame();
            if (getColState() == 2) {
                g.setFont(Draw.font);
                String label;
                if (colLocked) {
                    g.setColor(0);
                    label = "未开启";
                } else {
                    g.setColor(15800041);
                    // The map's names are terrainNames, indexed by world - 2 and stage - 1, so an open
                    // cell must have a world of at least 2 and a stage of at least 1.
                    label = GameConfig.terrainNames[colPointer.getWorld() - 2][colPointer.getStage() - 1];
                }
                g.drawString(label, boardX, boardY - 11, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        canvas.drawSoftKeys(g, (byte) 1, (byte) 1);
        canvas.drawSoftKeys(g, (byte) 2, (byte) 2);
    }

    /**
     * Builds a 22-entry ColorBar with two colours, and a Layout from twelve addEdge calls,
     * including the pairs (15, 15) and (2, 2), starting at 1. It then creates one cursor for each
     * ColorBar entry, each with kind 4 and its own index.
     */
    public void initPuzzleGrid() {
        puzzleMap = new ColorBar(22, true);
        puzzleMap.setColors(34047, 16449281);
        puzzleGraph = new Layout();
        puzzleGraph.addEdge(2, 1);
        puzzleGraph.addEdge(15, 1);
        puzzleGraph.addEdge(15, 2);
        puzzleGraph.addEdge(16, 2);
        puzzleGraph.addEdge(16, 15);
        puzzleGraph.addEdge(15, 15);
        puzzleGraph.addEdge(15, 16);
        puzzleGraph.addEdge(2, 16);
        puzzleGraph.addEdge(2, 15);
        puzzleGraph.addEdge(1, 15);
        puzzleGraph.addEdge(1, 2);
        puzzleGraph.addEdge(2, 2);
        puzzleGraph.setStart(1);
        puzzleGraph.build();
        puzzleNodes = new Cursor[puzzleMap.getSize()];
        for (int i = 0; i < puzzleNodes.length; i++) {
            puzzleNodes[i] = puzzleGraph.createCursor();
            puzzleNodes[i].setKind(4);
            puzzleNodes[i].setIndex(i);
        }
    }

    /**
     * loadHudImages must run first, since these steps read the sprites, fonts and useWeaponSprite
     * it loads. layoutScene must follow, because it reads headPieces and tailPieces.
     */
    public void reset() {
        createHeadModeSprite();
        initPuzzleGrid();
        createMustKillSprite();
        initHeadPieces();
        initTailPieces();
        initScoreBar();
        // The use-weapon hint starts hidden until setPhase(1) shows it.
        hideUseWeaponHint();
    }

    /**
     * Advances only the use-weapon hint; the count screen and the map have their own update
     * methods.
     */
    public void tick() {
        updatePhase();
    }

    /**
     * Static, so it sets the coordinates for every instance. Platform 12 lowers originY and
     * hudOriginY; elsewhere they keep their last values. With originX 20 and originY 40, the head
     * mode is drawn at (31, 40), the pieces at (20, 52) and (41, 52), sevn at (40, 18), the score
     * at (67, 21) and mustKill at (31, 62).
     */
    public static void layoutScene() {
        if (Config.platformId == 12) {
            originY = 30;
            hudOriginY = 45;
        }
        // Only platform 13 on world 3, stage 6 shifts the origin horizontally; every other stage
        // puts it back.
        if (Config.platformId == 13 && GameController.getInstance().worldId == 3 && GameController.getInstance().stageId == 6) {
            originX = 40;
            hudOriginX = 100;
        } else {
            originX = 20;
            hudOriginX = 80;
        }
        headModeX = originX + 11;
        headModeY = originY;
        headPieceX = originX;
        headPieceY = originY + 12;
        lowerPieceX = originX + 21;
        lowerPieceY = originY + 12;
        sevnX = originX + 20;
        sevnY = originY - 22;
        // Depends on tailPieces already being built, so initTailPieces must run first; reset
        // does this. Example: originX 20 and 3 tail pieces give 20 + 32 + 54 = 106, and
        // drawScene then paints at 106, 88 and 70.
        tailStartX = originX + 32 + tailPieces.length * 18;
        tailY = originY + 8;
        scoreX = originX + 47;
        scoreY = originY - 19;
        mustKillX = originX + 11;
        mustKillY = originY + 22;
        // Half of the head pieces, rounded down, the same split initHeadPieces uses, so each group
        // is drawn at the position its offsets were built for.
        headPieceSplit = headPieces.length >> 1;
        // Read by drawScene and drawHud to choose between the key and bracket images and the
        // animated key hints.
        useTouchLayout = !Config.tutorialMode || GameConfig.cheatEnabled;
    }

    /**
     * Needs reset and layoutScene first, because it reads the static rings, piece arrays and
     * coordinates. It draws in a fixed order: head mode, the two head-piece groups, the sevn image
     * or key hints, the tail pieces, the score bar, mustKill and finally the weapon row.
     */
    public void drawScene(Graphics g) {
        headModeSprites[0].paint(g, headModeX, headModeY);
        // The backdrop for the first group uses slot 0, the slot its pieces were given in
        // initHeadPieces; the second group below uses slot 2.
        headPieceSprite.paintFrames(g, 0, 0, headPieceX, headPieceY);
        int index = headPieceSplit;
        // Walks from the highest index down to 0, so lower-numbered pieces are painted last and
        // end up on top.
        while (--index >= 0) {
            headPieces[index].paint(g, headPieceX, headPieceY);
        }
        headPieceSprite.paintFrames(g, 0, 2, lowerPieceX, lowerPieceY);
        for (int i = headPieceSplit; i < headPieces.length; i++) {
            headPieces[i].paint(g, lowerPieceX, lowerPieceY);
        }
        if (useTouchLayout) {
            if (GameData.getInstance().player.hasEnoughPower()) {
                g.drawImage(sevnImage, sevnX, sevnY, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else {
            drawKeyHints(g);
        }
        int x = tailStartX;
        int length = tailPieces.length;
        // The last tail piece is drawn at tailStartX, and each earlier one is drawn 18 px further
        // left.
        while (--length >= 0) {
            tailPieces[length].paint(g, x, tailY);
            x -= 18;
        }
        drawScoreBar(g, scoreX, scoreY);
        mustKillSprites[0].paint(g, mustKillX, mustKillY);
        drawHud(g);
    }

    /**
     * Paints the stage, then a filled band from ShopScreen.fillBackground. In tutorial mode
     * without cheats, only a text prompt is drawn. Otherwise it draws helpSprite and a second
     * line, and helpSprite exists only when loadHudImages ran on world 1, stage 1.
     */
    public void drawTutorial(Graphics g) {
        GameController.getInstance().paintStage(g);
        ShopScreen.fillBackground(g, 0, 60);
        if (Config.tutorialMode && !GameConfig.cheatEnabled) {
            g.setColor(16766720);
            g.drawString("\u8bf7\u6309\u786e\u8ba4\u952e", Config.centerX, Config.centerY, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        helpSprite.paint(g, Config.centerX, Config.centerY);
        helpSprite.nextFrame();
        g.setColor(16766720);
        g.drawString("\u63095\u952e\u5439\u594f\u7b1b\u5b50", Config.centerX, Config.centerY + 24, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Five rows of four ints each; the second row is all zeros. The fifth row starts at taskKeyX,
     * so the array must be rebuilt whenever layoutHud changes it, which layoutHud does.
     */
    public void initLayout() {
        layoutRects = new int[][]{
                {0, 55, 26, 40},
                {0, 0, 0, 0},
                {55, 35, 40, 40},
                {30, 55, 25, 40},
                {taskKeyX, 35, 40, 40}
        };
    }

    private void drawKeyHints(Graphics g) {
        drawKeyHintLeft(g);
        drawKeyHintRight(g);
    }

    public void drawKeyHintLeft(Graphics g) {
        // Drawn while the key is held or while its animation runs.
        if (GameCanvas.getInstance().isKeyPressed(102L) || digitKey0.isActive()) {
            // Drawn 10 px left of and 25 px below originX and originY.
            digitKey0.draw(g, originX - 10, originY + 25, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Drawn on every call, unlike the left and right hints, which need a held key or an active
     * animation.
     */
    public void drawVoidKey(Graphics g, int x, int y) {
        digitKey3.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Positioned 22 px to the right of the left hint, at the same height.
     */
    public void drawKeyHintRight(Graphics g) {
        int x = originX + 12;
        int y = originY + 25;
        if (GameCanvas.getInstance().isKeyPressed(105L) || digitKey7.isActive()) {
            digitKey7.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawRightKey(Graphics g, int x, int y) {
        digitKey9.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Does nothing while GameConfig.musicEnabled is set. World 2 loads tree.png and world 3 loads
     * water.png. Worlds 1 and 4 load sky.png only when there is no boss. For any other case,
     * backgroundImage keeps its previous value, since it is replaced only when a name was chosen.
     */
    public void loadBackground(int worldId) {
        if (GameConfig.musicEnabled) {
            return;
        }
        ResourceLoader2 loader = new ResourceLoader2("/r15", false);// 创建资源加载器，从 /r15
        String[] names = null;
        if (worldId != 4 && worldId != 1) {
            if (worldId == 2) {
                names = new String[]{
                        "tree.png",
                };
            } else if (worldId == 3) {
                names = new String[]{
                        "water.png",
                };
            }
        } else if (!GameData.getInstance().hasBoss()) {
            names = new String[]{
                    "sky.png",
            };
        }
        if (names != null) {
            backgroundImage = loader.loadEntries(names)[0].getImage();
        }
    }

    /**
     * Draws the loaded background at the top-left. In worlds 1 and 4 with a boss, it then covers
     * the whole screen with one solid colour; loadBackground skips sky.png in that case.
     */
    public void paintHudBack(Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if ((GameController.getInstance().worldId == 1 || GameController.getInstance().worldId == 4)
                && GameData.getInstance().hasBoss()) {
            g.setColor(11294430);
            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        }
    }

    public void releaseBackground() {
        backgroundImage = null;
    }

    /**
     * Set by loadColImages and cleared by releaseColImages; it decides whether loadColImages
     * returns early.
     */
    private boolean colImagesLoaded;
    private static PieceSprite headModeSprite;
    /**
     * Static single-element array replaced by each reset. drawScene paints element 0.
     */
    public static FocusRing[] headModeSprites;
    private Image sevnImage;
    private static PieceSprite mustKillSprite;
    public static FocusRing[] mustKillSprites;
    private ImageGrid weaponNumFont;
    private Image uiBorderImage;
    private Image weaponKuoHaoImage;
    private Image leftKeyImage;
    private Image rightKeyImage;
    private Image pointImage;
    /**
     * Platform defaults; layoutScene overwrites both, and layoutHud and updateCountX read them.
     */
    private static int hudOriginX = 80;
    private static int hudOriginY = 55;

    private int voidKeyX;
    private int voidKeyY;
    private int hintX;
    private int hintY;
    private int leftKeyImageX;
    private int leftKeyImageY;
    private int rightKeyX;
    private int rightKeyY;
    private int weaponKuoHaoX;
    private int weaponKuoHaoY;
    private int kuoHaoX;
    private int kuoHaoY;
    private int pointLayoutX;
    private int pointLayoutY;
    /**
     * The reversed weapon-row cell values built by layoutHud, with the last link first.
     */
    private int[] keyTypes;
    /**
     * The link index the marker was last placed for; refreshCount compares it with currentCount.
     */
    private int shownCount;
    private int currentCount;
    private static int taskKeyX;

    private PieceSprite useWeaponSprite;
    /**
     * 0 until setPhase runs; updatePhase ignores 0 and any value outside 1 to 3.
     */
    private byte phase;
    public short phaseTimer;
    public int scrollOffset;
    private static PieceSprite headPieceSprite;
    /**
     * Static and shared by all instances. initHeadPieces must have built it before layoutScene
     * reads its length.
     */
    public static FocusRing[] headPieces;
    private static PieceSprite tailPieceSprite;
    public static FocusRing[] tailPieces;
    private Image gImage;
    private ImageGrid scoreFont;
    private Image commaImage;
    public ProgressBar scoreBar;
    public ImageGrid scoreLabelFont;
    private byte arrowTimer;
    private byte arrowState;

    private Image countBgImage;
    private PieceSprite countGradeSprite;
    private Image killEnemyIcon;
    private Image scoreIcon;
    private Image reliveIcon;
    private Image integralTrough;
    private ImageGrid countNumFont;
    private Image killEnemysImage;
    private Image scoresImage;
    private Image relivesImage;
    private Image againImage;
    private Image nextImage;
    private PieceSprite pickCircleSprite;
    private PieceSprite countArrowSprite;
    private PieceSprite countArrowSpriteFlipped;
    private PieceSprite countHintBoardSprite;
    private PieceSprite pointerSprite;
    private Image nextLevelImage;
    private Image playAgainImage;
    private int totalKills = 0;
    private int totalScore = 0;
    private int totalRelives = 0;
    /**
     * Kills, score and relives in that order, built by initCounters.
     */
    public RandomBuffer[] counters;
    private Marker[] pointTargets;
    private Marker pointer;
    private boolean countFinished;
    private boolean countAllDone;
    private byte hintState;
    private byte pointerState;
    private short pointerTimer;
    private boolean pointerMoving;
    /**
     * The target the pointer last left. It stays -1 until a move, and updateInput resets it to -1
     * when no flash is active.
     */
    private int pointerIndex = -1;
    /**
     * Latched by updatePointer after a move and cleared when the flash animation ends;
     * drawCountScreen draws the flash only while it is true.
     */
    private boolean pointerHit;
    private short pointerPulse;
    private final byte startState = 1;
    private final byte endState = 2;
    private byte gradeState;
    private int gradeScore;
    /**
     * Set by a FIRE press and cleared by confirmTarget, which runs once the arrow is back in state
     * 1.
     */
    private boolean confirmPending;
    private int rowIndex;

    private short colTimer;
    private short colPointerTimer;
    private byte colState;
    private byte colPointerState;
    private PieceSprite colCoordinateSprite;
    private PieceSprite pickColBoardSprite;
    private PieceSprite colPointBoardSprite;
    private PieceSprite colPointerSprite;
    private PieceSprite roadSprite;
    private PieceSprite[] colCellSprites;
    private Marker[] colCells;
    private Marker colPointer;
    /**
     * The map cell the pointer left, or -1. It works like pointerIndex and indexes colCells.
     */
    private int colPointerIndex;
    private short colPointerPulse;
    private boolean colPointerHit;
    int cellOffsetX;
    int cellOffsetY;
    private boolean colPointerMoving;
    /**
     * True while a locked cell's label is being shown; updateColState clears it after colTimer
     * runs out, or as soon as the pointer moves.
     */
    private boolean colLocked;

    // Next cell index for each current cell, per direction; -1 means no move
    private static final byte[] routeUp = {10, 0, 1, 2, 3, 6, 7, 8, 9, 10, 0};
    /**
     * Each table has 11 entries and is indexed by the current cell. Targets reach index 10, so the
     * layout must supply at least 11 cells.
     */
    private static final byte[] routeDown = {1, 2, 3, 4, 5, -1, 5, 6, 7, 8, 9};
    /**
     * Cells 8 and 9 are blocked both left and right, and so is cell 5 to the right.
     */
    private static final byte[] routeLeft = {10, 0, 1, 2, 3, 4, 7, 8, -1, -1, 0};
    private static final byte[] routeRight = {1, 2, 3, 4, 5, -1, 5, 6, -1, -1, 9};

    private Layout puzzleGraph;
    private Cursor[] puzzleNodes;
    private ColorBar puzzleMap;

    /**
     * Base point for the battle HUD; layoutScene resets originX for every stage and changes
     * originY only on platform 12.
     */
    private static int originX = 20;
    private static int originY = 40;
    private static int headModeX;
    private static int headModeY;
    private static int headPieceX;
    private static int headPieceY;
    private static int lowerPieceX;
    private static int lowerPieceY;
    private static int sevnX;
    private static int sevnY;
    private static int tailStartX;
    private static int tailY;
    private static int scoreX;
    private static int scoreY;
    private static int mustKillX;
    private static int mustKillY;
    /**
     * The number of head pieces in the first drawing group, set by layoutScene.
     */
    private static int headPieceSplit;
    /**
     * Set only by layoutScene; until then it is false, so drawHud and drawScene take the key-hint
     * branch.
     */
    private static boolean useTouchLayout;
    private PieceSprite helpSprite;
    /**
     * Static and rebuilt by every loadHudImages call in tutorial mode without cheats; the hint
     * drawing methods need them to exist.
     */
    public static SpriteAnimator digitKey0;
    public static SpriteAnimator digitKey3;
    public static SpriteAnimator digitKey7;
    public static SpriteAnimator digitKey9;
    /**
     * Public and static, replaced by each initLayout call.
     */
    public static int[][] layoutRects;
    /**
     * Set by loadBackground, drawn by paintHudBack and nulled by releaseBackground.
     */
    private Image backgroundImage;
}
