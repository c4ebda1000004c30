/*
 * Keeps saved state in named record stores through ArrayUtil.readStore and writeStore: options and
 * a record flag as statics, and level unlock flags and per-level results in a singleton whose
 * jagged arrays take their shape from GameConfig.stageNames. Each save serialises memory into a
 * byte array with a DataOutputStream and writes it whole; each load reads the same layout back in
 * the same order, so the write and read loops must stay in step with each other and with
 * stageNames. Callers address worlds and levels 1-based, converted by rowIndex and colIndex. IO
 * errors are printed and swallowed, leaving memory as far as it was read.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.core.ArrayUtil;
import game.actor2.BattleUnit;
import game.actor2.GameState;

public class SaveData {
   private static SaveData instance;
   /**
    * Set to 60 when no option store exists.
    */
   public static byte optionLevel;
   public static boolean optionSound;
   /**
    * Indexed [world-1][level-1]; all false until loaded or unlocked.
    */
   private boolean[][] levelOpened;
   /**
    * One result object per level, created up front so loading can fill them in place.
    */
   private GameState[][] levelData;
   /**
    * Changes from setHasRecord stay in memory until saveRecord writes them.
    */
   private static boolean hasRecord;

   /**
    * Sizes the arrays only; loadLevelOpen and loadLevelData fill them from storage.
    */
   private SaveData() {
      this.initOpenFlags();
      this.initLevelData();
   }

   public static SaveData getInstance() {
      if (instance == null) {
         instance = new SaveData();
      }

      return instance;
   }

   /**
    * Layout is one byte then one boolean; on a read error, any field already read keeps its new
    * value.
    */
   public static void loadOptions() {
      try {
         byte[] data = ArrayUtil.readStore("option");
         if (data == null) {
            optionLevel = 60;
            optionSound = true;
         } else {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(input);
            optionLevel = dataIn.readByte();
            optionSound = dataIn.readBoolean();
            dataIn.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void saveOptions() {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(output);
         dataOut.writeByte(optionLevel);
         dataOut.writeBoolean(optionSound);
         // DataOutputStream writes straight through to the byte buffer, so toByteArray already
         // holds both values before close.
         ArrayUtil.writeStore("option", output.toByteArray());
         dataOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void initOpenFlags() {
      int length = GameConfig.stageNames.length;
      levelOpened = new boolean[length][];

      for (int i = 0; i < length; i++) {
         int length1 = GameConfig.stageNames[i].length;
         levelOpened[i] = new boolean[length1];
      }
   }

   public void loadLevelOpen() {
      try {
         byte[] data = ArrayUtil.readStore("levelOpen");
         // No store means every level is locked.
         if (data == null) {
            for (int row = 0; row < levelOpened.length; row++) {
               for (int col = 0; col < levelOpened[row].length; col++) {
                  levelOpened[row][col] = false;
               }
            }
         } else {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(input);

            // One boolean per level in row-major order; a store written under a different
            // stageNames shape misaligns, and if it runs short the error is caught with the
            // remaining flags unchanged.
            for (int row = 0; row < levelOpened.length; row++) {
               for (int col = 0; col < levelOpened[row].length; col++) {
                  levelOpened[row][col] = dataIn.readBoolean();
               }
            }

            dataIn.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void saveLevelOpen() {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(output);

         for (int row = 0; row < levelOpened.length; row++) {
            for (int col = 0; col < levelOpened[row].length; col++) {
               dataOut.writeBoolean(levelOpened[row][col]);
            }
         }

         ArrayUtil.writeStore("levelOpen", output.toByteArray());
         dataOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Example: world 2, level 3 reads levelOpened[1][2].
    */
   public boolean isLevelOpen(int world, int col) {
      int row = rowIndex(world);
      col = colIndex(col);
      return levelOpened[row][col];
   }

   private void openLevel(int world, int col) {
      int row = rowIndex(world);
      col = colIndex(col);
      levelOpened[row][col] = true;
   }

   /**
    * Writes the whole flag table back to storage on each unlock.
    */
   public void unlockLevel(int world, int col) {
      openLevel(world, col);
      saveLevelOpen();
   }

   public static int rowIndex(int i) {
      return i - 1;
   }

   public static int colIndex(int i) {
      return i - 1;
   }

   /**
    * Takes a 1-based world number.
    */
   public static int columnCount(int i) {
      int row = rowIndex(i);
      return GameConfig.stageNames[row].length;
   }

   public static int rowCount() {
      return GameConfig.stageNames.length;
   }

   private void initLevelData() {
      int rows = rowCount();
      levelData = new GameState[rows][];

      // Loops run 1-based so they can reuse columnCount and the index helpers.
      for (int i = 1; i <= rows; i++) {
         int count = columnCount(i);
         int row = rowIndex(i);
         levelData[row] = new GameState[count];

         for (int col = 1; col <= count; col++) {
            int index = colIndex(col);
            levelData[row][index] = GameState.create();
         }
      }
   }

   public void loadLevelData() {
      try {
         byte[] data = ArrayUtil.readStore("levelOver");
         // Without a store the result objects keep whatever they hold, which after
         // deleteAllRecords is fresh from GameState.create.
         if (data == null) {
            return;
         }

         ByteArrayInputStream input = new ByteArrayInputStream(data);
         DataInputStream dataIn = new DataInputStream(input);

         for (int row = 0; row < levelData.length; row++) {
            for (int col = 0; col < levelData[row].length; col++) {
               // Each GameState reads its own result fields, in the order saveResult writes them.
               levelData[row][col].loadResult(dataIn);
            }
         }

         dataIn.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void saveLevelData() {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(output);

         for (int row = 0; row < levelData.length; row++) {
            for (int col = 0; col < levelData[row].length; col++) {
               levelData[row][col].saveResult(dataOut);
            }
         }

         ArrayUtil.writeStore("levelOver", output.toByteArray());
         dataOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public GameState getLevelData(int world, int col) {
      int row = rowIndex(world);
      col = colIndex(col);
      return levelData[row][col];
   }

   /**
    * Without a stored player, BattleUnit's default state is returned. If an error occurs before
    * the GameState is built, null is returned; after that, the partly loaded object is.
    */
   public GameState loadPlayerState() {
      GameState info = null;

      try {
         byte[] data = ArrayUtil.readStore("playerData");
         if (data == null) {
            info = BattleUnit.createDefaultState();
            return info;
         }

         ByteArrayInputStream input = new ByteArrayInputStream(data);
         DataInputStream dataIn = new DataInputStream(input);
         info = new GameState();
         info.load(dataIn);
         dataIn.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return info;
   }

   /**
    * A null state raises inside the try, so it is printed and nothing is written.
    */
   public void savePlayerState(GameState state) {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(output);
         state.save(dataOut);
         ArrayUtil.writeStore("playerData", output.toByteArray());
         dataOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * A missing store means no record.
    */
   public static void loadRecord() {
      try {
         byte[] data = ArrayUtil.readStore("hasRecord");
         if (data == null) {
            hasRecord = false;
         } else {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(input);
            hasRecord = dataIn.readBoolean();
            dataIn.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void saveRecord() {
      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(output);
         dataOut.writeBoolean(hasRecord);
         ArrayUtil.writeStore("hasRecord", output.toByteArray());
         dataOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void setHasRecord(boolean flag) {
      hasRecord = flag;
   }

   public static boolean getHasRecord() {
      return hasRecord;
   }

   /**
    * Only the player, unlock and result stores are removed; the option and hasRecord stores stay.
    * Memory is reset afterwards so later saves do not write the old data back.
    */
   public static void deleteAllRecords() {
      try {
         RecordStore.deleteRecordStore("playerData");
         RecordStore.deleteRecordStore("levelOpen");
         RecordStore.deleteRecordStore("levelOver");
         SaveData saveData = getInstance();
         saveData.initOpenFlags();
         // The results too: loadLevelData keeps memory when levelOver is absent, and the tally reads it.
         saveData.initLevelData();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
