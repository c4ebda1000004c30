/*
 * Holds the game's shared settings and lookup data as static members: mutable on/off flags, menu,
 * help, credit and story text, and tables of chapters, stages and coordinates. The class cannot be
 * instantiated, so every member is reached through the class name and any write to a non-final
 * field is seen by all readers. Many tables are parallel or keyed to one another by position, so
 * an entry added or removed in one must be matched in the tables that share its indexing. The only
 * behaviour is initState, which sets the current stage.
 */
package game;

/**
 * Fields without final, including the arrays not marked final, can be reassigned by any code, so
 * their listed values are only starting values.
 */
public class GameConfig {
	/**
	 * Starts as "XX" and, not being final, may be replaced at runtime.
	 */
	public static String versionTag = "XX";

	// 开关/设置
	public static boolean cheatEnabled = false;
	/**
	 * Of these four flags, only sound and music start enabled.
	 */
	public static boolean soundEnabled = true;
	public static boolean tutorialShown = false;
	public static boolean networkEnabled = false;
	public static boolean musicEnabled = true;
	/**
	 * A static byte starts at 0 and stays 0 until initState runs and sets it to 2.
	 */
	public static byte stage;

	// 版权信息
	public static String[] copyrightInfo = new String[] { "\\g2游戏名称", "\\g1魔剑斗士！", "\\g1后宫大作战", "\\g2版本号", "\\g11.0.0",
			"", "\\g2开发商", "\\g1示例开发", "有限公司", "", "\\g2示例代理发行", "\\g1客服联系人", "\\g1张三", "\\g1电话", "\\g14000000000",
			"\\g1email", "\\g1support@publisher.example" };

	// 帮助说明，每组首项为标题
	public static String[][] helpTexts = new String[][] {
			{ "\\y2【游戏描述】",
					"\\y3哈迪斯妄图用阴谋登上神王之位，而牧神潘恩在身陷阴谋的情况下，一步步穿越迷雾，最终跳出了圈套，粉碎了整个阴谋。" },
			{ "\\y2【使用规则】", "\\y1使用\\y7数字键盘\\y1或\\y7导航键盘\\y1进行游戏操作，根据屏幕中出现的\\y7按键提示\\y1进行游戏。" },
			{ "\\y2【菜单操作】", "\\y82：\\y1向上移动选项", "\\y88：\\y1向下移动选项", "\\y85：\\y1确定当前选项", "\\y7左软键：\\y1确定",
					"\\y7右软键：\\y1返回" },
			{ "\\y2【基本操作】", "\\y84：\\y1左移动", "\\y86：\\y1右移动", "\\y85：\\y1攻击", "\\y82：\\y1跳跃/站立", "\\y88：\\y1下蹲",
					"\\y81：\\y1左跳跃", "\\y83：\\y1右跳跃" },
			{ "\\y2【技巧操作】", "\\y84+4：\\y1向左冲刺", "\\y86+6：\\y1向右冲刺", "\\y82+2：\\y1二段跳跃", "\\y82+5：\\y1跳跃攻击" },
			{ "\\y2【其它操作】", "\\y80：\\y1必杀技", "\\y87：\\y1变身", "\\y8#：\\y1左切换武器", "\\y89：\\y1右切换武器", "\\y7左软键：\\y1菜单",
					"\\y7右软键：\\y1商店", "\\y1装备笛子的情况下按\\y85键\\y1可吹奏笛子" } };

	/**
	 * Four entries, of which the first is the all-stages option; an index chosen from this list
	 * must stay below 4.
	 */
	public static final String[] unlockOptions = { "开启全部关卡", "开启玛雅神殿", "开启祭祀圣井", "开启神罚之地" };
	/**
	 * Five entries; a caller picking one by index must stay within 0 to 4.
	 */
	public static final String[] bonusTexts = { "回复1点体力", "正义的国王将大范围敌人全灭", "国王的军队将正面敌人全灭", "移动速度加成", "攻击力加成" };
	/**
	 * Six entries, so a menu cursor that wraps must wrap at 6.
	 */
	public static final String[] menuItems = { "开始游戏", "继续游戏", "游戏设置", "帮助", "关于", "退出游戏" };
	/**
	 * This table and the next three each have five entries and are read by the same index; in all
	 * four, index 0 holds 0 and index 4 repeats index 1, so indexes 1 and 4 give identical values.
	 */
	public static final int[] colorTop = { 0, 13860643, 1723678, 3787738, 13860643 };
	public static final int[] colorMiddle = { 0, 15517752, 4362824, 1016719, 15517752 };
	public static final int[] colorBottom = { 0, 6897598, 6647966, 2103957, 6897598 };
	public static final int[] colorAccent = { 0, 10380287, 10463171, 3033818, 10380287 };
	/**
	 * Six entries, one more than the five-entry tables above, so it is not indexed the same way as
	 * they are.
	 */
	public static final int[] timeLimits = { 20, 40, 30, 180, 360, 500 };

	// 面板打开/关闭时 HudPanel 进度条的当前值和最大值，按 worldId 索引
	public static final int[] panelOpenFrom = { 1, 1, 1, 1, 1 };
	/**
	 * For any of the five indexes, opening runs with value 1 against a maximum of 1, while closing
	 * starts at 0 against a maximum of 1; for index 2 that is 1/1 on open and 0/1 on close.
	 */
	public static final int[] panelOpenTo = { 1, 1, 1, 1, 1 };
	public static final int[] panelCloseFrom = { 0, 0, 0, 0, 0 };
	public static final int[] panelCloseTo = { 1, 1, 1, 1, 1 };

	// 地图相关坐标
	public static final int[][] colLayout = { { 2, 1 }, { 35, 198 }, { 2, 2 }, { 53, 231 }, { 2, 3 }, { 79, 254 },
			{ 3, 1 }, { 93, 289 }, { 3, 2 }, { 135, 298 }, { 3, 3 }, { 178, 298 }, { 3, 4 }, { 162, 259 }, { 4, 1 },
			{ 143, 202 }, { 4, 2 }, { 117, 161 }, { 4, 3 }, { 137, 117 }, { 4, 4 }, { 107, 85 } };
	/**
	 * Uses the same layout as colLayout: an even row is a {chapter, stage} key and the odd row
	 * after it is that key's coordinate pair. Both tables list the same eleven keys in the same
	 * order, from 2-1 to 4-4.
	 */
	public static final int[][] colLayoutAlt = { { 2, 1 }, { 53, 140 }, { 2, 2 }, { 72, 172 }, { 2, 3 }, { 111, 186 },
			{ 3, 1 }, { 90, 221 }, { 3, 2 }, { 135, 228 }, { 3, 3 }, { 182, 222 }, { 3, 4 }, { 217, 206 }, { 4, 1 },
			{ 203, 151 }, { 4, 2 }, { 157, 115 }, { 4, 3 }, { 185, 81 }, { 4, 4 }, { 154, 48 } };
	/**
	 * Rows hold 3, 4 and 4 names, and each row copies the leading names of stageNames rows 1, 2
	 * and 3 in order, so terrainNames[1][0] equals stageNames[2][0]; edits to one table need the
	 * same edit in the other.
	 */
	public static final String[][] terrainNames = { { "烟尘林地", "静谧林地", "沉寂林地" }, { "浅水区域", "水下洞穴", "深水地域", "水下峡谷" },
			{ "神界广场", "神界之路", "神域之路", "神域之山" } };

	// 章节/关卡命名
	public static final String[] chapterTitles = { "众神盛宴", "森林惊变", "追逐仙子", "魔王末日" };
	/**
	 * Rows hold 3, 5, 6 and 7 names, one row per entry of chapterTitles, for 21 names in all; the
	 * last name in rows 1 to 3 is written as its chapter-stage number rather than a title.
	 */
	public static final String[][] stageNames = { { "圣殿祸起", "殿外通道", "神界广场" },
			{ "烟尘林地", "静谧林地", "沉寂林地", "林中湖畔", "2-5" },
			{ "浅水区域", "水下洞穴", "深水地域", "水下峡谷", "水下恶斗", "3-6" },
			{ "神界广场", "神界之路", "神域之路", "神域之山", "神域之门", "4-6", "4-7" } };

	/**
	 * Lists the same 21 stages as stageNames, in the same order, as 1-based {chapter, stage}
	 * pairs, so entry k resolves to stageNames[c-1][s-1]; for example entry 8 is {3, 1}, which
	 * gives stageNames[2][0].
	 */
	public static final byte[][] stageIds = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 },
			{ 2, 5 }, { 3, 1 }, { 3, 2 }, { 3, 3 }, { 3, 4 }, { 3, 5 }, { 3, 6 }, { 4, 1 }, { 4, 2 }, { 4, 3 }, { 4, 4 },
			{ 4, 5 }, { 4, 6 }, { 4, 7 } };

	// 故事文本
	public static String[] storyText = new String[] { "失落的\\y3潘恩\\y1接受了\\y3宙斯\\y1的奖赏，净化了自己身上冥界的力量，但是却拒绝了\\y3宙斯\\y1要他留在山上的好意，回到了森林中被诅咒的湖里，变成了鱼尾羊身的形象，回到了\\y3仙子\\y1消逝的地方。同时，\\y3宙斯\\y1为了嘉奖\\y3潘恩\\y1保护天界，决定把\\y3仙子\\y1依偎着\\y3潘恩\\y1羊首鱼尾的形象升入星空供人仰望，于是，便有了天空中的摩羯星座。" };

	// 章节插图文本
	public static String[][] chapterTexts = new String[][] {
			{ "\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01\u5e8f\u7ae01",
					"\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02\u5e8f\u7ae02" },
			{ "\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1\u7b2c\u4e00\u5927\u5173\u63d2\u56fe1",
					"\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2\u7b2c\u4e00\u5927\u5173\u63d2\u56fe2" },
			{ "\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe1",
					"\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2\u7b2c\u4e8c\u5927\u5173\u63d2\u56fe2" },
			{ "\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1\u7b2c\u4e09\u5927\u5173\u63d2\u56fe1" },
			{ "\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe\u7ec8\u7ae0\u63d2\u56fe" } };

	/**
	 * Writes only stage and leaves every flag and table unchanged, so calling it again simply puts
	 * stage back to 2.
	 */
	public static void initState() {
		stage = 2;
	}

	/**
	 * Private, so no instance can be created and all access stays static.
	 */
	private GameConfig() {
	}
}
