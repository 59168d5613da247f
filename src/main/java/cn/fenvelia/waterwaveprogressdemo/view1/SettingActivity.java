/*
 * Shows PowerSavingFragment as the activity's only content, placed straight into
 * android.R.id.content with no layout of its own.
 */
package cn.fenvelia.waterwaveprogressdemo.view1;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.fenvelia.waterwaveprogressdemo.powersaving.PowerSavingFragment;

/**
 * 设置界面：显示省电设置
 */
public class SettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时由FragmentManager恢复，只添加一次
        if (savedInstanceState == null) {
            // The commit runs later on the main looper, which is why the tests idle before looking
            // the fragment up.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PowerSavingFragment()).commit();
        }
    }
}
