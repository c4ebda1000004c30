/*
 * Shows an animated hint sprite at a map position, in mode 1 with a number drawn on it. The sprite
 * sheet and digit images are static and shared, so loadAssets must run before createSprite. Each
 * state change goes through applyStateAndMode, which turns state, hintMode and the stored facing
 * into a sprite slot. paintHint draws and advances the animation, and updateHint moves on when it
 * reaches the last frame.
 */
package game.actor;

import game.GameController;
import game.data.PlayerStats;
import app.core.ArrayUtil;
import app.core.ImageGrid;
import app.core.PieceSprite;
import app.core.Point;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.tilemap.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ヒントを表示するクラス。
 */

public class HintOverlay  {
	/**
	 * ヒントの表示モード。
	 */
	private byte hintMode;
	/**
	 * ヒントの状態。
	 */
	private byte hintState;
	/**
	 * ヒントの状態に付随する引数。
	 */
	private byte hintArg;
	/**
	 * ヒントが示すオブジェクトの種類。
	 */
	private int hintKind;
	/**
	 * ヒントが示す値。
	 */
	private int hintValue;
	/**
	 * ヒントの図形データ。
	 */
	private PieceSprite hintSprite;
	/**
	 * ヒントのX座標。
	 */
	private short hintX;
	/**
	 * ヒントのY座標。
	 */
	private short hintY;

	/**
	 * スプライトデータを全インスタンスで共有とするために、static宣言としました。
	 */
	private static PieceSprite sharedSprite;
	
	/**
	 * 数字の画像
	 */
	private static ImageGrid sharedFont;

	/**
	 * Entries are read on every call, but the shared sprite and digit grid are only built while
	 * still null, so a call after releaseAssets rebuilds them.
	 */
	public static void loadAssets(){
		ResourceLoader2 loader = new ResourceLoader2("/r12",false);
		PieceSprite pieceSprite = null;
		ResourceEntry entries[] = loader.loadEntries(new String[] { "doorHint.png",
				"doorHint.sprite", "doorHintNums.png" });
		if (HintOverlay.sharedSprite == null) {
			Image image = entries[0].getImage();
			SpriteData data = new SpriteData(entries[1]);
			HintOverlay.sharedSprite = new PieceSprite(image, data);
		}
		
		if (HintOverlay.sharedFont == null) {
			HintOverlay.sharedFont = (ImageGrid.fromCellCount(entries[2].getImage(),1,10));
		}

	}
	/**
	 * ヒントの画像・アニメーションをメモリ上から開放します。
	 * 
	 */
	public static void releaseAssets(){
		HintOverlay.sharedSprite = 	null;
		
		HintOverlay.sharedFont =	null;
	}

	public void createSprite(){
		// Builds this instance's sprite from sharedSprite, which loadAssets must have set.
		this.hintSprite = new PieceSprite(HintOverlay.sharedSprite);
	}

	/**
	 * ヒントの表示モードを設定します。
	 * 
	 * @param mode ヒントの表示モード
	 */
	public void setHintMode(byte mode) {
		this.hintMode = mode;
	}

	/**
	 * ヒントが示すオブジェクトを設定します。
	 * 
	 * @param kind ヒントが示すオブジェクトの種類
	 */
	public void setHintKind(int kind) {
		this.hintKind = kind;
	}
	
	/**
	 * ヒントが示す値を設定します。
	 * 
	 * @param value ヒントが示す値
	 */
	public void setHintValue(int value) {
		this.hintValue = value;
	}

	/**
	 * ヒントが表示される位置を設定します。
	 * 
	 * @param x X座標
	 * @param y Y座標
	 */
	public void setHintPos(int x, int y) {
		this.hintX = (short) x;
		this.hintY = (short) y;
	}

	/**
	 * Starts the opening animation (state 1) and stores facing as hintArg, which later state
	 * changes reuse; a facing of 4 picks the alternate frame set.
	 */
	public void openHint(byte facing){
		this.applyStateAndMode((byte) 1, facing);
	}

	/**
	 * ヒントを表示する。
	 * 
	 */
	public void showHint() {
		this.applyState((byte) 2);
	}

	/**
	 * 表示されたヒントを消す。
	 * 
	 */
	public void hideHint() {
		if (this.hintState == 0
				|| this.hintState == 4) {
			return;
		}
		this.applyState((byte) 3);
	}

	private void clearHint() {
		this.applyState((byte) 0);
	}

	/**
	 * ヒントの状態を更新する。
	 * 
	 */
	public void updateHint() {
		// States 1 and 5 go to shown (2) and states 3 and 4 go to hidden (0) on the last frame;
		// state 2 stays until hideHint. Frames only advance in paintHint.
		switch (this.hintState) {
		// ヒントを準備しています。
		case 1:
			if (this.hintSprite.isLastFrame()) {
				this.showHint();
			}
			break;
		// ヒントが見えなくなっています。
		case 3:
			if (this.hintSprite.isLastFrame()) {
				this.clearHint();
			}
			break;
		// ヒントがすでに見えなくなりました。
		case 4:
			if (this.hintSprite.isLastFrame()) {
				this.clearHint();
			}
			break;
		case 5:
			if (this.hintSprite.isLastFrame()) {
				this.showHint();
			}
			break;
		}
	}

	/**
	 * ヒントを描画する。
	 * 
	 * @param g 描画するために使われるインスタンス
	 */
	public void paintHint(Graphics g) {
		if (this.hintState == 0) {
			return;
		}

		Viewport vport = GameController.getInstance().mapView.getViewport();
		int x = vport.toScreenX(this.hintX);
		int y = vport.toScreenY(this.hintY);
		
		this.hintSprite.paint(g, x, y);
		//数字
		if(this.hintMode==1)paintHintIcon(g,x,y);
		
		// ヒントのアニメーションを進める
		this.hintSprite.nextFrame();
		
	}
	private void paintHintIcon(Graphics g,int x,int y)
	{

		// Digits are drawn only on frames 4 to 17 and 76 to 89, counted from 1, at point 0 of the
		// current frame's layout, offset from the sprite position.
		int i = this.hintSprite.getFrameIndex()+1;
		if ((i>=4 &&i<=17) || (i>=76 &&i<=89)){
			Point p= this.hintSprite.layout.getPoint(i-1,0);

			int anchor=Graphics.TOP|Graphics.LEFT; 
			int[] val=ArrayUtil.toDigits(this.hintValue);
			HintOverlay.sharedFont.drawRow(g,val,x+p.posX,y+p.posY,0,anchor);
		}

	}
	private void applyState(byte state){ applyStateAndMode(state, this.hintArg);}
	
	private void applyStateAndMode(byte state, byte mode) {

		switch (this.hintMode) {
		case 1:
			setMode1Frame(state,mode);
			break;
		case 2:
			setMode2Frame(state,mode);
			break;
		case 3:
			setMode3Frame(state,mode);
			break;
		case 4:
			setMode4Frame(state,mode);
			break;			

		}
		// State and hintArg are stored even when hintMode is not 1 to 4, in which case the slot is
		// left as it was.
		this.hintState=state;
		this.hintArg=mode;

	}
	/**
	 * モード1のフレームを設定します。
	 */
	private void setMode1Frame(byte state,byte mode){
		int frame=1;
		switch (state) {
		case 0:
			return;
		case 1:
			frame=1;
			break;
		case 2:
			frame=2;
			break;
		case 3:
			frame=3;
			break;
		case 4:
			frame=5;
			break;
		case 5:
			frame=4;
			break;
		default:
			break;
		}
		// Slot is frame minus 1, so state 3 with facing 4 gives 3 + 5 - 1 = 7.
		if(mode==4){frame+=5;}
		frame=frame-1;
		this.hintSprite.setSlot(frame);
	}
	/**
	 * モード2のフレームを設定します。
	 */
	private void setMode2Frame(byte state,byte mode){
		int frame=1;
		switch (state) {
		case 0:
			return;
		case 1:
			frame=1;
			break;
		case 2:
			frame=2;
			break;
		case 3:
			frame=3;
			break;
		case 4:
			frame=5;
			break;
		case 5:
			frame=4;
			break;
		default:
			break;
		}
		frame+=10;
		// Key kind shifts the range by 0, 10 or 20; e.g. state 2, key2Hash, facing 4 gives 2 + 10
		// + 10 + 5 - 1 = 26. Other kinds add nothing.
		if(this.hintKind== PlayerStats.key1Hash){frame+=0;}
		else if(this.hintKind== PlayerStats.key2Hash){frame+=10;}
		else if(this.hintKind== PlayerStats.key3Hash){frame+=20;}
		if(mode==4){frame+=5;}
		frame=frame-1;
		this.hintSprite.setSlot(frame);
	}   
	/**
	 * モード3のフレームを設定します。
	 */
	private void setMode3Frame(byte state,byte mode){
		int frame=1;
		switch (state) {
		// States 3 and 4 share a frame here, and a state above 4 keeps frame 1; e.g. state 2 with
		// facing 4 gives 2 + 40 + 3 - 1 = 44.
		case 0:
			return;
		case 1:
			frame=1;
			break;
		case 2:
			frame=2;
			break;
		case 3:
			frame=3;
			break;
		case 4:
			frame=3;
			break;
		default:
			break;
		}
		frame+=40;
		if(mode==4){frame+=3;}
		frame=frame-1;
		this.hintSprite.setSlot(frame);
	}
	/**
	 * モード4のフレームを設定します。
	 */
	private void setMode4Frame(byte state,byte mode){
		int frame=1;
		switch (state) {
		case 0:
			return;
		case 1:
			frame=1;
			break;
		case 2:
			frame=2;
			break;
		case 3:
			frame=3;
			break;
		case 4:
			frame=3;
			break;
		default:
			break;
		}
		// Same layout as mode 3 from base 46, so state 1 with another facing gives slot 46.
		frame+=46;
		if(mode==4){frame+=3;}
		frame=frame-1;
		
		this.hintSprite.setSlot(frame);
	}
}
