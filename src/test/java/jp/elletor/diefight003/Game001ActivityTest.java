/*
 * Robolectric tests of the battle screen. Each test starts the battle with the intent extras the
 * select screen sends, then advances the main looper's clock so the screen's delayed steps run.
 * Results are read from views, from guideline percents that place the character sprite, and from
 * the activity's public fields. Several tests write fields such as enemydata[0], level or rand
 * directly to force a kill, the last level or fixed rolls. The static helpers battle, idle, until
 * and resultScreen are also used by the result screen's tests.
 */
package jp.elletor.diefight003;

import static jp.elletor.diefight003.Select001ActivityTest.text;
import static jp.elletor.diefight003.Select001ActivityTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Game001ActivityTest {

    /**
     * Holds the monster tables from which the expected names and HP are computed.
     */
    private final Data001 data = new Data001();

    /** Starts the battle with the extras that the select screen gives it. */
    static ActivityController<Game001Activity> battleController(int select, int hp, int power, int stage) {
        // Same extras as the select screen passes. setup() takes the activity through create,
        // start and resume before the test touches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game001Activity.class)
                .putExtra("select", select).putExtra("hp", hp)
                .putExtra("power", power).putExtra("stage", stage);
        return Robolectric.buildActivity(Game001Activity.class, intent).setup();
    }

    static Game001Activity battle(int select, int hp, int power, int stage) {
        return battleController(select, hp, power, stage).get();
    }

    /**
     * Reads a guideline's guidePercent, which is how the tests see where the character sits. The
     * cast assumes the view's parent is a ConstraintLayout.
     */
    static float percent(Activity activity, int id) {
        return ((ConstraintLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).guidePercent;
    }

    static void idle(long ms) {
        // The paused main looper runs only tasks that fall due within the idled span, so posted
        // delays fire only as a test advances time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock in small steps, as the frames of the animations need, until done. */
    static void until(BooleanSupplier done) {
        // At most 1000 steps of 10 ms. A condition that never holds therefore fails after about 10
        // simulated seconds instead of looping forever.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static ShadowActivity.IntentForResult resultScreen(Game001Activity activity) {
        // The clock runs until the shadow has recorded the started screen. getNext then removes
        // it, so a later peek sees the following one.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void setupPicksTheStartLevelAndShowsAMonsterOfItsPool() {
        // Each pair is {stage extra, expected start level}: 10 starts at 11 and 25 at 21, while 9
        // and 30 both start at 1.
        int[][] stageToLevel = {{0, 1}, {9, 1}, {10, 11}, {25, 21}, {30, 1}};
        for (int[] pair : stageToLevel) {
            assertEquals(pair[1], battle(0, 90, 9, pair[0]).level);
        }

        Game001Activity activity = battle(1, 70, 10, 15);
        assertEquals("70", text(activity, R.id.charhp01));
        // No monster shows until three seconds of simulated time have passed.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.monster01));
        idle(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.monster01));
        int tekinum = activity.tekinum;
        // At stage 15 the start level is 11, and the test expects a monster from rows 4 to 6 of
        // the tables.
        assertTrue(Arrays.asList(4, 5, 6).contains(tekinum));
        assertEquals(data.enemys[tekinum][1] + " Lv.11", text(activity, R.id.monsname01));
        // Expected HP is base HP plus per-level growth times 11, truncated by the cast. For
        // example, base 50 with growth 2.5 gives 50 + 27 = 77.
        int hp = data.enemy01[tekinum][0] + (int) (data.enemylevel01[tekinum][0] * 11);
        assertEquals(String.valueOf(hp), text(activity, R.id.monshp01));
    }

    @Test
    public void strikeLungesAndDealsPowerLessDefense() {
        Game001Activity activity = battle(0, 500, 20, 0);
        idle(3000);
        int before = activity.enemydata[0];
        // The expected hit is the power 20 minus enemydata[2], which the test treats as the
        // monster's defense.
        int damage = 20 - activity.enemydata[2];

        activity.findViewById(R.id.battle01).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.battle01));
        // The damage text appears when the lunge lands; at that moment the character's guideline
        // is past half the screen.
        until(() -> text(activity, R.id.damagemons01).length() > 0);
        assertTrue(percent(activity, R.id.guide_chara01_t01) > 0.5f);
        assertEquals("-" + damage, text(activity, R.id.damagemons01));
        assertEquals(String.valueOf(before - damage), text(activity, R.id.monshp01));
        // After 1.5 more seconds the strike and dodge buttons are back, and the guideline has
        // returned to about 0.1.
        idle(1500);
        assertEquals(View.VISIBLE, visibility(activity, R.id.battle01));
        assertEquals(View.VISIBLE, visibility(activity, R.id.direct01));
        assertEquals(0.1f, percent(activity, R.id.guide_chara01_t01), 0.02f);
    }

    @Test
    public void specialMoveOfEachCharacterThenCooldown() {
        // Indexed by character 0 to 3. Character 0's special heals 20 on its own label, and the
        // others damage the monster. cooldown holds the milliseconds until battle02 shows again.
        String[] shown = {"+20", "-100", "-40", "-130"};
        int[] cooldown = {30000, 30000, 35000, 45000};
        for (int select = 0; select < 4; select++) {
            Game001Activity activity = battle(select, 9999, 10, 0);
            idle(3000);
            activity.findViewById(R.id.battle02).performClick();
            assertEquals(shown[select], text(activity, select == 0 ? R.id.damagechar02 : R.id.damagemons02));
            // Character 0's heal: 9999 + 20 = 10019.
            assertEquals(select == 0 ? "10019" : "9999", text(activity, R.id.charhp01));
            assertEquals(View.INVISIBLE, visibility(activity, R.id.battle02));
            // Checks one second before and one second after each cooldown, so the button's return
            // is bracketed.
            idle(cooldown[select] - 1000);
            assertEquals(View.INVISIBLE, visibility(activity, R.id.battle02));
            idle(2000);
            assertEquals(View.VISIBLE, visibility(activity, R.id.battle02));
        }

        // Pressing the special before the monster has appeared must leave its HP and damage label
        // untouched.
        Game001Activity appearing = battle(1, 9999, 10, 0);
        int hp = appearing.enemydata[0];
        appearing.findViewById(R.id.battle02).performClick();
        assertEquals(hp, appearing.enemydata[0]);
        assertEquals("", text(appearing, R.id.damagemons02));
    }

    @Test
    public void monsterAttackHurtsUnlessTheDodgeAvoidsIt() {
        Game001Activity hit = battle(0, 500, 10, 0);
        // After five seconds the monster's attack sign shows, using the drawable named attack0
        // followed by enemyflag.
        idle(5000);
        assertEquals(View.VISIBLE, visibility(hit, R.id.attack01));
        int sign = getIdentifier("attack0" + hit.enemyflag);
        assertEquals(sign, shadowOf(((ImageView) hit.findViewById(R.id.attack01)).getDrawable())
                .getCreatedFromResId());
        until(() -> text(hit, R.id.nice01).length() > 0);
        assertEquals("Damage!!", text(hit, R.id.nice01));
        // The expected loss is enemydata[1] - 1. For example, attack 5 leaves 500 - 4 = 496.
        assertEquals(String.valueOf(500 - (hit.enemydata[1] - 1)), text(hit, R.id.charhp01));

        Game001Activity dodged = battle(0, 500, 10, 0);
        idle(5000);
        // Indexed by enemyflag: each entry is the dodge button that avoids that attack, and 0
        // where the test names no button.
        int[] dodge = {0, 0, R.id.direct01, R.id.direct03, 0, R.id.direct02, R.id.direct01};
        // Waits enemydata[8] ms, the wind-up the test lets pass before pressing the dodge.
        idle(dodged.enemydata[8]);
        dodged.findViewById(dodge[dodged.enemyflag]).performClick();
        until(() -> text(dodged, R.id.nice01).length() > 0);
        assertEquals("NICE!!", text(dodged, R.id.nice01));
        assertEquals("500", text(dodged, R.id.charhp01));
    }

    /**
     * Looks up a drawable's resource id by name; getIdentifier returns 0 when no such drawable
     * exists.
     */
    private static int getIdentifier(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "drawable", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void dodgesMoveTheCharacterForOneSecond() {
        Game001Activity activity = battle(0, 500, 10, 0);
        int[] buttons = {R.id.direct01, R.id.direct02, R.id.direct03};
        // Buttons 01 and 03 move guideline y01, and button 02 moves t01. moved and home hold each
        // guide's percent during the dodge and one second after it.
        int[] guides = {R.id.guide_chara01_y01, R.id.guide_chara01_t01, R.id.guide_chara01_y01};
        float[] moved = {0.25f, 0.01f, 0.45f};
        float[] home = {0.35f, 0.1f, 0.35f};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(moved[i], percent(activity, guides[i]), 0.001f);
            assertEquals(View.INVISIBLE, visibility(activity, R.id.battle01));
            assertEquals(View.INVISIBLE, visibility(activity, buttons[i]));
            idle(1000);
            assertEquals(home[i], percent(activity, guides[i]), 0.001f);
            assertEquals(View.VISIBLE, visibility(activity, R.id.battle01));
        }
    }

    @Test
    public void defeatingAMonsterRaisesTheLevelAndAddsItsExperience() {
        Game001Activity activity = battle(0, 500, 10, 0);
        idle(3000);
        // With the monster at 1 HP any strike kills. enemydata[12] is read first because it is the
        // experience the kill is expected to add.
        activity.enemydata[0] = 1;
        int won = activity.enemydata[12];
        activity.findViewById(R.id.battle01).performClick();
        until(() -> activity.level == 2);

        assertEquals("取得経験値:" + won, text(activity, R.id.keiken01));
        assertTrue(text(activity, R.id.monsname01).endsWith(" Lv.2"));
        // From level 2 the next monster comes from rows 0 to 2.
        assertTrue(Arrays.asList(0, 1, 2).contains(activity.tekinum));
    }

    @Test
    public void specialKillDuringAStrikeOrAWindUpKeepsTheBattleGoing() {
        Game001Activity striking = battle(1, 9999, 10, 0);
        idle(3000);
        striking.enemydata[0] = 1;
        striking.findViewById(R.id.battle01).performClick();
        // The special kills 60 ms into the lunge. The level must rise at once, and the strike's
        // return must still restore the buttons and position.
        idle(60);
        striking.findViewById(R.id.battle02).performClick();
        assertEquals(2, striking.level);
        until(() -> visibility(striking, R.id.battle01) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(striking, R.id.direct01));
        assertEquals(0.1f, percent(striking, R.id.guide_chara01_t01), 0.02f);

        // Every roll is 0: first monster of the pool, attack 5, the shortest cycle delay.
        Game001Activity windingUp = battle(1, 9999, 10, 0);
        // Assigned before the clock runs, so every later roll of the battle returns 0.
        windingUp.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        idle(5000);
        assertEquals(View.VISIBLE, visibility(windingUp, R.id.attack01));
        windingUp.enemydata[0] = 1;
        windingUp.findViewById(R.id.battle02).performClick();
        assertEquals(2, windingUp.level);
        // After a kill during the wind-up, the old sign must be gone 4.9 s later and a new attack
        // must show by 5.1 s.
        idle(4900);
        assertEquals(View.INVISIBLE, visibility(windingUp, R.id.attack01));
        idle(200);
        assertEquals(View.VISIBLE, visibility(windingUp, R.id.attack01));
    }

    @Test
    public void losingAllHpOpensTheResultWithTheLastLevelCleared() {
        // HP 1 lets the first hit end the battle. Stage 15 starts at level 11, so the last cleared
        // level reported is 10.
        Game001Activity activity = battle(2, 1, 10, 15);
        ShadowActivity.IntentForResult result = resultScreen(activity);
        assertEquals(Result001Activity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(0, result.intent.getIntExtra("state", -1));
        assertEquals(2, result.intent.getIntExtra("select", -1));
        assertEquals(0, result.intent.getIntExtra("keiken", -1));
        assertEquals(10, result.intent.getIntExtra("stage", -1));
    }

    @Test
    public void beatingTheLevel30MonsterWinsWithStage30() {
        // Forcing level 30 before the monster appears makes this kill the final win, reported as
        // stage 30.
        Game001Activity activity = battle(2, 500, 100, 20);
        activity.level = 30;
        idle(3000);
        activity.enemydata[0] = 1;
        activity.findViewById(R.id.battle01).performClick();

        ShadowActivity.IntentForResult result = resultScreen(activity);
        assertEquals(1, result.intent.getIntExtra("state", -1));
        assertEquals(30, result.intent.getIntExtra("stage", -1));
    }

    @Test
    public void winDuringTheWindUpEndsTheMonsterAttacks() {
        Game001Activity activity = battle(1, 9999, 10, 20);
        activity.level = 30;
        idle(5000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.attack01));
        activity.enemydata[0] = 1;
        activity.findViewById(R.id.battle02).performClick();
        assertEquals(1, resultScreen(activity).intent.getIntExtra("state", -1));

        // Returning from the result screen with code 1000 ends the battle. The next 20 s of idle
        // must then leave HP unchanged, showing that no attack continues.
        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        idle(20000);
        assertEquals("9999", text(activity, R.id.charhp01));
    }

    @Test
    public void aBattleThatIsDestroyedStopsFighting() {
        // HP 1 means any hit would end the battle. After destroy, 20 s of idle must open no result
        // screen and leave HP at 1.
        ActivityController<Game001Activity> controller = battleController(0, 1, 10, 0);
        controller.destroy();
        idle(20000);
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivityForResult());
        assertEquals("1", text(controller.get(), R.id.charhp01));
    }

    @Test
    public void backIsIgnoredAndTheResultScreenEndsTheBattle() {
        Game001Activity activity = battle(0, 500, 10, 0);
        // Back must not finish the battle; only the result screen's return under code 1000 does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
