/*
 * Lists the labels of installed applications that lack the system flag, in a plain ListView built
 * in code and set as the whole content view; the list is read once in onCreate and is never
 * refreshed or clickable.
 */
package cn.fenvelia.waterwaveprogressdemo.view1;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键优化页面：列出已安装的非系统应用
 */
public class GetNoSystemAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager packageManager = getPackageManager();
        List<String> appNames = new ArrayList<String>();
        // Flags 0 asks for no extra metadata; an app is skipped whenever its flags word has the
        // FLAG_SYSTEM bit, whatever other bits are set.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Labels, not package names, are listed, so two apps with the same label show up
                // as two equal rows.
                appNames.add(info.loadLabel(packageManager).toString());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, appNames));
        setContentView(listView);
    }
}
