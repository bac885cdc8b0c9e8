/*
 * Robolectric tests of the result screen. They check the text it shows and what it writes to the
 * DataSave preferences, read back through the select tests' save helper. One test walks select,
 * battle, result and back again, using the other two test classes' helpers to show that the saved
 * experience reaches the select screen.
 */
package jp.elletor.diefight003;

import static jp.elletor.diefight003.Select001ActivityTest.save;
import static jp.elletor.diefight003.Select001ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.elletor.diefight003.Game001ActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Result001ActivityTest {

    /**
     * Builds the screen with the extras the battle sends. setup() runs onCreate with no saved
     * state, so each call saves once.
     */
    static Result001Activity result(int state, int select, int keiken, int stage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result001Activity.class)
                .putExtra("state", state).putExtra("select", select)
                .putExtra("keiken", keiken).putExtra("stage", stage);
        return Robolectric.buildActivity(Result001Activity.class, intent).setup().get();
    }

    @Test
    public void lossAddsExperienceAndSavesStage() {
        // The stored 10 plus this loss's 25 gives 35. The stage is still saved as max(0, 3) = 3
        // even though the battle was lost.
        save().edit().putInt("CHARA01-KEIKEN", 10).commit();
        Result001Activity activity = result(0, 0, 25, 3);

        assertEquals("敗北", text(activity, R.id.result01));
        assertTrue(text(activity, R.id.keiken01).contains("25"));
        assertEquals(35, save().getInt("CHARA01-KEIKEN", -1));
        assertEquals(3, save().getInt("CHARA01-STAGE", -1));
    }

    @Test
    public void winSavesUnderItsCharacterAndKeepsTheHigherStage() {
        Result001Activity activity = result(1, 2, 40, 30);
        assertEquals("勝利", text(activity, R.id.result01));
        // A second result for the same character: experience adds up to 40 + 5 = 45, and the stage
        // stays max(30, 12) = 30. Select index 2 maps to key CHARA03, so CHARA01 stays unset.
        result(0, 2, 5, 12);

        assertEquals(45, save().getInt("CHARA03-KEIKEN", -1));
        assertEquals(30, save().getInt("CHARA03-STAGE", -1));
        assertEquals(-1, save().getInt("CHARA01-STAGE", -1));
    }

    /** Select, battle, defeat one monster, lose, close the result: the select screen redraws. */
    @Test
    public void closingReturnsThroughTheBattleToTheSelectScreen() throws Exception {
        Select001Activity select = Select001ActivityTest.launch();
        Select001ActivityTest.tap(select, 0);
        select.findViewById(R.id.button03).performClick();
        ShadowActivity.IntentForResult toGame = shadowOf(select).getNextStartedActivityForResult();

        Game001Activity game = Robolectric.buildActivity(Game001Activity.class, toGame.intent).setup().get();
        idle(3000);
        game.enemydata[0] = 1;
        int won = game.enemydata[12];
        game.findViewById(R.id.battle01).performClick();
        Game001ActivityTest.until(() -> game.level == 2);
        // mydata[0] is set to 1 so that the next monster hit ends the battle as a loss.
        game.mydata[0] = 1;
        ShadowActivity.IntentForResult toResult = Game001ActivityTest.resultScreen(game);

        Result001Activity result =
                Robolectric.buildActivity(Result001Activity.class, toResult.intent).setup().get();
        result.findViewById(R.id.button01).performClick();
        assertTrue(result.isFinishing());
        // Results are delivered by hand in reverse order, as each screen closes. The select screen
        // then shows the experience the result screen saved.
        shadowOf(game).receiveResult(toResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
        shadowOf(select).receiveResult(toGame.intent, Activity.RESULT_CANCELED, null);
        assertEquals("経験値：" + won, text(select, R.id.text01));
    }
}
