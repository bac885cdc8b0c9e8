package jp.elletor.diefight003;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Result screen. It shows the battle's outcome and keeps it in the "DataSave" preferences under
 * the chosen character's keys, where the select screen reads it.
 */
public class Result001Activity extends AppCompatActivity {

    TextView result01;
    TextView keiken01;
    Button button01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result001);

        //画面縦固定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        result01 = findViewById(R.id.result01);
        keiken01 = findViewById(R.id.keiken01);
        button01 = findViewById(R.id.button01);

        // 呼び出し元からの値設定
        Intent intent = getIntent();
        int state = intent.getIntExtra("state", 0);
        int selectchara = intent.getIntExtra("select", 0);
        int keiken = intent.getIntExtra("keiken", 0);
        int stage = intent.getIntExtra("stage", 0);

        // 1は勝利、0は敗北
        result01.setText(state == 1 ? "勝利" : "敗北");
        keiken01.setText("取得経験値:" + keiken);

        // The outcome is saved once, not again when the screen is recreated. Experience adds up,
        // and the stage keeps the higher value so that an unlocked character stays unlocked.
        if (savedInstanceState == null) {
            String key = "CHARA0" + (selectchara + 1);
            SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            data.edit()
                    .putInt(key + "-KEIKEN", data.getInt(key + "-KEIKEN", 0) + keiken)
                    .putInt(key + "-STAGE", Math.max(data.getInt(key + "-STAGE", 0), stage))
                    .apply();
        }

        //閉じる
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
