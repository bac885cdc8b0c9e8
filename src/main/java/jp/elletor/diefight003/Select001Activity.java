/*
 * Shows a selection screen for four characters, lets the player spend saved experience on HP and
 * attack levels, and starts the game with the chosen character's stats. Tapping a list row stores
 * the position in selectchara and calls updateScreen. updateScreen reads that character's keys
 * from the DataSave preferences into keiken, hp and power, then shows values from the Data001
 * tables. The two upgrade buttons spend from those cached fields, write the new values back
 * through the shared editor and call updateScreen again. Characters after the first stay locked
 * until the previous character's stored stage reaches 10, 20 or 30, and returning from
 * Game001Activity triggers another refresh.
 */
package jp.elletor.diefight003;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Acts as its own list click listener, so onItemClick is the only place selectchara changes.
 */
public class Select001Activity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * Source of every stat and cost table read here; rows are indexed by level minus one, with
     * column 0 holding the stat and column 1 the experience cost.
     */
    Data001 data001 = new Data001();

    /**
     * names and photos are parallel. A list position indexes both, and that position becomes
     * selectchara, which picks the CHARA01 to CHARA04 keys. Reordering either array changes which
     * save data a row opens.
     */
    private static final String[] names = {"見習剣士", "重騎士", "忍者", "一般人"};
    private static final int[] photos = { R.drawable.chara001, R.drawable.chara002, R.drawable.chara003, R.drawable.chara004};


    ImageView chara01;
    TextView wakutext01;
    TextView text01;
    TextView text02;
    TextView text03;
    TextView text04;
    /**
     * button01 raises the HP level, button02 raises the attack level, and button03 starts the game
     * with the current stats.
     */
    Button button01;
    Button button02;
    Button button03;

    /**
     * Opened once in onCreate, and the editor is reused for every upgrade. apply updates the
     * in-memory values at once, so the updateScreen call right after it already reads the new
     * level and experience.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;

    Intent intent;

    /**
     * Defaults to 0, the first character, which has no unlock test.
     */
    int selectchara = 0;
    /**
     * keiken, hp and power are copies of the selected character's saved values and are loaded only
     * by updateScreen. hp and power start at 0, which would index row -1, so the buttons that read
     * them must stay hidden until a row has been chosen and loaded.
     */
    int keiken = 0;
    int hp = 0;
    int power = 0;

    //広告
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select001);

        //画面縦固定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //広告の作成と表示
        mAdView = findViewById(R.id.adView);
        // A default request with no extra settings; loadAd returns before the ad arrives, so setup
        // continues without waiting.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //この画面のOBJを作成
        chara01 = findViewById(R.id.chara01);
        wakutext01 = findViewById(R.id.wakutext01);
        text01 = findViewById(R.id.text01);
        text02 = findViewById(R.id.text02);
        text03 = findViewById(R.id.text03);
        text04 = findViewById(R.id.text04);
        button01 = findViewById(R.id.button01);
        button02 = findViewById(R.id.button02);
        button03 = findViewById(R.id.button03);

        //OBJを非表示
        chara01.setVisibility(View.INVISIBLE);
        wakutext01.setVisibility(View.INVISIBLE);
        text01.setVisibility(View.INVISIBLE);
        text02.setVisibility(View.INVISIBLE);
        text03.setVisibility(View.INVISIBLE);
        text04.setVisibility(View.INVISIBLE);
        button01.setVisibility(View.INVISIBLE);
        button02.setVisibility(View.INVISIBLE);
        button03.setVisibility(View.INVISIBLE);

        //データの読み込み
        data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();


        //文字列表示のリストを作成
        ListView listView = findViewById(R.id.list_view);
        // names and photos are passed in together, so the adapter's row order is the position that
        // onItemClick receives.
        listView.setAdapter(new ListViewAdapter(getApplicationContext(), R.layout.list, names, photos));
        listView.setOnItemClickListener(this);

        //生命力UP
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Levels are 1-based, so the cost of the current level sits at row hp-1, column 1.
                // At level 1 this subtracts hpAll[selectchara][0][1] and moves to level 2. The
                // button is only visible when keiken covers that cost and a next level exists, so
                // keiken does not go below zero here and the level stays within the table.
                keiken = keiken - data001.hpAll[selectchara][hp-1][1];
                // The level rises only after the cost is taken from the old level's row; swapping
                // these two lines would charge the next level's price instead.
                hp++;


                // Only the selected character's keys change. selectchara comes from a four-row
                // list, so the empty default is not reached from it, and apply would then save
                // nothing new.
                switch (selectchara){
                    case 0:
                        editor.putInt("CHARA01-KEIKEN", keiken);
                        editor.putInt("CHARA01-HP", hp);
                        break;
                    case 1:
                        editor.putInt("CHARA02-KEIKEN", keiken);
                        editor.putInt("CHARA02-HP", hp);
                        break;
                    case 2:
                        editor.putInt("CHARA03-KEIKEN", keiken);
                        editor.putInt("CHARA03-HP", hp);
                        break;
                    case 3:
                        editor.putInt("CHARA04-KEIKEN", keiken);
                        editor.putInt("CHARA04-HP", hp);
                        break;
                    default:

                }

                //データの更新
                editor.apply();

                //画面の更新
                updateScreen();


                // updateScreen has already set this button from the per-character table; this
                // extra check compares the remaining experience with the new level's cost in
                // hpAll. Example: with 40 left and a next cost of 50, the button is hidden.
                if(keiken < data001.hpAll[selectchara][hp-1][1]){
                    button01.setVisibility(View.INVISIBLE);
                }

            }
        });

        //攻撃力UP
        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the HP button, using powerAll: at level 2,
                // powerAll[selectchara][1][1] is spent and power becomes 3.
                keiken = keiken - data001.powerAll[selectchara][power-1][1];
                power++;


                switch (selectchara){
                    case 0:
                        editor.putInt("CHARA01-KEIKEN", keiken);
                        editor.putInt("CHARA01-POWER", power);
                        break;
                    case 1:
                        editor.putInt("CHARA02-KEIKEN", keiken);
                        editor.putInt("CHARA02-POWER", power);
                        break;
                    case 2:
                        editor.putInt("CHARA03-KEIKEN", keiken);
                        editor.putInt("CHARA03-POWER", power);
                        break;
                    case 3:
                        editor.putInt("CHARA04-KEIKEN", keiken);
                        editor.putInt("CHARA04-POWER", power);
                        break;
                    default:
                }

                //データの更新
                editor.apply();

                //画面の更新
                updateScreen();


                // Hides the button when the experience left no longer covers the cost of the new
                // power level.
                if(keiken < data001.powerAll[selectchara][power-1][1]){
                    button02.setVisibility(View.INVISIBLE);
                }

            }
        });

        //遷移
        button03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent is kept in a field and rebuilt on every press.
                intent = new Intent(getApplication(), Game001Activity.class);

                //セーブデータを送る
                intent.putExtra("select", selectchara);
                // Sends stat values, not levels: column 0 of row level-1. At HP level 3 for the
                // first character the extra is hp001[2][0]. Stage is read fresh from preferences
                // and is 0 when it was never saved.
                switch (selectchara){
                    case 0:
                        intent.putExtra("hp", data001.hp001[hp-1][0]);
                        intent.putExtra("power", data001.power001[power-1][0]);
                        intent.putExtra("stage", data.getInt("CHARA01-STAGE", 0));
                        break;
                    case 1:
                        intent.putExtra("hp", data001.hp002[hp-1][0]);
                        intent.putExtra("power", data001.power002[power-1][0]);
                        intent.putExtra("stage", data.getInt("CHARA02-STAGE", 0));
                        break;
                    case 2:
                        intent.putExtra("hp", data001.hp003[hp-1][0]);
                        intent.putExtra("power", data001.power003[power-1][0]);
                        intent.putExtra("stage", data.getInt("CHARA03-STAGE", 0));
                        break;
                    case 3:
                        intent.putExtra("hp", data001.hp004[hp-1][0]);
                        intent.putExtra("power", data001.power004[power-1][0]);
                        intent.putExtra("stage", data.getInt("CHARA04-STAGE", 0));
                        break;
                    default:
                }


                // The request code is not checked on return; onActivityResult refreshes the screen
                // for any result.
                startActivityForResult(intent, 1000);

            }
        });


    }

    // Listの行をタッチ(選択)時に呼ばれる
    // このmethodは、OnItemClickListenerのmethod
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 選択した行のキャラを選択
        selectchara = position;
        // The logs are for debugging only; just the position is kept.
        String selectedText = names[position];
        int selectedPhoto = photos[position];
        Log.d("selectedText", "" + selectedText);
        Log.d("selectedPhoto", "" + selectedPhoto);

        //選択の度に画面更新
        updateScreen();
    }

    //画面更新
    public  void updateScreen(){

        // Each character reads its own keys. A missing experience value counts as 0, and a missing
        // level counts as 1. Row level-1 of a table is the current level and row level is the next
        // one. Column 0 is the stat and column 1 is the experience needed. At level 1 the text
        // shows row 0 -> row 1 with the cost from row 0. So a stored level must stay below the
        // table length for the next row to exist, and the upgrade buttons show only below the
        // last level that has one.
        switch (selectchara){
            // The first character has no unlock test and always shows its stats and start button.
            case 0:
                chara01.setImageResource(R.drawable.chara001);
                keiken = data.getInt("CHARA01-KEIKEN", 0);
                text01.setText("経験値：" + keiken);
                hp = data.getInt("CHARA01-HP", 1);
                text02.setText("HP:" + data001.hp001[hp-1][0] + " -> " + data001.hp001[hp][0] + "\nLv." + hp + "\n必要な経験値:" + data001.hp001[hp-1][1]);
                power = data.getInt("CHARA01-POWER", 1);
                text03.setText("攻撃力:" + data001.power001[power-1][0] + " -> " + data001.power001[power][0] + "\nLv." + power + "\n必要な経験値:" + data001.power001[power-1][1]);
                text04.setText("必殺技：EXヒール");
                // Worked case with a five-row table: hp 3 passes because 3 < 4. After the upgrade,
                // hp 4 still has row 4 to show as the next value, but the button stays hidden
                // because 4 < 4 fails.
                if(keiken >= data001.hp001[hp-1][1] && hp < data001.hp001.length-1){
                    button01.setVisibility(View.VISIBLE);
                }else{
                    button01.setVisibility(View.INVISIBLE);
                }
                // The power check reads its cost and length from powerAll[selectchara], the table
                // the power button spends from, while the text above reads power001.
                if(keiken >= data001.powerAll[selectchara][power-1][1] && power < data001.powerAll[selectchara].length-1){
                    button02.setVisibility(View.VISIBLE);
                }else{
                    button02.setVisibility(View.INVISIBLE);
                }
                chara01.setVisibility(View.VISIBLE);
                wakutext01.setVisibility(View.INVISIBLE);
                text01.setVisibility(View.VISIBLE);
                text02.setVisibility(View.VISIBLE);
                text03.setVisibility(View.VISIBLE);
                text04.setVisibility(View.VISIBLE);
                button03.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The unlock test reads the previous character's stage: 9 keeps the lock text, and
                // 10 or more shows the stats. This screen only reads stage keys and never writes
                // them.
                if(data.getInt("CHARA01-STAGE", 0) >= 10){
                    wakutext01.setVisibility(View.INVISIBLE);
                    chara01.setImageResource(R.drawable.chara002);
                    keiken = data.getInt("CHARA02-KEIKEN", 0);
                    text01.setText("経験値：" + keiken);
                    hp = data.getInt("CHARA02-HP", 1);
                    text02.setText("HP:" + data001.hp002[hp-1][0] + " -> " + data001.hp002[hp][0] + "\nLv." + hp + "\n必要な経験値:" + data001.hp002[hp-1][1]);
                    power = data.getInt("CHARA02-POWER", 1);
                    text03.setText("攻撃力:" + data001.power002[power-1][0] + " -> " + data001.power002[power][0] + "\nLv." + power + "\n必要な経験値:" + data001.power002[power-1][1]);
                    text04.setText("必殺技：殺人切り");
                    if(keiken >= data001.hp002[hp-1][1] && hp < data001.hp002.length-1){
                        button01.setVisibility(View.VISIBLE);
                    }else{
                        button01.setVisibility(View.INVISIBLE);
                    }
                    if(keiken >= data001.powerAll[selectchara][power-1][1] && power < data001.powerAll[selectchara].length-1){
                        button02.setVisibility(View.VISIBLE);
                    }else{
                        button02.setVisibility(View.INVISIBLE);
                    }
                    chara01.setVisibility(View.VISIBLE);
                    text01.setVisibility(View.VISIBLE);
                    text02.setVisibility(View.VISIBLE);
                    text03.setVisibility(View.VISIBLE);
                    text04.setVisibility(View.VISIBLE);
                    button03.setVisibility(View.VISIBLE);
                }else{
                    // When a character is locked, every stat view and all three buttons are
                    // hidden. The keiken, hp and power left from the previously shown character
                    // stay in the fields, but no button can spend them.
                    wakutext01.setVisibility(View.VISIBLE);
                    wakutext01.setText("解放条件：\n見習剣士でLv10ボスを倒す");
                    chara01.setVisibility(View.INVISIBLE);
                    text01.setVisibility(View.INVISIBLE);
                    text02.setVisibility(View.INVISIBLE);
                    text03.setVisibility(View.INVISIBLE);
                    text04.setVisibility(View.INVISIBLE);
                    button01.setVisibility(View.INVISIBLE);
                    button02.setVisibility(View.INVISIBLE);
                    button03.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                // Needs the second character's stored stage at 20 or more.
                if(data.getInt("CHARA02-STAGE", 0) >= 20){
                    wakutext01.setVisibility(View.INVISIBLE);
                    chara01.setImageResource(R.drawable.chara003);
                    keiken = data.getInt("CHARA03-KEIKEN", 0);
                    text01.setText("経験値：" + keiken);
                    hp = data.getInt("CHARA03-HP", 1);
                    text02.setText("HP:" + data001.hp003[hp-1][0] + " -> " + data001.hp003[hp][0] + "\nLv." + hp + "\n必要な経験値:" + data001.hp003[hp-1][1]);
                    power = data.getInt("CHARA03-POWER", 1);
                    text03.setText("攻撃力:" + data001.power003[power-1][0] + " -> " + data001.power003[power][0] + "\nLv." + power + "\n必要な経験値:" + data001.power003[power-1][1]);
                    text04.setText("必殺技：滅殺");
                    if(keiken >= data001.hp003[hp-1][1] && hp < data001.hp003.length-1){
                        button01.setVisibility(View.VISIBLE);
                    }else{
                        button01.setVisibility(View.INVISIBLE);
                    }
                    if(keiken >= data001.powerAll[selectchara][power-1][1] && power < data001.powerAll[selectchara].length-1){
                        button02.setVisibility(View.VISIBLE);
                    }else{
                        button02.setVisibility(View.INVISIBLE);
                    }
                    chara01.setVisibility(View.VISIBLE);
                    text01.setVisibility(View.VISIBLE);
                    text02.setVisibility(View.VISIBLE);
                    text03.setVisibility(View.VISIBLE);
                    text04.setVisibility(View.VISIBLE);
                    button03.setVisibility(View.VISIBLE);
                }else{
                    wakutext01.setVisibility(View.VISIBLE);
                    wakutext01.setText("解放条件：\n重騎士でLv20ボスを倒す");
                    chara01.setVisibility(View.INVISIBLE);
                    text01.setVisibility(View.INVISIBLE);
                    text02.setVisibility(View.INVISIBLE);
                    text03.setVisibility(View.INVISIBLE);
                    text04.setVisibility(View.INVISIBLE);
                    button01.setVisibility(View.INVISIBLE);
                    button02.setVisibility(View.INVISIBLE);
                    button03.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                // Needs the third character's stored stage at 30 or more.
                if(data.getInt("CHARA03-STAGE", 0) >= 30){
                    wakutext01.setVisibility(View.INVISIBLE);
                    chara01.setImageResource(R.drawable.chara004);
                    keiken = data.getInt("CHARA04-KEIKEN", 0);
                    text01.setText("経験値：" + keiken);
                    hp = data.getInt("CHARA04-HP", 1);
                    text02.setText("HP:" + data001.hp004[hp-1][0] + " -> " + data001.hp004[hp][0] + "\nLv." + hp + "\n必要な経験値:" + data001.hp004[hp-1][1]);
                    power = data.getInt("CHARA04-POWER", 1);
                    text03.setText("攻撃力:" + data001.power004[power-1][0] + " -> " + data001.power004[power][0] + "\nLv." + power + "\n必要な経験値:" + data001.power004[power-1][1]);
                    text04.setText("必殺技：暗殺");
                    if(keiken >= data001.hp004[hp-1][1] && hp < data001.hp004.length-1){
                        button01.setVisibility(View.VISIBLE);
                    }else{
                        button01.setVisibility(View.INVISIBLE);
                    }
                    if(keiken >= data001.powerAll[selectchara][power-1][1] && power < data001.powerAll[selectchara].length-1){
                        button02.setVisibility(View.VISIBLE);
                    }else{
                        button02.setVisibility(View.INVISIBLE);
                    }
                    chara01.setVisibility(View.VISIBLE);
                    text01.setVisibility(View.VISIBLE);
                    text02.setVisibility(View.VISIBLE);
                    text03.setVisibility(View.VISIBLE);
                    text04.setVisibility(View.VISIBLE);
                    button03.setVisibility(View.VISIBLE);
                }else{
                    wakutext01.setVisibility(View.VISIBLE);
                    wakutext01.setText("解放条件：\n忍者でLv30ボスを倒す");
                    chara01.setVisibility(View.INVISIBLE);
                    text01.setVisibility(View.INVISIBLE);
                    text02.setVisibility(View.INVISIBLE);
                    text03.setVisibility(View.INVISIBLE);
                    text04.setVisibility(View.INVISIBLE);
                    button01.setVisibility(View.INVISIBLE);
                    button02.setVisibility(View.INVISIBLE);
                    button03.setVisibility(View.INVISIBLE);
                }
                break;
            // Positions come from a four-row list, so only 0 to 3 arrive here.
            default:
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads all keys for the current selection so the screen matches whatever the save data
        // holds after the game screen closes; requestCode and resultCode are ignored.
        updateScreen();
    }

}
