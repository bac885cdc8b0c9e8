/*
 * Runs a real-time battle against a chain of leveled monsters, moving the sprites by changing
 * ConstraintLayout guideline percentages. The player's hp, power, chosen character and starting
 * stage arrive in the launching intent. initialize picks and scales a monster for the current
 * level, and five seconds later runnable003 starts a loop of wind-up, lunge (runnable002) and
 * rest. The attack button runs runnable001, a lunge that hits the monster, while each direction
 * button sets charaflag for one second so battlecheck can decide whether the monster's strike,
 * typed by enemyflag, lands. result ends the run when either side is down, or moves to the next
 * level, and hands the outcome to Result001Activity.
 */
package jp.elletor.diefight003;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class Game001Activity extends AppCompatActivity {

    ImageView image00;
    ImageView image01;
    Button battle01;
    Button battle02;
    Guideline guidecharax1;
    Guideline guidecharax2;
    Guideline guidecharay1;
    Guideline guidecharay2;
    Guideline guidemonstx1;
    Guideline guidemonstx2;
    Guideline guidemonsty1;
    Guideline guidemonsty2;

    TextView charhp01;
    TextView monshp01;
    TextView monsname01;
    TextView keiken01;
    TextView damagemons01;
    TextView damagemons02;
    TextView damagechar01;
    TextView damagechar02;
    TextView nice01;
    ImageView monster01;
    ImageView chara01;
    ImageView attack01;
    ImageButton direct01;
    ImageButton direct02;
    ImageButton direct03;

    /**
     * Shared queue for the three battle runnables and the wind-up's delayed block, so stophandler
     * can clear them all at once. The one-off timers elsewhere use fresh main-looper Handlers and
     * are not cleared with it. releaseImageView nulls this field, which is why onDestroy checks
     * for null.
     */
    private Handler handler = new Handler();

    /**
     * Tick length in milliseconds for both lunges. Each tick moves a lunge 15 degrees, so one pass
     * from 15 to 375 takes 24 delays, about 0.72 s plus run time.
     */
    final int period001 = 30
    , period002 = 30;

    Data001 data001 = new Data001();
    Random rand = new Random();

    /**
     * Current angle in degrees of the player's lunge (num1) and the monster's lunge (num2). Each
     * runnable adds 15 per tick and resets its own counter to 0 when the pass ends.
     */
    int num1 = 0
    , num2 = 0;

    /**
     * Horizontal guideline bounds shared by both lunges. The left edge starts at 0.1, the sprite
     * is 0.25 wide and the right edge may reach 0.95. That leaves 0.95 - 0.1 - 0.25 = 0.6 of
     * travel, so the left guideline spans 0.1 to 0.7.
     */
    float rangey_s = 0.1f
    , rangey_e = 0.95f
    , rangey_w = 0.25f;

    /**
     * charaflag is the dodge in progress: 0 none, 1 from direct01, 2 from direct02, 4 from
     * direct03. enemyflag is the strike type drawn in runnable003: 5, 3, 6 or 2. mutekiflag is 1
     * while a new monster is being brought in. tekinum is the monster's row in data001's tables,
     * and tekispeed picks one of three rest delays.
     */
    int charaflag = 0
    , enemyflag = 0
    , mutekiflag = 0
    , tekinum = 1
    , tekispeed = 0;

    int imageId = 0;
    int keiken = 0;
    int selectchara = 0;
    int stage = 0;
    /**
     * Player stats by index: 0 is hp and 1 is power, both replaced from the intent. Index 2 is
     * taken off every monster hit.
     */
    int[] mydata = {100,10,1,0};
    /**
     * Current monster stats by index: 0 hp, 1 attack, 2 subtracted from the player's power, 4 to 7
     * percent odds of strike types 5, 3, 6 and 2, 8 wind-up time in ms, 9 to 11 three rest delays
     * in ms, and 12 the experience it yields. initialize overwrites all 13 entries in onCreate, so
     * these starting values only reach the first updateScreen.
     */
    int[] enemydata = {110,20,1,5,30,20,20,30,800,4000,4500,5000,10};
    /**
     * Monster level from 1 to 30. It selects the enemy pool, scales the monster's stats, and
     * decides when the run is won.
     */
    int level = 1;

    Intent intent;
    private AdView mAdView;
    /**
     * Set by stophandler so that runnables still arriving from other Handlers do nothing.
     * runflag03 also keeps a second wind-up from starting while one is on screen.
     */
    boolean runflag01 = false
            , runflag02 = false
            , runflag03 = false
            , runflag04 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game001);

        // 画面縦表示指定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // AdMob初期化
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // declaration
        image00 = findViewById(R.id.image00);
        image01 = findViewById(R.id.image01);
        battle01 = findViewById(R.id.battle01);
        battle02 = findViewById(R.id.battle02);
        guidecharax1 = findViewById(R.id.guide_chara01_t01);
        guidecharax2 = findViewById(R.id.guide_chara01_t02);
        guidecharay1 = findViewById(R.id.guide_chara01_y01);
        guidecharay2 = findViewById(R.id.guide_chara01_y02);
        guidemonstx1 = findViewById(R.id.guide_monster01_t01);
        guidemonstx2 = findViewById(R.id.guide_monster01_t02);
        guidemonsty1 = findViewById(R.id.guide_monster01_y01);
        guidemonsty2 = findViewById(R.id.guide_monster01_y02);
        keiken01 = findViewById(R.id.keiken01);
        chara01 = findViewById(R.id.chara01);
        charhp01 = findViewById(R.id.charhp01);
        monsname01 = findViewById(R.id.monsname01);
        monster01 = findViewById(R.id.monster01);
        monshp01 = findViewById(R.id.monshp01);
        damagechar01 = findViewById(R.id.damagechar01);
        damagechar02 = findViewById(R.id.damagechar02);
        damagemons01 = findViewById(R.id.damagemons01);
        damagemons02 = findViewById(R.id.damagemons02);
        direct01 = findViewById(R.id.direct01);
        direct02 = findViewById(R.id.direct02);
        direct03 = findViewById(R.id.direct03);
        attack01 = findViewById(R.id.attack01);
        nice01 = findViewById(R.id.nice01);

        // 呼び出し元からの値設定
        intent = getIntent();

        selectchara = intent.getIntExtra("select",0);           // 選んだキャラ
        mydata[0] = intent.getIntExtra("hp",0);                 // hp
        mydata[1] = intent.getIntExtra("power",0);              // power
        stage = intent.getIntExtra("stage",0);

        // Character drawables are named chara00 plus the 1-based selection, so select 0 loads
        // chara001.
        int imageId00 = getResources().getIdentifier("chara00"+(selectchara+1) , "drawable" , this.getPackageName());
        chara01.setImageResource(imageId00);

        // Starting level from stage: 0 to 9 gives level 1, 10 to 19 gives 11, and 20 to 29 gives
        // 21.
        if (stage<10){

            level = 1;

        }else if (stage<20){

            level = 11;

        }else if (stage<30){

            level = 21;

        }

        // 画面反映
        updateScreen();

        // 初期配置
        guidecharax1.setGuidelinePercent(0.1f);
        // Resting spot of the character is x 0.1 to 0.35 and y 0.35 to 0.5. Every dodge restores
        // these values after one second.
        guidecharax2.setGuidelinePercent(0.35f);
        guidecharay1.setGuidelinePercent(0.35f);
        guidecharay2.setGuidelinePercent(0.5f);

        // スタート画面
        initialize();

        // bottan関連
        battle01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Attack and dodge buttons vanish for the lunge, and runnable001's last tick shows
                // them again. This keeps a second lunge or a dodge from starting during one.
                battle01.setVisibility(View.INVISIBLE);
                direct01.setVisibility(View.INVISIBLE);
                direct02.setVisibility(View.INVISIBLE);
                direct03.setVisibility(View.INVISIBLE);

                // Posted on handler so stophandler can cancel the lunge mid-pass.
                handler.post(runnable001);

            }
        });

        battle02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The skill differs per chosen character: 0 heals 20, 1 deals a flat 100, 2 deals
                // four times power, and 3 deals 100 plus three times power (with power 10, that is
                // 40 and 130). Each hides the button and shows it again after its own cooldown of
                // 30, 30, 35 or 45 seconds.
                switch (selectchara){

                    case 0:
                        // 回復
                        damagechar02.setText("+20");
                        // Healing has no upper bound and skips result, since hp only rises here.
                        mydata[0] = mydata[0]+20;
                        battle02.setVisibility(View.INVISIBLE);
                        updateScreen();
                        // The +20 text clears after half a second, independently of the cooldown
                        // timer below.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // 表示消去
                                damagechar02.setText("");

                            }
                        }, 500); // 半秒後

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 表示
                                battle02.setVisibility(View.VISIBLE);

                            }
                        }, 30000); // 30秒後

                        break;

                    case 1:
                        // 攻撃
                        if (mutekiflag!=1){

                            // During a monster's entrance (mutekiflag 1), the skill deals nothing
                            // and the button stays up. Only the half-second text clear and the
                            // cooldown re-show still run.
                            damagemons02.setText("-" + 100);
                            enemydata[0] = enemydata[0] - 100;
                            battle02.setVisibility(View.INVISIBLE);

                            // battleのresult関数を流用
                            result();
                            // result runs before updateScreen. If this hit finishes the monster,
                            // result has already loaded the next one, so the label shows the new
                            // monster's hp.
                            updateScreen();

                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // 表示消去
                                damagemons02.setText("");

                            }
                        }, 500); // 半秒後
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 表示
                                battle02.setVisibility(View.VISIBLE);

                            }
                        }, 30000); // 30秒後

                        break;

                    case 2:
                        // 攻撃
                        if (mutekiflag!=1){

                            damagemons02.setText("-" + mydata[1]*4);
                            enemydata[0] = enemydata[0] - mydata[1]*4;
                            battle02.setVisibility(View.INVISIBLE);

                            // battleのresult関数を流用
                            result();
                            updateScreen();

                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // 表示消去
                                damagemons02.setText("");

                            }
                        }, 500); // 半秒後
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 表示
                                battle02.setVisibility(View.VISIBLE);

                            }
                        }, 35000); // 35秒後

                        break;

                    case 3:

                        if (mutekiflag!=1){
                            // 攻撃
                            damagemons02.setText("-" + (100+mydata[1]*3));
                            enemydata[0] = enemydata[0] - (100+mydata[1]*3);
                            battle02.setVisibility(View.INVISIBLE);

                            // battleのresult関数を流用
                            result();
                            updateScreen();
                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // 表示消去
                                damagemons02.setText("");

                            }
                        }, 500); // 半秒後

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 表示
                                battle02.setVisibility(View.VISIBLE);

                            }
                        }, 45000); // 45秒後

                        break;

                }

            }
        });

        direct01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The up dodge lifts the character to y 0.25 to 0.4.
                guidecharay1.setGuidelinePercent(0.25f);
                guidecharay2.setGuidelinePercent(0.4f);

                direct01.setVisibility(View.INVISIBLE);
                direct02.setVisibility(View.INVISIBLE);
                direct03.setVisibility(View.INVISIBLE);
                battle01.setVisibility(View.INVISIBLE);

                // The dodge lasts one second. A monster strike checked at num2 150 within that
                // window reads this value in battlecheck.
                charaflag = 1;

                // Restores the rest position, the controls and charaflag 0. A second dodge can't
                // overlap because all four buttons stay hidden until this runs.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        guidecharay1.setGuidelinePercent(0.35f);
                        guidecharay2.setGuidelinePercent(0.5f);
                        direct01.setVisibility(View.VISIBLE);
                        direct02.setVisibility(View.VISIBLE);
                        direct03.setVisibility(View.VISIBLE);
                        battle01.setVisibility(View.VISIBLE);
                        charaflag = 0;
                    }
                }, 1000); // 1秒後

            }
        });

        direct02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back dodge shifts the character left to x 0.01 to 0.26.
                guidecharax1.setGuidelinePercent(0.01f);
                guidecharax2.setGuidelinePercent(0.26f);

                direct01.setVisibility(View.INVISIBLE);
                direct02.setVisibility(View.INVISIBLE);
                direct03.setVisibility(View.INVISIBLE);
                battle01.setVisibility(View.INVISIBLE);

                charaflag = 2;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        guidecharax1.setGuidelinePercent(0.1f);
                        guidecharax2.setGuidelinePercent(0.35f);
                        direct01.setVisibility(View.VISIBLE);
                        direct02.setVisibility(View.VISIBLE);
                        direct03.setVisibility(View.VISIBLE);
                        battle01.setVisibility(View.VISIBLE);
                        charaflag = 0;
                    }
                }, 1000); // 1秒後

            }
        });

        direct03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The down dodge drops the character to y 0.45 to 0.6.
                guidecharay1.setGuidelinePercent(0.45f);
                guidecharay2.setGuidelinePercent(0.6f);

                direct01.setVisibility(View.INVISIBLE);
                direct02.setVisibility(View.INVISIBLE);
                direct03.setVisibility(View.INVISIBLE);
                battle01.setVisibility(View.INVISIBLE);

                charaflag = 4;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        guidecharay1.setGuidelinePercent(0.35f);
                        guidecharay2.setGuidelinePercent(0.5f);
                        direct01.setVisibility(View.VISIBLE);
                        direct02.setVisibility(View.VISIBLE);
                        direct03.setVisibility(View.VISIBLE);
                        battle01.setVisibility(View.VISIBLE);
                        charaflag = 0;
                    }
                }, 1000); // 1秒後

            }
        });

    }

    /**
     * Player lunge. The left guideline goes to 0.1 + 0.3 × (1 + y_x), moving from 0.1 out to 0.7
     * at num1 180 and back again. The hit lands once per pass, at num1 150, where sin 60° puts the
     * edge at about 0.66.
     */
    private Runnable runnable001 = new Runnable() {

        @Override
        public void run() {

            if (runflag01==false){

                num1 = num1 + 15;

                float y_x;
                float t1_g;
                float t2_g;

                // Negating toRadians(90 - num1) gives num1 - 90 degrees. So y_x starts near -1 at
                // num1 15, is 0 at 90, and peaks at 1 at 180.
                double rad = 0 - Math.toRadians(90-(num1));
                y_x = ((float)Math.sin(rad));

                t1_g = (rangey_e - rangey_s - rangey_w)/2*(1+y_x) + rangey_s;
                t2_g = (rangey_e - rangey_s - rangey_w)/2*(1+y_x) + rangey_s + rangey_w;

                guidecharax1.setGuidelinePercent(t1_g);
                guidecharax2.setGuidelinePercent(t2_g);

                // Skipped while mutekiflag is 1, so a lunge during a monster's entrance passes
                // without damage.
                if ((num1==150) && (mutekiflag==0)){

                    battle(false);

                }

                // num1 360 still schedules one more tick. That run, at 375, sets the final
                // position before the counter resets and the controls come back.
                if(num1 <= 360) {

                    handler.postDelayed(this, period001);

                }else{

                    num1 = 0;

                    battle01.setVisibility(View.VISIBLE);
                    direct01.setVisibility(View.VISIBLE);
                    direct02.setVisibility(View.VISIBLE);
                    direct03.setVisibility(View.VISIBLE);

                }
            }

        }
    };

    /**
     * Monster lunge. sin(90° + num2) equals cos num2, so the left guideline goes from about 0.69
     * at num2 15 down to 0.1 at 180 and back. Its strike is checked at num2 150, where the edge is
     * near 0.14.
     */
    private Runnable runnable002 = new Runnable() {

        @Override
        public void run() {

            if (runflag02==false){

                num2 = num2 + 15;

                float y_x;
                float t1_g;
                float t2_g;
                boolean flag = false;

                double rad = Math.toRadians(90+(num2));
                y_x = ((float)Math.sin(rad));

                t1_g = (rangey_e - rangey_s - rangey_w)/2*(1+y_x) + rangey_s;
                t2_g = (rangey_e - rangey_s - rangey_w)/2*(1+y_x) + rangey_s + rangey_w;

                guidemonstx1.setGuidelinePercent(t1_g);
                guidemonstx2.setGuidelinePercent(t2_g);

                if ((num2==150) && (mutekiflag==0)){

                    flag = battle(true);

                }

                // When battle reports that the fight ended or the monster changed, posting stops
                // at once. num2 resets so a later lunge begins from the start.
                if((num2 <= 360) && (flag==false)){

                    handler.postDelayed(this, period002);

                }else{

                    num2 = 0;

                }

            }

        }
    };

    /**
     * Monster wind-up. It parks the monster at x 0.75 to 1.0, shows the strike icon and draws the
     * strike type. After enemydata[8] ms, it hides the icon, fires the lunge and schedules itself
     * again, so the loop keeps going until stophandler or a level change.
     */
    private Runnable runnable003 = new Runnable() {

        @Override
        public void run() {

            if (runflag03==false){

                runflag03 = true;

                guidemonstx1.setGuidelinePercent(0.75f);
                guidemonstx2.setGuidelinePercent(1f);

                attack01.setVisibility(View.VISIBLE);

                // Cumulative odds from enemydata 4 to 7. With 30, 20, 20, 30, a roll of 0 to 29
                // gives type 5, 30 to 49 type 3, 50 to 69 type 6, and 70 to 99 type 2. A roll at
                // or above their sum leaves enemyflag unchanged.
                int rand_int = rand.nextInt(100);

                if (rand_int<enemydata[4]){

                    enemyflag = 5;

                }else if(rand_int<enemydata[4]+enemydata[5]){

                    enemyflag = 3;

                }else if(rand_int<enemydata[4]+enemydata[5]+enemydata[6]){

                    enemyflag = 6;

                }else if(rand_int<enemydata[4]+enemydata[5]+enemydata[6]+enemydata[7]){

                    enemyflag = 2;

                }

                // Strike icons are drawables named attack0 plus the type, so type 5 loads
                // attack05.
                int imageId001 = getResources().getIdentifier("attack0" + (enemyflag), "drawable", getPackageName());
                attack01.setImageResource(imageId001);


                // 0, 1 or 2, choosing enemydata 9, 10 or 11 as the rest before the next wind-up.
                tekispeed = rand.nextInt(3);

                // This is posted on handler, so stophandler cancels it. If the monster is beaten
                // before it runs, it only ends the wind-up: initialize has already queued the next
                // monster's first attack.
                final int level003 = level;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // 表示を消す
                        runflag03 = false;
                        attack01.setVisibility(View.INVISIBLE);
                        if (level003 != level){ return; }

                        // 強行
                        handler.post(runnable002);
                        // The rest delay starts together with the lunge, so it includes the
                        // lunge's own 0.72 s rather than following it.
                        handler.postDelayed(runnable003, enemydata[9+tekispeed]);

                    }
                }, enemydata[8]);

            }

        }
    };

    /**
     * Brings in the monster for the current level. It picks a row from that level's pool, copies
     * the row's 13 stats and adds a level-scaled bonus. The monster is then hidden and unhittable
     * for 3 seconds, and the first wind-up comes 5 seconds in. Callers must set level first.
     */
    private void initialize(){

        // 初期化
        guidemonstx1.setGuidelinePercent(0.7f);
        guidemonstx2.setGuidelinePercent(0.95f);
        guidemonsty1.setGuidelinePercent(0.35f);
        guidemonsty2.setGuidelinePercent(0.5f);

        keiken01.setText("取得経験値:"+keiken);
        // Levels 10, 20 and 30 each draw from their own pool (1, 3 and 5). The levels between them
        // draw from pools 0, 2 and 4.
        if (level<10){

            tekinum = data001.enemyAll[0][rand.nextInt(data001.enemyAll[0].length)];

        }else if (level==10){

            tekinum = data001.enemyAll[1][rand.nextInt(data001.enemyAll[1].length)];

        }else if (level<20){

            tekinum = data001.enemyAll[2][rand.nextInt(data001.enemyAll[2].length)];

        }else if (level==20){

            tekinum = data001.enemyAll[3][rand.nextInt(data001.enemyAll[3].length)];

        }else if (level<30){

            tekinum = data001.enemyAll[4][rand.nextInt(data001.enemyAll[4].length)];

        }else if (level==30){

            tekinum = data001.enemyAll[5][rand.nextInt(data001.enemyAll[5].length)];

        }

        // Column 0 of the monster's enemys row gives the drawable number, and column 1 gives the
        // displayed name.
        monsname01.setText(data001.enemys[tekinum][1]+" Lv."+level);

        imageId = getResources().getIdentifier("monster" + (data001.enemys[tekinum][0]), "drawable", getPackageName());
        monster01.setImageResource(imageId);


        // The row is copied value by value into enemydata, so damage taken later leaves data001's
        // table as it was.
        for (int i=0;i<13;i++){

            enemydata[i] = data001.enemy01[tekinum][i];

        }

        // 難易度補正
        enemydata[0] += (int)(data001.enemylevel01[tekinum][0]*level);
        // Hp, attack, reduction and experience grow with level by the factors in enemylevel01.
        // Each product is truncated toward zero, so a factor of 1.5 at level 3 adds 4.
        enemydata[1] += (int)(data001.enemylevel01[tekinum][1]*level);
        enemydata[2] += (int)(data001.enemylevel01[tekinum][2]*level);
        enemydata[12] += (int)(data001.enemylevel01[tekinum][3]*level);


        // The flag goes up before the timer starts, so the skill and both lunges deal no damage
        // while the monster is hidden.
        mutekiflag = 1;
        monster01.setVisibility(View.INVISIBLE);
        monshp01.setVisibility(View.INVISIBLE);
        monsname01.setVisibility(View.INVISIBLE);
        // 3秒表示
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                mutekiflag = 0;
                monsname01.setVisibility(View.VISIBLE);
                monster01.setVisibility(View.VISIBLE);
                monshp01.setVisibility(View.VISIBLE);
                updateScreen();

            }
        }, 3000); // 3秒後

        // 強行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                // Two seconds after the monster appears, the first wind-up goes onto handler,
                // starting the wind-up and lunge loop.
                handler.post(runnable003);

            }
        }, 5000); // 5秒後

    }

    /**
     * Refreshes only the two hp labels, so it must follow any change to mydata[0] or enemydata[0].
     */
    private void updateScreen() {

        // 画面更新
        charhp01.setText(mydata[0] + "");
        monshp01.setText(enemydata[0] + "");

    }

    /**
     * Resolves one strike and returns result's verdict. With enemy true the monster is striking:
     * if battlecheck says it lands, the player loses attack minus mydata[2] (20 and 1 give 19),
     * otherwise NICE shows. With enemy false the player hits for power minus enemydata[2] (10 and
     * 1 give 9).
     */
    private boolean battle(boolean enemy){

        boolean flag = false;

        if (enemy==true){

            if (battlecheck()){

                // damage function
                nice01.setText("Damage!!");
                nice01.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        nice01.setVisibility(View.INVISIBLE);

                    }
                }, 300); // 0.3秒後

                mydata[0] = mydata[0] - (enemydata[1]-mydata[2]);

                damagechar01.setText("-" + (enemydata[1]-mydata[2]));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // 表示消去
                        damagechar01.setText("");

                    }
                }, 500); // 半秒後

            }else{

                // nice function
                nice01.setText("NICE!!");
                nice01.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        nice01.setVisibility(View.INVISIBLE);

                    }
                }, 300); // 0.3秒後

            }

        }else{

            enemydata[0] = enemydata[0] - (mydata[1]-enemydata[2]);

            damagemons01.setText("-" + (mydata[1]-enemydata[2]));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {

                    // 表示消去
                    damagemons01.setText("");

                }
            }, 500); // 半秒後
        }

        // result may already have brought in the next monster or opened the result screen before
        // the labels are redrawn.
        flag = result();

        updateScreen();

        return flag;
    }

    /**
     * Returns true when the monster's strike lands, and standing still (charaflag 0) is always
     * hit. Type 5 is escaped only by direct02 (charaflag 2), type 3 only by direct03 (4), and type
     * 6 only by direct01 (1). Type 2 is escaped by either direct01 or direct03.
     */
    private boolean battlecheck(){

        boolean return001 = false;
        if (charaflag==0){ return001 = true;

        }else if (charaflag==1){

            if ((enemyflag==3) || (enemyflag==5)){ return001 = true;}

        }else if (charaflag==2){

            if (enemyflag==2 || enemyflag==3 || enemyflag==6){ return001 = true;}

        }else if (charaflag==4){

            if (enemyflag==5 || enemyflag==6){ return001 = true;}

        }

        return return001;

    }

    /**
     * Returns true when either side is down, checking the player first. A beaten monster below
     * level 30 yields its experience and the next level's monster, while beating the level-30
     * monster wins the run. Both endings stop the battle and open Result001Activity with state 0
     * or 1, the character choice and the experience.
     */
    private boolean result(){

        if (mydata[0]<=0){

            // 止まる
            stophandler();

            // Request code 1000. When the result screen returns, onActivityResult closes this
            // screen.
            intent = new Intent(getApplication(), Result001Activity.class);

            intent.putExtra("state",0);                                   // 敗北
            intent.putExtra("select",selectchara);                      // 選んだキャラ
            intent.putExtra("keiken",keiken);                   // 経験値
            // The stage sent back is the last level cleared: the level lost at minus one.
            intent.putExtra("stage",level-1);

            startActivityForResult(intent, 1000);

        }else if (enemydata[0]<=0){

            // Level 30 is the last. Any lower level moves on to another monster.
            if (level<=29){

                // 無敵時間
                mutekiflag = 1;
                // Pending ticks of the defeated enemy are dropped before initialize schedules
                // runnable003 again, and its lunge starts from the beginning next time. A strike
                // under way goes on, so its last tick brings the buttons back.
                handler.removeCallbacks(runnable002);
                num2 = 0;
                handler.removeCallbacks(runnable003);
                // 敵アップデート
                level = level + 1;

                // 経験値アップデート
                keiken = keiken + enemydata[12];

                // Order matters here: level and keiken are updated from the beaten monster before
                // initialize replaces enemydata and picks a monster by the new level.
                initialize();

            }else{

                // 止まる
                stophandler();

                intent = new Intent(getApplication(), Result001Activity.class);

                intent.putExtra("state",1);                                   // 勝利
                intent.putExtra("select",selectchara);                      // 選んだキャラ
                intent.putExtra("keiken",keiken);                   // 経験値
                // The level-30 monster is beaten, so the level itself is cleared: 30.
                intent.putExtra("stage",level);

                startActivityForResult(intent, 1000);

            }

        }else{

            return false;

        }

        return true;
    }

    /**
     * Any return from the result screen ends this screen. Images are cleared and handler is nulled
     * before finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 終了
        super.onActivityResult(requestCode, resultCode, data);
        releaseImageView();
        finish();

    }

    @Override
    protected void onDestroy() {
        // A battle whose screen is destroyed stops with it. After the result screen, handler is
        // already null and nothing is left to stop.
        if (handler != null) stophandler();
        super.onDestroy();
    }

    /**
     * super is not called, so pressing Back never closes the battle.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    private void stophandler(){

        // The flags go up first. Posts from the separate main-looper Handlers still arrive, and
        // the flags make the runnables return without work. Everything queued on handler, the
        // wind-up's delayed block included, is dropped.
        runflag01 = true;
        runflag02 = true;
        runflag03 = true;

        handler.removeCallbacks(runnable001);
        handler.removeCallbacks(runnable002);
        handler.removeCallbacks(runnable003);
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Drops drawable and background references and the handler once the battle is over. In this
     * class it is called only from onActivityResult, right before finish.
     */
    private void releaseImageView(){

        if (image00 != null) image00.setImageDrawable(null);
        if (image01 != null) image01.setImageDrawable(null);

        if (chara01 != null) chara01.setImageDrawable(null);
        if (attack01 != null) attack01.setImageDrawable(null);
        if (direct01 != null) direct01.setImageDrawable(null);
        if (direct02 != null) direct02.setImageDrawable(null);
        if (direct03 != null) direct03.setImageDrawable(null);
        if (battle01 != null) battle01.setBackground(null);
        if (battle02 != null) battle02.setBackground(null);

        if (handler != null) handler = null;

    }

}
