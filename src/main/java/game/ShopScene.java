/*
 * Runs an in-game shop panel with six purchasable items. loadImages fills the sprite and image
 * fields from one resource pack, and init then builds three parallel slot arrays (item ids,
 * sprites, description images) and a carousel selector, asks the player view to slide in and sets
 * the controller state to 7. Each update reads the player view's state; while it is 1, the shop's
 * own byte state drives key handling: 1 selecting, 4 awaiting confirmation, 3 showing a message,
 * and 2 completing a purchase. Key handlers only start codes on the canvas buttons, while
 * onItemSelected, showTip, finishDialog and closeShop are the public calls that move the flow on.
 */
package game;

import app.core.Config;
import app.core.GameEngine;
import app.core.ImageGrid;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.core.ArrayUtil;
import app.tilemap.Viewport;
import app.input.Flags;
import game.anim.Carousel;
import game.anim.SlidingWindow;
import game.actor2.BattleUnit;
import game.data.PlayerStats;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One shared instance comes from getInstance, so fields persist between shop visits and loaded
 * images are reused until releaseImages clears them.
 */
public class ShopScene {
	// ========== 单例 ==========
	private static ShopScene instance;

	// ========== 商店物品精灵与说明图 ==========
	private PieceSprite bigRegainSprite;
	/**
	 * Each item has a sprite built from a png plus a .sprite pair and a separate description
	 * image; init copies these references into the slot arrays in slot order.
	 */
	private Image bigRegainDesc;
	private PieceSprite nvShenSprite;
	private Image nvShenDesc;
	private PieceSprite qianLiYaoJiSprite;
	private Image qianLiYaoJiDesc;
	private PieceSprite shenYuanGuoShiSprite;
	private Image shenYuanGuoShiDesc;
	private PieceSprite shenYuanJingHuaSprite;
	private Image shenYuanJingHuaDesc;
	private PieceSprite weiLiangSprite;
	private Image weiLiangDesc;

	// ========== 价格数字与图标 ==========
	private ImageGrid priceDigits;
	/**
	 * Passed to the player view's drawShadow during paint.
	 */
	private Image propsIcon;

	// ========== 格子背景图 ==========
	private Image iconCircle;
	/**
	 * Drawn at the left of each slot's price column, just before the price digits.
	 */
	private Image goldIcon;
	/**
	 * Painted and advanced only on the slot under the cursor.
	 */
	private PieceSprite selectSprite;
	/**
	 * Plays once after a completed purchase; its visible flag decides whether renderSlots draws
	 * it.
	 */
	private PieceSprite starSprite;

	// ========== 槽位精灵与说明图（按槽位顺序）==========
	private PieceSprite[] itemSprites;
	/**
	 * Indexed by slot like itemSprites and itemIds, so all three arrays must stay the same length
	 * and order.
	 */
	private Image[] itemDescs;

	// ========== 游戏内状态机 ==========
	// 1 选择物品，2 执行购买，3 显示提示，4 等待确认
	private byte state;

	// ========== 运行时：商店物品列表 ==========
	private int[] itemIds;

	// ========== 光标 ==========
	private SlidingWindow selector;

	// ========== 面板区域 ==========
	private Viewport panelBounds = new Viewport(0, 0, Config.screenWidth, Config.screenHeight);

	// ========== 是否待打开菜单 ==========
	private boolean pendingMenu;

	// ========== 构造函数（私有）==========
	private ShopScene() {
	}

	// ========== 单例入口 ==========
	public static ShopScene getInstance() {
		// Created on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new ShopScene();
		}
		return instance;
	}

	// ========== 加载图片 ==========
	public void loadImages() {
		// Entries come back in the order of the names below, so the fixed indexes 0 to 25 used
		// afterwards depend on this list; inserting a name shifts every later index.
		ResourceLoader2 loader = new ResourceLoader2("/r12", false);
		ResourceEntry[] entries = loader.loadEntries(new String[] {
				"bigRegain.png", "bigRegain.sprite", "bigRegainDescribe.png",
				"nvShen.png", "nvShen.sprite", "nvShenDescribe.png",
				"qianLiYaoJi.png", "qianLiYaoJi.sprite", "qianLiYaoJiDescribe.png",
				"shenYuanGuoShi.png", "shenYuanGuoShi.sprite", "shenYuanGuoShiDescribe.png",
				"shenYuanJingHua.png", "shenYuanJingHua.sprite", "shenYuanJingHuaDescribe.png",
				"weiLiang.png", "weiLiang.sprite", "weiLiangDescribe.png",
				"price.png", "propsIcon.png", "iconCircle.png",
				"g.png", "selectCricle.png", "selectCricle.sprite",
				"star.png", "star.sprite" });
		// Each field is filled only while it is null, so calling this again keeps existing objects
		// and reloads only what releaseImages cleared.
		if (bigRegainSprite == null) {
			Image image = entries[0].getImage();
			SpriteData data = new SpriteData(entries[1]);
			bigRegainSprite = new PieceSprite(image, data);
		}
		if (bigRegainDesc == null) {
			bigRegainDesc = entries[2].getImage();
		}
		if (nvShenSprite == null) {
			Image image = entries[3].getImage();
			SpriteData data = new SpriteData(entries[4]);
			nvShenSprite = new PieceSprite(image, data);
		}
		if (nvShenDesc == null) {
			nvShenDesc = entries[5].getImage();
		}
		if (qianLiYaoJiSprite == null) {
			Image image = entries[6].getImage();
			SpriteData data = new SpriteData(entries[7]);
			qianLiYaoJiSprite = new PieceSprite(image, data);
		}
		if (qianLiYaoJiDesc == null) {
			qianLiYaoJiDesc = entries[8].getImage();
		}
		if (shenYuanGuoShiSprite == null) {
			Image image = entries[9].getImage();
			SpriteData data = new SpriteData(entries[10]);
			shenYuanGuoShiSprite = new PieceSprite(image, data);
		}
		if (shenYuanGuoShiDesc == null) {
			shenYuanGuoShiDesc = entries[11].getImage();
		}
		if (shenYuanJingHuaSprite == null) {
			Image image = entries[12].getImage();
			SpriteData data = new SpriteData(entries[13]);
			shenYuanJingHuaSprite = new PieceSprite(image, data);
		}
		if (shenYuanJingHuaDesc == null) {
			shenYuanJingHuaDesc = entries[14].getImage();
		}
		if (weiLiangSprite == null) {
			Image image = entries[15].getImage();
			SpriteData data = new SpriteData(entries[16]);
			weiLiangSprite = new PieceSprite(image, data);
		}
		if (weiLiangDesc == null) {
			weiLiangDesc = entries[17].getImage();
		}
		if (priceDigits == null) {
			// 价格数字条：1 行 10 列
			priceDigits = ImageGrid.fromCellCount(entries[18].getImage(), 1, 10);
		}
		if (propsIcon == null) {
			propsIcon = entries[19].getImage();
		}
		if (iconCircle == null) {
			iconCircle = entries[20].getImage();
		}
		if (goldIcon == null) {
			goldIcon = entries[21].getImage();
		}
		if (selectSprite == null) {
			Image image = entries[22].getImage();
			SpriteData data = new SpriteData(entries[23]);
			selectSprite = new PieceSprite(image, data);
		}
		if (starSprite == null) {
			Image image = entries[24].getImage();
			SpriteData data = new SpriteData(entries[25]);
			starSprite = new PieceSprite(image, data);
		}
	}

	// ========== 初始化 ==========
	public void init(boolean entering) {
		// Slot order must match itemSprites and itemDescs: slot i shows itemSprites[i] and
		// itemDescs[i] and is priced by Game.prices[indexOfItem(itemIds[i])].
		itemIds = new int[6];
		// The ids are compared against the PlayerStats hashes by indexOfItem, which maps this
		// order to price indexes 0 to 5.
		itemIds[0] = PlayerStats.hp1Hash;
		itemIds[1] = PlayerStats.hp2Hash;
		itemIds[2] = PlayerStats.qianLiYaoHash;
		itemIds[3] = PlayerStats.shenYuanGuoShiHash;
		itemIds[4] = PlayerStats.shenYuanJingHuaHash;
		itemIds[5] = PlayerStats.nvShenJuanGuHash;
		// init must run after loadImages, because the carousel's row size is read from
		// weiLiangSprite's image; the carousel is laid out inside frame 0 of the board and holds
		// one entry per item id.
		Rect boardRect = PlayerView.board.getFrameBounds(0);
		Carousel carousel = new Carousel(boardRect, itemIds.length, weiLiangSprite.image.getHeight(), 8);
		// The selector keeps the cursor and the visible window that refreshSlots and renderSlots
		// read.
		selector = carousel.getSelector();
		itemSprites = new PieceSprite[6];
		itemSprites[0] = weiLiangSprite;
		itemSprites[1] = bigRegainSprite;
		itemSprites[2] = qianLiYaoJiSprite;
		itemSprites[3] = shenYuanGuoShiSprite;
		itemSprites[4] = shenYuanJingHuaSprite;
		itemSprites[5] = nvShenSprite;
		// The star is hidden so an animation left over from an earlier visit does not replay;
		// refreshSlots must follow the itemSprites assignments because it sets a frame on each of
		// them.
		hideStar();
		refreshSlots();
		itemDescs = new Image[6];
		itemDescs[0] = weiLiangDesc;
		itemDescs[1] = bigRegainDesc;
		itemDescs[2] = qianLiYaoJiDesc;
		itemDescs[3] = shenYuanGuoShiDesc;
		itemDescs[4] = shenYuanJingHuaDesc;
		itemDescs[5] = nvShenDesc;
		// init leaves the shop state untouched; enter must set it to 1 before dispatchState
		// handles any input.
		PlayerView.getInstance().slideIn();
		GameController.getInstance().setState((byte) 7);
	}

	/**
	 * Resets to selection; without this call, state keeps its previous value, and the initial 0
	 * matches no case in dispatchState.
	 */
	public void enter() {
		state = 1;
	}

	// ========== 状态机分发 ==========
	private byte getState() {
		return state;
	}

	/**
	 * Highlights only the cursor slot: with count 6 and cursor 2, slot 2 gets state 2 (frame 1)
	 * and the other five get state 1 (frame 0).
	 */
	private void refreshSlots() {
		int cursor = selector.getCursor();
		int count = selector.getCount();
		for (int slot = 0; slot < count; ++slot) {
			byte slotState = slot == cursor ? (byte) 2 : (byte) 1;
			setSlotState(slot, slotState);
		}
	}

	/**
	 * Any state other than 2 shows frame 0.
	 */
	private void setSlotState(int slot, byte slotState) {
		int frame = 0;
		if (slotState == 2) {
			frame = 1;
		}
		itemSprites[slot].setSlot(frame);
	}

	/**
	 * An id that matches none of the six hashes also returns 0, so it is priced like the first
	 * item.
	 */
	private static int indexOfItem(int itemId) {
		int index = 0;
		if (itemId == PlayerStats.hp1Hash) {
			index = 0;
		} else if (itemId == PlayerStats.hp2Hash) {
			index = 1;
		} else if (itemId == PlayerStats.qianLiYaoHash) {
			index = 2;
		} else if (itemId == PlayerStats.shenYuanGuoShiHash) {
			index = 3;
		} else if (itemId == PlayerStats.shenYuanJingHuaHash) {
			index = 4;
		} else if (itemId == PlayerStats.nvShenJuanGuHash) {
			index = 5;
		}
		return index;
	}

	/**
	 * Maps the cursor to its item id and then to that item's price index.
	 */
	private int currentItemIndex() {
		int cursor = selector.getCursor();
		return indexOfItem(itemIds[cursor]);
	}

	// ========== 帧主入口 ==========
	public void update() {
		// The player view's state gates the shop: 1 means the panel is settled and takes input,
		// and under 7 the shop closes once the view reports 0.
		PlayerView view = PlayerView.getInstance();
		switch (view.getState()) {
			case 1:
				dispatchState();
				break;
			case 6:
				view.setMoving(false);
				view.getState();
				break;
			case 7:
				view.setIdle(false);
				if (view.getState() == 0) {
					finishTrade();
				}
				break;
		}
	}

	/**
	 * The pending menu flag is consumed once here, after play resumes, so the menu opens only on
	 * the first finish that follows setting it.
	 */
	private void finishTrade() {
		GameController controller = GameController.getInstance();
		controller.resumePlay();
		if (pendingMenu) {
			pendingMenu = false;
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.menuOpen = true;
		}
	}

	/**
	 * States outside 1 to 4 do nothing, which leaves the shop idle.
	 */
	private void dispatchState() {
		switch (getState()) {
			case 1:
				handleSelectKeys();
				break;
			case 2:
				completePurchase();
				break;
			case 3:
				handleMessageKeys();
				break;
			case 4:
				handleConfirmKeys();
				break;
		}
	}

	// ========== 选择物品时的按键处理 ==========
	private void handleSelectKeys() {
		// UP responds to key repeat while DOWN needs a fresh press; refreshSlots after each move
		// keeps the highlight frame on the new cursor slot.
		if (GameEngine.keys.isRepeated(Flags.UP)) {
			selector.seekPrev();
			refreshSlots();
		} else if (GameEngine.keys.wasPressed(Flags.DOWN)) {
			selector.seekNext();
			refreshSlots();
		} else if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.button1.startCode(15);
		} else if (GameEngine.keys.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.button2.startCode(16);
		}
	}

	/**
	 * The prop type's effect chooses which precondition runs; each check ends in either a
	 * confirmation (state 4) or a message (state 3).
	 */
	public void onItemSelected() {
		int index = currentItemIndex();
		int itemId = itemIds[index];
		EntityManager entities = EntityManager.getInstance();
		PlayerStats info = entities.findPropType(itemId);
		int price = Game.prices[index];
		// The item's effect picks the rule: 3 checks full hp, 4 checks an existing blessing, and 5
		// or 7 check full energy. Any other effect leaves the state unchanged.
		switch (info.effect) {
			case 3:
				tryBuyHealth(price);
				break;
			case 4:
				tryBuyBlessing(price);
				break;
			case 5:
			case 7:
				tryBuyEnergy(price);
				break;
		}
	}

	public void closeShop() {
		PlayerView view = PlayerView.getInstance();
		view.slideOut();
	}

	/**
	 * The question goes to ShopScreen, unlike showMessage which uses the hud, and state 4 then
	 * waits for OK or BACK.
	 */
	private void confirmPurchase() {
		ShopScreen screen = ShopScreen.getInstance();
		screen.setMessage("\u60a8\u786e\u5b9a\u8981\u8d2d\u4e70\u8fd9\u4e2a\u5417\uff1f");
		state = 4;
	}

	/**
	 * Integer division gives at least 1 exactly when the score reaches the price for a positive
	 * price: a score of 150 with a price of 100 gives 1 (true), and 99 gives 0 (false).
	 */
	private boolean canAfford(int price) {
		return GameData.getInstance().player.score.getValue() / price >= 1;
	}

	/**
	 * State 3 waits in handleMessageKeys for OK before anything else happens.
	 */
	private void showMessage(String text) {
		GameCanvas.getInstance().hud.setMessage(text);
		state = 3;
	}

	public void showTip(String text) {
		GameCanvas.getInstance().hud.setMessage(text);
		// State 2 makes the next dispatch run completePurchase, which performs the purchase.
		state = 2;
	}

	/**
	 * The full-health check comes first, so a player at full health with too little money sees the
	 * full message rather than the money message.
	 */
	private void tryBuyHealth(int price) {
		if (GameData.getInstance().player.health.isFull()) {
			showMessage("\u563f\uff0c\u60a8\u7684\u8840\u91cf\u662f\u6ee1\u7684\uff01\u4e0d\u5982\u770b\u770b\u522b\u7684\u5427\u3002");
		} else if (canAfford(price)) {
			confirmPurchase();
		} else {
			showMessage("\u60a8\u7684\u94b1\u4e0d\u591f\u554a\u3002");
		}
	}

	private void tryBuyBlessing(int price) {
		BattleUnit player = GameData.getInstance().player;
		int cursor = selector.getCursor();
		// The id is read at the cursor slot and passed to hasBlessing.
		if (player.hasBlessing(itemIds[cursor])) {
			showMessage("\u5973\u795e\u5df2\u7ecf\u5728\u7737\u987e\u60a8\u4e86\uff0c\u770b\u770b\u522b\u7684\u5427\u3002");
		} else if (canAfford(price)) {
			confirmPurchase();
		} else {
			showMessage("\u60a8\u7684\u94b1\u4e0d\u591f\u554a\u3002");
		}
	}

	private void tryBuyEnergy(int price) {
		if (GameData.getInstance().player.power.isFull()) {
			showMessage("\u563f\uff0c\u60a8\u7684\u80fd\u91cf\u503c\u662f\u6ee1\u7684\uff01\u4e0d\u5982\u770b\u770b\u522b\u7684\u5427\u3002");
		} else if (canAfford(price)) {
			confirmPurchase();
		} else {
			showMessage("\u60a8\u7684\u94b1\u4e0d\u591f\u554a\u3002");
		}
	}

	/**
	 * OK starts code 12 and BACK starts code 13, the same code that OK starts in the message
	 * state.
	 */
	private void handleConfirmKeys() {
		if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.button1.startCode(12);
		} else if (GameEngine.keys.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.button2.startCode(13);
		}
	}

	/**
	 * The blessing item goes through buyBlessing and every other id through buyItem; finishDialog
	 * runs while state is still 2, so the star starts and the state returns to 1.
	 */
	private void completePurchase() {
		int cursor = selector.getCursor();
		int itemId = itemIds[cursor];
		int index = indexOfItem(itemId);
		int price = Game.prices[index];
		if (itemId != PlayerStats.nvShenJuanGuHash) {
			buyItem(itemId, price);
		} else {
			buyBlessing(itemId, price);
		}
		finishDialog();
	}

	/**
	 * Only OK leaves a message; BACK is ignored in this state.
	 */
	private void handleMessageKeys() {
		if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.button1.startCode(13);
		}
	}

	// ========== 关闭对话框，购买后播放星光动画 ==========
	public void finishDialog() {
		// Only the purchase path reaches here with state 2, so dismissing a message (3) or a
		// confirmation (4) returns to selection without a star.
		if (state == 2) {
			showStar();
		}
		state = 1;
	}

	/**
	 * The item's effect is applied through a freshly created actor, and the price is then
	 * deducted.
	 */
	private void buyItem(int itemId, int price) {
		BattleUnit player = GameData.getInstance().player;
		EntityManager entities = EntityManager.getInstance();
		entities.createActor(itemId).applyEffect();
		player.pay(price);
	}

	private void buyBlessing(int itemId, int price) {
		BattleUnit player = GameData.getInstance().player;
		EntityManager entities = EntityManager.getInstance();
		PlayerStats info = entities.findPropType(itemId);
		// Only effect 4 adds the blessing and takes payment; any other effect leaves the player
		// unchanged and charges nothing.
		switch (info.effect) {
			case 4:
				player.addBlessing(itemId);
				player.pay(price);
				break;
		}
	}

	// ========== 渲染 ==========
	public void paint(Graphics graphics) {
		// Draw order is the layering: stage first, then background, panel, slots, badge and battle
		// hud, and the dialog last so it sits on top.
		GameController controller = GameController.getInstance();
		controller.paintStage(graphics);
		ShopScreen.fillBackground(graphics, 0, 60);
		if (pendingMenu) {
			GameCanvas canvas = GameCanvas.getInstance();
			canvas.drawBottomButtons(graphics);
		}
		PlayerView view = PlayerView.getInstance();
		// The panel position is updated from the canvas viewport on every paint, before anything
		// that reads view.getX or getY.
		view.updatePosition(GameCanvas.getInstance().viewport, 0, 20);
		view.paint(graphics);
		view.drawShadow(graphics, propsIcon);
		renderSlots(graphics, view);
		view.drawBadge(graphics, GameCanvas.arrowIcon);
		BattleHud battleHud = BattleHud.getInstance();
		battleHud.drawScene(graphics);
		// The dialog is skipped while the view is busy.
		if (!view.isBusy()) {
			renderDialog(graphics);
		}
	}

	// ========== 渲染对话框 ==========
	private void renderDialog(Graphics graphics) {
		GameCanvas canvas = GameCanvas.getInstance();
		ShopScreen screen = ShopScreen.getInstance();
		// States 2 and 3 show the screen with one soft key, 1 shows both soft keys without the
		// screen, and 4 shows the screen with both soft keys.
		switch (state) {
			case 2:
			case 3:
				screen.paint(graphics);
				canvas.drawSoftKeys(graphics, (byte) 1, (byte) 1);
				break;
			case 1:
				canvas.drawSoftKeys(graphics, (byte) 1, (byte) 1);
				canvas.drawSoftKeys(graphics, (byte) 2, (byte) 2);
				break;
			case 4:
				screen.paint(graphics);
				canvas.drawSoftKeys(graphics, (byte) 1, (byte) 1);
				canvas.drawSoftKeys(graphics, (byte) 2, (byte) 2);
				break;
		}
	}

	// ========== 渲染商店格子槽位 ==========
	private void renderSlots(Graphics graphics, PlayerView view) {
		// Rows are the circle height plus a 2 pixel gap: with a 40 pixel circle, rows are 42 apart
		// and the third visible slot starts at top plus 84.
		byte rowHeight = (byte) (iconCircle.getHeight() + 2);
		int anchor = Graphics.TOP | Graphics.LEFT;
		int panelX = view.getX();
		int panelY = view.getY();
		// Subtracting half the bounds from the view's center gives the panel's top-left corner.
		int left = panelX - view.getBounds(panelBounds).width / 2 + 0;
		int top = panelY - view.getBounds(panelBounds).height / 2 + 0;
		// Only slots inside the selector window are drawn, and their rows are numbered from the
		// window start, so scrolling moves the items and not the panel.
		int first = selector.getWindowStart();
		int last = selector.getWindowEnd();
		int cursor = selector.getCursor();
		int cursorX = left;
		int cursorY = top;
		for (int slot = first; slot <= last; ++slot) {
			int x = left;
			int y = top + (slot - first) * rowHeight;
			int centerX = x + iconCircle.getWidth() / 2;
			int centerY = y + iconCircle.getHeight() / 2;
			int descX = x + iconCircle.getWidth() + 3;
			int descY = y + 1;
			// The price column sits 47 pixels left of the panel's right edge, with the digits 17
			// pixels to the right of the coin.
			int priceX = panelX + view.getBounds(panelBounds).width / 2 - 47;
			int priceY = descY;
			int digitsX = priceX + 17;
			int digitsY = priceY + 1;
			graphics.drawImage(iconCircle, x, y, anchor);
			itemSprites[slot].paint(graphics, centerX, centerY);
			// Item sprites advance one frame per paint, so animation speed follows the paint rate.
			itemSprites[slot].nextFrame();
			graphics.drawImage(itemDescs[slot], descX, descY, anchor);
			graphics.drawImage(goldIcon, priceX, priceY, anchor);
			int[] digits = ArrayUtil.toDigits(Game.prices[slot]);
			priceDigits.drawRow(graphics, digits, digitsX, digitsY, 1, anchor);
			// The cursor centre is saved for the star; if the cursor falls outside the window, the
			// star is drawn at the panel's top-left corner, where cursorX and cursorY started.
			if (slot == cursor) {
				cursorX = centerX;
				cursorY = centerY;
				selectSprite.paint(graphics, cursorX, cursorY);
				selectSprite.nextFrame();
			}
		}
		if (isStarVisible()) {
			renderStar(graphics, cursorX, cursorY);
		}
	}

	// ========== 渲染星光动画，播完即隐藏 ==========
	private void renderStar(Graphics graphics, int x, int y) {
		// The last frame is painted once and the sprite is then hidden, so each frame shows for
		// exactly one paint.
		starSprite.paint(graphics, x, y);
		if (starSprite.isLastFrame()) {
			hideStar();
		} else {
			starSprite.nextFrame();
		}
	}

	// ========== 判断星光动画是否可见 ==========
	private boolean isStarVisible() {
		if (starSprite.isVisible()) {
			return true;
		}
		return false;
	}

	// ========== 从头播放星光动画 ==========
	private void showStar() {
		// Resetting to slot 0 restarts the animation from its first frame each time a purchase
		// completes.
		starSprite.setVisible(true);
		starSprite.setSlot(0);
	}

	// ========== 隐藏星光动画 ==========
	private void hideStar() {
		starSprite.setVisible(false);
	}

	// ========== 清理 ==========
	public void releaseImages() {
		bigRegainSprite = null;
		bigRegainDesc = null;
		qianLiYaoJiSprite = null;
		qianLiYaoJiDesc = null;
		shenYuanGuoShiSprite = null;
		shenYuanGuoShiDesc = null;
		shenYuanJingHuaSprite = null;
		shenYuanJingHuaDesc = null;
		weiLiangSprite = null;
		weiLiangDesc = null;
		priceDigits = null;
		propsIcon = null;
		iconCircle = null;
		goldIcon = null;
		selectSprite = null;
		starSprite = null;
		selector = null;
	}
}
