/*
 * Runs a script of wait, move and rotate commands, one step per update call, with loop markers.
 * Each add method appends a short array led by its type code. On first visit, update builds an
 * ActionItem for the entry at readIndex, then steps it on each call, and when it finishes either
 * removes it or steps past it. getX and getY follow each move or rotation, and each move starts
 * from there.
 */
package game.actor;

import java.util.Vector;

/**
 * 複数の命令を道に流して、終わったものから消していくようにするクラス
 */
public class CommandQueue {

	/**
	 * 実行待ちのコマンド
	 */
	private Vector commands;

	/**
	 * すでに完了したコマンドの数
	 */
	private short completed;

	/**
	 * 現在始まっているコマンド
	 */
	private ActionItem currentCommand;

	/**
	 * ループ開始の位置
	 */
	private short loopStart;

	/**
	 * ループの残り回数。-1 は無限ループ
	 */
	private short loopCount;

	/**
	 * 現在の位置の X 座標。
	 */
	private short currentX;

	/**
	 * 現在の位置の Y 座標。
	 */
	private short currentY;

	/**
	 * Type code of the running command or of the loop marker last handled; set back to 0 when the
	 * list empties.
	 */
	private byte currentType;

	/**
	 * 読み取り位置
	 */
	private short readIndex;

	/**
	 * 現在の状態
	 * 
	 * 次のコマンドが進める状態: true {@link #currentCommand} のコマンドが動いている:false
	 */
	private boolean ready;

	/**
	 * 初期化
	 */
	public CommandQueue() {
		this.commands = new Vector();
		this.readIndex = 0;
		this.currentType = 0x00;
		this.ready = true;
	}

	public short getX() {
		return this.currentX;
	}

	public short getY() {
		return this.currentY;
	}

	public ActionItem getCommand() {
		return this.currentCommand;
	}

	public byte getType() {
		return this.currentType;
	}

	public boolean isReady() {
		return this.ready;
	}

	/**
	 * Sets the start of the next move; running moves and rotations overwrite it.
	 */
	public void setPosition(short x, short y) {
		this.currentX = x;
		this.currentY = y;
	}

	/*
	 * ここからcommandを追加するメソッド
	 */
	/**
	 * 移動作用のコマンドを追加する
	 */
	public void addMoveCommand(short endX, short endY, short velocity,
			short acceleration) {
		// Element 0 is the type code (1 wait, 2 move, 3 rotate, 4 loop start, 5 loop end), and the
		// remaining elements are the arguments in the order update reads them.
		short[] command = new short[5];
		command[0] = 2;
		command[1] = endX;
		command[2] = endY;
		command[3] = velocity;
		command[4] = acceleration;
		this.addCommand(command);
	}

	/**
	 * 回転のコマンドを追加する
	 */
	public void addRotateCommand(short startAngle, short centerX, short centerY,
			short radius, short velocity) {
		short[] command = new short[6];
		command[0] = 3;
		command[1] = startAngle;
		command[2] = centerX;
		command[3] = centerY;
		command[4] = radius;
		command[5] = velocity;
		this.addCommand(command);
	}

	/**
	 * 一定時間待機するコマンドを追加する
	 * 
	 * @param frames
	 *            フレーム数
	 */
	public void addWaitCommand(short frames) {
		short[] command = new short[2];
		command[0] = 1;
		command[1] = frames;
		this.addCommand(command);
	}

	/**
	 * ループ開始を宣言するコマンドを追加する
	 * 
	 * @param count
	 *            ループ回数。-1 は無限ループ
	 */
	public void addLoopCommand(short count) {
		short[] command = new short[2];
		command[0] = 4;
		command[1] = count;
		this.addCommand(command);
	}

	/**
	 * ループ終了を宣言するコマンドを追加する
	 */
	public void addEndLoopCommand() {
		short[] command = new short[1];
		command[0] = 5;
		this.addCommand(command);
	}

	/*
	 * コアのメソッド
	 */

	/**
	 * @return コマンドが空かどうか
	 */
	private boolean isEmpty() {
		return this.commands.size() == 0;
	}

	/**
	 * このインスタンスが実行する処理全部。
	 */
	public void update() {

		// 空の時、準備済み状態へ。
		if (this.isEmpty()) {
			this.currentType = 0x0;
			this.ready = true;
			return;
		}

		short[] command = (short[]) this.commands.elementAt(this.readIndex);
		short type = command[0];
		switch (type) {
		// コマンドの実行中に入るメソッド
		case 0x01:
		case 0x02:
		case 0x03:

			// The ActionItem is built only on the first update of a command; later calls keep
			// stepping the same one until it finishes.
			if (this.currentCommand == null) {
				if (type == 0x02) {
					// A move starts from currentX and currentY, so after a rotation it starts
					// where the rotation left off.
					this.currentCommand = ActionItem.forSlide(this.currentX,
							this.currentY, command[1], command[2],
							command[3], command[4]);
				} else if (type == 0x03) {
					this.currentCommand = ActionItem.forRotation(command[1],
							command[2], command[3], command[4], command[5]);
				} else if (type == 0x01) {
					this.currentCommand = ActionItem.forDelay(command[1]);
				}

				this.currentType = (byte) type;
				this.ready = false;
			}

			this.currentCommand.update();

			if (type == 0x02 || type == 0x03) {
				this.currentX = this.currentCommand.getCurrentX();
				this.currentY = this.currentCommand.getCurrentY();
			}
			if (this.currentCommand.isFinished()) {
				this.currentCommand = null;
				this.ready = true;
				// completed counts each finished wait, move or rotation, including every
				// repetition inside a loop; loop markers are not counted.
				this.completed += 1;
				this.advanceIndex();
			}
			break;
		// begin-loop で1回目のループに入る
		case 0x04:
			// Loop markers do no work of their own, so each one takes a full update call before
			// the next command starts.
			this.currentType = (byte) type;
			this.loopStart = this.readIndex;
			this.loopCount = command[1];
			this.readIndex = (short) (this.readIndex + 1);
			this.ready = true;
			break;
		// end-loop で loopが -1 の時、ループを戻す
		// end-loop でloopが 0 に達したら、loop開始以降のコマンドを消す
		// それ以外の時、減算、ループを戻す
		case 0x05:
			this.currentType = (byte) type;
			if (this.loopCount == -1) {
				this.readIndex = (short) (this.loopStart + 1);
				this.ready = true;
			} else {
				this.loopCount -= 1;
				if (this.loopCount == 0) {
					this.ready = true;
					// Removes everything from this end marker back to the begin marker, body
					// included, so the command after the loop moves down to loopStart. E.g. count
					// 2 runs the body twice: 2 to 1 jumps back, then 1 to 0 removes.
					for (int j = this.readIndex; j >= this.loopStart; j--) {
						this.commands.removeElementAt(j);
					}
					this.readIndex = this.loopStart;

				} else {
					this.readIndex = (short) (this.loopStart + 1);
					this.ready = true;

				}
			}
			break;
		default:
			break;
		}
	}

	// ループ回数が0なら完了したコマンドを削除し、そうでなければ次のコマンドへ進む
	private void advanceIndex() {
		// loopCount starts at 0, so outside a loop each finished command is removed and the next
		// one slides into readIndex; inside a loop the body is kept for replay.
		if (this.loopCount == 0) {
			this.commands.removeElementAt(this.readIndex);
		} else {
			this.readIndex = (short) (this.readIndex + 1);
		}
	}

	/**
	 * コマンドを追加する
	 * 
	 * @param command
	 *            追加するコマンド
	 */
	private void addCommand(short[] command) {
		this.commands.addElement(command);
	}

	/**
	 * 完了したコマンドの数が期待通りか
	 * 
	 * @param count
	 * @return true ... 該当数と一致してる
	 */
	public boolean isCompletedCount(int count) {
		return this.completed == count;
	}

}
