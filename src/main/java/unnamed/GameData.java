/*
 * Static state shared across the game: input read from the canvas, every loaded image, stage
 * progress and how it is stored, the game's text, and small integer helpers. Images come from
 * loadImage, which falls back to /n.png when a resource can't be read. Progress is two bytes,
 * savedMark and unlockedStage, kept as a single record in the "stagedb" record store. loadRecord
 * reads that record and stores its id in recordId; saveRecord adds the record only when the store
 * is empty and otherwise overwrites recordId, so a save depends on recordId having been set by
 * loadRecord or by an earlier add. advanceStage and resetRecord change the stage fields and then
 * save.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameData
{
  /**
   * Last mapped key from GameCanvas.mapKey; 100 is the value written whenever no key should be
   * pending.
   */
  public static int keyAction = 100;
  public static boolean keyHeld = false;
  public static boolean debugFlag = false;
  /**
   * While true, the canvas paints loadingText and ignores key presses.
   */
  public static boolean loading = false;
  public static Font font;
  public static byte selectedStage = 0;
  public static byte savedMark = 0;
  /**
   * Highest stage the player may pick; advanceStage never raises it past 4.
   */
  public static byte unlockedStage = 0;
  /**
   * Id of the saved record, set by loadRecord or by the first addRecord in saveRecord.
   */
  public static int recordId = 0;
  public static RecordStore saveStore;
  public static Image buttonImage;
  public static Image dcImage;
  public static Image ardImage;
  public static Image logoImage;
  public static Image logoSparkImage;
  public static Image beginImage;
  public static Image menuBgImage;
  public static Image fontImage;
  public static Image selectStageImage;
  public static Image[] frames;
  public static Image playerImage;
  public static Image playerMirrorImage;
  public static Image playerDieImage;
  public static Image playerDieMirrorImage;
  public static Image dialogZhujueImage;
  public static Image dialogYuanjiImage;
  public static Image dialogJianchengImage;
  public static Image shadowImage;
  public static Image collideImage;
  public static Image dustImage;
  public static Image soldierImage;
  public static Image soldierMirrorImage;
  public static Image soldierKnifeImage;
  public static Image soldierKnifeMirrorImage;
  public static Image soldierDeadImage;
  public static Image soldierDeadMirrorImage;
  public static Image archerImage;
  public static Image archerMirrorImage;
  public static Image archerArrowImage;
  public static Image archerArrowMirrorImage;
  public static Image strongmanImage;
  public static Image strongmanMirrorImage;
  public static Image strongmanDeadImage;
  public static Image strongmanDeadMirrorImage;
  public static Image officerImage;
  public static Image officerMirrorImage;
  public static Image officerKnifeImage;
  public static Image officerKnifeMirrorImage;
  public static Image officerDeadImage;
  public static Image officerDeadMirrorImage;
  public static Image yuanjiDeadImage;
  public static Image yuanjiBeginImage;
  public static Image yuanjiImage;
  public static Image yuanjiMirrorImage;
  public static Image yuanjiKnifeImage;
  public static Image yuanjiKnifeMirrorImage;
  public static Image yuanjiHurtImage;
  public static Image yuanjiHurtMirrorImage;
  public static Image yuanjiLightImage;
  public static Image yuanjiLightMirrorImage;
  public static Image jianchengImage;
  public static Image jianchengMirrorImage;
  public static Image jianchengKnifeImage;
  public static Image trailImage;
  public static Image trailMirrorImage;
  public static Image bloodImage;
  public static Image bloodMirrorImage;
  public static Image hudImage;
  public static Image backgroundImage;
  public static Image dragonImage;
  public static Image playerSuperKillImage;
  public static Image playerLightImage;
  public static Image introImage;
  public static Image goImage;
  public static Image numberImage;
  public static Image bossBarImage;
  public static Image itemImage;
  public static Image lifeImage;
  public static Image cloudImage;
  public static Image successFailImage;
  public static String creditsText = "玄武门之龙~~制作人 策划~张三~ ~程序~李四~~示例游戏出品";

  public static String publisherText = "范例科技发展有限公司~中国地区独家发行~www.publisher.example~客服电话及邮箱：~000-00000000~service@publisher.example~内容提供：~示例游戏信息技术有限公司";

  public static String introText = "游戏介绍~唐朝建立后，太子李建成与秦王李世民争夺皇位的斗争愈演愈烈，公元626年，唐武德九年六月四日，终于变为一场兄弟阋墙的悲剧…~游戏中，玩家扮演秦王李世民，为阻止李建成与李元吉谋叛的阴谋而战，最终于玄武门将元凶李建成击败。~本作有着盛唐气象般华丽宏大的场景，精美的人物形象，丰富多样的人物动作。战斗中，更有可能触发独特的连击系统，以运用酣畅淋漓的连击痛击敌人，加上霸气十足的超杀，玩家必能完美体验那段中华五千年来最惊人的玄武门之变。~~操作说明~4，6：左右移动~8：下移~2：上移~7：超杀~5：攻击~左右功能键：菜单操作";

  public static String storyText = "隋末，群雄并起逐鹿中原，征战多年后，李渊击破各路英豪，于长安建立大唐。~~然而动乱却并未因此平息。秦王李世民战功显赫，谋略过人，手下更是人才济济，太子李建成恐其夺位，故与四弟齐王李元吉联合，多次谋害秦王而未遂。~~这场为夺社稷的争斗愈演愈烈，公元626年，唐武德九年六月四日，终于变为一场兄弟阋墙的悲剧…";

  /**
   * Negating Integer.MIN_VALUE overflows back to the same value, so that input comes back
   * negative.
   */
  public static final int abs(int a)
  {
    if (a >= 0)
      return a;
    return -a;
  }

  public static final int max(int a, int b)
  {
    // When a equals b, b is returned, which is the same value.
    if (a > b)
      return a;
    return b;
  }

  public static final int min(int a, int b)
  {
    if (a > b)
      return b;
    return a;
  }

  public static final Image getImage(String name)
  {
    // Delegates to loadImage, so it has the same fallback to /n.png and may return null.
    return loadImage(name);
  }

  // transform 2 mirrors the image horizontally
  public static final Image mirrorImage(Image image)
  {
    return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 2);
  }

  /**
   * The name becomes a root resource path, for example "logo" gives "/logo.png". If that fails,
   * /n.png is tried; if that fails too, null is returned, so callers may receive null.
   */
  public static final Image loadImage(String name)
  {
    try
    {
      return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
    }
    catch (Exception e) {
      try {
        return Image.createImage("/n.png");
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  /**
   * Writes two bytes, savedMark then unlockedStage; for example savedMark 0 and unlockedStage 3
   * give {0, 3}. The store is opened, created if absent, and closed on every call. Any exception
   * is swallowed, so a failed save leaves no trace.
   */
  public static final void saveRecord()
  {
    try
    {
      byte[] data = new byte[2];
      data[0] = savedMark;
      data[1] = unlockedStage;
      RecordStore store = RecordStore.openRecordStore("stagedb", true);
      if (store.getNumRecords() == 0)
        recordId = store.addRecord(data, 0, data.length);
      else {
        store.setRecord(recordId, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception ex) {
      try {
        saveStore.closeRecordStore();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Reads back the record that saveRecord writes: its id goes to recordId, so that later saves
   * overwrite it. An empty store leaves the progress at 0. Any failure is swallowed, as in
   * saveRecord.
   */
  public static final void loadRecord()
  {
    try
    {
      saveStore = RecordStore.openRecordStore("stagedb", true);
      if (saveStore.getNumRecords() > 0) {
        // With no filter and no comparator the enumeration order is unspecified; only the first id
        // is read, which fits the single record that saveRecord keeps.
        RecordEnumeration enumeration = saveStore.enumerateRecords(null, null, false);
        recordId = enumeration.nextRecordId();
        byte[] data = saveStore.getRecord(recordId);
        // Byte 0 and byte 1 match the layout written by saveRecord.
        savedMark = data[0];
        unlockedStage = data[1];
        enumeration.destroy();
      }
      saveStore.closeRecordStore();
    }
    catch (Exception ex) {
      try {
        saveStore.closeRecordStore();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Clearing the furthest unlocked stage unlocks the next one and saves. For example, selected 2
   * and unlocked 2 give unlocked 3 and selected 3. Selected 1 with unlocked 3 only moves selected
   * to 2. Selected 4 with unlocked 4 unlocks nothing, and selected wraps from 5 back to 0.
   */
  public static final void advanceStage() {
    if ((selectedStage == unlockedStage) && (unlockedStage < 4)) {
      unlockedStage = (byte)(unlockedStage + 1);
      saveRecord();
    }

    selectedStage = (byte)(selectedStage + 1);
    if (selectedStage > unlockedStage) {
      selectedStage = 0;
    }
  }

  /**
   * savedMark is left unchanged, so the saved record keeps its old mark byte alongside stage 0.
   */
  public static final void resetRecord() {
    selectedStage = 0;
    unlockedStage = 0;
    saveRecord();
  }

  public static String overwriteConfirm = "这将会覆盖以前的游戏记录，您确定要继续吗？";
  public static String loadingText = "请稍候...";
  public static String helpLabel = "帮助";
  public static String aboutLabel = "关于";
  /**
   * In each pair, the first string matches the suffix of one of the dialog image fields (zhujue,
   * yuanji, jiancheng), and the second string is the line shown with it.
   */
  public static final String[][] minionDialog = { { "zhujue", "李世民：这些杂鱼也想谋害我！" } };

  public static final String[][] guardDialog = { { "zhujue", "李世民：这一路守卫森严，难道他们想谋反…" }, { "zhujue", "李世民：建成…" } };

  public static final String[][] palaceDialog = { { "zhujue", "李世民：皇宫中竟全是太子与齐王的卫队。" }, { "zhujue", "李世民：我得阻止他们！" } };

  public static final String[][] confrontationDialog = { { "yuanji", "李元吉：哟，二哥，你居然赶到这里啦。" }, { "yuanji", "李元吉：你带剑入宫，莫非要造反？" }, { "zhujue", "李世民：要造反的是你们吧！建成何在？" }, { "yuanji", "李元吉：哈哈哈，等我擒下你再说。" } };

  public static final String[][] yuanjiDeathDialog = { { "yuanji", "李元吉：呃…我…" }, { "zhujue", "李世民：元吉…" }, { "yuanji", "李元吉：李…世民…你…" }, { "yuanji", "李元吉：纵然我身亡…这江山也已是大哥的了…哈哈哈" }, { "yuanji", "李元吉：李世民…我在地狱等着你呐…" }, { "zhujue", "李世民：……" } };

  public static final String[][] finalDialog = { { "jiancheng", "李建成：世民！" }, { "zhujue", "李世民：建成！" }, { "jiancheng", "李建成：你能到这里…我的卫队…" }, { "zhujue", "李世民：谋叛的士兵，都已被擒下了。" }, { "zhujue", "李世民：建成，你快下马与我一起向父皇请罪吧。" }, { "jiancheng", "李建成：元吉呢？" }, { "zhujue", "李世民：元吉…" }, { "jiancheng", "李建成：…你已杀了元吉？是也不是？" }, { "jiancheng", "李建成：好，好，好…" }, { "zhujue", "李世民：建成，我…" }, { "jiancheng", "李建成：我便要看看，谁才是这玄武门之龙！" }, { "jiancheng", "李建成：看剑！" } };

  public static final String[][] endDialog = { { "jiancheng", "李建成：啊…" } };
}
