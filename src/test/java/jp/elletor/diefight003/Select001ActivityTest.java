/*
 * Robolectric tests of the character select screen, launched through the manifest's launcher
 * intent. Tests seed the DataSave preferences before launch to set experience, upgrade levels and
 * stages. They then check the list rows, the stat texts, the button visibility, the values written
 * back and the extras sent to the battle. The static helpers save, text, visibility, launch and
 * tap are also used by the battle and result tests.
 */
package jp.elletor.diefight003;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Select001ActivityTest {

    /**
     * The same preferences file and mode the result screen writes to, so seeded values are the
     * ones the screens read.
     */
    static SharedPreferences save() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Starts the activity that the manifest names as the launcher, as a home screen would. */
    static Select001Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the activity declared as MAIN and LAUNCHER. The cast
        // below fails if the manifest names a class other than Select001Activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (Select001Activity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    static void tap(Select001Activity activity, int row) {
        ListView list = activity.findViewById(R.id.list_view);
        // performItemClick goes through the list's item click listener, as a real tap would.
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void launcherShowsFourCharactersWithStatsHidden() throws Exception {
        Select001Activity activity = launch();
        ListView list = activity.findViewById(R.id.list_view);
        // populateItems lays out the rows so that getChildAt can return them.
        shadowOf(list).populateItems();

        String[] names = {"見習剣士", "重騎士", "忍者", "一般人"};
        int[] photos = {R.drawable.chara001, R.drawable.chara002, R.drawable.chara003, R.drawable.chara004};
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text_view)).getText().toString());
            ImageView photo = row.findViewById(R.id.image_view);
            assertEquals(photos[i], shadowOf(photo.getDrawable()).getCreatedFromResId());
        }
        // Before any tap, the portrait, frame text, stat texts and all three buttons are hidden.
        for (int id : new int[] {R.id.chara01, R.id.wakutext01, R.id.text01, R.id.text02, R.id.text03,
                R.id.text04, R.id.button01, R.id.button02, R.id.button03}) {
            assertEquals(View.INVISIBLE, visibility(activity, id));
        }
    }

    @Test
    public void tappingRowShowsStatsOrUnlockCondition() throws Exception {
        // HP level 2 with 12 experience shows 95 -> 100 and a cost of 15. Power, unset, reads as
        // level 1, showing 9 -> 11 for 10. So the HP button hides because 12 < 15, while the power
        // button shows.
        save().edit().putInt("CHARA01-HP", 2).putInt("CHARA01-KEIKEN", 12).commit();
        Select001Activity activity = launch();

        tap(activity, 0);
        assertEquals("経験値：12", text(activity, R.id.text01));
        assertEquals("HP:95 -> 100\nLv.2\n必要な経験値:15", text(activity, R.id.text02));
        assertEquals("攻撃力:9 -> 11\nLv.1\n必要な経験値:10", text(activity, R.id.text03));
        assertEquals("必殺技：EXヒール", text(activity, R.id.text04));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button01));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button02));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button03));

        // Row 1 stays locked, showing its unlock condition, until CHARA01-STAGE reaches 10.
        // Tapping again after writing that stage shows its stats and the start button.
        tap(activity, 1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.wakutext01));
        assertEquals("解放条件：\n見習剣士でLv10ボスを倒す", text(activity, R.id.wakutext01));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.text02));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button03));

        save().edit().putInt("CHARA01-STAGE", 10).commit();
        tap(activity, 1);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.wakutext01));
        assertEquals("HP:70 -> 78\nLv.1\n必要な経験値:15", text(activity, R.id.text02));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button03));
    }

    @Test
    public void upgradesPayTheCostRaiseTheLevelAndSave() throws Exception {
        // Starting from 30: the HP upgrade costs 10 and leaves 20, then the power upgrade costs 10
        // and leaves 10. Both next costs are 15, more than 10, so both buttons hide.
        save().edit().putInt("CHARA01-KEIKEN", 30).commit();
        Select001Activity activity = launch();
        tap(activity, 0);

        activity.findViewById(R.id.button01).performClick();
        assertEquals(20, save().getInt("CHARA01-KEIKEN", -1));
        assertEquals(2, save().getInt("CHARA01-HP", -1));
        assertEquals("HP:95 -> 100\nLv.2\n必要な経験値:15", text(activity, R.id.text02));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button01));

        activity.findViewById(R.id.button02).performClick();
        assertEquals(10, save().getInt("CHARA01-KEIKEN", -1));
        assertEquals(2, save().getInt("CHARA01-POWER", -1));
        assertEquals("経験値：10", text(activity, R.id.text01));
        assertEquals("攻撃力:11 -> 13\nLv.2\n必要な経験値:15", text(activity, R.id.text03));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button01));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button02));
    }

    @Test
    public void upgradesStopAtTheTablesLastLevel() throws Exception {
        // From level 29 with ample experience, one upgrade each reaches 30. At 30 the next value
        // equals the current one and the cost shows 999999, and the HP button stays hidden after a
        // fresh tap.
        save().edit().putInt("CHARA01-KEIKEN", 3000000).putInt("CHARA01-HP", 29)
                .putInt("CHARA01-POWER", 29).commit();
        Select001Activity activity = launch();
        tap(activity, 0);

        activity.findViewById(R.id.button01).performClick();
        activity.findViewById(R.id.button02).performClick();
        assertEquals(30, save().getInt("CHARA01-HP", -1));
        assertEquals(30, save().getInt("CHARA01-POWER", -1));
        assertEquals("HP:295 -> 295\nLv.30\n必要な経験値:999999", text(activity, R.id.text02));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button01));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button02));
        tap(activity, 0);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button01));
    }

    @Test
    public void startSendsTheCurrentStatsToTheBattle() throws Exception {
        // With nothing saved, character 0 starts at 90 HP, 9 power and stage 0. Request code 1000
        // is the same code the battle tests pass back to onActivityResult.
        Select001Activity activity = launch();
        tap(activity, 0);
        activity.findViewById(R.id.button03).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals(Game001Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getIntExtra("select", -1));
        assertEquals(90, started.intent.getIntExtra("hp", -1));
        assertEquals(9, started.intent.getIntExtra("power", -1));
        assertEquals(0, started.intent.getIntExtra("stage", -1));
    }
}
